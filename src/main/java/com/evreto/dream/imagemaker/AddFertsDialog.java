/*
 * Modal dialog that asks for a number of sites, a number of injectors per site from 1 to 6, and
 * two per-injector check boxes. The caller shows it and, once it closes, reads isAccepted and, if
 * that is true, the getters. OK stores the inputs and closes only when the sites field holds a
 * positive integer; otherwise the dialog stays open with no message. Cancel clears accepted and
 * closes.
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

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/***
 * A dialog used for adding multiple local fertilization sites to an
 * irrigation block.
 * 
 */
public class AddFertsDialog extends JDialog {

  /**
   * Stays false until OK passes validation; Cancel, or closing the window, leaves it false.
   */
  private boolean accepted;
  private boolean fm;
  private boolean booster;
  private int nofSites;
  private int nofInjectors;

  public AddFertsDialog() {
    // The cast picks JDialog's Frame-owner constructor, because a bare null would be ambiguous
    // between the Frame, Dialog and Window overloads.
    super((JFrame) null);
    initComponents();
  }

  /***
   * When the ok button is pressed, the number of injectors will be retrieved
   * from the GUI component (combo box) and stored.
   * 
   * @param e
   */
  private void okButtonActionPerformed(ActionEvent e) {

    // The check boxes and combo box are read before the sites check, so these fields change even
    // when validation then keeps the dialog open.
    booster = boosters.isSelected();
    fm = fertMeters.isSelected();

    // The combo box holds only "1" to "6" and starts at index 0, so the parse gives a value from 1
    // to 6.
    nofInjectors = Integer.parseInt(ferts.getSelectedItem().toString());

    try {
      // Example: "4" gives 4 and is accepted, while "0", "-3", "", "abc" or " 4" end in the catch,
      // as does text outside the int range.
      nofSites = Integer.parseInt(sites.getText().toString());
      if (nofSites <= 0) {
        throw new IllegalArgumentException();
      }
    } catch (Exception ex) {
      // Returning without dispose keeps the dialog open and gives the user no error message.
      return;
    }

    accepted = true;
    // Disposing ends the modal wait, so the caller's setVisible(true) returns and can read the
    // stored values.
    dispose();
  }

  /***
   * Since the 'cancel' button was pressed, the omitted result is ignored and
   * the action is cancelled.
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

  public boolean isFm() {
    return fm;
  }

  public boolean isBooster() {
    return booster;
  }

  public int getNofSites() {
    return nofSites;
  }

  public int getNofInjectors() {
    return nofInjectors;
  }

  private void initComponents() {
    // JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
    dialogPane = new JPanel();
    contentPanel = new JPanel();
    label1 = new JLabel();
    sites = new JTextField();
    label2 = new JLabel();
    ferts = new JComboBox<>();
    fertMeters = new JCheckBox();
    boosters = new JCheckBox();
    buttonBar = new JPanel();
    okButton = new JButton();
    cancelButton = new JButton();

    CellConstraints cc = new CellConstraints();

    // ======== this ========
    setTitle("Add fertilization sites");
    // Document modality blocks input to the other windows of the same document while the dialog is
    // up, and setVisible(true) does not return until it closes.
    setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    // ======== dialogPane ========
    {
      dialogPane.setBorder(Borders.DIALOG_BORDER);
      dialogPane.setLayout(new BorderLayout());

      // ======== contentPanel ========
      {
        // Labels go in column 1 and a gap in column 2. Fields go in column 3, at least 100 pixels
        // wide and growing. The row spec expands to nine rows: content at 1, 3, 5 and 7, gaps at
        // 2, 4, 6 and 8, and a 20dlu spacer at row 9.
        contentPanel.setLayout(new FormLayout(
            "default, $lcgap, [100px,min]:grow",
            "4*(default, $lgap), 20dlu"));

        // ---- label1 ----
        label1.setText("Number of sites");
        contentPanel.add(label1, cc.xy(1, 1));

        // ---- sites ----
        sites.setText("4");
        contentPanel.add(sites, cc.xy(3, 1));

        // ---- label2 ----
        label2.setText("Number of injectors per site");
        contentPanel.add(label2, cc.xy(1, 3));

        // ---- ferts ----
        ferts.setModel(new DefaultComboBoxModel<>(new String[] {
            "1",
            "2",
            "3",
            "4",
            "5",
            "6"
        }));
        ferts.setSelectedIndex(0);
        contentPanel.add(ferts, cc.xy(3, 3));

        // ---- fertMeters ----
        fertMeters.setText("Fert meter per injector");
        fertMeters.setSelected(true);
        contentPanel.add(fertMeters, cc.xy(3, 5));

        // ---- boosters ----
        boosters.setText("Booster per injector");
        boosters.setSelected(true);
        contentPanel.add(boosters, cc.xy(3, 7));
      }
      dialogPane.add(contentPanel, BorderLayout.CENTER);

      // ======== buttonBar ========
      {
        buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
        // The glue column takes the spare width, pushing OK into column 2 and Cancel into column 4
        // at the right edge.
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
    // pack sizes the dialog to its content before placement, so setLocationRelativeTo works with
    // the final size.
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
  private JComboBox ferts;
  private JCheckBox fertMeters;
  private JCheckBox boosters;
  private JPanel buttonBar;
  private JButton okButton;
  private JButton cancelButton;
  // JFormDesigner - End of variables declaration //GEN-END:variables

}
