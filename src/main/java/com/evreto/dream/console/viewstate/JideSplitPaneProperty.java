/*
 * Captures and restores the layout of a JideSplitPane: its divider locations, orientation,
 * proportional-layout flag and proportions. A saved state is applied only when its orientation
 * equals the pane's current one; otherwise it is dropped silently. The work is done later on the
 * event queue.
 */
package com.evreto.dream.console.viewstate;

import com.jidesoft.swing.JideSplitPane;

import java.awt.Component;
import java.awt.EventQueue;

public class JideSplitPaneProperty implements PropertySupport {

    private void checkComponent(Component component) {
        if (component == null) {
            throw new IllegalArgumentException("null component");
        }
        if (!(component instanceof JideSplitPane)) {
            throw new IllegalArgumentException("invalid component");
        }
    }

    @Override
    public ComponentState getSessionState(Component c) {
        checkComponent(c);
        JideSplitPane p = (JideSplitPane) c;

        return new JideSplitPaneState(p.getDividerLocations(),
                p.getOrientation(), p.isProportionalLayout(),
                p.getProportions());
    }

    @Override
    public void setSessionState(Component c, ComponentState state) {
        checkComponent(c);

        // A null state is ignored rather than rejected, so a pane with nothing saved keeps its
        // current layout.
        if (state == null) {
            return;
        }

        if (state instanceof JideSplitPaneState) {
            final JideSplitPane p = (JideSplitPane) c;
            final JideSplitPaneState sps = (JideSplitPaneState) state;

            if (p.getOrientation() == sps.getOrientation()) {
                // invokeLater runs the update on the event dispatch thread after the events
                // already queued, so this method returns before anything changes.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is set first, then proportions in proportional mode or divider
                        // locations otherwise. Any exception is caught and ignored, so steps
                        // already applied stay in place.
                        try {
                            p.setProportionalLayout(sps.isProportionalLayout());
                            if (sps.isProportionalLayout()) {
                                p.setProportions(sps.getProportions());
                            } else {
                                p.setDividerLocations(sps.getDividerLocations());
                            }
                        } catch (Exception e) {
                        }
                    }

                });
            }
        } else {
            throw new IllegalArgumentException("invalid state");
        }
    }
}
