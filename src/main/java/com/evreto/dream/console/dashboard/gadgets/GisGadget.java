/*
 * A dashboard gadget that shows object locations on a map and keeps the view in step with the
 * console's target, selection and program events. The constructor lays out a text placeholder
 * through prepareToDisplay. The real map panel is built in activate, and only when the current
 * target differs from the last one loaded; loadLocations then fetches locations asynchronously,
 * fills the location model and positions the map. Bus handlers are subscribed only while the
 * gadget is active. Deactivation or getGadgetConfig writes zoom, center, filter, sync and
 * animation back into the config once locations have loaded.
 */
package com.evreto.dream.console.dashboard.gadgets;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.GadgetConfig;
import com.evreto.dream.console.dashboard.GadgetView;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.GisEvent;
import com.evreto.dream.console.events.PmEvent;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.gis.GeoManager;
import com.evreto.dream.console.views.gis.GisCommands;
import com.evreto.dream.console.views.gis.LocationModel;
import com.evreto.dream.console.views.gis.MapPanel2;
import com.evreto.dream.console.views.gis.ObjectFilter;
import com.evreto.dream.console.views.gis.ObjectFilterDefault;
import com.evreto.dream.console.views.gis.SelectionCallback;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.data.ObjectLocation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.jdesktop.swingx.border.DropShadowBorder;
import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.TileFactory;

public class GisGadget extends ConsoleView implements GadgetView {

	private Logger log = Logger.getLogger(getClass());

	/**
	 * Set after the first layout; later prepareToDisplay calls only re-activate the gadget.
	 */
	private boolean prepared;

	private MapPanel2 mapPanel;

	/**
	 * Target whose locations were last loaded; null until the first load, which is how activate
	 * tells a first load from a target switch.
	 */
	private ID lastTarget;

	private JLabel titleLabel;

	private LocationModel locationModel;

	private GadgetConfig config;

	/**
	 * True only after a location fetch completes and until the next one starts; saveSettings runs
	 * only while it is true.
	 */
	private boolean loaded;

	private ObjectFilter filter;
	/**
	 * Set when this gadget's own map publishes a selection, so that handleObjectSelected skips the
	 * next selection it receives.
	 */
	private boolean selfSelect;

	/**
	 * Keys into the config params; saveSettings stores every value as a string and the getters
	 * parse them back.
	 */
	public static final String PROP_LAT = "lat";
	public static final String PROP_LON = "lon";
	public static final String PROP_ZOOM = "zoom";
	public static final String PROP_FILTER = "filter";
	public static final String PROP_SYNC = "sync";
	public static final String PROP_ANIM = "anim";

	public GisGadget(GadgetConfig config) {
		super();
		this.config = config;
		prepareToDisplay();
		// Filter text comes from the saved config, empty when none was stored.
		this.filter = new ObjectFilterDefault(config.getString(PROP_FILTER, ""));
		this.locationModel = new LocationModel(filter);
	}

	@Override
	public void prepareToDisplay() {
		if (prepared) {
			activate(true);
			return;
		}
		// One growing column; the rows are a gap, the title, a gap, and the map, which stretches
		// to fill.
		this.setLayout(new FormLayout("default:grow", "2dlu, default, 2dlu, fill:default:grow"));
		// Only the placeholder is built here; the real map panel is created later by
		// populate(false) in activate.
		populate(true);
		prepared = true;
	}

	@Override
	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
			// Reload only when the target changed since the last load; when lastTarget is null, as
			// on the first load, the flag is false and the saved zoom and center are applied.
			if (!Context.isCurrentTarget(lastTarget)) {
				boolean currentTargetJustPreloaded = lastTarget != null;
				populate(false);
				lastTarget = Context.getCurrentTarget();
				loadLocations(currentTargetJustPreloaded, false);
			}
		} else {
			// Stop receiving bus events and keep the current map view in the config.
			AnnotationProcessor.unprocess(this);
			if (this.loaded) {
				saveSettings();
			}
		}
		// Null until activate has built the real map.
		if (mapPanel != null) {
			mapPanel.activate(activate);
		}

	}

	@Override
	public void setupGadget() {
	}

	@Override
	public void handleLocaleChange(String topic, Locale l) {
	}

	@Override
	public GadgetConfig getGadgetConfig() {
		// Refresh the config from the live map so callers get the current view.
		if (loaded) {
			saveSettings();
		}
		return config;
	}

	@EventTopicSubscriber(topic = "CHANGE_TILES")
	public void handleTileProvider(String topic, TileFactory tf) {
		mapPanel.setTileFactory(tf);
	}

	@EventTopicSubscriber(topic = "GIS_SHOW")
	public void handleGisShow(String topic, Object event) {
		List<ID> ids = ((GisEvent) event).getObjects();
		showFirstObject(ids);
	}

	@EventTopicPatternSubscriber(topicPattern = "OBJECT_SELECTED")
	public void handleObjectSelected(String topic, Object o) {
		// With sync off the echo flag is cleared too, so a stale mark cannot swallow a later
		// event.
		if (!mapPanel.isSelectSync()) {
			selfSelect = false;
			return;
		}
		if (selfSelect) {
			// this selection came from this gadget - ignore
			selfSelect = false;
			return;
		}
		// The payload may be an ID or a DeviceObject; any other type is ignored.
		ID id = null;
		if (o instanceof ID) {
			id = (ID) o;
		} else if (o instanceof DeviceObject) {
			id = ((DeviceObject) o).getId();
		}
		if (id != null) {
			ObjectLocation l = locationModel.getOne(id);
			// Only objects already in the location model can be centered.
			if (l != null) {
				mapPanel.centerObject(l, false);
			}
		}
	}

	@EventTopicPatternSubscriber(topicPattern = "PROGRAMS")
	public void handleProgramManagementEvent(String topic, PmEvent event) {
		if (!mapPanel.isSelectSync()) {
			return;
		}
		// Only SELECTED actions move the map, to the first participating valve that passes the
		// filter.
		if (PmEvent.Action.SELECTED.equals(event.getAction())) {
			DeviceObject o = Context.getObject(event.getPid());
			if (o instanceof Program) {
				Program p = (Program) o;
				showFirstObject(p.getParticipatingValves());
			}
		}
	}

	@EventTopicSubscriber(topic = "CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID id) {
		log.debug("CHANGE_TARGET:" + id);
		// When the target's devices are already in the model the map just pans to it; otherwise
		// every selectable target is fetched again and the saved view is not applied.
		if (locationModel.isDeviceLoaded(id)) {
			// already loaded targets
			if (!id.equals(lastTarget)) {
				mapPanel.goToTarget();
			}
		} else {
			// load all once more
			loadLocations(true, false);
		}
		lastTarget = id;
	}

	private void populate(boolean isConfig) {
		// The whole content is rebuilt on each call, so a previous placeholder or map is replaced.
		removeAll();
		CellConstraints cc = new CellConstraints();

		titleLabel = new JLabel();
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 16));
		titleLabel.setForeground(Color.GRAY);
		titleLabel.setText(i18n.denum(Perspective.GIS));
		titleLabel.setIcon(images.getIcon("/fonts/fa-map-marker.16.90.90.90", 14));
		add(titleLabel, cc.xy(1, 2));
		JComponent map = createMap(isConfig);
		map.setBorder(new DropShadowBorder(Color.GRAY, 7, 0.5f, 12, true, true, true, true));
		add(map, cc.xy(1, 4));
		validate();
		repaint();
	}

	private JComponent createMap(boolean isConfig) {
		// The config pass shows only a text label; no map panel exists yet.
		if (isConfig) {
			return createPlaceholder();
		}
		mapPanel = new MapPanel2(true, config.getBoolean(PROP_ANIM, true), config.getBoolean(PROP_SYNC, true), new GeoManager(), this.locationModel, config,
				new SelectionCallback() {
					@Override
					public void selected(ID oid) {
						// Marked before the id is pulsed on the bus so the echoed selection is not
						// handled again.
						selfSelect = true;
						BusEvents.pulse(oid);
					}
				});
		mapPanel.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// A reload asked for by the map keeps the current position instead of moving it.
				if (evt.getPropertyName().equals("PROPERTY_RELOAD")) {
					loadLocations(false, true);
				}
			}
		});
		return mapPanel;
	}

	private JComponent createPlaceholder() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(6, 6));
		StyledLabel label = StyledLabelBuilder.createStyledLabel("{Area map:f:gray}");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.CENTER);
		panel.add(label, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * will load locations to model, and then reposition the map.
	 * 
	 * @param currentTargetJustPreloaded
	 *            when set, the saved gadget zoom and center are not applied
	 * @param dontReposition
	 *            when set, the map is not moved after loading
	 */
	private void loadLocations(boolean currentTargetJustPreloaded, final boolean dontReposition) {
		// Nothing is fetched while the GIS perspective is disabled, and loaded keeps its value.
		if (!Helper.isPerspectiveEnabled(Perspective.GIS)) {
			return;
		}
		// Cleared during the fetch so saveSettings does not run before the model holds the new
		// data.
		loaded = false;
		final List<ID> dids = Context.getApplication().getUserContext().getSelectableTargetsIds();
		final ID did = Context.getCurrentTarget();
		// Moves the current target to the front, e.g. [A, B, C] with current C becomes [C, A, B];
		// if C is absent the order is unchanged.
		if (dids.remove(did)) {
			dids.add(0, did);
		}
		new GisCommands.GetLocationsCommand(dids, null, new GisCommands.CommandCallbackAdapter<List<ObjectLocation>>() {
			@Override
			public void complete(List<ObjectLocation> result) {
				// Runs when the fetch completes; the model receives the locations together with
				// the ordered target ids.
				locationModel.set(result, dids);
				log.debug(Joiner.on(", ").join(Iterables.transform(result, new Function<ObjectLocation, String>() {
					@Override
					public String apply(ObjectLocation l) {
						return String.format("%s:%s (%s)", l.getOid().getDeviceID().getIddIndex(), l.getOid().getSid(), Helper.id2dispay(l.getOid(), false));
					}
				})));
				loaded = true;
				if (dontReposition) {
					// when reloading from within the map, we don't move it around
					return;
				}
				// Positioning order: saved zoom (default 2), and saved center only when both lat
				// and lon exist, unless a target switch just happened; then the current target's
				// location; then the user's location; then fixed home coordinates if that lookup
				// fails.
				if (config.getParams().containsKey(PROP_ZOOM) && !currentTargetJustPreloaded) {
					// center to config
					mapPanel.setZoom(config.getInt(PROP_ZOOM, 2));
					if (config.getParams().containsKey(PROP_LAT) && config.getParams().containsKey(PROP_LON)) {
						GeoPosition gp = new GeoPosition(config.getDouble(PROP_LAT, 0), config.getDouble(PROP_LON, 0));
						log.debug(String.format("center to gadget config, long %s lat %s, current target %s", gp.getLongitude(), gp.getLatitude(), Context.getCurrentTarget()));
						mapPanel.centerOnGeoPosition(gp);
					}
				} else {
					// Finds the location whose object id equals the current target id, or null
					// when the target has no location.
					ObjectLocation location = Iterables.find(result, new Predicate<ObjectLocation>() {
						@Override
						public boolean apply(ObjectLocation location) {
							return location.getOid().equals(did);
						}
					}, null);
					if (location != null) {
						log.trace("center on device location");
						mapPanel.centerOnGeoPosition(location);
					} else {
						log.trace("no device location");
						// A null result leaves the map where it is; only a failure falls back to
						// the fixed coordinates.
						new GisCommands.GetMyLocationCommand(false, new GisCommands.CommandCallback<ObjectLocation>() {
							@Override
							public void complete(ObjectLocation location) {
								if (location != null) {
									log.trace("center on my location");
									mapPanel.centerOnGeoPosition(location);
								}
							}

							@Override
							public void failed(Throwable error) {
								log.trace("center on default home location");
								mapPanel.centerOnGeoPosition(new GeoPosition(32.8773721, 35.0959113));
							}
						}).execute();
					}
				}
			}
		}).execute();
	}

	private void showFirstObject(List<ID> ids) {
		// Copied into a set for lookups; the first id in list order that passes the filter is
		// centered, and an empty or unmatched list leaves the map unchanged.
		Set<ID> filtered = Sets.newHashSet(locationModel.getFilteredIds());
		for (ID id : ids) {
			if (filtered.contains(id)) {
				ObjectLocation l = locationModel.getOne(id);
				mapPanel.centerObject(l, true);
				break;
			}
		}
	}

	private void saveSettings() {
		// Each value is stored as a string so it can be read back through getInt, getDouble and
		// getBoolean.
		config.getParams().put(PROP_ZOOM, String.valueOf(mapPanel.getZoom()));
		GeoPosition gp = mapPanel.getCenter();
		config.getParams().put(PROP_LAT, String.valueOf(gp.getLatitude()));
		config.getParams().put(PROP_LON, String.valueOf(gp.getLongitude()));
		config.getParams().put(PROP_FILTER, filter.getFilterString());
		config.getParams().put(PROP_SYNC, String.valueOf(mapPanel.isSelectSync()));
		config.getParams().put(PROP_ANIM, String.valueOf(mapPanel.isAnimating()));
		log.debug(String.format("saved gis gadget config, long %s lat %s, current target %s", gp.getLongitude(), gp.getLatitude(), Context.getCurrentTarget()));
	}

}
