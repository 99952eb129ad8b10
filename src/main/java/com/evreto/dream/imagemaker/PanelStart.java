/*
 * Presents the start page of the image wizard, where the user picks how to get an image to edit:
 * create a blank DREAM, SAPIR or SAPIR2 MINI image, open a local .img file, or download one from a
 * remote target. Every action first calls canOverride to settle unsaved edits, then passes its
 * image source to one of the inherited editor's create overloads. Only after that succeeds does it
 * update the wizard buttons through the inherited page. pageEventFired resets the button states
 * and the visibility of the download buttons each time the page opens. Both download actions share
 * doDownload, which loads the image in a callback once the download command is handled.
 */
package com.evreto.dream.imagemaker;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.evreto.commons.types.DeviceSubtype;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.utils.Environment;
import com.evreto.dream.console.actions.DownloadImageAction;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.TargetsDialog;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.ImageWizardEvent;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.server.core.Target;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Represents the very first panel of the application, when starting from blank slate. Shows actions that user can 
 * perform in order to select image for editing.
 */
public class PanelStart extends PanelBase {

    /**
     * Inner container holding the column of action buttons; initComponents places it in the single
     * growing cell of this panel's own layout.
     */
    @SuppressWarnings("unused")
	private JPanel panel1;
    private JButton buttonNew2;
    private JButton buttonNew;
    private JButton buttonNew3;
    private JButton buttonOpen;
    /**
     * Hidden on page open when the editor runs standalone, so picking an arbitrary remote target
     * is offered only in the connected case.
     */
    private JButton buttonDownload;
    /**
     * Its label is rewritten on every page open to name the current Context target, and it is
     * hidden when there is no target.
     */
    private JButton buttonDownloadCurrent;

    /**
     * initIcons must run after initComponents, because it sets icons on buttons that
     * initComponents creates.
     */
    public PanelStart() {
        initComponents();
        initIcons();
    }
    
    @Override
    public String getTitle() {
        return "Start";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getHelp() {
        return "";
    }

    @Override
    public void pageEventFired(PageEvent event) {
        // Only PAGE_OPENED is handled; every other page event is ignored.
        if (event.getID() == PageEvent.PAGE_OPENED) {
        	// NEXT state depends on whether an image is already loaded
        	int nextid = (editor.getDevice() == null) ? ButtonEvent.DISABLE_BUTTON : ButtonEvent.ENABLE_BUTTON;
            // BACK is always disabled here because Wizard.setupPages always appends this panel as
            // the first page.
            page.fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "BACK");
            page.fireButtonEvent(nextid, "NEXT");
            page.fireButtonEvent(ButtonEvent.HIDE_BUTTON, "FINISH");
            
            Target target = Context.getTarget();
            // Visibility is recomputed on every open, so a change of standalone mode or current
            // target shows up the next time the user returns to this page.
            buttonDownload.setVisible(!editor.isStandalone());
            buttonDownloadCurrent.setVisible(target != null);
            // With no target the label becomes empty, but the button is also hidden by the line
            // above, so the empty text is never seen.
            buttonDownloadCurrent.setText((target != null) ? String.format("Download %s", target.getName()) : "");
            log.info(String.format("current page is '%s'", getTitle()));
        }
    }

    /**
     * The create handlers share one order. They confirm that unsaved changes may be replaced, then
     * create the image. Only after a successful create do they send ENABLE_BUTTON to BACK and NEXT
     * and HIDE_BUTTON to FINISH. A failed create shows the error and leaves the buttons as they
     * were.
     */
    @SuppressWarnings("unused") private void buttonNewDream(ActionEvent e) {
        if (canOverride() == false) {
            return;
        }
        
        try {
            // Any exception from create is caught, shown in the full exception renderer, and ends
            // the handler before the buttons are touched.
            editor.create(DeviceType.DREAM);
        } catch (Exception ex) {
            ExceptionRenderer.display(ex);
            return;
        }

        page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
        page.fireButtonEvent(ButtonEvent.HIDE_BUTTON, "FINISH");
    }

    @SuppressWarnings("unused") private void buttonNewSapir(ActionEvent e) {
        if (canOverride() == false) {
            return;
        }
        
        try {
            // Same flow as the DREAM handler, differing only in the device type passed to create.
            editor.create(DeviceType.SAPIR);
        } catch (Exception ex) {
            ExceptionRenderer.display(ex);
            return;
        }

        page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
        page.fireButtonEvent(ButtonEvent.HIDE_BUTTON, "FINISH");
    }

	private void buttonNewSapirMini(ActionEvent e) {
        if (canOverride() == false) {
            return;
        }
        
        try {
            // Unlike the other two create handlers, this one passes a subtype together with the
            // SAPIR type, giving a SAPIR2 MINI image.
            editor.create(DeviceType.SAPIR, DeviceSubtype.SAPIR2_MINI);
        } catch (Exception ex) {
            ExceptionRenderer.display(ex);
            return;
        }

        page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
        page.fireButtonEvent(ButtonEvent.HIDE_BUTTON, "FINISH");
	}
    
    @SuppressWarnings("unused") private void buttonOpenActionPerformed(ActionEvent e) {
        if (canOverride() == false) {
            return;
        }
        // Only files with the img extension are offered; a null result means the user dismissed
        // the chooser, so the handler stops without changing anything.
        File file = Dialogs.chooseFileForInput("dream images", Arrays.asList("img"));
        if (file == null) {
            return;
        }
        // The wait indicator covers this panel while the file is parsed; the finally block
        // disposes it on success and also on the early return from the catch block.
        SpinningDialWaitIndicator waiter = new SpinningDialWaitIndicator(this);
        try {
            editor.create(file);
        } catch (Exception ex) {
            // Load failures use the simple renderer, unlike the create handlers, which use the
            // full one.
            ExceptionRenderer.displaySimple(ex);
            return;
        } finally {
            waiter.dispose();
        }
        
        page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
        page.fireButtonEvent(ButtonEvent.HIDE_BUTTON, "FINISH");
    }
    
    @SuppressWarnings("unused") private void buttonDownloadActionPerformed(ActionEvent e) {
        if (canOverride() == false) {
            return;
        }
        
        TargetsDialog dialog = new TargetsDialog(null, true, Context.getCurrentTarget());
        dialog.setVisible(true);
        
        // getFirst is read once setVisible returns; a null target ends the action without
        // downloading or changing the buttons.
        Target target = dialog.getFirst();
        if (target == null) {
        	return;
        }
        doDownload(target);
    }
    
    @SuppressWarnings("unused") private void buttonDownloadCurrentActionPerformed(ActionEvent e) {
        if (canOverride() == false) {
            return;
        }
        
        // The target is read again at click time rather than taken from when the page opened; a
        // null here ends the action quietly.
        Target target = Context.getTarget();
        if (target == null) {
        	return;
        }
        doDownload(target);
    }
    
    /**
     * The window title is set to show the target being loaded, then the download runs into a fresh
     * temp file. The image is built in commandHandled, after the action reports the command
     * handled, so the buttons change only once the downloaded bytes have been read. Callers run
     * canOverride before calling this.
     */
    private void doDownload(final Target target) {
    	log.info(String.format("downloading '%s' image", target));

        Wizard wizard = (Wizard)ImageMaker.getInstance().getMainWindow();
        wizard.setTitle(String.format("loading %s", target));
    	// Declared final so the anonymous listener below can read the same file the download
    	// writes into.
    	final File file = Environment.makeRandomTempFile();

    	new DownloadImageAction(target, file, 0L, this, new CommandListenerAdapter() {

			@Override
			public void commandHandled() {
	        	// try-with-resources closes the stream whether create succeeds or throws; on
	        	// failure the error is shown and the buttons keep their previous state.
	        	try (InputStream is = new FileInputStream(file)) {
					editor.create(is);
				} catch (Exception ex) {
		            ExceptionRenderer.display(ex);
		            return;
				}

				page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
	            page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
	            page.fireButtonEvent(ButtonEvent.HIDE_BUTTON, "FINISH");
			}
    	}).execute();
	}

	/**
	 * Returns true at once when there are no unsaved changes. Otherwise YES allows the unsaved
	 * work to be replaced. NO pulses IMAGE_PROMPT_SAVE, which Wizard.handleWizardEvent handles by
	 * jumping to the last page of its list, and returns false so the caller aborts. Any other
	 * answer, such as cancel or closing the dialog, also returns false.
	 */
	private boolean canOverride() {
        if (editor.isDirty() == false) {
            return true;
        }
        switch (Dialogs.confirmDirty(this)) {
        
        case JOptionPane.YES_OPTION:
            return true;
            
        case JOptionPane.NO_OPTION:
            BusEvents.pulse(ImageWizardEvent.IMAGE_PROMPT_SAVE);
            return false;
            
        default: // cancel or close
            return false;
        }
    }
    
    private void initIcons() {
        // buttonNew and buttonNew3 both create SAPIR images, so they share the same icon;
        // buttonNew2 is the DREAM button.
        buttonNew.setIcon(images.getIcon("/icons/sapir-16.png"));
        buttonNew2.setIcon(images.getIcon("/icons/dream-16.png"));
        buttonNew3.setIcon(images.getIcon("/icons/sapir-16.png"));
        buttonOpen.setIcon(images.getIcon("/fonts/fa-folder-open-o.16.90.90.90"));
        buttonDownload.setIcon(images.getIcon("/fonts/fa-cloud-download.16.90.90.90"));
        buttonDownloadCurrent.setIcon(images.getIcon("/fonts/fa-download.16.90.90.90"));
    }

	/**
	 * The outer layout has one growing column between gaps and one growing row, so panel1 fills
	 * the page. In panel1 the two glue columns center column 2. The rows start with a 30px top
	 * spacer, followed by default rows at 2, 4 through 14 with gap rows between them. Buttons
	 * occupy rows 2 to 12, so row 14 stays empty.
	 */
	private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        panel1 = new JPanel();
        buttonNew2 = new JButton();
        buttonNew = new JButton();
        buttonNew3 = new JButton();
        buttonOpen = new JButton();
        buttonDownload = new JButton();
        buttonDownloadCurrent = new JButton();

        //======== this ========
        CellConstraints cc = new CellConstraints();
        setLayout(new FormLayout(
            "$rgap, default:grow, $rgap",
            "fill:default:grow, $rgap"));

        //======== panel1 ========
        {
            panel1.setLayout(new FormLayout(
                "$glue, default, $glue",
                "30px, 6*(default, $lgap), default"));

            //---- buttonNew2 ----
            buttonNew2.setText("Create New DREAM Image");
            buttonNew2.setToolTipText("Creates new blank image ready for editing");
            // Each button forwards to its handler through a lambda; buttonNew2 drives the DREAM
            // handler even though its name suggests a second variant.
            buttonNew2.addActionListener(e -> buttonNewDream(e));
            panel1.add(buttonNew2, cc.xy(2, 2));

            //---- buttonNew ----
            buttonNew.setText("Create New SAPIR Image");
            buttonNew.setToolTipText("Creates new blank image ready for editing");
            buttonNew.addActionListener(e -> buttonNewSapir(e));
            panel1.add(buttonNew, cc.xy(2, 4));

			//---- buttonNew3 ----
			buttonNew3.setText("Create New SAPIR2 MINI Image");
			buttonNew3.setToolTipText("Creates new blank image ready for editing");
			buttonNew3.addActionListener(e -> buttonNewSapirMini(e));
			panel1.add(buttonNew3, cc.xy(2, 6));

            //---- buttonOpen ----
            buttonOpen.setText("Open From File");
            buttonOpen.setToolTipText("Loads an image file from your local disk");
            buttonOpen.addActionListener(e -> buttonOpenActionPerformed(e));
            panel1.add(buttonOpen, cc.xy(2, 8));

            //---- buttonDownload ----
            buttonDownload.setText("Download ...");
            buttonDownload.setToolTipText("Lets you select remote target controller and download its image online");
            buttonDownload.addActionListener(e -> buttonDownloadActionPerformed(e));
            panel1.add(buttonDownload, cc.xy(2, 10));

            //---- buttonDownloadCurrent ----
            buttonDownloadCurrent.setText("Download ...");
            buttonDownloadCurrent.setToolTipText("Lets you download currently selected controller image online");
            buttonDownloadCurrent.addActionListener(e -> buttonDownloadCurrentActionPerformed(e));
            panel1.add(buttonDownloadCurrent, cc.xy(2, 12));
        }
        add(panel1, cc.xy(2, 1));
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }
}
