// Stand-in for GanttChartPane of the JIDE gantt library (commercial, not served here).
package com.jidesoft.gantt;

import com.jidesoft.grid.TreeTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A gantt model shown as its tree table on the left and its {@link GanttChart} on the right, the
 * chart under its scale area; the two scroll up and down together.
 */
public class GanttChartPane<T, E extends GanttEntry<T>> extends JPanel {

	private GanttModel<T, E> ganttModel;
	private final GanttChart<T, E> ganttChart;
	private final TreeTable treeTable;

	public GanttChartPane(GanttModel<T, E> ganttModel) {
		super(new BorderLayout());
		this.ganttModel = ganttModel;
		ganttChart = createGanttChart(ganttModel);
		treeTable = createTreeTable(ganttModel.getTreeTableModel(), createTableHeaderComponent());
		ganttChart.setRowSource(treeTable);
		ganttChart.setRowHeight(treeTable.getRowHeight());

		JScrollPane tableScroll = createScrollPane(treeTable);
		JScrollPane chartScroll = createScrollPane(ganttChart);
		chartScroll.setColumnHeaderView(ganttChart.getScaleArea());
		tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		tableScroll.getVerticalScrollBar().setModel(chartScroll.getVerticalScrollBar().getModel());
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, customizeScrollPane(tableScroll), customizeScrollPane(chartScroll));
		split.setResizeWeight(0.3);
		add(split, BorderLayout.CENTER);
	}

	/** The component above the table header, level with the scale area. */
	protected JComponent createTableHeaderComponent() {
		return new JPanel(new BorderLayout());
	}

	/**
	 * Makes the table of the entries. Its header is as high as the scale area, so that its rows
	 * line up with the chart's; this default leaves the header component out.
	 */
	protected TreeTable createTreeTable(TableModel model, JComponent tableHeaderComponent) {
		TreeTable table = new TreeTable();
		table.setModel(model);
		table.setTableHeader(new JTableHeader(table.getColumnModel()) {
			@Override
			public Dimension getPreferredSize() {
				Dimension size = super.getPreferredSize();
				size.height = getGanttChart().getScaleArea().getPreferredSize().height;
				return size;
			}
		});
		return table;
	}

	protected GanttChart<T, E> createGanttChart(GanttModel<T, E> ganttModel) {
		return new GanttChart<T, E>(ganttModel, new com.jidesoft.scale.ScaleArea<T>());
	}

	protected JScrollPane createScrollPane(Component component) {
		return new JScrollPane(component);
	}

	protected Component customizeScrollPane(JScrollPane scrollPane) {
		return scrollPane;
	}

	public GanttChart<T, E> getGanttChart() {
		return ganttChart;
	}

	public TreeTable getTreeTable() {
		return treeTable;
	}

	public GanttModel<T, E> getGanttModel() {
		return ganttModel;
	}

	public void setGanttModel(GanttModel<T, E> ganttModel) {
		this.ganttModel = ganttModel;
		treeTable.setModel(ganttModel.getTreeTableModel());
		ganttChart.setModel(ganttModel);
	}

	public void setRowHeight(int rowHeight) {
		treeTable.setRowHeight(rowHeight);
		ganttChart.setRowHeight(rowHeight);
	}
}
