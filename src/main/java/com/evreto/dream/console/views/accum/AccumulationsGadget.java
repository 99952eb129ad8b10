/*
 * Shows a titled table of accumulations whose kind, totals mode and name display are read from the
 * gadget config's "type", "totals" and "names" params. The constructor stores the config and runs
 * prepareToDisplay, which builds the components and then calls populate to create a fresh model
 * and table from the current config. Target changes, image reloads and connection events for the
 * current target all repopulate. Reactivation drops event subscriptions before the rebuild and
 * restores them after it. A right click on the title opens a menu that rewrites config params and
 * either rebuilds the table (type) or updates the live model (totals, names), plus a confirmed
 * reset.
 */
package com.evreto.dream.console.views.accum;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.TableColumnGroup;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.commands.ResetAccumulationsCommand;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.GadgetConfig;
import com.evreto.dream.console.dashboard.GadgetView;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class AccumulationsGadget extends ConsoleView implements GadgetView {
	//
	// Holds the gadget settings (type, totals, names)
	//
	private GadgetConfig config;

	/**
	 * The config must be assigned before prepareToDisplay runs, because getAccType and the other
	 * accessors read it during the first build.
	 */
	public AccumulationsGadget(GadgetConfig config) {
		this.config = config;
		prepareToDisplay();
	}

	@Override
	public void prepareToDisplay() {
		// When the inherited prepared flag is set, only subscriptions and the existing model are
		// reactivated; nothing is rebuilt.
		if (prepared) {
			activate(true);
			return;
		}
		initComponents();
		title.setText(String.format("%s - %s", i18n.denum(Perspective.ACCUMULATIONS), i18n.denum(getAccType())));
		title.setIcon(images.getIcon("/fonts/ion4-ios-flask.16.90.90.90", 14));
		// Passing false builds the model and table without activating anything, so this call
		// registers no subscriptions.
		populate(false);
	}

	@Override
	public void activate(boolean activate) {
		if (activate) {
			// process registers this object's annotated subscriber methods with the EventBus, and
			// unprocess removes them again.
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
		}
		// The current model is switched in step with the subscriptions, so whichever model
		// populate last created is the one affected.
		model.activate(activate);
	}

	@Override
	public void handleLocaleChange(String topic, Locale locale) {
	}

	// ========== Event Handling ========================================================

	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetChange(String topic, ID id) {
		// CHANGE_TARGET always repopulates; IMAGE_RELOADED repopulates only when the reloaded id
		// is the current target.
		if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(id)) {
			return;
		}
		populate(true);
	}

	@EventTopicSubscriber(topic = "TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
		if (event.isFor(Context.getCurrentTarget())) {
			populate(true);
		}
	}

	// ========== View methods ========================================================

	@Override
	public void setupGadget() {
	}

	@Override
	public GadgetConfig getGadgetConfig() {
		return config;
	}

	// ========== Helpers =============================================================

	private void populate(boolean reactivate) {
		// Deactivating first detaches the old model and handlers before createModel replaces the
		// model; the later activate(true) then applies to the new one.
		if (reactivate) {
			activate(false);
		}
		createModel();
		createTable();
		accPane.setViewportView(table);
		if (reactivate) {
			activate(true);
		}
	}

	private void createModel() {
		boolean names = isShowNames();
		switch (getAccType()) {
			case WATER_VALVE:
				model = new ValvesModel(names, true);
				break;
			case WATER_WM:
				model = new WaterMetersModel(names, true);
				break;
			case FERT_FERT:
				model = new FertsModel(names, true);
				break;
			// Any other type falls back to the valves model, matching the WATER_VALVE default in
			// getAccType.
			default:
				model = new ValvesModel(names, true);
				break;
		}
		((AccsModel) model).useTotal(isShowTotals());
	}

	private void createTable() {
		// The model is cast both here and to AccsModel elsewhere, so every model createModel
		// builds must implement both interfaces.
		table.setModel((TableModel) model);

		switch (getAccType()) {
			case WATER_VALVE:
				table.setColumnSelectionAllowed(false);
				table.setRowSelectionAllowed(true);
				table.setNonContiguousCellSelection(false);
				// Fixed at 25 pixels here, while the other types derive height from the font, e.g.
				// a 12-point font gives 24.
				table.setRowHeight(25);

				// Nested Headers
				table.setNestedTableHeader(true);
				table.getTableHeader().setReorderingAllowed(false);
				NestedTableHeader header = (NestedTableHeader) table.getTableHeader();
				// The header is 50 pixels tall, against 30 for the other types, because only this
				// type gets a row of column groups above the column names.
				header.setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), 50));
				// setupHeaderGroups casts the model to ValvesModel, so it may only be reached from
				// this branch.
				setupHeaderGroups();
				((TableModel) model).addTableModelListener(new TableModelListener() {

					@Override
					public void tableChanged(TableModelEvent e) {
						// A first row of HEADER_ROW marks a structure change, after which the column set
						// may differ. Regrouping is deferred so it reads the column model after
						// the table has handled the same event.
						if (e != null && e.getFirstRow() == TableModelEvent.HEADER_ROW) {
							// A new model is created on every populate, so this listener is
							// attached once per model instance.
							SwingUtilities.invokeLater(new Runnable() {

								@Override
								public void run() {
									setupHeaderGroups();
								}

							});
						}
					}
				});
				break;
			case WATER_WM:
			case FERT_FERT:
				table.setColumnSelectionAllowed(false);
				table.setRowSelectionAllowed(true);
				table.setNonContiguousCellSelection(false);
				table.setRowHeight(table.getFont().getSize() * 2);

				// Nested Headers
				table.setNestedTableHeader(true);
				table.getTableHeader().setReorderingAllowed(false);
				table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), 30));
				break;
		}
	}

	private void setupHeaderGroups() {
		TableColumnModel columnModel = table.getColumnModel();

		NestedTableHeader header = (NestedTableHeader) table.getTableHeader();
		// Existing groups are cleared first so a rerun after a structure change does not stack
		// duplicate groups.
		header.clearColumnGroups();

		// -----------------------------------------------------------------------------------------------

		String label = String.format("%s, %s", i18n.getString("AccumulationsView.table.LF"),
				i18n.getString(Context.isUsaMetrics() ? "AccumulationsView.table.VOLUME2US" : "AccumulationsView.table.VOLUME2"));
		TableColumnGroup localGroup = new TableColumnGroup(label);
		int nofLocal = ((ValvesModel) model).getNofLocalFerts();
		int nofCentral = ((ValvesModel) model).getNofCentralFerts();
		int nofFixed = ((ValvesModel) model).getNofFixed();
		// Columns run fixed, then local, then central; e.g. nofFixed 3, nofLocal 2, nofCentral 4
		// puts columns 3–4 in the local group and 5–8 in the central group.
		for (int i = nofFixed; i < nofFixed + nofLocal; i++) {
			localGroup.add(columnModel.getColumn(i));
		}
		header.addColumnGroup(localGroup);

		// -----------------------------------------------------------------------------------------------

		label = String.format("%s, %s", i18n.getString("AccumulationsView.table.CF"),
				i18n.getString(Context.isUsaMetrics() ? "AccumulationsView.table.VOLUME2US" : "AccumulationsView.table.VOLUME2"));
		TableColumnGroup centralGroup = new TableColumnGroup(label);
		for (int i = nofFixed + nofLocal; i < nofFixed + nofLocal + nofCentral; i++) {
			centralGroup.add(columnModel.getColumn(i));
		}
		header.addColumnGroup(centralGroup);

		// The header is revalidated and repainted so the new grouping is laid out and drawn
		// without waiting for another table change.
		header.revalidate();
		header.repaint();
	}

	private AccType getAccType() {
		// With no "type" param this yields WATER_VALVE; a stored name matching no constant makes
		// valueOf throw IllegalArgumentException.
		return AccType.valueOf(config.getString("type", AccType.WATER_VALVE.name()));
	}

	private void changeType(AccType type) {
		// The type is written into the params before populate, because createModel and createTable
		// read it back through getAccType.
		config.getParams().put("type", type.name());
		populate(true);
		// The title is rebuilt after the repopulate so it names the newly chosen type.
		title.setText(String.format("%s - %s", i18n.denum(Perspective.ACCUMULATIONS), i18n.denum(getAccType())));
	}

	private boolean isShowTotals() {
		// Totals default to true when the param is absent.
		return config.getBoolean("totals", true);
	}

	private void setShowTotals(boolean totals) {
		// The setting is stored as the string "true" or "false" and pushed into the live model, so
		// no rebuild is needed.
		config.getParams().put("totals", Boolean.toString(totals));
		((AccsModel) model).useTotal(totals);
	}

	private boolean isShowNames() {
		return config.getBoolean("names", true);
	}

	private void setShowNames(boolean names) {
		config.getParams().put("names", Boolean.toString(names));
		((AccsModel) model).setShowNames(names);
	}

	private void reset() {
		// Nothing is reset unless the confirmation dialog returns true.
		if (!Dialogs.confirm(title)) {
			return;
		}
		// The command resets AccType.ALL whatever type this gadget shows, and the local model is
		// cleared only in the handled callback.
		new ResetAccumulationsCommand(AccType.ALL, new CommandListenerAdapter() {

			@Override
			public void commandHandled() {
				((AccsModel) model).resetAccumulations();
			}

		}).execute();
	}

	// =================================================================================
	// ==========  GUI Methods =========================================================
	// =================================================================================

	private void showContextMenu(JComponent component) {
		// The menu is rebuilt on every right click, so each item's selected state reflects the
		// config at that moment.
		JPopupMenu menu = new JPopupMenu();

		JRadioButtonMenuItem item = new JRadioButtonMenuItem(i18n.denum(AccType.WATER_VALVE));
		item.setFont(item.getFont().deriveFont(Font.PLAIN));
		item.setSelected(getAccType() == AccType.WATER_VALVE);
		item.addActionListener(event -> changeType(AccType.WATER_VALVE));
		menu.add(item);

		item = new JRadioButtonMenuItem(i18n.denum(AccType.WATER_WM));
		item.setFont(item.getFont().deriveFont(Font.PLAIN));
		item.setSelected(getAccType() == AccType.WATER_WM);
		item.addActionListener(event -> changeType(AccType.WATER_WM));
		menu.add(item);

		item = new JRadioButtonMenuItem(i18n.denum(AccType.FERT_FERT));
		item.setFont(item.getFont().deriveFont(Font.PLAIN));
		item.setSelected(getAccType() == AccType.FERT_FERT);
		item.addActionListener(event -> changeType(AccType.FERT_FERT));
		menu.add(item);

		menu.addSeparator();

		item = new JRadioButtonMenuItem(i18n.getString("AccumulationsView.totalButton.text"));
		item.setFont(item.getFont().deriveFont(Font.PLAIN));
		item.setSelected(isShowTotals());
		// Totals and last are opposite radio items; each one writes a fixed value rather than
		// toggling.
		item.addActionListener(event -> setShowTotals(true));
		menu.add(item);

		item = new JRadioButtonMenuItem(i18n.getString("AccumulationsView.lastButton.text"));
		item.setFont(item.getFont().deriveFont(Font.PLAIN));
		item.setSelected(!isShowTotals());
		item.addActionListener(event -> setShowTotals(false));
		menu.add(item);

		final JCheckBoxMenuItem fitem = new JCheckBoxMenuItem(i18n.getString("AccumulationsView.namesCheckBox.text"));
		fitem.setFont(fitem.getFont().deriveFont(Font.PLAIN));
		fitem.setSelected(isShowNames());
		// The lambda reads the check box after Swing has already toggled it, so it passes the new
		// state.
		fitem.addActionListener(event -> setShowNames(fitem.isSelected()));
		menu.add(fitem);

		menu.addSeparator();
		JMenuItem menuItem = new JMenuItem(i18n.getString("AccumulationsView.resetButton.text"));
		menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
		menuItem.addActionListener(event -> reset());
		menu.add(menuItem);

		// Falls back to the gadget itself when no source component is given.
		Component parent = component != null ? component : this;
		final Point point = MouseInfo.getPointerInfo().getLocation();
		// The pointer location arrives in screen coordinates and is converted into the parent's
		// space so the menu opens at the cursor.
		SwingUtilities.convertPointFromScreen(point, parent);
		menu.show(parent, point.x, point.y);
	}

	// =================================================================================
	// ==========  Callback Methods =====================================================
	// =================================================================================

	private void titleMouseClicked(MouseEvent e) {
		if (Helper.isRightClick(e)) {
			// The source is the title label, the only component given this listener.
			JComponent component = (JComponent) e.getSource();
			showContextMenu(component);
		}
	}

	private void initComponents() {
		title = new JLabel();
		accPane = new JScrollPane();
		table = new CellSpanTable();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
				"default:grow",
				"2dlu, default, 2dlu, fill:default:grow"));

		//---- title ----
		title.setText("text");
		title.setFont(new Font("Dialog", Font.BOLD, 16));
		title.setForeground(Color.gray);
		title.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				titleMouseClicked(e);
			}
		});
		add(title, cc.xy(1, 2));

		//======== accPane ========
		accPane.setViewportView(table);
		add(accPane, cc.xy(1, 4));
	}

	/**
	 * These are created in initComponents; populate and setupHeaderGroups assume they already
	 * exist.
	 */
	private JLabel title;
	private JScrollPane accPane;
	private CellSpanTable table;

} //~ end of class
