/*
 * Borderless, application-modal dialog that shows a pannable, zoomable map and saves the visible
 * area as a PNG screenshot in a temporary file. On construction it overlays a small control panel
 * on the map and starts GetHomeAction, which looks up the current target's last location in the
 * background and centres the map there, falling back to GeoUtils.HOME. Capturing, from the button
 * or ENTER, removes the overlay, grabs the screen pixels under the map with Robot, writes them to
 * the file and sets accepted; ESC or Cancel just dispose. Callers read getImageFile after the
 * modal show returns.
 */
package com.evreto.dream.console.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.MultilineLabel;
import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.gis.GeoUtils;
import com.evreto.dream.console.views.gis.GisCommands;
import com.evreto.server.core.LocationService;
import com.evreto.server.core.Target;
import com.evreto.server.core.data.ObjectLocation;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.input.CenterMapListener;
import org.jxmapviewer.input.PanMouseInputListener;
import org.jxmapviewer.input.ZoomMouseWheelListenerCursor;
import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.TileFactory;

/**
 * Lets the user pick a map area and capture it as an image
 */
public class AreaSnapshotDialog extends JDialog
{
    /**
     * Set true only after the image file has been written; every other way out leaves it false.
     */
    private boolean accepted;
    private JXMapViewer mapViewer;
    private Logger log = Logger.getLogger(getClass());
    /**
     * New temporary PNG per capture, marked for deletion when the JVM exits, so callers must copy
     * it if they need it longer.
     */
    private File imageFile;
    private Localizer i18n = Context.getLocalizer();

    /**
     * Ctor
     */
    public AreaSnapshotDialog(TileFactory tileFactory)
    {
        // The cast selects the Frame overload; the main window becomes the owner for modality and
        // for setLocationRelativeTo in initComponents.
        super((Frame) Context.getMainWindow());
        initComponents();
        // Overrides the disabled state set in initComponents, so the location button starts
        // usable.
        myLocationButton.setEnabled(true);
        JRootPane root = getRootPane();

        // ENTER to capture
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ENTER"), "done");
        root.getActionMap().put("done", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                capture();
            }
        });

        // ESC to exit
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
        // ESC disposes without touching accepted, which stays false.
        root.getActionMap().put("cancel", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });


        // Map viewer
        mapViewer = new JXMapViewer();
        mapViewer.setTileFactory(tileFactory);
        getContentPane().add(mapViewer, BorderLayout.CENTER);

        // Overlay the control panel on the map
        controlPanel.setLocation(100, 100);
        mapViewer.add(controlPanel);

        // Mouse listeners
        PanMouseInputListener listener = new PanMouseInputListener(mapViewer);
        mapViewer.addMouseListener(listener);
        mapViewer.addMouseMotionListener(listener);
        mapViewer.addMouseListener(new CenterMapListener(mapViewer));
        mapViewer.addMouseWheelListener(new ZoomMouseWheelListenerCursor(mapViewer));

        // Initial zoom
        mapViewer.setZoom(3);

        // Go:
        new GetHomeAction().execute();
    }

    /**
     * Dismiss dialog
     */
    private void cancelButtonActionPerformed(ActionEvent e)
    {
        accepted = false;
        dispose();
    }

    /**
     * Dismiss dialog and take picture
     */
    private void captureButtonActionPerformed(ActionEvent e)
    {
        capture();
    }

    public boolean isAccepted()
    {
        return accepted;
    }

    public File getImageFile()
    {
        // Gives null after a cancel or a failed capture even if a temp file was created, so a
        // non-null result always names a fully written image.
        return accepted ? imageFile : null;
    }

    /**
     * Capture
     */
    private void capture()
    {
        // Remove 'capture' panel from screen
        controlPanel.setVisible(false);
        // Hiding and removing the overlay before the grab keeps its buttons out of the image.
        mapViewer.remove(controlPanel);

        // Take snapshot
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Take snapshot
                    AreaSnapshotDialog.this.imageFile = File.createTempFile("background_", ".png");
                    AreaSnapshotDialog.this.imageFile.deleteOnExit(); // delete file on exit

                    // Keeps the viewer's visible size but moves the rectangle to the viewer's
                    // screen position, since createScreenCapture works in screen coordinates.
                    Rectangle rect = mapViewer.getVisibleRect();
                    rect.setLocation(mapViewer.getLocationOnScreen());
                    BufferedImage screencapture = new Robot().createScreenCapture(rect);
                    ImageIO.write(screencapture, "png", imageFile);

                    // Reached only if the file was created and written; an exception skips it and
                    // leaves the dialog unaccepted.
                    AreaSnapshotDialog.this.accepted = true;
                }
                catch (Exception ex)
                {
                    // Failures are logged and shown to the user, and the dialog still closes
                    // afterwards.
                    log.error(ex.getMessage(), ex);
                    ExceptionRenderer.display(ex);
                }

                // Done
                dispose();
            }
        });
    }

    /**
     * Move map to my location
     */
    private void myLocationButtonActionPerformed(ActionEvent e)
    {
        // Both buttons stay disabled and the wait cursor shown until the command reports back
        // through complete or failed, so no capture or second lookup can start mid-request.
        captureButton.setEnabled(false);
        myLocationButton.setEnabled(false);

        // Show the mouse we're busy
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Get caller's location fix
        GisCommands.GetMyLocationCommand command
                = new GisCommands.GetMyLocationCommand(true, new GisCommands.CommandCallback<ObjectLocation>()
        {
            @Override
            public void complete(ObjectLocation location)
            {
                captureButton.setEnabled(true);
                myLocationButton.setEnabled(true);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // Place map at fix
                GeoPosition gp = location != null
                        ? new GeoPosition(location.getLatitude(0), location.getLongitude(0))
                        : GeoUtils.HOME;

                // A null fix is not treated as a failure: the map falls back to GeoUtils.HOME.
                mapViewer.setAddressLocation(gp);
            }

            @Override
            public void failed(Throwable error)
            {
                // Restores buttons and cursor as complete does, then reports the missing location
                // without moving the map.
                captureButton.setEnabled(true);
                myLocationButton.setEnabled(true);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // No location could be obtained
                Dialogs.nack("web.gis.nolocation");
            }
        });

        // GO:
        command.execute();
    }

    /**
     * Get home location and set 'here'
     */
    public class GetHomeAction extends SwingWorker<GeoPosition, Void>
    {
        /**
         * Wait indicator over the dialog's content pane, created with the worker and disposed in
         * done whatever the outcome.
         */
        private SpinningDialWaitIndicator waiter;

        public GetHomeAction()
        {
            super();
            waiter = new SpinningDialWaitIndicator((JComponent) getContentPane());
        }

        /**
         * Runs off the event thread; with no current target it returns GeoUtils.HOME without
         * querying LocationService, otherwise it asks the service for the target device's
         * location.
         */
        @Override
        protected GeoPosition doInBackground() throws Exception
        {
            Target target = Context.getTarget();
            if (target == null) return GeoUtils.HOME;

            LocationService gis = Context.getBean(LocationService.class);
            ObjectLocation location = gis.getLocationOf(target.getDeviceID());

            // Return the last known location, or the default HOME
            return location != null
                    ? new GeoPosition(location.getLatitude(0), location.getLongitude(0))
                    : GeoUtils.HOME;
        }

        @Override
        protected void done()
        {
            // get rethrows any exception from doInBackground, so a failed lookup lands in the
            // catch block.
            try
            {
                GeoPosition position = get();
                mapViewer.setAddressLocation(position);
            }
            catch (Exception ex)
            {
                // A failed lookup disables both buttons and unbinds ENTER, so no capture can be
                // taken; ESC and Cancel still close the dialog.
                captureButton.setEnabled(false);
                myLocationButton.setEnabled(false);
                getRootPane().getActionMap().remove("done");

                log.error(ex.getMessage(), ex);
                Helper.displayException(ex);
            }
            finally
            {
                // Runs on success and failure alike, so the indicator does not outlive the worker.
                waiter.setVisible(false);
                waiter.dispose();
            }
        }
    }


    /**
     * Builds only the overlay panel and modality; the map viewer is added by the constructor after
     * this returns.
     */
    private void initComponents()
    {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        controlPanel = new JPanel();
        label1 = new MultilineLabel();
        cancelButton = new JButton();
        captureButton = new JButton();
        myLocationButton = new JButton();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // Without decorations there is no title bar or close box, leaving ENTER, ESC and the
        // overlay buttons as the ways out.
        setUndecorated(true);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== controlPanel ========
        {
            controlPanel.setBorder(null);
            // Cancel sits in column 3 and capture in column 5, each at least 120px, and the
            // location button in column 7, with gaps between and 5dlu margins at 1 and 9. The
            // message spans columns 3 to 7 in growing row 3, and the buttons sit in row 6 below a
            // 3dlu spacer.
            controlPanel.setLayout(new FormLayout(
                    "5dlu, 2*($lcgap, [120px,default]), $lcgap, default, $lcgap, 5dlu",
                    "5dlu, $lgap, fill:default:grow, $lgap, 3dlu, default, $lgap, 5dlu"));

            //---- label1 ----
            controlPanel.add(label1, cc.xywh(3, 3, 5, 1));

            //---- cancelButton ----
            cancelButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    cancelButtonActionPerformed(e);
                }
            });
            controlPanel.add(cancelButton, cc.xy(3, 6));

            //---- captureButton ----
            captureButton.setFont(captureButton.getFont().deriveFont(captureButton.getFont().getStyle() | Font.BOLD));
            captureButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    captureButtonActionPerformed(e);
                }
            });
            controlPanel.add(captureButton, cc.xy(5, 6));

            //---- myLocationButton ----
            myLocationButton.setEnabled(false);
            myLocationButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    myLocationButtonActionPerformed(e);
                }
            });
            controlPanel.add(myLocationButton, cc.xy(7, 6));
        }
        // Texts are set before pack so the preferred sizes account for the localized strings.
        initComponentsI18n();
        pack();
        setLocationRelativeTo(getOwner());
    }

    private void initComponentsI18n()
    {
        // Each key must be present, since ResourceBundle.getString throws MissingResourceException
        // for a missing one.
        ResourceBundle bundle = i18n.getBundle();

        //---- label1 ----
        label1.setText(bundle.getString("msg.common.AREA_CAPTURE"));

        //---- cancelButton ----
        cancelButton.setText(bundle.getString("common.CANCEL"));

        //---- captureButton ----
        captureButton.setText(bundle.getString("menu.ctx.TAKE_SNAPSHOT"));
        myLocationButton.setText(bundle.getString("web.gis.mylocation"));
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel controlPanel;
    private MultilineLabel label1;
    private JButton cancelButton;
    private JButton captureButton;
    private JButton myLocationButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
