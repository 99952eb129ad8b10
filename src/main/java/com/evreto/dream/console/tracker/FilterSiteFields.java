package com.evreto.dream.console.tracker;

import com.jidesoft.grid.EditorContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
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

	@Override
    public void registerFields(final FieldRegistry registry, final ID did) {
	    // The state is read-only: the raw int is shown as a FilterSiteState and never written
	    // back.
	    registry.registerReadOnlyField(12, 112,
	            FilterSiteState.class, new ReadOnlyValueHandler() {
			        @Override
			        public Object getValue(ImageField ifield) {
				        return FilterSiteState.fromIDD(ifield.getIntValue());
			        }
		        });

	    registry.registerField(12, 102,
	            FilterSiteMode.class, new FieldValueHandler() {
					@Override
					public Object getValue(ImageField ifield) {
						return FilterSiteMode.fromIDD(ifield.getIntValue());
					}

					@Override
					public void setValue(ImageField ifield, Object value) {
						ifield.setValue(((FilterSiteMode) value).toIDD());
						new SaveFieldsAction(ifield, null).execute();
					}
				});

	    registry.registerField(12, 103, Long.class);
	    registry.registerField(12, 104, Long.class);
	    registry.registerField(12, 105, Long.class);

	    registry.registerField(12, 105,
	            HourMinuteConverter.CONTEXT, new EditorContext("HM_LEFT"), Long.class);
	    registry.registerField(12, 113,
	            MinuteSecConverter.CONTEXT, new EditorContext("HMS_LEFT"), Long.class);

	    registry.registerField(12, 106,
	            MinuteSecConverter.CONTEXT, new EditorContext("MS_LEFT"), Long.class);
	    registry.registerField(12, 114,
	            MinuteSecConverter.CONTEXT, new EditorContext("MS_LEFT"), Long.class);

	    registry.registerField(12, 107,
	            MinuteSecConverter.CONTEXT, new EditorContext("MS_LEFT"), Long.class);
	    registry.registerField(12, 115,
	            MinuteSecConverter.CONTEXT, new EditorContext("MS_LEFT"), Long.class);

	    registry.registerField(12, 108,
	            MinuteSecConverter.CONTEXT, new EditorContext("MS_LEFT"), Long.class);
	    registry.registerField(12, 121,
	            MinuteSecConverter.CONTEXT, new EditorContext("MS_LEFT"), Long.class);

	    registry.registerField(12, 109, Long.class);
	    registry.registerField(12, 110, Long.class);
    }

}
