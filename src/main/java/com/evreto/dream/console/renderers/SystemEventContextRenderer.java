package com.evreto.dream.console.renderers;

/**
 * Renders the event log's object filter: object types with icon and name, the leading "any
 * object" entry as text.
 */
@SuppressWarnings("serial")
public class SystemEventContextRenderer extends ObjectTypeListRenderer {

}
