/*
 * Modal dialog that collects settings for generating accumulation samples: a sampling interval, a
 * volume per sample, a randomize flag and a range of days picked on a calendar. The caller shows
 * it, which blocks because initComponents makes it modal, and then reads isAccepted and the
 * getters. Only the OK handler fills rate, volume, from and until. It calls getSelectedTimeRange
 * and reads both combos before it sets accepted and disposes. After Cancel or a window close those
 * fields keep their default of zero, while the randomize flag follows the checkbox live whatever
 * button ends the dialog.
 */
package com.evreto.dream.console.dialogs;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DateSelectionModel;
import com.evreto.commons.utils.Utils;
import com.evreto.dream.console.context.Context;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class AccGeneratorDialog extends JDialog
{
    /**
     * Set only by OK and false after Cancel or a window close, so callers must check it before
     * trusting the other getters.
     */
    private boolean accepted;
    /**
     * Starts true to match the checkbox, which initComponents also preselects; the checkbox
     * listener keeps the two in step afterwards.
     */
    private boolean randomized = true;
    /**
     * Sampling interval in milliseconds, converted from the minutes shown in the combo.
     */
    private long rate;
    private int volume;
    /**
     * Millisecond timestamps returned by Utils.getDayStart and Utils.getDayEnd for the earlier and
     * later picked dates respectively.
     */
    private long from;
    private long until;

    /**
     * Ctor
     */
    public AccGeneratorDialog()
    {
        // The null cast selects the Frame constructor overload; Swing then supplies its shared
        // hidden owner frame.
        super((Frame) null);
        initComponents();
        setIconImage(Context.getImages().getImage("/icons/logo32.png").getImage());

        // Initialize calendar panel for a single interval selection, cleared
        calendarPanel.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // Clearing first and then adding one interval leaves a single selected range, so the
        // anchor and lead dates read by getSelectedTimeRange are both set at start.
        calendarPanel.getSelectionModel().clearSelection();

        // Select today
        Date today = new Date();
        // Anchor and lead both become today, so pressing OK without touching the calendar makes
        // both ends of the range today's date.
        calendarPanel.getSelectionModel().addSelectionInterval(today, today);

        // Load sampling rate options
        rateCombo.addItem(10);
        rateCombo.addItem(20);
        rateCombo.addItem(30);
        rateCombo.addItem(60);
        rateCombo.addItem(120);
        rateCombo.addItem(240);
        rateCombo.addItem(480);
        // Index 3 is the fourth entry, 60 minutes.
        rateCombo.setSelectedIndex(3); // hour

        // Load volume options
        volumeCombo.addItem(1);
        volumeCombo.addItem(2);
        volumeCombo.addItem(10);
        volumeCombo.addItem(20);
        volumeCombo.addItem(100);
        // Index 0 preselects a volume of 1 per sample.
        volumeCombo.setSelectedIndex(0);
    }

    public boolean isAccepted()
    {
        return accepted;
    }

    public long getRate()
    {
        return rate;
    }

    public int getVolume()
    {
        return volume;
    }

    public long getFrom()
    {
        return from;
    }

    public long getUntil()
    {
        return until;
    }

    public boolean isRandom()
    {
        return randomized;
    }

    /**
     * Returns nothing despite its name: it reads the calendar's anchor and lead dates, orders them
     * and stores the resulting bounds in from and until.
     */
    public void getSelectedTimeRange()
    {
        DateSelectionModel selectedDates = calendarPanel.getSelectionModel();

        Date fromDate = selectedDates.getAnchorSelectionDate();
        Date toDate = selectedDates.getLeadSelectionDate();

        // Were they picked 'upside down'?
        if (fromDate.getTime() > toDate.getTime())
        {
            Date tmp = toDate;
            toDate = fromDate;
            fromDate = tmp;
        }

        // Expand to whole days
        from = Utils.getDayStart(fromDate);
        until = Utils.getDayEnd(toDate);
    }

    /**
     * OK
     */
    private void okButtonActionPerformed(ActionEvent e)
    {
        getSelectedTimeRange();

        // Get selected sampling rate
        rate = (Integer) rateCombo.getSelectedItem() * 60L * 1000;

        // Get selected volume per sample
        volume = (Integer) volumeCombo.getSelectedItem();

        // Done
        accepted = true;
        // dispose ends the modal loop, so the caller's setVisible call returns only after every
        // field above is set.
        dispose();
    }

    /**
     * Cancel
     */
    private void cancelButtonActionPerformed(ActionEvent e)
    {
        // accepted stays false, so rate, volume, from and until keep their zero defaults.
        dispose();
    }

    /**
     * Randomize value
     */
    private void randomizeActionPerformed(ActionEvent e)
    {
        // Runs on each toggle, so the flag holds the last checkbox state even if the dialog is
        // then cancelled.
        randomized = randomize.isSelected();
    }

    /**
     * Initialization
     */
    private void initComponents()
    {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        label3 = new JLabel();
        rateCombo = new JComboBox<>();
        label1 = new JLabel();
        volumeCombo = new JComboBox<>();
        randomize = new JCheckBox();
        label5 = new JLabel();
        calendarPanel = new DateChooserPanel();
        buttonBar = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setModal(true);
        setTitle("Accumulations generator");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(Borders.DIALOG_BORDER);
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                // Labels sit right-aligned in column 1 and controls in the growing column 3. Rows
                // 1, 3 and 5 hold rate, volume and the checkbox with gaps at 2, 4 and 6, row 7 is
                // a 10dlu spacer and row 8 holds the calendar.
                contentPanel.setLayout(new FormLayout(
                        "right:default, $lcgap, default:grow",
                        "3*(default, $lgap), 10dlu, default"));

                //---- label3 ----
                label3.setText("Sampling rate (min):");
                contentPanel.add(label3, cc.xy(1, 1));
                contentPanel.add(rateCombo, cc.xy(3, 1));

                //---- label1 ----
                label1.setText("Volume (m3/sample):");
                contentPanel.add(label1, cc.xy(1, 3));
                contentPanel.add(volumeCombo, cc.xy(3, 3));

                //---- randomize ----
                randomize.setText("Randomize volume");
                // Preselected to agree with the randomized field's initial true.
                randomize.setSelected(true);
                randomize.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        randomizeActionPerformed(e);
                    }
                });
                contentPanel.add(randomize, cc.xy(3, 5));

                //---- label5 ----
                label5.setText("Time range:");
                // Top alignment keeps the label level with the calendar's first line instead of
                // centred against its full height.
                contentPanel.add(label5, cc.xywh(1, 8, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP));

                //---- calendarPanel ----
                calendarPanel.setShowTodayButton(false);
                calendarPanel.setShowWeekNumbers(false);
                calendarPanel.setShowNoneButton(false);
                contentPanel.add(calendarPanel, cc.xy(3, 8));
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
                buttonBar.setLayout(new FormLayout(
                        "$glue, $button, $rgap, $button",
                        "pref"));

                //---- okButton ----
                okButton.setText("OK");
                okButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        okButtonActionPerformed(e);
                    }
                });
                buttonBar.add(okButton, cc.xy(2, 1));

                //---- cancelButton ----
                cancelButton.setText("Cancel");
                cancelButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        cancelButtonActionPerformed(e);
                    }
                });
                buttonBar.add(cancelButton, cc.xy(4, 1));
                dialogPane.add(buttonBar, BorderLayout.SOUTH);
            }
            contentPane.add(dialogPane, BorderLayout.CENTER);
        }
        pack();
        setLocationRelativeTo(getOwner());
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel dialogPane;
    private JPanel contentPanel;
    private JLabel label3;
    private JComboBox rateCombo;
    private JLabel label1;
    private JComboBox volumeCombo;
    private JCheckBox randomize;
    private JLabel label5;
    private DateChooserPanel calendarPanel;
    private JPanel buttonBar;
    private JButton okButton;
    private JButton cancelButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
