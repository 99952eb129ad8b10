package com.evreto.dream.console.views.map;

import com.evreto.commons.utils.DirectoryLister;
import com.evreto.server.core.data.Artefact;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.log4j.Logger;

/**
 * contains supplementary files associated with the map.
 * this also provides access to a map file within the bundle.
 */
public class MapBundle implements Serializable
{
    private String 	bundlePath;
    private String 	mapFilePath;
    private Artefact artifact;
    /**
     * enableClose gates close and every deleteOnExit registration. While it is false, the bundle
     * folder and its files stay on disk.
     */
    private boolean enableClose = false;
    private final static String MAP_FILE_NAME = "map";
    
    public MapBundle(String bundlePath, Artefact artifact) {
		this.bundlePath = bundlePath;
		this.artifact = artifact;
		// processMapFolder runs first. It throws IllegalStateException when the folder holds more
		// than one .tgmap file.
		processMapFolder();
		deleteOnExit();
	}
    
    /**
     * folder containing all the resource
     */
    public String getBundlePath() {
		return bundlePath;
	}
    
    /**
     * return the real path of the map file, create the parents of this file
     */
    public File getMapFile() {
    	// mapFilePath is relative to the bundle folder, e.g. "map.tgmap" when no map file was
    	// found.
    	File mapFile = new File(getResourcePath(mapFilePath));
    	// Parents are created so a caller can write a new map file even before the bundle folder
    	// exists.
    	mapFile.getParentFile().mkdirs();
    	deleteOnExit(mapFile);
    	return mapFile;
    }
    
    /**
     * if the map file exists
     */
    public boolean hasMapFile() {
		// This applies the same single map rule as processMapFolder: two .tgmap files throw rather
		// than return true.
		List<String> files = new DirectoryLister(FileFilterUtils.suffixFileFilter(".tgmap")).listFileNames(bundlePath);
		if ( files.size() > 1 ) { 
			throw new IllegalStateException("multiple map files");
		}

		if ( files.size() < 1 ) {
		    return false;
		}
    	
		return true;
    }
    
    /**
     * gets the full path of the resource file given its 'client relative' path
     */
    public String getResourcePath(String resourceName) {
    	// This is plain concatenation. Bundle "/m/7" with resource "a.png" gives "/m/7/a.png".
    	return bundlePath + File.separator + resourceName;
    }
    
    /**
     * the artifact this bundle belongs to
     */
	public Artefact getArtifact() {
		return artifact;
	}


	public void setArtifact(Artefact artifact) {
		this.artifact = artifact;
	}
    
	/**
	 * add new resource to the bundle, this copies the actual file into the bundle folder under a new name
	 */
    public String addResource(File resourceFile) throws IOException {
    	String extension = FilenameUtils.getExtension(resourceFile.getName());
    	// createTempFile picks a unique "resource_" name with the original extension inside the
    	// bundle. Two resources with the same source name therefore never overwrite each other.
    	File result = File.createTempFile("resource_" , "." + extension, new File(getBundlePath()));    	
    	FileUtils.copyFile(resourceFile, result);
    	deleteOnExit(result);
    	// Only the file name is returned; it is resolved later through getResourcePath.
    	return result.getName(); // return filename
    }
    
    /**
     * delete the bundle folder
     */
    public void close() throws IOException {
    	if ( !enableClose ) return;
    	
    	Logger.getLogger(getClass()).debug("closing map bundle");
    	
    	File dir = new File(getBundlePath());
    	FileUtils.deleteDirectory(dir);
    }

    private void deleteOnExit(File file) {
    	if ( !enableClose ) return;
    	file.deleteOnExit();    	
    }
    
    private void deleteOnExit() {
    	if ( !enableClose ) return;
    	File bundleDir = new File(bundlePath);
    	bundleDir.deleteOnExit();
    	
    	// A directory marked deleteOnExit is removed only if it is empty at exit. Registrations
    	// run in reverse order, so the files registered here are deleted before the folder.
    	for ( File file: bundleDir.listFiles() ) {
    		file.deleteOnExit();
    	}
    }
 
    /**
     * detect the map file among the files in the bundle
     * 
     * <p> if no map file detected, default to map.tgmap
     * 
     * If more than one file is found, then throw error! 
     */
    private void processMapFolder() {

		List<String> files = new DirectoryLister(FileFilterUtils.suffixFileFilter(".tgmap")).listFileNames(bundlePath);
		
		if ( files.size() > 1 ) { 
			throw new IllegalStateException("multiple map files");
		}

		if ( files.size() < 1 ) {
			mapFilePath = MAP_FILE_NAME + ".tgmap"; // default name
			return;
		}
		
		mapFilePath = files.get(0);
    }

    
}
