/*
 * Turns a program's sequence units into a timeline diagram of Piccolo nodes. buildSequences walks
 * the units in order and turns each into a SequenceStack of bars, chaining them end to end from
 * the program's start time. A work-together unit gives one bar built from valve index 0, and a
 * start-together unit gives one bar per valve with a non-zero water duration. visualize takes
 * those stacks and lays out a header, a time axis and a flow axis, then the bars and their
 * fertilizer cells inside the given bounds. Both methods rely on the sequence list copied in the
 * constructor, which is also what getWater totals.
 */
package com.evreto.dream.console.views.plan.program.visual;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jidesoft.range.TimeRange;
import com.evreto.commons.types.DosageType;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.SequenceUnitType;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.map.HtmlView;
import com.evreto.dream.console.views.map.MapUtils;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class SequenceBuilder
{
  /**
   * Copy of the program's sequence list taken once at construction, empty when the program is
   * null; buildSequences and getWater iterate it, so later changes to the program's list are not
   * seen.
   */
  private List<SequenceUnit> cachedSequences;

  private Program program;

  /**
   * Passed unchanged to every SequenceBarNode built in visualize.
   */
  private boolean showNames;

  /**
   * When true, getWater multiplies each valve's nominal flow by 60/1000 before using it.
   */
  private boolean usaUnits;

  /**
   * A null program is accepted: the cached list stays empty and buildSequences returns an empty
   * list.
   */
  public SequenceBuilder(Program program, boolean showNames, boolean usaUnits)
  {
    super();
    this.program = program;
    this.showNames = showNames;
    this.usaUnits = usaUnits;

    cachedSequences = Lists.newArrayList();

    if (program != null)
    {
      cachedSequences.addAll(program.getSequence());
    }
  }

  /**
   * Chains the units end to end: each stack starts where the previous kept stack ended. For
   * example, a start time of 360 minutes gives 06:00, and a first work-together unit of 1800 s
   * spans 06:00 to 06:30, so the next unit starts at 06:30. Stacks without bars are dropped and do
   * not advance the clock. Any unit type other than WORK_TOGETHER or START_TOGETHER throws
   * IllegalArgumentException.
   */
  public List<SequenceStack> buildSequences()
  {
    List<SequenceStack> resultList = Lists.newArrayList();
    SequenceStack sequence;

    if (program == null)
    {
      return resultList;
    }

    // this is the program start time for current date
    Calendar unitStartAt = getNextProgramStart();

    for (SequenceUnit unit : cachedSequences)
    {
      if (unit.getType() == SequenceUnitType.WORK_TOGETHER)
      {
        sequence = processWorkTogetherUnit(unit, unitStartAt.getTime());
      } else if (unit.getType() == SequenceUnitType.START_TOGETHER)
      {
        sequence = processStartTogetherUnit(unit, unitStartAt.getTime());
      } else
      {
        throw new IllegalArgumentException();
      }

      if ((sequence != null) && (sequence.getBars().size() != 0))
      {
        resultList.add(sequence);
        // unitStartAt is mutated in place so the next unit starts at the upper end of this stack's
        // time range.
        unitStartAt.setTime(sequence.getTimeRange().upper());
      }
    }

    return resultList;
  }

  /**
   * Always returns the header node first. With no stacks it adds only a centred no-sequence
   * message. Otherwise it adds the time-axis node and the flow-axis node, then one SequenceBarNode
   * per bar, in the order of the stacks and of their bars.
   */
  public List<PNode> visualize(List<SequenceStack> units, PBounds diagramBounds)
  {
    List<PNode> nodes = Lists.newArrayList();
    HtmlView programHeader;

    programHeader = new HtmlView(MapUtils.getStyledDivStringFormat(SequenceDiagramSettings.TITLE_FONT,
        SequenceDiagramSettings.TITLE_COLOR, Helper.object2dispay(program, true)));
    programHeader.centerBoundsOnPoint(diagramBounds.getCenterX(), programHeader.getBounds().getY()
        + programHeader.getBounds().getCenterY());
    nodes.add(programHeader);

    if (units.size() == 0)
    {
      HtmlView noSequenceText;
      noSequenceText = new HtmlView(MapUtils.getStyledDivStringFormat(SequenceDiagramSettings.TITLE_FONT,
          SequenceDiagramSettings.TITLE_COLOR, Context.getLocalizer().getString("SequenceBuilder.NoActiveSequence")));
      noSequenceText.centerBoundsOnPoint(diagramBounds.getCenterX(), diagramBounds.getCenterY());
      nodes.add(noSequenceText);

      return nodes;
    }

    // adjust diagram center after adding the header text
    PBounds titleBounds = programHeader.getBounds();
    // The header height plus a 10 + 20 margin is taken off the top of the plotting area; a 20-high
    // header gives 50.
    double titleHeight = titleBounds.getHeight() + 10.0 + 20.0;

    PBounds bounds;
    bounds = new PBounds(diagramBounds.getX(), diagramBounds.getY() + titleHeight, diagramBounds.getWidth(),
        diagramBounds.getHeight() - titleHeight);

    // build axes
    TimeAxis timeAxis = buildTimeAxis(units, bounds);
    FlowAxis flowAxis = buildFlowAxis(units, bounds);

    // build axes nodes and add to result list
    TimeAxisNode axisNode = new TimeAxisNode(timeAxis, bounds, getDuration(), getWater());
    nodes.add(axisNode);
    FlowAxisNode flowAxisNode = new FlowAxisNode(flowAxis, bounds);
    // Only the flow-axis node is shifted down by the header margin; the time-axis node is not
    // offset.
    flowAxisNode.offset(0, titleBounds.getHeight() + 10.0 + 20.0);

    nodes.add(flowAxisNode);

    // A negative scale stops drawing here, so the result holds only the header and the two axes.
    if (flowAxis.getAxisScale() < 0)
    {
      // error computing scale, must be a weird series of calculations, abort
      return nodes;
    }

    // compute nominal height for the fertilizer bar rectangle
    float fertFlow = flowAxis.getPosition(calculateFertBarHeight(units));
    float staticPadding = (float) Math.min(10.0, fertFlow / 4.0);

    // remove whatever padding may exist before and after
    fertFlow = fertFlow - (staticPadding * 2);
    if (fertFlow < 0)
    {
      fertFlow = 0;
    }

    // The band height is capped at 50 pixels whatever the flow scale.
    fertFlow = Math.min(50, fertFlow);

    // now, for each unit draw its bars and cells
    for (SequenceStack unit : units)
    {
      // Each stack restarts at the bottom of the plotting area. Its bars are stacked upward by
      // subtracting each bar's height, so bars of one unit sit on top of one another.
      float currentBarPosY = (float) bounds.getHeight();

      // for each sequence draw the bars
      for (SequenceBar bar : unit.getBars())
      {
        // for sequence bars having more than 1 cell there is also a separate
        // fertilizer bar inner representation...

        float barStartX = timeAxis.getPosition(bar.getRange().lower());
        float barEndX = timeAxis.getPosition(bar.getRange().upper());
        float barHeight = flowAxis.getPosition(bar.getFlow());

        currentBarPosY -= barHeight;

        // create rectangle
        PBounds barBounds = new PBounds(barStartX, bounds.getY() + currentBarPosY, barEndX - barStartX, barHeight);
        // The bar keeps its pixel rectangle, which SequenceBarNode receives with the bar.
        bar.setBounds(barBounds);

        // here start drawing the cells
        List<PNode> cells = Lists.newArrayList();

        // Each cell is a band of fertFlow plus top and bottom padding, no taller than the bar.
        // Bands run downward from the bar's top, one band per cell.
        float totalFertHeight = fertFlow + (staticPadding * 2);
        PBounds cellBounds = new PBounds(barBounds);
        cellBounds.setSize(barBounds.getWidth(), Math.min(barBounds.getHeight(), totalFertHeight));

        // this is reused in places below for calculating positions of cell
        // internal elements
        Calendar cal = Helper.getTargetCalendar();

        // build each cell separately and then pass the data required for
        // drawing to each, use the local index for first/last cell identification
        int cellIdx = 0;
        for (SequenceCell cell : bar.getCells())
        {
          // Each cell gets its own copy because cellBounds is moved down after every cell.
          cell.setBounds((PBounds) cellBounds.clone());
          cell.setFertFlow(fertFlow);
          cell.setWaterFlow(bar.getFlow());

          // last cell in bar stretches to the bottom of the bar
          if (cellIdx == bar.getCells().size() - 1)
          {
            // The last cell's height becomes the bar's bottom minus the cell's top, so it fills
            // whatever the earlier bands left.
            cell.getBounds().setSize(cellBounds.getWidth(), barBounds.getY() + barBounds.getHeight() - cellBounds.getY());
          }

          // water before is the configured value for the cell type
          int waterBeforeDuration = bar.getConfiguredWaterBeforeDuration(cell.isLocal(), cell.getSpecialWaterType());

          // The water-before marker is the bar start plus the configured seconds, mapped to x and
          // clamped to the bar end. For example, a bar starting at 06:00 with 300 s puts the
          // marker at 06:05. Zero means no marker, which is also what water-only cells get.
          if ((waterBeforeDuration > 0) && (!cell.isWaterOnly()))
          {
            cal.setTime(bar.getRange().lower());
            cal.add(Calendar.SECOND, waterBeforeDuration);

            float waterBeforePosition = timeAxis.getPosition(cal.getTime());
            if (waterBeforePosition > barEndX) waterBeforePosition = barEndX;
            cell.setWaterBeforePosition(waterBeforePosition);
          }
          else
          {
            cell.setWaterBeforePosition(0);
          }

          // water after is bar.range.end - water-after duration

          if ((bar.getWaterAfterDuration() > 0) && (!cell.isWaterOnly()))
          {
            // The water-after marker is the bar end minus the water-after seconds, clamped so it
            // never falls left of the bar start.
            cal.setTime(bar.getRange().upper());
            cal.add(Calendar.SECOND, -bar.getWaterAfterDuration());

            float waterAfterPosition = timeAxis.getPosition(cal.getTime());
            if (waterAfterPosition < barStartX) waterAfterPosition = barStartX;
            cell.setWaterAfterPosition(waterAfterPosition);
          }
          else
          {
            cell.setWaterAfterPosition(0);
          }

          // create the sequence cell node
          SequenceCellNode cellNode = new SequenceCellNode(cell, cellIdx == 0, cellIdx == bar.getCells().size() - 1, cellIdx,
              staticPadding);

          // Moves the next cell one full band lower, padding included.
          cellBounds.moveBy(0.0, totalFertHeight);
          cells.add(cellNode);

          cellIdx++;
        }

        SequenceBarNode barNode = new SequenceBarNode(bar, cells, showNames);
        nodes.add(barNode);
      }
    }

    return nodes;
  }

  /**
   * Returns the smallest flow divided by cell count over all bars; for example, flow 12 with 3
   * cells gives 4. With no bars it returns Float.MAX_VALUE. Bars from the process methods always
   * have at least one cell, so the division has a non-zero divisor.
   */
  private float calculateFertBarHeight(List<SequenceStack> units)
  {
    // go over all the values of cell.fertHeight and get the lowest
    float minFertHeight = Float.MAX_VALUE;
    float fertHeight;

    for (SequenceStack unit : units)
    {
      for (SequenceBar bar : unit.getBars())
      {
        fertHeight = bar.getFlow() / bar.getCells().size();
        if (fertHeight < minFertHeight)
        {
          minFertHeight = fertHeight;
        }
      }
    }

    return minFertHeight;
  }

  /**
   * The axis range is the union of all stack ranges. Ticks sit at each stack's start and end; the
   * linked set keeps insertion order and drops a shared instant where one stack ends and the next
   * begins. visualize calls this only when there is at least one stack, so totalRange is set.
   */
  private TimeAxis buildTimeAxis(List<SequenceStack> units, PBounds bounds)
  {
    // build ticks set
    Set<Date> ticksSet = Sets.newLinkedHashSet();

    TimeRange totalRange = null;
    TimeRange range;

    for (SequenceStack unit : units)
    {
      range = unit.getTimeRange();
      ticksSet.add(range.lower());
      ticksSet.add(range.upper());

      if (totalRange == null)
      {
        totalRange = new TimeRange(range.lower(), range.upper());
      }
      else
      {
        totalRange = TimeRange.union(totalRange, range);
      }

    }

    TimeAxis timeAxis = new TimeAxis(totalRange, bounds);
    timeAxis.setTicks(ticksSet);

    return timeAxis;
  }

  /**
   * The axis maximum is the largest sum of bar flows within one stack, since bars of a stack are
   * drawn on top of one another. For example, bars of 10 and 15 give 25, with ticks at 25 and
   * 12.5.
   */
  private FlowAxis buildFlowAxis(List<SequenceStack> units, PBounds bounds)
  {
    // build ticks set
    float maxFlow = 0.0f;
    float sequenceFlow;

    // for the flow, we iterate over all the sequences and select the
    // sequence with maximum flow, summing the flow of its bars
    Set<Float> ticksSet = Sets.newLinkedHashSet();

    for (SequenceStack unit : units)
    {
      sequenceFlow = 0.0f;

      for (SequenceBar bar : unit.getBars())
      {
        sequenceFlow += bar.getFlow();
      }

      if (sequenceFlow > maxFlow)
      {
        maxFlow = sequenceFlow;
      }
    }

    FlowAxis flowAxis = new FlowAxis(bounds, maxFlow);
    ticksSet.add(maxFlow);
    ticksSet.add(maxFlow / 2);
    flowAxis.setTicks(ticksSet);

    return flowAxis;
  } 

  /**
   * Builds a single bar from the unit-level planned durations at index 0 and the unit's nominal
   * flow. A zero water duration returns a stack with no bars, which buildSequences then discards.
   */
  private SequenceStack processWorkTogetherUnit(SequenceUnit unit, Date unitStartAt)
  {
    // controlling entry
    SequenceStack sequenceStack = new SequenceStack();
    List<SequenceBar> bars = Lists.newArrayList();

    sequenceStack.setBars(bars);
    sequenceStack.setSequenceUnit(unit);

    int plannedDuration;

    // there will be only one bar, as this is working together
    // use the first valve to get the data
    plannedDuration = unit.getPlannedDuration(DosageType.WATER, 0);

    // if planned duration is zero, can't show...
    if (plannedDuration == 0) return sequenceStack;

    // The bar is marked as current only when the program's current unit is this same instance,
    // since the comparison is by reference.
    SequenceBar bar = new SequenceBar(unit, null, program.getCurrentUnit() == unit);
    bars.add(bar);

    float flow = unit.getNominalFlow();
    bar.setFlow(flow);
    TimeRange unitTimeRange = buildTimeRange(unitStartAt, plannedDuration);
    bar.setRange(unitTimeRange);

    bar.setWaterAfterDuration(unit.getPlannedDuration(DosageType.WA, 0));
    bar.setWaterBeforeCentralDuration(unit.getPlannedDuration(DosageType.WBC, 0));
    bar.setWaterBeforeLocalDuration(unit.getPlannedDuration(DosageType.WBL, 0));
    bar.setWaterBeforeSpecialDuration(unit.getPlannedDuration(DosageType.WBS, 0));
    bar.setWaterBeforeSpecialAddDuration(unit.getPlannedDuration(DosageType.WBSA, 0));

    List<SequenceCell> cells = Lists.newArrayList();

    // Only the first valve's fertilizers are considered for the shared bar. Local cells are added
    // before central ones.
    SequenceValve valve = unit.getValves().get(0);
    cells.addAll(getValveFers(unit, valve, bar, true));
    cells.addAll(getValveFers(unit, valve, bar, false));

    if (cells.size() == 0)
    {
      // no fertilizer cells, show a water only cell
      SequenceCell cell = SequenceCell.createSequenceCellWaterOnly(program.getId(), sequenceStack.getSequenceUnit(), null);
      cells.add(cell);
    }

    bar.setCells(cells);

    return sequenceStack;
  }

  /**
   * Every valve bar starts at the same instant, and its length is that valve's own water duration.
   * Index i selects that valve's water-before and water-after durations from the unit. Valves with
   * zero duration are skipped but still consume their index.
   */
  private SequenceStack processStartTogetherUnit(SequenceUnit unit, Date unitStartAt)
  {
    int valveDuration;

    SequenceStack sequenceStack = new SequenceStack();
    sequenceStack.setSequenceUnit(unit);

    List<SequenceBar> bars = Lists.newArrayList();

    List<SequenceValve> valves = unit.getValves();
    for (int i = 0; i < valves.size(); i++) 
    {
      SequenceValve valve = valves.get(i);
      valveDuration = valve.getPlannedDuration(DosageType.WATER);

      if (valveDuration == 0) continue;

      SequenceBar bar = new SequenceBar(unit, valve, program.getCurrentUnit() == unit);

      float valveFlow = valve.getValve().getNominalFlow();
      bar.setFlow(valveFlow);
      TimeRange unitTimeRange = buildTimeRange(unitStartAt, valveDuration);
      bar.setRange(unitTimeRange);

      bar.setWaterAfterDuration(unit.getPlannedDuration(DosageType.WA, i));
      bar.setWaterBeforeCentralDuration(unit.getPlannedDuration(DosageType.WBC, i));
      bar.setWaterBeforeLocalDuration(unit.getPlannedDuration(DosageType.WBL, i));
      bar.setWaterBeforeSpecialDuration(unit.getPlannedDuration(DosageType.WBS, i));
      bar.setWaterBeforeSpecialAddDuration(unit.getPlannedDuration(DosageType.WBSA, i));

      // get fert-number for this bar
      List<SequenceCell> cells = Lists.newArrayList(); 
      cells.addAll(getValveFers(unit, valve, bar, true));
      cells.addAll(getValveFers(unit, valve, bar, false));

      if (cells.size() == 0)
      {
        // no fertilizer cells, show a water only cell
        SequenceCell cell = SequenceCell.createSequenceCellWaterOnly(program.getId(), sequenceStack.getSequenceUnit(), valve);
        cells.add(cell);
      }

      bar.setCells(cells);
      bars.add(bar);
    }

    sequenceStack.setBars(bars);

    return sequenceStack;
  }

  /**
   * Builds one cell for each fertilizer of the valve whose dosage mode is not NONE and whose
   * planned dose is positive. The model calls receive the inverted flag, !isLocal.
   */
  private List<SequenceCell> getValveFers(SequenceUnit sunit, SequenceValve svalve, SequenceBar bar,
      boolean isLocal)
  {
    FertDosageMode waterDosageMode;
    List<SequenceCell> cells = Lists.newArrayList();
    Object waterDose;

    // here let's fill-in the fertilization cells
     int localFertNumber = 0; 
    if (sunit.hasFertilization(!isLocal))
    {
      for (ID fid : Helper.valve2ferts(svalve.getValve().getId(), !isLocal))
      {
        int fertNumber = Helper.getPosition(fid);
        waterDosageMode = sunit.getFertDosageMode(svalve, fertNumber, !isLocal);

        // Local cells get 1, 2, 3… in iteration order, counted before the NONE and dose checks, so
        // skipped fertilizers still use up a number. Central cells always get 0.
        int specialIndex  = isLocal ? ++localFertNumber : 0;
        SpecialWaterType specialType = SpecialWaterType.fromIndex(specialIndex);
              
        if (!FertDosageMode.NONE.equals(waterDosageMode))
        {
          waterDose = sunit.getFertPlanned(svalve, fertNumber, !isLocal);

          // skip if water-dose is not positive
          if (getWaterDoseValue(waterDose) <= 0) continue;

          SequenceCell cell = SequenceCell.createSequenceCell(
              program.getId(),
              sunit,
              svalve, 
              bar.getWaterBeforeLocalDuration(),
              bar.getWaterBeforeCentralDuration(),
              bar.getWaterBeforeSpecialDuration(), 
              bar.getWaterBeforeSpecialAddDuration(),
              bar.getWaterAfterDuration(), 
              isLocal, 
              waterDosageMode,
              specialType);

          cells.add(cell);
        }
      }
    }

    return cells;
  }

  /**
   * The planned dose arrives as either Long or Float; any other type, null included, throws
   * IllegalArgumentException.
   */
  private float getWaterDoseValue(Object waterDose)
  {
    if (waterDose instanceof Long)
    {
      return ((Long)waterDose).longValue();
    }
    else if (waterDose instanceof Float)
    {
      return (Float)waterDose;
    }
    else
    {
      throw new IllegalArgumentException();
    }

  }

  /**
   * Midnight of the target calendar's current day plus the program's start time in minutes; for
   * example, 390 gives 06:30.
   */
  private Calendar getNextProgramStart()
  {
    Calendar cal = Helper.getTargetCalendar();
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.add(Calendar.MINUTE, program.getStartTime());

    return cal;
  }

  /**
   * The range runs from startAt to startAt plus durationSeconds, each end on its own target
   * calendar.
   */
  private TimeRange buildTimeRange(Date startAt, int durationSeconds)
  {
    Calendar tempStart = Helper.getTargetCalendar();
    tempStart.setTime(startAt);
    Calendar tempEnd = Helper.getTargetCalendar();
    tempEnd.setTime(tempStart.getTime());
    tempEnd.add(Calendar.SECOND, durationSeconds);

    return new TimeRange(tempStart, tempEnd);
  }

  // get total program duration
  private int getDuration()
  {
    return program.getPlannedDuration();
  }

  /**
   * Quantity-based valves add their planned or calculated quantity directly. For a work-together
   * unit that happens only once, for valve 0, because only then is currentValve the selected
   * valve. Time-based valves add hours times flow. For example, 1800 s at flow 20 gives 0.5 × 20 =
   * 10, or 0.5 × 1.2 = 0.6 with usaUnits.
   */
  private float getWater()
  {
    float total = 0.0f;
    float nominalFlow;
    float timeDuration;

    SequenceValve svalve;
    SequenceValve currentValve;
    float value;

    for (SequenceUnit unit : cachedSequences)
    {
      for (int vi = 0; vi < unit.getValves().size(); vi++)
      {
        currentValve = unit.getValves().get(vi);

        // select valve for water calculation
        svalve = unit.isWorkingTogether() ? unit.getValves().get(0) : currentValve;
        ValveDosageMode waterDosageMode = svalve.getWaterDosageMode();

        if (!waterDosageMode.isTimeBased())
        {
          if (currentValve == svalve)
          {
            // count the quantity dose only once, not for every valve
            value = (waterDosageMode.isCalculated() ? (Float) svalve.getWaterCalculated() : (Float) svalve
                .getWaterPlanned());
            total += value;
          }

          continue;
        }

        // In a work-together unit, valve 0's duration is multiplied by each valve's own nominal
        // flow below.
        timeDuration = (waterDosageMode.isCalculated() ? ((Long) svalve.getWaterCalculated()).floatValue()
            : ((Long) svalve.getWaterPlanned()).floatValue()) / 3600.0f;

        nominalFlow = currentValve.getNominalFlow();

        // multiply
        total += timeDuration * (usaUnits ? nominalFlow * 60.0f / 1000.0f : nominalFlow);
      }
    }

    return total;
  }
}
