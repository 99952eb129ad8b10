/*
 * Shows a borderless, always-on-top dialog over the main window with an action label, a progress
 * bar, a task label and two buttons. Callers write to the public label and bar fields directly.
 * The no-argument form hides both buttons and the bar and places a spinning wait indicator over
 * its content, for waits with no measurable progress. The form taking ProgressOperations keeps
 * everything visible and routes the Abort and background buttons to that object's abort and hide.
 */
package com.evreto.dream.console.actions;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.jdesktop.swingx.border.DropShadowBorder;

public class ProgressDialog extends JDialog {

	/**
	 * Null after the no-argument constructor, where both buttons start hidden.
	 */
	private ProgressOperations operations;

	private JPanel contentPanel;
	public JLabel actionLabel;
	public JProgressBar progressBar;
	public JLabel taskLabel;
	private JButton abortButton;
	private JButton hideButton;
	
	public ProgressDialog() {
		super((Frame)Context.getMainWindow());
		
		init();
	}
	
	private void init() {
		initComponents();
		setSize(400, 200);
		setLocationRelativeTo(null);

		abortButton.setVisible(false);
		hideButton.setVisible(false);
		progressBar.setVisible(false);
		
		contentPanel.setBorder(new DropShadowBorder(Color.black, 15, 0.25f, 20, true, true, true, true));
		
		new SpinningDialWaitIndicator((JComponent)getContentPane());
	}
	
	
	public ProgressDialog(ProgressOperations operations) {
		super((Frame)Context.getMainWindow());
		this.operations = operations;
		
		initComponents();
		setSize(400, 200);
		setLocationRelativeTo(null);
		
		contentPanel.setBorder(new DropShadowBorder(Color.black, 15, 0.25f, 20, true, true, true, true));
	}

	/**
	 * Only toggles the Abort button; the background button keeps the visibility the constructor
	 * gave it.
	 */
	public void setControlsVisible(boolean visible) {
		abortButton.setVisible(visible);
	}

	private void abortButtonActionPerformed(ActionEvent e) {
		operations.abort();
	}

	private void hideButtonActionPerformed(ActionEvent e) {
		operations.hide();
	}

	private void initComponents() {
		contentPanel = new JPanel();
		actionLabel = new JLabel();
		progressBar = new JProgressBar();
		taskLabel = new JLabel();
		abortButton = new JButton();
		hideButton = new JButton();

		//======== this ========
		CellConstraints cc = new CellConstraints();
		setUndecorated(true);
		setResizable(false);
		setAlwaysOnTop(true);
		Container contentPane = getContentPane();
		contentPane.setLayout(new FormLayout(
				"default:grow",
				"fill:default:grow"));

		//======== contentPanel ========
		{
			// Columns are 5dlu margins around two growing columns with gaps between them, so grid
			// columns 3 and 5 hold the content. The rows place the action label on row 3, the
			// 15dlu-high progress bar on row 5, the task label on row 7 and the buttons on row 9.
			contentPanel.setLayout(new FormLayout(
					"5dlu, 2*($lcgap, default:grow), $lcgap, 5dlu",
					"5dlu, $lgap, default, $lgap, fill:15dlu, $lgap, default, 20dlu, default, $lgap, 5dlu"));
			contentPanel.add(actionLabel, cc.xywh(3, 3, 3, 1));
			contentPanel.add(progressBar, cc.xywh(3, 5, 3, 1));
			contentPanel.add(taskLabel, cc.xywh(3, 7, 3, 1));

			//---- abortButton ----
			abortButton.setText("Abort");
			abortButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					abortButtonActionPerformed(e);
				}
			});
			contentPanel.add(abortButton, cc.xy(3, 9));

			//---- hideButton ----
			hideButton.setText("Run on background");
			hideButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					hideButtonActionPerformed(e);
				}
			});
			contentPanel.add(hideButton, cc.xy(5, 9));
		}
		contentPane.add(contentPanel, cc.xy(1, 1));

		pack();
		// pack sizes the dialog to the layout, but both constructors then set 400 by 200 and
		// centre it on screen, which replaces this size and position.
		setLocationRelativeTo(getOwner());
	}
}
