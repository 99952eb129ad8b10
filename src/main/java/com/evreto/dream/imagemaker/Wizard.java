/*
 * Main application window, built as a non-modal JIDE wizard dialog whose page list depends on
 * whether the editor holds a device. The annotation processor subscribes handleWizardEvent to the
 * IMAGE_WIZARD topic. When an image is created or loaded, it rebuilds the pages and moves to page
 * 1. Dirty and saved events add or remove a trailing asterisk in the title, and a save prompt
 * jumps to the last page. Both the window close button and Cancel go through exit, which may stop
 * to let the user save, and otherwise unsubscribes and terminates the maker.
 */
package com.evreto.dream.imagemaker;

import com.jidesoft.dialog.PageList;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.ImageWizardEvent;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.server.core.Device;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * Represents main application window accepting input from events. Implemented as {@link WizardDialog} to wrap 
 * editing panels holding various device properties. 
 *
 */
public class Wizard extends WizardDialog {

	private PageList model;
	/**
	 * Read when the field is initialized, before the constructor body runs, so the ImageMaker
	 * instance must already exist when the window is built.
	 */
	private ImageMaker maker = ImageMaker.getInstance();
	
	public Wizard() {
		super((JFrame) null, "");
		
		setModal(false);
		setTitle("Dream Maker");
		WizardStyle.setStyle(2);
        // Closing does nothing by default, so the window listener below and exit alone decide
        // whether the window actually goes away.
        setDefaultCloseOperation(WizardDialog.DO_NOTHING_ON_CLOSE);
		setStepsPaneNavigable(true);
		setResizable(true);
		setUndecorated(false);
		setIconImage(Context.getImages().getImage("/icons/logo32.png").getImage());
		setPreferredSize(new Dimension(860, 560));
		
		// Subscribes the annotated handler; exit removes it again with unprocess before
		// terminating.
		AnnotationProcessor.process(this);
        addWindowListener(new WindowAdapter() {
            
            @Override
            public void windowClosing(WindowEvent e) {
            	exit();
            }
        });
        setCancelAction(new AbstractAction("Cancel") {
        	
        	@Override 
        	public void actionPerformed(ActionEvent e) {
        		exit();
        	}
        });
        
    	setStepsPaneNavigable(false); // disable goto page step panel on left
		// this actually populates this dialog with all the pages
        setupPages();
        pack();
    	JideSwingUtilities.globalCenterWindow(this); 
	}
	
	private void gotoSave() {
		// The save page (PanelFinish) is the last page of the list built by setupPages.
		setCurrentPage(model.getPage(model.getPageCount() - 1), false);
	}
	
	/**
	 * A new PageList with new panel instances is built on every call. Without a device the list
	 * holds only PanelStart. With a device it has 10 pages, or 13 for DREAM devices, which get
	 * three extra pages. PanelFinish always comes last, which is what gotoSave depends on.
	 */
	private void setupPages() {
		model = new PageList();
		
		Device device = maker.getEditor().getDevice();
		model.append(new WizardPage(new PanelStart()));
		if (device != null) {
			// image is being edited:
			if (device.getType().isDream()) {
				model.append(new WizardPage(new PanelSources()));
				model.append(new WizardPage(new PanelFertilizers(true)));
				model.append(new WizardPage(new PanelFilters(true)));
			}
			model.append(new WizardPage(new PanelLines()));
			model.append(new WizardPage(new PanelFertilizers(false)));
			model.append(new WizardPage(new PanelFilters(false)));
			model.append(new WizardPage(new PanelWeather()));
			model.append(new WizardPage(new PanelOtherObjects()));
			model.append(new WizardPage(new PanelCards()));
			model.append(new WizardPage(new PanelIO(false)));
			model.append(new WizardPage(new PanelIO(true)));
			model.append(new WizardPage(new PanelFinish()));
		}
		
		setPageList(model);
		pack();
	}
	
	@EventTopicSubscriber(topic = "IMAGE_WIZARD")
	public void handleWizardEvent(String topic, ImageWizardEvent event) {
		Device device = maker.getEditor().getDevice(); 
		switch (event) {
		
		case IMAGE_CREATED:
			setupPages();
			setStepsPaneNavigable(true);
			// Page 1 is the first editing page after PanelStart. The title shows the subtype's
			// name, or the device type when the subtype is unknown.
			setCurrentPage(model.getPage(1), false);
			setTitle(String.format("New %s controller image", 
					device.getSubtype().isUnknown() ? device.getType() : device.getSubtype().toName()));
			break;
			
		case IMAGE_LOADED:
			setupPages();
			setStepsPaneNavigable(true);
			setCurrentPage(model.getPage(1), false);
			setTitle((device != null) ? device.toString() : "");
			break;

		case IMAGE_DIRTY:
			String title = getTitle();
			// Stops a second asterisk from being added when several dirty events arrive in a row.
			if (title.endsWith("*") == true) {
				break;
			}
			setTitle(String.format("%s*", getTitle()));
			break;
		
		case IMAGE_PROMPT_SAVE:
            gotoSave();
			break;
			
		case IMAGE_SAVED:
			title = getTitle();
			if (title.endsWith("*") == true) {
				// Removes just the one trailing asterisk that IMAGE_DIRTY adds.
				title = title.substring(0, title.length() - 1);
				setTitle(title);
			}
			break;
			
		default:
			break;
		}
	}

	private void exit() {
        if (maker.getEditor().isDirty() == true) {
            // NO goes to the save page; CANCEL and closing the dialog keep the window open. YES
            // falls through and closes.
            switch (Dialogs.confirmDirty(this)) {
            
            case JOptionPane.NO_OPTION:
                gotoSave();
                return;
    
            case JOptionPane.CANCEL_OPTION:
            case JOptionPane.CLOSED_OPTION:
                return;
            }
        }
		
        // Reached when there are no unsaved changes or the user answers YES. The window is
        // disposed before the subscriber is removed and the maker is terminated.
        dispose();
		AnnotationProcessor.unprocess(this);
		maker.terminate();
	}
}
