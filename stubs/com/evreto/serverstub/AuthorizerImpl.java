/*
 * Stands in for the Dream server's authorizer (Authorizer at /rpc/authorizer). Users of the
 * stand-in carry no per-target restrictions, so an image is refused only to an unknown user or
 * for an unknown target.
 */
package com.evreto.serverstub;

import com.evreto.commons.types.RC;
import com.evreto.server.core.Authorizer;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.User;

public class AuthorizerImpl implements Authorizer {

	private final StubState state;

	public AuthorizerImpl(StubState state) {
		this.state = state;
	}

	@Override
	public void authorizeImage(DeviceImage image, User user) throws DreamException {
		if (user == null || !state.users.containsKey(user.getUsername()))
			throw new DreamException(RC.ACCESS_AUTHORIZATION, "unknown user");
		state.target(image.getDevice().getId());
	}
}
