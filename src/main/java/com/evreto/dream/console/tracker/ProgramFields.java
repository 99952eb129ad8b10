/*
 * Sets up how program fields are displayed and edited in the tracker. registerFields installs
 * shared JIDE cell editors and object converters, each keyed by a context name, and registers the
 * device-wide program fields. registerDynamicFields registers fields for one program and puts the
 * program ID into each converter context. When a cell is rendered, the converters read that ID
 * from the context user object, fetch the Program through Context and build the text from it.
 * Condition fields instead map an integer condition index to a Condition found through Helper, and
 * the context names used by registerDynamicFields are served by converters registered in
 * registerFields.
 */
package com.evreto.dream.console.tracker;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.ContextSensitiveCellEditorFactory;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.ListComboBoxCellEditor;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ScheduleType;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.WaitReason;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.HourMinuteConverter;
import com.evreto.dream.console.converters.HourMinuteSecConverter;
import com.evreto.dream.console.converters.YesNoConverter;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import org.springframework.util.StringUtils;

/**
 * Instances hold no state; every registration goes either to the passed registry or to the static
 * JIDE managers.
 */
public class ProgramFields implements FieldContainer
{

	/**
	 * Register per-program fields. They are all registered with the same
	 * program OID.
	 * 
	 * @param oid
	 *            program OID for which we are registering these fields
	 */

	public void registerDynamicFields(FieldRegistry registry, ID oid)
	{
		// The same oid is the user object of every context here. ProgramRunListConverter and its
		// siblings throw IllegalArgumentException when that user object is not an ID, and return
		// an empty string when Context has no Program for it.
		registry.registerField(IDD.CONTAINER_PROGRAM, IDD.PROGRAM_RUN_LIST, new ConverterContext("ProgramRunList", oid),
				null, String.class, true);
		registry.registerField(IDD.CONTAINER_PROGRAM, IDD.PROGRAM_SEQUENCE, new ConverterContext("ProgramSequenceList", oid),
				null, String.class, true);
		registry.registerField(IDD.CONTAINER_PROGRAM, IDD.PROGRAM_CURRENT_UNIT, new ConverterContext("ProgramCurrentUnit", oid), null,
				Long.class, true);
		// Start time also gets an editor context. Its converter is the DelegatingConverter around
		// HourMinuteConverter, which blanks the value for programs whose schedule type is NONE.
		registry.registerField(IDD.CONTAINER_PROGRAM, IDD.PROGRAM_TIME_START, new ConverterContext("ProgramTimeStart", oid),
				new EditorContext("MS_LEFT"), Long.class);

	}

	/**
	 * Registers the shared editors and converters first, then the device-wide fields. Their
	 * contexts carry the device ID did, which is used for condition lookup and for the device time
	 * zone in the SecondsDateTime fields.
	 */
	@SuppressWarnings("unchecked")
	public void registerFields(FieldRegistry registry, ID did)
	{
		/**
		 * Program Priority list editor
		 */
		CellEditorManager.registerEditor(int.class, new CellEditorFactory()
		{
			// Each call builds a fresh combo editor offering priorities 0 to 9 as Integer values.
			public CellEditor create()
			{
				@SuppressWarnings("rawtypes")
				ListComboBoxCellEditor listComboBoxCellEditor = new ListComboBoxCellEditor(new Object[]
				{ Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(5),
						Integer.valueOf(6), Integer.valueOf(7), Integer.valueOf(8), Integer.valueOf(9) }, int.class);
				return listComboBoxCellEditor;
			}

		}, new EditorContext("ProgramPriotity", null));

		/**
		 * Program Days list editor, values 0-99
		 */

		CellEditorManager.registerEditor(int.class, new CellEditorFactory()
		{
			// Builds the day choices 0 to 99 inclusive, 100 entries, on each call.
			public CellEditor create()
			{
				List<Integer> list = Lists.newArrayList();
				for (int i = 0; i <= 99; i++)
				{
					list.add(i);
				}
				@SuppressWarnings("rawtypes")
				ListComboBoxCellEditor listComboBoxCellEditor = new ListComboBoxCellEditor(list.toArray(), int.class);
				return listComboBoxCellEditor;
			}

		}, new EditorContext("ProgramDays"));

		// This context name must match the one the priority editor was registered with, character
		// for character, or the field will not resolve to that editor.
		registry.registerField(IDD.CONTAINER_PROGRAM, IDD.PROGRAM_PRIORITY, null, new EditorContext("ProgramPriotity"),
				int.class);

		// The condition converter and the editor factory share the name "ProgramCondition". The
		// condition fields below pass the device ID as user object, which both of them require.
		ObjectConverterManager.registerConverter(int.class, new ProgramConditionConverter(), new ConverterContext("ProgramCondition"));

		CellEditorManager.registerEditor(int.class, new ProgramConditionFactory(), new EditorContext("ProgramCondition"));

		// The run list, sequence and current unit converters ignore the cell value and render from
		// the Program looked up by ID.
		ObjectConverterManager.registerConverter(String.class, new ProgramRunListConverter(), new ConverterContext("ProgramRunList"));

		ObjectConverterManager.registerConverter(String.class, new ProgramSequenceConverter(), new ConverterContext("ProgramSequenceList"));

		ObjectConverterManager.registerConverter(Long.class, new ProgramCurrentUnitConverter(), new ConverterContext("ProgramCurrentUnit"));

		// Wrapping HourMinuteConverter makes start times blank for programs without a schedule,
		// while parsing still goes straight to the wrapped converter.
		ObjectConverterManager.registerConverter(Long.class, new DelegatingConverter(new HourMinuteConverter()), new ConverterContext("ProgramTimeStart"));

		// Next Entry Condition
		registry.registerField(32, 101, new ConverterContext("ProgramCondition", did),
				new EditorContext("ProgramCondition", did), int.class);

		// Next Stage Condition
		registry.registerField(32, 102, new ConverterContext("ProgramCondition", did),
				new EditorContext("ProgramCondition", did), int.class);

		// Stop Condition
		registry.registerField(32, 103, new ConverterContext("ProgramCondition", did),
				new EditorContext("ProgramCondition", did), int.class);

		// Hold Condition
		registry.registerField(32, 104, new ConverterContext("ProgramCondition", did),
				new EditorContext("ProgramCondition", did), int.class);

		// Next start
		registry.registerField(32, 106, HourMinuteConverter.CONTEXT, new EditorContext("MS_LEFT"),
				Long.class);

		// Next Start Day
		registry.registerField(32, 107, Integer.class);

		// Time Remain
		registry.registerField(32, 108, HourMinuteSecConverter.CONTEXT, new EditorContext("HMS_LEFT"),
				Long.class);

		// Sequence elapsed
		registry.registerField(32, 118, HourMinuteSecConverter.CONTEXT, new EditorContext(
						"HMS_LEFT"),
				Long.class);

		// Next run
		registry.registerField(32, 109, null, new EditorContext("ProgramDays"), int.class);

		// Days to go
		registry.registerField(IDD.CONTAINER_PROGRAM, IDD.PROGRAM_LEFT_DAY, null, new EditorContext("ProgramDays"), int.class);

		// Program state (special case)
		registry.registerReadOnlyField(IDD.CONTAINER_PROGRAM, IDD.PROGRAM_STATE, ProgramState.class, new ProgramStateHandler());

		// Is a hold program
		registry.registerField(32, 122, YesNoConverter.CONTEXT, null, Boolean.class);

		// Wait Reason
		registry.registerField(IDD.CONTAINER_PROGRAM, IDD.PROGRAM_WAIT_REASON, WaitReason.class, new WaitReasonHandler());

		// Entry time remain
		registry.registerField(32, 126, HourMinuteConverter.CONTEXT, new EditorContext("MS_LEFT"),
				Long.class);

		// Elapsed level change units
		registry.registerField(32, 127, Float.class);

		// Akta start time
		registry.registerField(32, 128, new ConverterContext("SecondsDateTime", Context.getDeviceTimeZone(did)), null,
				Long.class);

		// Akta stop time
		registry.registerField(32, 138, new ConverterContext("SecondsDateTime", Context.getDeviceTimeZone(did)), null,
				Long.class);

		// Logger start time
		registry.registerField(32, 129, new ConverterContext("SecondsDateTime", Context.getDeviceTimeZone(did)), null,
				Long.class);

		// quiet failures
		registry.registerField(32, 130, Integer.class);

		// max leaching
		registry.registerField(32, 131, Integer.class);

		// deadband
		registry.registerField(32, 132, Integer.class);

		// valve reset mode
		registry.registerField(32, 137, Integer.class);
	}

	/**
	 * Returns null instead of WaitReason.NONE, so a program with no wait reason yields no value
	 * rather than the NONE constant.
	 */
	class WaitReasonHandler extends ReadOnlyValueHandler
	{

		public Object getValue(ImageField field)
		{
			WaitReason reason = WaitReason.fromIDD(field.getIntValue());
			return reason.equals(WaitReason.NONE) ? null : reason;
		}
	}

	class ProgramStateHandler extends ReadOnlyValueHandler
	{

		public Object getValue(ImageField field)
		{
			return ProgramState.fromIDD(field.getIntValue());
		}

	}

	class ProgramRunListConverter extends OneWayConverter
	{
		public String toString(Object object, ConverterContext context)
		{
			if (context.getUserObject() != null && context.getUserObject() instanceof ID)
			{
				Program program = (Program) Context.getObject((ID) context.getUserObject());

				// An ID that Context does not resolve renders as an empty string instead of
				// failing.
				if (program == null)
				{
					return "";
				}
				// The Swing html wrapper with nobr keeps the localized run list on one line in the
				// cell.
				return "<html><nobr>" + Context.getLocalizer().runList2String(program) + "</nobr></html>";
			} else
			{
				throw new IllegalArgumentException("invalid user object");
			}
		}
	}

	class ProgramSequenceConverter extends OneWayConverter
	{
		public String toString(Object object, ConverterContext context)
		{
			if (context.getUserObject() != null && context.getUserObject() instanceof ID)
			{
				Program program = (Program) Context.getObject((ID) context.getUserObject());

				if (program == null)
				{
					return "";
				}
				return program.getSequenceString();
			} else
			{
				throw new IllegalArgumentException("invalid user object");
			}

		}
	}

	class ProgramCurrentUnitConverter extends OneWayConverter
	{
		public String toString(Object object, ConverterContext context)
		{
			if (context.getUserObject() != null && context.getUserObject() instanceof ID)
			{
				Program program = (Program) Context.getObject((ID) context.getUserObject());

				if (program == null)
				{
					return "";
				}

				SequenceUnit currentUnit = program.getCurrentUnit();

				// A program with no current unit renders empty; otherwise the unit's own toString
				// is shown.
				return currentUnit != null ? currentUnit.toString() : "";
			} else
			{
				throw new IllegalArgumentException("invalid user object");
			}
		}
	}

	/**
	 * Unlike the program converters, this one uses the cell value: it is the condition index, cast
	 * to Integer and looked up under the device ID from the context.
	 */
	class ProgramConditionConverter extends OneWayConverter
	{
		public String toString(Object object, ConverterContext context)
		{
			if (context.getUserObject() != null && context.getUserObject() instanceof ID)
			{
				Condition cond = Helper.getConditionByIndex((ID) context.getUserObject(), (Integer) object);

				if (cond == null)
				{
					return "";
				}
				String name = cond.getName();
				// A condition with a blank name falls back to its index, e.g. index 3 with no name
				// shows "3". An index with no matching condition shows an empty string.
				return StringUtils.hasText(name) ? name : object.toString();
			} else
			{
				throw new IllegalArgumentException("invalid user object");
			}
		}
	}

	/**
	 * Builds the condition combo per device. The choices are condition IDD indexes, and a
	 * ConditionListRenderer turns them into labels.
	 */
	class ProgramConditionFactory implements ContextSensitiveCellEditorFactory
	{

		public CellEditor create(EditorContext context)
		{
			if (context.getUserObject() != null && context.getUserObject() instanceof ID)
			{

				List<Condition> conditions = Helper.getConditions((ID) context.getUserObject());

				List<Integer> indexes = Lists.newArrayList();

				for (Condition c : conditions)
				{
					indexes.add(c.getId().getIddIndex());
				}
				// Index 0 is prepended as the None choice, and a null is prepended to conditions
				// so both lists have the same length. For example, conditions with indexes 4 and 7
				// give choices 0, 4, 7.
				indexes.add(0, 0); // .. add "None"
				conditions.add(0, null);

				ListComboBoxCellEditor editor = new ListComboBoxCellEditor(indexes.toArray(), Integer.class);
				editor.getComboBox().setRenderer(new ConditionListRenderer(conditions));
				return editor;
			} else
			{
				throw new IllegalArgumentException("invalid user object");
			}
		}

		/**
		 * Only the context-aware create is supported, because the condition list depends on the
		 * device ID in the editor context.
		 */
		public CellEditor create()
		{
			throw new IllegalStateException("should use a context method");
		}
	}

	/**
	 * Draws a condition index as an icon plus "sid - name", greyed when the condition is disabled.
	 * The list it is given may hold a null placeholder for None.
	 */
	public class ConditionListRenderer extends DefaultListCellRenderer
	{

		private List<Condition> conditions;
		/**
		 * Images are taken from Context once, when the renderer is created.
		 */
		private Images images = Context.getImages();

		public ConditionListRenderer(List<Condition> conditions)
		{
			this.conditions = conditions;
		}

		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean hasFocus)
		{
			// The superclass sets up colours and the default text, which is replaced below for
			// Integer values.
			JLabel text = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);

			if (value instanceof Integer)
			{
				// The value is a condition IDD index; the null "None" entry matches no condition.
				Condition condition = null;
				for (Condition c : conditions)
				{
					// The null check skips the None placeholder; matching is by IDD index, not by
					// list position.
					if (c != null && ((Integer) value).equals(c.getId().getIddIndex()))
					{
						condition = c;
						break;
					}
				}

				if (condition != null)
				{
					String display = condition.getName();
					// When the name is blank, the condition's display string is shown instead.
					if (!StringUtils.hasText(display))
					{
						display = condition.getDisplayString();
					}
					text.setIcon(images.getIconFor(condition.getType()));
					text.setText(condition.getId().getSid() + " - " + display);
					text.setForeground(condition.isEnabled() ? Color.BLACK : Color.GRAY);
				} else
				{
					// Index 0, or any index with no matching condition, shows an empty row.
					text.setText("");
				}
			}
			return text;
		}
	}

	/**
	 * Only toString is filtered; the support checks and fromString pass straight through to the
	 * wrapped converter.
	 */
	class DelegatingConverter implements ObjectConverter
	{
		private ObjectConverter converter;

		public DelegatingConverter(ObjectConverter converter)
		{
			this.converter = converter;
		}

		public String toString(Object object, ConverterContext context)
		{

			if (context.getUserObject() != null && context.getUserObject() instanceof ID)
			{
				Program program = (Program) Context.getObject((ID) context.getUserObject());

				// No program, or a schedule type of NONE, gives an empty string before the wrapped
				// converter is consulted.
				if (program == null || program.getScheduleType().equals(ScheduleType.NONE))
				{
					return "";
				}

				return converter.toString(object, context);
			} else
			{
				throw new IllegalArgumentException("invalid user object");
			}
		}

		public boolean supportToString(Object object, ConverterContext context)
		{
			return converter.supportToString(object, context);
		}

		public Object fromString(String string, ConverterContext context)
		{
			return converter.fromString(string, context);
		}

		public boolean supportFromString(String string, ConverterContext context)
		{
			return converter.supportFromString(string, context);
		}
	}
}
