package com.evreto.server.reports.renderers;

/**
 * Renders a report model into a deliverable document; a ReportDispatcher sends the result.
 */
public interface ReportRenderer {
}
