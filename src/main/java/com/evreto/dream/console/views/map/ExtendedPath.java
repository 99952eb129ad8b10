package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.nodes.PPath;

/**
 * A free path node of the map; Double is the form the map's path nodes extend.
 */
public class ExtendedPath extends PPath {

	public static class Double extends ExtendedPath {
	}
}
