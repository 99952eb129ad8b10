/*
 * Turns message keys, enum values, device field indices, device locations and irrigation schedules
 * into display text for the console's current default locale. All lookups go through one
 * reloadable Spring message source, either injected with setSource before initialize or built by
 * makeShallowCopy, and a ResourceBundle view of it that is rebuilt whenever the locale or caches
 * change. A shared decimal format follows the user's decimal-point preference. When preferences
 * change to a new locale or separator, the bundle or format is rebuilt and the locale is pulsed on
 * the event bus so views can redraw.
 */
package com.evreto.dream.console.utils;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.TimeFormat;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.types.Location;
import com.evreto.controllers.dream.types.ScheduleAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.server.core.DeviceObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang.LocaleUtils;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.springframework.context.support.MessageSourceResourceBundle;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

/**
 * Missing keys generally come back as the key text itself, so callers get a readable placeholder
 * instead of an exception.
 */
public class Localizer {
	/**
	 * Must stay declared above defaultNumberFormat: field initializers run in order, so the format
	 * is built with precision 2 only because this value is already set.
	 */
	private int DEFAULT_PRECISION = 2;
	/**
	 * Injected through setSource or created in makeShallowCopy; every getString, getRC and denum
	 * lookup reads it.
	 */
	private ReloadableResourceBundleMessageSource source;
	/**
	 * Rebuilt whenever the locale or caches change, because a MessageSourceResourceBundle is bound
	 * to the locale it was created with.
	 */
	private ResourceBundle formsBundle;
	/**
	 * Replaced, not mutated, by handlePreferencesChange, so callers that kept an earlier reference
	 * keep the old separator.
	 */
	private NumberFormat defaultNumberFormat = makeNumberFormat(DEFAULT_PRECISION);

	/**
	 * Builds a standalone instance with its own message source without calling initialize, so it
	 * is not subscribed to preference changes and its bundle stays on the locale current at
	 * creation.
	 */
	public static Localizer makeShallowCopy() {
		Localizer shallow = new Localizer();

		ReloadableResourceBundleMessageSource src = new ReloadableResourceBundleMessageSource();
		src.setDefaultEncoding("UTF-8");
		// With code-as-default enabled, a missing key returns the key itself rather than throwing,
		// which the us-variant check in denum relies on.
		src.setUseCodeAsDefaultMessage(true);
		src.setBasenames(new String[] { "classpath:/i18n/common.enums", "classpath:/i18n/common.rc", "classpath:/i18n/common.web", "classpath:/i18n/dream.fields", "classpath:/i18n/dream.sysevents",
				"classpath:/i18n/dream.enums", "classpath:/i18n/console"
		});

		try {
			// A cache interval of -1 means Spring caches loaded files forever; a non-numeric
			// property value is ignored and the source keeps its current setting.
			int interval = Integer.parseInt(System.getProperty("com.evreto.i18n.cache", "-1"));
			src.setCacheSeconds(interval);
		} catch (NumberFormatException e) {
			// nothing to do
		}

		shallow.source = src;
		shallow.formsBundle = new MessageSourceResourceBundle(src, Locale.getDefault());
		return shallow;
	}

	/**
	 * Requires setSource to have been called, because both the bundle and the cache interval are
	 * applied to source.
	 */
	public void initialize() {
		// Subscribes handlePreferencesChange to the PREFERENCES_CHANGED topic; terminate undoes
		// it.
		AnnotationProcessor.process(this);
		formsBundle = new MessageSourceResourceBundle(source, Locale.getDefault());
		try {
			int interval = Integer.parseInt(System.getProperty("com.evreto.i18n.cache", "-1"));
			source.setCacheSeconds(interval);
		} catch (NumberFormatException e) {
			// nothing to do
		}
	}

	public void terminate() {
		AnnotationProcessor.unprocess(this);
	}

	public ResourceBundle getBundle() {
		return formsBundle;
	}

	/**
	 * Forces message files to be reread: the Spring cache and the JDK bundle cache are both
	 * cleared and the bundle rebuilt before listeners are pulsed, so views redrawing on the pulse
	 * see fresh text.
	 */
	public void clearCache() {
		if (source == null) {
			return;
		}

		source.clearCache();
		ResourceBundle.clearCache();
		formsBundle = new MessageSourceResourceBundle(source, Locale.getDefault());

		BusEvents.pulse(Locale.getDefault());
	}

	@EventTopicSubscriber(topic = "PREFERENCES_CHANGED")
	public void handlePreferencesChange(String topic, Object event) {
		// The locale preference is a string such as "en_US", which LocaleUtils splits into
		// language and country; a malformed value makes toLocale throw out of this handler.
		String lc = ClientPrefs.getProperty(ClientPrefs.LOCALE, "en_US");
		Locale newLocale = LocaleUtils.toLocale(lc);

		// A locale change takes priority: the format is rebuilt, the default locale switched, the
		// bundle rebuilt and the new locale pulsed, then the method returns, since the format
		// already carries the current separator.
		if (!Locale.getDefault().equals(newLocale)) {
			defaultNumberFormat = makeNumberFormat(DEFAULT_PRECISION);

			Locale.setDefault(newLocale);
			ResourceBundle.clearCache();
			formsBundle = new MessageSourceResourceBundle(source, Locale.getDefault());
			BusEvents.pulse(newLocale);
			return;
		}

		// The cast holds because makeNumberFormat always returns a DecimalFormat.
		char sep = ((DecimalFormat) defaultNumberFormat).getDecimalFormatSymbols().getDecimalSeparator();
		char newSep = ClientPrefs.getBoolean(ClientPrefs.SHOW_DECIMAL_POINT, true) ? '.' : ',';

		// With an unchanged locale, listeners are pulsed only when the separator preference
		// flipped, for example from '.' to ',', so unrelated preference changes cause no redraw.
		if (sep != newSep) {
			defaultNumberFormat = makeNumberFormat(DEFAULT_PRECISION);
			BusEvents.pulse(Locale.getDefault());
		}
	}

	public NumberFormat getNumberFormat() {
		return defaultNumberFormat;
	}

	/**
	 * The decimal separator comes from the SHOW_DECIMAL_POINT preference, not from the locale.
	 * With precision 2, 1.5 formats as "1.50" and 1.23456 as "1.235", because up to max(precision,
	 * 3) fraction digits are kept; with the preference off, the first becomes "1,50".
	 */
	public NumberFormat makeNumberFormat(int precision) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator(ClientPrefs.getBoolean(ClientPrefs.SHOW_DECIMAL_POINT, true) ? '.' : ',');

		DecimalFormat format = new DecimalFormat("#.#");
		format.setMinimumFractionDigits(precision);
		format.setMaximumFractionDigits(Math.max(precision, 3));
		format.setDecimalFormatSymbols(symbols);

		return format;
	}

	/**
	 * Any failure in the lookup yields the key itself, so callers always get non-null text.
	 */
	public String getString(String key) {
		try {
			return source.getMessage(key, null, Locale.getDefault());
		} catch (Exception e) {
			return key;
		}
	}

	/**
	 * Looks up "rc.<code>", for example "rc.42"; the "rc = 42" text appears only when the lookup
	 * throws, since a source using code-as-default returns "rc.42" for a missing entry.
	 */
	public String getRC(int rc) {
		try {
			return source.getMessage(String.format("rc.%d", rc), null, Locale.getDefault());
		} catch (Exception e) {
			return String.format("rc = %d", rc);
		}
	}

	/**
	 * Key is enums.<simple class name>.<value>, for example Location.LINE becomes
	 * "enums.Location.LINE"; a null argument throws here, unlike the two-argument form.
	 */
	public String denum(Object object) {
		return getString(String.format("enums.%s.%s", object.getClass().getSimpleName(), object.toString()));
	}

	/**
	 * Returns null for a null object. With us set, "enums.us.<class>.<value>" is tried first and
	 * the plain key is used when that lookup just echoes its own key back, meaning no us-specific
	 * text exists.
	 */
	public String denum(Object object, boolean us) {
		if (object == null) {
			return null;
		}

		String key = String.format("enums.%s.%s", object.getClass().getSimpleName(), object.toString());
		if (us) {
			try {
				String uskey = String.format("enums.us.%s.%s", object.getClass().getSimpleName(), object.toString());
				String value = getString(uskey);

				return (uskey.equals(value) ? getString(key) : value);
			} catch (Exception e) {
				// we'll try later
			}
		}

		return getString(key);
	}

	/**
	 * Reads through the bundle rather than the source, and falls back to "true" or "false" if the
	 * bundle throws.
	 */
	public String yesno(boolean yes) {
		try {
			return formsBundle.getString(String.format("common.%s", yes ? "YES" : "NO"));
		} catch (Exception e) {
			return Boolean.toString(yes);
		}
	}

	/**
	 * The state is formatted with toString, so a null state produces the key
	 * "enums.GenericState.null".
	 */
	public String getState(Object state) {
		return getString(String.format("enums.GenericState.%s", state));
	}

	public String getFieldName(ImageField field) {
		return getString(String.format("field.name.%d.%d", field.getContainer(), field.getIndex()));
	}

	/**
	 * The us form inserts "-us" into the key, for example container 3, index 7 gives
	 * "field.name-us.3.7" instead of "field.name.3.7".
	 */
	public String getFieldName(ImageField field, boolean us) {
		return getString(String.format("field.name%s.%d.%d", (us ? "-us" : ""), field.getContainer(), field.getIndex()));
	}

	public String getFieldName(int container, int index) {
		return getString(String.format("field.name.%d.%d", container, index));
	}

	public String getFieldDesc(ImageField field) {
		return getString(String.format("field.desc.%d.%d", field.getContainer(), field.getIndex()));
	}

	public String getFieldDesc(int container, int index) {
		return getString(String.format("field.desc.%d.%d", container, index));
	}

	/**
	 * Returns "" for a null object. Sensors are described by data source: Davis or virtual sensors
	 * show their datasource ID and all others the fixed text "internal", which is not localized.
	 */
	public String getLocation(DeviceObject object) {
		if (object == null) {
			return "";
		}

		DeviceObject location = object.getLocation();
		if (object.isTypeOf(ObjectType.SENSOR)) {
			Sensor sensor = (Sensor) object;
			return (sensor.isDavis() || sensor.isVirtual() ? sensor.getDatasourceID() : "internal");
		}

		// A water meter with no location is labelled as free-standing, while any other unplaced
		// object yields an empty string.
		if (object.isTypeOf(ObjectType.WATERMETER) && (location == null)) {
			return getString("enums.Location.FREE");
		}

		if (location == null) {
			return "";
		}

		// Positions are zero-based and shown one-based: a line at position 0 reads as the
		// localized line label followed by "1". Fertilizer and filter sites choose a central or
		// local label by isCentral, and unlisted location types show their localized type name.
		switch (location.getId().getType()) {
		case LINE:
			return String.format("%s %d", denum(Location.LINE), location.getPosition() + 1);
		case WATERSOURCE:
			return String.format("%s %s", denum(Location.SOURCE), location.getDisplayString());
		case FERTSITE: {
			FertSite site = (FertSite) location;
			String string = denum((site.isCentral() ? Location.CFERTS : Location.LFERTS));
			return String.format("%s %d", string, site.getPosition() + 1);
		}
		case FILTERSITE: {
			FilterSite site = (FilterSite) location;
			String string = denum((site.isCentral() ? Location.CFILTERS : Location.LFILTERS));
			return String.format("%s %d", string, site.getPosition() + 1);
		}
		case SENSORSITE:
			return location.getName();
		case INTERFACE:
			return String.format("%s (%s)", denum(ObjectType.INTERFACE), location.getName());
		default:
			return denum(location.getId().getType());
		}
	}

	/**
	 * Produces a single-row HTML table for a Swing cell: the start-time text in one cell and
	 * either the day-cycle description or the coloured run list in the other.
	 */
	public String humanizeSchedule(Program program) {
		if (!program.hasSchedule()) {
			return String.format("<html><nobr><font color='gray'>%s</font></nobr></html>", getString("web.sch.0"));
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("<html><nobr>");

		// Right-to-left is detected only by the language code "iw", the same test isRTL uses.
		boolean rtl = Locale.getDefault().getLanguage().equals("iw");
		String comment = "";
		String start = "";

		// A positive first start time is shown as a time of day and marked with "+" when a second
		// start time also exists; otherwise the text tells apart a condition-triggered start from
		// no start.
		if (program.getStartTime() > 0) {
			start = String.format(getString("web.sch.3"), TimeFormat.HM.toMidnight(program.getStartTime(), false));
			if (program.getStartTime(1) > 0) {
				start = start + "+";
			}
		} else if (program.getStartCondition() > 0) {
			start = getString("web.sch.14");
		} else {
			start = getString("web.sch.15");
		}

		// A positive cycle length selects the cycle description: 1 uses the every-day text, and
		// for example 3 formats web.sch.2 with 3 and the prefix from getNumericPrefix(3). The
		// remaining days then select web.sch.7 for 0, web.sch.8 for 1, or web.sch.6 with the
		// count.
		int daysCycle = program.getDaysCycle();
		if (daysCycle > 0) {
			if (daysCycle == 1) {
				comment = getString("web.sch.9");
			} else {
				comment = String.format(getString("web.sch.2"), daysCycle, getNumericPrefix(daysCycle));
			}

			comment += ", ";

			switch (program.getLeftCycleDays()) {
			case 0:
				comment += getString("web.sch.7");
				break;
			case 1:
				comment += getString("web.sch.8");
				break;
			default:
				comment += String.format(getString("web.sch.6"), program.getLeftCycleDays());
				break;
			}
		} else {
			comment = runList2String(program);
		}

		// the two cells swap places for right-to-left locales
		buffer.append(String.format("<table><tr><td>%s</td><td>%s</td></tr></table>", (rtl ? comment : start), (rtl ? start : comment)));
		buffer.append("</nobr></html>");
		return buffer.toString();
	}

	/**
	 * Renders one coloured marker per scheduled day, up to the smaller of the device's run-list
	 * size and the program's action count, and bolds and brackets the device's current day.
	 */
	public String runList2String(Program program) {
		StringBuffer buff = new StringBuffer();
		List<ScheduleAction> actions = program.getRunList();
		Dream device = Context.getDevice(program.getDeviceID());
		// The device reports the current day one-based, so day 3 matches index 2 here; a reported
		// 0 gives -1 and no day is highlighted.
		int currentDay = device.getRlistCurrentDay() - 1;
		int listSize = device.getRlistSize();

		for (int i = 0; (i < listSize) && (i < actions.size()); i++) {
			ScheduleAction action = actions.get(i);
			boolean today = (i == currentDay);
			String day = dayAction2string(action, today);
			String color = dayAction2color(action);

			if (today) {
				buff.append("<b>");
			}

			buff.append("<font color=" + color + ">" + day + "</font>");

			if (today) {
				buff.append("</b>");
			}
		}

		return buff.toString();
	}

	/**
	 * Both forms are three characters wide, for example "[W]" against " W ", so highlighting today
	 * does not shift the row; any other action is drawn as a dash.
	 */
	private String dayAction2string(ScheduleAction action, boolean current) {
		switch (action) {
		case IRRIGATION:
			return (current ? "[W]" : " W ");
		case FERTIGATION:
			return (current ? "[F]" : " F ");
		case SINGLE_ACTIVATION:
			return (current ? "[S]" : " S ");
		default:
			return (current ? "[-]" : " - ");
		}
	}

	private String dayAction2color(ScheduleAction action) {
		switch (action) {
		case IRRIGATION:
			return "blue";
		case FERTIGATION:
			return "green";
		case SINGLE_ACTIVATION:
			return "red";
		default:
			return "black";
		}
	}

	/**
	 * Values above 3 share web.sch.13; smaller values map to web.sch.(9 + value), so 1, 2 and 3
	 * select web.sch.10, web.sch.11 and web.sch.12.
	 */
	public String getNumericPrefix(int value) {
		String resource = value > 3 ? "web.sch.13" : String.format("web.sch.%d", 9 + value);
		return getString(resource);
	}

	/**
	 * Must be called before initialize on instances not created by makeShallowCopy.
	 */
	public void setSource(ReloadableResourceBundleMessageSource source) {
		this.source = source;
	}

	public boolean isRTL() {
		return Locale.getDefault().getLanguage().equals("iw");
	}
}
