package com.evreto.dream.console;

import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Revision;
import com.evreto.dream.console.context.UserContext;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Initializable;
import com.evreto.server.core.Role;
import com.evreto.server.core.User;

import java.awt.Component;

/**
 * Application interface to give UI widgets access to some app working parameters.
 *
 */
public interface Application extends Initializable, Hibernateable {
	/**
	 * Returns spring context resource.
	 * @return Spring context.
	 */
	String getContextResource();

	/**
	 * Returns the current navigation context.
	 * @return Current navigation context.
	 */
	ID getCurrentTarget();

	/**
	 * Returns the current navigation perspective.
	 * @return Current navigation perspective.
	 */
	Perspective getCurrentPerspective();

	/**
	 * Changes the current navigation target. 
	 * @param target New target.
	 */
	void setCurrentTarget(ID target);

	/**
	 * Navigates to a new target and perspective.
	 * @param target New target.
	 * @param perspective New perspective.
	 */
	void navigate(ID target, Perspective perspective);
	
	/**
	 * Returns server session ID (received when logged in).
	 * @return Session ID or null if not logged in.
	 */
	String getSid();
	
	/**
	 * Returns logged in user.
	 * @return User or null if not logged in.
	 */
	User getUser();

	/**
	 * Returns the user-context for this user.
	 */
	UserContext getUserContext();

	/**
	 * Refreshes the local view of the user context. Reloads it from server.
	 */
	void refreshUserContext();

	/**
	 * Impersonates another user.
	 * @param username User name of user to impersonate (should be a sub user of this user).
	 * @throws DreamException if username cannot be found or could not be impersonated.
	 */
	void impersonate(String username) throws DreamException;
	
    /**
     * Can we impersonate users?
     * @return True if we do have the permission to impersonate users, false otherwise.
     */
    boolean canImpersonate();
    
    /**
     * Can we use the automatic target preload facility?
     * @return True if the facility is available, false otherwise.
     */
    boolean canPreloadTargets();
    
    /**
     * Returns the application state.
     */
    AppState getState();

    /**
     * Returns the main window of the application.
     */
    Component getMainWindow();

    /**
     * Returns the impersonator role, if applicable.
     * @return Impersonator role or null if we don't impersonate.
     */
    Role getImpersonatorRole();
    
    /**
     * Returns the user's affiliate ID.
     */
    String getAffiliateID();

    /**
     * Brings the app window to front and restores it if iconized.
     */
    void bringToFront();
    
    /**
     * Checks server/client compatibility.
     * @return True - compatible, false - otherwise.
     */
    boolean checkServerCompatibility();
    
    /**
     * Returns the server version (revision number).
     */
    public Revision getServerVersion();
}
