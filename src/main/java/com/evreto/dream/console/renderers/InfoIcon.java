/*
 * A question-mark overlay icon that, when pressed, pops up a yellow label with the given info text
 * next to itself. Each press builds a new popup. The hand cursor and the tooltip mark the icon as
 * clickable.
 */
package com.evreto.dream.console.renderers;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.OverlayableUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class InfoIcon extends JLabel {
	
	public InfoIcon(final String info) {
		super(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_question.png"));
		setToolTipText("Explain");
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {

				JidePopup popup = new JidePopup();
				JLabel label = new JLabel(info);
				label.setOpaque(true);
				label.setBackground(Color.YELLOW);
				popup.add(label);
				popup.showPopup(new Insets(-5, 0, -5, 0), InfoIcon.this);
			}
		});
	}
}
