/*
 * Builds a tabbed panel for the current target. populate clears the pane and re-adds tabs from
 * Context's current target and device image: IO, schedule, visualization and meters tabs every
 * time, and filter, water source, sensor, interface and radiation tabs only when the target or
 * perspective calls for them. The Gantt and sequence views are created once and reused across
 * rebuilds, and they are active only while their own tab is selected; activate and the tab change
 * listener enforce this. Target and locale events rebuild the pane by deactivating and then
 * reactivating it. The custom color provider and tab UI draw the first IMPORTANT_TABS titles in
 * black and the rest in italics and a dark gray.
 */
package com.evreto.dream.console.views.plan.program;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.plaf.eclipse.Eclipse3xJideTabbedPaneUI;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.JideTabbedPane;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.TabbedPaneHelper;
import com.evreto.dream.console.views.io.IoContextPanel;
import com.evreto.dream.console.views.plan.program.gantt.GanttView;
import com.evreto.dream.console.views.plan.program.visual.SequenceView;
import com.evreto.dream.console.views.plan.radiation.RadiationSetsView;
import com.evreto.dream.console.views.status.filters.FilterSitesPanel;
import com.evreto.dream.console.views.status.interfaces.InterfacesStatusPanel;
import com.evreto.dream.console.views.status.sensors.SensorStatusPanel;
import com.evreto.dream.console.views.status.watersources.WaterSourceStatusPanel;
import com.evreto.server.core.DeviceImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.Collection;
import java.util.Locale;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.View;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class ContextView extends ConsoleView {
	/**
	 * Used by the tab change listener to log the title of each newly selected tab.
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());

	// Text color of the tabs that are not important
	private final Color CUST_FOREGROUND_COLOR = new Color(44, 44, 44);

	/**
	 * Created once in prepareToDisplay and re-added by every populate, so their state survives tab
	 * rebuilds.
	 */
	private GanttView ganttView;
	private SequenceView sequenceView;

	/**
	 * Number of leading tabs that are treated as important. The titles of the
	 * remaining tabs are painted in italics and in a lighter color.
	 */
	private final int IMPORTANT_TABS = 2;

	/**
	 * A single instance, so that the add and remove calls in activate act on the same listener
	 * object.
	 */
	private ThisChangeListener tabListener = new ThisChangeListener();
	private JideTabbedPane tabbedPane;
	/**
	 * Keeps the i18n title key of each tab with its view; populate, setShowNames and activate use
	 * it to find views by key and to iterate over them.
	 */
	private TabbedPaneHelper tabbedPaneHelper;

	/*
	 * Color provider for the tab background and foreground colors.
	 */
	private class CustomColorProvider implements JideTabbedPane.ColorProvider {

		private int importantTabs;

		// Constructor
		public CustomColorProvider(int importantTabs) {
			this.importantTabs = importantTabs;
		}

		// Method to get color of a certain tab
		public Color getBackgroundAt(int index) {
			// Every tab gets the same background color, whatever its index.
			return UIDefaultsLookup.getColor("DockableFrame.activeTitleBackground");
		}

		// Method to get the foreground of a certain tab (text color)
		public Color getForegroundAt(int index) {
			// index > importantTabs - 1 means index >= importantTabs; with 2, tabs 0 and 1 are
			// black and tabs 2 and up use CUST_FOREGROUND_COLOR.
			return (index > this.importantTabs - 1) ? CUST_FOREGROUND_COLOR : Color.BLACK;
		}

		// Gradient ratio used for the tab background
		public float getGradientRatio(int tabIndex) {
			return 0.86f;
		}

	}

	/*
	 * Tab UI that paints the tab titles, using italics for the tabs beyond the
	 * important ones.
	 */
	class CustomTabbedPaneUI extends Eclipse3xJideTabbedPaneUI {
		private int importantTabs;

		// Constructor
		public CustomTabbedPaneUI(int importantTabs) {
			this.importantTabs = importantTabs;
		}

		/**
		 * Chooses the font, cuts the title to fit the text rectangle and then paints it, either
		 * through the tab's text View or by drawing the string directly (rotated for side
		 * placements).
		 */
		protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex,
				String title, Rectangle textRect, boolean isSelected) {

			// Works on a copy of the Graphics so that font, color and transform changes do not
			// leak into later painting; the copy is disposed on every exit path.
			Graphics2D g2d = (Graphics2D) g.create();

			// first we derive our font for the tab in accord to our Graphics2D object
			if (isSelected && _tabPane.isBoldActiveTab()) {
				// The selected tab is bold only when the pane uses bold active tabs; tabs beyond
				// the important ones are also italic.
				if (tabIndex > this.importantTabs - 1)
					g2d.setFont(font.deriveFont(Font.ITALIC + Font.BOLD));
				else
					g2d.setFont(font.deriveFont(Font.BOLD));
			} else {
				if (tabIndex > this.importantTabs - 1)
					g2d.setFont(font.deriveFont(Font.ITALIC + Font.PLAIN));
				else
					g2d.setFont(font);
			}

			String actualText = title;

			// We first check if we need to ellipsis the string. According to our case we
			// either check the dimensions of the string with respect to the textRect.height
			// or with respect to the textRect.width.
			if (tabPlacement == SwingConstants.TOP || tabPlacement == SwingConstants.BOTTOM) {
				// With no horizontal room nothing is drawn, and the copy is disposed before
				// returning.
				if (textRect.width <= 0) {
					g2d.dispose();
					return;
				}

				// We fit the actualText to fit the tab width
				while (SwingUtilities.computeStringWidth(metrics, actualText) > textRect.width)
					// if contant is too long we take it until its not
					actualText = actualText.substring(0, actualText.length() - 1);

				// if the text was cropped we minus the last 2 chars and add '..'.
				if (!actualText.equals(title)) {
					// Example: "Irrigation" trimmed to "Irrig" becomes "Irr.."; if fewer than two
					// characters survive, the title is drawn empty.
					if (actualText.length() >= 2)
						actualText = actualText.substring(0, actualText.length() - 2) + "..";
					else
						actualText = "";
				}

			} else {
				if (textRect.height <= 0) {
					g2d.dispose();
					return;
				}

				// For left and right placement the text is rotated, so its width is measured
				// against textRect.height.
				while (SwingUtilities.computeStringWidth(metrics, actualText) > textRect.height)
					// if contant is too long we take it until its not
					actualText = actualText.substring(0, actualText.length() - 1);

				// if the text was cropped we minus the last 2 chars and add '..'.
				if (!actualText.equals(title)) {
					if (actualText.length() >= 2)
						actualText = actualText.substring(0, actualText.length() - 2) + "..";
					else
						actualText = "";
				}
			}

			// we get the text view for the final text
			View v = getTextViewForTab(tabIndex);
			// A non-null View (such as an HTML title) paints itself with the untrimmed title, so
			// the ellipsis logic above has no effect on it.
			if (v != null) {
				v.paint(g2d, textRect);
			} else {
				int mnemIndex = _tabPane.getDisplayedMnemonicIndexAt(tabIndex);
				// prepareToDisplay installs CustomColorProvider, so on this pane the enabled text
				// color comes from getForegroundAt.
				JideTabbedPane.ColorProvider colorProvider = _tabPane.getTabColorProvider();

				if (_tabPane.isEnabled() && _tabPane.isEnabledAt(tabIndex)) {
					if (colorProvider != null)
						g2d.setColor(colorProvider.getForegroundAt(tabIndex));
					else {
						// When no provider is set, a color the caller set (not a ColorUIResource)
						// takes precedence over the theme's active or inactive foreground.
						Color color = _tabPane.getForegroundAt(tabIndex);
						if (isSelected && showFocusIndicator()) {
							if (!(color instanceof ColorUIResource)) // the user set the color
								g2d.setColor(color);
							else
								g2d.setColor(_activeTabForeground);
						} else {
							if (!(color instanceof ColorUIResource)) // the user set the color
								g2d.setColor(color);
							else
								g2d.setColor(_inactiveTabForeground);
						}
					}
					// Horizontal tabs draw from the rectangle's left edge, with the baseline at
					// textRect.y plus the font ascent.
					if (tabPlacement == TOP || tabPlacement == BOTTOM) {
						JideSwingUtilities.drawStringUnderlineCharAt(_tabPane, g2d, actualText, mnemIndex, textRect.x,
								textRect.y + metrics.getAscent());
					} else {
						// The transform is saved so that the rotation does not affect anything
						// painted later.
						AffineTransform old = g2d.getTransform();
						g2d.translate(textRect.x, textRect.y);
						// RIGHT rotates the text 90 degrees clockwise and shifts by the rect
						// width; LEFT rotates it counterclockwise.
						if (tabPlacement == RIGHT) {
							g2d.rotate(Math.PI / 2);
							g2d.translate(0, -textRect.width);
						} else {
							g2d.rotate(-Math.PI / 2);
							g2d.translate(-textRect.height + metrics.getHeight() / 2 + _rectSizeExtend, 0);
						}
						JideSwingUtilities.drawStringUnderlineCharAt(_tabPane, g2d, actualText, mnemIndex, 0,
								(textRect.width - metrics.getHeight()) / 2 + metrics.getAscent());

						g2d.setTransform(old);
					}
				} else {
					// A disabled tab is drawn twice, first in a brighter and then in a darker
					// background color, offset by one pixel, so the title appears embossed.
					if (tabPlacement == TOP || tabPlacement == BOTTOM) {
						g2d.setColor(_tabPane.getBackgroundAt(tabIndex).brighter());
						JideSwingUtilities.drawStringUnderlineCharAt(_tabPane, g2d, actualText, mnemIndex, textRect.x,
								textRect.y + metrics.getAscent());
						g2d.setColor(_tabPane.getBackgroundAt(tabIndex).darker());
						JideSwingUtilities.drawStringUnderlineCharAt(_tabPane, g2d, actualText, mnemIndex, textRect.x - 1,
								textRect.y + metrics.getAscent() - 1);
					} else {
						AffineTransform old = g2d.getTransform();
						g2d.translate(textRect.x, textRect.y);
						if (tabPlacement == RIGHT) {
							g2d.rotate(Math.PI / 2);
							g2d.translate(0, -textRect.width);
						} else {
							g2d.rotate(-Math.PI / 2);
							g2d.translate(-textRect.height + metrics.getHeight() / 2 + _rectSizeExtend, 0);
						}

						g2d.setColor(_tabPane.getBackgroundAt(tabIndex).brighter());
						JideSwingUtilities.drawStringUnderlineCharAt(_tabPane, g2d, actualText, mnemIndex, 0,
								(textRect.width - metrics.getHeight()) / 2 + metrics.getAscent());
						g2d.setColor(_tabPane.getBackgroundAt(tabIndex).darker());
						// The one-pixel x offset is -1 for RIGHT and 1 for LEFT, matching the
						// opposite rotations.
						JideSwingUtilities.drawStringUnderlineCharAt(_tabPane, g2d, actualText, mnemIndex,
								tabPlacement == RIGHT ? -1 : 1,
								(textRect.width - metrics.getHeight()) / 2 + metrics.getAscent() - 1);
						g2d.setTransform(old);
					}
				}
			}

			g2d.dispose();

		}
	}

	public ContextView() {
		prepareToDisplay();
	}

	@Override
	public void prepareToDisplay() {
		// A second call does not rebuild any components; it only reactivates, which repopulates
		// the tabs.
		if (prepared) {
			activate(true);
			return;
		}

		initComponents();

		// Needs the tabbedPane created by initComponents.
		tabbedPaneHelper = new TabbedPaneHelper(tabbedPane);

		// Subscribes the annotated handlers for target and locale change events.
		AnnotationProcessor.process(this);

		tabbedPane.setTabPlacement(SwingConstants.TOP);
		tabbedPane.setTabShape(7);
		tabbedPane.setTabResizeMode(2);
		tabbedPane.setUseDefaultShowIconsOnTab(false);
		tabbedPane.setShowIconsOnTab(true);
		tabbedPane.setBoldActiveTab(true);
		tabbedPane.setTabColorProvider(new CustomColorProvider(IMPORTANT_TABS));
		// populate installs a fresh CustomTabbedPaneUI on each rebuild as well.
		tabbedPane.setUI(new CustomTabbedPaneUI(IMPORTANT_TABS));

		ganttView = new GanttView();
		ganttView.prepareToDisplay();

		sequenceView = new SequenceView();
		sequenceView.prepareToDisplay();

		// No tabs are added here; the pane stays empty until activate(true) calls populate.
		prepared = true;
	}

	@SuppressWarnings("unused")
	@EventTopicSubscriber(topic = "CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID deviceID) {
		// Turning off and then on unsubscribes, deactivates the child views and then rebuilds the
		// tabs for the new target.
		activate(false);
		activate(true);
	}

	@Override
	public void activate(boolean activate) {
		if (activate) {
			// populate runs first, so that the loop below activates the views of the rebuilt tabs.
			populate();
			AnnotationProcessor.process(this);
			tabbedPane.addChangeListener(tabListener);
		} else {
			// While inactive, the view also stops receiving target and locale events.
			AnnotationProcessor.unprocess(this);
			tabbedPane.removeChangeListener(tabListener);
		}

		// On activation the Gantt and sequence views are switched on only if their tab is
		// selected, and every other view follows the flag; on deactivation every view is switched
		// off.
		for (ConsoleView view : tabbedPaneHelper.getViews())
			if (view == ganttView && activate)
				view.activate(isViewSelected(ganttView));
			else if (view == sequenceView && activate)
				view.activate(isViewSelected(sequenceView));
			else
				view.activate(activate);
	}

	@SuppressWarnings("unused")
	@Override
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		// The rebuild gives the tabs titles in the new locale.
		activate(false);
		activate(true);
	}

	public void setShowNames(boolean showNames) {
		// The FMS_WMS tab exists only when populate found both a target and a device image.
		sequenceView.setShowNames(showNames);
		// findView returns null when no tab has this key, for example when populate found no
		// target.
		MetersView metersView = (MetersView) tabbedPaneHelper.findView("tabs.FMS_WMS");
		if (metersView != null)
			metersView.setShowNames(showNames);

	}

	private void populate() {
		// The selected tab's key is remembered so that the same tab can be reselected after the
		// rebuild.
		String i18nKey = tabbedPaneHelper.getSelectedTitleKey();

		boolean ioConextShowNames = false;
		// Settings are read from the old IO and meters panels before removeAll drops them, and
		// passed to their replacements; on the first run none exist, so they default to false.
		IoContextPanel ioContextPanel = (IoContextPanel) tabbedPaneHelper.findView("tabs.IO");
		if (ioContextPanel != null)
			ioConextShowNames = ioContextPanel.isShowNames();

		MetersView metersPanel = (MetersView) tabbedPaneHelper.findView("tabs.FMS_WMS");
		boolean includeFreeWm = false;
		boolean includeVirtualWm = false;

		if (metersPanel != null) {
			includeFreeWm = metersPanel.isIncludeFreeWm();
			includeVirtualWm = metersPanel.isIncludeVirtualWm();
		}

		// Clearing the pane, the UI and the helper together keeps the helper's view indices
		// consistent with the new tab order.
		tabbedPane.removeAll();
		tabbedPane.setUI(new CustomTabbedPaneUI(IMPORTANT_TABS));
		tabbedPaneHelper.reset();

		ID deviceID = Context.getCurrentTarget();
		DeviceImage image = Context.getImage();

		// Without a target or an image, the pane stays empty.
		if (deviceID != null && image != null) {
			// The LINE object IDs go to the IO panel and, when lines have filters, to the filters
			// panel.
			final Collection<ID> lines = image.getObjectIDs(ObjectType.LINE);

			tabbedPaneHelper.addTab("tabs.IO",
					images.getIcon("/fonts/ion4-ios-git-compare.16.90.90.90"),
					new IoContextPanel(lines, ioConextShowNames));

			tabbedPaneHelper.addTab("tabs.IRRIGATION_SCHEDULE",
					images.getIcon("/fonts/fa-clock-o.16.90.90.90"),
					ganttView);

			tabbedPaneHelper.addTab("tabs.PROGRAM_VISUALIZATION",
					images.getIcon("/fonts/fa-th.16.90.90.90"),
					sequenceView);

			// The order of the addTab calls sets the tab order, and so which tabs count as
			// important.
			if (Helper.linesHaveFilters(lines))
				tabbedPaneHelper.addTab("tabs.FILTERS",
						images.getIconFor(ObjectType.FILTERSITE),
						new FilterSitesPanel(deviceID, lines, false));

			// The water source tab needs both a water source and a water pump in the target.
			if (Helper.targetContains(deviceID, WaterSource.class) &&
					Helper.targetContains(deviceID, WaterPump.class))
				tabbedPaneHelper.addTab("tabs.WS",
						images.getIconFor(ObjectType.WATERSOURCE),
						new WaterSourceStatusPanel(deviceID));

			if (Helper.targetContains(deviceID, Sensor.class))
				tabbedPaneHelper.addTab("tabs.AS",
						images.getIconFor(ObjectType.SENSOR),
						new SensorStatusPanel(deviceID));

			if (Helper.targetContains(deviceID, Interface.class))
				tabbedPaneHelper.addTab("tabs.HWC",
						images.getIconFor(ObjectType.INTERFACE),
						new InterfacesStatusPanel(deviceID));

			tabbedPaneHelper.addTab("tabs.FMS_WMS",
					images.getIcon("/fonts/wi-barometer.16.90.90.90"),
					new MetersView(includeFreeWm, includeVirtualWm));

			if (Helper.isPerspectiveEnabled(Perspective.RADIATION)) {
				tabbedPaneHelper.addTab("tabs.RSET",
						images.getIconFor(ObjectType.RADIATIONSET),
						new RadiationSetsView());
			}

			// Example: if FILTERS was selected and the new target has no filtered lines, the key
			// is not found (-1), so the first tab, IO, is selected.
			int index = tabbedPaneHelper.indexOfView(i18nKey);
			tabbedPane.setSelectedIndex(index == -1 ? 0 : index);
		}
	}

	private boolean isViewSelected(ConsoleView view) {
		// Compares the selected index with the view's position in the pane; indexOfComponent gives
		// -1 for a view that is not present.
		return tabbedPane.getSelectedIndex() == tabbedPane.indexOfComponent(view);
	}

	class ThisChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {
			// On every selection change, the Gantt and sequence views are switched on or off to
			// match whether their tab is now selected.
			int current = tabbedPane.getSelectedIndex();
			// getSelectedIndex is -1 when nothing is selected, which is logged as "none".
			log.info(String.format("context view '%s'", current >= 0 ? tabbedPane.getTitleAt(current) : "none"));

			ganttView.activate(isViewSelected(ganttView));
			sequenceView.activate(isViewSelected(sequenceView));
		}
	}

	private void initComponents() {
		tabbedPane = new com.jidesoft.swing.JideTabbedPane();

		CellConstraints cc = new CellConstraints();

		// A single cell that grows both ways, so the tabbed pane fills the whole view.
		setLayout(new FormLayout(
				"default:grow",
				"fill:default:grow"));
		add(tabbedPane, cc.xy(1, 1));
	}
}
