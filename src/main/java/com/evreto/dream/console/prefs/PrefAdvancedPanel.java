/*
 * Builds the advanced preferences page as a JIDE property grid whose rows hold no values of their
 * own but read and write settings in a backing store. lazyInitialize first runs initComponents so
 * that propertyPane exists, then builds PrefProperty rows, adding the log-server rows only in
 * developer context, and installs them in a PropertyTableModel. On every getValue, each row reads
 * its key from ClientPrefs, or from Environment when flagged, falling back to its default, and
 * converts the string to the default's type. setValue validates the new value, writes it back and
 * logs the change; Environment writes are saved at once, and failures are logged and shown.
 */
package com.evreto.dream.console.prefs;

import com.google.common.collect.Lists;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyPane;
import com.jidesoft.grid.PropertyTableModel;
import com.evreto.commons.utils.Environment;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Localizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.JPanel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdesktop.swingx.border.DropShadowBorder;

public class PrefAdvancedPanel extends AbstractDialogPage {

    /**
     * One editor context shared by the integer rows, the log port and the listen timeout.
     */
    private EditorContext intContext = new EditorContext("Integer");
    private Localizer i18n = Context.getBean(Localizer.class);
    /**
     * Used by PrefProperty.setValue to record each accepted change.
     */
    final private Logger log = Logger.getLogger(getClass());
    
    

    /**
     * Only the title and icon are set here; the grid and its rows are built later in
     * lazyInitialize.
     */
    public PrefAdvancedPanel() {
        setTitle(i18n.getString("prefs.ADVANCED"));
        setIcon(Context.getImages().getIcon("/fonts/fa-wrench.16.90.90.90", 32));
    }

    @Override
    public void lazyInitialize() {
        // Must run first: it creates propertyPane, which the end of this method fills.
        initComponents();

        // -- shadow the border
        setBorder(new DropShadowBorder(Color.black, 8, 0.25f, 20, true, true, true, true));

        List<PrefProperty> list = Lists.newArrayList();

        // Arguments are default, storage key, label, category and description; the default's
        // runtime class fixes the row type, so true gives a Boolean row, here paired with a
        // checkbox editor.
        PrefProperty prop = new PrefProperty(true, "remember", i18n.getString("prefs.adv.login"), i18n.getString("prefs.cat.login"), i18n.getString("prefs.adv.login.desc"));
        prop.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);
        list.add(prop);

        // Outside developer context the grid has five rows; developer context adds these four
        // log-server rows, for nine.
        if (Context.isDeveloperContext()) {
            prop = new PrefProperty(true, "com.evreto.dream.logServerEnabled", i18n.getString("prefs.adv.logsrv"), i18n.getString("prefs.cat.log"), i18n.getString("prefs.adv.logsrv.desc"));
            prop.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);
            list.add(prop);

            prop = new PrefProperty("logs.example", "com.evreto.dream.logServerHost", i18n.getString("prefs.adv.loghost"), i18n.getString("prefs.cat.log"), i18n.getString("prefs.adv.loghost.desc"));
            list.add(prop);

            // The Integer default makes getValue parse the stored string to an int, so a stored
            // "55300" comes back as 55300.
            prop = new PrefProperty(55200, "com.evreto.dream.logServerPort", i18n.getString("prefs.adv.logport"), i18n.getString("prefs.cat.log"), i18n.getString("prefs.adv.logport.desc"));
            prop.setEditorContext(intContext);
            list.add(prop);

            // The row type becomes the Level class, so getValue takes its final branch and returns
            // the stored string, or "INFO" from the default's toString.
            prop = new PrefProperty(Level.INFO, "com.evreto.dream.logServerLevel", i18n.getString("prefs.adv.loglevel"), i18n.getString("prefs.cat.log"), i18n.getString("prefs.adv.loglevel.desc"));
            prop.setEditorContext(new EditorContext("Levels"));
            list.add(prop);
        }

        prop = new PrefProperty(true, ClientPrefs.CHECK_UPDATES, i18n.getString("prefs.adv.checkupdates"), i18n.getString("prefs.cat.update"), i18n.getString("prefs.adv.checkupdates.desc"));
        prop.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);
        list.add(prop);

        // The description is literal text rather than a localized key.
        prop = new PrefProperty("http://updates.example/updates/tds", "com.evreto.update.url", i18n.getString("prefs.adv.siteurl"), i18n.getString("prefs.cat.update"), "URL for the version updates, this where newer installers are deployed");
        // Switches this row to Environment for both reading and writing, so a change is saved at
        // once instead of going to ClientPrefs.
        prop.setEnvironment(true);

        list.add(prop);

        // A default of 60; validate drops any value below 5 or any value that is not a number, so
        // "3" is ignored and "5" is stored.
        prop = new PrefProperty(60, ClientPrefs.LISTEN_TIMEOUT, i18n.getString("prefs.adv.timeout"), i18n.getString("prefs.cat.network"), i18n.getString("prefs.adv.timeout.desc"));
        prop.setEditorContext(intContext);
        list.add(prop);

        prop = new PrefProperty(true, ClientPrefs.ALLOW_SLEEP, i18n.getString("prefs.adv.energy"), i18n.getString("prefs.cat.network"), "");
        prop.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);
        list.add(prop);

        PropertyTableModel<PrefProperty> model = new PropertyTableModel<PrefProperty>(list);
        // Ends an edit in progress when the table loses focus, so the typed value reaches
        // setValue.
        propertyPane.getPropertyTable().putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        propertyPane.getPropertyTable().setModel(model);
        // Opens every category so that all rows are visible without clicking.
        propertyPane.getPropertyTable().expandAll();

    }

    /**
     * A grid row bound to one storage key; the value is fetched again on each read instead of
     * being cached.
     */
    class PrefProperty extends Property {

        private Object defaultValue;
        private String propName;
        /**
         * Stays false unless setEnvironment is called; it chooses Environment or ClientPrefs as
         * the store.
         */
        private boolean environment;

        public PrefProperty(Object defaultValue, String propName, String display, String category, String description) {
            // The default must be non-null, because its class is read here to give the row its
            // type.
            super(display, description, defaultValue.getClass(), category);
            setEditable(true);
            this.defaultValue = defaultValue;
            this.propName = propName;
        }

        @Override
        public Object getValue() {
            // The store returns the default's string form when the key is absent, so a new install
            // shows the defaults.
            String value = null;
            if (environment) {
                value =  Environment.getString(propName, defaultValue.toString());
            } else {
                value =  ClientPrefs.getProperty(propName, defaultValue.toString());
            }
            // Converts by the default's type; if parsing fails, the raw string is returned, so a
            // stored "abc" for the port shows as "abc".
            Class<?> type = getType();
            try {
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

            // A rejected value is dropped silently: nothing is stored or logged, and the row keeps
            // showing the stored value.
            if (!validate(value)) {
                return;
            }

            // A char[] goes through the String constructor, because an array's toString would not
            // give its contents.
            String theValue = value instanceof char[] ? new String((char[]) value) : value.toString();
            if (environment) {
                Environment.setString(propName, theValue);
                try {
                    // Persists the Environment change right away; a failure is logged and also
                    // shown to the user.
                    Environment.save();
                } catch (Exception e) {
                    Logger.getLogger(getClass()).error(e.getMessage(), e);
                    ExceptionRenderer.display(e);
                }
            } else {
                ClientPrefs.putProperty(propName, theValue);
            }
            // Every write that passes validation is logged as key and value.
            log.info(String.format("preferences change: %s = %s", propName, theValue));

        }

        /**
         * Only the listen-timeout key has a rule, a whole number of at least 5; every other key
         * passes.
         */
        protected boolean validate(Object value) {
            try {
                if (ClientPrefs.LISTEN_TIMEOUT.equals(propName)) {
                    int timeout = Integer.parseInt(value.toString());
                    if (timeout < 5) {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        public Class<?> getType() {
            // Falls back to String when there is no default; otherwise the default's class decides
            // both the editor and the parsing in getValue.
            if (defaultValue == null) {
                return String.class;
            } else {
                return defaultValue.getClass();
            }
        }

        /**
         * Call this right after construction; it redirects both getValue and setValue to
         * Environment.
         */
        public void setEnvironment(boolean environment) {
            this.environment = environment;
        }

    }

    /**
     * Nests dialogPane, which has the dialog border, then contentPanel and panel1, each a single
     * growing FormLayout cell, around propertyPane with its toolbar hidden.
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
     * Null until lazyInitialize runs initComponents.
     */
    private PropertyPane propertyPane;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
