// Stand-in for com.jidesoft.grid.CellStyleTable (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/** A table that paints each cell with the {@link CellStyle} its {@link StyleModel} gives. */
public class CellStyleTable extends JideTable {
	private static final String APPLIED = "CellStyleTable.applied";

	public CellStyleTable() {
		super();
	}

	public CellStyleTable(TableModel model) {
		super(model);
	}

	/** The style of a cell in view coordinates; by default the model's. */
	public CellStyle getCellStyleAt(int row, int column) {
		TableModel m = getModel();
		if (m instanceof StyleModel && ((StyleModel) m).isCellStyleOn())
			return ((StyleModel) m).getCellStyleAt(row, convertColumnIndexToModel(column));
		return null;
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		if (c instanceof JComponent) {
			JComponent jc = (JComponent) c;
			restore(jc, isCellSelected(row, column));
			CellStyle style = getCellStyleAt(row, column);
			if (style != null)
				apply(jc, style, isCellSelected(row, column));
		}
		return c;
	}

	@Override
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
		Component c = super.prepareEditor(editor, row, column);
		CellStyle style = getCellStyleAt(row, column);
		if (c != null && style != null)
			customizeEditorComponent(row, column, c, style);
		return c;
	}

	/** Gives the editor of a cell the cell style's foreground, font style and alignment. */
	protected void customizeEditorComponent(int row, int column, Component editorComp, CellStyle style) {
		if (style.getForeground() != null)
			editorComp.setForeground(style.getForeground());
		if (style.getFontStyle() != -1 && editorComp.getFont() != null)
			editorComp.setFont(editorComp.getFont().deriveFont(style.getFontStyle()));
		if (style.getHorizontalAlignment() != -1 && editorComp instanceof JTextField)
			((JTextField) editorComp).setHorizontalAlignment(style.getHorizontalAlignment());
	}

	/** What a style set on a renderer, with the values it replaced. */
	private static class Applied {
		Color bg, fg;
		Font font, oldFont;
		Border border, oldBorder;
		Icon icon;
		String tip;
		int[] align;
	}

	/** Undoes the last style on a shared renderer where the renderer itself did not reset it. */
	private void restore(JComponent c, boolean selected) {
		Applied a = (Applied) c.getClientProperty(APPLIED);
		if (a == null)
			return;
		c.putClientProperty(APPLIED, null);
		if (a.bg != null && c.getBackground() == a.bg)
			c.setBackground(selected ? getSelectionBackground() : getBackground());
		if (a.fg != null && c.getForeground() == a.fg)
			c.setForeground(selected ? getSelectionForeground() : getForeground());
		if (a.font != null && c.getFont() == a.font)
			c.setFont(a.oldFont);
		if (a.border != null && c.getBorder() == a.border)
			c.setBorder(a.oldBorder);
		if (a.tip != null && a.tip.equals(c.getToolTipText()))
			c.setToolTipText(null);
		if (c instanceof JLabel) {
			JLabel l = (JLabel) c;
			if (a.icon != null && l.getIcon() == a.icon)
				l.setIcon(null);
			if (a.align != null) {
				l.setHorizontalAlignment(a.align[0]);
				l.setVerticalAlignment(a.align[1]);
				l.setHorizontalTextPosition(a.align[2]);
				l.setVerticalTextPosition(a.align[3]);
			}
		}
	}

	private void apply(JComponent c, CellStyle s, boolean selected) {
		Applied a = new Applied();
		Color bg = selected ? s.getSelectionBackground() : s.getBackground();
		Color fg = selected ? s.getSelectionForeground() : s.getForeground();
		if (bg != null)
			c.setBackground(a.bg = bg);
		if (fg != null)
			c.setForeground(a.fg = fg);
		Font font = s.getFont() != null ? s.getFont() : c.getFont();
		if (font != null && s.getFontStyle() != -1)
			font = font.deriveFont(s.getFontStyle());
		if (font != null && font != c.getFont()) {
			a.oldFont = c.getFont();
			c.setFont(a.font = font);
		}
		Border border = s.getBorder();
		if (s.getOverlayBorder() != null)
			border = new CompoundBorder(s.getOverlayBorder(), border != null ? border : c.getBorder());
		if (border != null) {
			a.oldBorder = c.getBorder();
			c.setBorder(a.border = border);
		}
		if (s.getToolTipText() != null)
			c.setToolTipText(a.tip = s.getToolTipText());
		if (c instanceof JLabel) {
			JLabel l = (JLabel) c;
			a.align = new int[] { l.getHorizontalAlignment(), l.getVerticalAlignment(), l.getHorizontalTextPosition(), l.getVerticalTextPosition() };
			if (s.getHorizontalAlignment() != -1)
				l.setHorizontalAlignment(s.getHorizontalAlignment());
			if (s.getVerticalAlignment() != -1)
				l.setVerticalAlignment(s.getVerticalAlignment());
			if (s.getHorizontalTextPosition() != -1)
				l.setHorizontalTextPosition(s.getHorizontalTextPosition());
			if (s.getVerticalTextPosition() != -1)
				l.setVerticalTextPosition(s.getVerticalTextPosition());
			if (s.getIcon() != null)
				l.setIcon(a.icon = s.getIcon());
			if (s.getText() != null)
				l.setText(s.getText());
		}
		c.putClientProperty(APPLIED, a);
	}
}
