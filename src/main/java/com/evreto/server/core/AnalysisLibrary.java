package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.server.core.data.NPK;

import java.util.List;

/**
 * The seasons, seasoned things (crops, plots, fertilizer recipes) of the targets. IDs are the
 * strings the objects' getId returns.
 */
public interface AnalysisLibrary {
	void cleanup();
	void remove(String id);
	void update(Identifiable object);

	/**
	 * Stores the seasoned and returns the stored instance.
	 */
	Seasoned addSeasoned(Seasoned seasoned);
	List<Seasoned> getSeasoned(ID did);
	Seasoned findSeasoned(String id);
	void removeSeasoned(ID did);

	Season addSeason(ID did, String name, long from, long until);
	List<Season> getSeasons(ID did);
	Season findSeason(String id);
	void removeSeason(ID did, String sid);
	void removeSeasons(ID did);

	List<FertRecipe> getRecipies(ID did);
	/**
	 * The recipe the fertilizer used at the time.
	 */
	FertRecipe findRecipe(ID fid, long time);
	/**
	 * The nutrients in the volume of the fertilizer used at the time.
	 */
	NPK getNPK(ID fid, long time, float volume);

	String id2display(String id);
	Object getAttributeValue(String id, String aname);
	/**
	 * Moves everything of the target with the old serial to the new one.
	 */
	void replaceTarget(int serial, int newSerial);
}
