/*
 * Stands in for the Dream server's administrative records (Administrator at /rpc/administrator):
 * users, affiliates, targets and the targets' preferences, from the state in StubState.
 */
package com.evreto.serverstub;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.controllers.dream.model.DreamPrefs;
import com.evreto.server.core.Administrator;
import com.evreto.server.core.Affiliate;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.NoObjectException;
import com.evreto.server.core.Target;
import com.evreto.server.core.User;
import com.evreto.server.core.events.ServiceTopic;

import java.util.Collection;
import java.util.List;

public class AdministratorImpl implements Administrator {

	private final StubState state;

	public AdministratorImpl(StubState state) {
		this.state = state;
	}

	/** Every user belongs to the root affiliate. */
	@Override
	public Affiliate findAffiliate(User user) {
		return new Affiliate(user.getAffiliate(), "root".equals(user.getAffiliate()));
	}

	/**
	 * A user's name for a user ID, the affiliate's name for an affiliate (every user belongs to
	 * root), a target's name for a serial or device uid, the project's name for a project.
	 */
	@Override
	public String id2display(String id) throws DreamException {
		if (state.users.containsKey(id) || "root".equals(id))
			return id;
		for (Target target : state.targets.values()) {
			if (target.getProject().equals(id))
				return target.getProject();
			if (target.getDeviceID().equals(IDUtils.makeDeviceID(id)))
				return target.getName();
		}
		throw new NoObjectException(String.format("no record %s", id));
	}

	/** Stores the user's password (in its stored form), language, e-mail, phone and push mode. */
	@Override
	public void save(User user) throws DreamException {
		String[] u = state.users.get(user.getUsername());
		if (u == null)
			throw new NoObjectException(String.format("no user %s", user.getUsername()));
		u[0] = user.getPassword();
		u[2] = user.getString(User.PrefNames.language);
		u[3] = user.getEmail();
		u[4] = user.getPhone();
		u[5] = user.getPushMode().name();
	}

	@Override
	public DreamPrefs findDreamPrefs(ID did, boolean create) {
		DreamPrefs prefs = state.prefs.get(did.getDeviceID());
		if (prefs == null && create) {
			prefs = new DreamPrefs(did.getDeviceID());
			state.prefs.put(did.getDeviceID(), prefs);
		}
		return prefs;
	}

	/** The stored preferences of the targets, new empty ones for those without. */
	@Override
	public List<DreamPrefs> listDreamPrefs(Collection<ID> dids) throws DreamException {
		List<DreamPrefs> list = Lists.newArrayList();
		for (ID did : dids)
			list.add(findDreamPrefs(state.target(did).getDeviceID(), true));
		return list;
	}

	@Override
	public void save(DreamPrefs prefs) throws DreamException {
		ID did = state.target(prefs.getDeviceID()).getDeviceID();
		state.prefs.put(did, prefs);
		state.publish(ServiceTopic.PREFS_UPDATE, did, did);
	}

	@Override
	public List<Target> listTargetsByID(Collection<ID> dids) throws DreamException {
		List<Target> list = Lists.newArrayList();
		for (ID did : dids)
			list.add(state.target(did));
		return list;
	}

	/** Every user sees every target. */
	@Override
	public Collection<ID> listDeviceIDsByUser(String uid) {
		return state.users.containsKey(uid) ? Lists.newArrayList(state.targets.keySet()) : Lists.<ID>newArrayList();
	}
}
