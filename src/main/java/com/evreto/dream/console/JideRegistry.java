/*
 * Fills the JIDE libraries' process-wide converter, renderer, editor and comparator registries
 * when initialize is called; terminate removes nothing. It first switches off integer grouping and
 * sets the wizard style, then loads the default converters, renderers and editors, and only after
 * that adds its own entries. Editors and converters are keyed by value class plus context, so one
 * class such as long can carry several editors that differ only by context. It ends by
 * left-aligning the default numeric renderers and adding a renderer and a time-ordered comparator
 * for SystemEvent.
 */
package com.evreto.dream.console;

import com.jidesoft.comparator.ObjectComparatorManager;
import com.jidesoft.converter.IntegerConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.DateCellEditor;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.FloatCellEditor;
import com.jidesoft.grid.IntegerCellEditor;
import com.jidesoft.grid.ListComboBoxCellEditor;
import com.jidesoft.grid.LongCellEditor;
import com.jidesoft.grid.NumberCellRenderer;
import com.jidesoft.wizard.WizardStyle;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.PushMode;
import com.evreto.controllers.dream.types.ValveState;
import com.evreto.dream.console.converters.EnableDisableConverter;
import com.evreto.dream.console.converters.EnumConverter;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.converters.HourMinuteConverter;
import com.evreto.dream.console.converters.HourMinuteSecConverter;
import com.evreto.dream.console.converters.HourMinuteSecHugeConverter;
import com.evreto.dream.console.converters.IDConverter;
import com.evreto.dream.console.converters.IONumber;
import com.evreto.dream.console.converters.LanguageConverter;
import com.evreto.dream.console.converters.MinuteSecConverter;
import com.evreto.dream.console.converters.ValveStateConverter;
import com.evreto.dream.console.converters.WaterSourceConverter;
import com.evreto.dream.console.converters.YesNoConverter;
import com.evreto.dream.console.editors.HmEditor;
import com.evreto.dream.console.editors.HmsEditor;
import com.evreto.dream.console.editors.MsEditor;
import com.evreto.dream.console.renderers.IONumberListRenderer;
import com.evreto.dream.console.renderers.LocaleListRenderer;
import com.evreto.dream.console.renderers.LocalizedListRenderer;
import com.evreto.dream.console.renderers.SystemEventTimeRenderer;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Initializable;
import com.evreto.server.core.data.SystemEvent;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.CellEditor;
import javax.swing.SwingConstants;

import org.apache.log4j.Level;

public class JideRegistry implements Initializable {
	@Override
	public void initialize() throws DreamException {
		
		// These two locals are used only near the end, to build the Integer converter that never
		// prints grouping separators.
		DecimalFormat f;
		com.jidesoft.converter.IntegerConverter intconverter;
		
        // Turns off grouping for JIDE's integer converter globally, so 12345 shows as 12345 rather
        // than with a separator.
        IntegerConverter.setGroupingUsed(false);
        WizardStyle.setStyle(0);

        // Initialize the default renderer and editor registry.
        ObjectConverterManager.initDefaultConverter();
        // The default renderers must be loaded here, because the numeric renderers fetched near
        // the end and cast to NumberCellRenderer come from these defaults.
        CellRendererManager.initDefaultRenderer();
        // Defaults are loaded before the custom editors below, so the custom ones are added on top
        // of them.
        CellEditorManager.initDefaultEditor();
        
        // Register editors (basically a list of values from which the user can choose).
        // Log-levels.
		CellEditorManager.registerEditor(Level.class, new CellEditorFactory() {
            // The manager calls create whenever it needs an editor, so each call builds a fresh
            // combo offering the six log4j levels from TRACE to FATAL.
            public CellEditor create() {
            	return new ListComboBoxCellEditor(new Level[] { Level.TRACE, Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR, Level.FATAL }, Level[].class);
            }
        }, new EditorContext("Levels"));
		// Locales.
        CellEditorManager.registerEditor(Locale.class, new CellEditorFactory() {
            // The locale list is read from ClientPrefs on every create call, so editors built
            // later pick up the supported locales as they are then.
            public CellEditor create() {
            	List<Locale> locales = ClientPrefs.getSupportedLocales();
            	ListComboBoxCellEditor editor = new ListComboBoxCellEditor(locales.toArray(), Locale[].class);
            	editor.getComboBox().setRenderer(new LocaleListRenderer());
            	return editor;
            }
        }, new EditorContext("Locales"));
        // Push-update modes.
        CellEditorManager.registerEditor(PushMode.class, new CellEditorFactory() {
            // Offers every PushMode constant in declaration order, shown through the localized
            // list renderer.
            public CellEditor create() {
            	ListComboBoxCellEditor editor = new ListComboBoxCellEditor(PushMode.values(), PushMode[].class);
            	editor.getComboBox().setRenderer(new LocalizedListRenderer());
            	return editor;
            }
        }, new EditorContext("PushModes"));
        // IO numbers.
        CellEditorManager.registerEditor(IONumber[].class, new CellEditorFactory() {
            // The IONumber combo is built with no items; its entries are not set here, only how
            // each one is drawn.
            public CellEditor create() {
            	ListComboBoxCellEditor editor = new ListComboBoxCellEditor();
            	editor.getComboBox().setRenderer(new IONumberListRenderer());
            	return editor;
            }
        }, new EditorContext("IONumber"));

        // Register HH:MM:SS editor.
        CellEditorManager.registerEditor(long.class, new CellEditorFactory() {
            // Four long editors follow, all keyed on long.class; only their EditorContext tells
            // them apart when a cell asks for an editor.
            public CellEditor create() {
                return new HmsEditor();
            }
        }, HmsEditor.CONTEXT);
        
        // Register HH:MM editor.
        CellEditorManager.registerEditor(long.class, new CellEditorFactory() {
            public CellEditor create() {
                return new HmEditor();
            }
        }, HmEditor.CONTEXT);
        
        // Register HH:MM editor.
        CellEditorManager.registerEditor(long.class, new CellEditorFactory() {
            // Same editor class as the one above, but built with false and registered under the
            // separate 24-hour context.
            public CellEditor create() {
                return new HmEditor(false);
            }
        }, HmEditor.CONTEXT_24H);
        
        // Register MM:SS editor.
        CellEditorManager.registerEditor(long.class, new CellEditorFactory() {
            public CellEditor create() {
                return new MsEditor();
            }
        }, MsEditor.CONTEXT);

        // Float, Integer and Long editors are subclassed only to remove the text field border; the
        // override does not call the superclass version.
        CellEditorManager.registerEditor(Float.class, new CellEditorFactory() {
        	public CellEditor create() {
        		FloatCellEditor editor = new FloatCellEditor() {
        			@Override
        			protected void customizeTextField() {
        				_textField.setBorder(null);
        			}
        		};
        		return editor;
        	}
        }, new EditorContext("Float"));

        CellEditorManager.registerEditor(Integer.class, new CellEditorFactory() {
        	public CellEditor create() {
        		IntegerCellEditor editor = new IntegerCellEditor() {
        			@Override
        			protected void customizeTextField() {
        				_textField.setBorder(null);
        			}
        		};
        		return editor;
        	}
        }, new EditorContext("Integer"));

        CellEditorManager.registerEditor(Long.class, new CellEditorFactory() {
        	public CellEditor create() {
        		LongCellEditor editor = new LongCellEditor() {
        			@Override
        			protected void customizeTextField() {
        				_textField.setBorder(null);
        			}
        		};
        		return editor;
        	}
        }, new EditorContext("Long"));

        // Calls the superclass customization first, then makes the date combo non-editable, so a
        // date is picked from the popup instead of typed.
        CellEditorManager.registerEditor(Date.class, new CellEditorFactory() {
        	public CellEditor create() {
        		DateCellEditor editor = new DateCellEditor() {
        			@Override
        			protected void customizeExComboBox() {
        				super.customizeExComboBox();
        				_comboBox.setEditable(false);
        			}
        		};
        		return editor;
        	}
        }, new EditorContext("Date"));
        
        // Numbers, Enums and Ids editors start as empty combos; nothing here fills their choices.
        CellEditorManager.registerEditor(Integer[].class, new CellEditorFactory() {
            public CellEditor create() {
            	return new ListComboBoxCellEditor();
            }
        }, new EditorContext("Numbers"));
        
        CellEditorManager.registerEditor(Object[].class, new CellEditorFactory() {
            public CellEditor create() {
            	return new ListComboBoxCellEditor();
            }
        }, new EditorContext("Enums"));

        CellEditorManager.registerEditor(ID[].class, new CellEditorFactory() {
            public CellEditor create() {
            	return new ListComboBoxCellEditor();
            }
        }, new EditorContext("Ids"));
        
        // Register converters.
        ObjectConverterManager.registerConverter(Locale.class, new LanguageConverter(), LanguageConverter.CONTEXT);
        // Boolean gets two converters under different contexts; which one a cell uses depends only
        // on the context it asks for.
        ObjectConverterManager.registerConverter(Boolean.class, new EnableDisableConverter(), EnableDisableConverter.CONTEXT);
        ObjectConverterManager.registerConverter(Boolean.class, new YesNoConverter(), YesNoConverter.CONTEXT);
        ObjectConverterManager.registerConverter(Long.class, new HourMinuteConverter(), HourMinuteConverter.CONTEXT);
        // The same converter class is registered again under a second context, so both contexts
        // resolve to an HourMinuteConverter.
        ObjectConverterManager.registerConverter(Long.class, new HourMinuteConverter(), HourMinuteConverter.IGNORE_ZERO_CONTEXT);
        ObjectConverterManager.registerConverter(Long.class, new HourMinuteSecConverter(), HourMinuteSecConverter.CONTEXT);
        ObjectConverterManager.registerConverter(Long.class, new HourMinuteSecHugeConverter(), HourMinuteSecHugeConverter.CONTEXT);
        ObjectConverterManager.registerConverter(Long.class, new MinuteSecConverter(), MinuteSecConverter.CONTEXT);
		ObjectConverterManager.registerConverter(Integer.class, new WaterSourceConverter(), WaterSourceConverter.CONTEXT);
		// WaterSourceConverter is registered for both Integer and Object[] under one context, so
		// either value type finds it.
		ObjectConverterManager.registerConverter(Object[].class, new WaterSourceConverter(), WaterSourceConverter.CONTEXT);
		ObjectConverterManager.registerConverter(ValveState.class, new ValveStateConverter(), ValveStateConverter.CONTEXT);
		// Converts from the enum Object to a string.
        ObjectConverterManager.registerConverter(Object.class, new EnumConverter(), EnumConverter.CONTEXT);
        // EnumConverter is keyed on Object because the enum types vary; it is registered under two
        // contexts.
        ObjectConverterManager.registerConverter(Object.class, new EnumConverter(), EnumConverter.CONTEXT_US);
        
		// Lookups go by exact class, so the primitive float and the boxed Float each need their
		// own registration.
		ObjectConverterManager.registerConverter(float.class, new FloatConverter());
		ObjectConverterManager.registerConverter(Float.class, new FloatConverter());
		// Integer converter without grouping separators.
		f = (DecimalFormat) NumberFormat.getInstance();
		// Example: with no forced decimal separator and grouping off, 1234567 formats as 1234567,
		// and 5 as 5 rather than 5 followed by a separator.
		f.setDecimalSeparatorAlwaysShown(false);
		f.setGroupingSize(0);
		f.setGroupingUsed(false);
		intconverter = new IntegerConverter(f);
        // Registered with no context, so it is used for Integer cells without a context; the
        // WaterSource Integer converter above keeps its own context.
        ObjectConverterManager.registerConverter(Integer.class, intconverter);
        
        // Overwrite the right-alignment of numeric data.
        NumberCellRenderer rnd = (NumberCellRenderer) CellRendererManager.getRenderer(float.class);
        // The renderer returned is the shared registered instance, so these alignment changes
        // affect every cell using the default float, int and long renderers; the boxed classes are
        // not touched here.
        rnd.setHorizontalTextPosition(SwingConstants.LEFT);
        rnd.setHorizontalAlignment(SwingConstants.LEFT);
        rnd = (NumberCellRenderer) CellRendererManager.getRenderer(int.class);
        rnd.setHorizontalTextPosition(SwingConstants.LEFT);
        rnd.setHorizontalAlignment(SwingConstants.LEFT);
        rnd = (NumberCellRenderer) CellRendererManager.getRenderer(long.class);
        rnd.setHorizontalTextPosition(SwingConstants.LEFT);
        rnd.setHorizontalAlignment(SwingConstants.LEFT);
        
        // IDConverter is registered twice, under a name context and a display context.
        ObjectConverterManager.registerConverter(ID.class, new IDConverter(), IDConverter.CTX_NAME);
        ObjectConverterManager.registerConverter(ID.class, new IDConverter(), IDConverter.CTX_DISPLAY);
        
        // System event renderer.
        CellRendererManager.registerRenderer(SystemEvent.class, new SystemEventTimeRenderer());
        
        // System-event comparator.
        ObjectComparatorManager.registerComparator(SystemEvent.class, new Comparator<SystemEvent>() {
            // Orders events by ascending getTime, using comparisons instead of subtraction so
            // large differences cannot overflow; e.g. times 100 and 200 give -1, equal times give
            // 0.
            @Override
            public int compare(SystemEvent e1, SystemEvent e2) {
                return e1.getTime() < e2.getTime() ? -1 : (e1.getTime() == e2.getTime() ? 0 : 1);
            }
        });
	}

	/**
	 * Does nothing, so every registration made in initialize stays in the static JIDE managers.
	 */
	@Override
	public void terminate() throws DreamException {
		
	}
}
