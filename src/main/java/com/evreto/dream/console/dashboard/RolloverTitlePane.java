package com.evreto.dream.console.dashboard;

import com.jidesoft.pane.CollapsiblePane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The title bar of a gadget: its icon and title, a message, and title buttons that show while
 * the mouse is over the bar.
 */
public class RolloverTitlePane extends JPanel {
	private JLabel titleLabel;
	private JLabel messageLabel = new JLabel();
	private JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	private MouseAdapter rolloverListener;

	public RolloverTitlePane(CollapsiblePane pane) {
		super(new BorderLayout(5, 0));
		setOpaque(false);
		buttonsPanel.setOpaque(false);
		titleLabel = new JLabel(pane.getTitle(), pane.getTitleIcon(), JLabel.LEADING);
		messageLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		add(titleLabel, BorderLayout.WEST);
		add(messageLabel, BorderLayout.CENTER);
		add(buttonsPanel, BorderLayout.EAST);
		buttonsPanel.setVisible(false);

		rolloverListener = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				showButtons();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				// Moving onto one of the buttons is still inside the bar.
				Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), RolloverTitlePane.this);
				if (!contains(p)) {
					buttonsPanel.setVisible(false);
				}
			}
		};
		addMouseListener(rolloverListener);
	}

	public void showButtons() {
		buttonsPanel.setVisible(true);
	}

	public void setMessage(String message) {
		messageLabel.setText(message);
	}

	public void addButton(AbstractButton button) {
		buttonsPanel.add(button);
		button.addMouseListener(rolloverListener);
		buttonsPanel.revalidate();
	}

	public void addButton(AbstractButton button, int index) {
		buttonsPanel.add(button, index);
		button.addMouseListener(rolloverListener);
		buttonsPanel.revalidate();
	}

	public void removeButton(AbstractButton button) {
		button.removeMouseListener(rolloverListener);
		buttonsPanel.remove(button);
		buttonsPanel.revalidate();
	}

	public void removeButton(int index) {
		buttonsPanel.getComponent(index).removeMouseListener(rolloverListener);
		buttonsPanel.remove(index);
		buttonsPanel.revalidate();
	}
}
