/*
 * Implements a Swing screen for the conditions of the current device image. A table backed by
 * ConditionsModel lists the conditions, and a side editor panel edits the type, target, analog
 * value and combined expression of the selected one. Editor setters run with FieldNotifier's topic
 * set to CONDITIONS_CHANGED, the topic handleFieldChange subscribes to; it collects edited fields
 * in the changes set. Save writes that set with SaveFieldsAction, while undo, target switches and
 * reconnects read it back with ReadFieldsAction. prepareToDisplay must run first because it builds
 * the components, model and set; activate(true) then refreshes the screen and subscribes the bus
 * handlers, and activate(false) unsubscribes them.
 */
package com.evreto.dream.console.views.plan.cond;

import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.swing.JideSplitPane;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.model.Contact;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.Satellite;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.controllers.dream.types.ConditionType;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.help.HelpBalloon;
import com.evreto.dream.console.renderers.ConditionTemplateRenderer;
import com.evreto.dream.console.renderers.ObjectListRenderer;
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.utils.TableHeaderTooltips;
import com.evreto.dream.console.utils.Tables;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.jdesktop.swingx.border.DropShadowBorder;
import org.springframework.util.StringUtils;

public class ConditionsView extends ConsoleView {

	private Logger log = Logger.getLogger(getClass());

	/**
	 * Fields edited but not yet saved; a non-empty set makes the view dirty. It is created in
	 * prepareToDisplay and emptied after a save, an undo or a reread.
	 */
	private Set<ImageField> changes;
	private ConditionsModel model;
	private HelpBalloon helpBalloon;
	/**
	 * Condition last loaded into the editor; apply writes into this object. The selection listener
	 * compares by reference, so reselecting the same condition does not reset the editor.
	 */
	private Condition condition;

	/**
	 * The first call builds everything and later calls only reactivate. initIcons must follow
	 * initComponents because it decorates the buttons created there. The model must be installed
	 * before the column model is read, since the columns come from it.
	 */
	@Override
	public void prepareToDisplay() {

		if (prepared) {
			activate(true);
			return;
		}

		initComponents();
		initIcons();

		helpBalloon = new HelpBalloon(helpButton, "cond.html");

		changes = Sets.newHashSet();

		editorPanel.setBorder(new DropShadowBorder(Color.black, 10, 0.25f, 20, true, true, true, true));
		templateCombo.setRenderer(new ConditionTemplateRenderer());
		targetCombo.setRenderer(new ObjectListRenderer(ObjectListRenderer.SHOW_BOTH, true));
		targetCombo.setMaximumRowCount(20);

		model = new ConditionsModel();
		table.setModel(model);

		TableColumnModel columnsModel = table.getColumnModel();
		JTableHeader header = table.getTableHeader();

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		// Rows are twice the font size, e.g. a 12-point font gives 24-pixel rows.
		table.setRowHeight(table.getFont().getSize() * 2);
		// Cell editing starts on a double click or on Enter, and it ends when the table loses
		// focus, so no half-typed cell value is left open.
		table.setClickCountToStart(2);
		table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
				"startEditing");
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.getSelectionModel().addListSelectionListener(new TableSelectionListener());

		// Preferred height is every row plus two extra rows, e.g. 10 rows of 24 pixels give 240 +
		// 48 = 288 pixels; the width of 10 leaves horizontal sizing to the layout.
		int height = table.getRowCount() * table.getRowHeight() + table.getRowHeight() * 2;
		setPreferredSize(new Dimension(10, height));

		TableHeaderTooltips mouseAdapter = new TableHeaderTooltips();
		header.setReorderingAllowed(false);
		// The header is one row tall and as wide as all columns together.
		header.setPreferredSize(new Dimension(columnsModel.getTotalColumnWidth(), table.getRowHeight()));
		header.addMouseMotionListener(mouseAdapter);

		// Tooltip keys follow the column index, e.g. column 3 reads "ConditionsView.tht.3".
		for (int i = 0; i < columnsModel.getColumnCount(); i++) {
			TableColumn col = columnsModel.getColumn(i);
			String key = String.format("ConditionsView.tht.%d", i);
			mouseAdapter.setToolTip(col, i18n.getString(key));
		}

		AnimatedOverlayDecorator.decorateAndAutoAnimate(saveButton,
				Context.getBean(Images.class).getImage("/icons/leak-red.png").getImage(), null, true);
		// Marks construction as done so the next call takes the early branch to activate.
		prepared = true;
		activate(true);
	}

	/**
	 * Packs the table, then selects row 0, which makes TableSelectionListener load the first
	 * condition into the editor. Setting equal minimum and maximum widths fixes columns 0, 2, 3,
	 * 4, 6, 7 and 8, so only columns 1 and 5 keep their packed widths. The model must therefore
	 * expose at least nine columns.
	 */
	private void packColumns() {

		Tables.packTable(table, 2);
		table.getSelectionModel().setSelectionInterval(0, 0);
		TableColumnModel columnsModel = table.getColumnModel();
		columnsModel.getColumn(0).setMaxWidth(30);
		columnsModel.getColumn(0).setMinWidth(30);
		columnsModel.getColumn(2).setMaxWidth(60);
		columnsModel.getColumn(2).setMinWidth(60);
		columnsModel.getColumn(3).setMaxWidth(80);
		columnsModel.getColumn(3).setMinWidth(80);
		columnsModel.getColumn(4).setMaxWidth(100);
		columnsModel.getColumn(4).setMinWidth(100);
		columnsModel.getColumn(6).setMaxWidth(80);
		columnsModel.getColumn(6).setMinWidth(80);
		columnsModel.getColumn(7).setMaxWidth(80);
		columnsModel.getColumn(7).setMinWidth(80);
		columnsModel.getColumn(8).setMaxWidth(80);
		columnsModel.getColumn(8).setMinWidth(80);
	}

	/**
	 * When activating, repopulate resets the layout and buttons before the model is activated, and
	 * columns are packed only after that so they fit the new rows; bus subscription comes last.
	 * When deactivating, unsubscribing comes first so no bus event reaches the view while the
	 * model shuts down.
	 */
	@Override
	public void activate(boolean activate) {
		if (activate) {
			repopulate();
			model.activate(activate);
			packColumns();
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
			model.activate(activate);
		}
	}

	/**
	 * Only ID contexts are handled. Selecting the object's row triggers the selection listener,
	 * which loads the editor.
	 */
	@Override
	public void handleNavigationContext(Object context) {

		if (!(context instanceof ID)) {
			return;
		}

		ID oid = (ID) context;
		int row = model.getObjectRow(oid);
		table.getSelectionModel().setSelectionInterval(row, row);

	}

	@Override
	public boolean isDirty() {
		return !changes.isEmpty();
	}

	/**
	 * The perspective travels as the event source, so the save or undo callback navigates to it
	 * once the action has finished; a null perspective leaves everything untouched.
	 */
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

	/**
	 * Reapplies the bundle texts and then fully reactivates so the table, templates and buttons
	 * are rebuilt for the new locale.
	 */
	@Override
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		initComponentsI18n();
		activate(true);
	}

	/**
	 * In read-only mode the split pane holds only the table, and the remove button is disabled.
	 * Otherwise it holds the table and the editor. removeAll runs first on both paths so repeated
	 * activations never add panes twice. Save, undo and apply are always reset to disabled here.
	 */
	private void repopulate() {

		boolean readOnly = Context.isReadOnly();

		if (readOnly) {
			splitPane.removeAll();
			splitPane.addPane(scrollPane);
			splitPane.setProportions(new double[] {});
		} else {
			splitPane.removeAll();
			splitPane.add(scrollPane, "vary");
			splitPane.add(editorPanel, "flexible");
		}

		// Clearing first keeps the template list from accumulating duplicates across activations.
		templateCombo.removeAllItems();
		populateTemplates();

		saveButton.setEnabled(false);
		undoButton.setEnabled(false);
		applyButton.setEnabled(false);
		removeButton.setEnabled(!readOnly);
	}

	/**
	 * Offers every condition type except UNDEFINED whose related object kinds all exist in the
	 * image. For example, with no Sensor in the image, the sensor types are left out. Without an
	 * image the list stays empty.
	 */
	private void populateTemplates() {

		DeviceImage image = Context.getImage();
		if (image == null) {
			return;
		}

		for (ConditionType type : ConditionType.values()) {

			if (type.equals(ConditionType.UNDEFINED)) {
				continue;
			}

			if (type.isRelatedTo(ObjectType.CONTACT) && !image.contains(Contact.class)) {
				continue;
			}

			if (type.isRelatedTo(ObjectType.SATELLITE) && !image.contains(Satellite.class)) {
				continue;
			}

			if (type.isRelatedTo(ObjectType.SENSOR) && !image.contains(Sensor.class)) {
				continue;
			}

			if (type.isRelatedTo(ObjectType.WATERMETER) && !image.contains(WaterMeter.class)) {
				continue;
			}

			if (type.isRelatedTo(ObjectType.VIRTWATERMETER) && !image.contains(VirtualWaterMeter.class)) {
				continue;
			}

			if (type.isRelatedTo(ObjectType.PROGRAM) && !image.contains(Program.class)) {
				continue;
			}

			templateCombo.addItem(type);
		}

		// Sized to the full enum so the popup can show every template without scrolling.
		templateCombo.setMaximumRowCount(ConditionType.values().length);
	}

	/**
	 * Ignores events for other targets. The changed fields are reread from the device; only on
	 * success are the changes dropped, the styles reset and the view rebuilt, so a failure keeps
	 * the pending edits.
	 */
	@EventTopicSubscriber(topic = "TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {

		if (!event.isFor(Context.getCurrentTarget())) {
			return;
		}

		new ReadFieldsAction(changes, new CommandListenerAdapter() {
			@Override
			public void commandFailed(Exception e) {
				log.error("failed reverting changes", e);
			}

			@Override
			public void commandHandled() {
				log.info("changes reverted");
				changes.clear();
				model.resetStyles();
				activate(true);
			}
		}).execute();
	}

	/**
	 * CHANGE_TARGET is always handled, while IMAGE_RELOADED is handled only for the current
	 * target. Pending fields are reread for the target the model was showing. The set is then
	 * cleared right after execute rather than in the callback.
	 */
	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetSelection(String topic, ID id) {

		if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(id)) {
			return;
		}

		new ReadFieldsAction(model.getTarget(), changes, new CommandListenerAdapter() {
			@Override
			public void commandFailed(Exception e) {
				log.error("failed reverting changes", e);
			}

			@Override
			public void commandHandled() {
				log.info("changes reverted");
			}
		}).execute();

		changes.clear();
		model.resetStyles();
		activate(true);
	}

	/**
	 * Called for every field set under the CONDITIONS_CHANGED topic. The model is told which row
	 * was edited, and the set ignores repeated edits of the same field, so save sends each field
	 * once.
	 */
	@EventTopicSubscriber(topic = "CONDITIONS_CHANGED")
	public void handleFieldChange(String topic, ImageField field) {

		if (field == null) {
			return;
		}

		log.info(String.format("field %s (%s) changed in %s", field.toIddFormat(), i18n.getFieldName(field),
				Context.getDeviceName()));

		model.handleFieldChange(table.getSelectedRow(), field);
		changes.add(field);

		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}

	/**
	 * The success callback alone clears the set and disables the buttons; the adapter's other
	 * callbacks are not overridden, so on failure the edits stay pending.
	 */
	private void saveButtonActionPerformed(ActionEvent event) {

		log.info("saving conditions");
		new SaveFieldsAction(changes, new CommandListenerAdapter() {
			@Override
			public void commandHandled() {
				changes.clear();
				model.resetStyles();
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("conditions saved");

				// navigate if yielding focus
				if (event.getSource() instanceof Perspective) {
					Context.getNavigator().navigate((Perspective) event.getSource());
				}
			}
		}).execute();
	}

	/**
	 * Reads the stored values of the changed fields back, discarding local edits, then clears the
	 * state as save does.
	 */
	private void undoButtonActionPerformed(ActionEvent event) {

		log.info("undoing changes");
		new ReadFieldsAction(changes, new CommandListenerAdapter() {
			@Override
			public void commandHandled() {
				changes.clear();
				model.resetStyles();
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("changes reverted");

				// navigate if yielding focus
				if (event.getSource() instanceof Perspective) {
					Context.getNavigator().navigate((Perspective) event.getSource());
				}
			}
		}).execute();
	}

	/**
	 * Ignores intermediate events while the selection is still moving. It reloads the editor and
	 * pulses the bus only when a different condition object is selected.
	 */
	class TableSelectionListener implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent event) {
			if (event.getValueIsAdjusting()) {
				return;
			}

			Condition selected = model.getCondition(table.getSelectedRow());
			if (selected != condition) {
				condition = selected;
				populateEditor(condition);
				BusEvents.pulse(condition);
			}
		}
	}

	/**
	 * A null condition blanks and disables the editor. Otherwise the template is selected first
	 * because that selection fires templateComboActionPerformed, which refills the target list and
	 * clears the value and expression fields. Target, value and expression are therefore set
	 * afterwards. Apply is disabled at the end because those combo handlers enable it.
	 */
	private void populateEditor(Condition condition) {

		applyButton.setEnabled(false);

		if (condition == null) {

			title.setText(i18n.getString("ConditionsView.title.text"));
			templateCombo.setEnabled(false);
			templateCombo.setSelectedIndex(-1);
			targetCombo.setSelectedIndex(-1);
			valueLabel.setVisible(false);
			valueLabel.setText("");
			valueField.setVisible(false);
			valueField.setText("");
			expressionLabel.setVisible(false);
			expressionField.setVisible(false);
			applyButton.setEnabled(false);

			return;
		}

		title.setText(i18n.getString("ConditionsView.title.text") + " - " + condition.getId().getSid());
		templateCombo.setEnabled(true);

		// An UNDEFINED type has no entry in the template list, so nothing is selected.
		if (ConditionType.UNDEFINED != condition.getType()) {
			templateCombo.setSelectedItem(condition.getType());
		} else {
			templateCombo.setSelectedIndex(-1);
		}

		targetCombo.setEnabled(true);
		targetCombo.setSelectedItem(condition.getTarget());
		valueField.setText(FloatConverter.toString(condition.getAnalogValue()));
		expressionField.setText("" + condition.getCombinedExpression());

		applyButton.setEnabled(false);
	}

	/**
	 * Removes the selected row through the model and marks the view as having unsaved work.
	 */
	private void removeButtonActionPerformed(ActionEvent e) {

		model.removeCondition(table.getSelectedRow());
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}

	/**
	 * Reshapes the editor for the chosen type. A null type hides every input. Each family shows a
	 * target label named after its object kind and lists the image's IDs of that kind. The value
	 * field appears only for flow and sensor thresholds, and the combined types show only the
	 * expression field. Apply is enabled for any non-null type.
	 */
	private void templateComboActionPerformed(ActionEvent e) {

		ConditionType type = (ConditionType) templateCombo.getSelectedItem();

		if (type == null) {
			templateCombo.setSelectedIndex(-1);
			targetLabel.setVisible(false);
			targetCombo.removeAllItems();
			targetCombo.setVisible(false);
			valueLabel.setVisible(false);
			valueLabel.setText("");
			valueField.setVisible(false);
			valueField.setText("");
			expressionLabel.setVisible(false);
			expressionField.setVisible(false);
			expressionField.setText("");
			applyButton.setEnabled(false);
			return;
		}

		// Templates are added only when an image exists, so a non-null type implies the image was
		// present when the list was built.
		DeviceImage image = Context.getImage();

		switch (type) {

		case PROGRAM_RUNNING:
		case PROGRAM_NOT_RUNNING:
		case PROGRAM_STARTING:
		case PROGRAM_ENDING: {
			targetCombo.setVisible(true);
			targetLabel.setVisible(true);
			targetLabel.setText(i18n.denum(ObjectType.PROGRAM));
			valueLabel.setVisible(false);
			valueLabel.setText("");
			valueField.setVisible(false);
			valueField.setText("");
			expressionLabel.setVisible(false);
			expressionField.setVisible(false);
			expressionField.setText("");

			targetCombo.removeAllItems();

			Collection<ID> ids = image.getObjectIDs(ObjectType.PROGRAM);
			for (ID id : ids) {
				targetCombo.addItem(id);
			}

			// Preselects the first ID, e.g. the first of three programs, or nothing when the image
			// has none of that kind.
			targetCombo.setSelectedIndex(ids.isEmpty() ? -1 : 0);

			break;
		}

		case CONTACT_OPENED:
		case CONTACT_CLOSED:
		case CONTACT_OPENING:
		case CONTACT_CLOSING: {
			targetCombo.setVisible(true);
			targetLabel.setVisible(true);
			targetLabel.setText(i18n.denum(ObjectType.CONTACT));
			valueLabel.setVisible(false);
			valueLabel.setText("");
			valueField.setVisible(false);
			valueField.setText("");
			expressionLabel.setVisible(false);
			expressionField.setVisible(false);
			expressionField.setText("");

			targetCombo.removeAllItems();

			Collection<ID> ids = image.getObjectIDs(ObjectType.CONTACT);
			for (ID id : ids) {
				targetCombo.addItem(id);
			}
			targetCombo.setSelectedIndex(ids.isEmpty() ? -1 : 0);

			break;
		}

		case SATELLITE_OPENED:
		case SATELLITE_CLOSED:
		case SATELLITE_OPENING:
		case SATELLITE_CLOSING: {
			targetCombo.setVisible(true);
			targetLabel.setVisible(true);
			targetLabel.setText(i18n.denum(ObjectType.SATELLITE));
			valueLabel.setVisible(false);
			valueLabel.setText("");
			valueField.setVisible(false);
			valueField.setText("");
			expressionLabel.setVisible(false);
			expressionField.setVisible(false);
			expressionField.setText("");

			targetCombo.removeAllItems();

			Collection<ID> ids = image.getObjectIDs(ObjectType.SATELLITE);
			for (ID id : ids) {
				targetCombo.addItem(id);
			}
			targetCombo.setSelectedIndex(ids.isEmpty() ? -1 : 0);

			break;
		}

		case WM_FLOW_HIGHER:
		case WM_FLOW_LOWER: {
			targetCombo.setVisible(true);
			targetLabel.setVisible(true);
			targetLabel.setText(i18n.denum(ObjectType.WATERMETER));
			valueLabel.setVisible(true);
			valueLabel.setText(i18n.getString("common.FLOW"));
			valueField.setVisible(true);
			valueField.setText("");
			expressionLabel.setVisible(false);
			expressionField.setVisible(false);
			expressionField.setText("");

			targetCombo.removeAllItems();

			Collection<ID> ids = image.getObjectIDs(ObjectType.WATERMETER);
			for (ID id : ids) {
				targetCombo.addItem(id);
			}
			targetCombo.setSelectedIndex(ids.isEmpty() ? -1 : 0);

			break;
		}

		case VM_FLOW_HIGHER:
		case VM_FLOW_LOWER: {
			targetCombo.setVisible(true);
			targetLabel.setVisible(true);
			targetLabel.setText(i18n.denum(ObjectType.VIRTWATERMETER));
			valueLabel.setVisible(true);
			valueLabel.setText(i18n.getString("common.FLOW"));
			valueField.setVisible(true);
			valueField.setText("");
			expressionLabel.setVisible(false);
			expressionField.setVisible(false);
			expressionField.setText("");

			targetCombo.removeAllItems();

			Collection<ID> ids = image.getObjectIDs(ObjectType.VIRTWATERMETER);
			for (ID id : ids) {
				targetCombo.addItem(id);
			}
			targetCombo.setSelectedIndex(ids.isEmpty() ? -1 : 0);

			break;
		}

		case SENSOR_HIGHER:
		case SENSOR_LOWER: {
			targetCombo.setVisible(true);
			targetLabel.setVisible(true);
			targetLabel.setText(i18n.denum(ObjectType.SENSOR));
			valueLabel.setVisible(true);
			valueLabel.setText(i18n.getString("common.VALUE"));
			valueField.setVisible(true);
			valueField.setText("");
			expressionLabel.setVisible(false);
			expressionField.setVisible(false);
			expressionField.setText("");

			targetCombo.removeAllItems();

			Collection<ID> ids = image.getObjectIDs(ObjectType.SENSOR);
			for (ID id : ids) {
				targetCombo.addItem(id);
			}
			targetCombo.setSelectedIndex(ids.isEmpty() ? -1 : 0);

			break;
		}

		// Combined conditions have no target, so the target list is emptied and only the
		// expression is shown.
		case COMBINED_TRUE:
		case COMBINED_FALSE:

			targetCombo.setVisible(false);
			targetLabel.setVisible(false);
			targetLabel.setText("");
			valueLabel.setVisible(false);
			valueField.setVisible(false);
			valueField.setText("");
			expressionLabel.setVisible(true);
			expressionField.setVisible(true);
			expressionField.setText("");

			targetCombo.removeAllItems();

			break;

		default:
			break;
		}

		applyButton.setEnabled(true);
	}

	/**
	 * Any target change arms apply; refilling the list in the template handler fires this too.
	 */
	private void targetComboActionPerformed(ActionEvent e) {
		applyButton.setEnabled(true);
	}

	/**
	 * FieldNotifier's topic is set so the condition setter's change reaches handleFieldChange.
	 * Types without an analog value store 0. Text that converts to NaN, e.g. "abc", restores the
	 * field to the stored value and returns false.
	 */
	private boolean setAnalogValue() {

		FieldNotifier.setTopic(Topics.CONDITIONS_CHANGED.name());

		ConditionType type = (ConditionType) templateCombo.getSelectedItem();

		if (type == null) {
			return false;
		}

		// does condition has analog value ?
		if (!type.hasAnalogValue()) {
			condition.setAnalogValue(0f);
			return true;
		}

		// validate analog value
		float value = FloatConverter.toFloat(valueField.getText());
		if (Float.isNaN(value)) {
			valueField.setText(FloatConverter.toString(condition.getAnalogValue()));
			return false;
		}

		condition.setAnalogValue(value);
		return true;
	}

	/**
	 * Types without an expression store an empty string. Otherwise the text must be non-empty, at
	 * most 31 characters, and have equal counts of "(" and ")". For example, "(A|B)&C" passes with
	 * 7 characters and one of each, while "(A|B" is rejected with 1 versus 0.
	 */
	private boolean setExpression() {

		FieldNotifier.setTopic(Topics.CONDITIONS_CHANGED.name());

		ConditionType type = (ConditionType) templateCombo.getSelectedItem();

		// does condition has expression ?
		if (!type.hasExpression()) {
			condition.setCombinedExpression("");
			return true;
		}

		String expression = expressionField.getText();

		if (expression.isEmpty()) {
			OptionPane.showMessageDialog(applyButton, "Combined expression can't be empty", "Invalid parameters",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (expression.length() > 31) {
			OptionPane.showMessageDialog(applyButton, "Combined expression can't be longer than 31 character",
					"Invalid parameters", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// validate expression (correct braces)
		int opened = StringUtils.countOccurrencesOf(expression, "(");
		int closed = StringUtils.countOccurrencesOf(expression, ")");

		if (opened != closed) {
			OptionPane.showMessageDialog(applyButton, "Combined expression isn't valid", "Invalid parameters",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		condition.setCombinedExpression(expressionField.getText());
		return true;
	}

	/**
	 * The type is written to the condition before the value and expression checks, which read the
	 * type from the combo. A later rejection therefore still leaves the new type on the condition.
	 * The target is written only after both checks pass, and the repaint shows the edit in the
	 * table.
	 */
	private void updateButtonActionPerformed(ActionEvent e) {

		FieldNotifier.setTopic(Topics.CONDITIONS_CHANGED.name());

		if (templateCombo.getSelectedItem() == null) {
			OptionPane.showMessageDialog(applyButton, "Condition type must be specified", "Invalid parameters",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		condition.setType((ConditionType) templateCombo.getSelectedItem());

		if (!setAnalogValue()) {
			OptionPane.showMessageDialog(applyButton, "Value field must be positive numeric value",
					"Invalid parameters", JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (!setExpression()) {
			return;
		}

		condition.setTarget((ID) targetCombo.getSelectedItem());

		table.repaint();

		applyButton.setEnabled(false);
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}

	/**
	 * Typing in either text field arms apply so the edit can be committed.
	 */
	private void valueFieldKeyTyped(KeyEvent e) {
		applyButton.setEnabled(true);
	}

	private void expressionFieldKeyTyped(KeyEvent e) {
		applyButton.setEnabled(true);
	}

	private void helpButtonActionPerformed(ActionEvent e) {
		helpBalloon.toggleDisplay();
	}

	/**
	 * Apply reuses the save glyph, and each button gets a matching disabled variant.
	 */
	private void initIcons() {

		saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
		saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));

		applyButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
		applyButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));

		undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
		undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));

		removeButton.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
		removeButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-trash-o.16.90.90.90"));

		helpButton.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
		helpButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-info-circle.16.90.90.90"));
	}

	/**
	 * Builds the component tree: the outer form holds the toolbar in row 2 and the split pane in
	 * row 4. The editor panel and the table's scroll pane are not placed here; repopulate adds
	 * them to the split pane.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY
		// //GEN-BEGIN:initComponents
		toolbarPanel = new JPanel();
		saveButton = new JButton();
		undoButton = new JButton();
		removeButton = new JButton();
		helpButton = new JButton();
		viewPanel = new JPanel();
		splitPane = new JideSplitPane();
		editorPanel = new JPanel();
		title = new JLabel();
		panel2 = new JPanel();
		label3 = new JLabel();
		templateCombo = new JComboBox<>();
		targetLabel = new JLabel();
		targetCombo = new JComboBox<>();
		valueLabel = new JLabel();
		valueField = new JTextField();
		expressionLabel = new JLabel();
		expressionField = new JTextField();
		applyButton = new JButton();
		scrollPane = new JScrollPane();
		table = new CellSpanTable();
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setLayout(new FormLayout("5dlu, default:grow, 5dlu", "5dlu, default, $rgap, fill:default:grow, 5dlu"));

		// ======== toolbarPanel ========
		{
			// Save, undo and remove sit in columns 1, 3 and 5, and the growing column 7 pushes
			// help to the right edge in column 9.
			toolbarPanel.setLayout(
					new FormLayout("3*(default, $lcgap), default:grow, $lcgap, default", "10px, default"));

			// ---- saveButton ----
			saveButton.setEnabled(false);
			saveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveButtonActionPerformed(e);
				}
			});
			toolbarPanel.add(saveButton, cc.xy(1, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

			// ---- undoButton ----
			undoButton.setEnabled(false);
			undoButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					undoButtonActionPerformed(e);
				}
			});
			toolbarPanel.add(undoButton, cc.xy(3, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

			// ---- removeButton ----
			removeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					removeButtonActionPerformed(e);
				}
			});
			toolbarPanel.add(removeButton, cc.xy(5, 2));

			// ---- helpButton ----
			helpButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					helpButtonActionPerformed(e);
				}
			});
			toolbarPanel.add(helpButton, cc.xy(9, 2, CellConstraints.DEFAULT, CellConstraints.TOP));
		}
		add(toolbarPanel, cc.xy(2, 2));

		// ======== viewPanel ========
		{
			viewPanel.setLayout(new FormLayout("default:grow", "fill:default:grow"));

			// ======== splitPane ========
			{
				splitPane.setContinuousLayout(true);
				splitPane.setProportionalLayout(true);
				splitPane.setInitiallyEven(false);
			}
			viewPanel.add(splitPane, cc.xy(1, 1));
		}
		add(viewPanel, cc.xy(2, 4));

		// ======== editorPanel ========
		{
			editorPanel.setLayout(new FormLayout("10dlu, 220dlu:grow, 10dlu",
					"10dlu, 20dlu, 10dlu, fill:default:grow, 10px"));

			// ---- title ----
			title.setFont(new Font("Dialog", Font.PLAIN, 18));
			title.setForeground(Color.white);
			title.setHorizontalAlignment(SwingConstants.CENTER);
			title.setBackground(new Color(31, 79, 126));
			title.setOpaque(true);
			editorPanel.add(title, cc.xy(2, 2, CellConstraints.DEFAULT, CellConstraints.FILL));

			// ======== panel2 ========
			{
				// Template, target, value and expression occupy rows 3, 5, 7 and 9, with apply in
				// row 12 below a fixed gap.
				panel2.setLayout(new FormLayout("default, $lcgap, default:grow",
						"10dlu, 4*($lgap, default), $lgap, 13dlu, default"));
				panel2.add(label3, cc.xy(1, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));

				// ---- templateCombo ----
				templateCombo.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						templateComboActionPerformed(e);
					}
				});
				panel2.add(templateCombo, cc.xy(3, 3));

				// ---- targetLabel ----
				targetLabel.setText("X");
				panel2.add(targetLabel, cc.xy(1, 5, CellConstraints.RIGHT, CellConstraints.DEFAULT));

				// ---- targetCombo ----
				targetCombo.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						targetComboActionPerformed(e);
					}
				});
				panel2.add(targetCombo, cc.xy(3, 5));

				// ---- valueLabel ----
				valueLabel.setText("Y");
				panel2.add(valueLabel, cc.xy(1, 7, CellConstraints.RIGHT, CellConstraints.DEFAULT));

				// ---- valueField ----
				valueField.addKeyListener(new KeyAdapter() {
					@Override
					public void keyTyped(KeyEvent e) {
						valueFieldKeyTyped(e);
					}
				});
				panel2.add(valueField, cc.xy(3, 7));
				panel2.add(expressionLabel, cc.xy(1, 9, CellConstraints.RIGHT, CellConstraints.DEFAULT));

				// ---- expressionField ----
				expressionField.addKeyListener(new KeyAdapter() {
					@Override
					public void keyTyped(KeyEvent e) {
						expressionFieldKeyTyped(e);
					}
				});
				panel2.add(expressionField, cc.xy(3, 9));

				// ---- applyButton ----
				applyButton.setEnabled(false);
				applyButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						updateButtonActionPerformed(e);
					}
				});
				panel2.add(applyButton, cc.xy(3, 12, CellConstraints.LEFT, CellConstraints.DEFAULT));
			}
			editorPanel.add(panel2, cc.xy(2, 4));
		}

		// ======== scrollPane ========
		{
			scrollPane.setViewportView(table);
		}

		// Bundle texts are applied last, once every labelled component exists.
		initComponentsI18n();
		// JFormDesigner - End of component initialization
		// //GEN-END:initComponents
	}

	/**
	 * Also rerun on locale change. The target and value labels are not in this set;
	 * templateComboActionPerformed writes them when a type is chosen.
	 */
	private void initComponentsI18n() {

		// JFormDesigner - Component i18n initialization - DO NOT MODIFY
		// //GEN-BEGIN:initI18n
		ResourceBundle bundle = i18n.getBundle();
		saveButton.setText(bundle.getString("ConditionsView.saveButton.text"));
		undoButton.setText(bundle.getString("ConditionsView.undoButton.text"));
		removeButton.setText(bundle.getString("ConditionsView.removeButton.text"));
		helpButton.setText(bundle.getString("ConditionsView.helpButton.text"));
		title.setText(bundle.getString("ConditionsView.title.text"));
		label3.setText(bundle.getString("ConditionsView.label3.text"));
		expressionLabel.setText(bundle.getString("ConditionsView.expressionLabel.text"));
		applyButton.setText(bundle.getString("ConditionsView.applyButton.text"));
		// JFormDesigner - End of component i18n initialization
		// //GEN-END:initI18n
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JPanel toolbarPanel;
	private JButton saveButton;
	private JButton undoButton;
	private JButton removeButton;
	private JButton helpButton;
	private JPanel viewPanel;
	private JideSplitPane splitPane;
	private JPanel editorPanel;
	private JLabel title;
	private JPanel panel2;
	private JLabel label3;
	/**
	 * Holds ConditionType values, filled by populateTemplates.
	 */
	private JComboBox<ConditionType> templateCombo;
	private JLabel targetLabel;
	/**
	 * Holds IDs of the objects that the chosen template applies to.
	 */
	private JComboBox<ID> targetCombo;
	private JLabel valueLabel;
	private JTextField valueField;
	private JLabel expressionLabel;
	private JTextField expressionField;
	private JButton applyButton;
	private JScrollPane scrollPane;
	private CellSpanTable table;
	// JFormDesigner - End of variables declaration //GEN-END:variables
}
