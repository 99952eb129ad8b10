/*
 * Shows the water sources of the current target in a single-selection table, with a settings panel
 * beside it for the selected source whose class follows that source's mode. prepareToDisplay
 * builds the widgets once. Each activate(true) then rebuilds the split layout, reloads the model,
 * selects row 0 and subscribes the annotated handlers to the event bus, and activate(false)
 * unsubscribes them, so bus events reach this view only while it is active. Fields reported on
 * WATER_SOURCES_CHANGED collect in the changes set, which makes the view dirty and enables the
 * save and undo buttons. Save hands the set to SaveFieldsAction and undo hands it to
 * ReadFieldsAction, and each then clears the set and refreshes.
 */
package com.evreto.dream.console.views.plan.sources;

import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSplitPane;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.help.HelpBalloon;
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Tables;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * Main screen for water sources settings.
 * 
 */
public class SourcesView extends ConsoleView {

	private Logger log = Logger.getLogger(getClass());

	/**
	 * Fields reported changed since the last save, undo or refresh; being a set, a field reported
	 * twice is held once, and isDirty is true while it holds anything.
	 */
	private Set<ImageField> changes;

	private SourcesModel model;

	/**
	 * The mode panel now in modeHolder; replaced on each selection and null until the first one is
	 * built.
	 */
	private JPanel modePanel;

	private HelpBalloon helpBalloon;

	@Override
	public void prepareToDisplay() {
		// The prepared flag limits construction to the first call; later calls only refresh
		// through activate(true).
		if (prepared) {
			activate(true);
			return;
		}
		initComponents();
		initIcons();
		helpBalloon = new HelpBalloon(helpButton, "sources.html");
		modeHolder.setBorder(new DropShadowBorder(Color.black, 10, 0.25f, 20, true, true, true, true));
		model = new SourcesModel();
		table.setModel(model);
		table.getTableHeader().setReorderingAllowed(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		// Rows are twice the font size, for example a 12-point font gives 24-pixel rows; the
		// header below is given the same height.
		table.setRowHeight(table.getFont().getSize() * 2);
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.getTableHeader().setPreferredSize(
				new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
		// Editing needs a double click or the Enter key, so a single click only selects a row and
		// rebuilds the mode panel.
		table.setClickCountToStart(2);
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
				"startEditing");
		table.getSelectionModel().addListSelectionListener(new TableSelectionListener());
		// Height fits all rows plus two extra row heights, for example 3 rows of 24 px give
		// 3*24+48 = 120; the width of 10 leaves the real width to the layout.
		int height = table.getRowCount() * table.getRowHeight() + table.getRowHeight() * 2;
		setPreferredSize(new Dimension(10, height));
		// Must exist before activate(true) subscribes the handlers, since every handler and
		// isDirty read this set.
		changes = Sets.newHashSet();
		AnimatedOverlayDecorator.decorateAndAutoAnimate(saveButton, Context.getBean(Images.class)
				.getImage("/icons/leak-red.png").getImage(), null, true);
		prepared = true;
		activate(true);
	}

	/**
	 * Read-only mode shows only the table; otherwise the table takes the varying space and the
	 * mode holder stays flexible. Both buttons end disabled after every rebuild, even on a refresh
	 * that keeps pending changes.
	 */
	private void repopulate() {
		if (Context.isReadOnly()) {
			splitPane.removeAll();
			splitPane.addPane(tableHolder);
			splitPane.setProportions(new double[] {});
		} else {
			splitPane.removeAll();
			splitPane.add(tableHolder, JideBoxLayout.VARY);
			splitPane.add(modeHolder, JideBoxLayout.FLEXIBLE);
		}
		saveButton.setEnabled(false);
		undoButton.setEnabled(false);
	}

	/**
	 * First column pinned to 30 px, the others packed with a margin of 2; it runs after the model
	 * reloads so widths fit the loaded data.
	 */
	private void packColumns() {
		TableColumnModel columnsModel = table.getColumnModel();
		columnsModel.getColumn(0).setMaxWidth(30);
		columnsModel.getColumn(0).setMinWidth(30);
		Tables.packTable(table, 2);
	}

	@Override
	public boolean isDirty() {
		return !changes.isEmpty();
	}

	@Override
	public void saveAndYield(Perspective perspective, boolean save) {
		if (perspective == null) {
			return;
		}
		if (save) {
			saveButtonActionPerformed(new ActionEvent(perspective, 0, null));
		} else {
			undoButtonActionPerformed(new ActionEvent(perspective, 0, null));
		}
	}

	@Override
	public void activate(boolean activate) {
		// Order matters: the layout is rebuilt, then data is loaded, then columns are packed to
		// it, and then row 0 is selected so the selection listener builds that source's mode
		// panel. Subscribing comes last.
		if (activate) {
			repopulate();
			model.activate(activate);
			packColumns();
			table.getSelectionModel().setSelectionInterval(0, 0);
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
			model.activate(activate);
		}
	}

	@Override
	public void handleNavigationContext(Object context) {
		// Contexts other than an ID are ignored; the row found by the model for the ID is
		// selected, which rebuilds the mode panel.
		if (!(context instanceof ID)) {
			return;
		}
		ID oid = (ID) context;
		int row = model.getObjectRow(oid);
		table.getSelectionModel().setSelectionInterval(row, row);
	}

	@Override
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		// Button texts are relabelled first, then the whole view refreshes in the new locale.
		initComponentsI18n();
		activate(true);
	}

	@EventTopicSubscriber(topic = "TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
		// Events for other targets are ignored; for the current one pending changes are dropped
		// before the refresh.
		if (!event.isFor(Context.getCurrentTarget())) {
			return;
		}
		changes.clear();
		activate(true); // force refresh
	}

	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetSelection(String topic, ID id) {
		// Every CHANGE_TARGET refreshes, but IMAGE_RELOADED refreshes only when its id is the
		// current target; either way pending changes are dropped.
		if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(id)) {
			return;
		}
		changes.clear();
		activate(true); // refresh display
	}

	@EventTopicSubscriber(topic = "WATER_SOURCES_CHANGED")
	public void handleFieldChange(String topic, ImageField field) {
		// The mode panels set FieldNotifier's topic to this one before changing a source; a null
		// field is ignored and does not enable the buttons.
		if (field == null) {
			return;
		}
		log.info(String.format("field %s (%s) changed in %s", field.toIddFormat(),
				i18n.getFieldName(field), Context.getDeviceName()));
		changes.add(field);
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}

	private void saveButtonActionPerformed(final ActionEvent event) {
		log.info("saving changes to target");
		// The callback clears the set before it deactivates and reactivates, so the refreshed view
		// is not dirty; only a Perspective source from saveAndYield leads on to navigation, while
		// a button click does not.
		new SaveFieldsAction(changes, new CommandListenerAdapter() {

			@Override
			public void commandHandled() {
				changes.clear();
				activate(false);
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				activate(true);
				log.info("water sources saved");
				if (event.getSource() instanceof Perspective) {
					Context.getNavigator().navigate((Perspective) event.getSource());
				}
			}
		}).execute();
	}

	private void undoButtonActionPerformed(final ActionEvent event) {
		log.info("undoing changes");
		// Deactivation, clearing and reactivation run only after the read command completes.
		new ReadFieldsAction(changes, new CommandListenerAdapter() {

			@Override
			public void commandHandled() {
				activate(false);
				changes.clear();
				activate(true);
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("changes reverted");
				if (event.getSource() instanceof Perspective) {
					Context.getNavigator().navigate((Perspective) event.getSource());
				}
			}
		}).execute();
	}

	/**
	 * We'll construct a new modePanel each time a table row is selected.
	 */
	class TableSelectionListener implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent event) {
			// Intermediate selection events are skipped; the old panel is removed before the empty
			// check, so clearing the selection leaves the holder empty.
			if (event.getValueIsAdjusting()) {
				return;
			}
			if (modePanel != null) {
				modeHolder.remove(modePanel);
			}
			if (table.getSelectionModel().isSelectionEmpty()) {
				return;
			}
			int row = table.getSelectedRow();
			WaterSource source = model.getSource(row);
			BusEvents.pulse(source); // notify whoever cares
			createModePanel(source);
		}

		private void createModePanel(WaterSource source) {
			// A null source leaves the holder empty.
			if (source == null) {
				return;
			}
			switch (source.getMode()) {
			case STATIC:
				modePanel = new StaticPanel(source);
				break;
			case FLOW:
				modePanel = new FlowPanel(source);
				break;
			case NOMINAL:
				modePanel = new NominalFlowPanel(source);
				break;
			default:
			}
			CellConstraints cc = new CellConstraints();
			modeHolder.add(modePanel, cc.xy(1, 1));
			Dimension dim = modeHolder.getMinimumSize();
			// The divider leaves the mode holder its minimum width plus 50 px, for example a split
			// pane 800 wide with a 300 px minimum puts the divider at 450.
			splitPane.setDividerLocation(0, splitPane.getWidth() - (dim.width + 50));
		}
	}

	private void helpButtonActionPerformed(ActionEvent e) {
		helpBalloon.toggleDisplay();
	}

	private void initIcons() {
		saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
		saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));
		undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
		undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));
		helpButton.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
		helpButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-info-circle.16.90.90.90"));
	}

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
		toolbarPanel = new JPanel();
		saveButton = new JButton();
		undoButton = new JButton();
		helpButton = new JButton();
		splitPane = new JideSplitPane();
		tableHolder = new JScrollPane();
		table = new CellSpanTable();
		modeHolder = new JPanel();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"5dlu, default:grow, 5dlu",
			"5dlu, default, $rgap, fill:default:grow, 5dlu"));

		//======== toolbarPanel ========
		{
			// The spec expands to seven columns (default, gap, default, gap, grow, gap, default),
			// so save sits in column 1, undo in 3, and help in 7, pushed right by the growing
			// column 5.
			toolbarPanel.setLayout(new FormLayout(
				"2*(default, $lcgap), default:grow, $lcgap, default",
				"10px, default"));

			//---- saveButton ----
			saveButton.setEnabled(false);
			saveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveButtonActionPerformed(e);
				}
			});
			toolbarPanel.add(saveButton, cc.xy(1, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

			//---- undoButton ----
			undoButton.setEnabled(false);
			undoButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					undoButtonActionPerformed(e);
				}
			});
			toolbarPanel.add(undoButton, cc.xy(3, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

			//---- helpButton ----
			helpButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					helpButtonActionPerformed(e);
				}
			});
			toolbarPanel.add(helpButton, cc.xy(7, 2, CellConstraints.DEFAULT, CellConstraints.TOP));
		}
		// In the outer layout the toolbar takes row 2 and the split pane takes row 4, the only row
		// that grows.
		add(toolbarPanel, cc.xy(2, 2));

		//======== splitPane ========
		{
			splitPane.setContinuousLayout(true);
			splitPane.setProportionalLayout(true);
			splitPane.setInitiallyEven(false);
		}
		add(splitPane, cc.xy(2, 4));

		//---- tableHolder ----
		tableHolder.setViewportView(table);

		//======== modeHolder ========
		{
			modeHolder.setLayout(new FormLayout("default:grow", "fill:default:grow"));
		}
		// JFormDesigner - End of component initialization //GEN-END:initComponents
		initComponentsI18n();
	}

	private void initComponentsI18n() {
		// Also rerun on each locale change; it sets only the three button texts.
		ResourceBundle bundle = i18n.getBundle();
		// JFormDesigner - Component i18n initialization - DO NOT MODIFY
		// //GEN-BEGIN:initComponentsI18n
		saveButton.setText(bundle.getString("SourcesView.saveButton.text"));
		undoButton.setText(bundle.getString("SourcesView.undoButton.text"));
		helpButton.setText(bundle.getString("SourcesView.helpButton.text"));
		// JFormDesigner - End of component i18n initialization
		// //GEN-END:initComponentsI18n
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JPanel toolbarPanel;
	private JButton saveButton;
	private JButton undoButton;
	private JButton helpButton;
	private JideSplitPane splitPane;
	private JScrollPane tableHolder;
	private CellSpanTable table;
	private JPanel modeHolder;
	// JFormDesigner - End of variables declaration //GEN-END:variables
}
