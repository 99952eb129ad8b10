/*
 * Names the image wizard states published on IMAGE_WIZARD.
 */
package com.evreto.dream.console.events;

public enum ImageWizardEvent {
	IMAGE_CREATED,
	IMAGE_LOADED,
	IMAGE_SAVED,
	IMAGE_DIRTY,
	IMAGE_PROMPT_SAVE
}
