/*
 * Forwards every AnalysisLibrary call to the wrapped library and adds two things on top: a map
 * from id string to display name, and SEASON_CHANGED pulses on the event bus. The name map is
 * filled by update, addSeasoned, getSeasoned and id2display, and only id2display reads it. Calls
 * that change seasons pulse only after the delegate call has returned. The library field is marked
 * @CheckInitialized and initialize passes the instance to Utils.checkFieldsInitialized, so
 * setLibrary must be called before initialize.
 */
package com.evreto.dream.console.context;

import com.google.common.collect.Maps;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.CheckInitialized;
import com.evreto.commons.utils.Utils;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.server.core.AnalysisLibrary;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.FertRecipe;
import com.evreto.server.core.Identifiable;
import com.evreto.server.core.Season;
import com.evreto.server.core.Seasoned;
import com.evreto.server.core.data.NPK;

import java.util.List;
import java.util.Map;

/**
 * Shared analysis library.
 *
 */
public class AnalysisLibraryProxy implements AnalysisLibrary
{
	/**
	 * Every override dereferences this delegate, so no AnalysisLibrary method can be used before
	 * setLibrary supplies it.
	 */
	@CheckInitialized
	private AnalysisLibrary library;
	
	/**
	 * Cache of display names keyed by id string; a stored empty string marks an id the delegate
	 * could not name.
	 */
	private Map<String, String> names = Maps.newHashMap();
	
	/**
	 * Perfom initialization of the requsted resources
	 */
	public void initialize() throws DreamException
	{
		Utils.checkFieldsInitialized(this);
	}
	
	public void terminate() throws DreamException
	{
	}


	@Override
	public void cleanup()
	{
		library.cleanup();
	}
	
	
	@Override
	public void remove(String id)
	{
		library.remove(id);
	}
	
	
	/**
	 * Update underline identifiable
	 */
	@Override
	public void update(Identifiable object)
	{
		String name;
		
		// The delegate is updated before the name cache and the bus event, so listeners of
		// SEASON_CHANGED see the stored state.
		library.update(object);
		
	    object.getId();
		if (object instanceof Seasoned) {
			name = ((Seasoned) object).getName();
			names.put(object.getId().toString(), name);

		} else if (object instanceof Season) {
			
			name = ((Season) object).getName();
			names.put(object.getId().toString(), name);
			// The payload here is the Season object itself, while addSeason and the remove calls
			// pulse the device ID.
			BusEvents.pulse(Topics.SEASON_CHANGED, object);
		}
	}
	
	
	@Override
	public Seasoned addSeasoned(Seasoned seasoned)
	{
		// The object returned by the delegate is the one cached and returned, so its id is the one
		// the library assigned.
		seasoned = library.addSeasoned(seasoned);
	    names.put(seasoned.getId().toString(), seasoned.getName());
		return seasoned;
	}
	
	
	@Override
	public List<Seasoned> getSeasoned(ID did)
	{
		List<Seasoned> list = library.getSeasoned(did);
		// Listing seasoned items also warms the name cache, so later id2display calls for them
		// skip the delegate.
		for (Seasoned seasoned : list) {
		    names.put(seasoned.getId().toString(), seasoned.getName());
		}
		return list;
	}

	
	@Override
	public Seasoned findSeasoned(String id)
	{
		return library.findSeasoned(id);
	}

	
	@Override
	public void removeSeasoned(ID did)
	{
		library.removeSeasoned(did);
	}
	
	
	@Override
	public Season addSeason(ID did, String name, long from, long until)
	{
		Season season;
		
		season = library.addSeason(did, name, from, until);
		BusEvents.pulse(Topics.SEASON_CHANGED, did);
		return season;
	}


	@Override
	public List<Season> getSeasons(ID did)
	{
		return library.getSeasons(did);
	}


	@Override
	public Season findSeason(String id)
	{
		return library.findSeason(id);
	}


	@Override
	public void removeSeason(ID did, String sid)
	{
		library.removeSeason(did, sid);
		BusEvents.pulse(Topics.SEASON_CHANGED, did);
	}


	@Override
	public void removeSeasons(ID did)
	{
		library.removeSeasons(did);
		BusEvents.pulse(Topics.SEASON_CHANGED, did);
	}

	
	@Override
	public List<FertRecipe> getRecipies(ID did)
	{
		return library.getRecipies(did);
	}


	@Override
	public FertRecipe findRecipe(ID fid, long time)
	{
		return library.findRecipe(fid, time);
	}


	@Override
	public NPK getNPK(ID fid, long time, float volume)
	{
		return library.getNPK(fid, time, volume);
	}


	@Override
	public String id2display(String id)
	{
		String name = names.get(id);
		if (name != null) {
			return name;
		}
		name = library.id2display(id);
		// A missing name is cached as "", so for an id the delegate does not know, the first call
		// asks the delegate and returns "", and later calls return "" straight from the map
		// without asking again.
		names.put(id, name != null ? name : "");
		return name != null ? name : "";
	}

	
	@Override
	public Object getAttributeValue(String id, String aname)
	{
		return library.getAttributeValue(id, aname);
	}

	
	@Override
	public void replaceTarget(int serial, int newSerial)
	{
		library.replaceTarget(serial, newSerial);
	}


	public AnalysisLibrary getLibrary() {
		return library;
	}

	public void setLibrary(AnalysisLibrary library) {
		this.library = library;
	}	
}
