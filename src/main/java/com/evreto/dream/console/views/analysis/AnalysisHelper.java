/*
 * Static helpers shared by the analysis views, holding no state of their own. They show "no data"
 * dialogs and query-limit warnings, format time ranges and timestamps, build day-bound ranges,
 * convert ID lists to and from strings, and do the chart geometry used for hover lookups and axis
 * scaling. The overloads without a time zone use the device time zone from Context, so on-screen
 * times follow the device rather than the workstation. The observation helpers decide whether a
 * fetched dataset has anything worth plotting.
 */
package com.evreto.dream.console.views.analysis;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.jidesoft.chart.Chart;
import com.jidesoft.chart.ChartException;
import com.jidesoft.chart.fit.FunctionMap;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.range.NumericRange;
import com.jidesoft.range.TimeRange;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.Pair;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.ExpandableMessageDialog;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.analysis.chart.AnalysisModel;
import com.evreto.server.core.data.Artefact;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.Observations;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AnalysisHelper {

	public static final String TIME_AXIS_DTF = "HH:mm:ss";
	public static final String EXPORT_DTF = "DD-MM-YYYY hh:mm:ss";
	public static final String EXPORT_DF = "DD-MM-YYYY";
	
	/**
	 * Consumption values get three decimal places when the context uses US metrics and two
	 * otherwise.
	 */
	public static int getConsumptionsPrecision() {
		return Context.isUsaMetrics() ? 3 : 2;
	}

	
	/**
	 * Shows the objects of the input list that are missing from the processed list (RTUs excluded).
	 */
	public static void displayNoDataMessage(List<ID> processedList, List<ID> inputList) {
		// Works on a copy, so the caller's input list is left untouched. removeAll drops every
		// occurrence matched by ID equality; for example input [A, B, C] with processed [B]
		// reports A and C, and RTU objects are skipped even when missing.
		List<ID> allObjects = Lists.newArrayList(inputList);
		allObjects.removeAll(processedList);
		List<String> missingObjects = Lists.newArrayList();
		for (ID id : allObjects) {
			if (id.isTypeOf(ObjectType.RTU))
				continue;
			missingObjects.add(Helper.id2dispay(id, true));
		}
		
		// The dialog opens only if at least one non-RTU object is left, so fully processed or
		// RTU-only inputs show nothing.
		if (missingObjects.size()>0) {
			Localizer i18n = Context.getLocalizer();
			ExpandableMessageDialog dialog = new ExpandableMessageDialog(i18n.getString("Analysis.common.message.nodata.title"), 
							i18n.getString("Analysis.common.message.nodata"),
							StringUtils.join(missingObjects, "\n"));
			dialog.pack();
			// A null relative component centres the dialog on the screen.
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		}
	}

	/**
	 * Unlike the two-list overload, every ID given is reported, including RTUs; an empty list
	 * opens no dialog.
	 */
	public static void displayNoDataMessage(List<ID> inputList) {
		List<String> missingObjects = Lists.newArrayList();
		for (ID id : inputList) {
			missingObjects.add(Helper.id2dispay(id, true));
		}
		
		if (!missingObjects.isEmpty()) {
			Localizer i18n = Context.getLocalizer();
			ExpandableMessageDialog dialog = new ExpandableMessageDialog(i18n.getString("Analysis.common.message.nodata.title"), 
							i18n.getString("Analysis.common.message.nodata"),
							StringUtils.join(missingObjects, "\n"));
			dialog.pack();
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		}
	}

	
	public static void checkQueryLimit(Component parent, int count) {
		// The limit comes from the global client preference and defaults to 65000. A count equal
		// to the limit already triggers the warning, so with the default 65000 results warn and
		// 64999 do not.
		int limit = ClientPrefs.getGlobalInt("com.evreto.datalog.queryLimit", 65000);
		if (count>=limit) {
			Logger.getLogger(AnalysisHelper.class).warn(String.format("query limitation hit at %d results", count));
			Dialogs.warn(parent, "msg.common.PARTIAL_RESULTS", "");
		}
	}
	
	public static String timeRange2String(TimeRange timeRange) {
		return timeRange2String(timeRange, Context.getDeviceTimeZone());
	}
	
	/**
	 * Builds a diagnostic string with the zone ID, both bounds in that zone, then both bounds in
	 * UTC followed by their epoch milliseconds. A missing bound prints "null", and its
	 * milliseconds print as 0.
	 */
	public static String timeRange2String(TimeRange timeRange, TimeZone tz) {
		return String.format("%s: [%s, %s]; UTC: [%s (%d), %s (%d)]", 
				tz!=null ? tz.getID() : "null",
				timeRange.lower() == null ? "null" : Utils.time2string("DD-MM-YY hh:mm:ss", timeRange.lower().getTime(), tz), 
				timeRange.upper() == null ? "null" : Utils.time2string("DD-MM-YY hh:mm:ss", timeRange.upper().getTime(), tz),
				timeRange.lower() == null ? "null" : Utils.time2string("DD-MM-YY hh:mm:ss", timeRange.lower().getTime(), TimeZone.getTimeZone("UTC")), 
				timeRange.lower() == null ? 0 : timeRange.lower().getTime(),
				timeRange.upper() == null ? "null" :Utils.time2string("DD-MM-YY hh:mm:ss", timeRange.upper().getTime(), TimeZone.getTimeZone("UTC")),
				timeRange.upper() == null ? 0 : timeRange.upper().getTime());
	}
	
	
	/**
	 * Parses each string with IDUtils in list order; the inverse of setializeIdList below.
	 */
	public static List<ID> deserializeIdList(List<String> stringIds) {
		List<ID> ids = Lists.newArrayList();
		for (String id:stringIds) {
			ids.add(IDUtils.fromString(id));
		}
		return ids;
	}
	
	
	public static List<String> setializeIdList(List<ID> ids) {
		List<String> stringIds = Lists.newArrayList();
		for (ID id:ids) {
			stringIds.add(IDUtils.toString(id));
		}
		return stringIds;
	}
	
	
	public static TimeRange getTodayTimeRange() {
		return getTodayTimeRange(Context.getDeviceTimeZone());
	}
	
	
	/**
	 * The upper bound is read before the fields are reset to midnight, so the same Calendar gives
	 * 23:59:59 and then 00:00:00 of the current day in tz. Milliseconds are not cleared, so both
	 * bounds carry the current millisecond of the clock.
	 */
	public static TimeRange getTodayTimeRange(TimeZone tz) {
		final Calendar cal = Calendar.getInstance(tz);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		long to = cal.getTimeInMillis();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		long from = cal.getTimeInMillis();
		return new TimeRange(from, to);
	}
	
	
	/**
	 * The nobr tag keeps the label on a single line. A non-empty favItem is italicised with a
	 * trailing colon: favItem "North" and chartTitle "Flow" give "<html><nobr><i>North:</i> Flow
	 * <from> - <until></nobr></html>"; null or empty favItem leaves the italic part empty.
	 */
	public static String buildTitle(long from, long until,  String favItem, String chartTitle) {
		String favItemTitle;
		if ((favItem==null || favItem.isEmpty())) {
			favItemTitle = "";
		} else {
			favItemTitle = String.format("%s:", favItem);
		}
		String title = String.format("<html><nobr><i>%s</i> %s %s - %s</nobr></html>", favItemTitle, chartTitle, 
				 deviceTime2string(from),  deviceTime2string(until));
		return title;
	}
	
	public static String deviceTime2string(long time) {
		return Utils.time2string("DD-MM-YY hh:mm:ss", time, Context.getDeviceTimeZone());
	}
	
	
	public static String deviceTime2string(long time, String format) {
		return Utils.time2string(format, time, Context.getDeviceTimeZone());
	}
	
	
	public static DateFormat getDateFormat(String pattern) {
		return getDateFormat(pattern, Locale.getDefault(), Context.getDeviceTimeZone());
	}
	
	public static DateFormat getDateFormat(String pattern, TimeZone tz) {
		return getDateFormat(pattern, Locale.getDefault(), tz);
	}

	
	/**
	 * Returns a new SimpleDateFormat on every call, so callers never share one mutable,
	 * non-thread-safe formatter.
	 */
	public static DateFormat getDateFormat(String pattern, Locale locale, TimeZone tz) {
		DateFormat df = new SimpleDateFormat(pattern, locale);
		df.setTimeZone(tz);
		return df;
	}
		
	
	/**
	 * Masks off the alpha byte and prints the remaining 24-bit RGB in hex without zero padding, so
	 * pure blue gives "ff" and white gives "ffffff". A null colour yields the marker "x0".
	 */
	public static String getSensorColorString(Color color) {
		if (color==null) {
			return "x0";
		}
		return Integer.toHexString(color.getRGB() & 0xffffff);
	}
	
	
	public static String ids2String(List<ID> ids) {
		// Lists.transform returns a lazy view; the joiner separates entries with " , " and prints
		// null IDs as "[null]".
		List<String> stringList = Lists.transform(ids, new Function<ID, String>(){ @Override public String apply(ID id) {return id!=null ? id.getSid() : null;}});
		return Joiner.on(" , ").useForNull("[null]").join(stringList);
	    
	}
	
	public static Collection<String> artifacts2Names(List<Artefact> items) {
		// Lazy views over items, so they follow later changes to the list; null artefacts map to
		// null entries.
		return Lists.transform(items, new Function<Artefact, String>(){ @Override public String apply(Artefact artefact) {return artefact!=null ? artefact.getName() : null;}});
	}

	public static Collection<String> artifacts2Ids(List<Artefact> items) {
		return Lists.transform(items, new Function<Artefact, String>(){ @Override public String apply(Artefact artefact) {return artefact!=null ? artefact.getId() : null;}});
	}

	
	public static double getChartXScale(Chart chart) {
		// The inverse of the user-to-pixel x scale gives the user-space width of one pixel. For
		// example, 4 pixels per unit gives 0.25.
		final double epsilon = 1.0/chart.getUserToPixelTransform().getAffineTransform().getScaleX();
		return epsilon;
	}
	
	
	public static double getYApproximately(Chart chart, ChartModel model, double xIn) throws ChartException {
		// FunctionMap returns NaN when it cannot place xIn on the model, which triggers the point
		// scan below.
		double y = FunctionMap.getYApproximately(model, xIn);
		if (!Double.isNaN(y))
			return y;
		
		// fall back to scanning the points for one within a pixel of xIn
		final int pointCount = model.getPointCount();
		final double epsilon = getChartXScale(chart);
        // The first point whose x lies within one pixel width of xIn wins. If none qualifies, NaN
        // tells the caller there is no value.
        for (int i = 0; i < pointCount; i++) {
            Chartable point = model.getPoint(i);
            if (fuzzyEquals(point.getX().position(), xIn, epsilon)) {
            	return point.getY().position();
            }
        }
        
		return Double.NaN;
	}

	
	public static boolean fuzzyEquals(double first, double second, double tolerance) {
        // Written as a negated comparison so that a NaN tolerance is rejected too, because NaN >=
        // 0 is false.
        if (!(tolerance >= 0.0)) {
            throw new IllegalArgumentException("tolerance (" + tolerance + ") must be >= 0");
        }
        // copySign with 1.0 is the absolute difference; a NaN is the only value not equal to
        // itself, so the last clause makes two NaNs count as equal.
        return Math.copySign(first - second, 1.0) <= tolerance
                || first == second // covers infinities and speeds up common case
                || (first != first && second != second); // covers NaNs
    }
	
	
	public static float round(float value, int decimalPlace) {
		// Rounds the decimal text from Float.toString rather than the binary value. For example,
		// 2.345f at two places becomes 2.35 with HALF_UP.
		BigDecimal bd = new BigDecimal(Float.toString(value));
		bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
		return bd.floatValue();
	}


	public static NumericRange getModelsRange(List<AnalysisModel> models) {
		// No models yields the degenerate range [0, 0].
		if (models.size()==0) {
			return new NumericRange(0.0d,0.0d);
		}
		
		// The extreme starting values guarantee that the first model's bounds replace them; the
		// result spans the lowest first and highest second value of every model's getYRange2 pair.
		Double min=Double.MAX_VALUE;
		Double max=-Double.MAX_VALUE;
		for (AnalysisModel model:models) {
			Pair<Double, Double> ranges = model.getYRange2();
			min = Math.min(min, ranges.getFirst());
			max = Math.max(max, ranges.getSecond());
		}
		return new NumericRange(min, max);
	}
	
	
	/**
	 * Gives the y-axis user units per screen pixel. For example, a range of 0 to 100 drawn over
	 * 200 pixels gives 0.5.
	 */
	public static double getDesiredPixelSize(Chart chart, NumericRange modelRange) {
		double userSize = modelRange.getMax()-modelRange.getMin();
		// A flat range is treated as one unit so the ratio stays meaningful.
		if (userSize==0) {
			userSize = 1;
		}
		double pixelSize = userSize/Math.abs(chart.getYStart()-chart.getYEnd());
		// Equal start and end pixel positions divide by zero to infinity, and that case falls back
		// to 1.
		if (Double.isInfinite(pixelSize)) {
			pixelSize = 1;
		}
		return pixelSize;
	}

	
	/**
	 * Rewrites the array in place, keeping each wall-clock reading and moving the instant. For
	 * example, 10:00 in UTC becomes 10:00 in UTC+2, which is two hours earlier in absolute time.
	 */
	public static void updateTimeZone(Date[] dates, TimeZone oldTz, TimeZone newTz) {
		for (int idx = 0; idx < dates.length; idx++) {
			DateTime sourceTime = new DateTime(dates[idx], DateTimeZone.forTimeZone(oldTz));
			DateTime destTime = sourceTime.withZoneRetainFields(DateTimeZone.forTimeZone(newTz));
			dates[idx] = destTime.toDate();
		}
	}
	
	
	/**
	 * Only hour, minute and second are set, so milliseconds keep the current clock value.
	 */
	public static Calendar getEndOfToday(TimeZone tz) {
		final Calendar cal = Calendar.getInstance(tz);
		cal.set(Calendar.HOUR_OF_DAY, 23);
    	cal.set(Calendar.MINUTE, 59);
    	cal.set(Calendar.SECOND, 59);
		return cal;
	}


	/**
	 * As in getEndOfToday, milliseconds are not cleared.
	 */
	public static Calendar getStartOfToday(TimeZone tz) {
		final Calendar cal = Calendar.getInstance(tz);
		cal.set(Calendar.HOUR_OF_DAY, 0);
    	cal.set(Calendar.MINUTE, 0);
    	cal.set(Calendar.SECOND, 0);
		return cal;
	}
	
	/**
	 * The type comes from the first observation alone; an empty list gives UNKNOWN.
	 */
	public static ObservationType getObservationType(List<Observation> observations) {
		if (observations.isEmpty())
			return  ObservationType.UNKNOWN;
		return observations.get(0).getType();
	}
	
	public static boolean hasDataForDisplay(Observations dataset) {
		switch (dataset.getType()) {
			// A communication-error dataset counts as displayable only if some value is above
			// zero; all-zero values mean nothing to plot.
			case COMM_RROR:
				for (Observation observation : dataset.getDataset()) {
					if (observation.getValue()>0.0f) {
						return true;
					}
				}
				return false;
			default:
				// Any other type needs at least one observation.
				return !dataset.getDataset().isEmpty();
		
		}
	}
}
