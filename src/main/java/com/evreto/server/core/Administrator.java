package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.DreamPrefs;

import java.util.Collection;
import java.util.List;

/**
 * Administrative records: users, affiliates, targets and the targets' preferences. The plain
 * lookups declare no exception; a failing call raises a runtime one.
 */
public interface Administrator {
	Affiliate findAffiliate(User user);
	/**
	 * The display name of the record with the given ID.
	 */
	String id2display(String id) throws DreamException;
	void save(User user) throws DreamException;
	/**
	 * With create, preferences that do not exist yet are made.
	 */
	DreamPrefs findDreamPrefs(ID did, boolean create);
	List<DreamPrefs> listDreamPrefs(Collection<ID> dids) throws DreamException;
	void save(DreamPrefs prefs) throws DreamException;
	List<Target> listTargetsByID(Collection<ID> dids) throws DreamException;
	Collection<ID> listDeviceIDsByUser(String uid);
}
