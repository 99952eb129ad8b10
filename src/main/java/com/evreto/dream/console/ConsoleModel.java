package com.evreto.dream.console;

import com.evreto.commons.types.ID;

/**
 * Console model.
 *
 */
public interface ConsoleModel {
	/**
	 * Activate or de-activate this console model. Only one console model may be activated at a time.
	 * One should activate only the model, who's view is currently with-in the view of the user. 
	 * @param active Is this console model's view visible to the user?
	 */
	void activate(boolean active);
	
	/**
	 * Returns the row in this model that holds the object with the given ID.
	 */
	public int getObjectRow(ID oid);
	
    /**
     * The selected target (or "node" in the navigation tree) has been changed. Updates the console model's target list.
     * @param id Which target has been selected (changed).
     * @param target New target.
     */
    void handleTargetSelection(String id, ID target);
    
    /**
     * A state-update notification was received from server. Update the model.
     * @param oid Object ID.
     * @param state New state.
     */
    void handleStateUpdate(String oid, Object state);
}
