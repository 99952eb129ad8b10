/*
 * A table model that sorts a device's programs into one list per ProgramFilter according to their
 * state and shows those lists side by side as columns. populate creates eight fresh FilteredColumn
 * objects, reads the programs from the device image that Context returns, adds each one to the
 * column for its state and then fires a full data change. Column indexes are turned into filters
 * by ProgramFilter.fromColumn, so the order of the columns follows that mapping and not the
 * HashMap's order. Activation subscribes to PROGRAM_STATES and repopulates; deactivation empties
 * the columns and unsubscribes, which leaves the table with no columns.
 */
package com.evreto.dream.console.views.status.other;

import com.google.common.collect.Maps;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.plan.program.PlanningCategory;
import com.evreto.server.core.DeviceImage;

import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * Other central programs model. See FilteredColumn for more details on actual stored data.
 */
public class OtherProgramsModel extends AbstractTableModel implements ConsoleModel, StyleModel {

 // Fields:
 private Map<ProgramFilter, FilteredColumn> columns = Maps.newHashMap();
 private ID deviceID;
 private Localizer i18n = Context.getBean(Localizer.class);

 // Constructors:

 /**
  * Creates this model with specifying device ID to filter all programs by
  * @param deviceID
  */
 public OtherProgramsModel(ID deviceID) {
  // The device stays fixed for the model's lifetime; handleTargetSelection ignores any changes of
  // target.
  this.deviceID = deviceID;
  populate();  
 }

 // Methods:

 @Override
 public void activate(boolean activate) {
  if (activate) {
   AnnotationProcessor.process(this);
   populate();
  
  } else {
   // After clearing, getColumnCount returns 0 until the next activation repopulates.
   columns.clear();
   AnnotationProcessor.unprocess(this);
  }
 }

 /**
  * Always -1: no object is ever located by id in this model.
  */
 @Override
 public int getObjectRow(ID oid) { return -1; }

 @Override
 public void handleTargetSelection(String topic, ID deviceID) { /* Do nothing */ }

 /**
  * Populates the model with programs
  */
 private void populate() {
  // New columns on each pass, so repopulating never adds a program twice.
  columns.clear();
  columns.put(ProgramFilter.NORMAL, new FilteredColumn(ProgramFilter.NORMAL, PlanningCategory.LOCAL_FERTILIZATION));
  columns.put(ProgramFilter.WITH_LEFTS, new FilteredColumn(ProgramFilter.WITH_LEFTS, PlanningCategory.LOCAL_FERTILIZATION));
  columns.put(ProgramFilter.WITH_PROBLEMS, new FilteredColumn(ProgramFilter.WITH_PROBLEMS, PlanningCategory.LOCAL_FERTILIZATION));
  columns.put(ProgramFilter.FOR_TODAY, new FilteredColumn(ProgramFilter.FOR_TODAY, PlanningCategory.DOSAGE));
  columns.put(ProgramFilter.FOR_ANOTHER_DAY, new FilteredColumn(ProgramFilter.FOR_ANOTHER_DAY, PlanningCategory.DOSAGE));
  columns.put(ProgramFilter.BY_CONDITION, new FilteredColumn(ProgramFilter.BY_CONDITION, PlanningCategory.DOSAGE));  
  columns.put(ProgramFilter.FROZEN, new FilteredColumn(ProgramFilter.FROZEN, PlanningCategory.CENTRAL_FERTILIZATION));
  columns.put(ProgramFilter.INCOMPLETE, new FilteredColumn(ProgramFilter.INCOMPLETE, PlanningCategory.CENTRAL_ECPH));  
  // With no image, the eight columns stay empty, but listeners are still told that the data
  // changed.
  DeviceImage image = Context.getImage(deviceID);
  if (image == null) {
   fireTableDataChanged();
   return;
  }
  Iterable<Program> programs = image.getIterable(Program.class);
  for (Program program : programs) {
   // States with no case here fall to default and appear in no column.
   switch (program.getState()) {
   case FINISHED_WITH_PROBELMS: columns.get(ProgramFilter.WITH_PROBLEMS).addProgram(program); break;
   case FROZEN: columns.get(ProgramFilter.FROZEN).addProgram(program); break;
   case WAIT_CONDITION:
   // Both condition states share the BY_CONDITION column.
   case READY_CONDITION: columns.get(ProgramFilter.BY_CONDITION).addProgram(program); break;
   case FINISHED_WITH_LEFT: columns.get(ProgramFilter.WITH_LEFTS).addProgram(program); break;
   case SCHEDULED_TODAY: columns.get(ProgramFilter.FOR_TODAY).addProgram(program); break;
   case SCHEDULED: columns.get(ProgramFilter.FOR_ANOTHER_DAY).addProgram(program); break;
   case FINISHED: columns.get(ProgramFilter.NORMAL).addProgram(program); break;
   case INCOMPLETE: columns.get(ProgramFilter.INCOMPLETE).addProgram(program); break;
   default: break;
   }
  }
  fireTableDataChanged();
 }

 @Override
 @EventTopicSubscriber(topic = "PROGRAM_STATES")
 public void handleStateUpdate(String topic, Object o) {
  populate();
 }
 
 @Override
 public int getColumnCount() { return columns.size(); }

 /**
  * The header text is the localized name of the filter that this index maps to.
  */
 @Override
 public String getColumnName(int col) { return i18n.denum(ProgramFilter.fromColumn(col)); }

 @Override
 public int getRowCount() {
  // Rows equal the longest column: with 3 NORMAL programs and 1 FROZEN program there are 3 rows,
  // and rows 1 and 2 of the FROZEN column are empty.
  int max = 0;
  for (FilteredColumn col : columns.values()) {
   int size = col.getSize();
   if (size > max) max = size;
  }  
  return max;
 }

 @Override
 public Object getValueAt(int row, int col) {
  Program program = getProgram(row,col);
  if (program == null) return null;
  // Cells show the program's display id, not the Program object.
  return Helper.id2dispay(program.getId(), true);
 }
 
 public Program getProgram(int row, int col) {
  FilteredColumn column = columns.get(ProgramFilter.fromColumn(col));
  // FilteredColumn returns null for a row outside its own list, so shorter columns give empty
  // cells and not errors.
  return column.getProgram(row);   
 }

 @Override
 public CellStyle getCellStyleAt(int row, int col) {
  // The style depends on the column only: each FilteredColumn takes its style from the planning
  // category it was created with.
  return columns.get(ProgramFilter.fromColumn(col)).getStyle();
 }

 @Override
 public boolean isCellStyleOn() { return true; }


}
