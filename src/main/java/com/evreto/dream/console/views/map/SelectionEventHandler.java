package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolox.event.PSelectionEventHandler;

import java.util.List;

/**
 * The selection handler that the map and GIS views refine: it selects the children of the
 * selectable parents, by click or by marquee, and drags the selection.
 */
public class SelectionEventHandler extends PSelectionEventHandler {

	public SelectionEventHandler(PNode marqueeParent, List selectableParents) {
		super(marqueeParent, selectableParents);
	}
}
