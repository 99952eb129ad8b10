package com.evreto.dream.console.views.analysis;

import com.google.common.collect.Lists;
import com.jidesoft.range.TimeRange;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.models.CountModel;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.analysis.chart.MouseListenerDelegate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.Transferable;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The analog sensors tab of the analysis view: the target's sensors, by type or by site, to drag
 * onto the chart, the date range, and the chart of the dropped sensors over that range.
 */
public class SensorAnalysisPanel extends ConsoleView {
	private CountModel<ID> countable = new CountModel<ID>();
	private SensorsTreeModel treeModel = new SensorsTreeModel(countable);
	private JTree tree = new JTree(treeModel);
	private DateRangeSelectionPanel dateRangePanel;
	private SensorChartPanel chartPanel;

	@Override
	public void prepareToDisplay() {
		if (prepared) {
			activate(true);
			return;
		}
		dateRangePanel = new DateRangeSelectionPanel(new DateRangeAcceptor() {
			@Override
			public void handleDateRangeSelection(TimeRange range) {
				chartPanel.setSelectedTimeRange(range);
			}
		});
		chartPanel = new SensorChartPanel(countable, dateRangePanel.getSelectedTimeRange());
		chartPanel.prepareToDisplay();
		chartPanel.setupCrossHair(new MouseListenerDelegate());

		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setDragEnabled(true);
		tree.setTransferHandler(new SensorTransferHandler());
		tree.setCellRenderer(new SensorRenderer());

		final JToggleButton bySite = new JToggleButton(i18n.getString("SensorAnalysisPanel.bySite"));
		bySite.addActionListener(e -> treeModel.setSensorTypesActive(!bySite.isSelected()));

		JPanel left = new JPanel(new BorderLayout());
		left.add(dateRangePanel, BorderLayout.NORTH);
		left.add(new JScrollPane(tree), BorderLayout.CENTER);
		left.add(bySite, BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, chartPanel);
		split.setDividerLocation(dateRangePanel.getMinimumSize().width + 20);
		add(split, BorderLayout.CENTER);

		prepared = true;
		activate(true);
	}

	@Override
	public void activate(boolean activate) {
		super.activate(activate);
		treeModel.activate(activate);
		dateRangePanel.activate(activate);
		chartPanel.activate(activate);
	}

	@Override
	public void handleLocaleChange(String topic, Locale locale) {
		chartPanel.handleLocaleChange(topic, locale);
	}

	/**
	 * Drags the selected sensors, or all the sensors of a selected group.
	 */
	class SensorTransferHandler extends TransferHandler {
		@Override
		protected Transferable createTransferable(JComponent c) {
			List<ID> ids = Lists.newArrayList();
			TreePath[] paths = tree.getSelectionPaths();
			if (paths == null) {
				return null;
			}
			for (TreePath path : paths) {
				Object node = path.getLastPathComponent();
				if (node instanceof ID) {
					ids.add((ID) node);
				} else {
					for (int i = 0; i < treeModel.getChildCount(node); i++) {
						Object child = treeModel.getChild(node, i);
						if (child instanceof ID) {
							ids.add((ID) child);
						}
					}
				}
			}
			return ids.isEmpty() ? null : new TransferableIds(ids);
		}

		@Override
		public int getSourceActions(JComponent c) {
			return TransferHandler.COPY;
		}
	}

	/**
	 * Sensors by name, in bold while on the chart.
	 */
	class SensorRenderer extends DefaultTreeCellRenderer {
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			if (value instanceof ID) {
				ID id = (ID) value;
				super.getTreeCellRendererComponent(tree, Helper.id2dispay(id, true), selected, expanded, leaf, row, hasFocus);
				setIcon(images.getIconFor(id));
				setFont(tree.getFont().deriveFont(treeModel.isSensorSelected(id) ? Font.BOLD : Font.PLAIN));
				return this;
			}
			return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		}
	}
}
