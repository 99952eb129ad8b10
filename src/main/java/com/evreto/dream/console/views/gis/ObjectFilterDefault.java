package com.evreto.dream.console.views.gis;

import com.google.common.collect.Sets;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;

import java.util.Collection;
import java.util.Set;

/**
 * A filter kept as its string: the hidden ids, comma separated.
 */
public class ObjectFilterDefault implements ObjectFilter {
	private Set<ID> hidden = Sets.newLinkedHashSet();

	public ObjectFilterDefault(String filterString) {
		hidden.addAll(IDUtils.fromStrings(filterString));
	}

	@Override
	public boolean isHidden(ID id) {
		return hidden.contains(id);
	}

	@Override
	public void hide(Collection<ID> ids) {
		hidden.addAll(ids);
		changed();
	}

	@Override
	public void show(Collection<ID> ids) {
		hidden.removeAll(ids);
		changed();
	}

	@Override
	public void clear() {
		hidden.clear();
		changed();
	}

	@Override
	public String getFilterString() {
		return IDUtils.toString(hidden);
	}

	/**
	 * Called after each change.
	 */
	protected void changed() {
	}
}
