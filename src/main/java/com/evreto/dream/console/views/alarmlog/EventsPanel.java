/*
 * Swing view that shows the last 24 hours of system events for all of the user's targets in a
 * sortable, auto-filtering table backed by EventsModel, with a row counter. prepareToDisplay
 * builds the components, wraps the model in FilterableWrapper, installs the filter header and
 * starts a Fetcher. Each Fetcher queries AnalysisFacade in the background and loads the result
 * into the model only if it is still the most recently created Fetcher, so a slower earlier query
 * cannot overwrite a newer one. A change of user, context projects or locale starts a new Fetcher,
 * while live events reach the model through its own subscription.
 */
package com.evreto.dream.console.views.alarmlog;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.analysis.eventlog.FilterableWrapper;
import com.evreto.server.core.AnalysisFacade;
import com.evreto.server.core.data.SystemEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class EventsPanel extends ConsoleView {

	private EventsModel model;
	/**
	 * Set by each Fetcher's constructor; done() compares against it to discard superseded results.
	 */
	private Fetcher latest;
	private Localizer i18n = Context.getBean(Localizer.class);

	public EventsPanel() {
		prepareToDisplay();
	}

	@Override
	public void prepareToDisplay() {
		// Returns early once the inherited prepared flag is set.
		if (prepared)
			return;

		initComponents();

		model = new EventsModel();

		// Shows EventsModel's own row count, which is its target-filtered list rather than the
		// rows left after the header's auto-filter.
		model.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				counterLabel.setText(String.format(
						i18n.getString("EventsPanel.counter.text"), model.getRowCount()));
			}
		});

		table.setModel(new FilterableWrapper(model));

		table.getTableHeader().setReorderingAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setNonContiguousCellSelection(false);
		table.setRowHeight(25);
		table.setNestedTableHeader(true);
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setPreferredSize(
				new Dimension(table.getColumnModel().getTotalColumnWidth(), 25));
		
		// The new header replaces the one sized above, so its preferred size is set again at 323.
		AutoFilterTableHeader header = new AutoFilterTableHeader(table);
		header.setShowFilterIcon(true);
		header.setAllowMultipleValues(true);
		header.setAutoFilterEnabled(true);
		header.setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), 25));

		table.setTableHeader(header);

		// Initial sort is on column 1, which holds SystemEvent objects.
		table.sortColumn(1, true, false);

		// done() calls pack again after setData, because setData fires a structure change after
		// which the table can rebuild its columns and lose these widths.
		pack();

		// Subscribes handleUpdates and handleLocaleChange.
		AnnotationProcessor.process(this);

		new Fetcher().execute();

	}

	private void pack() {
		TableColumnModel cmodel = table.getColumnModel();
		// Equal minimum and maximum widths fix columns 0 to 3 at 60, 120, 150 and 120 pixels;
		// columns 4 to 6 share the remaining width.
		cmodel.getColumn(0).setMaxWidth(60);
		cmodel.getColumn(0).setMinWidth(60);
		cmodel.getColumn(1).setMaxWidth(120);
		cmodel.getColumn(1).setMinWidth(120);
		cmodel.getColumn(2).setMaxWidth(150);
		cmodel.getColumn(2).setMinWidth(150);
		cmodel.getColumn(3).setMaxWidth(120);
		cmodel.getColumn(3).setMinWidth(120);
	}

	class Fetcher extends SwingWorker<List<SystemEvent>, Void> {

		private SpinningDialWaitIndicator waiter;

		public Fetcher() {
			// The indicator covers the panel while the query runs, and done() disposes of it in
			// its finally block whatever the outcome.
			waiter = new SpinningDialWaitIndicator(EventsPanel.this);
			latest = this;
		}

		@Override
		protected List<SystemEvent> doInBackground() throws Exception {
			AnalysisFacade analysis = Context.getBean(AnalysisFacade.class);

			long until = System.currentTimeMillis();
			// 24 * 3600 * 1000 = 86,400,000 ms, one day back from now, which fits in an int.
			long from = until - (24 * 3600 * 1000);

			List<ID> targets = Context.getApplication().getUserContext()
					.getAllTargetsIds();

			// With no targets, no query is made; setData then receives an empty list and clears
			// the table.
			if (targets.isEmpty())
				return Lists.newArrayList();

			// Passes the default locale as a string such as "en_US".
			return analysis.querySystemEvents(from, until, true, targets, null,
					null, null, null, Locale.getDefault().toString());
		}

		protected void done() {
			try {
				List<SystemEvent> result = get();
				// A superseded Fetcher drops its result, but an exception from its get() still
				// reaches the catch below.
				if (latest == this) {
					model.setData(result);
					pack();
				}
			} catch (Exception e) {
				// The failure is logged and shown to the user, and the model keeps its previous
				// contents.
				Logger.getLogger(getClass()).error(e.getMessage(), e);
				Helper.displayException(e);
			} finally {
				waiter.setVisible(false);
				waiter.dispose();
			}
		}

	}

	@EventTopicPatternSubscriber(topicPattern = "USER_CHANGED|CHANGE_CONTEXT_PROJECTS")
	public void handleUpdates(String topic, Object o) {
		// The topic and payload are ignored; any matching topic triggers a full reload.
		new Fetcher().execute();
	}
	
	@Override
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		// Only the title depends on the bundle; refetching brings events localized through the
		// query's locale argument.
		initComponentsI18n();
		new Fetcher().execute();
	}

	private void initComponents() {
		panel1 = new JPanel();
		title = new JLabel();
		counterLabel = new JLabel();
		scrollPane = new JScrollPane();
		table = new SortableTable();

		CellConstraints cc = new CellConstraints();

		// Row 2 is the 20dlu title and counter strip, and row 4 grows to hold the table.
		setLayout(new FormLayout("$rgap, default:grow, $rgap",
				"2dlu, fill:20dlu, 2dlu, fill:default:grow, $lgap"));

		panel1.setLayout(new FormLayout("default:grow, default",
				"fill:default:grow"));

		title.setFont(new Font("Dialog", Font.BOLD, 16));
		title.setForeground(Color.gray);
		title.setIcon(null);

		panel1.add(title, cc.xy(1, 1, CellConstraints.LEFT,
				CellConstraints.DEFAULT));

		counterLabel.setText("0");
		counterLabel.setForeground(Color.gray);
		panel1.add(counterLabel, cc.xy(2, 1, CellConstraints.RIGHT,
				CellConstraints.FILL));

		add(panel1, cc.xy(2, 2));

		scrollPane.setViewportView(table);
		add(scrollPane, cc.xy(2, 4));

		initComponentsI18n();
	}

	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		title.setText(bundle.getString("EventsPanel.title.text"));
	}

	private JPanel panel1;
	private JLabel title;
	private JLabel counterLabel;
	private JScrollPane scrollPane;
	private SortableTable table;

}
