// Stand-in for SingleDashboardHolder of the JIDE dashboard library (commercial, not served here).
package com.jidesoft.dashboard;

import java.awt.BorderLayout;

import javax.swing.SwingConstants;

/**
 * A dashboard shown on its own, with the palette of its manager's gadgets at one side while it
 * is being edited.
 */
public class SingleDashboardHolder extends Dashboard {

	private GadgetPalette palette;
	private int paletteSide = SwingConstants.WEST;

	public SingleDashboardHolder(GadgetManager gadgetManager) {
		super(gadgetManager);
	}

	/** One of SwingConstants NORTH, SOUTH, EAST or WEST. */
	public void setPaletteSide(int side) {
		paletteSide = side;
		if (palette != null && palette.getParent() == this) {
			hidePalette();
			showPalette();
		}
	}

	protected GadgetPalette createGadgetPalette() {
		return new GadgetPalette(getGadgetManager(), this);
	}

	public void showPalette() {
		if (palette == null)
			palette = createGadgetPalette();
		String place;
		switch (paletteSide) {
		case SwingConstants.NORTH: place = BorderLayout.NORTH; break;
		case SwingConstants.SOUTH: place = BorderLayout.SOUTH; break;
		case SwingConstants.EAST: place = BorderLayout.EAST; break;
		default: place = BorderLayout.WEST;
		}
		add(palette, place);
		revalidate();
		repaint();
	}

	public void hidePalette() {
		if (palette != null && palette.getParent() == this) {
			remove(palette);
			revalidate();
			repaint();
		}
	}
}
