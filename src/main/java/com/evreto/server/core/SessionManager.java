/*
 * Contract for client sessions keyed by an address string. It covers login with device and app
 * type, impersonation, joining a session to a target ID, logout, keep-alive and hibernation. It
 * also covers lookups of sessions, users, user names and targets in use. The joined flag on
 * getSession and getUser selects a lookup mode that implementations define. It extends
 * Initializable, and many operations declare DreamException.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.RequestType;
import com.evreto.commons.utils.Pair;

import java.util.Collection;

public interface SessionManager extends Initializable {

	User login(String address, String clientId, String deviceId, AppType agent) throws DreamException;
	User login(String address, String deviceId, AppType agent) throws DreamException;
	User impersonate(String username, String password, AppType app) throws DreamException;
	boolean isImpersonated(String address) throws DreamException;
	boolean canImpersonate(String address) throws DreamException;
	boolean canJoinTargets(String address) throws DreamException;
	
	void joinTarget(String address, ID targetID) throws DreamException;
	void logout(User user) throws DreamException;
	void logout(String address) throws DreamException;
	ClientSession getSession(String address, boolean joined) throws DreamException;
	User getUser(String address, boolean joined) throws DreamException;
	Collection<String> getUserNames();
	Collection<ClientSession> getUserSessions();
	Collection<ClientSession> getUserSessions(String address, AppType agent);
	Collection<User> getUsers();
	int getSessionsCount();
	Pair<Long, Long> getSessionTimes(String address);

	boolean isOnline(String address);
	boolean isRequestAllowed(String address, RequestType rt);
	void authorize(User user, String address, AppType agent) throws DreamException;
	void authorize(User user, String address, ID targetId) throws DreamException;
	void checkOrphans();
	void keepAlive(String address) throws DreamException;
	void hibernate(String address, boolean hibernate) throws DreamException;
	Collection<ID> getUsedTargets();
	Collection<User> getTargetUsers(ID targetId);
	Collection<ClientSession> getTargetSessions(ID targetId);
	boolean isTargetUsed(ID targetId);
}
