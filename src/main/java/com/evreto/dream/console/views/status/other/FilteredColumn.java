package com.evreto.dream.console.views.status.other;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellStyle;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.views.plan.program.PlanningCategory;

import java.util.List;

/**
 * Represents a filtered column of central programs. This class contains logic behind a single column.
 * A column contains a list of programs which is filtered logically according to an algorithm.
 */
public class FilteredColumn {

 // Fields:
 private ProgramFilter type;
 private CellStyles styles;
 private PlanningCategory category;
 /**
  * Programs are kept in the order they were added. Duplicates are not filtered out.
  */
 private List<Program> programs = Lists.newArrayList();

 // Constructors:

 public FilteredColumn(ProgramFilter type, PlanningCategory category) {
  this.type = type;
  this.category = category;
  // getStyle returns the same style for every row of the column, chosen by its planning category.
  styles = Context.getBean(CellStyles.class);
 }

 // Methods:

 /**
  * Returns the program of a specific row. This column actually contains the filtered programs by certain criteria.
  * 
  * @param row
  * @return
  */
 public Program getProgram(int row) {
  // Rows past this column's size yield null. The table's row count is the longest column, so
  // shorter columns show blank cells below their end.
  if (row >= 0 && row < programs.size()) { return programs.get(row); }
  return null;
 }

 /**
  * Adds a program to column.
  * 
  * @param program
  */
 public void addProgram(Program program) {
  programs.add(program);
 }

 /**
  * Returns the filtering criteria for this column
  * @return
  */
 public ProgramFilter getType() { return type; }
 
 /**
  * Returns number of program currently stored in this column
  * @return
  */
 public int getSize() { return programs.size(); }
 
 /**
  * Returns the program's style for this column. Style are of the entire column.
  * @return
  */
 public CellStyle getStyle() { return styles.getStyle(category); }
 
}
