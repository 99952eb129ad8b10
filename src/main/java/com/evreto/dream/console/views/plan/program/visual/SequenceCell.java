/*
 * Holds the data for one cell of a sequence bar: which program, unit and valve it belongs to, its
 * dosage settings, and its layout values. Cells come only from the two static factories. One
 * builds a water-only cell, with mode NONE, the flag set and all durations zero. The other builds
 * a fertilizer cell carrying the bar's water-before and water-after durations, its local flag, its
 * dosage mode and its special-water index. SequenceBuilder.visualize later fills in the bounds,
 * the pixel height of the fertilizer band, the bar's water flow and the x positions of the
 * water-before and water-after markers.
 */
package com.evreto.dream.console.views.plan.program.visual;

import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.types.FertDosageMode;

import edu.umd.cs.piccolo.util.PBounds;

public class SequenceCell
{
  /**
   * Pixel height of the fertilizer band set by the builder, not a flow rate.
   */
  private float fertFlow;
  
  /**
   * The owning bar's flow value, copied in during layout.
   */
  private float waterFlow;

  private PBounds bounds;
  
  /**
   * Absolute x coordinate of the water-before marker, or 0 when there is none; the builder clamps
   * it to the bar's end.
   */
  private float waterBeforePosition;
  
  /**
   * Absolute x coordinate of the water-after marker, or 0 when there is none; the builder clamps
   * it to the bar's start.
   */
  private float waterAfterPosition;

  private FertDosageMode fertDosageMode;
  
  /**
   * Stays NONE for water-only cells; fertilizer cells take the index-based value chosen by the
   * builder.
   */
  private SpecialWaterType specialType = SpecialWaterType.NONE;

  private boolean isLocal;

  private boolean isWaterOnly = false;
  
  private ID programID;
  
  private int waterBeforeLocalDuration;
  
  private int waterBeforeCentralDuration;
  
  private int waterBeforeSpecialDuration;
  
  private int waterBeforeSpecialAddDuration;
  
  private int waterAfterDuration;
  
  private SequenceUnit sequenceUnit;
  
  /**
   * Null for the water-only cell of a work-together bar.
   */
  private SequenceValve sequenceValve;
  
  /**
   * Private so that cells are created only through the factories.
   */
  private SequenceCell()
  {
    super();
  }
  
  /**
   * The local flag stays false and every duration stays zero; the valve may be null for
   * work-together units.
   */
  public static SequenceCell createSequenceCellWaterOnly(ID programID, SequenceUnit sequenceUnit, SequenceValve sequenceValve)
  {
    SequenceCell cell = new SequenceCell();
    cell.setFertDosageMode(FertDosageMode.NONE);
    cell.setWaterOnly(true);
    cell.setProgramID(programID);
    cell.setSequenceUnit(sequenceUnit);
    cell.setSequenceValve(sequenceValve);
    
    return cell;
  }

  /**
   * The five duration arguments are all ints given in a fixed order (local, central, special,
   * special-add, after), so swapping two of them still compiles.
   */
  public static SequenceCell createSequenceCell(ID programID, SequenceUnit sequenceUnit, SequenceValve sequenceValve, int waterBeforeLocalDuration, int waterBeforeCentralDuration, int waterBeforeSpecialDuration, int waterBeforeSpecialAddDuration, int waterAfterDuration, boolean isLocal, FertDosageMode fertDosageMode, SpecialWaterType specialType)
  {
    SequenceCell cell = new SequenceCell();
    cell.setWaterBeforeLocalDuration(waterBeforeLocalDuration);
    cell.setWaterBeforeCentralDuration(waterBeforeCentralDuration);
    cell.setWaterBeforeSpecialDuration(waterBeforeSpecialDuration);
    cell.setWaterBeforeSpecialAddDuration(waterBeforeSpecialAddDuration);
    cell.setWaterAfterDuration(waterAfterDuration);
    cell.setLocal(isLocal);
    cell.setFertDosageMode(fertDosageMode);    
    cell.setSpecialWaterType(specialType);
    cell.setProgramID(programID);
    cell.setSequenceUnit(sequenceUnit);
    cell.setSequenceValve(sequenceValve);
    
    return cell;
  }

  public int getWaterBeforeLocalDuration()
  {
    return waterBeforeLocalDuration;
  }

  public void setWaterBeforeLocalDuration(int waterBeforeLocalDuration)
  {
    this.waterBeforeLocalDuration = waterBeforeLocalDuration;
  }

  public int getWaterBeforeCentralDuration()
  {
    return waterBeforeCentralDuration;
  }

  public void setWaterBeforeCentralDuration(int waterBeforeCentralDuration)
  {
    this.waterBeforeCentralDuration = waterBeforeCentralDuration;
  }

  public int getWaterBeforeSpecialDuration()
  {
    return waterBeforeSpecialDuration;
  }

  public void setWaterBeforeSpecialDuration(int waterBeforeSpecialDuration)
  {
    this.waterBeforeSpecialDuration = waterBeforeSpecialDuration;
  }

  public int getWaterBeforeSpecialAddDuration()
  {
    return waterBeforeSpecialAddDuration;
  }

  public void setWaterBeforeSpecialAddDuration(int waterBeforeSpecialAddDuration)
  {
    this.waterBeforeSpecialAddDuration = waterBeforeSpecialAddDuration;
  }

  public int getWaterAfterDuration()
  {
    return waterAfterDuration;
  }

  public void setWaterAfterDuration(int waterAfterDuration)
  {
    this.waterAfterDuration = waterAfterDuration;
  }

  public FertDosageMode getFertDosageMode()
  {
    return fertDosageMode;
  }

  public void setFertDosageMode(FertDosageMode fertDosageMode)
  {
    this.fertDosageMode = fertDosageMode;
  }

  public float getFertFlow()
  {
    return fertFlow;
  }

  /**
   * Takes the pixel band height computed in visualize, despite the field's name.
   */
  public void setFertFlow(float fertHeight)
  {
    this.fertFlow = fertHeight;
  }

  public PBounds getBounds()
  {
    return bounds;
  }

  /**
   * Stored by reference. The builder passes a clone, then resizes the last cell through getBounds,
   * which changes this same object.
   */
  public void setBounds(PBounds bounds)
  {
    this.bounds = bounds;
  }

  public float getWaterBeforePosition()
  {
    return waterBeforePosition;
  }

  public void setWaterBeforePosition(float waterBeforePosition)
  {
    this.waterBeforePosition = waterBeforePosition;
  }

  public float getWaterAfterPosition()
  {
    return waterAfterPosition;
  }

  public void setWaterAfterPosition(float waterAfterPosition)
  {
    this.waterAfterPosition = waterAfterPosition;
  }

  public boolean isLocal()
  {
    return isLocal;
  }

  public void setLocal(boolean isLocal)
  {
    this.isLocal = isLocal;
  }

  public SpecialWaterType getSpecialWaterType()
  {
    return specialType;
  }

  public void setSpecialWaterType(SpecialWaterType specialType)
  {
    this.specialType = specialType;
  }

  public boolean isWaterOnly()
  {
    return isWaterOnly;
  }

  public void setWaterOnly(boolean isWaterOnly)
  {
    this.isWaterOnly = isWaterOnly;
  }

  public float getWaterFlow()
  {
    return waterFlow;
  }

  public void setWaterFlow(float waterFlow)
  {
    this.waterFlow = waterFlow;
  }

  public ID getProgramID()
  {
    return programID;
  }

  public void setProgramID(ID programID)
  {
    this.programID = programID;
  }

  public SequenceUnit getSequenceUnit()
  {
    return sequenceUnit;
  }

  public void setSequenceUnit(SequenceUnit sequenceUnit)
  {
    this.sequenceUnit = sequenceUnit;
  }

  public SequenceValve getSequenceValve()
  {
    return sequenceValve;
  }

  public void setSequenceValve(SequenceValve sequenceValve)
  {
    this.sequenceValve = sequenceValve;
  }
}
