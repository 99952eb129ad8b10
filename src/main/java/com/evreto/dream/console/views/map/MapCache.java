/*
 * Keeps one local folder per artefact under a storage directory and decides whether that folder
 * still matches the artefact. put writes a JSON stamp of the artefact id and update time into the
 * bundle folder. get reads that stamp back and returns a bundle only when both the id and the
 * update time match; otherwise it returns null, so the caller has to fetch a fresh copy.
 * createMapDir prepares an empty folder for a new copy and purge removes the folder. The folder
 * path is always the storage directory joined with the artefact id.
 */
package com.evreto.dream.console.views.map;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evreto.commons.utils.Environment;
import com.evreto.commons.utils.Pair;
import com.evreto.commons.utils.Utils;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.data.Artefact;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class MapCache {

    private static Logger log = Logger.getLogger(SensorConfigurationMap.class);

    public static final String STAMP_FILE = "cache.stamp";
    
    private String mapStorage;

	public static MapCache createDefault()
    {
        // Uses the environment's maps directory as the storage root.
        return new MapCache(Environment.getMapsDirectoryName());

    }
    
    public MapCache(String mapStorage) {
    	this.mapStorage = mapStorage;
    }
    
    /**
     * returns null if the cache does not contain this artefact or its local copy is out of date
     */
    public MapBundle get(Artefact art) throws Exception {
    	Pair<File, MapStamp> pair = findMap(art);
        
    	// A null pair covers four cases: no folder, no stamp file, an unreadable stamp, or a stamp
    	// that names a different artefact.
    	if ( pair == null ) { 
	    	log.info(String.format("map cache miss '%s' because not found on disk", art));
        	return null; // not found!
    	}
    	
    	// This is an exact comparison of longs, so any change in the artefact's update time, newer
    	// or older, counts as a miss.
    	if ( pair != null && pair.getSecond().getUpdateTime() != art.getUpdateTime() ) {
    		log.info(String.format("map cache miss '%s' because timestamps mismatch: local '%s' artefact '%s'", art, getUpdateTime(pair.getSecond().getUpdateTime()), getUpdateTime(art.getUpdateTime())));
    		return null;
    	}
    	
    	log.info(String.format("map cache hit '%s'", art));
    	// The stamp file's parent is the artefact's own folder, which becomes the bundle path.
    	return new MapBundle(pair.getFirst().getParent(), art); 
    }

    /**
     * prepare the stamp and write it into the bundle folder
     */
    public void put(MapBundle bundle) {
		MapStamp stamp = new MapStamp(bundle.getArtifact().getId(), bundle.getArtifact().getUpdateTime());
		writeStamp(stamp, new File(bundle.getBundlePath()));
		log.info(String.format("map cache put '%s' %s", bundle.getArtifact().getId(), getUpdateTime(bundle.getArtifact().getUpdateTime())));
    }

    public File createMapDir(Artefact art) throws IOException {
    	File dir = getMapDir(art);
        // An existing folder is emptied rather than reused as it is, so a stale stamp can't
        // survive into the new copy.
        if ( dir.exists() ) FileUtils.cleanDirectory(dir);
        else dir.mkdirs();
    	
        return dir;
    }
    
    public void purge(Artefact art) {
		log.info(String.format("purging '%s'", art.getId()));
    	File dir = getMapDir(art);
        if ( dir.exists() ) FileUtils.deleteQuietly(dir);
    }
    
    /**
     * looks for the local map that tracks this artefact id
     * and returns a pair of the stamp file and its stamp, 
     * or null if not found. 
     */
    private Pair<File, MapStamp> findMap(Artefact artefact) {
    	
    	File dir = getMapDir(artefact);
        if ( !dir.exists() ) return null;
        
        File stampFile = new File(dir, STAMP_FILE);
        if ( !stampFile.exists() ) return null;
        
        MapStamp stamp = readStamp(stampFile);
        if ( stamp == null || !artefact.getId().equals(stamp.getArtifactId()) ) return null;
        
        return new Pair<File, MapStamp>(stampFile, stamp);
    }

    
    private static MapStamp readStamp(File file) {
    	try {
    		String data = Files.toString(file, Charsets.UTF_8);
    		Gson gson = new GsonBuilder().create();
    		return gson.fromJson(data, MapStamp.class);
    	}
    	catch(Exception e) { 
    		// A read failure is logged and reported as a missing stamp, so a corrupt stamp file
    		// gives a cache miss instead of an exception.
    		log.error(e.getMessage(), e);
    		return null;
    	}
    }
    
    private static void writeStamp(MapStamp stamp, File folder) {
    	try {
			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(stamp);
    		Files.write(json, new File(folder, STAMP_FILE), Charsets.UTF_8);
    	}
    	catch(IOException e) { 
    		// A failed write is only logged and not rethrown, so put never reports a failure to
    		// its caller.
    		log.error(e.getMessage(), e);
    		return;
    	}
    }

    private String getUpdateTime(long updateTime) { 
    	return String.format("%s (%s)", Utils.time2string("DD-MM-YY hh:mm:ss", updateTime, Context.getDeviceTimeZone()), updateTime);
    }

    private File getMapDir(Artefact art) { 
        // For example, storage "maps" and id "a1" give "maps/a1", joined with the platform
        // separator.
        return new File(String.format("%s%s%s", mapStorage , File.separator, art.getId()));
    }

   
    
    
    class MapStamp {

    	
    	private String 	artifactId;
    	private long 	updateTime;

		public MapStamp(String artifactId, long updateTime) {
			this.artifactId = artifactId;
			this.updateTime = updateTime;
		}

		public String getArtifactId() {
			return artifactId;
		}
		
		public long getUpdateTime() {
			return updateTime;
		}
    	
    }
    
}
