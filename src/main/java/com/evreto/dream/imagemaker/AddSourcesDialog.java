/*
 * Collects three choices for adding water sources in a modal dialog: how many sources (1 to 4),
 * how many pumps per source (1 to 6), and whether each source gets a water meter. initComponents
 * builds the form, and the OK and Cancel buttons are wired to the two handlers. The OK handler
 * copies the widget values into plain fields and closes the dialog. A caller shows the dialog,
 * which blocks because it is modal, then checks isAccepted before reading the getters, which only
 * return values copied on OK.
 */
package com.evreto.dream.imagemaker;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AddSourcesDialog extends JDialog {
  /**
   * Only the two button handlers set this. Closing the window by other means leaves it false, so
   * the counts below should be read only when it is true.
   */
  private boolean accepted;
  
  /**
   * The three fields below are snapshots taken when OK is pressed. Until then they hold false and
   * 0, and later widget edits do not change them.
   */
  private boolean wm;
  private int sources;
  private int pumps;

	public AddSourcesDialog() {
		// The cast selects the Frame overload, since a bare null would match several JDialog
		// constructors. No owner frame is given.
		super((Frame)null);
		initComponents();
	}

	private void okButtonActionPerformed(ActionEvent e) {
	  accepted = true;
		// The models hold only digit strings, so the selected item parses directly; for example,
		// the default selection "4" gives 4.
		sources = Integer.parseInt(nofSources.getSelectedItem().toString());
		pumps = Integer.parseInt(nofPumps.getSelectedItem().toString());
		wm = waterMeters.isSelected();
		// Disposing ends the modal wait in the caller's setVisible(true).
		dispose();
	}

	private void cancelButtonActionPerformed(ActionEvent e) {
      accepted = false;
      dispose();
    }

    public int getNofSources() {
      return sources;
    }

    public int getNofPumps() {
      return pumps;
    }

    public boolean isWaterMeters() {
      return wm;
    }

    public boolean isAccepted() {
      return accepted;
    }

    private void initComponents() {
      // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
      dialogPane = new JPanel();
      contentPanel = new JPanel();
      label1 = new JLabel();
      nofSources = new JComboBox<>();
      label2 = new JLabel();
      nofPumps = new JComboBox<>();
      waterMeters = new JCheckBox();
      buttonBar = new JPanel();
      okButton = new JButton();
      cancelButton = new JButton();

      //======== this ========
      CellConstraints cc = new CellConstraints();
      setTitle("Add water sources");
      // Being modal is what lets callers read the results right after setVisible returns.
      setModal(true);
      Container contentPane = getContentPane();
      contentPane.setLayout(new BorderLayout());

      //======== dialogPane ========
      {
        dialogPane.setBorder(Borders.DIALOG_BORDER);
        dialogPane.setLayout(new BorderLayout());

        //======== contentPanel ========
        {
          // Column 1 holds labels, column 2 is a gap, and column 3 holds the controls. The rows
          // expand to content, gap, content, gap, content, gap and a 30dlu spacer, so the widgets
          // sit in rows 1, 3 and 5.
          contentPanel.setLayout(new FormLayout(
            "default, $lcgap, default:grow",
            "3*(default, $lgap), 30dlu"));

          //---- label1 ----
          label1.setText("Number of water sources");
          contentPanel.add(label1, cc.xy(1, 1));

          //---- nofSources ----
          nofSources.setModel(new DefaultComboBoxModel<>(new String[] {
            "1",
            "2",
            "3",
            "4"
          }));
          // Index 3 preselects "4", the largest number of sources.
          nofSources.setSelectedIndex(3);
          contentPanel.add(nofSources, cc.xy(3, 1));

          //---- label2 ----
          label2.setText("Number of pumps per source");
          contentPanel.add(label2, cc.xy(1, 3));

          //---- nofPumps ----
          nofPumps.setModel(new DefaultComboBoxModel<>(new String[] {
            "1",
            "2",
            "3",
            "4",
            "5",
            "6"
          }));
          // Index 5 preselects "6" pumps per source.
          nofPumps.setSelectedIndex(5);
          contentPanel.add(nofPumps, cc.xy(3, 3));

          //---- waterMeters ----
          waterMeters.setText("Water meter per source");
          waterMeters.setSelected(true);
          contentPanel.add(waterMeters, cc.xy(3, 5));
        }
        dialogPane.add(contentPanel, BorderLayout.CENTER);

        //======== buttonBar ========
        {
          buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
          // The leading glue column pushes both buttons to the right. OK sits in column 2 and
          // Cancel in column 4, with a related gap between them.
          buttonBar.setLayout(new FormLayout(
            "$glue, $button, $rgap, $button",
            "pref"));

          //---- okButton ----
          okButton.setText("OK");
          okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              okButtonActionPerformed(e);
            }
          });
          buttonBar.add(okButton, cc.xy(2, 1));

          //---- cancelButton ----
          cancelButton.setText("Cancel");
          cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              cancelButtonActionPerformed(e);
            }
          });
          buttonBar.add(cancelButton, cc.xy(4, 1));
        }
        dialogPane.add(buttonBar, BorderLayout.SOUTH);
      }
      contentPane.add(dialogPane, BorderLayout.CENTER);
      // pack runs first so the dialog has its final size before it is positioned.
      pack();
      setLocationRelativeTo(getOwner());
      // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel dialogPane;
    private JPanel contentPanel;
    private JLabel label1;
    private JComboBox nofSources;
    private JLabel label2;
    private JComboBox nofPumps;
    private JCheckBox waterMeters;
    private JPanel buttonBar;
    private JButton okButton;
    private JButton cancelButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
