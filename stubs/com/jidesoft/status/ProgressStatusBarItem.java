// Stand-in for com.jidesoft.status.ProgressStatusBarItem (JIDE's commercial components, which no registry serves).
package com.jidesoft.status;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/** A status bar item with a status text and a progress bar (0..100). */
public class ProgressStatusBarItem extends StatusBarItem {
	private final JProgressBar progressBar = new JProgressBar(0, 100);
	private final JLabel status = new JLabel();
	private String defaultStatus = "";

	public ProgressStatusBarItem() {
		super("Progress");
		progressBar.setStringPainted(true);
		add(status, BorderLayout.WEST);
		add(progressBar, BorderLayout.CENTER);
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	/** Sets the progress; at 0 or 100 or more the bar hides and the default status shows. */
	public void setProgress(int value) {
		progressBar.setValue(value);
		boolean running = value > 0 && value < progressBar.getMaximum();
		progressBar.setVisible(running);
		if (!running)
			status.setText(defaultStatus);
	}

	public void setProgressStatus(String text) {
		status.setText(text);
	}

	public void setDefaultStatus(String text) {
		defaultStatus = text == null ? "" : text;
		if (!progressBar.isVisible())
			status.setText(defaultStatus);
	}
}
