// Stand-in for com.jidesoft.grid.TableModelWrapperUtils (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import javax.swing.table.TableModel;

/** Walks a chain of {@link DefaultTableModelWrapper}s down to the model they wrap. */
public class TableModelWrapperUtils {
	public static TableModel getActualTableModel(TableModel model) {
		while (model instanceof DefaultTableModelWrapper)
			model = ((DefaultTableModelWrapper) model).getActualModel();
		return model;
	}

	/** The first model in the chain (the given one included) of that type, or null. */
	public static TableModel getActualTableModel(TableModel model, Class<?> type) {
		while (model != null) {
			if (type.isInstance(model))
				return model;
			model = model instanceof DefaultTableModelWrapper ? ((DefaultTableModelWrapper) model).getActualModel() : null;
		}
		return null;
	}

	/** The row of the innermost model that a row of the outer model shows. */
	public static int getActualRowAt(TableModel model, int row) {
		while (model instanceof DefaultTableModelWrapper && row >= 0) {
			row = ((DefaultTableModelWrapper) model).getActualRowAt(row);
			model = ((DefaultTableModelWrapper) model).getActualModel();
		}
		return row;
	}

	/** The row of the outer model showing a row of the innermost model, or -1. */
	public static int getRowAt(TableModel model, int actualRow) {
		if (!(model instanceof DefaultTableModelWrapper))
			return actualRow;
		DefaultTableModelWrapper w = (DefaultTableModelWrapper) model;
		int inner = getRowAt(w.getActualModel(), actualRow);
		return inner < 0 ? -1 : w.getVisualRowAt(inner);
	}
}
