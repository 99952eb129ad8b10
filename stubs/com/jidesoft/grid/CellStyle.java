// Stand-in for com.jidesoft.grid.CellStyle (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.border.Border;

/** The look of one cell; unset values (null, -1) leave the renderer's own look. */
public class CellStyle {
	/** An icon that paints nothing: set it to clear the renderer's icon. */
	public static final Icon EMPTY_ICON = new Icon() {
		public void paintIcon(Component c, Graphics g, int x, int y) {
		}

		public int getIconWidth() {
			return 0;
		}

		public int getIconHeight() {
			return 0;
		}
	};

	private Color background, foreground, selectionBackground, selectionForeground;
	private Font font;
	private int fontStyle = -1;
	private Border border, overlayBorder;
	private int horizontalAlignment = -1, verticalAlignment = -1;
	private int horizontalTextPosition = -1, verticalTextPosition = -1;
	private Icon icon;
	private String text, toolTipText;
	private int priority;

	public Color getBackground() { return background; }
	public void setBackground(Color c) { background = c; }
	public Color getForeground() { return foreground; }
	public void setForeground(Color c) { foreground = c; }
	public Color getSelectionBackground() { return selectionBackground; }
	public void setSelectionBackground(Color c) { selectionBackground = c; }
	public Color getSelectionForeground() { return selectionForeground; }
	public void setSelectionForeground(Color c) { selectionForeground = c; }
	public Font getFont() { return font; }
	public void setFont(Font f) { font = f; }
	public int getFontStyle() { return fontStyle; }
	public void setFontStyle(int s) { fontStyle = s; }
	public Border getBorder() { return border; }
	public void setBorder(Border b) { border = b; }
	public Border getOverlayBorder() { return overlayBorder; }
	public void setOverlayBorder(Border b) { overlayBorder = b; }
	public int getHorizontalAlignment() { return horizontalAlignment; }
	public void setHorizontalAlignment(int a) { horizontalAlignment = a; }
	public int getVerticalAlignment() { return verticalAlignment; }
	public void setVerticalAlignment(int a) { verticalAlignment = a; }
	public int getHorizontalTextPosition() { return horizontalTextPosition; }
	public void setHorizontalTextPosition(int p) { horizontalTextPosition = p; }
	public int getVerticalTextPosition() { return verticalTextPosition; }
	public void setVerticalTextPosition(int p) { verticalTextPosition = p; }
	public Icon getIcon() { return icon; }
	public void setIcon(Icon i) { icon = i; }
	public String getText() { return text; }
	public void setText(String t) { text = t; }
	public String getToolTipText() { return toolTipText; }
	public void setToolTipText(String t) { toolTipText = t; }
	public int getPriority() { return priority; }
	public void setPriority(int p) { priority = p; }
}
