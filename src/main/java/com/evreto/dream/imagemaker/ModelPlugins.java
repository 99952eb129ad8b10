/*
 * Table model that lists the plugins of the image being edited, one row per plugin, with columns
 * for card address, RTU, LIN address, type and parameter. reload fetches the plugin list from the
 * current image editor's model. getValueAt turns model numbers into display values, with 0 shown
 * as blank, and setValueAt turns them back and passes each change to the image model before firing
 * table-changed and dirty events. Which cells can be edited, and the dropdown choices they offer,
 * come from the other plugins on the same card and RTU.
 */
package com.evreto.dream.imagemaker;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;
import com.evreto.controllers.dream.types.PluginType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.imagemaker.models.CardModel;
import com.evreto.dream.imagemaker.models.PluginModel;

import java.awt.Font;
import java.util.List;
import java.util.Set;

import javax.swing.SwingConstants;

public class ModelPlugins extends BaseTableModel {

	/**
	 * Style for rows listed in invalids: centred, bold, on a pink background.
	 */
	private CellStyle invalidStyle;
	private List<Integer> invalids = Lists.newArrayList();

	private List<PluginModel> model;

	public ModelPlugins() {

		invalidStyle = new CellStyle();
		invalidStyle.setHorizontalAlignment(SwingConstants.CENTER);
		invalidStyle.setBackground(Colors.B_PINK3);
		invalidStyle.setFontStyle(Font.BOLD);

		// Passing false loads the initial data without raising a dirty event.
		reload(false);
	}

	@Override
	public void reload(boolean dirty) {
		// Fetched again on every reload, so the table follows whatever model the image editor
		// currently holds.
		this.imageModel = Context.getImageEditor().getModel();
		this.model = imageModel.getPlugins();
		fireTableDataChanged();
		if (dirty)
			fireDirty();
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public int getRowCount() {
		return model != null ? model.size() : 0;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Column 0 and column 1 are always editable and column 4 never is. The LIN address needs a
		// card, a positive RTU and a free address, and the type also requires a non-Davis plugin.
		PluginModel plugin = model.get(row);
		if (plugin == null)
			return false;

		switch (col) {
		case 2:
			return isPluginReadyForNumber(plugin);

		case 3:
			return !plugin.isDavis() && isPluginReadyForNumber(plugin);

		case 4:
			return false;

		default:
			return true;
		}
	}

	private boolean isPluginReadyForNumber(PluginModel plugin) {
		return plugin.getCard() != null && plugin.getRtu() > 0 && getPossiblePluginNumbers(plugin).size() > 0;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {

		case 0:
			return "Interface";
		case 1:
			return "RTU";
		case 2:
			return "LIN address";
		case 3:
			return "Type";
		case 4:
			return "Parameter";

		default:
			return "";
		}
	}

	public Class<?> getCellClassAt(int row, int col) {
		switch (col) {
		case 0:
			return Integer[].class;
		case 1:
			return Integer.class;
		case 2:
			return Object[].class;
		case 3:
			return Object[].class;
		case 4:
			return Object[].class;

		default:
			return null;
		}
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		switch (col) {

		case 0:
		case 2:
		case 3:
		case 4:
			// The converter context carries the dropdown choices for these columns.
			return new ConverterContext("", getPossibleValues(row, col));

		default:
			return null;
		}
	}

	public EditorContext getEditorContextAt(int row, int col) {
		switch (col) {

		case 0:
			return new EditorContext("Numbers");
		case 1:
			return new EditorContext("Numbers");

		case 2:
		case 3:
		case 4:
			return EnumsEditorContext.CONTEXT;

		default:
			return null;
		}
	}

	/**
	 * The address list starts with "", which display2index maps back to 0 so the user can clear
	 * the address. The type list starts with NONE.
	 */
	private Object[] getPossibleValues(int row, int col) {

		PluginModel plugin = model.get(row);
		switch (col) {

		case 0:
			return getPossiblePluginCardAddresses().toArray();
		case 2: {
			List<String> list = Lists.newArrayList();
			list.add("");
			for (Integer address : getPossiblePluginNumbers(plugin))
				list.add(address.toString());
			return list.toArray();
		}
		case 3: {
			List<String> list = Lists.newArrayList();
			list.add(PluginType.NONE.toString());
			for (PluginType type : getPossiblePluginTypes(plugin)) {
				list.add(type.toString());
			}
			return list.toArray();
		}

		case 4:
			return getPrameterValues(row);

		default:
			return null;
		}
	}

	public List<Integer> getPossiblePluginCardAddresses() {
		List<Integer> list = Lists.newArrayList();
		for (CardModel card : imageModel.getSupportingPluginsCards()) {
			list.add(card.getAddress());
		}
		return list;
	}

	/**
	 * Starts from addresses 1 to 4 and removes each one taken by another plugin on the same card
	 * and RTU. The plugin's own address stays available. With siblings at 1 and 3 the result is
	 * [2, 4].
	 */
	private List<Integer> getPossiblePluginNumbers(PluginModel plugin) {
		if (plugin.getCard() == null)
			return Lists.newArrayList();
		List<Integer> list = Lists.newArrayList();
		for (int i = 1; i <= 4; i++)
			list.add(i);

		for (PluginModel plug : getPlugins()) {
			if (plugin.getCard().equals(plug.getCard()) && plugin.getRtu() == plug.getRtu() && !plugin.equals(plug)) {
				list.remove(Integer.valueOf(plug.getAddress()));
			}
		}
		return list;
	}

	private List<PluginType> getPossiblePluginTypes(PluginModel plugin) {
		// Counts only the other plugins on the same card and RTU, indexed by each type's toIDD
		// value.
		int[] counts = getSiblingPluginTypeCount(plugin);
		int a24 = counts[PluginType.A24.toIDD()];
		int sdi = counts[PluginType.SDI.toIDD()];
		int io48 = counts[PluginType.IO48.toIDD()];
		int modbus = counts[PluginType.MODBUS.toIDD()];
		int ecph = counts[PluginType.ECPH.toIDD()];
		int wsd = counts[PluginType.WSD.toIDD()];

		List<PluginType> list = Lists.newArrayList(imageModel.getSupportedPlugins());

		// A total of zero allows every supported type, and a total of four allows none. Otherwise
		// SDI and MODBUS may appear only once per card and RTU, and on Sapir devices so may A24
		// and IO48. For example, one MODBUS sibling removes MODBUS from the list.
		int total = a24 + sdi + io48 + modbus + ecph + wsd;
		if (total == 0)
			return list;
		if (total == 4)
			return Lists.newArrayList();

		if (imageModel.getDeviceType().isSapir()) {
			if (a24 > 0)
				list.remove(PluginType.A24);
			if (io48 > 0)
				list.remove(PluginType.IO48);
		}
		if (sdi > 0)
			list.remove(PluginType.SDI);
		if (modbus > 0)
			list.remove(PluginType.MODBUS);
		return list;
	}

	private int[] getSiblingPluginTypeCount(PluginModel plugin) {
		// Sized by the number of PluginType constants so that any toIDD index fits. With no card,
		// every count stays zero.
		int[] counts = new int[PluginType.values().length];
		if (plugin.getCard() == null)
			return counts;

		for (PluginModel plug : getPlugins()) {
			if (plugin.getCard().equals(plug.getCard()) && plugin.getRtu() == plug.getRtu() && !plugin.equals(plug)) {
				counts[plug.getType().toIDD()]++;
			}
		}
		return counts;
	}

	@Override
	public Object getValueAt(int row, int col) {

		PluginModel plugin = model.get(row);
		switch (col) {

		case 0: {

			CardModel card = plugin.getCard();
			// A missing card and address 0 both display as blank.
			return index2display(card != null ? card.getAddress() : 0);
		}
		case 1:
			return index2display(plugin.getRtu());
		case 2:
			return index2display(plugin.getAddress());
		case 3:
			return plugin.getType().toString();
		case 4:
			return getPrameterValue(plugin);

		default:
			return "";
		}
	}

	private Object index2display(int value) {
		return value == 0 ? "" : value;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// A value equal to the current display value returns early, so no model change and no
		// dirty event happen.
		if (value == null || getValueAt(row, col).equals(value))
			return;

		PluginModel plugin = model.get(row);
		switch (col) {

		case 0: {
			CardModel card = imageModel.getCard(display2index(value));
			imageModel.changePluginCard(plugin, card);
			break;
		}

		case 1: {
			// The RTU is capped at the maximum for the plugin's card and floored at 0. A value of
			// 9 with a maximum of 8 stores 8, and -2 stores 0.
			int rtu = Math.min((Integer) value, imageModel.getMaxRtu(plugin.getCard()));
			imageModel.changePluginRtu(plugin, rtu >= 0 ? rtu: 0);
			break;
		}

		case 2: {
			int address = display2index(value);
			imageModel.changePluginAddress(plugin, address);
			break;
		}

		case 3:
			imageModel.changePluginType(plugin, PluginType.fromString(value.toString()));
			break;

		default:
			break;
		}

		fireTableDataChanged();
		fireDirty();
	}

	private int display2index(Object value) {
		// A blank entry maps to 0. Any other text is parsed as a decimal, and non-numeric text
		// throws NumberFormatException.
		return value.toString().isEmpty() ? 0 : Integer.parseInt(value.toString());
	}

	@Override
	public String getTooltip(int row, int col) {

		if (col == 4 && model.get(row).isModbus())
			return i18n.getString("tooltip.SelectConfig");

		return null;
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		if (!invalids.contains(row))
			return defaultStyle;

		return invalidStyle;
	}

	public PluginModel getModelAt(int row) {
		// A negative row, such as -1 when nothing is selected, yields null instead of throwing.
		return row >= 0 ? model.get(row) : null;
	}

	public List<CardModel> getPossibleCards() {
		List<CardModel> list = Lists.newArrayList();
		for (CardModel card : imageModel.getCards()) {
			// Only cards whose type accepts plugins and whose address is nonzero qualify.
			if (!card.getType().isPluginable() || card.getAddress() == 0)
				continue;
			list.add(card);
		}
		return list;
	}

	public List<CardModel> getCards(int[] rows) {
		if (rows == null)
			return Lists.newArrayList();

		// The set removes duplicates when several selected rows share a card, so the order of the
		// result is not defined.
		Set<CardModel> set = Sets.newHashSet();
		for (int row : rows) {
			PluginModel plugin = model.get(row);
			if (plugin.getCard() != null)
				set.add(plugin.getCard());
		}
		return Lists.newArrayList(set);

	}

	public List<PluginModel> getPlugins(int[] rows) {
		List<PluginModel> plugins = Lists.newArrayList();
		if (rows == null)
			return plugins;
		for (int i = 0; i < rows.length; i++) {
			plugins.add(model.get(rows[i]));
		}
		return plugins;
	}

	public List<PluginModel> getPlugins() {
		// Returns a new list, so callers cannot change the table's backing list through it.
		return Lists.newArrayList(model);
	}

	public PluginModel getPlugin(int row) {
		return model.get(row);
	}

	private String getPrameterValue(PluginModel plugin) {
		// Only MODBUS plugins have a parameter: 0 shows as not configured and 1 as configured.
		switch (plugin.getType()) {
		case MODBUS:
			switch (plugin.getParam()) {
			case 0:
				return "Not configured";
			case 1:
				return "Configured";
			default:
				return "";
			}
		default:
			break;
		}
		return "";
	}

	private String[] getPrameterValues(int row) {

		PluginModel plugin = model.get(row);

		List<String> values = Lists.newArrayList();
		switch (plugin.getType()) {
		case MODBUS:
			values.add("Not configured");
			values.add("Configured");
			break;
		default:
			break;
		}

		return values.toArray(new String[values.size()]);
	}

	public void applyCard(int[] rows, CardModel card) {
		// The address goes through setValueAt as a string, the same form display2index parses. A
		// null card sends "", which becomes address 0.
		String value = (card != null ? String.format("%d", card.getAddress()) : "");
		for (int row : rows)
			setValueAt(value, row, 0);
	}

	/**
	 * Gives the rows consecutive RTUs, moving to the next one after every repeats rows, or never
	 * when repeats is 0. Starting at 1 with repeats 2, five rows get 1, 1, 2, 2, 3.
	 */
	public void applyRtus(int[] rows, int rtu, int repeats) {

		int count = 0;
		for (int row : rows) {
			setValueAt(rtu, row, 1);
			if (repeats != 0) {
				if (++count >= repeats) {
					rtu++;
					count = 0;
				}
			}
		}
	}
}
