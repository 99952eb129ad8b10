package com.evreto.dream.console.context;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.Lists;
import com.evreto.commons.types.DeviceType;
import com.evreto.server.core.Target;
import com.evreto.server.web.models.ProjectModel;

import java.util.Collections;

import org.junit.Test;

public class UserContextTest {

	@Test
	public void projectsSharingANameAreAllListed() {
		UserContext ux = new UserContext(Lists.newArrayList(
				new ProjectModel("p1", "Farm", null, DeviceType.DREAM, Collections.<Target>emptyList()),
				new ProjectModel("p2", "Farm", null, DeviceType.DREAM, Collections.<Target>emptyList())));
		assertEquals(2, ux.getAllProjects().size());
	}
}
