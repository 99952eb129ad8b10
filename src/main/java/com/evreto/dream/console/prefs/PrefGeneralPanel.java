/*
 * Builds the general preferences page as a JIDE property grid of checkbox rows, each bound to a
 * ClientPrefs key. lazyInitialize runs initComponents to create propertyPane, then adds the
 * behaviour and view rows, leaving out the tray and close-minimize rows on macOS, and installs
 * them as a PropertyTableModel. Each PrefProperty reads its key on every getValue, converts the
 * string to its default's type, and on setValue writes the new value only when it is non-null and
 * differs from the stored one, with no validation or logging.
 */
package com.evreto.dream.console.prefs;

import com.google.common.collect.Lists;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyPane;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.utils.SystemInfo;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Localizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.JPanel;

import org.jdesktop.swingx.border.DropShadowBorder;

public class PrefGeneralPanel extends AbstractDialogPage {

    /**
     * Supplies the localized title, labels, categories and descriptions.
     */
    private Localizer i18n = Context.getBean(Localizer.class);

    /**
     * Only the title and icon are set here; the rows are built in lazyInitialize.
     */
    public PrefGeneralPanel() {
        setTitle(i18n.getString("prefs.GENERAL"));
        setIcon(Context.getImages().getIcon("/fonts/fa-gears.16.90.90.90", 32));
    }

    @Override
    public void lazyInitialize() {
        // Creates propertyPane, which must exist before the model is set below.
        initComponents();

        // -- shadow the border
        setBorder(new DropShadowBorder(Color.black, 8, 0.25f, 20, true, true, true, true));

        List<PrefProperty> list = Lists.newArrayList();

        // Every row here has a Boolean default, so each one becomes a Boolean row with a checkbox
        // editor.
        PrefProperty prop = new PrefProperty(true, ClientPrefs.ENABLE_SOUND, i18n.getString("prefs.gen.sound"), i18n.getString("prefs.cat.exp"), i18n.getString("prefs.gen.sound.desc"));
        prop.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);
        list.add(prop);

        prop = new PrefProperty(true, ClientPrefs.ENABLE_POPUPS, i18n.getString("prefs.gen.popup"), i18n.getString("prefs.cat.exp"), i18n.getString("prefs.gen.popup.desc"));
        prop.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);
        list.add(prop);

        
        
        prop = new PrefProperty(true, ClientPrefs.ENABLE_TARGET_POPUP, i18n.getString("prefs.gen.targetPopup"), i18n.getString("prefs.cat.exp"), i18n.getString("prefs.gen.targetPopup.desc"));
        prop.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);
        list.add(prop);
        
        // The minimize rows are added only on platforms other than macOS, so the grid has seven
        // rows there and five on a Mac.
        if (!SystemInfo.isAnyMac()) {
            prop = new PrefProperty(false, ClientPrefs.TRAY_MINIMIZE, i18n.getString("prefs.gen.min"), i18n.getString("prefs.cat.exp"), i18n.getString("prefs.gen.min.desc"));
            prop.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);
            list.add(prop);
            prop = new PrefProperty(false, ClientPrefs.EXIT_MINIMIZE, i18n.getString("prefs.gen.close"), i18n.getString("prefs.cat.exp"), i18n.getString("prefs.gen.close.desc"));
            prop.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);
            list.add(prop);
        }

        // These two rows sit under the view category, apart from the behaviour rows above.
        prop = new PrefProperty(true, ClientPrefs.SHOW_TOOLBAR_LABELS, i18n.getString("prefs.gen.toolbarLabels"), i18n.getString("prefs.cat.view"), i18n.getString("prefs.gen.toolbarLabels.desc"));
        prop.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);
        list.add(prop);
        prop = new PrefProperty(true, ClientPrefs.SHOW_DECIMAL_POINT, i18n.getString("prefs.gen.decimal"), i18n.getString("prefs.cat.view"), i18n.getString("prefs.gen.decimal.desc"));
        prop.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);
        list.add(prop);

        PropertyTableModel<PrefProperty> model = new PropertyTableModel<PrefProperty>(list);
        // Ends an edit in progress when the table loses focus, so a toggle reaches setValue.
        propertyPane.getPropertyTable().putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        propertyPane.getPropertyTable().setModel(model);
        propertyPane.getPropertyTable().expandAll();

    }

    /**
     * A row bound to one ClientPrefs key, with no Environment option and no validation.
     */
    class PrefProperty extends Property {

        private Object defaultValue;
        private String propName;

        public PrefProperty(Object defaultValue, String propName, String display, String category, String description) {
            // The default must be non-null, because its class becomes the row type.
            super(display, description, defaultValue.getClass(), category);
            setEditable(true);
            this.defaultValue = defaultValue;
            this.propName = propName;
        }

        @Override
        public Object getValue() {
            // Read fresh on each call, falling back to the default's string, so an unset key shows
            // its default.
            String value = ClientPrefs.getProperty(propName, defaultValue.toString());
            Class<?> type = getType();
            try {
                // Boolean.parseBoolean does not throw: anything other than "true" in any letter
                // case gives false.
                if (type.equals(Boolean.class)) {
                    return Boolean.parseBoolean(value);
                } else if (type.equals(Integer.class)) {
                    return Integer.parseInt(value);
                } else if (type.equals(Integer.class)) {
                    return Integer.parseInt(value);
                } else {
                    return value;
                }
            } catch (Exception e) {
                return value;
            }
        }

        @Override
        public void setValue(Object value) {
            // Compares with the converted stored value, so setting a Boolean to its current state
            // writes nothing.
            if (value == null || value.equals(getValue())) {
                return;
            }
            // Stores the toString form, such as "true" or "false", which getValue parses back.
            ClientPrefs.putProperty(propName, value.toString());
        }

        @Override
        public Class<?> getType() {
            // A null default would give String; otherwise the default's class sets the editor and
            // the parsing.
            if (defaultValue == null) {
                return String.class;
            } else {
                return defaultValue.getClass();
            }
        }

    }

    /**
     * Wraps propertyPane, toolbar hidden, in three nested panels; each FormLayout is one growing
     * cell, so the grid fills the page.
     */
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY//GEN-BEGIN:initComponents
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        panel1 = new JPanel();
        propertyPane = new PropertyPane();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(Borders.DIALOG_BORDER);
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                contentPanel.setLayout(new FormLayout(
                    "default:grow",
                    "fill:default:grow"));

                //======== panel1 ========
                {
                    panel1.setLayout(new FormLayout(
                        "default:grow",
                        "fill:default:grow"));

                    //---- propertyPane ----
                    propertyPane.setShowToolBar(false);
                    panel1.add(propertyPane, cc.xy(1, 1));
                }
                contentPanel.add(panel1, cc.xy(1, 1));
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);
        }
        add(dialogPane, BorderLayout.CENTER);
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel dialogPane;
    private JPanel contentPanel;
    private JPanel panel1;
    /**
     * Null until lazyInitialize calls initComponents.
     */
    private PropertyPane propertyPane;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
