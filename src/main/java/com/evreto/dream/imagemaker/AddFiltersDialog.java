/*
 * Modal dialog that asks for a number of filtration sites, a number of filters per site and two
 * per-filter check boxes. The caller reads isAccepted and the getters after it closes. OK closes
 * only when both number fields hold positive integers, checking sites first and then filters; any
 * failure keeps the dialog open silently. Cancel clears accepted and closes.
 */
package com.evreto.dream.imagemaker;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/***
 * Used for adding source filtration sites to an irrigation block.
 * 
 */
public class AddFiltersDialog extends JDialog {

  /**
   * Only OK with both counts valid sets this true. Cancel sets it false, and closing the window
   * leaves it unchanged.
   */
  private boolean accepted;
  private boolean ds;
  private boolean dp;
  private int nofSites;
  private int nofFilters;

  public AddFiltersDialog() {
    // Casting null to JFrame selects the Frame-owner constructor, since a bare null matches more
    // than one JDialog overload.
    super((JFrame) null);
    initComponents();
  }

  /***
   * When the ok button is pressed, store the inserted values and mark the
   * action have been accepted.
   * 
   * @param e
   */
  private void okButtonActionPerformed(ActionEvent e) {
    // ds/dp
    dp = dpSensors.isSelected();
    // Both flags are stored before any count is checked, so they change even when validation
    // fails.
    ds = dsValves.isSelected();

    try {
      // Example: sites "4" and filters "6" are accepted. Sites "0" returns here before filters is
      // read. Sites "4" with filters "x" leaves nofSites at 4 but accepted unchanged.
      nofSites = Integer.parseInt(sites.getText().toString());
      if (nofSites <= 0) {
        throw new IllegalArgumentException();
      }
    } catch (Exception ex) {
      return;
    }

    try {
      // The same rule applies as for the sites count: empty, non-numeric, zero or negative text
      // ends the handler without closing.
      nofFilters = Integer.parseInt(filters.getText().toString());
      if (nofFilters <= 0) {
        throw new IllegalArgumentException();
      }
    } catch (Exception ex) {
      return;
    }

    accepted = true;
    // Disposing lets the caller's blocked setVisible(true) call return.
    dispose();
  }

  /***
   * In case the cancel button has been pressed, ignore the action and
   * dismiss the dialog.
   * 
   * @param e
   */
  private void cancelButtonActionPerformed(ActionEvent e) {
    accepted = false;
    dispose();
  }

  public boolean isAccepted() {
    return accepted;
  }

  public boolean isDs() {
    return ds;
  }

  public boolean isDp() {
    return dp;
  }

  public int getNofSites() {
    return nofSites;
  }

  public int getNofFilters() {
    return nofFilters;
  }

  private void initComponents() {
    // JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
    dialogPane = new JPanel();
    contentPanel = new JPanel();
    label1 = new JLabel();
    sites = new JTextField();
    label2 = new JLabel();
    filters = new JTextField();
    dsValves = new JCheckBox();
    dpSensors = new JCheckBox();
    buttonBar = new JPanel();
    okButton = new JButton();
    cancelButton = new JButton();

    CellConstraints cc = new CellConstraints();

    // ======== this ========
    setTitle("Add filtration sites");
    // Document modality blocks the other windows of the same document while the dialog is open,
    // and makes setVisible(true) wait until it closes.
    setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    // ======== dialogPane ========
    {
      dialogPane.setBorder(Borders.DIALOG_BORDER);
      dialogPane.setLayout(new BorderLayout());

      // ======== contentPanel ========
      {
        // The row spec expands to eight rows: content at 1, 3, 5 and 7, gaps at 2, 4 and 6, and a
        // 20dlu spacer at row 8. The columns put labels in 1 and inputs in 3.
        contentPanel.setLayout(new FormLayout(
            "default, $lcgap, [100px,min]:grow",
            "3*(default, $lgap), default, 20dlu"));

        // ---- label1 ----
        label1.setText("Number of sites");
        contentPanel.add(label1, cc.xy(1, 1));

        // ---- sites ----
        sites.setText("4");
        contentPanel.add(sites, cc.xy(3, 1));

        // ---- label2 ----
        label2.setText("Number of filters per site");
        contentPanel.add(label2, cc.xy(1, 3));

        // ---- filters ----
        filters.setText("6");
        contentPanel.add(filters, cc.xy(3, 3));

        // ---- dsValves ----
        dsValves.setText("Downstream valve per filter");
        dsValves.setSelected(true);
        contentPanel.add(dsValves, cc.xy(3, 5));

        // ---- dpSensors ----
        dpSensors.setText("Differential pressure sensor per filter");
        dpSensors.setSelected(true);
        contentPanel.add(dpSensors, cc.xy(3, 7));
      }
      dialogPane.add(contentPanel, BorderLayout.CENTER);

      // ======== buttonBar ========
      {
        buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
        // The glue column absorbs extra width, so OK (column 2) and Cancel (column 4) sit at the
        // right.
        buttonBar.setLayout(new FormLayout(
            "$glue, $button, $rgap, $button",
            "pref"));

        // ---- okButton ----
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            okButtonActionPerformed(e);
          }
        });
        buttonBar.add(okButton, cc.xy(2, 1));

        // ---- cancelButton ----
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            cancelButtonActionPerformed(e);
          }
        });
        buttonBar.add(cancelButton, cc.xy(4, 1));
      }
      dialogPane.add(buttonBar, BorderLayout.SOUTH);
    }
    contentPane.add(dialogPane, BorderLayout.CENTER);
    // Packing before setLocationRelativeTo means positioning uses the dialog's final size.
    pack();
    setLocationRelativeTo(getOwner());
    // JFormDesigner - End of component initialization //GEN-END:initComponents
  }

  // JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
  private JPanel dialogPane;
  private JPanel contentPanel;
  private JLabel label1;
  private JTextField sites;
  private JLabel label2;
  private JTextField filters;
  private JCheckBox dsValves;
  private JCheckBox dpSensors;
  private JPanel buttonBar;
  private JButton okButton;
  private JButton cancelButton;
  // JFormDesigner - End of variables declaration //GEN-END:variables

}
