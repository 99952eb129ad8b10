/*
 * Shows a dashboard panel of radial gauges, one per object ID stored in the gadget config under
 * "oids". Every rebuild goes through populate, which reads the layout axis, the ID list and the
 * per-gauge colours from that shared config. The right-click menu writes those keys and then
 * rebuilds. Meter and sensor state events update only the matching gauge in place, and target or
 * image changes rebuild everything. Event subscription is switched on and off only by activate.
 */
package com.evreto.dream.console.dashboard.gadgets;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.Line;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.GadgetConfig;
import com.evreto.dream.console.dashboard.GadgetView;
import com.evreto.dream.console.dialogs.ObjectTreeDialog;
import com.evreto.dream.console.models.ImageObjectTypeFilter;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.events.StateUpdateEvent;

import eu.hansolo.steelseries.gauges.AbstractGauge;
import eu.hansolo.steelseries.gauges.Radial;
import eu.hansolo.steelseries.tools.BackgroundColor;
import eu.hansolo.steelseries.tools.FrameDesign;
import eu.hansolo.steelseries.tools.FrameEffect;
import eu.hansolo.steelseries.tools.GaugeType;
import eu.hansolo.steelseries.tools.KnobType;
import eu.hansolo.steelseries.tools.LcdColor;
import eu.hansolo.steelseries.tools.LedColor;
import eu.hansolo.steelseries.tools.Model;
import eu.hansolo.steelseries.tools.PointerType;
import eu.hansolo.steelseries.tools.Section;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;

public class GaugesGadget extends ConsoleView implements GadgetView {
	/**
	 * Set after the first prepareToDisplay, so later calls go through activate(true) instead of
	 * repeating the one-time panel setup.
	 */
	private boolean				prepared;
	/**
	 * IDs parsed from the "oids" config key. populate replaces this list on each rebuild, and
	 * findGauge uses it to ignore events for IDs this gadget does not show.
	 */
	private List<ID>			model;
	private GadgetConfig		config;
	/**
	 * A single listener shared by every gauge and placeholder, so they all open the same context
	 * menu.
	 */
	private GaugeMouseAdapter	mouseAdapter;

	/**
	 * Builds the content at once through prepareToDisplay, so config must be non-null here.
	 */
	public GaugesGadget(GadgetConfig config) {
		this.config = config;
		this.model = Lists.newArrayList();
		this.mouseAdapter = new GaugeMouseAdapter();
		prepareToDisplay();
	}

	@Override
	public void prepareToDisplay() {
		if (prepared) {
			activate(true);
		} else {
			setBackground(UIManager.getColor("Panel.background"));
			setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			populate();
			prepared = true;
		}
	}

	@Override
	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
			populate();
		} else {
			AnnotationProcessor.unprocess(this);
		}
	}

	@Override
	public void handleLocaleChange(String topic, Locale locale) {
	}

	@EventTopicPatternSubscriber(topicPattern = "WATERMETERS|FERTMETERS|SENSOR_STATES")
	public void handleStates(String topic, StateUpdateEvent event) {
		updateGaugeState(event.getObjectID());
	}

	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTarget(String topic, Object object) {
		populate();
	}

	/**
	 * Clears all children and rebuilds from config alone: the axis (default Y_AXIS) and the "oids"
	 * list. An empty list yields one placeholder between 10x10 spacers, so the user can still
	 * right-click to associate objects. IDs of types that isGaugeable rejects get no gauge but
	 * stay in model and in config.
	 */
	private void populate() {
		removeAll();
		int axis = config.getInt("axis", BoxLayout.Y_AXIS);
		setLayout(new BoxLayout(this, axis));
		model = IDUtils.fromStrings(config.getString("oids", null));
		if (model.isEmpty()) {
			add(Box.createRigidArea(new Dimension(10, 10)));
			add(makeGaugePlaceholder(), BorderLayout.CENTER);
			add(Box.createRigidArea(new Dimension(10, 10)));
		} else {
			add(Box.createRigidArea(new Dimension(10, 10)));
			for (ID oid: model) {
				if (isGaugeable(oid)) {
					add(makeGauge(oid), BorderLayout.CENTER);
					add(Box.createRigidArea(new Dimension(10, 10)));
				}
			}
		}
		doLayout();
		updateUI();
	}

	@Override
	public void setupGadget() {
	}

	/**
	 * Opens the selection dialog preselected with the current IDs at the mouse pointer, and reads
	 * the result after setVisible returns. A cancelled dialog or an empty selection leaves model
	 * and config untouched, so this path never clears all gauges.
	 */
	private void associate() {
		final ObjectTreeDialog dlg = new ObjectTreeDialog(new ThisObjectFilter(), model);
		dlg.setTitle(i18n.getString("MapActions.PolygonBindAction.message.selectObjects"));
		dlg.setLocation(MouseInfo.getPointerInfo().getLocation());
		dlg.setVisible(true);
		if (!dlg.isAccepted()) {
			return;
		}
		List<ID> selection = dlg.getSelection();
		if (selection.isEmpty()) {
			return;
		}
		model = selection;
		// The selection is persisted before the rebuild because populate re-reads "oids" from
		// config.
		config.getParams().put("oids", IDUtils.toString(model));
		populate();
	}

	/**
	 * Only these six types get a gauge. Lines and other types that the selection dialog accepts
	 * fall into the default case and are skipped by populate.
	 */
	private boolean isGaugeable(ID id) {
		switch (id.getType()) {
		case WATERMETER:
		case VIRTWATERMETER:
		case FERTMETER:
		case SENSOR:
		case DP:
		case PM:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Applies the chosen background and stores its enum name under "color.<oid>", which makeGauge
	 * reads back with BackgroundColor.valueOf on the next rebuild. Components that are not
	 * AbstractGauge are not recoloured.
	 */
	private void customize(JComponent component, BackgroundColor color) {
		if (component instanceof AbstractGauge) {
			AbstractGauge gauge = (AbstractGauge) component;
			gauge.getModel().setBackgroundColor(color);
			config.getParams().put(String.format("color.%s", gauge.getClientProperty("oid")), color.name());
			gauge.reInitialize();
		}
		component.firePropertyChange("frameVisible", false, false);
	}

	/**
	 * The empty-model placeholder carries ID(0, 0), which is not in the model. Removing it leaves the ids
	 * unchanged, but config is still rewritten and the view is rebuilt.
	 */
	private void removeGauge(JComponent component) {
		ID oid = (ID) component.getClientProperty("oid");
		// List.remove(Object) drops only the first occurrence, so an ID listed twice still shows
		// one gauge afterwards.
		model.remove(oid);
		config.getParams().put("oids", IDUtils.toString(model));
		populate();
	}

	private void applyLayout(int type) {
		// Stored as a string; populate reads it back with getInt.
		config.getParams().put("axis", Integer.toString(type));
		populate();
	}

	/**
	 * Builds the menu for the clicked gauge. Colour items appear only for real gauges, which lack
	 * the "placeholder" property, while associate, layout and remove items are always offered.
	 */
	private void showContextMenu(JComponent component) {
		boolean placeholder = component.getClientProperty("placeholder") != null;
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item;
		item = new JMenuItem(i18n.getString("menu.ctx.ASSOCIATE"));
		item.setIcon(images.getIcon("/fonts/fa-link.16.90.90.90"));
		item.addActionListener(event -> associate());
		menu.add(item);
		if (!placeholder) {
			menu.addSeparator();
			item = new JMenuItem(i18n.getString("menu.ctx.SET_COLOR"));
			item.setIcon(images.getIcon("/fonts/fa-paint-brush.16.90.90.90",16,Color.RED));
			item.addActionListener(event -> customize(component, BackgroundColor.RED));
			menu.add(item);
			item = new JMenuItem(i18n.getString("menu.ctx.SET_COLOR"));
			item.setIcon(images.getIcon("/fonts/fa-paint-brush.16.90.90.90",16,Color.GREEN));
			item.addActionListener(event -> customize(component, BackgroundColor.GREEN));
			menu.add(item);
			item = new JMenuItem(i18n.getString("menu.ctx.SET_COLOR"));
			item.setIcon(images.getIcon("/fonts/fa-paint-brush.16.90.90.90",16,Color.BLUE));
			item.addActionListener(event -> customize(component, BackgroundColor.BLUE));
			menu.add(item);
			item = new JMenuItem(i18n.getString("menu.ctx.SET_COLOR"));
			item.setIcon(images.getIcon("/fonts/fa-paint-brush.16.90.90.90",16,Color.DARK_GRAY));
			item.addActionListener(event -> customize(component, BackgroundColor.DARK_GRAY));
			menu.add(item);
			item = new JMenuItem(i18n.getString("menu.ctx.SET_COLOR"));
			item.setIcon(images.getIcon("/fonts/fa-paint-brush.16.90.90.90",16,Color.ORANGE));
			// The orange swatch applies BackgroundColor.BEIGE.
			item.addActionListener(event -> customize(component, BackgroundColor.BEIGE));
			menu.add(item);
			menu.addSeparator();
		}
		item = new JMenuItem(i18n.getString("enums.WindowArrangement.TileHorizontally"));
		item.setIcon(images.getIcon("/fonts/fa-arrow-left.16.90.90.90"));
		item.addActionListener(event -> applyLayout(BoxLayout.X_AXIS));
		menu.add(item);
		item = new JMenuItem(i18n.getString("enums.WindowArrangement.TileVertically"));
		item.setIcon(images.getIcon("/fonts/fa-arrow-down.16.90.90.90"));
		item.addActionListener(event -> applyLayout(BoxLayout.Y_AXIS));
		menu.add(item);
		if (component != null) {
			menu.addSeparator();
			item = new JMenuItem(i18n.getString("common.REMOVE"));
			item.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
			item.addActionListener(event -> removeGauge(component));
			menu.add(item);
		}
		Component parent = component != null ? component : this;
		// The screen pointer position is converted into the component's own coordinates so the
		// menu opens under the cursor.
		Point point = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(point, parent);
		menu.show(parent, point.x, point.y);
	}

	/**
	 * If Context no longer has the object, this returns a placeholder carrying the real oid, so
	 * removeGauge and findGauge still match it.
	 */
	private AbstractGauge makeGauge(ID oid) {
		if (Context.getObject(oid) == null) {
			AbstractGauge placeholder = makeGaugePlaceholder();
			placeholder.putClientProperty("oid", oid);
			return placeholder;
		}
		float value = Helper.getCurrentValueOf(oid);
		// A NaN reading is shown as 0.
		value = Float.isNaN(value) ? 0f : value;
		Pair<Float, Float> minMax = Helper.getSignalRanges(oid);
		Pair<Float, Float> thresholds = Helper.getSignalThresholds(oid);
		// Out of range only when min/max is valid. For example, with range 0..10 a value of 12
		// gives true, which makes the LED visible and blinking.
		final boolean outofRange = Helper.isValidRange(minMax) && (value < minMax.getFirst() || value > minMax.getSecond());
		// Without a stored colour the gauge background is BROWN.
		String bgcolor = config.getString(String.format("color.%s", oid), BackgroundColor.BROWN.name());
		Model model = new Model();
		model.setCustomTitleAndUnitFontEnabled(true);
		model.setFrameDesign(FrameDesign.TILTED_BLACK);
		model.setFrameEffect(FrameEffect.EFFECT_INNER_FRAME);
		model.setFrameVisible(false);
		model.setBackgroundColor(BackgroundColor.valueOf(bgcolor));
		model.setGaugeType(GaugeType.TYPE4);
		model.setLcdVisible(true);
		model.setLedVisible(outofRange);
		model.setLcdColor(LcdColor.STANDARD_LCD);
		model.setUserLedVisible(false);
		model.setLedColor(LedColor.RED_LED);
		model.setGlowVisible(true);
		model.setPointerType(PointerType.TYPE8);
		model.setKnobType(KnobType.METAL_KNOB);
		model.setAreasVisible(false);
		model.setTrackVisible(false);
		// Without a valid range the Model keeps its own min and max.
		if (Helper.isValidRange(minMax)) {
			model.setMinValue(minMax.getFirst());
			model.setMaxValue(minMax.getSecond());
		}

		AbstractGauge gauge = new Radial(model);
		gauge.setTitleAndUnitFont(new Font("Dialog", Font.PLAIN, 10));
		gauge.setTitle(Helper.id2name(oid));
		gauge.setUnitString(Helper.getUnits(oid));
		gauge.setLedBlinking(outofRange);
		gauge.setSectionsVisible(false);
		gauge.setAreasVisible(false);
		gauge.setValue(value);
		model.setAreasVisible(Helper.isValidRange(thresholds));
		// Three coloured sections need both ranges valid. For example, min 0, thresholds 2..8 and
		// max 10 give low 0-2, normal 2-8 and high 8-10.
		if (Helper.isValidRange(thresholds) && Helper.isValidRange(minMax)) {
			final Section[] AREAS = { new Section(minMax.getFirst(), thresholds.getFirst(), Colors.THRESHOLD_LOW),
										new Section(thresholds.getFirst(), thresholds.getSecond(), Colors.THRESHOLD_NORMAL),
										new Section(thresholds.getSecond(), minMax.getSecond(), Colors.THRESHOLD_HIGH) };
			gauge.setSections(AREAS);
			gauge.setAreasVisible(true);
			gauge.setSectionsVisible(true);
		}
		gauge.setPreferredSize(new Dimension(200, 200));
		// This client property is the key that findGauge, removeGauge and customize use to map a
		// component to its object.
		gauge.putClientProperty("oid", oid);
		gauge.addMouseListener(mouseAdapter);
		return gauge;
	}

	/**
	 * A disabled light-gray gauge with blank title and units. It carries ID(0, 0) and the
	 * "placeholder" flag, and keeps the mouse listener so its menu still works.
	 */
	private AbstractGauge makeGaugePlaceholder() {
		Radial gauge = new Radial();
		gauge.setEnabled(false);
		gauge.setPreferredSize(new Dimension(200,200));
		gauge.setLcdVisible(false);
		gauge.setLedVisible(false);
		gauge.setLcdThresholdVisible(false);
		gauge.setBackgroundColor(BackgroundColor.LIGHT_GRAY);
		gauge.setFrameVisible(false);
		gauge.setTitle(" ");
		gauge.setUnitString(" ");
		gauge.setPostsVisible(false);
		gauge.putClientProperty("oid", new ID(0, 0));
		gauge.putClientProperty("placeholder", true);
		gauge.addMouseListener(mouseAdapter);
		return gauge;
	}

	private void updateGaugeState(ID oid) {
		// Uses the same NaN and out-of-range rules as makeGauge but animates the needle instead of
		// rebuilding. Thresholds and sections are not re-read here.
		AbstractGauge gauge = findGauge(oid);
		if (gauge == null) {
			return;
		}
		Pair<Float,Float> range = Helper.getSignalRanges(oid);
		float value = Helper.getCurrentValueOf(oid);
		value = Float.isNaN(value) ? 0f : value;
		final boolean outofRange = Helper.isValidRange(range) && (value < range.getFirst() || value > range.getSecond());
		((Radial) gauge).setValueAnimated(value);
		gauge.getModel().setLedVisible(outofRange);
		gauge.setLedBlinking(outofRange);
	}

	private AbstractGauge findGauge(ID oid) {
		// The membership check lets events for unrelated objects return before the scan over the
		// children.
		if (oid == null || !model.contains(oid)) {
			return null;
		}
		for (Component c: getComponents()) {
			if (c instanceof AbstractGauge && oid.equals(((AbstractGauge) c).getClientProperty("oid"))) {
				return ((AbstractGauge) c);
			}
		}
		return null;
	}

	/**
	 * Non-right clicks are ignored. The source is always a gauge, since this adapter is added only
	 * to gauges and placeholders.
	 */
	class GaugeMouseAdapter extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (!Helper.isRightClick(e)) {
				return;
			}
			JComponent component = (JComponent) e.getSource();
			showContextMenu(component);
		}
	}

	/**
	 * Restricts the selection dialog to objects of these types within the current target.
	 */
	class ThisObjectFilter extends ImageObjectTypeFilter {
		public ThisObjectFilter() {
			super(Context.getCurrentTarget(),
				Lists.newArrayList(ObjectType.LINE, ObjectType.FERTSITE, ObjectType.FILTERSITE, ObjectType.WATERSOURCE,
							ObjectType.DAVIS, ObjectType.SENSORSITE, ObjectType.SENSOR, ObjectType.WATERMETER,
							ObjectType.VIRTWATERMETER, ObjectType.FERTMETER, ObjectType.DP, ObjectType.PM));
		}

		@Override
		public boolean accept(ID id) {
			if (id.isTypeOf(ObjectType.LINE)) {
				Line line = (Line) Context.getImage().getObject(id);
				if (line.getWaterMeter() != null) {
					return true;
				}
				if (line.getPressureMeter() != null) {
					return true;
				}
				FertSite site = line.getLocalFertSite();
				if (site != null && !site.getFertMeterIds().isEmpty()) {
					return true;
				}
				FilterSite fsite = line.getLocalFilterSite();
				if (fsite != null && fsite.getDpSensor() != null) {
					return true;
				}
				return false;
			}
			return super.accept(id);
		}
	}

	@Override
	public GadgetConfig getGadgetConfig() {
		return config;
	}
}
