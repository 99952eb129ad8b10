/*
 * Registers the line container's fields. The low and high flow options share one handler that
 * converts between FlowBehavior and its integer encoding. The flow-response times use an
 * hours-minutes-seconds converter and editor, and the read-only state and freeze reason are
 * decoded as enums. registerFields first installs a factory for int editors under
 * "DefaultWaterSource". The default-water-source field then passes the device ID in a context of
 * that name, so the factory can list the device's water sources.
 */
package com.evreto.dream.console.tracker;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.ContextSensitiveCellEditorFactory;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.ListComboBoxCellEditor;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.FlowBehavior;
import com.evreto.controllers.dream.types.FreezeReason;
import com.evreto.controllers.dream.types.LineState;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.HourMinuteSecConverter;
import com.evreto.dream.console.converters.WaterSourceConverter;
import com.evreto.server.core.DeviceImage;

import java.util.List;
import java.util.Set;

import javax.swing.CellEditor;

public class LineFields implements FieldContainer {

	@Override
	public void registerDynamicFields(final FieldRegistry registry, final ID oid) {
	}

	@Override
	public void registerFields(final FieldRegistry registry, final ID did) {
		// This registration carries a null user object, which the factory rejects if create is
		// called with it. Only the field context below, which carries the device ID, produces an
		// editor.
		CellEditorManager.registerEditor(int.class, new DefaultWaterSourceFactory(), new EditorContext("DefaultWaterSource", null));

		// The handler keeps no state, so one instance serves both flow-option fields.
		FlowBehaviorHandler handler = new FlowBehaviorHandler();
		registry.registerField(IDD.CONTAINER_LINE, IDD.LINE_LOW_FLOW_OPT, FlowBehavior.class, handler);
		registry.registerField(IDD.CONTAINER_LINE, IDD.LINE_HIGH_FLOW_OPT, FlowBehavior.class, handler);

		registry.registerField(IDD.CONTAINER_LINE, IDD.LINE_BURST_LIMIT, Long.class);

		registry.registerField(IDD.CONTAINER_LINE, IDD.LINE_LOW_FLOW_RESP, HourMinuteSecConverter.CONTEXT,
		        new EditorContext("HMS_LEFT"), Long.class);
		registry.registerField(IDD.CONTAINER_LINE, IDD.LINE_HIGH_FLOW_RESP, HourMinuteSecConverter.CONTEXT,
		        new EditorContext("HMS_LEFT"), Long.class);

		registry.registerField(IDD.CONTAINER_LINE, IDD.LINE_DEFAULT_WATER_SOURCE, WaterSourceConverter.CONTEXT,
		        new EditorContext("DefaultWaterSource", did), Integer.class);

		registry.registerReadOnlyField(IDD.CONTAINER_LINE, IDD.LINE_STATE, LineState.class, new LineStateHandler());

		registry.registerReadOnlyField(IDD.CONTAINER_LINE, IDD.LINE_FREEZE_REASON,
				FreezeReason.class, new DreamValueHandlers.FreezeReasonStateHandler());
	}

	class FlowBehaviorHandler implements FieldValueHandler {
		@Override
		public void setValue(ImageField ifield, Object value) {
			// The value must be a FlowBehavior, or the cast throws. Its integer encoding is
			// stored, and the field is saved immediately.
			ifield.setValue(((FlowBehavior) value).toIDD());
			new SaveFieldsAction(ifield, null).execute();
		}

		@Override
		public Object getValue(ImageField ifield) {
			return FlowBehavior.fromIDD(ifield.getIntValue());
		}
	}

	class LineStateHandler implements FieldValueHandler {

		@Override
		public Object getValue(ImageField ifield) {
			return LineState.fromIDD(ifield.getIntValue());
		}

		@Override
		public void setValue(ImageField ifield, Object value) {}
	}

	class DefaultWaterSourceFactory implements ContextSensitiveCellEditorFactory {

		@Override
		public CellEditor create(EditorContext context) {
			if (context.getUserObject() == null || !(context.getUserObject() instanceof ID))
				throw new IllegalArgumentException("invalid user object");

			DeviceImage image = Context.getImage((ID) context.getUserObject());
			Set<ID> wsids = image.getObjectIDs(ObjectType.WATERSOURCE);
			// The choices start with 0, followed by each water source's IDD index in set iteration
			// order. For example, sources with indexes 2 and 5 give the choices 0, 2, 5.
			List<Integer> indexes = Lists.<Integer> newArrayList(0);

			for (ID id : wsids)
				indexes.add(id.getIddIndex());

			return new ListComboBoxCellEditor(indexes.toArray(), int.class);
		}

		@Override
		public CellEditor create() {
			throw new IllegalStateException("should use a context method");
		}
	}
}
