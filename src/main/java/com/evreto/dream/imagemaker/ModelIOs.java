/*
 * Backs an editable grid of either the input points or the output points of the image open in the
 * image editor, with one row per IOModel and columns for object, interface card, RTU, IO number
 * and, for inputs only, analog sensor. reload pulls the list and device type from Context. Each
 * edit made through setValueAt is written straight into the IOModel, then the table refreshes, is
 * flagged dirty and rebuilds the set of clashing rows that getCellStyleAt paints pink. The bulk
 * apply methods all go through setValueAt, so the same clamping rules apply to them.
 */
package com.evreto.dream.imagemaker;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.types.InterfaceType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.imagemaker.models.CardModel;
import com.evreto.dream.imagemaker.models.IOModel;
import com.evreto.dream.imagemaker.models.SensorModel;

import java.awt.Font;
import java.util.List;
import java.util.Set;

import javax.swing.SwingConstants;

/**
 * Table model for IOs tables.
 */
public class ModelIOs extends BaseTableModel {

	/**
	 * Fixed at construction; it selects the input or output list, the column count, which cards
	 * are offered and the IO counts per card.
	 */
	private boolean inputs;
	private List<IOModel> model;
	private CellStyle dupStyle;
	private CellStyle leftStyleDup;
	
	/**
	 * Indices of rows that clash with another row, rebuilt by checkDuplicity; a row index can
	 * appear several times because each clashing pair is found in both orders.
	 */
	private List<Integer> duplicates = Lists.newArrayList();
	private DeviceType deviceType = DeviceType.UNKNOWN;
	
	public ModelIOs(boolean inputs) {
		super();
		this.inputs = inputs;
		
		this.dupStyle = new CellStyle();
		this.dupStyle.setHorizontalAlignment(SwingConstants.CENTER);
		this.dupStyle.setBackground(Colors.B_PINK3);
		this.dupStyle.setFontStyle(Font.BOLD);
		
		this.leftStyleDup = new CellStyle();
		this.leftStyleDup.setHorizontalAlignment(SwingConstants.LEFT);
		this.leftStyleDup.setHorizontalTextPosition(SwingConstants.LEADING);
		this.leftStyleDup.setBackground(Colors.B_PINK3);
		this.leftStyleDup.setFontStyle(Font.BOLD);
		
		// Loading in the constructor gives the table data before it is first shown; passing false
		// keeps the image from being marked dirty.
		reload(false);
	}
	
	@Override
	public void reload(boolean dirty) {
		this.imageModel = Context.getImageEditor().getModel();
		this.deviceType = Context.getImageEditor().getDeviceType();
		this.model = inputs
			? imageModel.getInputs()
			: imageModel.getOutputs();
		// Runs before fireTableDataChanged so the repaint already sees the fresh duplicate styles.
		checkDuplicity();
		fireTableDataChanged();
		if (dirty) {
			fireDirty();
		}
	}

	@Override
	public int getColumnCount() {
		return inputs
			? 5
			: 4;
	}

	@Override
	public int getRowCount() {
		return model != null
			? model.size()
			: 0;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		IOModel io = model.get(row);
		
		switch (col) {
		case 1:
			// The interface can only be changed while the IO is not bound to an analog sensor
			// (sensor number 0).
			return io.getSensorNumber() == 0;
		case 2:
			CardModel card = io.getCard();
			// The RTU is editable only when the card offers at least one RTU for the current
			// device type.
			return card != null 
					? card.getPossibleRtus(deviceType) > 0
					: false;
		case 3:
			card = io.getCard();
			// Outputs on an ANALOG card get no output number to pick.
			if (!inputs && card != null && InterfaceType.ANALOG.equals(card.getType())) {
				return false;
			}
			// The IO number needs an assigned address (non-zero) and no analog sensor binding.
			return io.getAddress() != 0 && io.getSensorNumber() == 0;
		case 4:
			return canBecomeAnalog(row);
		default:
			return false;
		}
	}
	
	/**
	 * Gives true only when the image has at least one sensor and the row's object is a water
	 * meter, fert meter, PM or DP type.
	 */
	private boolean canBecomeAnalog(int row) {
		if (this.imageModel.getSensors(false).size() == 0) {
			return false;
		}
		IOModel io = this.model.get(row);
		if (io == null) {
			return false;
		}
		ObjectType type = io.getType();
		return ObjectType.WATERMETER.equals(type)
				|| ObjectType.FERTMETER.equals(type)
				|| ObjectType.PM.equals(type)
				|| ObjectType.DP.equals(type);
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return "Object";
		case 1:
			return "Interface (address)";
		case 2:
			return "RTU";
		case 3:
			return inputs 
				? "Input" 
				: "Output";
		case 4:
			return "Sensor";
		}
		return "";
	}

	public Class<?> getCellClassAt(int row, int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Object[].class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return Integer[].class;
		}
		return null;
	}
	
	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		switch (col) {
		case 0:
			return null;
		default:
			// Column 0 has no converter; for the other columns the list may be null, for example
			// for column 3 or for a row without a card.
			return new ConverterContext("", getPossibleValues(row, col));
		}
	}
	
	public EditorContext getEditorContextAt(int row, int col) {
		switch (col) {
		case 1:
			return EnumsEditorContext.CONTEXT;
		case 2:
			return new EditorContext("Numbers");
		case 3:
			return new EditorContext("Numbers");
		case 4:
			return new EditorContext("Numbers");
		}
		return null;
	}
	
	public Object[] getPossibleValues(int row, int col) {
		if (col == 1) {
			List<String> values = Lists.newArrayList();
			// The leading "-" lets the user detach the card; setValueAt maps it to address 0.
			values.add("-");
			for (CardModel card : getPossibleCards()) {
				values.add(String.format("%s (%d)", card.getType(), card.getAddress()));
			}
			return values.toArray();
		}
		IOModel io = this.model.get(row);
		if (col == 4) {
			List<Integer> list = Lists.newArrayList();
			// 0 stands for no sensor and is always offered.
			list.add(0);
			for (SensorModel sm : this.imageModel.getSensors(false)) {
				int index = sm.getIddIndex();
				// Offers sensors that no row holds, plus the one this row already shows, so the
				// current choice stays in the list.
				if (!isAnalogSensorInUse(io, index) || getValueAt(row, col).equals(index)) {
					list.add(index);
				}
			}
			return list.toArray();
		}
		
		CardModel card = io.getCard();
		if (card == null) {
			return null;
		}
		if (col == 2) {
			List<Integer> list = Lists.newArrayList();
			int size = card.getPossibleRtus(deviceType);
			// The range is inclusive and starts at 0: with 3 possible RTUs it offers 0, 1, 2, 3.
			for (int i = 0; i <= size; i++) {
				list.add(i);
			}
			return list.toArray();
		}
		return null;
	}
	
	/**
	 * Gives true when any row in this table, the asking row included, already holds the sensor;
	 * sensor 0 never counts as in use.
	 */
	private boolean isAnalogSensorInUse(IOModel mio, int sensor) {
		if (sensor == 0) {
			return false;
		}
		for (IOModel io : this.model) {
			if (io.getSensorNumber() == sensor) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object getValueAt(int row, int col) {
		IOModel io = this.model.get(row);
		
		switch (col) {
		case 0:
			return "   " + io.getDisplay();
		case 1:
			CardModel card = io.getCard();
			// Blank when there is no card or the card's address is 0; otherwise it shows the card
			// type with the IO's address.
			return card == null || card.getAddress() == 0
				? ""
				: String.format("%s (%d)", card.getType(), io.getAddress());
		case 2:
			return io.getAddress() == 0 || io.getRtuNumber() == 0
				? ""
				: io.getRtuNumber();
		case 3:
			return io.getAddress() == 0 || io.getIoNumber() == 0
				? ""
				: io.getIoNumber();
		case 4:
			return io.getSensorNumber() != 0
				? io.getSensorNumber()
				: "";
		}
		return "";
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// Null values, and values equal to what is already shown, return early, so no-op edits
		// neither refresh nor mark the image dirty.
		if (value == null || getValueAt(row, col).equals(value)) {
			return;
		}
		
		IOModel io = this.model.get(row);
		switch (col) {
		case 1:
			int address = 0;
			if (!value.toString().equals("-")) {
				// Parses the number between the brackets of the "TYPE (n)" text built by
				// getPossibleValues or applyCard; "AC (3)" gives address 3.
				int from = value.toString().indexOf("(") + 1;
				int to = value.toString().indexOf(")");
				address = Integer.parseInt(value.toString().substring(from, to));
			}
			CardModel card = imageModel.getCard(address);
			io.setCard(card);
			// The RTU is kept when the new card offers RTUs or no RTU was set; otherwise it is
			// reset to 0.
			if (card != null 
					&& (card.getPossibleRtus(deviceType) != 0 
					|| io.getRtuNumber() <= 0)) {
				break;
			}
			io.setRtuNumber(0);
			break;
		case 2:
			// Clamps to the card's RTU count and turns negatives into 0: a value of 5 with 3
			// possible RTUs stores 3. An RTU of 0 also clears the IO number.
			int number = Math.min((Integer)value, io.getCard().getPossibleRtus(deviceType));
			io.setRtuNumber(number >= 0
				? number
				: 0);
			if (number == 0) {
				io.setIoNumber(0);
			}
			break;
		case 3:
			// SENSOR objects count against analog inputs, which lowers the limit on AC/DC cards
			// with param 2 from 4 to 2.
			boolean analog = io.getType().equals(ObjectType.SENSOR);
			number = Math.min((Integer)value, getNofIos(io.getCard(), analog));
			io.setIoNumber(number >= 0
				? number
				: 0);
			break;
		case 4:
			if (!canBecomeAnalog(row)) {
				break;
			}
			// Non-Integer values such as the blank "" are treated as 0, which clears the sensor.
			int sn = value instanceof Integer
				? (int)value
				: 0;
			if (sn == io.getSensorNumber()) {
				break;
			}
			if (sn == 0) {
				io.setSensor(null);
			} else if (!isAnalogSensorInUse(io, sn)) {
				io.setSensor(imageModel.getSensor(sn));
			}
			break;
		}
		fireTableDataChanged();
		fireDirty();
		checkDuplicity();
	}
	
	/**
	 * Compares every pair of rows. Two distinct rows clash when they share the same card instance,
	 * RTU and IO number, that IO number is non-zero, neither row is bound to an analog sensor, and
	 * both rows are SENSOR objects or neither is.
	 */
	private void checkDuplicity() {
		this.duplicates.clear();
		for (int i = 0; i < this.model.size(); i++) {
			IOModel io1 = this.model.get(i);
			for (int j = 0; j < this.model.size(); j++) {
				IOModel io2 = this.model.get(j);
				if (io1 != io2 
						&& io1.getCard() != null && io2.getCard() != null
						&& io1.getCard() == io2.getCard() 
						&& io1.getRtuNumber() == io2.getRtuNumber()
						&& io1.getIoNumber() == io2.getIoNumber()
						&& (io1.getIoNumber() != 0 || io2.getIoNumber() != 0)
						&& io1.getSensorNumber() == 0 && io2.getSensorNumber() == 0
						&& (!io1.getType().equals(ObjectType.SENSOR) || io2.getType().equals(ObjectType.SENSOR))
						&& (!io2.getType().equals(ObjectType.SENSOR) || io1.getType().equals(ObjectType.SENSOR))) {
					this.duplicates.add(i);
					this.duplicates.add(j);
				}
			}
		}
	}
	
	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		if (!this.duplicates.contains(row)) {
			return col == 0
				? leftStyle
				: defaultStyle;
		}
		return col == 0
			? leftStyleDup
			: dupStyle;
	}

	/**
	 * Get the IO model at a specific row
	 * 
	 * @param row
	 * @return
	 */
	public IOModel getModelAt(int row) {
		// A negative row, such as -1 for no selection, returns null instead of indexing the list.
		return row >= 0 
			? this.model.get(row)
			: null;
	}
	
	/**
	 * @return the list of possible cards to apply to the current table.
	 */
	public List<CardModel> getPossibleCards() {
		List<CardModel> list = Lists.newArrayList();
		for (CardModel card : this.imageModel.getCards()) {
			// Cards with address 0 are never offered, and the outputs table also leaves out ANALOG
			// cards.
			if ((inputs || !card.getType().equals(InterfaceType.ANALOG)) && card.getAddress() != 0) {
				list.add(card);
			}
		}
		return list;
	}
	
	/**
	 * Get the list of cards used by the given rows
	 * 
	 * @param rows
	 * @return
	 */
	public List<CardModel> getCards(int[] rows) {
		// The set drops repeated cards, so the returned order does not follow the row order.
		Set<CardModel> set = Sets.newHashSet();
		for (int row : rows) {
			IOModel io = this.model.get(row);
			if (io.getCard() != null) {
				set.add(io.getCard());
			}
		}
		return Lists.newArrayList(set);
	}
	
	public int getNofIos(CardModel card) {
		return getNofIos(card, false);
	}
	
	/**
	 * Get the number of IOs in a card that should apply to the table
	 * 
	 * @param card
	 * @param analog
	 * @return
	 */
	public int getNofIos(CardModel card, boolean analog) {
		if (card == null) {
			return 0;
		}
		// The count depends on the inputs flag, the card type, the device type and, for AC/DC
		// cards, the card param. For example, a DC_FAST output on a non-Sapir device gives 32. An
		// AC/DC param other than 0 to 2 gives 0.
		switch (card.getType()) {
		case RFG5:
			return this.inputs ? 64 : 8;
		case AC_FAST:
		case DC_FAST:
			if (this.inputs) {
				return this.deviceType.isSapir() ? 8 : 16;
			} else {
				return this.deviceType.isSapir() ? 16 : 32;
			}
		case ECPH:
		case TWO_WIRE:
		case FOUR_WIRE:
		case RF:
		 return 8;
		case AC:
		case DC:
			switch (card.getParam()) {
			case 0:
				return this.inputs ? 8 : 16;
			case 1:
				return this.inputs ? 16 : 32;
			case 2:
				return this.inputs ? (analog ? 2 : 4) : 6;
			}
			break;
		case ANALOG:
			return this.inputs ? 64 : 0;
		}
		return 0;
	}

	/**
	 * Apply a card on a selection of rows
	 * 
	 * @param rows
	 * @param card
	 */
	public void applyCard(int[] rows, CardModel card) {
		// Builds the same "TYPE (address)" text that the column 1 parser expects, or "-" to detach
		// the card.
		String value = card!=null
			? String.format("%s (%d)", card.getType(), card.getAddress())
			: "-";
		for (int row : rows) {
			setValueAt(value, row, 1);
		}
	}
	
	/**
	 * Apply an RTU number on a selection of rows
	 * 
	 * @param rows
	 * @param rtu
	 * @param increment
	 */
	public void applyRtus(int[] rows, int rtu, boolean increment) {
		for (int row : rows) {
			// With increment on, a starting RTU of 2 over three rows gives 2, 3, 4; setValueAt
			// still clamps each value to the card's RTU count.
			setValueAt(rtu, row, 2);
			if (increment) {
				rtu++;
			}
		}
	}

	/**
	 * Apply a range of IO numbers on a selection of rows
	 * 
	 * @param rows
	 * @param reset
	 * @param from
	 */
	public void applyIos(int[] rows, boolean reset, int from) {
		int io = from;
		// The limit comes from the first selected row's card and type and is used for all rows, so
		// rows must not be empty.
		IOModel iomodel = getModelAt(rows[0]);
		boolean analog = iomodel.getType().equals(ObjectType.SENSOR);
		int max = getNofIos(iomodel.getCard(), analog);
		for (int row : rows) {
			setValueAt(reset ? from : io, row, 3);
			// Wraps back to 1 after max: starting at 7 with max 8 over four rows gives 7, 8, 1, 2.
			// With reset on, every row gets from.
			io = io == max ? 1 : io + 1;
		}
	}
	
}
