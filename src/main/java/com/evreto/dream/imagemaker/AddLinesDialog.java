/*
 * Modal dialog that asks how many irrigation lines to add, how many valves per line, and which
 * per-line items to create through five check boxes. The caller shows it, then reads isAccepted
 * and the getters once it closes. OK validates both counts and, on bad input, passes an error to
 * OptionPane.showMessageDialog and stays open; otherwise it stores the check boxes and closes.
 * Cancel clears accepted and closes.
 */
package com.evreto.dream.imagemaker;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.dream.console.utils.OptionPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AddLinesDialog extends JDialog {

  /**
   * Set true only after both counts pass validation. Cancel sets it false, and closing the window
   * leaves it as it was.
   */
  private boolean accepted;
  private boolean wm;
  private boolean pm;
  private boolean filters;
  private boolean ferts;
  private boolean mv;
  private int nofLines;
  private int nofValves;

  public AddLinesDialog() {
    // Casting null to Frame picks the Frame-owner constructor, which avoids an ambiguous call
    // among JDialog's owner overloads.
    super((Frame) null);
    initComponents();
  }

  private void okButtonActionPerformed(ActionEvent e) {
    try {
      // nofLines is assigned before valves is parsed, so it keeps the new value even when the
      // valves count then fails.
      nofLines = Integer.parseInt(lines.getText());
      nofValves = Integer.parseInt(valves.getText());
      // Zero lines is accepted, but valves must be at least 1. Example: lines "0" with valves "10"
      // passes, while lines "10" with valves "0", or lines "-1", fails. Throwing
      // NumberFormatException sends range failures to the same catch as unparsable text.
      if (nofLines < 0 || nofValves <= 0) {
        throw new NumberFormatException();
      }
    } catch (NumberFormatException ex) {

      // The error is shown with this dialog as parent, and the return then keeps the dialog open
      // for another try.
      OptionPane.showMessageDialog(AddLinesDialog.this,
          "Please specify positive numbers",
          "Invalid input",
          JOptionPane.ERROR_MESSAGE);

      return;
    }

    accepted = true;

    // Unlike the counts, the check boxes are read only after validation succeeds, so a failed OK
    // leaves these fields untouched.
    wm = waterMeters.isSelected();
    pm = pressMeters.isSelected();
    filters = localFilters.isSelected();
    ferts = localFerts.isSelected();
    mv = mainValves.isSelected();

    // Dispose ends the modal wait, so the caller's setVisible(true) returns.
    dispose();
  }

  private void cancelButtonActionPerformed(ActionEvent e) {
    accepted = false;
    dispose();
  }

  public boolean isAccepted() {
    return accepted;
  }

  public boolean isMv() {
    return mv;
  }

  public boolean isWm() {
    return wm;
  }

  public boolean isPm() {
    return pm;
  }

  public boolean isFilters() {
    return filters;
  }

  public boolean isFerts() {
    return ferts;
  }

  public int getNofLines() {
    return nofLines;
  }

  public int getNofValves() {
    return nofValves;
  }

  private void initComponents() {
    // JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
    dialogPane = new JPanel();
    contentPanel = new JPanel();
    label1 = new JLabel();
    lines = new JTextField();
    label2 = new JLabel();
    valves = new JTextField();
    mainValves = new JCheckBox();
    localFerts = new JCheckBox();
    localFilters = new JCheckBox();
    waterMeters = new JCheckBox();
    pressMeters = new JCheckBox();
    buttonBar = new JPanel();
    okButton = new JButton();
    cancelButton = new JButton();

    CellConstraints cc = new CellConstraints();

    // ======== this ========
    setTitle("Add irrigation lines");
    // Document modality blocks the other windows of the same document while the dialog is open.
    setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    // ======== dialogPane ========
    {
      dialogPane.setBorder(Borders.DIALOG_BORDER);
      dialogPane.setLayout(new BorderLayout());

      // ======== contentPanel ========
      {
        // The row spec expands to 14 rows: content at the odd rows 1 to 13 with gaps between them,
        // and a 10dlu spacer at row 14, matching the seven rows used below.
        contentPanel.setLayout(new FormLayout(
            "default, $lcgap, [100px,min]:grow",
            "6*(default, $lgap), default, 10dlu"));

        // ---- label1 ----
        label1.setText("Number of lines");
        contentPanel.add(label1, cc.xy(1, 1));

        // ---- lines ----
        lines.setText("10");
        contentPanel.add(lines, cc.xy(3, 1));

        // ---- label2 ----
        label2.setText("Number of valves per line");
        contentPanel.add(label2, cc.xy(1, 3));

        // ---- valves ----
        valves.setText("10");
        contentPanel.add(valves, cc.xy(3, 3));

        // ---- mainValves ----
        mainValves.setText("Create main valve  per line");
        mainValves.setSelected(true);
        contentPanel.add(mainValves, cc.xy(3, 5));

        // ---- localFerts ----
        localFerts.setText("Create local fertilization site per line");
        localFerts.setSelected(true);
        contentPanel.add(localFerts, cc.xy(3, 7));

        // ---- localFilters ----
        localFilters.setText("Create local filtration site per line");
        localFilters.setSelected(true);
        contentPanel.add(localFilters, cc.xy(3, 9));

        // ---- waterMeters ----
        waterMeters.setText("Create water meter per line");
        waterMeters.setSelected(true);
        contentPanel.add(waterMeters, cc.xy(3, 11));

        // ---- pressMeters ----
        pressMeters.setText("Create pressure meter per line");
        pressMeters.setSelected(true);
        contentPanel.add(pressMeters, cc.xy(3, 13));
      }
      dialogPane.add(contentPanel, BorderLayout.CENTER);

      // ======== buttonBar ========
      {
        buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
        // Glue in column 1 takes the spare width, so OK in column 2 and Cancel in column 4 line up
        // at the right with a related gap between them.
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
    // pack runs after all components are added, so the size, and then the position set by
    // setLocationRelativeTo, reflect the whole form.
    pack();
    setLocationRelativeTo(getOwner());
    // JFormDesigner - End of component initialization //GEN-END:initComponents
  }

  // JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
  private JPanel dialogPane;
  private JPanel contentPanel;
  private JLabel label1;
  private JTextField lines;
  private JLabel label2;
  private JTextField valves;
  private JCheckBox mainValves;
  private JCheckBox localFerts;
  private JCheckBox localFilters;
  private JCheckBox waterMeters;
  private JCheckBox pressMeters;
  private JPanel buttonBar;
  private JButton okButton;
  private JButton cancelButton;
  // JFormDesigner - End of variables declaration //GEN-END:variables

}
