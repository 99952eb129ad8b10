package com.evreto.dream.console.views.map;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

/**
 * Interface defining the requirements from an implementing class to function
 * as a workspace in the application.
 *
 */
public interface Workspace {
	
	/**
	 * Property message sent when the number of workspace frames
	 * changes.
	 */
	public static String PROPERTY_FRAME_COUNT = "FrameCount";
	
	/**
	 * Property message sent when the active workspace frame
	 * changes.
	 */
	public static String PROPERTY_ACTIVE_FRAME_NAME = "ActiveFrameName";
	
	/** Property change indicating the user selected a new font */
	public static String PROPERTY_SELECTED_FONT = "SelectedFont";
	/** Property change indicating the user selected a new line color */
	public static String PROPERTY_SELECTED_LINE_COLOR = "SelectedLineColor";
	/** Property change indicating the user selected new stroke */
	public static String PROPERTY_SELECTED_STROKE = "SelectedStroke";
	/** Property change indicating the user selected a new text color */
	public static String PROPERTY_SELECTED_TEXT_COLOR = "SelectedTextColor";
	/** Property change indicating the user selected a new lock on map */
	public static String PROPERTY_SELECTED_MAP_LOCK = "SelectedMapLock";
	/** Property change indicating a change to the model in one of the maps */
	public static String PROPERTY_MODEL_UPDATE = "ModelUpdate";
	
	/**
	 * @return the active workspace map, or <code>null</code>
	 * if no active map exists.
	 */
	public WorkspaceUnit getActiveMap();

	/**
	 * @return <code>true</code> if the workspace is empty (contains no maps).
	 */
	public boolean isEmpty();
	
	/**
	 * Performs an undo operation on the workspace.
	 */
	public void undo();
	
	/**
	 * Performs a redo operation on the workspace.
	 */
	public void redo();
	
	/**
	 * Saves the active map.
	 * @param saveAction the save action listener.
	 */
	public void saveActiveMap(ActionListener saveAction);
	
	/**
	 * Add a property change listener to this workspace.
	 * @param propListener the listener.
	 */
	public void addPropertyChangeListener(PropertyChangeListener propListener);
	
	/**
	 * Remove a property change listener from this workspace.
	 * @param propListener the listener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener propListener);
}
