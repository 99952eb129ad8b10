/*
 * Swing panel that shows a PumpsModel in a cell-span table under a small toolbar with a label and
 * a clear button. The constructor builds the components, sets icons, attaches the model, sets up
 * editing and selection, puts a pencil icon on the headers of the five mapping columns, fixes the
 * width of the first two and enables clipboard support. setTarget passes the device ID on to the
 * model. The clear button removes all five mappings from every listed pump and repaints the rows.
 */
package com.evreto.dream.console.prefs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.IconizedTableHeaderRenderer;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

public class PumpsPanel extends JPanel {

    private ID deviceID;
    /**
     * Created after initComponents, because the table it is attached to only exists from then on.
     */
    private PumpsModel model;

    private Localizer i18n = Context.getBean(Localizer.class);
    private Images images = Context.getImages();

    public PumpsPanel() {
        // Must run first: initIcons and all the table setup below use clearButton and table, which
        // are created here.
        initComponents();
        initIcons();
        model = new PumpsModel();
        table.setModel(model);
        // Editing starts only on a double click.
        table.setClickCountToStart(2);
        // With reordering off, view column indexes stay equal to the model indexes that the header
        // and width setup below use.
        table.getTableHeader().setReorderingAllowed(false);
        table.setColumnSelectionAllowed(true);
        table.setRowSelectionAllowed(true);
        table.setNonContiguousCellSelection(false);
        // Standard JTable client property: focus leaving the table ends the open edit, so the
        // value still reaches setValueAt.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        //Add icons to header of edit-columns
        Images images = Context.getImages();
        Icon editIcon = images.getIcon("/fonts/fa-pencil.16.90.90.90", 12);
        // Each of columns 2 to 6 gets its own renderer instance, all sharing one icon.
        IconizedTableHeaderRenderer hr = new IconizedTableHeaderRenderer(editIcon);

        TableColumnModel columns = table.getColumnModel();
        columns.getColumn(2).setHeaderRenderer(hr);
        hr = new IconizedTableHeaderRenderer(editIcon);
        columns.getColumn(3).setHeaderRenderer(hr);
        hr = new IconizedTableHeaderRenderer(editIcon);
        columns.getColumn(4).setHeaderRenderer(hr);
        hr = new IconizedTableHeaderRenderer(editIcon);
        columns.getColumn(5).setHeaderRenderer(hr);
        hr = new IconizedTableHeaderRenderer(editIcon);
        columns.getColumn(6).setHeaderRenderer(hr);

        // Min and max both 60 pin the source and position columns at 60 pixels.
        columns.getColumn(0).setMaxWidth(60);
        columns.getColumn(0).setMinWidth(60);
        columns.getColumn(1).setMaxWidth(60);
        columns.getColumn(1).setMinWidth(60);

        Tables.packTable(table, 2);

        new TableClipboard(table);
    }

    public void setTarget(ID id) {
        deviceID = id;
        model.setTarget(deviceID);
    }

    /**
     * Clears the overload, alarm, on/off, pressure sensor and water meter mappings directly on
     * each pump object rather than through setValueAt, and then repaints.
     */
    private void clearButtonActionPerformed(ActionEvent e) {
        for (WaterPump pump: model.getPumps()) {
            pump.setContactAlarm(null);
            pump.setContactOverload(null);
            pump.setContactOnoff(null);
            pump.setPressureSensor(null);
            pump.setWaterMeter(null);
        }
        int rowCount = model.getRowCount();
        // Guard needed because an empty model would give the range 0 to -1.
        if (rowCount > 0) {
            model.fireTableRowsUpdated(0, rowCount - 1);
        }
    }

    private void initIcons() {
        clearButton.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
        clearButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-eraser.16.90.90.90"));
    }

    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        panel1 = new JPanel();
        panel4 = new JPanel();
        label1 = new JLabel();
        clearButton = new JButton();
        scrollPane1 = new JScrollPane();
        table = new CellSpanTable();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setLayout(new FormLayout(
            "$rgap, default:grow, $rgap",
            "$rgap, fill:default:grow, $rgap"));

        //======== panel1 ========
        {
            panel1.setLayout(new FormLayout(
                "default:grow",
                "5dlu, default, $lgap, fill:default:grow"));

            //======== panel4 ========
            {
                // Columns resolve to 1 label, 2 glue, 3 gap, 4 and 5 at 28px each; the clear
                // button sits in column 5 and column 4 stays empty.
                panel4.setLayout(new FormLayout(
                    "default, $glue, $lcgap, 2*(28px)",
                    "28px"));
                panel4.add(label1, cc.xy(1, 1));

                //---- clearButton ----
                clearButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        clearButtonActionPerformed(e);
                    }
                });
                panel4.add(clearButton, cc.xy(5, 1, CellConstraints.DEFAULT, CellConstraints.FILL));
            }
            panel1.add(panel4, cc.xy(1, 2));

            //======== scrollPane1 ========
            {
                scrollPane1.setViewportView(table);
            }
            panel1.add(scrollPane1, cc.xy(1, 4));
        }
        add(panel1, cc.xy(2, 2));

        // Texts are set only after all labelled components exist.
        initComponentsI18n();
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    private void initComponentsI18n() {
        // ResourceBundle.getString throws MissingResourceException when a key is absent.
        ResourceBundle bundle = i18n.getBundle();
        label1.setText(bundle.getString("PumpsPanel.label1.text"));
        clearButton.setToolTipText(bundle.getString("PumpsPanel.clearButton.toolTipText"));
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel panel1;
    private JPanel panel4;
    private JLabel label1;
    private JButton clearButton;
    private JScrollPane scrollPane1;
    private CellSpanTable table;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
