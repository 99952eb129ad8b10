/*
 * Modal dialog that loads a list of users in the background and lets the user pick one from a
 * filterable table. The constructor builds the form, chains a UserModel through a quick filter
 * field and a FilterableWrapper into the table, and wires OK, cancel, Enter, Escape and double
 * click. It then starts a Fetcher, which reads the list from ObjectFileStore under cacheKey or,
 * when that entry is absent, asks DreamService and stores the result. When loading ends, the model
 * is filled and the user id saved in ClientPrefs by the last OK is selected again. Callers show
 * the dialog, then read isAccepted and getSelectedUser once it has closed.
 */
package com.evreto.dream.console.dialogs;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.grid.AutoFilterBox;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.AutoFilterTableHeaderEditor;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.DefaultTableModelWrapper;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grouper.ObjectGrouper;
import com.jidesoft.utils.SwingWorker;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.UserModel;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.ObjectFileStore;
import com.evreto.dream.console.utils.TableKeyListener;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.console.views.analysis.eventlog.FilterableWrapper;
import com.evreto.server.core.DreamService;
import com.evreto.server.web.models.UserEntry;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Dialog allowing the selection of a user from a list
 *
 */
public class UserDialog extends JDialog {

    private Logger  log = Logger.getLogger(getClass());
    /**
     * Set to true only by okButtonActionPerformed, so it stays false when the dialog is closed by
     * cancel or Escape.
     */
    private boolean accepted;
    /**
     * Resolved from the table selection on OK; getSelectedUser hands it out only when accepted is
     * true.
     */
    private UserEntry selectedUser;
    /**
     * Assigned in the constructor after initComponents. Fetcher.done fills it, and
     * okButtonActionPerformed maps view rows back to it.
     */
    private UserModel userModel;
    private Localizer i18n = Context.getBean(Localizer.class);

    /**
     * Background loader for the user list. A new instance is made for each load because a
     * SwingWorker runs only once; the wait indicator created with it is hidden and disposed in
     * done.
     */
    class Fetcher extends SwingWorker<List<UserEntry>, Void> {
        private SpinningDialWaitIndicator waiter;

        public Fetcher() {
            waiter = new SpinningDialWaitIndicator((JComponent) getContentPane());
        }

        @Override
        protected List<UserEntry> doInBackground() throws Exception {
            // On a cache hit the stored list is returned and the service is not called.
            List<UserEntry> model = (List<UserEntry>) ObjectFileStore.get(cacheKey);
            if (model != null) {
                log.info(String.format("displaying cache of %d users", model.size()));
            } else {
                // On a cache miss the list is fetched for the logged-in affiliate and stored under
                // cacheKey. Later dialogs reuse it until refresh removes the entry.
                DreamService service = Context.getBean(DreamService.class);
                model = service.listUsers(Context.getLoggedinAffiliateID(), true);
                ObjectFileStore.put(cacheKey, model);
                log.info(String.format("displaying list of %d users", model.size()));
            }
            return model;
        }

        @Override
        protected void done() {
            try {
                // get() rethrows any exception raised in doInBackground, so a failed fetch reaches
                // the catch block below and is shown to the user.
                List<UserEntry> result = get();
                userModel.prepare(result);
                /*
                 * Try to select the user selected from the last invocation of the dialog
                 */
                int row = userModel.getRow(ClientPrefs.getProperty("UserDialog.lastUser", null));
                // Selecting the row fires the selection listener, which enables the OK button.
                userTable.getSelectionModel().setSelectionInterval(row, row);
                userTable.scrollRectToVisible(new Rectangle(userTable.getCellRect(row, 0, true)));
            } catch (Exception e) {
                Logger.getLogger(getClass()).error(e.getMessage(), e);
                Helper.displayException(e);
            } finally {
                // Runs on success and on failure, so the wait indicator never stays over the
                // dialog.
                waiter.setVisible(false);
                waiter.dispose();
            }
        }
    }

    /**
     * Column header with auto-filter enabled, filter icons shown, and several values selectable
     * per column.
     */
    class ThisHeader extends AutoFilterTableHeader {
        public ThisHeader(JTable table) {
            super(table);
            setShowFilterIcon(true);
            setAllowMultipleValues(true);
            setAutoFilterEnabled(true);
        }

        /**
         * Returns null when auto-filter has been switched off. The constructor enables it, so null
         * only occurs if it is later disabled.
         */
        protected TableCellEditor createDefaultEditor() {
            if (isAutoFilterEnabled()) {
                return new AutoFilterTableHeaderEditor() {
                    protected AutoFilterBox createAutoFilterBox() {
                        return new AutoFilterBox() {
                            protected PopupPanel createCheckBoxListChooserPanel(
                                      TableModel tableModel, int columnIndex, Object[] possibleValues,
                                      ObjectGrouper objectGrouper, DefaultComboBoxModel comboBoxModel) {
                                PopupPanel popup = super.createCheckBoxListChooserPanel(tableModel, columnIndex, possibleValues, objectGrouper, comboBoxModel);
                                // The check-box list popup opens with no object preselected.
                                popup.setSelectedObject(null);
                                return popup;
                            }
                        };
                    }

                    // Applies the header's orientation, then the library's customization, then the
                    // header's own customizeAutoFilterBox, so overrides made at header level still
                    // take effect.
                    protected void customizeAutoFilterBox(AutoFilterBox autoFilterBox) {
                        autoFilterBox.applyComponentOrientation(getComponentOrientation());
                        super.customizeAutoFilterBox(autoFilterBox);
                        UserDialog.ThisHeader.this.customizeAutoFilterBox(autoFilterBox);
                    }
                };
            } else {
                return null;
            }
        }
    }

    public UserDialog(Frame owner) {
        super(owner);
        // Must run first, because it creates filterField, userTable and the buttons that the rest
        // of the constructor uses.
        initComponents();
        filterField.getTextField().requestFocusInWindow();
        userModel = new UserModel();
        // Model chain: userModel feeds the quick filter, whose display model is wrapped for the
        // table. View rows must be mapped back through both wrappers (see
        // okButtonActionPerformed).
        filterField.setTableModel(userModel);
        userTable.setModel(new FilterableWrapper(filterField.getDisplayTableModel()));

        userTable.getTableHeader().setReorderingAllowed(false);
        userTable.setColumnSelectionAllowed(false);
        userTable.setRowSelectionAllowed(true);
        userTable.setNonContiguousCellSelection(false);
        userTable.setRowHeight(25);
        // Replaces the default header with the auto-filter header.
        userTable.setTableHeader(new ThisHeader(userTable));
        // Keeps OK enabled only while a row is selected. Intermediate adjusting events are
        // ignored, so the button changes once per completed selection.
        userTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting())
                    okButton.setEnabled(userTable.getSelectedRowCount() > 0);
            }
        });

        // Created only for its effect on userTable, with column 0 and StartsWith matching; the
        // instance is not kept.
        new TableKeyListener(userTable, 0,
                                 TableKeyListener.SearchType.StartsWith, true, true);

        /*
         * Key binding ENTER on the users table
         */
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        // Putting Enter in the table's ancestor map overrides JTable's default Enter binding (move
        // to the next row). Enter then accepts the selection instead.
        userTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter, "enterAction");
        userTable.getActionMap().put("enterAction",
                                         new AbstractAction() {
                                             @Override
                                             public void actionPerformed(ActionEvent e) {
                                                 // Passes null because okButtonActionPerformed does
                                                 // not read its event.
                                                 okButtonActionPerformed(null);
                                             }
                                         });

        // Enter typed in the filter text also accepts the currently selected row, so the user can
        // filter and accept without leaving the keyboard.
        filterField.getTextField().addActionListener(e -> okButtonActionPerformed(e));

        /*
         * Key binding ESCAPE on this dialog
         */
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Bound on the root pane, so Escape cancels wherever focus is inside the dialog.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escape, "escapeAction");
        getRootPane().getActionMap().put("escapeAction",
                                             new AbstractAction() {
                                                 @Override
                                                 public void actionPerformed(ActionEvent e) {
                                                     cancelButtonActionPerformed(null);
                                                 }
                                             });

        // Makes the table displayable before Tables.packTable sizes its columns.
        userTable.addNotify();
        Tables.packTable(userTable, 1);

        /**
         * A double click on the users table is as a click on the OK button
         */
        userTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a click count of exactly 2 accepts. A third click in the same burst reports
                // 3 and does not accept again.
                if (e.getClickCount() == 2)
                    okButtonActionPerformed(null);
            }
        });
        // Loading starts last, after the model chain, header and listeners exist, so done can fill
        // the model and select a row.
        new Fetcher().execute();
    }

    /**
     * Field initializers run before the constructor body after super(), so the Fetcher started in
     * the constructor already sees this key despite its position in the class.
     */
    private String cacheKey = "users.model";

    public boolean isAccepted() {
        return accepted;
    }

    /**
     * Returns null unless the dialog was closed with OK.
     */
    public UserEntry getSelectedUser() {
        if (accepted)
            return selectedUser;
        else
            return null;
    }

    private void okButtonActionPerformed(ActionEvent e) {
        int row = userTable.getSelectedRow();
        // Nothing happens when no row is selected, for example when Enter is pressed in the filter
        // field while the table is empty.
        if (row == -1)
            return;
        // The selected row is a view index of the filtered table. It is mapped through every
        // wrapper to the matching row in userModel before the user is looked up.
        int filteredRow = TableModelWrapperUtils.getActualRowAt(userTable.getModel(), row);
        // For instance, if the filter shows only the third and fifth model rows, view row 1 maps
        // to model row 4 (zero-based).
        selectedUser = userModel.getUser(filteredRow);
        // Saves the id so the next dialog's Fetcher.done can select this user again.
        ClientPrefs.putProperty("UserDialog.lastUser", selectedUser.getId());
        accepted = true;
        // Closing the dialog returns control to the caller blocked in setVisible, which then reads
        // accepted.
        dispose();
    }

    private void cancelButtonActionPerformed(ActionEvent e) {
        dispose();
    }

    private void refreshButtonActionPerformed(ActionEvent e) {
        // Removing the cache entry makes the new Fetcher miss the cache, so doInBackground asks
        // the service again and stores a fresh list.
        ObjectFileStore.nuke(cacheKey);
        (new Fetcher()).execute();
    }

    /**
     * The content column grows with the dialog. The filter field takes its default height, and the
     * table's scroll pane takes all remaining vertical space.
     */
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        filterField = new QuickTableFilterField();
        scrollPane1 = new JScrollPane();
        userTable = new CellSpanTable();
        buttonBar = new JPanel();
        refreshButton = new JButton();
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
                    "default, fill:default:grow"));

                //---- filterField ----
                filterField.setPreferredSize(new Dimension(206, 25));
                contentPanel.add(filterField, cc.xy(1, 1));

                //======== scrollPane1 ========
                {

                    //---- userTable ----
                    userTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    scrollPane1.setViewportView(userTable);
                }
                contentPanel.add(scrollPane1, cc.xy(1, 2));
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
                // The glue column pushes OK and cancel to the right edge, with refresh on the
                // left.
                buttonBar.setLayout(new FormLayout(
                    "$lcgap, default, $glue, $button, $rgap, $button",
                    "pref"));

                //---- refreshButton ----
                refreshButton.addActionListener(e -> refreshButtonActionPerformed(e));
                buttonBar.add(refreshButton, cc.xy(2, 1));

                //---- okButton ----
                okButton.setEnabled(false);
                okButton.addActionListener(e -> okButtonActionPerformed(e));
                buttonBar.add(okButton, cc.xy(4, 1));

                //---- cancelButton ----
                cancelButton.addActionListener(e -> cancelButtonActionPerformed(e));
                buttonBar.add(cancelButton, cc.xy(6, 1));
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // Texts are set before pack, so preferred sizes include the localized labels. The dialog
        // is then centred over its owner.
        initComponentsI18n();
        pack();
        setLocationRelativeTo(getOwner());
    }

    private void initComponentsI18n() {
        // ResourceBundle.getString throws MissingResourceException if any of these keys is missing
        // from the bundle.
        ResourceBundle bundle = i18n.getBundle();

        setTitle(bundle.getString("UserDialog.this.title"));
        filterField.setHintText(bundle.getString("UserDialog.filterField.hintText"));
        refreshButton.setText(bundle.getString("web.common.refresh"));
        okButton.setText(bundle.getString("UserDialog.okButton.text"));
        cancelButton.setText(bundle.getString("UserDialog.cancelButton.text"));
    }
    // JFormDesigner - End of component initialization  //GEN-END:initComponents

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel dialogPane;
    private JPanel contentPanel;
    private QuickTableFilterField filterField;
    private JScrollPane scrollPane1;
    private CellSpanTable userTable;
    private JPanel buttonBar;
    private JButton refreshButton;
    private JButton okButton;
    private JButton cancelButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
