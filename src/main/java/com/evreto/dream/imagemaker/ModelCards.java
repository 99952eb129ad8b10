/*
 * Presents the cards of the image open in the editor as a three-column table of type, address and
 * parameter, backed directly by the image model's card list so that row index equals list index.
 * reload re-reads the image model and cards, recomputes which ECPH rows are invalid, and then
 * notifies listeners. Each cell's allowed values travel to the editor inside its converter
 * context. Parameters are shown as text and parsed back into numeric codes by setParameter. Edits
 * change the card objects in place or go through the image model, then mark the table dirty and
 * recompute the invalid rows, which getCellStyleAt paints pink and bold.
 */
package com.evreto.dream.imagemaker;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;
import com.evreto.controllers.dream.types.InterfaceType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.imagemaker.models.CardModel;
import com.evreto.dream.imagemaker.models.FertSiteModel;
import com.evreto.dream.imagemaker.models.LineModel;

import java.awt.Font;
import java.util.List;

import javax.swing.SwingConstants;

public class ModelCards extends BaseTableModel {

    /**
     * The live card list from the image model; setValueAt changes the card objects in it, and
     * getCards(int[]) uses row numbers as indexes into it.
     */
    private List<CardModel> model;
    private CellStyle invalidStyle;
    /**
     * Row indexes of invalid ECPH cards. One row can appear more than once, which is harmless
     * because only contains is used on it.
     */
    private List<Integer> invalids = Lists.newArrayList();

    public ModelCards() {
        invalidStyle = new CellStyle();
        invalidStyle.setHorizontalAlignment(SwingConstants.CENTER);
        invalidStyle.setBackground(Colors.B_PINK3);
        invalidStyle.setFontStyle(Font.BOLD);
        // Loads the current cards at once with dirty false, so building the table raises no dirty
        // event.
        reload(false);
    }

    @Override
    public void reload(boolean dirty) {
        // imageModel is reassigned on every reload, so the table follows whichever image the
        // editor currently holds.
        imageModel = Context.getImageEditor().getModel();
        model = imageModel.getCards();
        // Must run after model is assigned, because it indexes the new list.
        checkEcphParameters();
        fireTableDataChanged();
        if (dirty) {
            fireDirty();
        }
    }

    /**
     * An ECPH card with parameter 0 is flagged. Otherwise, every other ECPH card at a different
     * address with the same parameter flags both rows. The card never matches itself because its
     * address is equal. For example, ECPH rows 2 and 5 at addresses 4 and 6, both with parameter
     * 3, add 2 and 5 at i=2, then 5 and 2 again at i=5.
     */
    private void checkEcphParameters() {
        // Cleared first so rows fixed by an earlier edit lose their pink style.
        invalids.clear();
        for (int i = 0; i < model.size(); i++) {
            CardModel card = model.get(i);
            if (card.isECPH()) {
                if (card.getParam() == 0) {
                    invalids.add(i);
                } else {
                    for (int j = 0; j < model.size(); j++) {
                        CardModel other = model.get(j);
                        if (other.isECPH() && card.getAddress() != other.getAddress() && card.getParam() == other.getParam()) {
                            invalids.add(i);
                            invalids.add(j);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public int getRowCount() {
        // Returns 0 while model is still null.
        return model != null ? model.size() : 0;
    }

    /**
     * The Sapir checks run before the per-type rules and win over them: on Sapir the address of
     * row 0 is locked, and so is a radio card's address on a Sapir2 Mini.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        CardModel card = model.get(row);
        if (imageModel.getDeviceType().isSapir()) {
            if (row == 0 && col == 1) {
                return false;
            }
            if (imageModel.getDeviceSubtype().isSapir2Mini() && card.isRadio() && col == 1) {
                return false;
            }
        }
        switch (card.getType()) {
        case ANALOG:
            // A Davis analog card on an image that has Davis allows only its address to be edited;
            // any other analog card is fully editable.
            return card.isDavis() && imageModel.hasDavis() ? col == 1 : true;
        case TWO_WIRE:
        case FOUR_WIRE:
        case RFG5:
        case AC_FAST:
        case DC_FAST:
            // These types allow type and address but never the parameter.
            return col < 2;
        case AC:
        case DC:
            // The AC/DC parameter can be edited only on a Dream device.
            return col == 2 ? imageModel.getDeviceType().isDream() : true;
        case ECPH:
            // An ECPH card that was not added keeps its type fixed but allows address and
            // parameter.
            return card.isAdded() ? true : col > 0;
        default:
            return true;
        }
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return "Type";
        case 1:
            return "Address";
        case 2:
            return "Parameter";
        default:
            return "";
        }
    }

    /**
     * Columns 0 and 2 report Object[] and column 1 reports Integer[], to pair with the value
     * arrays placed in the converter contexts below.
     */
    public Class<?> getCellClassAt(int row, int col) {
        switch (col) {
        case 0:
            return Object[].class;
        case 1:
            return Integer[].class;
        case 2:
            return Object[].class;
        default:
            return null;
        }
    }

    /**
     * Each context carries this row's array of allowed values from getPossibleValues, so the
     * choices differ per row and per column.
     */
    @Override
    public ConverterContext getConverterContextAt(int row, int col) {
        switch (col) {
        case 0:
            return new ConverterContext("", getPossibleValues(row, col));
        case 1:
            return new ConverterContext("", getPossibleValues(row, col));
        case 2:
            return new ConverterContext("", getPossibleValues(row, col));
        default:
            return null;
        }
    }

    public EditorContext getEditorContextAt(int row, int col) {
        switch (col) {
        case 0:
            return EnumsEditorContext.CONTEXT;
        case 1:
            return new EditorContext("Numbers");
        case 2:
            return EnumsEditorContext.CONTEXT;
        default:
            return null;
        }
    }

    private Object[] getPossibleValues(int row, int col) {
        switch (col) {
        case 0:
            CardModel card = model.get(row);
            List<InterfaceType> list = getPossibleInterfaces(card);
            InterfaceType type = card.getType();
            // Puts the card's current type at the front when it is not among the allowed ones, so
            // the current value is always offered. For example, an RF card at address 1 on Sapir
            // gets [RF, AC, DC].
            if (!list.contains(type)) {
                list.add(0, type);
            }
            return list.toArray();
        case 1:
            card = model.get(row);
            return imageModel.getAvailableCardAddresses(card).toArray();
        case 2:
            return getPrameterValues(row);
        default:
            return null;
        }
    }

    /**
     * On Sapir, address 1 is limited to AC or DC. Radio and two-wire cards may switch between RF
     * and RFG5, plus TWO_WIRE unless the subtype is Sapir2 Mini. Every other case takes the
     * image's supported interfaces.
     */
    private List<InterfaceType> getPossibleInterfaces(CardModel card) {
        if (imageModel.getDeviceType().isSapir() && card.getAddress() == 1) {
            return Lists.newArrayList(InterfaceType.AC, InterfaceType.DC);
        }
        if (imageModel.getDeviceType().isSapir() && (card.isRadio() || card.isTwoWire())) {
            if (imageModel.getDeviceSubtype().isSapir2Mini()) {
                return Lists.newArrayList(InterfaceType.RF, InterfaceType.RFG5);
            } else {
                return Lists.newArrayList(InterfaceType.RF, InterfaceType.RFG5, InterfaceType.TWO_WIRE);
            }
        }
        return imageModel.getSupportedInterfaces();
    }

    @Override
    public Object getValueAt(int row, int col) {
        CardModel card = model.get(row);
        switch (col) {
        case 0:
            return card.getType();
        case 1:
            return card.getAddress();
        case 2:
            // Column 2 yields display text, not the numeric code, so setValueAt's equality check
            // compares strings.
            return getPrameterValue(card);
        default:
            return "";
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Null values and values equal to the current one return early, so re-selecting the same
        // choice fires nothing and does not mark the image dirty.
        if (value == null || getValueAt(row, col).equals(value))
            return;
        CardModel card = model.get(row);
        switch (col) {
        case 0:
            imageModel.changeCard(card, (InterfaceType) value);
            break;
        case 1:
            card.setAddress((Integer) value);
            break;
        case 2:
            setParameter(card, value.toString());
            break;
        default:
            break;
        }
        fireTableDataChanged();
        fireDirty();
        // Run after every edit, because a changed type, address or parameter can create or clear
        // an ECPH duplicate.
        checkEcphParameters();
    }

    @Override
    public CellStyle getCellStyleAt(int row, int col) {
        // The style depends only on the row, so an invalid card is highlighted across all columns.
        if (!invalids.contains(row)) {
            return defaultStyle;
        }
        return invalidStyle;
    }

    /**
     * Row numbers index model directly with no sorting conversion; a null array gives an empty
     * list.
     */
    public List<CardModel> getCards(int[] rows) {
        List<CardModel> cards = Lists.newArrayList();
        if (rows == null) {
            return cards;
        }
        for (int i = 0; i < rows.length; i++) {
            cards.add(model.get(rows[i]));
        }
        return cards;
    }

    public List<CardModel> getCards() {
        // A new list, so callers may add or remove entries without touching the table, though the
        // card objects are shared.
        return Lists.newArrayList(model);
    }

    /**
     * Reverses getPrameterValue by matching prefixes, and an unmatched string leaves the parameter
     * unchanged. The test order matters for RF: "10 sec" matches "10" first and gives 0, while
     * "1.2 sec" fails "10", "5" and "2" and gives 3.
     */
    private void setParameter(CardModel card, String value) {
        switch (card.getType()) {
        case ANALOG:
            if (value.startsWith("usual"))
                card.setParam(0);
            else if (value.startsWith("Davis"))
                card.setParam(1);
            else if (value.startsWith("THD"))
                card.setParam(2);
            else if (value.startsWith("External"))
                card.setParam(3);
            break;
        case AC:
        case DC:
            if (value.startsWith("16"))
                card.setParam(0);
            else if (value.startsWith("32"))
                card.setParam(1);
            else if (value.startsWith("6"))
                card.setParam(2);
            break;
        case ECPH:
            boolean central = value.startsWith("Central");
            // Parses the number after '#': "Local fert site #3" gives central false and position
            // 3. Text without a number after '#' throws NumberFormatException.
            int position = Integer.parseInt(value.substring(value.indexOf("#") + 1, value.length()));
            imageModel.setEcphParameter(card, central, position);
            break;
        case RF:
            if (value.startsWith("10"))
                card.setParam(0);
            else if (value.startsWith("5"))
                card.setParam(1);
            else if (value.startsWith("2"))
                card.setParam(2);
            else if (value.startsWith("1"))
                card.setParam(3);
            break;
        default:
            break;
        }
    }

    /**
     * Codes outside the known ranges, and an ECPH card with a negative fert site position, show as
     * an empty string.
     */
    private String getPrameterValue(CardModel card) {
        switch (card.getType()) {
        case ANALOG:
            switch (card.getParam()) {
            case 0:
                return "usual";
            case 1:
                return "Davis meteo station";
            case 2:
                return "THD unit";
            case 3:
                return "External";
            default:
                break;
            }
            break;
        case AC:
        case DC:
            switch (card.getParam()) {
            case 0:
                return "16/8";
            case 1:
                return "32/16";
            case 2:
                return "6/4";
            default:
                break;
            }
            break;
        case ECPH:
            if (imageModel.getFertSitePosition(card) < 0) {
                return "";
            }
            return String.format("%s fert site #%d", imageModel.isCentralEcph(card) ? "Central" : "Local", imageModel.getFertSitePosition(card));
        case RF:
            switch (card.getParam()) {
            case 0:
                return "10 sec";
            case 1:
                return "5 sec";
            case 2:
                return "2.5 sec";
            case 3:
                return "1.2 sec";
            default:
                break;
            }
        default:
            break;
        }
        return "";
    }

    /**
     * Builds the parameter choices for a row, in the same text forms that setParameter parses.
     */
    private String[] getPrameterValues(int row) {
        CardModel card = model.get(row);
        List<String> values = Lists.newArrayList();
        switch (card.getType()) {
        case ANALOG:
            values.add("usual");
            values.add("Davis meteo station");
            values.add("THD unit");
            values.add("External");
            break;
        case AC:
        case DC:
            // The Sapir2 Mini test comes before the Sapir test, so a Mini offers only "6/4". Other
            // Sapir devices offer "16/8", Dream offers "16/8" and "32/16", and any other device
            // gets no choices.
            if (imageModel.getDeviceSubtype().isSapir2Mini()) {
                values.add("6/4");
                break;
            }
            if (imageModel.getDeviceType().isSapir()) {
                values.add("16/8");
                break;
            }
            if (imageModel.getDeviceType().isDream()) {
                values.add("16/8");
                values.add("32/16");
            }
            break;
        case ECPH:
            List<FertSiteModel> central = imageModel.getFertSites(true);
            List<LineModel> lines = imageModel.getLines();
            for (int i = 0; i < central.size(); i++) {
                values.add(String.format("Central fert site #%d", i + 1));
            }
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).getLocalFertSite() != null) {
                    values.add(String.format("Local fert site #%d", i + 1));
                }
            }
            break;
        case RF:
        	values.add("10 sec");
        	values.add("5 sec");
        	values.add("2.5 sec");
        	values.add("1.2 sec");
        	break;
        default:
            break;
        }
        return values.toArray(new String[values.size()]);
    }

}
