/*
 * Edits how a program cycles, in one of two modes picked by radio buttons over a CardLayout:
 * regular cycling (cycles per start, left cycles per start and two H:M:S intervals) or a radiation
 * set chosen from a combo box. The constructor loads the program's values into both cards, enables
 * each mode according to device options and clicks the button for the program's current mode,
 * which shows its card. When the page closes other than by cancel, the selected mode and its
 * values are written back. An unparsable or rejected count raises a warning and later brings the
 * user back to that field.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.swing.TitledSeparator;
import com.jidesoft.wizard.WizardDialogPane;
import com.evreto.commons.types.TimeFormat;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.CyclingMode;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.RadiationSetIndexConverter;
import com.evreto.dream.console.editors.TimeField;
import com.evreto.dream.console.renderers.ConversionRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * The GUI for the cycle-related step in the program wizard.
 * 
 */
public class CyclePanel extends JPanel implements PageListener {

  /**
   * The wizard pane that invalidate uses to return to this page.
   */
  private WizardDialogPane owner;

  private Program program;

  /**
   * The interval between cycles; it is built here rather than in initComponents and placed in the
   * normal card beside label3.
   */
  private TimeField interval;

  /**
   * The left interval, placed beside label4.
   */
  private TimeField intervalLeft;

  private Localizer i18n = Context.getBean(Localizer.class);

  public CyclePanel(Program program, WizardDialogPane owner) {

    // Creates normal, the text fields and the combo box that the rest of the constructor fills.
    initComponents();
    
    this.program = program;
    this.owner = owner;

    interval = new TimeField(TimeFormat.HMS);
    interval.setBackground(Color.white);
    interval.setBorder(new LineBorder(Color.gray));
    intervalLeft = new TimeField(TimeFormat.HMS);
    intervalLeft.setBackground(Color.white);
    intervalLeft.setBorder(new LineBorder(Color.gray));
    
    CellConstraints cc = new CellConstraints();
    // initComponents leaves row 5 of the normal card empty for these two fields, in columns 3 and
    // 7.
    normal.add(interval, cc.xy(3, 5));
    normal.add(intervalLeft, cc.xy(7, 5));

    // Counts are shown as plain decimal text and parsed back on close.
    nofCycles.setText("" + program.getCyclesPerStart());
    nofCyclesLeft.setText("" + program.getLeftCyclesPerStart());
    // The values are widened to long here, and the close handler narrows the field values back to
    // int.
    interval.setValue((long) program.getTimeBetweenCycles());
    intervalLeft.setValue((long) program.getLeftBetweenCycles());

    // add radiation sets    
    radiationComboBox.setRenderer(new ConversionRenderer(Integer.class, RadiationSetIndexConverter.CONTEXT));
    // The items are raw Integer set indexes, and the renderer turns each one into display text
    // through the converter.
    for (int itemIdx : Helper.getRadiationSets()) {
      radiationComboBox.addItem(itemIdx);
    }
    // For a non-editable JComboBox, an index not among the added items leaves the selection
    // unchanged.
    radiationComboBox.setSelectedItem(program.getRadiationSet());

    // add cards
    container.add(normal, "normal");
    container.add(rset, "rset");
    
    // enable/disable the cards as needed and select the radio button
    rsetRadionButton.setEnabled(Helper.isOptionEnabled(IDD.DREAM_ACC_RADIATION_ENABLED) && Helper.hasValidRadiationSets());
    normalRadioButton.setEnabled(Helper.isOptionEnabled(IDD.DREAM_CYCLES));

    System.out.println(program.getCyclingMode());
    // doClick selects the button within its group and fires its action listener, which switches
    // the CardLayout to the matching card.
    if (program.getCyclingMode().isRadiation()) {
      rsetRadionButton.doClick();
    } 
    else {
      normalRadioButton.doClick();
    }
  }

  @Override
  public void pageEventFired(PageEvent pe) {
    
    // Values are written only on page event PAGE_CLOSING. A CANCEL button as source skips the
    // write, so entered text never reaches the program.
    if (pe.getID() != PageEvent.PAGE_CLOSING) return;
    // A cancel is recognised either by the ButtonNames.CANCEL name or by the text CANCEL in any
    // case.
    if (pe.getSource() instanceof JButton && (ButtonNames.CANCEL.equals(((JButton) pe.getSource()).getName()) || ((JButton) pe.getSource()).getText().equalsIgnoreCase("CANCEL"))) {
      return;
    }
    
    // In regular mode the two counts are parsed and set separately, so one bad field does not stop
    // the other from being saved.
    if (normalRadioButton.isSelected()) {
      try {
        // A NumberFormatException (for example on the text 12a) and a false return from the setter
        // both land in the catch and call invalidate for this field.
        if (!program.setCyclesPerStart(Integer.parseInt(nofCycles.getText()))) throw new Exception();
      }
      catch (Exception e) {
        invalidate(IDD.PROGRAM_CYCLES_PER_START);
      }
      try {
        if (!program.setLeftCyclesPerStart(Integer.parseInt(nofCyclesLeft.getText()))) throw new Exception();
      }
      catch (Exception e) {
        invalidate(IDD.PROGRAM_LEFT_CYCLES);
      }
      // The mode and both intervals are written even when a count was rejected.
      program.setCyclingMode(CyclingMode.REGULAR);
      program.setTimeBetweenCycles((int) interval.getValue());
      program.setLeftBetweenCycles((int) intervalLeft.getValue());
    }
    else {
      // Whenever the regular button is not selected, radiation mode is stored along with the combo
      // box's selected index.
      program.setCyclingMode(CyclingMode.RADIATION);
      int selectIdx = (Integer) radiationComboBox.getSelectedItem();
      program.setRadiationSet(selectIdx);
    }
        
  }

  private void normalRadioButtonActionPerformed(ActionEvent e) {
    ((CardLayout) container.getLayout()).show(container, "normal");
  }

  private void rsetRadionButtonActionPerformed(ActionEvent e) {
    ((CardLayout) container.getLayout()).show(container, "rset");
  }

  /**
   * Invalidate the field on the fly.
   */
  private void invalidate(int index) {

    // Any index other than PROGRAM_CYCLES_PER_START selects the left-cycles field.
    JTextField field = index == IDD.PROGRAM_CYCLES_PER_START ? nofCycles : nofCyclesLeft;
    // The warning names the field by the localizer's field name within the program container.
    Dialogs.warn(this, i18n.getFieldName(IDD.CONTAINER_PROGRAM, index), "web.err.inp");
    
    // Later on the EDT, return the wizard to this page and select the invalid field.
    final String myTitle = owner.getCurrentPage().getTitle();
    
    Runnable fixField = () -> {
      owner.setCurrentPage(myTitle);
      field.grabFocus();
      field.selectAll();
    };
    
    // Deferred so that it runs only after the current page event and its navigation have been
    // handled.
    SwingUtilities.invokeLater(fixField);

  }

  // JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
  private void initComponents() {
    normalRadioButton = new JRadioButton();
    rsetRadionButton = new JRadioButton();
    separator1 = new TitledSeparator();
    container = new JPanel();
    normal = new JPanel();
    normalTitle = new JLabel();
    label1 = new JLabel();
    nofCycles = new JTextField();
    label2 = new JLabel();
    nofCyclesLeft = new JTextField();
    titledSeparator1 = new TitledSeparator();
    label3 = new JLabel();
    label4 = new JLabel();
    rset = new JPanel();
    rsetTitle = new JLabel();
    setLabel = new JLabel();
    radiationComboBox = new JComboBox<>();
    CellConstraints cc = new CellConstraints();

    //======== this ========
    setLayout(new FormLayout(
        "default:grow",
        "3*(default), $pgap, fill:default:grow"));

    //---- normalRadioButton ----
    normalRadioButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        normalRadioButtonActionPerformed(e);
      }
    });
    // In the main layout, rows 1 to 3 hold the two radio buttons and the separator, row 4 is a
    // paragraph gap and row 5 grows so the card container gets all remaining height.
    add(normalRadioButton, cc.xy(1, 1));

    //---- rsetRadionButton ----
    rsetRadionButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        rsetRadionButtonActionPerformed(e);
      }
    });
    add(rsetRadionButton, cc.xy(1, 2));

    //---- separator1 ----
    add(separator1, cc.xy(1, 3));

    //======== container ========
    {
      // Cards are shown by name: normal and rset, both added in the constructor.
      container.setLayout(new CardLayout());
    }
    add(container, cc.xy(1, 5));

    //======== normal ========
    {
      // Seven columns: label, gap, field of at least 50dlu, a 10dlu gap, label, gap, field. The
      // rows are title, gap, counts, a 15dlu separator row and the intervals row.
      normal.setLayout(new FormLayout(
          "default, $rgap, [50dlu,default], 10dlu, default, $rgap, [50dlu,default]",
          "default, $pgap, default, 15dlu, fill:default"));

      //---- normalTitle ----
      normal.add(normalTitle, cc.xywh(1, 1, 7, 1));

      //---- label1 ----
      normal.add(label1, cc.xywh(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
      normal.add(nofCycles, cc.xy(3, 3));

      //---- label2 ----
      normal.add(label2, cc.xywh(5, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
      normal.add(nofCyclesLeft, cc.xy(7, 3));

      //---- titledSeparator1 ----
      normal.add(titledSeparator1, cc.xywh(1, 4, 7, 1, CellConstraints.DEFAULT, CellConstraints.TOP));

      //---- label3 ----
      label3.setBorder(null);
      normal.add(label3, cc.xywh(1, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

      //---- label4 ----
      normal.add(label4, cc.xywh(5, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
    }

    //======== rset ========
    {
      // Four columns: label, gap, a combo box of at least 50dlu and a growing filler.
      rset.setLayout(new FormLayout(
          "default, $lcgap, [50dlu,default], default:grow",
          "default, $pgap, default"));

      //---- rsetTitle ----
      rset.add(rsetTitle, cc.xywh(1, 1, 4, 1));

      //---- setLabel ----
      rset.add(setLabel, cc.xy(1, 3));
      rset.add(radiationComboBox, cc.xy(3, 3));
    }

    //---- buttonGroup1 ----
    ButtonGroup buttonGroup1 = new ButtonGroup();
    // The group makes the buttons mutually exclusive, so normalRadioButton.isSelected alone
    // decides which mode is saved.
    buttonGroup1.add(normalRadioButton);
    buttonGroup1.add(rsetRadionButton);
    // JFormDesigner - End of component initialization  //GEN-END:initComponents

    initComponentsI18n();

  }

  /**
   * The radio buttons, titles and labels get localized text, and the separators get none.
   */
  private void initComponentsI18n() {
    ResourceBundle i18n = this.i18n.getBundle();
    normalRadioButton.setText(i18n.getString("ProgramWizard.CyclePanel.normalRadioButton.text"));
    rsetRadionButton.setText(i18n.getString("ProgramWizard.CyclePanel.rsetRadionButton.text"));
    normalTitle.setText(i18n.getString("ProgramWizard.CyclePanel.normalTitle.text"));
    label1.setText(i18n.getString("ProgramWizard.CyclePanel.label1.text"));
    label2.setText(i18n.getString("ProgramWizard.CyclePanel.label2.text"));
    label3.setText(i18n.getString("ProgramWizard.CyclePanel.label3.text"));
    label4.setText(i18n.getString("ProgramWizard.CyclePanel.label4.text"));
    rsetTitle.setText(i18n.getString("ProgramWizard.CyclePanel.rsetTitle.text"));
    setLabel.setText(i18n.getString("ProgramWizard.CyclePanel.setLabel"));
  }

  // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
  private JRadioButton normalRadioButton;
  private JRadioButton rsetRadionButton;
  private TitledSeparator separator1;
  private JPanel container;
  private JPanel normal;
  private JLabel normalTitle;
  private JLabel label1;
  private JTextField nofCycles;
  private JLabel label2;
  private JTextField nofCyclesLeft;
  private TitledSeparator titledSeparator1;
  private JLabel label3;
  private JLabel label4;
  private JPanel rset;
  private JLabel rsetTitle;
  private JLabel setLabel;
  private JComboBox<Integer> radiationComboBox;
  // JFormDesigner - End of variables declaration  //GEN-END:variables

}
