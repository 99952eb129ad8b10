/*
 * Shows the weather stations of the current console target as Piccolo map canvases, one per
 * station, switched with a combo box. prepareToDisplay builds a canvas and a WeatherMapModel for
 * every station, both keyed by site name, and then loadStation puts the selected station's canvas
 * into the content panel and makes its model the active one. For non-Pessl stations the canvas
 * comes from a bundled map template, and SiteMapper rewrites that template's sensor-type
 * placeholders to the site's sensor IDs. Event-bus subscriptions registered in activate rebuild
 * the view on a target change and refresh the update-time label.
 */
package com.evreto.dream.console.views.weather;

import com.google.common.collect.Maps;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.jidesoft.utils.SystemInfo;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SiteType;
import com.evreto.commons.utils.IDUtils;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.actions.JumpAction;
import com.evreto.dream.console.actions.RefreshWeatherAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.ObjectListRenderer;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.map.MapConfig;
import com.evreto.dream.console.views.map.MapSerializer;
import com.evreto.dream.console.views.map.MapUtils;
import com.evreto.dream.console.views.map.NodeHelper;
import com.evreto.server.core.ObjectSite;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolox.pswing.PSwingCanvas;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class WeatherView extends ConsoleView {
	
	/**
	 * Holds the ObjectSite entries of the current target in the order getWeatherSites returns
	 * them; its selected item decides which canvas is shown.
	 */
	private DefaultComboBoxModel stationModel = new DefaultComboBoxModel();
	/**
	 * Keyed by site name, as is canvases. Two stations with the same name overwrite each other,
	 * and the one built last wins in both maps.
	 */
	private Map<String, WeatherMapModel> models = Maps.newHashMap();
	private Map<String, PCanvas> canvases = Maps.newHashMap();
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Target the view was last fully built for; null forces the next prepareToDisplay to rebuild.
	 */
	private ID lastTarget;

	public WeatherView() {
		// initComponents must run first because initIcons sets icons on the buttons it creates.
		initComponents();
		initIcons();
	}

	@Override
	public void prepareToDisplay() {
		// Fast path: when the view is already built for the same target, it only re-registers
		// subscriptions and reactivates the current model, without rebuilding any canvas.
		if (prepared && lastTarget != null && lastTarget.equals(Context.getCurrentTarget())) {
			activate(true);
			return;
		}
		// The listener is detached while the model is cleared and refilled, so those selection
		// changes don't call loadStation against half-filled maps. It is re-attached after the
		// first station has been loaded explicitly.
		stationComboBox.removeItemListener(listener);
		stationComboBox.setRenderer(new ObjectListRenderer());
		stationModel.removeAllElements();
		models.clear();
		canvases.clear();
		for (ObjectSite site : Context.getImageHelper().getWeatherSites(Context.getCurrentTarget())) {
			canvases.put(site.getName(), buildCanvas(site, new SiteMapper(site)));
			stationModel.addElement(site);
		}
		// With no stations the content is cleared and the station buttons are hidden. prepared and
		// lastTarget are not updated here, so the next call rebuilds again.
		if (stationModel.getSize() == 0) {
			contentPanel.removeAll();
			pesslButton.setVisible(false);
			locationButton.setVisible(false);
			revalidate();
			repaint();
			return;
		}
		// Choosing a station only makes sense when there are at least two.
		stationComboBox.setEnabled(stationModel.getSize() > 1);
		stationComboBox.setModel(stationModel);
		// DefaultComboBoxModel selects the first element added to an empty model, so this loads
		// the first site.
		loadStation((ObjectSite) stationModel.getSelectedItem());
		stationComboBox.addItemListener(listener);
		prepared = true;
		lastTarget = Context.getCurrentTarget();
		activate(true);
	}

	@Override
	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
		}
		getModel().activate(activate);
	}
	
	@Override
	public void handleLocaleChange(String topic, Locale locale) {
		initComponentsI18n();
	}
	
	@EventTopicSubscriber(topic = "CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID id) {
		// Clearing lastTarget defeats the fast path. activate(false) unsubscribes and deactivates
		// the old model before the rebuild, which subscribes again through activate(true).
		lastTarget = null; // force refresh
		activate(false);
		prepareToDisplay();
	}
	
	@EventTopicSubscriber(topic = "UPDATE_TIME")
	public void handleUpdateTime(String topic, Long time) {
		String text = "";
		// A time of 0 is shown as unknown in white on red. Otherwise the stamp is red when it lies
		// more than 15 minutes (900,000 ms) from the device clock in either direction. For
		// example, an update 20 minutes old gives 1,200,000 > 900,000, so red; 10 minutes gives
		// dark green.
		if (time == 0) {
			text = String.format("%s: {%s:f:white,b:red}", i18n.getString("web.common.updateTime"), i18n.getString("common.UNKNOWN"));
		} else {
			DateTimeZone dtz = DateTimeZone.forTimeZone(Context.getDeviceTimeZone());
			DateTime dt = new DateTime(time, dtz);
			DateTime deviceTime = Context.getDeviceTime();
			Color color = (Math.abs(deviceTime.getMillis() - dt.getMillis()) > 15 * 60 * 1000) ? Color.RED : Colors.DARK_GREEN;
			// Joda prints the backslashes literally, so the colons reach the styled-label markup
			// escaped and are not read as style separators.
			String stamp = DateTimeFormat.forPattern("MMM dd, HH\\:mm\\:ss").print(dt);
			// The markup gives the stamp white text on a background of the chosen color, passed as
			// its RGB parts.
			text = String.format("%s: {%s:f:white,b:(%d,%d,%d)}", i18n.getString("web.common.updateTime"), stamp, color.getRed(), color.getGreen(), color.getBlue());
		}
		StyledLabelBuilder.setStyledText(updateTimeLabel, text);
	}

	private void loadStation(ObjectSite site) {
		log.info(String.format("loading station %s", site.getName()));
		// The previous model is deactivated before the switch so that only the displayed station's
		// model stays active.
		if (getModel() != null) {
			getModel().activate(false);
		}
		final PCanvas canvas = canvases.get(site.getName());
		contentPanel.removeAll();
		// The content panel has a single growing cell, so the canvas fills it.
		contentPanel.add(canvas, new CellConstraints().xy(1, 1));
		setModel(models.get(site.getName()));
		getModel().activate(true);
		pesslButton.setVisible(site.getType().isPessl());
		// The location button is shown only for Pessl sites and is additionally hidden on Mac.
		locationButton.setVisible(site.getType().isPessl() && !SystemInfo.isAnyMac());
		revalidate();
		repaint();
	}
	
	/**
	 * As a side effect, the station's model is stored in models, so buildCanvas must run for a
	 * site before loadStation uses it.
	 */
	private PCanvas buildCanvas(ObjectSite site, SiteMapper mapper) {
		final PCanvas canvas = new PSwingCanvas();
		PCamera camera = MapUtils.buildDefaultScenegraph();
		camera.setPaint(new Color(0xF1F0E3));
		canvas.setCamera(camera);
		MapConfig config = NodeHelper.getMapConfig(camera.getRoot());
		config.setLabelVisible(false);
		MapUtils.setGridVisible(canvas.getCamera(), false);
		WeatherMapModel model = buildMapModel(site, mapper, camera);
		models.put(site.getName(), model);
		// Refits the camera whenever the scene's full bounds change and caps the zoom at 1.3, so a
		// fit that would give 2.0 is clamped to 1.3. Gauges are then rescaled to match.
		canvas.getCamera().addPropertyChangeListener(PCamera.PROPERTY_FULL_BOUNDS, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				MapUtils.cameraFitAll(canvas.getCamera(), true, false);
				if (canvas.getCamera().getViewScale() > 1.3) {
					canvas.getCamera().setViewScale(1.3);
				}
				MapUtils.adjustGaugeScale(canvas.getCamera());
			}
		});
		// With pan and zoom removed, the user cannot move the view away from the automatic fit.
		canvas.removeInputEventListener(canvas.getPanEventHandler());
		canvas.removeInputEventListener(canvas.getZoomEventHandler());
		return canvas;
	}

	private WeatherMapModel buildMapModel(ObjectSite site, SiteMapper mapper, PCamera camera) {
		// Pessl sites get a model built on the camera with a sensor config and load no template.
		// Other sites deserialize a classpath template into the camera first.
		if (site.getType().isPessl()) {
			return new WeatherMapModel(camera, site, new WeatherSensorConfig());
		}
		InputStream in = getClass().getResourceAsStream(getMapName(site));
		try {
			String xml = IOUtils.toString(in, "UTF-8");
			// replaceEach replaces each placeholder with the ID at the same index, so getTypes and
			// getIds must list entries in matching order. The linked map in SiteMapper provides
			// that order.
			String newXml = StringUtils.replaceEach(xml, mapper.getTypes(), mapper.getIds());
			MapSerializer.deserialize(newXml, camera, new WeatherSensorConfig());
		} catch (IOException e) {
			// On a read failure the error is only logged, and a model is still returned over
			// whatever the camera already holds.
			log.error(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return new WeatherMapModel(camera, site);
	}

	private String getMapName(ObjectSite site) {
		// Davis sites use davis.tgmap; any other type that reaches here gets pessl.tgmap.
		return site.getType().isDavis() ? "davis.tgmap" : "pessl.tgmap";
	}
	
	/**
	 * Maps sensor type names used as placeholders in the map template to the
	 * IDs of the site's actual sensors.
	 */
	class SiteMapper {
		/**
		 * Insertion-ordered, so keys and values come out as parallel arrays.
		 */
		private Map<String, String> siteMap = Maps.newLinkedHashMap();
		
		public SiteMapper(ObjectSite site) {
			// Every placeholder is first seeded with the string form of ID 0, so each one is
			// replaced even when the site lacks that sensor. Real sensors then overwrite entries
			// by type name. A type outside the seed list is appended, and when two sensors share a
			// type the last one wins.
			initSiteMap(site.getType(), siteMap);
			for (Sensor sensor : site.getObjects(Sensor.class)) {
				siteMap.put(sensor.getType().name(), IDUtils.toString(sensor.getId()));
			}
		}
		
		public String[] getTypes() {
			return siteMap.keySet().toArray(new String[siteMap.keySet().size()]);
		}

		public String[] getIds() {
			return siteMap.values().toArray(new String[siteMap.values().size()]);
		}
		
		private Map<String, String> initSiteMap(SiteType type, Map<String, String> map) {
			String emptyId = IDUtils.toString(new ID(0));
			switch (type) {
			case DAVIS:
				map.put(SensorType.ATM_PRESSURE.name(), emptyId);
				map.put(SensorType.TEMPERATURE.name(), emptyId);
				map.put(SensorType.HUMIDITY.name(), emptyId);
				map.put(SensorType.WIND_SPEED.name(), emptyId);
				map.put(SensorType.WIND_DIR.name(), emptyId);
				map.put(SensorType.RADIATION.name(), emptyId);
				map.put(SensorType.DAILY_RAIN.name(), emptyId);
				map.put(SensorType.RAIN_RATE.name(), emptyId);
				map.put(SensorType.UV_RADIATION.name(), emptyId);
				map.put(SensorType.EVAPOTRANSPIRATION.name(), emptyId);
				map.put(SensorType.DEW_POINT.name(), emptyId);
				break;
			case PESSL:
				map.put(SensorType.TEMPERATURE.name(), emptyId);
				map.put(SensorType.HUMIDITY.name(), emptyId);
				map.put(SensorType.UV_RADIATION.name(), emptyId);
				map.put(SensorType.WIND_SPEED.name(), emptyId);
				map.put(SensorType.DAILY_RAIN.name(), emptyId);
				map.put(SensorType.EVAPOTRANSPIRATION.name(), emptyId);
				map.put(SensorType.LEAF_WETNESS.name(), emptyId);
				map.put(SensorType.DEW_POINT.name(), emptyId);
				break;
			default:
				// Any type other than DAVIS or PESSL throws here, during SiteMapper construction
				// in prepareToDisplay, which aborts the rebuild.
				throw new IllegalArgumentException("unexpected site type");
			}
			return map;
		}
	}

	private void initIcons() {
		pesslButton.setIcon(images.getIcon("/fonts/ion4-ios-construct.16.90.90.90"));
		locationButton.setIcon(images.getIcon("/fonts/fa-location-arrow.16.90.90.90"));
		updateButton.setIcon(images.getIcon("/fonts/fa-refresh.16.90.90.90"));
		gotoConstantsButton.setIcon(images.getIconFor(Perspective.CONSTANTS, 16));
	}

	private void pesslButtonActionPerformed(ActionEvent e) {
		ObjectSite site = (ObjectSite) stationModel.getSelectedItem();
		if (site != null) {
			// Uses the site name as the station identifier in the FieldClimate data page address.
			String uri = String.format("https://ng.fieldclimate.com/station/%s/data", site.getName());
			Helper.openWebpage(uri);
		}
	}
	
	private void locationButtonActionPerformed(ActionEvent e) {
		ObjectSite site = (ObjectSite) stationModel.getSelectedItem();
		if (site != null) {
			Context.getNavigator().navigate(Perspective.GIS, site);
		}
	}
	
	private ItemListener listener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			// Selecting a new item also fires a DESELECTED event for the old one; only SELECTED
			// loads a station.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				ObjectSite site = (ObjectSite) e.getItem();
				if (site != null) {
					loadStation(site);
				}
			}
		}
	};
	
	private void initComponents() {
		toolbarPanel = new JPanel();
		stationComboBox = new JComboBox();
		pesslButton = new JButton();
		locationButton = new JButton();
		updateButton = new JButton();
		gotoConstantsButton = new JButton();
		updateTimeLabel = new StyledLabel();
		contentPanel = new JPanel();

		// Five-dlu margins surround a toolbar row and a growing content row.
		FormLayout layout = new FormLayout("5dlu, default:grow, 5dlu", "5dlu, default, 5dlu, fill:default:grow, 5dlu");
		CellConstraints cc = new CellConstraints();
		setOpaque(false);
		setLayout(layout);
		
		// Five default columns with gaps put the controls at odd columns 1 to 9. The glue at
		// column 11 pushes the label in column 13 to the right edge.
		toolbarPanel.setLayout(new FormLayout("5*(default, $lcgap), $glue, $lcgap, default", "default"));
		toolbarPanel.add(stationComboBox, cc.xy(1, 1));
		pesslButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pesslButtonActionPerformed(e);
			}
		});
		toolbarPanel.add(pesslButton, cc.xy(3, 1));
		locationButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				locationButtonActionPerformed(e);
			}
		});
		toolbarPanel.add(locationButton, cc.xy(5, 1));
		updateButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateButtonActionPerformed(e);
			}
		});
		toolbarPanel.add(updateButton, cc.xy(7, 1));
		gotoConstantsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				gotoConstantsButtonActionPerformed(e);
			}
		});
		toolbarPanel.add(gotoConstantsButton, cc.xy(9, 1));
		// Placeholder text only; handleUpdateTime replaces it.
		updateTimeLabel.setText("text");
		toolbarPanel.add(updateTimeLabel, cc.xy(13, 1));
		add(toolbarPanel, cc.xy(2, 2));

		contentPanel.setBorder(new EtchedBorder());
		contentPanel.setLayout(new FormLayout("default:grow", "fill:default:grow"));
		add(contentPanel, cc.xy(2, 4));
		
		initComponentsI18n();
	}

	private void updateButtonActionPerformed(ActionEvent e) {
		new RefreshWeatherAction(Context.getCurrentTarget()) {
			@Override
			protected void callback() {
				// Clearing prepared makes prepareToDisplay rebuild every canvas. The earlier index
				// is then reselected, and when it differs from the default first entry, the item
				// listener loads that station.
				prepared = false;
				int selection = stationComboBox.getSelectedIndex();
				prepareToDisplay();
				stationComboBox.setSelectedIndex(selection);
			}
		}.execute();
	}

	private void gotoConstantsButtonActionPerformed(ActionEvent e) {
		// With no station selected, jumps to the target's constants. Otherwise jumps to those of
		// the first sensor of the selected site, or to the target's when the site has no sensors.
		if (stationComboBox.getSelectedIndex() < 0) {
			new JumpAction(Perspective.CONSTANTS, Context.getCurrentTarget()).execute();
		} else {
			ObjectSite site = (ObjectSite) stationModel.getSelectedItem();
			// The order of getIterable decides which sensor counts as the first.
			Iterator<Sensor> sensors = site.getIterable(Sensor.class).iterator();
			if (!sensors.hasNext()) {
				new JumpAction(Perspective.CONSTANTS, Context.getCurrentTarget()).execute();
				return;
			}
			Sensor sensor = sensors.next();
			stationModel.getSelectedItem();
			new JumpAction(Perspective.CONSTANTS, sensor.getId()).execute();
		}
	}

	private void initComponentsI18n() {
		// Also re-run on every locale change, updating only the button texts and the tooltip.
		ResourceBundle bundle = i18n.getBundle();
		pesslButton.setToolTipText(bundle.getString("WeatherView.pesslButton.toolTipText"));
		locationButton.setText(bundle.getString("tooltip.Location"));
		updateButton.setText(bundle.getString("DevicesView.refreshButton.text"));
		gotoConstantsButton.setText(bundle.getString("menu.ctx.GOTO_CONST"));
	}

	private JPanel toolbarPanel;
	private JComboBox stationComboBox;
	private JButton pesslButton;
	private JButton locationButton;
	private JButton updateButton;
	private JButton gotoConstantsButton;
	private StyledLabel updateTimeLabel;
	private JPanel contentPanel;
}
