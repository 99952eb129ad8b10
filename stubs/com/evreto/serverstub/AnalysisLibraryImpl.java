/*
 * Stands in for the Dream server's analysis library (AnalysisLibrary at /rpc/analysislibrary):
 * the targets' seasons and seasoned things (crops, plots, fertilizer recipes), kept in StubState.
 */
package com.evreto.serverstub;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.server.core.AnalysisLibrary;
import com.evreto.server.core.FertRecipe;
import com.evreto.server.core.Identifiable;
import com.evreto.server.core.Season;
import com.evreto.server.core.Seasoned;
import com.evreto.server.core.data.NPK;

import java.util.List;

public class AnalysisLibraryImpl implements AnalysisLibrary {

	private final StubState state;

	public AnalysisLibraryImpl(StubState state) {
		this.state = state;
	}

	@Override
	public void remove(String id) {
		state.seasons.remove(id);
		state.seasoned.remove(id);
	}

	@Override
	public void update(Identifiable object) {
		if (object instanceof Season)
			state.seasons.put(object.getId(), (Season) object);
		else if (object instanceof Seasoned)
			state.seasoned.put(object.getId(), (Seasoned) object);
	}

	@Override
	public Seasoned addSeasoned(Seasoned seasoned) {
		state.seasoned.put(seasoned.getId(), seasoned);
		return seasoned;
	}

	@Override
	public List<Seasoned> getSeasoned(ID did) {
		List<Seasoned> list = Lists.newArrayList();
		for (Seasoned seasoned : state.seasoned.values())
			if (seasoned.getDid() == did.getIddIndex())
				list.add(seasoned);
		return list;
	}

	@Override
	public Season addSeason(ID did, String name, long from, long until) {
		Season season = new Season(did.getIddIndex(), name, from, until);
		state.seasons.put(season.getId(), season);
		return season;
	}

	@Override
	public List<Season> getSeasons(ID did) {
		List<Season> list = Lists.newArrayList();
		for (Season season : state.seasons.values())
			if (season.getDid() == did.getIddIndex())
				list.add(season);
		return list;
	}

	/** The season's items leave the target's seasoned things with it. */
	@Override
	public void removeSeason(ID did, String sid) {
		state.seasons.remove(sid);
		for (Seasoned seasoned : getSeasoned(did))
			seasoned.getItems().removeIf(item -> item.getSeason().equals(sid));
	}

	@Override
	public void removeSeasons(ID did) {
		for (Season season : getSeasons(did))
			removeSeason(did, season.getId());
	}

	@Override
	public List<FertRecipe> getRecipies(ID did) {
		List<FertRecipe> list = Lists.newArrayList();
		for (Seasoned seasoned : getSeasoned(did))
			if (seasoned instanceof FertRecipe)
				list.add((FertRecipe) seasoned);
		return list;
	}

	/** The name of the season or seasoned thing of that ID, else the ID itself. */
	@Override
	public String id2display(String id) {
		if (state.seasons.containsKey(id))
			return state.seasons.get(id).getName();
		return state.seasoned.containsKey(id) ? state.seasoned.get(id).getName() : id;
	}

	@Override
	public void cleanup() { throw new UnsupportedOperationException(); }

	@Override
	public Seasoned findSeasoned(String id) { throw new UnsupportedOperationException(); }

	@Override
	public void removeSeasoned(ID did) { throw new UnsupportedOperationException(); }

	@Override
	public Season findSeason(String id) { throw new UnsupportedOperationException(); }

	@Override
	public FertRecipe findRecipe(ID fid, long time) { throw new UnsupportedOperationException(); }

	@Override
	public NPK getNPK(ID fid, long time, float volume) { throw new UnsupportedOperationException(); }

	@Override
	public Object getAttributeValue(String id, String aname) { throw new UnsupportedOperationException(); }

	@Override
	public void replaceTarget(int serial, int newSerial) { throw new UnsupportedOperationException(); }
}
