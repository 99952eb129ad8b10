/*
 * Lays out the program gantt view, with a tree table on the left and a gantt chart on the right
 * whose scale area is refitted to the chart width. The tree table's column header stacks an extra
 * header panel above the table's own header. The framework calls the create and customize hooks
 * while it builds the pane. The chart's scroll pane gets a resize listener that calls
 * adjustScaleArea, which reads the model range and the scale periods. setPopup and setTimeRange
 * only forward to the header panel built in createTableHeaderComponent, so that hook must run
 * before either is called.
 */
package com.evreto.dream.console.views.plan.program.gantt;

import com.jidesoft.gantt.DefaultGanttEntry;
import com.jidesoft.gantt.GanttChart;
import com.jidesoft.gantt.GanttChartPane;
import com.jidesoft.gantt.GanttModel;
import com.jidesoft.grid.SortableTreeTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.range.Range;
import com.jidesoft.range.TimeRange;
import com.jidesoft.scale.Period;
import com.jidesoft.scale.ScaleArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableModel;

/**
 * ProgramGanttChartPane provides the gantt scale header and combination of gantt table on the left and the gantt chart
 * on the right.
 *
 * @see GanttChart
 * @see DefaultGanttEntry
 */
@SuppressWarnings("restriction")
public class ProgramGanttChartPane extends GanttChartPane<Date, DefaultGanttEntry<Date>> {

	private GanttHeaderPanel headerPanel;

	public ProgramGanttChartPane(GanttModel<Date, DefaultGanttEntry<Date>> ganttModel) {
		super(ganttModel);
	}
	
	public void setPopup(JidePopup popup) {
		headerPanel.setPopup(popup);
	}
	
	public void setTimeRange(TimeRange range) {
		headerPanel.setTimeRange(range);
	}

	/**
	 * Adjust the scale area according to the size of the chart.
	 */
	public void adjustScaleArea() {
		GanttChart<Date, DefaultGanttEntry<Date>> chart = getGanttChart();
		// A zero width leaves nothing to fit the periods into; the resize listener calls again
		// once the chart has a size.
		if (chart.getWidth() == 0) { // just return if the chart is not visible
			return;
		}
		ScaleArea<Date> scaleArea = chart.getScaleArea();
		Range<Date> range = chart.getModel().getRange();
		// Picks visible periods so the whole model range spans the chart's current pixel width.
		scaleArea.setVisiblePeriodsToFit(range.lower(), range.upper(), chart.getWidth());

		List<Period> all = chart.getModel().getScaleModel().getPeriods();
		// Keeps every period from the smallest visible one to the end of the scale model's list,
		// so the header shows that level and those listed after it.
		chart.getScaleArea().setVisiblePeriods(all.subList(all.indexOf(scaleArea.getSmallestVisiblePeriod()), all.size()));
	}

	@Override
	protected JComponent createTableHeaderComponent() {
		JComponent component = super.createTableHeaderComponent();
		// Created here so the header panel sits inside the framework's header component, which
		// createTreeTable places above the table header.
		headerPanel = new GanttHeaderPanel();
		component.add(headerPanel);
		return component;
	}

	protected TreeTable createTreeTable(TableModel model, JComponent tableHeaderComponent) {
		TreeTable treeTable = new TreeTable() {
			private static final long serialVersionUID = 965739719543922408L;

			// Installs a panel as the scroll pane's column header view, with the header component
			// in the center and the table's own header at the bottom.
			protected void configureEnclosingScrollPane() {
				Container p = getParent();
				if (p instanceof JViewport) {
					Container gp = p.getParent();
					if (gp instanceof JScrollPane) {
						JScrollPane scrollPane = (JScrollPane) gp;
						// Make certain we are the viewPort's view and not, for
						// example, the rowHeaderView of the scrollPane -
						// an implementor of fixed columns might do this.
						JViewport viewport = scrollPane.getViewport();
						if (viewport == null || viewport.getView() != this) {
							return;
						}
						JPanel panel = new JPanel(new BorderLayout()) {

							private static final long serialVersionUID = -7010154738720761547L;

							@Override
							public Dimension getPreferredSize() {
								Dimension size = super.getPreferredSize();
								// Forces the header height to the chart scale area's preferred
								// height so the table's header band and the chart's scale header
								// match; the width stays the panel's own.
								Dimension scaleSize = ProgramGanttChartPane.this.getGanttChart().getScaleArea().getPreferredSize();
								size.height = scaleSize.height;
								return size;
							}
						};
						panel.add(tableHeaderComponent, BorderLayout.CENTER);
						panel.add(getTableHeader(), BorderLayout.PAGE_END);
						scrollPane.setColumnHeaderView(panel);

						Border border = scrollPane.getBorder();
						// Only a missing or look-and-feel border is replaced, so a border set by
						// code is kept.
						if (border == null || border instanceof UIResource) {
							Border scrollPaneBorder = UIManager.getBorder("Table.scrollPaneBorder");
							if (scrollPaneBorder != null) {
								scrollPane.setBorder(scrollPaneBorder);
							}
						}
					}
				}
			}

			public boolean getScrollableTracksViewportHeight() {
				// Stretches the table to fill the viewport only while the viewport is taller than
				// its rows; for example, a 400 px viewport over 250 px of rows fills all 400, and
				// taller content scrolls instead.
				return getParent() instanceof JViewport && (getParent().getHeight() > getPreferredSize().height);
			}

			public Dimension getPreferredScrollableViewportSize() {
				Dimension size = super.getPreferredScrollableViewportSize();
				// Never asks for more width than the table's preferred width; the height comes
				// from the superclass.
				return new Dimension(Math.min(getPreferredSize().width, size.width), size.height);
			}
		};

		treeTable.setShowTreeLines(false);
		treeTable.setShowLeafNodeTreeLines(false);
		treeTable.putClientProperty("TreeTable.paintTreeLineOnTreeTable", false);

		// make sure treeTable actual model is sortable
		setModelToTable(treeTable, model);

		treeTable.setShowsRootHandles(false);
		treeTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_LAST_COLUMN);

		return treeTable;
	}

	// Makes the tree table sortable only if its actual model is sortable
	private void setModelToTable(TreeTable treeTable, TableModel model) {
		treeTable.setModel(model);

		// Looks through any wrapping models for a SortableTreeTableModel and turns sorting on only
		// when one is found.
		boolean sortable = TableModelWrapperUtils.getActualTableModel(model, SortableTreeTableModel.class) != null;

		treeTable.setSortable(sortable);
	}

	protected Component customizeScrollPane(JScrollPane scrollPane) {
		Component component = super.customizeScrollPane(scrollPane);
		// Relies on the superclass returning the scroll pane itself, then applies the same border
		// rule as configureEnclosingScrollPane.
		JScrollPane pane = (JScrollPane) component;
		Border border = pane.getBorder();
		if (border == null || border instanceof UIResource) {
			Border scrollPaneBorder = UIManager.getBorder("Table.scrollPaneBorder");
			if (scrollPaneBorder != null) {
				pane.setBorder(scrollPaneBorder);
			}
		}
		return pane;
	}

	protected JScrollPane createScrollPane(Component cmpnt) {
		GanttChart<Date, DefaultGanttEntry<Date>> chart = getGanttChart();
		// Only the gantt chart's scroll pane gets the listener; other components use the
		// superclass pane unchanged.
		if (cmpnt == chart) {
			JScrollPane chartScroll = super.createScrollPane(cmpnt);
			ComponentAdapter listener = new ComponentAdapter() {
				// Showing is handled as a resize, so the scale is fitted when the pane first
				// appears as well as on each size change.
				public void componentShown(ComponentEvent e) {
					componentResized(e);
				}

				public void componentResized(ComponentEvent e) {
					adjustScaleArea();
				}
			};

			chartScroll.addComponentListener(listener);
			return chartScroll;
		}
		return super.createScrollPane(cmpnt);
	}

	protected GanttChart<Date, DefaultGanttEntry<Date>> createGanttChart(GanttModel<Date, DefaultGanttEntry<Date>> ganttModel) {
		return new GanttChart<Date, DefaultGanttEntry<Date>>(ganttModel, new ProgramScaleArea()) {
			// Tracking the viewport width makes the chart as wide as its viewport, so
			// adjustScaleArea fits the whole range into the visible width.
			public boolean getScrollableTracksViewportWidth() {
				return true;
			}
		};
	}
}
