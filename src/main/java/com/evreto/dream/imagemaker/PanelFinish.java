/*
 * Final wizard page for the image editor: on each PAGE_OPENED it validates the shared editor and
 * sets the Save, Save As and deploy buttons from that result, the dirty flag, standalone mode and
 * the user's role. Save writes back to the editor's origin file and Save As asks for a file; both
 * report errors through ExceptionRenderer. Each deploy button asks for confirmation, takes a
 * target from a dialog or from the context and passes it to doDeploy. doDeploy writes the image to
 * a temp file and hands that file to DeployImageAction.
 */
package com.evreto.dream.imagemaker;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.evreto.commons.utils.Environment;
import com.evreto.dream.console.actions.DeployImageAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.TargetsDialog;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.server.core.Device;
import com.evreto.server.core.Role;
import com.evreto.server.core.Target;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.io.FileUtils;

@SuppressWarnings("serial")
public class PanelFinish extends PanelBase {


	/**
	 * initComponents must run first, because initIcons sets icons on the button and label fields
	 * it creates, and those fields are null before it.
	 */
	public PanelFinish() {
		
		initComponents();
		initIcons();
		
	}


	// ********
	// GENERICS
	// ********

	public String getTitle() {

		return "Finish";
	}

	public String getDescription() {

		return "";
	}

	public String getHelp() {

		return "";
	}

	/**
	 * Only PAGE_OPENED and PAGE_CLOSED are acted on; other page events change nothing here.
	 */
	public void pageEventFired(PageEvent event) {

		// All button states are recomputed from the editor each time PAGE_OPENED arrives, so edits
		// on earlier pages are reflected here.
		if (event.getID() == PageEvent.PAGE_OPENED) {

			boolean validity = editor.validate();
			boolean dirty = editor.isDirty();

			errorLabel.setVisible(!validity);

			// Save needs all three conditions: unsaved changes, a valid image and a file to write
			// back to. A new image with no origin file can therefore only use Save As.
			buttonSave.setEnabled(dirty && validity && editor.getOriginFile() != null);
			buttonSaveAs.setEnabled(validity);

			// enable Deploy*'s according to validity and current capabilities
			buttonDeploy.setEnabled(validity);
			buttonDeployCurrent.setEnabled(validity);
			// Standalone mode hides both deploy buttons. Outside it, the visibility set here is
			// replaced just below by the role check.
			buttonDeploy.setVisible(!editor.isStandalone());
			buttonDeployCurrent.setVisible(!editor.isStandalone());

			if (!editor.isStandalone()) {

				Target currentTarget = Context.getTarget();
				Role role = Context.getUser().getRole();

				buttonDeploy.setVisible(role.canOperate());
				// Deploying to the current target needs an operator role and a target in the
				// context. With no target, the button is hidden and its text is also blanked.
				buttonDeployCurrent.setVisible(currentTarget != null && role.canOperate());
				buttonDeployCurrent.setText(currentTarget != null ? String.format("Deploy To %s", currentTarget.getName()) : "");
			}

			// pager buttons

			page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
			// NEXT is disabled because this is the last page, while BACK stays enabled so an
			// invalid image can be fixed on earlier pages.
			page.fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
			// The CANCEL button is relabelled "Finish" on this page and set back to "Cancel" on
			// PAGE_CLOSED.
			page.fireButtonEvent(ButtonEvent.CHANGE_BUTTON_TEXT, "CANCEL", "Finish");

			log.info(String.format("current page is '%s'", getTitle()));
		}

		if (event.getID() == PageEvent.PAGE_CLOSED)
			page.fireButtonEvent(ButtonEvent.CHANGE_BUTTON_TEXT, "CANCEL", "Cancel");
	}

	/**
	 * When there is no origin file this hands off to Save As, so the user picks a file instead of
	 * the save failing.
	 */
	private void buttonSaveActionPerformed(ActionEvent e) {
		
		log.info("save button click");
		
		if (editor.getOriginFile() == null) {
			buttonSaveAsActionPerformed(e);
			return;
		}
		
		try {
			
			// After writing, Save is re-evaluated from the editor, so it stays enabled only if the
			// editor still reports changes and a valid image.
			editor.save();
			
			// refresh state-dependent components
			buttonSave.setEnabled(editor.isDirty() && editor.validate());

		} catch (FileNotFoundException ex) {
			// A FileNotFoundException gets the short message. This catch must stay before the
			// general Exception catch, which shows the full renderer.
			ExceptionRenderer.displaySimple(ex);
		} catch (Exception ex) {
			ExceptionRenderer.display(ex);
		}
		
	}

	private void buttonSaveAsActionPerformed(ActionEvent e) {
		
		log.info("save as button click");
		
		// determine default name
		Device device = editor.getDevice();
		// The suggested name is the device's text plus ".img", so a device printing as X gives
		// X.img. With no device set it falls back to target.img.
		File file = Dialogs.chooseFileForOutput(
			"dream images", "img", 
			device != null ? device.toString() + ".img" : "target.img");
		// A null file means the chooser was dismissed, so nothing is saved.
		if (file == null) return;
		
		try {
			
			editor.save(file);
			
			// Success is acknowledged only when save returned without throwing.
			Dialogs.ack();

		} catch (FileNotFoundException ex) {
			ExceptionRenderer.displaySimple(ex);
		} catch (Exception ex) {
			ExceptionRenderer.display(ex);
		}
		
	}


	// ********
	// DEPLOY
	// ********

	private void buttonDeployActionPerformed(ActionEvent e) {
		
		if (!Dialogs.confirm2((Component) e.getSource(), i18n.getString("msg.common.CONFIRM3"))) return;
		
		// The targets dialog receives the editor's device id. Whatever getFirst returns is passed
		// on, and a null there makes doDeploy return without saving anything.
		TargetsDialog dialog = new TargetsDialog(editor.getDevice().getId());
		dialog.setVisible(true);
		final Target target = dialog.getFirst();

		doDeploy(target);
		
	}

	private void buttonDeployCurrentActionPerformed(ActionEvent e) {
		
		if (!Dialogs.confirm2((Component) e.getSource(), i18n.getString("msg.common.CONFIRM3"))) return;
		
		// The context's current target is read at click time; a null there makes doDeploy do
		// nothing.
		Target target = Context.getTarget();

		doDeploy(target);
	}

	/**
	 * Both deploy buttons share this method, and a null target returns before any temp file is
	 * made. The image is written to a fresh temp file, which is deleted here if the save fails.
	 * Otherwise the command listener deletes it on success or failure.
	 */
	private void doDeploy(final Target target) {
		
		if (target == null) return;

		log.info(String.format("deploying to %s", target));

		//
		// 1. save device editor to a temp file
		//
		final File file = Environment.makeRandomTempFile();

		try {

			editor.save(file);

		} catch (Exception e) {

			// The partly written temp file is removed before reporting, because no deploy will run
			// to clean it up.
			FileUtils.deleteQuietly(file);

			ExceptionRenderer.display(e);

			return;
		}

		//
		// 2. deploy the saved image, removing the temp file afterwards
		//

		DeployImageAction deployImageAction = new DeployImageAction(target, file, this, new CommandListenerAdapter() {

			public void commandHandled() {

				FileUtils.deleteQuietly(file);
				
				Dialogs.ack(PanelFinish.this, "msg.common.SUCCESS");
			}

			public void commandFailed(Exception e) {

				FileUtils.deleteQuietly(file);

				// The file is deleted first, and then the adapter's default failure handling still
				// runs.
				super.commandFailed(e);
			}
		});

		deployImageAction.execute();

	}

	private void initIcons() {
		
		buttonSave.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
		buttonSaveAs.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
		buttonDeploy.setIcon(images.getIcon("/fonts/fa-external-link.16.90.90.90"));
		buttonDeployCurrent.setIcon(images.getIcon("/fonts/fa-external-link.16.90.90.90"));
		
		errorLabel.setIcon(images.getIcon("/fonts/fa-exclamation-circle.16.255.0.0", 16, Colors.ICON_PROBLEM));
		
	}


	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		panel1 = new JPanel();
		panel2 = new JPanel();
		errorLabel = new JLabel();
		panel3 = new JPanel();
		buttonSave = new JButton();
		buttonSaveAs = new JButton();
		buttonDeploy = new JButton();
		buttonDeployCurrent = new JButton();

		//======== this ========
		CellConstraints cc = new CellConstraints();
		setLayout(new FormLayout(
			"$rgap, default:grow, $rgap",
			"fill:default:grow, $rgap"));

		//======== panel1 ========
		{
			panel1.setLayout(new FormLayout(
				"default, $lcgap, default:grow, $lcgap, default",
				"30px, default, 15dlu, default, $lgap, default"));

			//======== panel2 ========
			{
				panel2.setLayout(new FormLayout(
					"pref:grow",
					"default"));

				//---- errorLabel ----
				errorLabel.setText("this image is invalid and may not be saved or deployed");
				errorLabel.setForeground(Color.red);
				errorLabel.setFont(new Font("Dialog", Font.BOLD, 11));
				panel2.add(errorLabel, cc.xy(1, 1));
			}
			panel1.add(panel2, cc.xy(3, 2));

			//======== panel3 ========
			{
				// This gives seven rows: three default/gap pairs plus a final default. The four
				// buttons sit at rows 1, 3, 5 and 7, and the $glue columns on both sides centre
				// them in column 3.
				panel3.setLayout(new FormLayout(
					"$glue, $lcgap, default, $lcgap, $glue",
					"3*(default, $lgap), default"));

				//---- buttonSave ----
				buttonSave.setText("Save");
				buttonSave.setToolTipText("Saves current image to a file from which it comes from");
				buttonSave.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						buttonSaveActionPerformed(e);
					}
				});
				panel3.add(buttonSave, cc.xy(3, 1));

				//---- buttonSaveAs ----
				buttonSaveAs.setText("Save As");
				buttonSaveAs.setToolTipText("Saves current image into a file of your choice");
				buttonSaveAs.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						buttonSaveAsActionPerformed(e);
					}
				});
				panel3.add(buttonSaveAs, cc.xy(3, 3));

				//---- buttonDeploy ----
				buttonDeploy.setText("Deploy To...");
				buttonDeploy.setToolTipText("Deploys current image into a target controller of your choice");
				buttonDeploy.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						buttonDeployActionPerformed(e);
					}
				});
				panel3.add(buttonDeploy, cc.xy(3, 5));

				//---- buttonDeployCurrent ----
				buttonDeployCurrent.setText("Deploy To");
				buttonDeployCurrent.setToolTipText("Deploys current image into current controller");
				buttonDeployCurrent.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						buttonDeployCurrentActionPerformed(e);
					}
				});
				panel3.add(buttonDeployCurrent, cc.xy(3, 7));
			}
			panel1.add(panel3, cc.xy(3, 4));
		}
		add(panel1, cc.xy(2, 1));
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel panel1;
	private JPanel panel2;
	/**
	 * Shown only when the editor fails validation on page open.
	 */
	private JLabel errorLabel;
	private JPanel panel3;
	private JButton buttonSave;
	private JButton buttonSaveAs;
	private JButton buttonDeploy;
	private JButton buttonDeployCurrent;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
