// Stand-in for com.jidesoft.action.CommandBar (JIDE's commercial components, which no registry serves).
package com.jidesoft.action;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JToolBar;

/** A tool bar; an {@link Expansion} added to it takes up the spare room. */
public class CommandBar extends JToolBar {
	private boolean stretch;

	public CommandBar() {
		setFloatable(false);
	}

	/** Whether the bar fills the width it is given. */
	public void setStretch(boolean stretch) {
		this.stretch = stretch;
		revalidate();
	}

	/** Items that do not fit are cut off at the end, so the bar asks for no width of its own. */
	@Override
	public Dimension getMinimumSize() {
		return new Dimension(0, super.getMinimumSize().height);
	}

	@Override
	public Dimension getMaximumSize() {
		Dimension d = super.getMaximumSize();
		if (stretch)
			d.width = Short.MAX_VALUE;
		return d;
	}

	/** Filler that pushes the items after it to the far end of the bar. */
	public static class Expansion extends Box.Filler {
		public Expansion() {
			super(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		}
	}
}
