/*
 * Builds the cell styles that the console's tables use, once, in the constructor, and hands them
 * out to renderers. Enum keys are mapped to styles through several lookup maps. Lookups whose key
 * has no entry fall back to the shared default style. Most getters return shared instances, so a
 * caller that changes a returned style changes every cell using it. Independent copies come from
 * cloneStyle, getDefaultStyle(true), makeDefaultTableStyles and makeTargetStyleMap. The default
 * style must exist before any clone of it is made, and the constructor builds it first.
 */
package com.evreto.dream.console.renderers;

import com.google.common.collect.Maps;
import com.jidesoft.grid.CellStyle;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.types.ConditionState;
import com.evreto.controllers.dream.types.InterfaceState;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.controllers.dream.types.RtuState;
import com.evreto.controllers.dream.types.ScheduleAction;
import com.evreto.controllers.dream.types.SequenceUnitType;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.views.plan.program.PlanningCategory;
import com.evreto.dream.console.views.status.filters.Columns;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class CellStyles {

   /**
    * Icon source used during construction and again by makeTargetStyleMap, which builds icons at a
    * size the caller picks.
    */
   private Images images;

   /**
    * Centered with no colors; every lookup falls back to this instance, and several other styles
    * start as clones of it.
    */
   private CellStyle defaultStyle;
   private CellStyle editableStyle;
   private CellStyle readOnlyStyle;
   private CellStyle emphasizedStyle;
   private CellStyle onlineStyle;
   private CellStyle offlineStyle;
   private CellStyle failedStyle;
   private CellStyle failedIconStyle;
   private CellStyle enabledStyle;
   private CellStyle disabledStyle;
   private CellStyle modifiedStyle;
   private CellStyle fertmetersStyle;
   private CellStyle watermeterStyle;
   private CellStyle rowHeaderStyle;
   private CellStyle localFertilizationStyle;
   private CellStyle centralFertilizationStyle;
   private CellStyle sensorLowStyle;
   private CellStyle sensorHighStyle;

   /**
    * Filled in the constructor with one left-aligned entry per ObjectType value, each carrying
    * that type's icon; getStyle(ID) reads it.
    */
   private Map<ObjectType, CellStyle> objectTypeStyles;

   private Map<SimpleState, CellStyle> simpleStateStyles;

   /**
    * Holds only WORK_TOGETHER and START_TOGETHER; any other sequence type gets defaultStyle.
    */
   private Map<SequenceUnitType, CellStyle> sequenceTypeStyles;

   /**
    * Styles for schedule cells on ordinary days, keyed by action.
    */
   private Map<ScheduleAction, CellStyle> scheduleStyles;
   /**
    * Current-day versions of scheduleStyles: each is a clone of the matching regular style with a
    * red border and bold font added.
    */
   private Map<ScheduleAction, CellStyle> scheduleStyles2;

   private Map<Modification, CellStyle> modificationStyles;

   private Map<PlanningCategory, CellStyle> planningCategoryStyles;

   /**
    * Several columns share one style instance per color group, so editing the style fetched for
    * one column recolors every column in its group.
    */
   private Map<Columns, CellStyle> filterStyles;

   private CellStyle valveSummaryStyle;
   private CellStyle lineSummaryStyle;
   private CellStyle totalLinesSummaryStyle;
   private CellStyle blankLineStyle;

   public CellStyles(Images _images) {
      // Initialize the images library
      images = _images;
      // Built first because onlineStyle, offlineStyle, failedStyle and the object type styles are
      // cloned from it below.
      defaultStyle = new CellStyle();
      defaultStyle.setHorizontalAlignment(SwingConstants.CENTER);

      enabledStyle = new CellStyle();
      enabledStyle.setHorizontalAlignment(SwingConstants.CENTER);
      enabledStyle.setBackground(Colors.B_GREEN1);

      disabledStyle = new CellStyle();
      disabledStyle.setHorizontalAlignment(SwingConstants.CENTER);
      disabledStyle.setBackground(Colors.B_GRAY1);

      readOnlyStyle = new CellStyle();
      readOnlyStyle.setHorizontalAlignment(SwingConstants.CENTER);
      readOnlyStyle.setFontStyle(Font.ITALIC);
      readOnlyStyle.setForeground(Color.GRAY);

      editableStyle = new CellStyle();
      editableStyle.setHorizontalAlignment(SwingConstants.CENTER);
      editableStyle.setFontStyle(Font.ITALIC);

      emphasizedStyle = new CellStyle();
      emphasizedStyle.setHorizontalAlignment(SwingConstants.CENTER);
      emphasizedStyle.setBackground(Colors.B_BLUE2);
      emphasizedStyle.setFontStyle(Font.BOLD);

      // Online and offline cells use the same icon resource; the offline one is requested at size
      // 16 tinted with the RGB parts of Color.GRAY.
      onlineStyle = cloneStyle(defaultStyle);
      onlineStyle.setIcon(images.getIcon("/fonts/fa-bullseye.16.90.90.90"));
      offlineStyle = cloneStyle(defaultStyle);
      offlineStyle.setIcon(images.getIcon("/fonts/fa-bullseye.16.90.90.90", 16, Color.GRAY.getRed(), Color.GRAY.getGreen(), Color.GRAY.getBlue()));

      failedStyle = cloneStyle(defaultStyle);
      failedStyle.setFontStyle(Font.ITALIC);
      failedStyle.setForeground(new Color(245, 144, 148));
      // Cloned after failedStyle is set up, so it keeps the italic font and pinkish foreground and
      // only adds an icon.
      failedIconStyle = cloneStyle(failedStyle);
      failedIconStyle.setIcon(images.getIcon("/fonts/fa-bullseye.16.90.90.90", Color.GRAY.getRed(), Color.GRAY.getGreen(), Color.GRAY.getBlue()));

      modifiedStyle = new CellStyle();
      modifiedStyle.setHorizontalAlignment(SwingConstants.CENTER);
      modifiedStyle.setFontStyle(Font.BOLD);

      // Style for row headers
      rowHeaderStyle = new CellStyle();
      rowHeaderStyle.setHorizontalAlignment(SwingConstants.CENTER);
      rowHeaderStyle.setBackground(Colors.B_YELLOW1);
      // MatteBorder(0, 0, 0, 1) draws a one-pixel black line on the right edge only, separating
      // the header from the data cells.
      rowHeaderStyle.setBorder(new MatteBorder(0, 0, 0, 1, Color.BLACK));

      CellStyle style;
      // Sequence styles
      style = new CellStyle();
      // Each entry gets its own fresh CellStyle, so the two sequence types can be restyled
      // separately.
      sequenceTypeStyles = new HashMap<SequenceUnitType, CellStyle>();
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_BLUE3);
      sequenceTypeStyles.put(SequenceUnitType.WORK_TOGETHER, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_GREEN3);
      sequenceTypeStyles.put(SequenceUnitType.START_TOGETHER, style);


      // Filter styles
      filterStyles = new HashMap<Columns, CellStyle>();
      // This instance is put under four columns; the same sharing applies to each color group that
      // follows.
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_GREEN1);
      filterStyles.put(Columns.SITE_ID, style);
      filterStyles.put(Columns.SITE_NAME, style);
      filterStyles.put(Columns.NOF_FILTERS, style);
      filterStyles.put(Columns.LEVEL, style);

      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_YELLOW1);
      filterStyles.put(Columns.PREDWELL_PLANNED, style);
      filterStyles.put(Columns.PREDWELL_LEFT, style);

      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_BLUE1);
      filterStyles.put(Columns.INTERVAL_PLANNED, style);
      filterStyles.put(Columns.INTERVAL_LEFT, style);
      filterStyles.put(Columns.ACC_TIME, style);
      filterStyles.put(Columns.ACC_DP, style);
      filterStyles.put(Columns.DP_COUNTER, style);

      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_BLUE2);
      filterStyles.put(Columns.TIME_PLANNED, style);
      filterStyles.put(Columns.TIME_LEFT, style);

      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_BLUE3);
      filterStyles.put(Columns.PAUSE_PLANNED, style);
      filterStyles.put(Columns.PAUSE_LEFT, style);

      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_PINK1);
      filterStyles.put(Columns.STATUS_SITE, style);
      filterStyles.put(Columns.STATUS_FILTER, style);
      filterStyles.put(Columns.STATUS_DP, style);

      sensorHighStyle = new CellStyle();
      sensorHighStyle.setHorizontalAlignment(SwingConstants.CENTER);
      sensorHighStyle.setBackground(Colors.B_PINK2);
      sensorLowStyle = new CellStyle();
      sensorLowStyle.setHorizontalAlignment(SwingConstants.CENTER);
      sensorLowStyle.setBackground(Colors.B_YELLOW2);

      // Object type styles
      objectTypeStyles = Maps.newHashMap();
      // Clones the default rather than sharing it so each type can carry its own icon and left
      // alignment without touching defaultStyle.
      for (ObjectType type : ObjectType.values()) {
         CellStyle astyle = cloneStyle(defaultStyle);
         astyle.setHorizontalAlignment(SwingConstants.LEFT);
         astyle.setIcon(images.getIconFor(type));
         objectTypeStyles.put(type, astyle);
      }

      // Every state gets its own instance even where colors match (UNKNOWN, UNUSED, NOT_CONNECTED,
      // OFFLINE and IDLE are all gray), so one can be changed without affecting the others.
      simpleStateStyles = Maps.newHashMap();
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_GRAY1);
      simpleStateStyles.put(SimpleState.UNKNOWN, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_GRAY1);
      simpleStateStyles.put(SimpleState.UNUSED, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_GREEN2);
      simpleStateStyles.put(SimpleState.OK, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_PINK3);
      simpleStateStyles.put(SimpleState.ERROR, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_PINK3);
      simpleStateStyles.put(SimpleState.ALARM, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_YELLOW2);
      simpleStateStyles.put(SimpleState.LOWBATT, style);

      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_GRAY1);
      simpleStateStyles.put(SimpleState.NOT_CONNECTED, style);

      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_BLUE1);
      simpleStateStyles.put(SimpleState.OPEN, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_BROWN1);
      simpleStateStyles.put(SimpleState.CLOSED, style);

      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_GREEN2);
      simpleStateStyles.put(SimpleState.ONLINE, style);

      // ACTIVE and NOT_ACTIVE are also what getStyle(ConditionState) returns for TRUE and FALSE.
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_GREEN3);
      style.setFontStyle(Font.BOLD);
      simpleStateStyles.put(SimpleState.ACTIVE, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_PINK1);
      style.setForeground(Color.GRAY);
      style.setFontStyle(Font.BOLD);
      simpleStateStyles.put(SimpleState.NOT_ACTIVE, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_GRAY1);
      simpleStateStyles.put(SimpleState.OFFLINE, style);
      // Putting LOWBATT again replaces the earlier entry; HashMap keeps only the latest value per
      // key.
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_YELLOW2);
      simpleStateStyles.put(SimpleState.LOWBATT, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_GRAY1);
      simpleStateStyles.put(SimpleState.IDLE, style);
      // FROZEN is the only state style that carries an icon as well as a background color.
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_BLUE3);
      style.setIcon(images.getIcon("/fonts/fa-snowflake-o.16.90.90.90"));
      simpleStateStyles.put(SimpleState.FROZEN, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_YELLOW2);
      simpleStateStyles.put(SimpleState.IDLE_WITH_ALARMS, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_GREEN2);
      simpleStateStyles.put(SimpleState.IRRIGATING, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_PINK2);
      simpleStateStyles.put(SimpleState.IRRIGATING_WITH_ALARMS, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_GREEN2);
      simpleStateStyles.put(SimpleState.FLUSHING, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_PINK2);
      simpleStateStyles.put(SimpleState.FLUSHING_WITH_ALARMS, style);

      fertmetersStyle = new CellStyle();
      fertmetersStyle.setHorizontalAlignment(SwingConstants.CENTER);
      fertmetersStyle.setBackground(Colors.B_GREEN1);
      watermeterStyle = new CellStyle();
      watermeterStyle.setHorizontalAlignment(SwingConstants.CENTER);
      watermeterStyle.setBackground(Colors.B_BLUE1);

      localFertilizationStyle = new CellStyle();
      localFertilizationStyle.setHorizontalAlignment(SwingConstants.CENTER);
      localFertilizationStyle.setBackground(Colors.B_GREEN2);
      centralFertilizationStyle = new CellStyle();
      centralFertilizationStyle.setHorizontalAlignment(SwingConstants.CENTER);
      centralFertilizationStyle.setBackground(Colors.B_PINK1);

      scheduleStyles = new HashMap<ScheduleAction, CellStyle>();
      scheduleStyles2 = new HashMap<ScheduleAction, CellStyle>();
      // One border object is set on all four current-day styles: a 2-pixel red line on every side.
      Border border = new MatteBorder(2, 2, 2, 2, Color.RED);
      // Set the styles for regular days
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_GREEN2);
      scheduleStyles.put(ScheduleAction.FERTIGATION, style);
      // Set the styles for the current day
      style = cloneStyle(style);
      style.setBorder(border);
      style.setFontStyle(Font.BOLD);
      scheduleStyles2.put(ScheduleAction.FERTIGATION, style);


      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_BLUE2);
      scheduleStyles.put(ScheduleAction.IRRIGATION, style);
      // Set the styles for the current day
      style = cloneStyle(style);
      style.setBorder(border);
      style.setFontStyle(Font.BOLD);
      scheduleStyles2.put(ScheduleAction.IRRIGATION, style);


      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_PINK1);
      scheduleStyles.put(ScheduleAction.SINGLE_ACTIVATION, style);
      // Set the styles for the current day
      style = cloneStyle(style);
      style.setBorder(border);
      style.setFontStyle(Font.BOLD);
      scheduleStyles2.put(ScheduleAction.SINGLE_ACTIVATION, style);


      // NOTHING has no background, so its current-day cell differs from a regular one only by the
      // red border and bold text.
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      scheduleStyles.put(ScheduleAction.NOTHING, style);
      // Set the styles for the current day
      style = cloneStyle(style);
      style.setBorder(border);
      style.setFontStyle(Font.BOLD);
      scheduleStyles2.put(ScheduleAction.NOTHING, style);

      // Each modification kind is marked by an icon rather than a color; RESTRUCTURED asks for its
      // flag icon at size 16 in Colors.ICON_PROBLEM.
      modificationStyles = new HashMap<Modification, CellStyle>();
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
      modificationStyles.put(Modification.NEW, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));

      modificationStyles.put(Modification.MODIFIED, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setIcon(images.getIcon("/fonts/fa-flag.16.90.90.90", 16, Colors.ICON_PROBLEM));
      modificationStyles.put(Modification.RESTRUCTURED, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
      modificationStyles.put(Modification.DELETED, style);

      // Eight planning categories are mapped; LOCAL_ECPH, CENTRAL_ECPH and PH share the yellow
      // color but not an instance.
      planningCategoryStyles = Maps.newHashMap();
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_BLUE1);
      planningCategoryStyles.put(PlanningCategory.STATUS, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_BLUE2);
      planningCategoryStyles.put(PlanningCategory.DOSAGE, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_YELLOW1);
      planningCategoryStyles.put(PlanningCategory.LOCAL_ECPH, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_YELLOW1);
      planningCategoryStyles.put(PlanningCategory.CENTRAL_ECPH, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_GREEN2);
      planningCategoryStyles.put(PlanningCategory.LOCAL_FERTILIZATION, style);
      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_PINK1);
      planningCategoryStyles.put(PlanningCategory.CENTRAL_FERTILIZATION, style);

      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_BROWN1);
      planningCategoryStyles.put(PlanningCategory.EC, style);

      style = new CellStyle();
      style.setHorizontalAlignment(SwingConstants.CENTER);
      style.setBackground(Colors.B_YELLOW1);
      planningCategoryStyles.put(PlanningCategory.PH, style);

      valveSummaryStyle = new CellStyle();
      valveSummaryStyle.setHorizontalAlignment(SwingConstants.CENTER);
      valveSummaryStyle.setBackground(Colors.B_BLUE2);
      valveSummaryStyle.setFontStyle(Font.BOLD);

      lineSummaryStyle = new CellStyle();
      lineSummaryStyle.setHorizontalAlignment(SwingConstants.CENTER);
      lineSummaryStyle.setBackground(Colors.B_BLUE4);
      lineSummaryStyle.setFontStyle(Font.BOLD);

      totalLinesSummaryStyle = new CellStyle();
      totalLinesSummaryStyle.setHorizontalAlignment(SwingConstants.CENTER);
      // A darker shade of the line summary's color, so the grand total row stands out from the
      // per-line summary rows.
      totalLinesSummaryStyle.setBackground(Colors.B_BLUE4.darker());
      totalLinesSummaryStyle.setFontStyle(Font.BOLD);

      // Sets only a gray background and no alignment, unlike the other styles, which all set one.
      blankLineStyle = new CellStyle();
      blankLineStyle.setBackground(Colors.B_GRAY1);

   }

   /**
    * Builds a fresh CellStyle and sets sixteen properties on it from the source style, one getter
    * and setter pair each. Changing the copy's own settings afterwards does not alter the source.
    * Any CellStyle property beyond these sixteen keeps the new instance's initial value instead.
    */
   public CellStyle cloneStyle(CellStyle style) {
      CellStyle other = new CellStyle();
      other.setBackground(style.getBackground());
      other.setBorder(style.getBorder());
      other.setFont(style.getFont());
      other.setFontStyle(style.getFontStyle());
      other.setForeground(style.getForeground());
      other.setHorizontalAlignment(style.getHorizontalAlignment());
      other.setHorizontalTextPosition(style.getHorizontalTextPosition());
      other.setIcon(style.getIcon());
      other.setOverlayBorder(style.getOverlayBorder());
      other.setPriority(style.getPriority());
      other.setSelectionBackground(style.getSelectionBackground());
      other.setSelectionForeground(style.getSelectionForeground());
      other.setText(style.getText());
      other.setToolTipText(style.getToolTipText());
      other.setVerticalAlignment(style.getVerticalAlignment());
      other.setVerticalTextPosition(style.getVerticalTextPosition());
      return other;
   }

   /**
    * Returns the shared style for the filter column's color group; a column outside the groups
    * gets defaultStyle.
    */
   public CellStyle getStyle(Columns col) {
      CellStyle style = filterStyles.get(col);
      if (style != null) {
         return style;
      }
      return defaultStyle;
   }

   /**
    * Lookup with fallback. A state missing from simpleStateStyles, or a null key (HashMap allows
    * one), yields defaultStyle.
    */
   public CellStyle getStyle(SimpleState simpleState) {
      CellStyle style = simpleStateStyles.get(simpleState);
      if (style != null) {
         return style;
      }
      return defaultStyle;
   }

   /**
    * Only the two mapped sequence types get a colored style; anything else, null included, gets
    * defaultStyle.
    */
   public CellStyle getStyle(SequenceUnitType simpleState) {
      CellStyle style = sequenceTypeStyles.get(simpleState);
      if (style != null) {
         return style;
      }
      return defaultStyle;
   }

   /**
    * Picks the current-day map when currentDay is true and the regular map otherwise. An action
    * missing from the chosen map falls back to defaultStyle, which has neither a border nor bold
    * text.
    */
   public CellStyle getStyle(ScheduleAction action, boolean currentDay) {
      if (!currentDay) {
         CellStyle style = scheduleStyles.get(action);
         if (style != null) {
            return style;
         }
         return defaultStyle;
      } else {
         CellStyle style = scheduleStyles2.get(action);
         if (style != null) {
            return style;
         }
         return defaultStyle;
      }
   }

   /**
    * Returns the icon style for NEW, MODIFIED, RESTRUCTURED or DELETED; any other value gets
    * defaultStyle.
    */
   public CellStyle getStyle(Modification modification) {
      CellStyle style = modificationStyles.get(modification);
      if (style != null) {
         return style;
      }
      return defaultStyle;
   }

   /**
    * Returns the category's colored style, or defaultStyle for an unmapped category.
    */
   public CellStyle getStyle(PlanningCategory category) {
      CellStyle style = planningCategoryStyles.get(category);
      if (style != null) {
         return style;
      }
      return defaultStyle;
   }

   /**
    * Reuses the simple state styles: TRUE becomes ACTIVE and FALSE becomes NOT_ACTIVE. Any other
    * constant skips the switch and gets defaultStyle. The switch needs a non-null state, since
    * switching on null throws NullPointerException.
    */
   public CellStyle getStyle(ConditionState state) {
      switch (state) {
         case TRUE:
            return getStyle(SimpleState.ACTIVE);
         case FALSE:
            return getStyle(SimpleState.NOT_ACTIVE);
      }
      return defaultStyle;
   }

   /**
    * COMM_ERROR and RTU_ERROR both map to the ERROR style, and RF_TEST shows as OFFLINE gray.
    * Constants not listed fall through to defaultStyle. state must not be null.
    */
   public CellStyle getStyle(InterfaceState state) {
      switch (state) {
         case OK:
            return getStyle(SimpleState.OK);
         case LOWBATT:
            return getStyle(SimpleState.LOWBATT);
         case COMM_ERROR:
            return getStyle(SimpleState.ERROR);
         case RTU_ERROR:
            return getStyle(SimpleState.ERROR);
         case RF_TEST:
            return getStyle(SimpleState.OFFLINE);
      }
      return defaultStyle;
   }

   /**
    * Same mapping as the interface states for LOWBATT, COMM_ERROR and OK; any other RTU state gets
    * defaultStyle. state must not be null.
    */
   public CellStyle getStyle(RtuState state) {
      switch (state) {
         case LOWBATT:
            return getStyle(SimpleState.LOWBATT);
         case COMM_ERROR:
            return getStyle(SimpleState.ERROR);
         case OK:
            return getStyle(SimpleState.OK);
      }
      return defaultStyle;
   }

   /**
    * Looks up the icon style for the object type carried by the id. A null id returns defaultStyle
    * before getType is called. A type with no entry, null included, also returns defaultStyle.
    */
   public CellStyle getStyle(ID id) {
      if (id == null) {
         return defaultStyle;
      }
      CellStyle style = objectTypeStyles.get(id.getType());
      if (style == null) {
         return defaultStyle;
      }
      return style;
   }

   /**
    * Every cell gets its own clone of the default, so cells can be restyled one at a time. For
    * example, 3 rows and 4 columns give 12 independent styles. Zero or negative counts skip the
    * loops and return an empty table.
    */
   public Table<CellStyle> makeDefaultTableStyles(int nofRows, int nofCols) {
      Table<CellStyle> table = new Table<CellStyle>();
      for (int row = 0; row < nofRows; row++) {
         for (int col = 0; col < nofCols; col++) {
            table.put(row, col, cloneStyle(defaultStyle));
         }
      }

      return table;
   }

   /**
    * Builds new styles on every call so the icons match the requested imageSize. It creates
    * exactly six keys, three states for each of two device types. A lookup on the returned map
    * with any other key finds nothing.
    */
   public Map<String, CellStyle> makeTargetStyleMap(int imageSize) {
      Map<String, CellStyle> map = Maps.newHashMap();
      CellStyle style;

      // The key is the device's type and state separated by a dot.

      style = cloneStyle(defaultStyle);
      style.setHorizontalAlignment(SwingConstants.LEFT);
      style.setIcon(images.getIconFor(DeviceType.DREAM, imageSize, true));
      map.put("dream.online", style);

      style = cloneStyle(defaultStyle);
      style.setHorizontalAlignment(SwingConstants.LEFT);
      style.setIcon(images.getIconFor(DeviceType.DREAM, imageSize, false));
      map.put("dream.offline", style);

      style = cloneStyle(defaultStyle);
      style.setHorizontalAlignment(SwingConstants.LEFT);
      // The extra true argument selects the error variant of the offline icon; the same pattern is
      // used for the other device type below.
      style.setIcon(images.getIconFor(DeviceType.DREAM, imageSize, false, true));
      map.put("dream.error", style);

      style = cloneStyle(defaultStyle);
      style.setHorizontalAlignment(SwingConstants.LEFT);
      style.setIcon(images.getIconFor(DeviceType.SAPIR, imageSize, true));
      map.put("sapir.online", style);

      style = cloneStyle(defaultStyle);
      style.setHorizontalAlignment(SwingConstants.LEFT);
      style.setIcon(images.getIconFor(DeviceType.SAPIR, imageSize, false));
      map.put("sapir.offline", style);

      style = cloneStyle(defaultStyle);
      style.setHorizontalAlignment(SwingConstants.LEFT);
      style.setIcon(images.getIconFor(DeviceType.SAPIR, imageSize, false, true));
      map.put("sapir.error", style);

      return map;
   }

   /**
    * Returns the shared instance; changing it alters every fallback result of the lookups above.
    */
   public CellStyle getDefaultStyle() {
      return defaultStyle;
   }

   /**
    * With clone true, returns an independent copy that is safe to modify; with false, returns the
    * shared default.
    */
   public CellStyle getDefaultStyle(boolean clone) {
      return clone ? cloneStyle(defaultStyle) : defaultStyle;
   }

   /**
    * Shared instance: green background, centered.
    */
   public CellStyle getEnabledStyle() {
      return enabledStyle;
   }

   public CellStyle getDisabledStyle() {
      return disabledStyle;
   }

   /**
    * Shared instance: pink background, centered.
    */
   public CellStyle getSensorHighStyle() {
      return sensorHighStyle;
   }

   /**
    * Shared instance: yellow background, centered.
    */
   public CellStyle getSensorLowStyle() {
      return sensorLowStyle;
   }

   /**
    * Shared instance: centered italic text with no color set, unlike the read-only style, which
    * also grays the text.
    */
   public CellStyle getEditableStyle() {
      return editableStyle;
   }

   public CellStyle getFertmetersStyle() {
      return fertmetersStyle;
   }

   public CellStyle getWatermeterStyle() {
      return watermeterStyle;
   }

   public CellStyle getLocalFertilizationStyle() {
      return localFertilizationStyle;
   }

   public CellStyle getCentralFertilizationStyle() {
      return centralFertilizationStyle;
   }

   public CellStyle getEmphasizedStyle() {
      return emphasizedStyle;
   }

   public CellStyle getRowHeaderStyle() {
      return rowHeaderStyle;
   }

   /**
    * Shared instance: centered italic gray text.
    */
   public CellStyle getReadOnlyStyle() {
      return readOnlyStyle;
   }

   /**
    * Shared instance: carries the full-color icon; getOfflineStyle returns the gray-tinted
    * counterpart.
    */
   public CellStyle getOnlineStyle() {
      return onlineStyle;
   }

   public CellStyle getOfflineStyle() {
      return offlineStyle;
   }

   /**
    * Shared instance: bold on B_BLUE2; the line and total summary styles use progressively darker
    * blues.
    */
   public CellStyle getValveSummaryStyle() {
      return valveSummaryStyle;
   }

   public CellStyle getLineSummaryStyle() {
      return lineSummaryStyle;
   }

   public CellStyle getTotalLinesSummaryStyle() {
      return totalLinesSummaryStyle;
   }

   public CellStyle getBlankLineStyle() {
      return blankLineStyle;
   }

   /**
    * Shared instance: italic text with a pinkish foreground and no icon; getFailedIconStyle adds
    * an icon to the same look.
    */
   public CellStyle getFailedStyle() {
      return failedStyle;
   }

   public CellStyle getFailedIconStyle() {
      return failedIconStyle;
   }
}
