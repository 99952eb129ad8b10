package com.evreto.dream.console.views.gis;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.evreto.commons.types.CfgConstants;
import com.evreto.commons.utils.Environment;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.server.core.TileInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.jxmapviewer.viewer.DefaultTileFactory;
import org.jxmapviewer.viewer.TileFactory;
import org.jxmapviewer.viewer.TileFactoryInfo;

/**
 * The map tile sources the console may show, listed in conf/tiles.json of the home directory,
 * and the one in use, which a client setting names. Without a list, tiles are read from the
 * tiles folder of the home directory.
 */
public class Tiles {
	private static final String CURRENT_TILE = "com.evreto.dream.console.tiles";
	private Logger log = Logger.getLogger(getClass());
	private List<TileInfo> tiles;
	private TileInfo current;
	private TileFactory factory;

	public List<TileInfo> getTiles() {
		if (tiles == null) {
			tiles = load();
		}
		return tiles;
	}

	/**
	 * The source the setting names, or the first one.
	 */
	public TileInfo getCurrentTile() {
		if (current == null) {
			String name = ClientPrefs.getProperty(CURRENT_TILE, null);
			for (TileInfo tile : getTiles()) {
				if (tile.getName().equals(name)) {
					current = tile;
				}
			}
			if (current == null) {
				current = getTiles().get(0);
			}
		}
		return current;
	}

	/**
	 * Makes the source current, keeps its name in the setting and tells the maps.
	 */
	public void setCurrentTile(TileInfo tile) {
		current = tile;
		factory = null;
		ClientPrefs.putProperty(CURRENT_TILE, tile.getName());
		BusEvents.pulse(getTileFactory());
	}

	public TileFactory getTileFactory() {
		if (factory == null) {
			final TileInfo tile = getCurrentTile();
			// Zoom 0 is the closest view; the tile URL counts zoom the other way.
			TileFactoryInfo info = new TileFactoryInfo(tile.getName(), 1, tile.getMaxZoom() - 2, tile.getMaxZoom(), 256,
					true, true, tile.getUrl(), "x", "y", "z") {
				@Override
				public String getTileUrl(int x, int y, int zoom) {
					return tile.getUrl().replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y))
							.replace("{z}", String.valueOf(getTotalMapZoom() - zoom));
				}
			};
			factory = new DefaultTileFactory(info);
		}
		return factory;
	}

	private List<TileInfo> load() {
		String home = Environment.getHomeDirectory();
		File file = new File(home + CfgConstants.DIR_CONF + File.separator + CfgConstants.FILE_TILES_CONF);
		if (file.exists()) {
			try {
				TileInfo[] list = new Gson().fromJson(FileUtils.readFileToString(file, StandardCharsets.UTF_8), TileInfo[].class);
				if (list != null && list.length > 0) {
					return Lists.newArrayList(list);
				}
			} catch (Exception e) {
				log.error("cannot read " + file, e);
			}
		}
		String folder = new File(home, "tiles").toURI().toString();
		if (!folder.endsWith("/")) {
			folder += "/";
		}
		return Lists.newArrayList(new TileInfo("Local tiles", folder + "{z}/{x}/{y}.png", 17));
	}
}
