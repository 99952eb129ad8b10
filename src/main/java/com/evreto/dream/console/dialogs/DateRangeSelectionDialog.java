/*
 * Modal dialog that asks for a date range and leaves it in the public timeRange field, or null
 * after Cancel. The range comes either from a month calendar selection or from two date combos,
 * toggled by a checkbox. On OK the chosen days are widened to cover their full span: the start is
 * moved to midnight and the end to 23:59:59, both computed with the default Calendar. The
 * Dialog-owner constructor hides the two-combo panel and limits the calendar to a single interval
 * preset to today.
 */
package com.evreto.dream.console.dialogs;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.combobox.DateSelectionModel;
import com.jidesoft.range.TimeRange;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class DateRangeSelectionDialog extends JDialog
{
	/**
	 * Read by the caller once the modal dialog returns; it stays unset until OK or Cancel is
	 * pressed.
	 */
	public TimeRange timeRange;

   /**
    * Both the calendar and the range panel start visible here; pressing the checkbox then shows
    * exactly one of them.
    */
   public DateRangeSelectionDialog(Frame owner) {
      super(owner);
      initComponents();
   }

   // Shows only the calendar, with today preselected as a single interval
   public DateRangeSelectionDialog(Dialog owner) {
      super(owner);
      initComponents();
      
      // The combos are still set to today, but they are only read when the checkbox is cleared,
      // and the checkbox is never hidden.
      rangePanel.setVisible(false);
      calendarPanel.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      calendarPanel.getSelectionModel().clearSelection();
      Date today = new Date();
      calendarPanel.getSelectionModel().addSelectionInterval(today, today);
      fromDate.setDate(today);
      untilDate.setDate(today);
   }

   private void rangeTypeActionPerformed(ActionEvent e)
   {
      // A checked box shows the month calendar; an unchecked box shows the from/until combos, and
      // getSelectedTimeRange reads from the same source.
      calendarPanel.setVisible(singleMonthRange.isSelected());
      rangePanel.setVisible(!singleMonthRange.isSelected());
   }

   private TimeRange getSelectedTimeRange()
   {
      Date from, to;
      if (singleMonthRange.isSelected())
      {
         DateSelectionModel model = calendarPanel.getSelectionModel();
         // Anchor is where the selection started and lead where it ended, so a backward drag is
         // reordered; e.g. dragging from the 20th back to the 12th gives from = 12th, to = 20th.
         if (model.getAnchorSelectionDate().getTime() <= model.getLeadSelectionDate().getTime())
         {
            from = model.getAnchorSelectionDate();
            to = model.getLeadSelectionDate();
         }
         else
         {
            from = model.getLeadSelectionDate();
            to = model.getAnchorSelectionDate();
         }
      }
      else
      {
         // The combos are taken as entered; unlike the calendar branch they are not swapped if
         // "from" is after "until".
         from = fromDate.getDate();
         to = untilDate.getDate();
      }
      // MILLISECOND is cleared for the start; for the end it carries over from the chosen Date.
      Calendar cal = Calendar.getInstance();
      cal.setTime(from);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      long fromMili = cal.getTimeInMillis();
      cal.setTime(to);
      cal.set(Calendar.HOUR_OF_DAY, 23);
      cal.set(Calendar.MINUTE, 59);
      cal.set(Calendar.SECOND, 59);
      long toMili = cal.getTimeInMillis();
      return new TimeRange(fromMili, toMili);
   }

   /**
    * The GMT zone is attached to the range after its bounds were already computed in the default
    * zone.
    */
   private void okButtonActionPerformed(ActionEvent e)
   {
      timeRange = getSelectedTimeRange();
      timeRange.setTimeZone(TimeZone.getTimeZone("GMT"));
      dispose();
   }

   private void cancelButtonActionPerformed(ActionEvent e)
   {
      // Null tells the caller the selection was abandoned.
      timeRange = null;
      dispose();
   }

   private void initComponents()
   {
      dialogPane = new JPanel();
      contentPanel = new JPanel();
      panel5 = new JPanel();
      singleMonthRange = new JCheckBox();
      calendarPanel = new DateChooserPanel();
      rangePanel = new JPanel();
      label1 = new JLabel();
      fromDate = new DateComboBox();
      label3 = new JLabel();
      untilDate = new DateComboBox();
      buttonBar = new JPanel();
      okButton = new JButton();
      cancelButton = new JButton();
      CellConstraints cc = new CellConstraints();

      //======== this ========
      setTitle("Select date range");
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

            //======== panel5 ========
            {
               panel5.setLayout(new FormLayout(
                  "default:grow",
                  "3*(default, $lgap), 5dlu"));

               //---- singleMonthRange ----
               singleMonthRange.setText("Show month calendar");
               // Starts checked, so the month calendar is the default source when OK is pressed.
               singleMonthRange.setSelected(true);
               singleMonthRange.addActionListener(new ActionListener() {
                  @Override
                  public void actionPerformed(ActionEvent e) {
                     rangeTypeActionPerformed(e);
                  }
               });
               panel5.add(singleMonthRange, cc.xy(1, 1));

               //---- calendarPanel ----
               calendarPanel.setShowTodayButton(false);
               calendarPanel.setShowWeekNumbers(false);
               calendarPanel.setShowNoneButton(false);
               panel5.add(calendarPanel, cc.xy(1, 3));

               //======== rangePanel ========
               {
                  // Two rows: "From" with fromDate on the first, "Until" with untilDate on the
                  // second.
                  rangePanel.setLayout(new FormLayout(
                     "default, $lcgap, default:grow",
                     "default, $lgap, default"));

                  //---- label1 ----
                  label1.setText("From :");
                  rangePanel.add(label1, cc.xy(1, 1));
                  rangePanel.add(fromDate, cc.xy(3, 1));

                  //---- label3 ----
                  label3.setText("Until :");
                  rangePanel.add(label3, cc.xy(1, 3));
                  rangePanel.add(untilDate, cc.xy(3, 3));
               }
               panel5.add(rangePanel, cc.xy(1, 5));
            }
            contentPanel.add(panel5, cc.xy(1, 1));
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
         }
         dialogPane.add(buttonBar, BorderLayout.SOUTH);
      }
      contentPane.add(dialogPane, BorderLayout.CENTER);
      pack();
      setLocationRelativeTo(getOwner());
   }

   private JPanel dialogPane;
   private JPanel contentPanel;
   private JPanel panel5;
   private JCheckBox singleMonthRange;
   private DateChooserPanel calendarPanel;
   private JPanel rangePanel;
   private JLabel label1;
   private DateComboBox fromDate;
   private JLabel label3;
   private DateComboBox untilDate;
   private JPanel buttonBar;
   private JButton okButton;
   private JButton cancelButton;
}
