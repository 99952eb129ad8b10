/*
 * Registers the grid fields for filter-site objects with the given registry, all under the
 * filter-site container. registerFields does the work, and registerDynamicFields adds nothing per
 * object. The state field is display-only. The mode field converts between its enum and the stored
 * IDD int and saves each edit at once. The time fields pair a converter context with an editor
 * context, and the rest are plain Long fields.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.grid.EditorContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.FilterSiteMode;
import com.evreto.controllers.dream.types.FilterSiteState;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.converters.HourMinuteConverter;
import com.evreto.dream.console.converters.MinuteSecConverter;

/**
 * Registers the grid fields for filter-site objects; every field here uses 12 as its first
 * argument and is read back as a Long unless a handler says otherwise.
 */
public class FilterSiteFields implements FieldContainer {

	/**
	 * Filter sites add no per-object fields.
	 */
	@Override
	public void registerDynamicFields(final FieldRegistry registry, final ID oid) {
	}

	/**
	 * The device ID is not used here; every field is registered under the fixed filter-site
	 * container.
	 */
	@Override
    public void registerFields(final FieldRegistry registry, final ID did) {
	    // The state is read-only: the raw int is shown as a FilterSiteState and never written
	    // back.
	    registry.registerReadOnlyField(IDD.CONTAINER_FILTERSITE, IDD.FILTERSITE_STATE,
	            FilterSiteState.class, new ReadOnlyValueHandler() {
			        @Override
			        public Object getValue(ImageField ifield) {
				        return FilterSiteState.fromIDD(ifield.getIntValue());
			        }
		        });

	    registry.registerField(IDD.CONTAINER_FILTERSITE, IDD.FILTERSITE_MODE,
	            FilterSiteMode.class, new FieldValueHandler() {
					@Override
					public Object getValue(ImageField ifield) {
						// The stored int is mapped to a FilterSiteMode for the cell.
						return FilterSiteMode.fromIDD(ifield.getIntValue());
					}

					@Override
					public void setValue(ImageField ifield, Object value) {
						// The enum is stored as its IDD int; a value that is not a FilterSiteMode
						// throws ClassCastException before anything is written.
						ifield.setValue(((FilterSiteMode) value).toIDD());
						// Saving straight after the write persists each mode change as soon as it
						// is set, with no separate save step.
						new SaveFieldsAction(ifield, null).execute();
					}
				});

	    // These fields get only a Long value type, with no handler, converter context or editor
	    // context.
	    registry.registerField(IDD.CONTAINER_FILTERSITE, IDD.FILTERSITE_DP_DELAY, Long.class);
	    registry.registerField(IDD.CONTAINER_FILTERSITE, IDD.FILTERSITE_LOOP_LIMITS, Long.class);
	    registry.registerField(IDD.CONTAINER_FILTERSITE, IDD.FILTERSITE_BETWEEN_TIME, Long.class);

	    registry.registerField(IDD.CONTAINER_FILTERSITE, IDD.FILTERSITE_BETWEEN_TIME,
	            HourMinuteConverter.CONTEXT, new EditorContext("HM_LEFT"), Long.class);
	    registry.registerField(IDD.CONTAINER_FILTERSITE, IDD.FILTERSITE_BETWEEN_LEFT,
	            MinuteSecConverter.CONTEXT, new EditorContext("HMS_LEFT"), Long.class);

	    // Flush, pause and predwell each register a time field and a left field, both with the
	    // minute-second converter and the MS_LEFT editor context.
	    registry.registerField(IDD.CONTAINER_FILTERSITE, IDD.FILTERSITE_FLUSH_TIME,
	            MinuteSecConverter.CONTEXT, new EditorContext("MS_LEFT"), Long.class);
	    registry.registerField(IDD.CONTAINER_FILTERSITE, IDD.FILTERSITE_FLUSH_LEFT,
	            MinuteSecConverter.CONTEXT, new EditorContext("MS_LEFT"), Long.class);

	    registry.registerField(IDD.CONTAINER_FILTERSITE, IDD.FILTERSITE_PAUSE_TIME,
	            MinuteSecConverter.CONTEXT, new EditorContext("MS_LEFT"), Long.class);
	    registry.registerField(IDD.CONTAINER_FILTERSITE, IDD.FILTERSITE_PAUSE_LEFT,
	            MinuteSecConverter.CONTEXT, new EditorContext("MS_LEFT"), Long.class);

	    registry.registerField(IDD.CONTAINER_FILTERSITE, IDD.FILTERSITE_PREDWELL_TIME,
	            MinuteSecConverter.CONTEXT, new EditorContext("MS_LEFT"), Long.class);
	    registry.registerField(IDD.CONTAINER_FILTERSITE, IDD.FILTERSITE_PREDWELL_LEFT,
	            MinuteSecConverter.CONTEXT, new EditorContext("MS_LEFT"), Long.class);

	    // Like the plain fields above, these two get only a Long value type.
	    registry.registerField(IDD.CONTAINER_FILTERSITE, IDD.FILTERSITE_SPECIAL_TIME, Long.class);
	    registry.registerField(IDD.CONTAINER_FILTERSITE, IDD.FILTERSITE_BETWEEN_VOLUME, Long.class);
    }

}
