/*
 * Builds the right-click menus for analysis charts and the sensor tree, then carries out the
 * chosen action. showPopupMenu and showBarChartPopupMenu first store the model and point nearest
 * the mouse in selectedModel and selectedPoint. They then pick one of three menus: a chart-wide
 * menu when no point was found, a bookmark menu when the point carries the chart's bookmark
 * highlight, and a sensor menu otherwise. Menu listeners run later and read those fields at click
 * time, so each action works on whatever the most recent popup call stored. Bookmark point lists
 * change only after the AnalysisFacade call returns, and a DataException is logged and shown
 * rather than thrown.
 */
package com.evreto.dream.console.views.analysis;

import com.google.common.collect.Lists;
import com.jidesoft.chart.event.PointDescriptor;
import com.jidesoft.chart.model.ChartCategory;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.style.ChartStyle;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;
import com.evreto.dream.console.actions.ScreenCaptureAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.prefs.AnalysisPreferencesDialog;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.ColorPicker;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.views.analysis.chart.AnalysisBookmarkPoint;
import com.evreto.dream.console.views.analysis.chart.AnalysisChart;
import com.evreto.dream.console.views.analysis.chart.AnalysisChartModel;
import com.evreto.dream.console.views.analysis.chart.AnalysisModel;
import com.evreto.dream.console.views.analysis.chart.ConsumptionModel;
import com.evreto.dream.console.views.analysis.chart.DigitalChart;
import com.evreto.dream.console.views.analysis.chart.Step;
import com.evreto.server.core.AnalysisFacade;
import com.evreto.server.core.data.Bookmark;
import com.evreto.server.core.data.DataException;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ChartMenuActionManager {

	private Localizer i18n = Context.getLocalizer();
	private Logger log = Logger.getLogger(getClass());
	private AnalysisFacade analyzer = Context.getBean(AnalysisFacade.class);
	/**
	 * Point under the mouse for the current popup; null means no point was found and the
	 * chart-wide menu is used. Bookmark actions cast it to AnalysisBookmarkPoint.
	 */
	private ChartPoint selectedPoint;
	/**
	 * Model nearest the mouse for the current popup. Sensor, axis, bookmark and color actions read
	 * it when the item is clicked, not when the menu is built.
	 */
	private AnalysisModel selectedModel;
	/**
	 * Chooses which items appear: thresholds, preferences, axis moves and line-chart bookmarks are
	 * offered only for Analog, or for RawData on a non-digital chart. It also chooses how Clear
	 * Chart resets the drop adapter.
	 */
	private AnalysisType analysisType;

	public ChartMenuActionManager(AnalysisType analysisType) {
		this.analysisType = analysisType;
	}

	
	/**
	 * Finds the model and point nearest the mouse, then shows the matching menu at the event's
	 * position on its source component.
	 */
	public void showPopupMenu(MouseEvent mouseEvent, final AnalysisChart sensorChart, final ChartDropAdapter dropAdapter) {
		Point mousePoint = sensorChart.getMousePosition();
		// Both fields are cleared first so a selection left over from an earlier popup cannot
		// reach this menu's actions.
		selectedModel = null;
		selectedPoint = null;
		selectedModel = sensorChart.getNeareastModel(mousePoint);

		// A point is looked up only inside a model that was found, so a null model always leads to
		// the chart-wide menu.
		if (selectedModel != null)
			selectedPoint = sensorChart.getNearestPoint(mousePoint, selectedModel);
		
		JPopupMenu menu = null;
		if (selectedPoint == null)
			menu = getChartMenu(sensorChart, dropAdapter, mousePoint);
		else if (selectedPoint.isHighlight(sensorChart.getBookmarkHighlight())) {
			menu = getBookmarkMenu(sensorChart);
		}
		else
			menu = getSensorMenu(sensorChart, dropAdapter, selectedModel.getShowThresholds(), mousePoint);
		
		menu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
	}
	

	/**
	 * Builds a menu for one sensor across every chart in adapters that holds a model for that ID.
	 * The actions then apply to each matching chart/model pair rather than to selectedModel.
	 */
	public void showSensorTreeMenu(MouseEvent mouseEvent, final ID sensorId, Map<AnalysisChart, ChartDropAdapter> adapters) {
		JPopupMenu menu = new JPopupMenu();

		final List<Pair<AnalysisChart, AnalysisModel>> found = Lists.newArrayList();
		boolean hasDigitalCharts = false;
		
		for (AnalysisChart chart : adapters.keySet()) {
			AnalysisModel m = chart.getModel(sensorId);
			if (m != null) {
				found.add(new Pair<AnalysisChart, AnalysisModel>(chart, m));
				if (chart instanceof DigitalChart) 
					hasDigitalCharts = true;
			}
		}

		// If no chart shows the sensor, no menu is shown at all.
		if (found.isEmpty())
			return;
		
		// The checkbox state comes from the first pair only, and clicking applies its inverse to
		// every pair. For example, if the first pair is true and the second false, the box shows
		// checked and a click sets both to false, which brings them back in step.
		final boolean showThresholds = found.get(0).getSecond().getShowThresholds();
		
		// In RawData, a single digital chart among the matches is enough to hide the threshold and
		// preferences items for all of them.
		if (analysisType == AnalysisType.Analog || (analysisType == AnalysisType.RawData && !hasDigitalCharts)) {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem();
			item.setSelected(showThresholds);
			item.setText(i18n.getString("menu.ctx.SHOW_THRESHOLDS"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showThresholdActionPerformed(found, !showThresholds);
				}
			});
			menu.add(item);
			
			JMenuItem menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.PREFS"));
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new AnalysisPreferencesDialog(sensorId).setVisible(true);
				}
			});
			menu.add(menuItem);
		}

		JMenuItem menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.SET_COLOR"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSensorColorActionPerformed(found);
			}
		});
		menu.add(menuItem);
		// The same variable is reused for the next item; each item keeps its own listener.
		menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.REMOVE_FROM_CHART"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sensorRemoveActionPerformed(found, adapters);
			}
		});
		menu.add(menuItem);
		
		menu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
	}

	/**
	 * Bar-chart version of showPopupMenu. It first hit-tests the bars and falls back to the
	 * nearest-model search only when the mouse is not over a bar.
	 */
	public void showBarChartPopupMenu(MouseEvent mouseEvent, final AnalysisChart chart, FertDisplayType fertDisplayType, final ConsumptionAnalysisPanel panel) {
		Point mousePoint = chart.getMousePosition();
		selectedModel = null;
		selectedPoint = null;
		PointDescriptor pd = chart.containingBar(mousePoint);
		if (pd != null) {
			// A bar hit supplies its point and model directly from the descriptor, with the model
			// cast to AnalysisChartModel.
			selectedPoint = (ChartPoint) pd.getChartable();
			selectedModel = (AnalysisChartModel) pd.getModel();
		}
		else {
			selectedModel = chart.getNeareastModel(mousePoint);
			if (selectedModel != null)
				selectedPoint = chart.getNearestPoint(mousePoint, selectedModel);
		}
		
		JPopupMenu menu = null;
		if (selectedPoint == null)
			menu = getBarChartMenu(chart, panel);
		else if (selectedPoint.isHighlight(chart.getBookmarkHighlight())) {
			menu = getBookmarkMenu(chart);
		}
		else
			menu = getBarChartSensorMenu(chart, fertDisplayType);
		
		menu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
	}
	
	/**
	 * Menu for a clicked bookmark: edit its annotation, delete it, delete every point of the
	 * selected model, or delete the bookmarks of every model on the chart.
	 */
	private JPopupMenu getBookmarkMenu(final AnalysisChart sensorChart) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.MODIFY_ANNOTATION"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateBookmarkActionPerformed(sensorChart);
			}
		});
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.DELETE_BOOKMARK"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				deleteBookmarkActionPerformed(sensorChart);
			}
		});
		menu.add(menuItem);
		menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.DELETE_SENSOR_BOOKMARKS"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				deleteSensorBookmarksActionPerformed(sensorChart);
			}
		});
		menu.add(menuItem);
		menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.DELETE_BOOKMARKS"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				deleteAllBookmarksActionPerformed(sensorChart);
			}
		});
		menu.add(menuItem);
		
		return menu;
	}

	private JPopupMenu getChartMenu(final AnalysisChart sensorChart, final ChartDropAdapter dropAdapter, final Point mousePoint) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.TAKE_SNAPSHOT"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				takeSnapshotActionPerformed(sensorChart);
			}
		});
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.CLEAR_CHART"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// IDs are read when the item is clicked, so they reflect the chart's contents at
				// that moment.
				List<ID> ids = sensorChart.getChartObjectId();
				// RawData removes only this chart's objects from the adapter; other types reset
				// every dropped object.
				if (analysisType == AnalysisType.RawData)
					dropAdapter.removeDroppedObjects(ids);
				else
					dropAdapter.resetDroppedObjects();
				sensorChart.clearChart();
			}
		});
		menu.add(menuItem);
		
		// clicks outside the plot area (on an axis) offer axis options
		if (mousePoint.x < sensorChart.getXStart() || mousePoint.x > sensorChart.getXEnd()) {
			// A click left of the plot area targets the left axis; a click right of it targets the
			// right axis.
			final boolean left = mousePoint.x < sensorChart.getXStart();
			menu.addSeparator();

			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.AXIS_FIT"));
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					AxisHelper.rescaleYAxis(sensorChart, left);
				}
			});
			menu.add(menuItem);

			// Only the right axis offers removal, and the item is disabled when AxisHelper reports
			// that the axis cannot be removed.
			if (!left) {
				menuItem = new JMenuItem();
				menuItem.setText(i18n.getString("menu.ctx.AXIS_REMOVE"));
				menuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						AxisHelper.removeRightAxis(sensorChart);
					}
				});
				menuItem.setEnabled(AxisHelper.canRemoveRightAxis(sensorChart));
				menu.add(menuItem);
			}
		}
		
		// Add Bookmark needs a nearest model that has a bookmark model, a known mouse position,
		// and a chart type that allows thresholds.
		if (selectedModel != null && mousePoint != null && (analysisType == AnalysisType.Analog || (analysisType == AnalysisType.RawData && !(sensorChart instanceof DigitalChart))) && selectedModel.getBookmarkModel() != null) {
			menu.addSeparator();
			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.ADD_BOOKMARK"));
			menuItem.setToolTipText(i18n.getString("menu.ctx.ADD_BOOKMARK"));
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addBookmarkActionPerformed(sensorChart, mousePoint);
				}
			});
			menu.add(menuItem);
		}
		

		return menu;
	}
	
	/**
	 * Enabled states are computed against selectedModel when the menu is built, but the move
	 * itself reads selectedModel again when the item is clicked.
	 */
	private void addAxisOptions(JPopupMenu menu, final AnalysisChart sensorChart) {
		JMenuItem menuItem;
		menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.AXIS_RIGHT"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AxisHelper.moveSignalToAxis(sensorChart, selectedModel, AxisHelper.Action.RIGHT);
			}
		});
		menuItem.setEnabled(AxisHelper.canMoveSignal(sensorChart, selectedModel, AxisHelper.Action.RIGHT));
		menu.add(menuItem);
		menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.AXIS_LEFT"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AxisHelper.moveSignalToAxis(sensorChart, selectedModel, AxisHelper.Action.LEFT);
			}
		});
		menuItem.setEnabled(AxisHelper.canMoveSignal(sensorChart, selectedModel, AxisHelper.Action.LEFT));
		menu.add(menuItem);
		menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.AXIS_HIDDEN"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AxisHelper.moveSignalToAxis(sensorChart, selectedModel, AxisHelper.Action.HIDDEN);
			}
		});
		menuItem.setEnabled(AxisHelper.canMoveSignal(sensorChart, selectedModel, AxisHelper.Action.HIDDEN));
		menu.add(menuItem);
	}

	/**
	 * Menu for a data point on a line chart. The threshold, axis and preferences items are skipped
	 * for digital charts and for analysis types other than Analog and RawData.
	 */
	private JPopupMenu getSensorMenu(final AnalysisChart sensorChart, final ChartDropAdapter dropAdapter, boolean showThresholds, final Point mousePoint) {
		JPopupMenu menu = new JPopupMenu();
		
		if (analysisType == AnalysisType.Analog || (analysisType == AnalysisType.RawData && !(sensorChart instanceof DigitalChart))) {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem();
			item.setSelected(showThresholds);
			item.setText(i18n.getString("menu.ctx.SHOW_THRESHOLDS"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// This overload toggles the stored selectedModel and ignores the
					// showThresholds value that was passed in to set the checkbox.
					showThresholdActionPerformed(sensorChart);
				}
			});
			menu.add(item);
			menu.addSeparator();

			addAxisOptions(menu, sensorChart);
			menu.addSeparator();
			
			JMenuItem menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.PREFS"));
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The preferences dialog opens for selectedModel's object ID as read at click
					// time.
					new AnalysisPreferencesDialog(selectedModel.getObjectId()).setVisible(true);
				}
			});
			menu.add(menuItem);
		}
			
		JMenuItem menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.SET_COLOR"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSensorColorActionPerformed(sensorChart);
			}
		});
		menu.add(menuItem);
		menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.REMOVE_FROM_CHART"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sensorRemoveActionPerformed(sensorChart, dropAdapter);
			}
		});
		menu.add(menuItem);

		menu.addSeparator();
		// Bookmarks can be added only when the model has a bookmark model to receive the new
		// point.
		if (selectedModel != null && selectedModel.getBookmarkModel() != null) {
			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.ADD_BOOKMARK"));
			menuItem.setToolTipText(i18n.getString("menu.ctx.ADD_BOOKMARK"));
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addBookmarkActionPerformed(sensorChart, mousePoint);
				}
			});
			menu.add(menuItem);
			menu.addSeparator();
		}
		
		menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.TAKE_SNAPSHOT"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				takeSnapshotActionPerformed(sensorChart);
			}
		});
		menu.add(menuItem);
		menu.addSeparator();
		
		return menu;
	}
	
	/**
	 * Lets the user edit the annotation of the clicked bookmark, starting from its current text,
	 * and stores it through addBookmarks.
	 */
	private void updateBookmarkActionPerformed(AnalysisChart sensorChart) {
		AnalysisBookmarkPoint bookmark = (AnalysisBookmarkPoint) selectedPoint;
		String annotation = (String) OptionPane.showInputDialog(
				sensorChart, i18n.getString("msg.input.BOOKMARK_DETAILS"),
				i18n.getString("msg.input.BOOKMARK_TITLE"),
				JOptionPane.QUESTION_MESSAGE, null, null, bookmark.getBookmark().getAnnotation());
		// A cancelled dialog or an empty entry leaves the bookmark untouched.
		if (StringUtils.isEmpty(annotation))
			return;
		log.info("updating bookmark for: " + selectedModel.getObjectId());
		try
		{
			// The annotation is set on the bookmark object held by the point before the facade
			// call, so the chart shows the edited bookmark.
			bookmark.getBookmark().setAnnotation(annotation);
			analyzer.addBookmarks(Arrays.asList(bookmark.getBookmark()));
		}
		catch (DataException ex)
		{
			log.error(ex.getMessage(), ex);
			ExceptionRenderer.display(ex);
		}
		
	}

	/**
	 * Deletes the clicked bookmark on the server, then removes its point from selectedModel cast
	 * to AnalysisChartModel.
	 */
	private void deleteBookmarkActionPerformed(AnalysisChart sensorChart) {
		log.info("deleting selected bookmark for: " + selectedModel.getObjectId());
		AnalysisBookmarkPoint bookmark = (AnalysisBookmarkPoint) selectedPoint;
		try
		{
			analyzer.deleteBookmarks(Arrays.asList(bookmark.getBookmark()));
			((AnalysisChartModel)selectedModel).removePoint(bookmark);
		} catch (DataException ex) {
			log.error(ex.getMessage(), ex);
			ExceptionRenderer.display(ex);
		}
	}

	/**
	 * Treats every point of selectedModel as a bookmark point, sends them all in one delete, then
	 * clears the model's points.
	 */
	private void deleteSensorBookmarksActionPerformed(AnalysisChart sensorChart) {
		log.info("deleting all bookmarks for: " + selectedModel.getObjectId());
		List<Bookmark> bookmarksList = new ArrayList<Bookmark>();
		AnalysisBookmarkPoint bookmark = null;
		for (Iterator<Chartable> points = selectedModel.iterator(); points.hasNext();) {
			bookmark = (AnalysisBookmarkPoint) points.next();
			bookmarksList.add(bookmark.getBookmark());
		}
		try {
			// Points are cleared only after the delete succeeds, so a DataException leaves the
			// chart unchanged.
			analyzer.deleteBookmarks(bookmarksList);
			((AnalysisChartModel)selectedModel).clearPoints();
		} catch (DataException ex) {
			log.error(ex.getMessage(), ex);
			ExceptionRenderer.display(ex);
		}
	}
	
	/**
	 * Deletes every bookmark on every model of the chart in a single facade call.
	 */
	private void deleteAllBookmarksActionPerformed(AnalysisChart sensorChart) {
		log.info("deleting all bookmarks");
		List<Bookmark> bookmarksList = new ArrayList<Bookmark>();
		AnalysisBookmarkPoint bookmark = null;
		// Collects the bookmarks of every model on the chart into one delete. Models without a
		// bookmark model are skipped.
		for (AnalysisModel model : sensorChart.getChartObjectModels()) {
			if (model.getBookmarkModel() == null)
				continue;
			for (Iterator<Chartable> points = model.getBookmarkModel().iterator(); points.hasNext();) {
				bookmark = (AnalysisBookmarkPoint) points.next();
				bookmarksList.add(bookmark.getBookmark());
			}
		}
		try {
			analyzer.deleteBookmarks(bookmarksList);
			// Bookmark models are cleared only after the delete succeeds; the null check repeats
			// the skip used while collecting.
			for (AnalysisModel model : sensorChart.getChartObjectModels())
				if (model.getBookmarkModel() != null)
					model.getBookmarkModel().clearPoints();
		} catch (DataException ex) {
			log.error(ex.getMessage(), ex);
			ExceptionRenderer.display(ex);
		}
	}
	
	/**
	 * Captures the chart as shown on screen: the visible rectangle keeps its size but is moved to
	 * the chart's screen position before ScreenCaptureAction runs.
	 */
	private void takeSnapshotActionPerformed(AnalysisChart sensorChart) {
		Rectangle rect = sensorChart.getVisibleRect();
		rect.setLocation(sensorChart.getLocationOnScreen());
		new ScreenCaptureAction(rect).execute();
	}

	private void showThresholdActionPerformed(AnalysisChart sensorChart) {
		// Flips selectedModel's threshold flag, then passes the new value to the chart and
		// rescales the Y axis.
		selectedModel.setShowThresholds(!selectedModel.getShowThresholds(), true);
		sensorChart.showThresholds(selectedModel.getShowThresholds(), selectedModel);
		sensorChart.rescaleYAsix();
	}
	

	/**
	 * Sets the same threshold flag on every pair and updates each chart in turn, so charts that
	 * started out different end up the same.
	 */
	private void showThresholdActionPerformed(List<Pair<AnalysisChart, AnalysisModel>> found, boolean showThresholds) {
		for (Pair<AnalysisChart, AnalysisModel> pair : found) {
			AnalysisChart chart = pair.getFirst();
			AnalysisModel model = pair.getSecond();
			model.setShowThresholds(showThresholds, true);
			chart.showThresholds(model.getShowThresholds(), model);
			chart.rescaleYAsix();
		}
	}

	
	/**
	 * Asks for a new line color for selectedModel, starting from its current line color.
	 */
	private void setSensorColorActionPerformed(AnalysisChart sensorChart) {
		log.info("Setting new color for:" +selectedModel.getObjectId());
		ChartStyle style = sensorChart.getStyle(selectedModel);
		Color newColor = JColorChooser.showDialog(Context.getMainWindow(), i18n.getString("msg.input.CHOOSECOLOR") + selectedModel.getModelObjectName(), style.getLineColor());
		// JColorChooser.showDialog returns null on cancel, and then nothing changes.
		if (newColor == null) return;
		// The color is recorded in ColorPicker under the object ID as well as applied to this
		// chart.
		Context.getBean(ColorPicker.class).put(selectedModel.getObjectId(), newColor);
		sensorChart.setSensorModelColor(selectedModel, newColor);
	}

	/**
	 * The dialog starts from the first pair's color and records it once by object ID, then applies
	 * it to every matching chart.
	 */
	private void setSensorColorActionPerformed(List<Pair<AnalysisChart, AnalysisModel>> found) {
		AnalysisChart chart = found.get(0).getFirst();
		AnalysisModel model = found.get(0).getSecond();
		ChartStyle style = chart.getStyle(model);
		Color newColor = JColorChooser.showDialog(Context.getMainWindow(), i18n.getString("msg.input.CHOOSECOLOR") + model.getModelObjectName(), style.getLineColor());
		if (newColor == null) return;
		Context.getBean(ColorPicker.class).put(model.getObjectId(), newColor);
		for (Pair<AnalysisChart, AnalysisModel> pair : found) {
			pair.getFirst().setSensorModelColor(pair.getSecond(), newColor);
		}
	}

	/**
	 * Removes selectedModel from the chart and its ID from the drop adapter, so the adapter's
	 * record matches the chart.
	 */
	private void sensorRemoveActionPerformed(AnalysisChart sensorChart, final ChartDropAdapter dropAdapter) {
		sensorChart.removeAnalysisModel(selectedModel);
		dropAdapter.removeDroppedObjects(Lists.newArrayList(selectedModel.getObjectId()));
	}
	
	private void sensorRemoveActionPerformed(List<Pair<AnalysisChart, AnalysisModel>> found, final Map<AnalysisChart, ChartDropAdapter> adapters) {
		for (Pair<AnalysisChart, AnalysisModel> pair : found) {
			AnalysisChart chart = pair.getFirst();
			AnalysisModel model = pair.getSecond();
			chart.removeAnalysisModel(model);
			// Every chart in found came from adapters' key set, so this lookup has an adapter for
			// each pair.
			adapters.get(chart).removeDroppedObjects(Lists.newArrayList(model.getObjectId()));
		}
	}

	/**
	 * Creates a bookmark for selectedModel at the time under the mouse, tagged with the current
	 * target as device ID.
	 */
	private void addBookmarkActionPerformed(AnalysisChart sensorChart, Point mousePoint) {
		String annotation = OptionPane.showInputDialog(
				sensorChart, i18n.getString("msg.input.BOOKMARK_DETAILS"),
				i18n.getString("msg.input.BOOKMARK_TITLE"),
				JOptionPane.QUESTION_MESSAGE);
		// A cancelled dialog or an empty annotation creates nothing.
		if (StringUtils.isEmpty(annotation))
			return;
		log.info("creating new bookmark for: " + selectedModel.getObjectId());
		Bookmark bm = new Bookmark();
		bm.setDeviceID(Context.getCurrentTarget().toString());
		bm.setObjectID(selectedModel.getObjectId().toString());
		bm.setAnnotation(annotation);
		Point2D rp = sensorChart.calculateUserPoint(mousePoint);
		// The mouse position is converted to chart coordinates, and its X value, cast to long,
		// becomes the time. For example, a user X of 1699.7 is stored as 1699.
		bm.setTime((long) rp.getX());
		try
		{
			analyzer.addBookmarks(Arrays.asList(bm));
			// The point is added to the bookmark model only after the server accepts the bookmark,
			// and it carries the chart's bookmark highlight so later popups recognise it as a
			// bookmark.
			AnalysisBookmarkPoint bp = new AnalysisBookmarkPoint(bm, sensorChart);
			bp.setHighlight(sensorChart.getBookmarkHighlight());
			selectedModel.getBookmarkModel().addPoint(bp);
		} 
		catch (DataException ex) {
			log.error(ex.getMessage(), ex);
			ExceptionRenderer.display(ex);
		}
	}

	/**
	 * Chart-wide menu for bar charts; here Clear Chart resets the panel's perspective instead of
	 * working through a drop adapter.
	 */
	private JPopupMenu getBarChartMenu(final AnalysisChart sensorChart, final ConsumptionAnalysisPanel panel) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.TAKE_SNAPSHOT"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				takeSnapshotActionPerformed(sensorChart);
			}
		});
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.CLEAR_CHART"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.resetPerspective();
			}
		});
		menu.add(menuItem);
		
		return menu;
	}
	
	/**
	 * Menu for a clicked bar: Add Bookmark appears only for BY_VOLUME, and Take Snapshot always
	 * appears.
	 */
	private JPopupMenu getBarChartSensorMenu(final AnalysisChart chart, FertDisplayType fertDisplayType) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem menuItem = null;

		if (fertDisplayType == FertDisplayType.BY_VOLUME) {
			menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.ctx.ADD_BOOKMARK"));
			menuItem.setToolTipText(i18n.getString("menu.ctx.ADD_BOOKMARK"));
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addConsumptionBookmarkActionPerformed(chart);
				}
			});
			menu.add(menuItem);
			menu.addSeparator();
		}
		
		menuItem = new JMenuItem();
		menuItem.setText(i18n.getString("menu.ctx.TAKE_SNAPSHOT"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				takeSnapshotActionPerformed(chart);
			}
		});
		menu.add(menuItem);
		menu.addSeparator();

		
		return menu;
	}

	/**
	 * Adds a bookmark to the consumption bar under selectedPoint. The time comes from the Step in
	 * the point's X category rather than from the mouse position.
	 */
	private void addConsumptionBookmarkActionPerformed(AnalysisChart sensorChart) {
		Localizer i18n = Context.getLocalizer();
		String annotation = OptionPane.showInputDialog(
				sensorChart, i18n.getString("msg.input.BOOKMARK_DETAILS"),
				i18n.getString("msg.input.BOOKMARK_TITLE"),
				JOptionPane.QUESTION_MESSAGE);
		if (StringUtils.isEmpty(annotation))
			return;
		log.info("creating new bookmark for: " + selectedModel.getObjectId());
		Bookmark bm = new Bookmark();
		bm.setDeviceID(Context.getCurrentTarget().toString());
		bm.setObjectID(selectedModel.getObjectId().toString());
		bm.setAnnotation(annotation);
		// The point's X value is assumed to be a category holding a Step, and selectedModel is
		// assumed to be a ConsumptionModel.
		@SuppressWarnings("unchecked")
		ChartCategory<Step> category = (ChartCategory<Step>) selectedPoint.getX();
		ConsumptionModel consumptionModel = (ConsumptionModel) selectedModel;
		// Step.getValue takes the model's compared flag, so a compared model and a plain one can
		// yield different times for the same category.
		bm.setTime((long) category.getValue().getValue(consumptionModel.isCompared()));
		try
		{
			Context.getBean(AnalysisFacade.class).addBookmarks(Arrays.asList(bm));
			// The bookmark point is built from the category position, both compare flags and the
			// model's index among the model count, and is added only after the server accepts the
			// bookmark.
			AnalysisBookmarkPoint bp = AnalysisBookmarkPoint.createConsumptionBookmark(bm, selectedPoint.getX().position(), sensorChart, category.getValue().hasCompared(), consumptionModel.isCompared(), consumptionModel.getNumberOfModels(), consumptionModel.getModelIdx());
			bp.setHighlight(sensorChart.getBookmarkHighlight());
			selectedModel.getBookmarkModel().addPoint(bp);
		} 
		catch (DataException ex) {
			log.error(ex.getMessage(), ex);
			ExceptionRenderer.display(ex);
		}
	}
	
}
