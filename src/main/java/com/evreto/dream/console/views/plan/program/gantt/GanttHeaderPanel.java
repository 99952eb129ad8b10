/*
 * A header strip showing the Gantt chart's visible date range as a bold label, with a calendar
 * button that toggles a popup supplied from outside. The owner calls setPopup to attach the popup
 * and setTimeRange whenever the visible range changes. Until a popup is attached, clicks on the
 * button do nothing.
 */
package com.evreto.dream.console.views.plan.program.gantt;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.range.TimeRange;
import com.jidesoft.swing.JideButton;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.analysis.AnalysisHelper;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.lang.time.DateUtils;

public class GanttHeaderPanel extends JPanel {
  private JidePopup popup;
  private DateFormat dateFormatter = AnalysisHelper.getDateFormat("dd MMMM");

  public GanttHeaderPanel() {
    super();
    initComponents();
    calendarButton.setIcon(Context.getImages().getIcon("/fonts/fa-calendar.16.90.90.90"));
  }

  /**
   * Stores the popup that the calendar button toggles; the popup's owner is set later, on each
   * click.
   */
  public void setPopup(JidePopup owner) {
    this.popup = owner;
  }

  /**
   * Both ends are loaded into calendars from Helper.getTargetCalendar() so that the same-day test
   * uses that calendar's settings. A range whose ends fall on one day shows a single date in "dd
   * MMMM"; any other range shows both dates joined by " - ".
   */
  public void setTimeRange(TimeRange range) {
    Calendar from = Helper.getTargetCalendar();
    from.setTime(range.lower());
    Calendar to = Helper.getTargetCalendar();
    to.setTime(range.upper());
    if (DateUtils.isSameDay(from, to)) {
      rangeLabel.setText(dateFormatter.format(range.lower()));
    } else {
      rangeLabel.setText(dateFormatter.format(range.lower()) + " - " + dateFormatter.format(range.upper()));
    }
  }

  private void calendarButtonActionPerformed(ActionEvent e) {
    if (popup == null) return;
    // The popup's owner is set to the clicked button before it is shown, so it opens relative to
    // that button; a second click on a visible popup hides it.
    popup.setOwner((Component) e.getSource());
    if (popup.isPopupVisible()) {
      popup.hidePopup();
    } else {
      popup.showPopup();
    }
  }

  private void initComponents() {
    rangeLabel = new JLabel();
    calendarButton = new JideButton();
    CellConstraints cc = new CellConstraints();

    // Seven columns: a 5dlu margin, the growing label column at 3, a fixed 28px button column at
    // 5, then a 5dlu margin; row 3 holds both components.
    setLayout(new FormLayout(
        "center:5dlu, $lcgap, default:grow, $lcgap, 28px, $lcgap, center:5dlu",
        "5dlu, $lgap, default:grow, $lgap, 5dlu"));

    rangeLabel.setText("29 September - 30 September");
    rangeLabel.setHorizontalAlignment(SwingConstants.LEFT);
    rangeLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    add(rangeLabel, cc.xy(3, 3));

    calendarButton.setButtonStyle(2);
    calendarButton.setFocusable(false);
    calendarButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        calendarButtonActionPerformed(e);
      }
    });
    // FILL stretches the button to the full height of row 3.
    add(calendarButton, cc.xy(5, 3, CellConstraints.DEFAULT, CellConstraints.FILL));
  }

  private JLabel rangeLabel;
  private JideButton calendarButton;
}
