/*
 * A date scale for a JIDE Gantt chart that maps instants to positions and splits time into
 * calendar periods, all in the device time zone from Context and the given locale. Positions are
 * plain epoch milliseconds. A period start is found by rounding the period's calendar field down
 * to a multiple of its amount, then resetting every finer field to its minimum. Period ends and
 * boundary lists step forward from that start by the period's amount.
 */
package com.evreto.dream.console.models;

import com.jidesoft.scale.AbstractScaleModel;
import com.jidesoft.scale.DatePeriod;
import com.jidesoft.scale.Period;
import com.evreto.dream.console.context.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GanttScaleModel extends AbstractScaleModel<Date>
{
  private static final long serialVersionUID = -2522724722032286931L;
  /**
   * Maps each Calendar field constant to the finer fields that are reset to align an instant to a
   * period of that field. A period's calendar field must be one of the keys 0 to 14 filled in
   * below.
   */
  private static final Map<Integer, int[]> FIELDS_TO_TRUNCATE = new HashMap();
  private final Locale _locale;

  public GanttScaleModel(Locale locale, Date defaultStartDate, Date defaultEndDate, DatePeriod... periods)
  {
    super(defaultStartDate, defaultEndDate, periods);
    this._locale = locale;
  }

  public Locale getLocale()
  {
    return this._locale;
  }
  
  public Date getInstantAt(long position)
  {
    Calendar calendar = Calendar.getInstance(Context.getDeviceTimeZone(), this._locale);
    
    // Neither the time zone nor the locale changes the millisecond value, so getInstantAt and
    // getPosition are exact inverses.
    calendar.setTimeInMillis(position);

    return calendar.getTime();
  }

  public Date getPeriodEnd(Period period, Date instant) {
    DatePeriod datePeriod = (DatePeriod)period;
    Calendar calendar = getPeriodCalendarStart(datePeriod, instant);
    calendar.add(datePeriod.getCalendarField(), datePeriod.getAmount());
    return calendar.getTime();
  }

  public Date getPeriodStart(Period period, Date instant)
  {
    Calendar calendar = getPeriodCalendarStart((DatePeriod)period, instant);
    return calendar.getTime();
  }

  private Calendar getPeriodCalendarStart(DatePeriod period, Date instant) {
    Calendar calendar = Calendar.getInstance(Context.getDeviceTimeZone(), this._locale);
    calendar.setTime(instant);

    int calendarField = period.getCalendarField();
    roundToAmount(calendar, period);

    int[] fieldsToTruncate = FIELDS_TO_TRUNCATE.get(Integer.valueOf(calendarField));
    for (int field : fieldsToTruncate) {
      truncate(calendar, field);
    }
    return calendar;
  }

  private void roundToAmount(Calendar calendar, DatePeriod period) {
    if (period.getAmount() == 1) {
      return;
    }

    int field = period.getCalendarField();
    int min = calendar.getActualMinimum(field);
    int value = calendar.get(field);
    // Example: a 15-minute period with offset 0 at minute 37 gives (0 + 37 + 0) % 15 = 7, so the
    // minute becomes 30. Truncation then zeroes the seconds and milliseconds, giving 10:30:00.000
    // for an instant at 10:37:42.
    int offset = (min + value + period.getOffset()) % period.getAmount();
    calendar.set(field, value - offset);
  }

  private void truncate(Calendar calendar, int field) {
    int min = calendar.getActualMinimum(field);
    // Field 7 is Calendar.DAY_OF_WEEK, whose start is the locale's first day of the week rather
    // than the field's numeric minimum.
    if (field == 7) {
      min = calendar.getFirstDayOfWeek();
    }
    calendar.set(field, min);
  }

  public long getPosition(Date instant)
  {
    Calendar calendar = Calendar.getInstance(Context.getDeviceTimeZone(), this._locale);
    calendar.setTime(instant);
    return calendar.getTimeInMillis();
  }

  public List<Date> getPeriodBoundaries(Period period, Date startInstant, Date endInstant) {
    List<Date> result = new ArrayList();
    DatePeriod datePeriod = (DatePeriod)period;
    Calendar calendar = getPeriodCalendarStart(datePeriod, startInstant);
    result.add(calendar.getTime());
    // Example: hourly periods from 10:20 to 12:00 give 10:00, 11:00 and 12:00. The loop always
    // adds at least one boundary after the start and stops at the first boundary that is not
    // before endInstant, so the list covers the whole range.
    Date time;
    do
    {
      calendar.add(datePeriod.getCalendarField(), datePeriod.getAmount());
      time = calendar.getTime();
      result.add(time);
    }while (time.before(endInstant));

    return result;
  }

  static
  {
    FIELDS_TO_TRUNCATE.put(Integer.valueOf(0), new int[] { 1, 2, 5, 11, 12, 13, 14 });
    FIELDS_TO_TRUNCATE.put(Integer.valueOf(1), new int[] { 2, 5, 11, 12, 13, 14 });
    FIELDS_TO_TRUNCATE.put(Integer.valueOf(2), new int[] { 5, 11, 12, 13, 14 });
    FIELDS_TO_TRUNCATE.put(Integer.valueOf(3), new int[] { 7, 11, 12, 13, 14 });
    FIELDS_TO_TRUNCATE.put(Integer.valueOf(4), new int[] { 7, 11, 12, 13, 14 });
    FIELDS_TO_TRUNCATE.put(Integer.valueOf(5), new int[] { 11, 12, 13, 14 });
    FIELDS_TO_TRUNCATE.put(Integer.valueOf(6), new int[] { 11, 12, 13, 14 });
    FIELDS_TO_TRUNCATE.put(Integer.valueOf(7), new int[] { 11, 12, 13, 14 });
    FIELDS_TO_TRUNCATE.put(Integer.valueOf(8), new int[] { 7, 11, 12, 13, 14 });
    FIELDS_TO_TRUNCATE.put(Integer.valueOf(9), new int[] { 10, 12, 13, 14 });
    FIELDS_TO_TRUNCATE.put(Integer.valueOf(10), new int[] { 12, 13, 14 });
    FIELDS_TO_TRUNCATE.put(Integer.valueOf(11), new int[] { 12, 13, 14 });
    FIELDS_TO_TRUNCATE.put(Integer.valueOf(12), new int[] { 13, 14 });
    FIELDS_TO_TRUNCATE.put(Integer.valueOf(13), new int[] { 14 });
    FIELDS_TO_TRUNCATE.put(Integer.valueOf(14), new int[0]);
  }
}
