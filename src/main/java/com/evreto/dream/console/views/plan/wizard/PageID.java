/*
 * Keys under which ProgramWizard registers and looks up its wizard pages.
 */
package com.evreto.dream.console.views.plan.wizard;

public enum PageID
{
    WELCOME,
    NAME,
    SEQ,
    SCHEDULE,
    CYCLES,
    PRIORITY,
    COND,
    COMPLETION,
    DONE
}
