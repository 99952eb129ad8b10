// Stand-in for com.jidesoft.combobox.ColorComboBox (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** Shows a color swatch (and its RGB value); a click opens a color chooser whose pick is announced. */
public class ColorComboBox extends JPanel {
	private final JButton button = new JButton();
	private Color selectedColor;
	private boolean colorValueVisible = true;

	public ColorComboBox() {
		super(new BorderLayout());
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setIcon(new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(selectedColor == null ? c.getBackground() : selectedColor);
				g.fillRect(x, y, 24, 12);
				g.setColor(Color.DARK_GRAY);
				g.drawRect(x, y, 24, 12);
			}

			public int getIconWidth() {
				return 25;
			}

			public int getIconHeight() {
				return 13;
			}
		});
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(ColorComboBox.this, null, selectedColor);
				if (c != null) {
					setSelectedColor(c);
					ActionEvent event = new ActionEvent(ColorComboBox.this, ActionEvent.ACTION_PERFORMED, "colorChanged");
					for (ActionListener l : listenerList.getListeners(ActionListener.class))
						l.actionPerformed(event);
				}
			}
		});
		add(button, BorderLayout.CENTER);
	}

	public Color getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(Color color) {
		selectedColor = color;
		button.setText(colorValueVisible && color != null ? color.getRed() + ", " + color.getGreen() + ", " + color.getBlue() : "");
		button.repaint();
	}

	public void setColorValueVisible(boolean visible) {
		colorValueVisible = visible;
		setSelectedColor(selectedColor);
	}

	/** Colors are only picked from the chooser, never typed. */
	public void setEditable(boolean editable) {
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}
}
