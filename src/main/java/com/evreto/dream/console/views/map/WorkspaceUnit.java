package com.evreto.dream.console.views.map;

import java.util.Collection;

/**
 * The constituting elements of the editing workspace - i.e. editable maps,
 * any other elements that may be editable in the future.
 */
public interface WorkspaceUnit {
	
	/**
	 * @return all objects that are currently selected in the workspace.
	 */
	public Collection getSelectedObjects();
	
	/**
	 * @return the mapModel of this map.
	 */
	public MapModel getMapModel();
	
	/**
	 * Notify the workspace unit to toggle the lock of the map to stop/resume edit.
	 */
	void toggleLock();
	
	/**
	 * Notify the workspace unit to toggle the grid of the map.
	 */
	void toggleGrid();
	
	/**
	 * Notify the workspace unit to toggle the label of the map.
	 */
	void toggleLabel();
	
	/**
	 * Notify the workspace unit to toggle the tooltip of the map.
	 */
	void toggleTooltip();
	
	/**
	 * Notify the workspace unit to toggle the animation of the map.
	 */
	void toggleAnimation();
	
	/**
	 * Notify the workspace unit to toggle full screen mode.
	 */
	void fullScreen();
	
	/**
	 * @return true iff the workspace unit is in full screen mode.
	 */
	boolean isFullScreen();
}
