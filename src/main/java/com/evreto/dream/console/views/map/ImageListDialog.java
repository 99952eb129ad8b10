/*
 * Presents a modal picker of object types, each shown as its symbol icon above its localized name
 * in a wrapping grid. The constructor builds the components, installs a fixed list model and the
 * icon renderer, and enables OK only while an item is selected. Pressing OK records the selected
 * type, closes the dialog and marks it accepted, while Cancel only closes it. Callers read the
 * outcome afterwards through isAccepted and getSelectedType, which yields UNKNOWN unless OK was
 * pressed.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class ImageListDialog extends JDialog {

    private boolean accepted;
    private ObjectType selectedType;
    /**
     * Field initializers run before the constructor body, so this is set when initComponents reads
     * it to label the buttons.
     */
    private Localizer i18n = Context.getLocalizer();

    public ImageListDialog(Frame owner) {
        super(owner);
        // Must run first, because list, okButton and the other component fields are null until
        // initComponents assigns them.
        initComponents();

        list.setModel(new ImageListModel());
        list.setCellRenderer(new ImageCellRenderer());

        setMinimumSize(new Dimension(450, 400));

        list.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Keeps OK usable only while something is selected, so OK cannot be pressed with
                // nothing chosen.
                okButton.setEnabled(!list.isSelectionEmpty());
            }
        });
    }

    public ObjectType getSelectedType() {
        // The stored type is returned only after OK; cancelling or closing the window yields
        // UNKNOWN.
        if (accepted) {
            return selectedType;
        } else {
            return ObjectType.UNKNOWN;
        }
    }

    public boolean isAccepted() {
        return accepted;
    }

    private void okButtonActionPerformed(ActionEvent e) {
        selectedType = (ObjectType) list.getSelectedValue();
        // The dialog is disposed before accepted is set, and both happen inside this one handler;
        // Cancel never sets accepted.
        dispose();

        accepted = true;
    }

    private void cancelButtonActionPerformed(ActionEvent e) {
        dispose();
    }

    class ImageCellRenderer extends DefaultListCellRenderer {

        private Images images = Context.getImages();

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            ObjectType type = (ObjectType) value;

            // The localized name of the type, not the enum itself, is handed to the default
            // renderer, so that name becomes the label text; the returned label is then restyled
            // around the icon.
            JLabel label = (JLabel) super.getListCellRendererComponent(list, Context.getLocalizer().denum(type), index, isSelected,
                    cellHasFocus);

            // Places the text under the icon and centres it, giving each cell an icon-over-caption
            // tile.
            label.setVerticalTextPosition(SwingConstants.BOTTOM);
            label.setHorizontalTextPosition(SwingConstants.CENTER);

            label.setIcon(images.getSymbolFor(type));

            return label;
        }
    }

    public class ImageListModel extends AbstractListModel {

        /**
         * The twenty types offered, in display order. The list never changes, so the model fires
         * no change events.
         */
        List<ObjectType> types = Lists.newArrayList(ObjectType.AGITATOR, ObjectType.AOUT, ObjectType.BOOSTER, ObjectType.CONDITION,
                ObjectType.CONTACT, ObjectType.DP, ObjectType.DOWNSTREAMVALVE, ObjectType.ECPH, ObjectType.FERT, ObjectType.FILTER,
                ObjectType.FERTMETER, ObjectType.MAINVALVE, ObjectType.PM, ObjectType.PROGRAM, ObjectType.PUMP, ObjectType.SENSOR,
                ObjectType.VALVE, ObjectType.VIRTWATERMETER, ObjectType.WATERMETER, ObjectType.INTERFACE);

        @Override
        public int getSize() {
            return types.size();
        }

        @Override
        public Object getElementAt(int index) {
            return types.get(index);
        }

    }

    /**
     * Builds the component tree: a bordered dialog pane holds the scrolling list in the centre and
     * the button bar at the bottom.
     */
    private void initComponents() {
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        scrollPane1 = new JScrollPane();
        list = new JList<>();
        buttonBar = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setModal(true);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(Borders.DIALOG_BORDER);
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                contentPanel.setLayout(new FormLayout(
                        "default:grow",
                        "fill:default:grow"));

                //======== scrollPane1 ========
                {

                    //---- list ----
                    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    // With horizontal wrap and a visible row count of -1, the list lays items out
                    // left to right and wraps them to the viewport width, forming a grid of tiles.
                    list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
                    list.setVisibleRowCount(-1);
                    scrollPane1.setViewportView(list);
                }
                contentPanel.add(scrollPane1, cc.xy(1, 1));
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
                // Columns 1 and 3 stay empty, and the glue column takes the spare width, so OK in
                // column 5 and Cancel in column 7 sit at the right edge with a related gap between
                // them.
                buttonBar.setLayout(new FormLayout(
                        "default, $lcgap, default, $glue, $button, $rgap, $button",
                        "pref"));

                //---- okButton ----
                okButton.setEnabled(false);
                // OK starts disabled because the list opens with no selection; the selection
                // listener added in the constructor turns it on.
                okButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        okButtonActionPerformed(e);
                    }
                });
                buttonBar.add(okButton, cc.xy(5, 1));

                //---- cancelButton ----
                cancelButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        cancelButtonActionPerformed(e);
                    }
                });
                buttonBar.add(cancelButton, cc.xy(7, 1));
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);

        // Button texts are applied after the tree is built and before pack, so the packed size
        // accounts for them.
        initComponentsI18n();

        pack();
        setLocationRelativeTo(getOwner());
    }

    private void initComponentsI18n() {
        // Both keys must exist in the bundle, because ResourceBundle.getString throws when a key
        // is missing.
        ResourceBundle bundle = i18n.getBundle();

        okButton.setText(bundle.getString("ImageListDialog.okButton.text"));
        cancelButton.setText(bundle.getString("ImageListDialog.cancelButton.text"));
    }

    private JPanel dialogPane;
    private JPanel contentPanel;
    private JScrollPane scrollPane1;
    private JList list;
    private JPanel buttonBar;
    private JButton okButton;
    private JButton cancelButton;
}
