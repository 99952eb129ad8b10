/*
 * Builds tooltip entries, each holding a label, a value and an optional second value, along with
 * color strings, a category and flags that mark it as a title, separator or link. The static
 * factory methods fill these fields for each kind of entry. Labels are localized through a single
 * localizer taken from Context when the class loads. Values are turned into text with
 * FloatConverter, toString or the localizer's denum. Colors are kept as strings, and setColors
 * converts AWT colors into hex form.
 */
package com.evreto.dream.console.utils;

import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.server.core.GenericState;

import java.awt.Color;

public class Tooltip {

    private String  name;
    private String  value;
    private String  value2;

    /**
     * Colors are stored as text. These defaults stay in place until setColor, setBackgroundColor
     * or setColors replaces them.
     */
    private String  	color		 = "black";
    private String  	backgroundColor 	 = "#F8F6B3";

    private String  	category;

    private boolean 	isTitle;
    private boolean 	separator;
    private boolean 	link;

    /**
     * This is read once, when the class loads, so Context must already provide a localizer before
     * any Tooltip is used.
     */
    private static Localizer i18n 	  = Context.getLocalizer();

    public Tooltip() {

    }

    public Tooltip(String name, Object value) {
        this.name = i18n.getString("tooltip."+name);

        // The value becomes text in this order: null gives an empty string, a Float goes through
        // FloatConverter, and any other class whose name starts with java.lang uses toString.
        // Everything else is passed to i18n.denum.
        if (value == null)
            this.value="";
        else
        if (value instanceof Float)
            this.value = FloatConverter.toString(value);
        else
        if (value.getClass().getName().startsWith("java.lang"))
            this.value = value.toString();
        else
            this.value = (value == null) ? "" : i18n.denum(value);
    }

    /**
     * A separator carries only its category; its name and value are empty, so it shows no text of
     * its own.
     */
    public static Tooltip makeSeparator(String category) {

        Tooltip tip = new Tooltip();

        tip.name  = "";
        tip.value = "";
        tip.category = category;

        tip.separator = true;

        return tip;
    }

    public static Tooltip makeTitle(String text) {

        Tooltip tip = new Tooltip();

        tip.name  = text;
        tip.value = text;

        tip.isTitle = true;

        return tip;
    }

    /**
     * The action is stored as the value, so getValue on a link returns the action rather than
     * display text.
     */
    public static Tooltip makeLink(String text, String action) {

        Tooltip tip = new Tooltip();

        tip.name  = text;
        tip.value = action;

        tip.link = true;

        return tip;
    }

    public static Tooltip makeState(GenericState state) {

        Tooltip tip = new Tooltip();

        tip.name = i18n.getString("tooltip.State");
        tip.value = i18n.getState(state);

        // An error state gets a red background with white text, because setColors takes the
        // background first and the foreground second.
        if (state.isError())
            tip.setColors(Color.RED, Color.WHITE);

        return tip;
    }


    public static Tooltip makeState(String name, GenericState state) {

        Tooltip tip = new Tooltip();

        tip.name = i18n.getString("tooltip."+name);
        tip.value = i18n.getState(state);

        if (state.isError())
            tip.setColors(Color.RED, Color.WHITE);

        return tip;
    }

    public static Tooltip makeField(int containet, int index, Object value) {

        Tooltip tip = new Tooltip();

        tip.name = i18n.getFieldName(containet, index);

        // Unlike the constructor, there is no Float branch here, so a Float falls under java.lang
        // and is shown with plain toString.
        if (value == null)
            tip.value = "";
        else
        if (value.getClass().getName().startsWith("java.lang"))
            tip.value = value.toString();
        else
            tip.value = (value == null) ? "" : i18n.denum(value);

        return tip;
    }

    public static Tooltip makeTooltip(String name, Object value, boolean localizeName) {

        Tooltip tip = new Tooltip();

        if (localizeName)
            tip.name  = i18n.getString("tooltip."+name);
        else
            tip.name = name;

        if (value == null)
            tip.value = "";
        else
        if (value.getClass().getName().startsWith("java.lang"))
            tip.value = value.toString();
        else
            tip.value = i18n.denum(value);

        return tip;
    }

    public static Tooltip makeTooltip(String name, Object value, boolean localizeName, String category, String color) {

        // This builds through the three-argument form, then replaces the category and the
        // foreground color.
        Tooltip tip = makeTooltip(name, value, localizeName);

        tip.setCategory(category);
        tip.setColor(color);

        return tip;
    }

    public static Tooltip makeDiff(String name, String planned, String actual) {

        Tooltip tip = new Tooltip();

        // The name is used as given, without localization. Planned is stored as value and actual
        // as value2.
        tip.name = name;
        tip.value = planned;
        tip.value2 = actual;

        return tip;
    }

    /**
     * @param name
     * @param planned
     * @param actual
     * @param units
     * @return Tooltip
     */
    public static Tooltip makeDiff(String name, String planned, String actual, String units) {

        Tooltip tip = new Tooltip();

        // Units are appended to the label; for example, name "Speed" with units "km/h" gives
        // "Speed, km/h".
        tip.name = String.format("%s, %s", name, units);
        tip.value = planned;
        tip.value2 = actual;

        return tip;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setColors(Color bg, Color fg) {

        // getRGB returns ARGB, so dropping the first two hex digits removes the alpha byte. For
        // example, Color.RED gives ffff0000, which becomes #ff0000.
        color 		= "#" + Integer.toHexString(fg.getRGB()).substring(2);
        backgroundColor = "#" + Integer.toHexString(bg.getRGB()).substring(2);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public boolean isSeparator() {
        return separator;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    /**
     * @return the link
     */
    public boolean isLink() {

        return link;
    }

    /**
     * @param link the link to set
     */
    public void setLink(boolean link) {

        this.link = link;
    }
}
