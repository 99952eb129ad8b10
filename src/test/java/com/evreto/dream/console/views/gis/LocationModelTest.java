package com.evreto.dream.console.views.gis;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.server.core.data.ObjectLocation;

import org.junit.Test;

public class LocationModelTest {
	private ID d1 = new ID(1L), d2 = new ID(2L);
	private ID a = new ID(d1, ObjectType.VALVE.toIDD(), 1), b = new ID(d1, ObjectType.VALVE.toIDD(), 2);
	private ID c = new ID(d2, ObjectType.VALVE.toIDD(), 1);

	@Test
	public void filterHidesAndShowsAndIsKeptAsString() {
		ObjectFilterDefault filter = new ObjectFilterDefault("");
		LocationModel model = new LocationModel(filter);
		model.set(Lists.newArrayList(new ObjectLocation(a, 1, 1), new ObjectLocation(b, 2, 2), new ObjectLocation(c, 3, 3)),
				Lists.newArrayList(d1, d2));

		model.filterAdd(Lists.newArrayList(a, c));
		assertEquals(Lists.newArrayList(b), model.getFilteredIds());
		// Resetting one target's filter leaves the other target's hidden objects hidden.
		model.filterReset(d1, Lists.newArrayList(b));
		assertEquals(Lists.newArrayList(a), model.getFilteredIds());
		model.filterInvertedReset(Lists.newArrayList(c));
		assertEquals(Lists.newArrayList(c), model.getFilteredIds());

		// A location added again is shown even though it was hidden.
		model.add(new ObjectLocation(a, 5, 5));
		assertEquals(Lists.newArrayList(a, c), model.getFilteredIds());
		assertEquals(5.0, model.getOne(a).getLongitude(0), 0);

		ObjectFilterDefault copy = new ObjectFilterDefault(filter.getFilterString());
		assertEquals(true, copy.isHidden(b));
		assertEquals(false, copy.isHidden(a));
	}
}
