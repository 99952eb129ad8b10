/*
 * Provides shared defaults for the image editor's JIDE table models. Every cell is centered, a
 * left-aligned style is available to subclasses, and no cell has a tooltip. Subclasses can raise
 * the image-dirty bus event and ask whether the current device is a Dream.
 */
package com.evreto.dream.imagemaker;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.StyleModel;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.ImageWizardEvent;
import com.evreto.dream.console.models.TooltippedTableModel;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.imagemaker.models.ImageModel;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public abstract class BaseTableModel extends DefaultSpanTableModel implements ContextSensitiveTableModel, TooltippedTableModel, StyleModel {
	/**
	 * These references are taken from Context once, when the object is built, so the image editor
	 * must already exist before any subclass is created.
	 */
	protected ImageModel imageModel = Context.getImageEditor().getModel();
	
	protected Localizer i18n = Context.getLocalizer();

	protected CellStyle defaultStyle = new CellStyle();
	protected CellStyle leftStyle;

	public BaseTableModel() {
		defaultStyle.setHorizontalAlignment(SwingConstants.CENTER);

		leftStyle = new CellStyle();
		leftStyle.setHorizontalAlignment(SwingConstants.LEFT);
		leftStyle.setHorizontalTextPosition(SwingUtilities.LEADING);
	}
	
  /**
   * Does nothing here; subclasses override it to refresh their data.
   */
  public void reload(boolean dirty) {
  }

  @Override
  public CellStyle getCellStyleAt(int row, int col) {
    // Every cell gets the centered style unless a subclass overrides this method.
    return defaultStyle;
  }

  @Override
  public boolean isCellStyleOn() {
    return true;
  }

  @Override
  public String getTooltip(int row, int col) {
    return null;
  }

  public void fireDirty() {
    // Publishes IMAGE_DIRTY on the event bus so listeners know the image has unsaved changes.
    BusEvents.pulse(ImageWizardEvent.IMAGE_DIRTY);
  }

  public boolean isDream() {
    // The editor is looked up on every call, so the answer follows the device type of the image
    // currently being edited.
    return Context.getImageEditor().getDeviceType().isDream();
  }
}
