/*
 * A desktop pane that shows one internal ReportFrame per executed report selection, each tagged
 * with a frame id (the report ids joined by ReportUtils) kept as a client property. activateReport
 * replaces any frame with the same id by an empty one and starts ExecuteCommand with that id;
 * addReport later rebuilds the frame found by id with the loaded model, keeping its maximised
 * state or bounds, and warns on partial results. A shared listener publishes FrameCount and
 * ActiveFrameName property changes for observers. FullScreenFrame moves the selected frame's panel
 * into an undecorated screen-sized window and, on restore, back into a new internal frame; the
 * fullScreenFrame field holds that window only while it is shown.
 */
package com.evreto.dream.console.views.analysis.reports;

import com.jidesoft.range.TimeRange;
import com.evreto.commons.utils.Utils;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.Report;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class ReportWorkspace extends JDesktopPane {

    public static final String PROPERTY_FRAME_COUNT = "FrameCount";
    public static final String PROPERTY_ACTIVE_FRAME_NAME = "ActiveFrameName";
    /**
     * Client-property key under which each frame's id is stored; findFrame matches on it and the
     * full-screen window reads it to rebuild the frame.
     */
    private static final String PROPERTY_REPORT_ID = "FrameId";

    /**
     * Cascade step in pixels: a new frame is placed at the step times the number of frames already
     * present.
     */
    final static int xOffset = 30, yOffset = 30;

    public static final String TITLE_DTF = "DD/MM/YYYY";

    private Logger log = Logger.getLogger(getClass());
    private InternalFrameListener internalFrameListener = new InternalFrameListener();
    /**
     * Set while a panel is shown full screen and cleared by restore, so leaving full screen is a
     * no-op when nothing is shown.
     */
    private FullScreenFrame fullScreenFrame;

    /**
     * Entering full screen needs a selected frame whose panel already has a model; the frame's
     * panel, bounds, maximised state, title and id move into a window sized to the default screen,
     * and the internal frame is closed.
     */
    public void showActiveFrameFullScreen(boolean fullScreen) {
        ReportFrame report = (ReportFrame) getSelectedFrame();
        if (fullScreen) {
            if (report == null) {
                return;
            }
            if (report.getReportPanel().getModel() == null) {
                return;
            }
            this.fullScreenFrame = new FullScreenFrame(report.getReportPanel(), report.getBounds(), report.isMaximum(),
                    report.getTitle(), (String) report.getClientProperty(PROPERTY_REPORT_ID));
            this.fullScreenFrame.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                    .getDefaultConfiguration().getBounds());
            this.fullScreenFrame.setAlwaysOnTop(true);
            // The panel was already added to the full-screen window's content pane, which removed
            // it from this frame, so closing the frame does not dispose the panel.
            getDesktopManager().closeFrame(report);
            this.fullScreenFrame.setVisible(true);
        } else {
            if (this.fullScreenFrame == null) {
                return;
            }
            this.fullScreenFrame.restore();
        }
    }

    /**
     * Exports the selected frame's report over the model's time range, and silently does nothing
     * without a selected frame or a loaded model.
     */
    public void exportActiveFrame() {
        ReportFrame frame = (ReportFrame) getSelectedFrame();
        if (frame == null) {
            return;
        }
        ReportDataModel model = frame.getReportPanel().getModel();
        if (model == null) {
            return;
        }
        new ReportCommands.ExportReportCommand(model.getReport(), model.getTimeRange(), frame.getReportPanel()).execute();
    }

    private String buildFrameId(List<Report> reports) {
        return ReportUtils.getReportIds(reports);
    }

    /**
     * A frame with the same id is closed first and its maximised state and bounds are reused; with
     * no such frame the new one opens maximised. The empty frame is added before ExecuteCommand
     * runs, and the same frame id is handed to the command.
     */
    public void activateReport(TimeRange selectedTimeRange, List<Report> reports) {
        String frameId = buildFrameId(reports);
        boolean isMaximum = true;
        Rectangle bounds = null;
        ReportFrame reportFrame = findFrame(frameId);
        if (reportFrame != null) {
            isMaximum = reportFrame.isMaximum();
            bounds = reportFrame.getBounds();
            getDesktopManager().closeFrame(reportFrame);
        }
        ReportFrame frame = new ReportFrame(new ReportPanel(null, buildReportTitle(reports, selectedTimeRange), this),
                getFrameTitle(reports));
        addReportFrame(frame, bounds, isMaximum, frameId);
        new ReportCommands.ExecuteCommand(selectedTimeRange, reports, this, frame.getReportPanel(), frameId).execute();
    }

    /**
     * Does nothing when no frame with this id is open; otherwise the frame is replaced by one
     * holding the model with the same geometry, and checkLimits then warns if the result reached
     * the query limit.
     */
    public void addReport(ReportDataModel model, String reportId, List<Report> reports) {
        ReportFrame reportFrame = findFrame(reportId);
        if (reportFrame == null) {
            return;
        }
        boolean isMaximum = true;
        Rectangle bounds = null;
        if (reportFrame != null) {
            isMaximum = reportFrame.isMaximum();
            bounds = reportFrame.getBounds();
            getDesktopManager().closeFrame(reportFrame);
        }
        ReportFrame frame = new ReportFrame(new ReportPanel(model, buildReportTitle(reports, model.getTimeRange()),
                this), getFrameTitle(reports));
        addReportFrame(frame, bounds, isMaximum, reportId);
        ReportUtils.checkLimits(this, model);
    }

    public void closeReport(List<Report> reports) {
        for (Report report : reports) {
            // Each lookup uses a single report's id, so only frames opened for exactly that one
            // report match; a frame whose id joins several ids, such as "7 , 9", is not found.
            ReportFrame frame = findFrame(report.getId().toString());
            if (frame != null) {
                getDesktopManager().closeFrame(frame);
            }
        }
    }

    /**
     * The listener is attached before show so the opened event reaches it. The frame count is
     * taken before add, so with two frames present the new one is placed at (60, 60). When not
     * maximised, the given bounds replace that position; every caller passing false also passes
     * the previous frame's bounds.
     */
    private void addReportFrame(ReportFrame frame, Rectangle bounds, boolean isMaximum, String frameId) {
        frame.addInternalFrameListener(internalFrameListener);
        frame.putClientProperty(PROPERTY_REPORT_ID, frameId);
        int count = getAllFrames().length;
        add(frame);
        frame.setLocation(xOffset * count, yOffset * count);
        frame.show();
        if (isMaximum) {
            try {
                frame.setMaximum(true);
            } catch (PropertyVetoException e) {
                // A vetoed maximise is only logged, leaving the frame at its cascaded position.
                log.info("frame.setMaximum failed");
            }
        } else {
            frame.setBounds(bounds);
        }
    }

    /**
     * A null id returns null; otherwise frames are scanned and the first whose stored id equals it
     * is cast to ReportFrame.
     */
    private ReportFrame findFrame(String reportId) {
        if (reportId == null) {
            return null;
        }
        for (JInternalFrame frame : getAllFrames()) {
            if (reportId.equals(frame.getClientProperty(PROPERTY_REPORT_ID))) {
                return (ReportFrame) frame;
            }
        }
        return null;
    }

    /**
     * Both dates use the range's own time zone. No reports gives just the date range; one report
     * prefixes its device name and report name; several use the first report's device name and all
     * names joined and abbreviated to 100 characters.
     */
    private String buildReportTitle(List<Report> reports, TimeRange timeRange) {
        if (reports.isEmpty()) {
            return String.format("%s - %s", Utils.time2string(TITLE_DTF, timeRange.lower().getTime(),
                    timeRange.getTimeZone()), Utils.time2string(TITLE_DTF, timeRange.upper().getTime(),
                    timeRange.getTimeZone()));
        } else if (reports.size() == 1) {
            return String.format("%s: %s %s - %s", Helper.id2name(reports.get(0).getDeviceID()), reports.get(0)
                    .getName(),
                    Utils.time2string(TITLE_DTF, timeRange.lower().getTime(), timeRange.getTimeZone()),
                    Utils.time2string(TITLE_DTF, timeRange.upper().getTime(), timeRange.getTimeZone()));
        } else {
            return String.format("%s: %s %s - %s", Helper.id2name(reports.get(0).getDeviceID()),
                    StringUtils.abbreviate(ReportUtils.getReportNames(reports), 100),
                    Utils.time2string(TITLE_DTF, timeRange.lower().getTime(), timeRange.getTimeZone()),
                    Utils.time2string(TITLE_DTF, timeRange.upper().getTime(), timeRange.getTimeZone()));
        }
    }

    private String getFrameTitle(List<Report> reports) {
        // StringUtils.abbreviate cuts longer name lists to 100 characters ending in "...".
        return StringUtils.abbreviate(ReportUtils.getReportNames(reports), 100);
    }

    class InternalFrameListener extends InternalFrameAdapter {
        public void internalFrameOpened(InternalFrameEvent e) {
            ReportFrame frame = (ReportFrame) e.getInternalFrame();
            log.debug("internalFrameOpened:" + frame.getReportName());
            // Old value -1 never equals a frame count, so the change is always fired with the
            // current count.
            firePropertyChange(PROPERTY_FRAME_COUNT, -1, getAllFrames().length);
        }

        public void internalFrameClosed(InternalFrameEvent e) {
            ReportFrame frame = (ReportFrame) e.getInternalFrame();
            log.debug("internalFrameClosed:" + frame.getReportName());
            firePropertyChange(PROPERTY_FRAME_COUNT, -1, getAllFrames().length);
            if (getAllFrames().length == 0) {
                // With the last frame gone, a null active name tells listeners that no frame is
                // active; "fake" as old value ensures the event fires.
                firePropertyChange(PROPERTY_ACTIVE_FRAME_NAME, "fake", null);
            }
        }

        public void internalFrameClosing(InternalFrameEvent e) {
            ReportFrame frame = (ReportFrame) e.getInternalFrame();
            log.debug("internalFrameClosing:" + frame.getReportName());
        }

        public void internalFrameActivated(InternalFrameEvent e) {
            ReportFrame frame = (ReportFrame) e.getInternalFrame();
            log.debug("internalFrameActivated:" + frame.getReportName());
            // Publishes the activated frame's id, not its displayed name.
            firePropertyChange(PROPERTY_ACTIVE_FRAME_NAME, "fake", frame.getClientProperty(PROPERTY_REPORT_ID));
        }

        public void internalFrameDeactivated(InternalFrameEvent e) {
            ReportFrame frame = (ReportFrame) e.getInternalFrame();
            log.debug("internalFrameDeactivated:" + frame.getReportName());
        }
    }

    /**
     * Undecorated window holding a panel taken from an internal frame, keeping that frame's
     * geometry, title and id so restore can rebuild it. Escape or a PERSPECTIVE_EXIT_FULL_SCREEN
     * event triggers restore.
     */
    class FullScreenFrame extends JFrame {

        private ReportPanel panel;
        private Rectangle bounds;
        private boolean isMaximum;
        private final String title;
        private final String reportId;

        public FullScreenFrame(ReportPanel panel, Rectangle bounds, boolean isMaximum, String title, String reportId) {
            this.panel = panel;
            this.reportId = reportId;
            this.bounds = bounds;
            this.isMaximum = isMaximum;
            this.title = title;
            panel.showInFullScreen(true);
            setUndecorated(true);
            getContentPane().add(panel);
            KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
            Action escapeAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    restore();
                }
            };
            // WHEN_IN_FOCUSED_WINDOW lets Escape work whichever component in the window has focus.
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke, "ESCAPE");
            getRootPane().getActionMap().put("ESCAPE", escapeAction);
            // Registers the annotated subscriber with the event bus so the perspective topic
            // reaches navigate; restore unregisters it.
            AnnotationProcessor.process(this);
        }

        @EventTopicSubscriber(topic = "PERSPECTIVE_EXIT_FULL_SCREEN")
        public void navigate(String topic, Perspective perspective) {
            log.debug("PERSPECTIVE_EXIT_FULL_SCREEN triggered exit from full screen");
            restore();
        }

        /**
         * Unsubscribing first keeps a later perspective event from restoring again. Adding the
         * panel to a new ReportFrame takes it out of this window; the workspace field is then
         * cleared and the window disposed.
         */
        public void restore() {
            AnnotationProcessor.unprocess(this);
            panel.showInFullScreen(false);
            addReportFrame(new ReportFrame(this.panel, title), this.bounds, this.isMaximum, this.reportId);
            fullScreenFrame = null;
            dispose();
        }
    }
}
