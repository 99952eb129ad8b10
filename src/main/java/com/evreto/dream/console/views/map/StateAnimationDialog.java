/*
 * Modal dialog that lets the user pick an object type and one of its states, edit the
 * StateAnimationVO the shared StateAnimationMap returns for that pair, and watch the result in a
 * Piccolo preview. Choosing a type fills the state list and resets vo. Choosing a state loads vo
 * from the map and copies it into the controls. Each control handler then writes one property back
 * into vo and calls updatePreview, which rebuilds the preview node and, for flashing or glowing,
 * schedules a ColorActivity on the canvas scheduler. OK calls commit on the map; Cancel, Escape
 * and closing the window without OK call rollback.
 */
package com.evreto.dream.console.views.map;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.combobox.ColorComboBox;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.GenericStateListRenderer;
import com.evreto.dream.console.renderers.ObjectTypeListRenderer;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.GenericState;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.PRoot;
import edu.umd.cs.piccolo.activities.PActivityScheduler;
import edu.umd.cs.piccolo.activities.PColorActivity;
import edu.umd.cs.piccolo.nodes.PImage;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolox.pswing.PSwingCanvas;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.border.DropShadowBorder;

public class StateAnimationDialog extends JDialog {

  /**
   * Model behind the objectTypes combo; its selected item is read as the current ObjectType by the
   * preview and by the list handlers.
   */
  private DefaultComboBoxModel objectsModel = new DefaultComboBoxModel();

  /**
   * Holds the states of the selected type and backs the JList, so the JList selection, not this
   * model's selected item, picks the state.
   */
  private DefaultComboBoxModel statesModel = new DefaultComboBoxModel();

  /**
   * Created in the constructor before populateCombo, because filling the combo already triggers a
   * preview redraw.
   */
  private PCanvas previewCanvas;

  /**
   * Symbol image drawn inside the circular frame for types that fall to the default case of
   * updateCanvas.
   */
  private PImage previewSymbol;

  /**
   * Current preview node, replaced on every updateCanvas; ThisTarget reads and writes its paint,
   * and its class decides whether glowing may be offered.
   */
  private PNode frame;

  /**
   * Last ColorActivity scheduled by updatePreview for flashing or glowing.
   */
  private ColorActivity activity;

  /**
   * Activity scheduler of the preview canvas root; it is cleared before each rebuild and when the
   * dialog closes, so no activity keeps repainting a discarded frame.
   */
  private PActivityScheduler scheduler;

  private StateAnimationMap map = StateAnimationMap.getInstance();

  /**
   * Animation being edited: a fresh default after a type change, or the object returned by
   * map.getStateAnimation after a state is picked; the handlers mutate it in place.
   */
  private StateAnimationVO vo;

  private Images images = Context.getImages();

  private Localizer i18n = Context.getLocalizer();

  /**
   * Set only by OK; the window-closing handler rolls back unless it is true.
   */
  private boolean committed = false;

  /**
   * When false, ObjectType.SENSOR is removed from the type list.
   */
  private boolean showSensors;

  public StateAnimationDialog(boolean showSensors) {
    super((Frame)null);
    // Creates all widgets first, so the code below can use them.
    initComponents();
    // Must be set before populateCombo, which reads it.
    this.showSensors = showSensors;

    CellConstraints cc = new CellConstraints();

    // The canvas and scheduler must exist before populateCombo: adding the first type to the empty
    // model selects it, which fires objectTypesActionPerformed and redraws the preview.
    previewCanvas = new PSwingCanvas();
    previewPanel.add(previewCanvas, cc.xy(1, 1));
    PRoot root = previewCanvas.getRoot();
    scheduler = root.getActivityScheduler();

    colorBox1.setEditable(false);
    colorBox2.setEditable(false);

    // Read before populateCombo because that automatic first selection stores index 0 in the
    // preferences, overwriting the saved value.
    int lastUsedIndex = getLastSelectedIndex();
    populateCombo();

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // dispose() after OK or Cancel does not raise windowClosing, so this path only covers
        // closing from the title bar.
        if (!committed) {
          StateAnimationMap.getInstance().rollback();
        }
        scheduler.removeAllActivities();
      }
    });

    // The saved index is applied only when it fits the current list, which may be shorter, for
    // example without SENSOR; selecting it runs the type handler again.
    if (lastUsedIndex > -1 && lastUsedIndex < objectTypes.getItemCount()) {
      objectTypes.setSelectedIndex(lastUsedIndex);
    }

    // Escape anywhere in the dialog acts like Cancel.
    InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    KeyStroke stroke1 = KeyStroke.getKeyStroke("ESCAPE");
    inputMap.put(stroke1, "ESCAPE");
    rootPane.getActionMap().put("ESCAPE", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        cancelButtonActionPerformed(null);
      }
    });

    // Replaces the size chosen by pack() in initComponents.
    setSize(600, 450);
  }

  /**
   * Fires objectTypesActionPerformed when this changes the selection; a non-editable combo ignores
   * an item that is not in its model.
   */
  public void setSelectedObject(ObjectType type) {
    objectTypes.setSelectedItem(type);
  }

  /**
   * Returns the saved combo index, or -1 when the preference is absent or not an integer; for
   * example "3" gives 3 and "abc" gives -1.
   */
  private int getLastSelectedIndex() {
    int index = -1;
    String selectedIndex = ClientPrefs.getProperty("StateAnimationDialog.selectedObjectType", null);
    if (selectedIndex != null) {
      try {
        index = Integer.valueOf(selectedIndex);
      } catch (NumberFormatException e) {
        index = -1;
      }
    }
    return index;
  }

  /**
   * Installs renderers and models, then adds every type the map reports; on the first addElement
   * the combo selects that type and runs its action handler.
   */
  private void populateCombo() {
    objectTypes.setRenderer(new ObjectTypeListRenderer());
    objectTypes.setModel(objectsModel);
    objectTypes.setMaximumRowCount(20);

    stateList.setCellRenderer(new GenericStateListRenderer());
    stateList.setModel(statesModel);
    List<ObjectType> types = StateAnimationMap.getInstance().getObjectTypes();
    for (ObjectType type : types) {
      objectsModel.addElement(type);
    }
    // Removing SENSOR after the loop keeps the map's order for the remaining types; removeElement
    // does nothing if SENSOR is absent.
    if (!showSensors) {
      objectsModel.removeElement(ObjectType.SENSOR);
    }
  }

  /**
   * Interpolates the frame paint from the target's start color to color1 over vo's duration, for
   * up to 10000 loops; vo's values are read once, at construction.
   */
  class ColorActivity extends PColorActivity {
    public ColorActivity() {
      // The mode is 1 for flashing and 3 for glowing, as set by the mode handlers.
      super(vo.getDuration(), vo.getStep(), 10000, vo.getMode(), new ThisTarget(), vo.getColor1());
    }
  }

  class ThisTarget implements PColorActivity.Target {

    @Override
    public Color getColor() {
      // Supplies the start color. For glowing this is color2, so the frame moves between color2
      // and color1. For flashing it is the frame's paint, which updatePreview sets to white just
      // before scheduling.
      if (vo.getType() == StateAnimationType.GLOW_BG) {
        return vo.getColor2();
      } else {
        return (Color)frame.getPaint();
      }
    }

    @Override
    public void setColor(Color color) {
      // Paints whatever node frame holds at call time; updatePreview cancels activities before it
      // replaces frame.
      frame.setPaint(color);
    }
  }

  /**
   * Rebuilds the preview for the selected type; with no type selected it leaves the layer empty
   * and frame unchanged.
   */
  private void updateCanvas() {
    previewCanvas.getLayer().removeAllChildren();
    ObjectType otype = (ObjectType)objectsModel.getSelectedItem();
    if (otype == null)
      return;

    switch (otype) {
    // Pipes show as a thin vertical bar, 10 by 150 at (80, 40).
    case PIPE:
      frame = PPath.createRectangle(80, 40, 10, 150);
      ((PPath)frame).setStroke(new BasicStroke(1.0f));
      break;
    // Area-like types show as a 120 by 120 square outline.
    case POLYGON:
    case WATERSOURCE:
    case FILTERSITE:
    case FERTSITE:
      frame = PPath.createRectangle(20, 30, 120, 120);
      ((PPath)frame).setStroke(new BasicStroke(1.0f));
      break;
    // Devices use ExtendedImage with their own symbol; displayAnimation and animateActionPerformed
    // keep glowing disabled for this node class.
    case DEVICE:
      frame = new ExtendedImage();
      ((ExtendedImage)frame).setImage(images.getSymbolFor(otype).getImage());
      frame.setBounds(30, 30, 120, 120);
      break;
    // Any other type is a 120-pixel circle with no outline and the type's symbol as a child image.
    default:
      frame = PPath.createEllipse(30, 30, 120, 120);
      ((PPath)frame).setStroke(null);
      previewSymbol = new PImage();
      previewSymbol.setBounds(frame.getBounds());
      frame.addChild(previewSymbol);
      // setImage sizes a Piccolo PImage to its image, so the bounds are applied again afterwards
      // to stretch the symbol over the circle.
      previewSymbol.setImage(images.getSymbolFor(otype).getImage());
      previewSymbol.setBounds(frame.getBounds());
      break;
    }
    previewCanvas.getLayer().addChild(frame);
  }

  /**
   * Stops running activities first, rebuilds the node, then applies vo; while vo is still null,
   * only the bare shape is shown.
   */
  private void updatePreview() {
    scheduler.removeAllActivities();
    updateCanvas();
    if (vo == null)
      return;

    // ExtendedImage applies the effect itself. It receives color1, whether any animation is on,
    // whether it is a flashing or glowing one, and the duration.
    if (frame instanceof ExtendedImage) {
      ((ExtendedImage)frame).setGlow(vo.getColor1(), vo.getType() != StateAnimationType.NONE, vo.getType() == StateAnimationType.GLOW_BG || vo.getType() == StateAnimationType.FLASH_BG,
          vo.getDuration());
    } else {
      switch (vo.getType()) {
      case NONE:
        frame.setPaint(null);
        break;
      case STEADY_BG:
        frame.setPaint(vo.getColor1());
        break;
      case FLASH_BG:
      // Both kinds start from white; the ColorActivity then reads its start color through
      // ThisTarget and animates toward color1.
      case GLOW_BG:
        frame.setPaint(Color.white);
        activity = new ColorActivity();
        scheduler.addActivity(activity);
        break;
      }
    }
    // Refreshes the canvas after the scene graph changed.
    previewCanvas.updateUI();
  }

  /**
   * Runs when the animation checkbox is toggled; turning it on always starts as steady, so vo gets
   * a concrete type.
   */
  private void animateActionPerformed(ActionEvent e) {
    boolean enabled = animation.isSelected();
    steady.setEnabled(enabled);
    flashing.setEnabled(enabled);
    // Glowing stays disabled for ExtendedImage frames even with animation on.
    glowing.setEnabled(enabled && !(frame instanceof ExtendedImage));
    colorBox1.setEnabled(enabled);
    colorBox2.setEnabled(enabled);
    speed.setEnabled(enabled);

    if (!enabled) {
      steady.setSelected(false);
      flashing.setSelected(false);
      glowing.setSelected(false);
      // Mode is only read when a ColorActivity is built, which never happens for NONE or
      // STEADY_BG, so 0 here does not affect the preview.
      vo.setType(StateAnimationType.NONE);
      vo.setMode(0);
    } else {
      steady.setSelected(true);
      flashing.setSelected(false);
      glowing.setSelected(false);
      // steadyActionPerformed sets the type and already redraws; the updatePreview below draws
      // once more.
      steadyActionPerformed(null);
    }

    updatePreview();
  }

  /**
   * Each mode handler enables the controls that mode uses, stores type and mode in vo and redraws;
   * steady uses color1 only.
   */
  private void steadyActionPerformed(ActionEvent e) {
    colorBox1.setEnabled(true);
    colorBox2.setEnabled(false);
    speed.setEnabled(false);
    vo.setType(StateAnimationType.STEADY_BG);
    vo.setMode(0);
    updatePreview();
  }

  /**
   * Flashing uses color1 and speed, with mode 1 for the activity.
   */
  private void flashingActionPerformed(ActionEvent e) {
    colorBox1.setEnabled(true);
    colorBox2.setEnabled(false);
    speed.setEnabled(true);
    vo.setType(StateAnimationType.FLASH_BG);
    vo.setMode(1);
    updatePreview();
  }

  /**
   * Glowing uses both colors and speed, with mode 3 for the activity.
   */
  private void glowingActionPerformed(ActionEvent e) {
    colorBox1.setEnabled(true);
    colorBox2.setEnabled(true);
    speed.setEnabled(true);
    vo.setType(StateAnimationType.GLOW_BG);
    vo.setMode(3);
    updatePreview();
  }

  private void colorBox1ActionPerformed(ActionEvent e) {
    // A null selection becomes transparent inside setColor1.
    vo.setColor1(colorBox1.getSelectedColor());
    updatePreview();
  }

  private void colorBox2ActionPerformed(ActionEvent e) {
    vo.setColor2(colorBox2.getSelectedColor());
    updatePreview();
  }

  /**
   * Maps slider values 3 to 15 onto durations 300 to 1500, for example 5 gives 500; the slider is
   * inverted, so moving it right shortens the duration.
   */
  private void speedStateChanged(ChangeEvent e) {
    vo.setDuration(speed.getValue() * 100);
    updatePreview();
  }

  /**
   * Fills the state list for the chosen type and starts from a default vo. Clearing the list also
   * clears its selection, which, if a state was selected, runs stateListValueChanged with no
   * state.
   */
  private void objectTypesActionPerformed(ActionEvent e) {
    ObjectType type = (ObjectType)objectsModel.getSelectedItem();
    statesModel.removeAllElements();
    for (Object state : MapUtils.otype2states(type)) {
      statesModel.addElement(state);
    }
    vo = new StateAnimationVO();
    updatePreview();
    // Stores the index rather than the type, for getLastSelectedIndex to restore; reset calls this
    // handler with a null event, so the index is stored then too.
    ClientPrefs.putProperty("StateAnimationDialog.selectedObjectType", String.valueOf(objectTypes.getSelectedIndex()));
  }

  /**
   * Loads the animation for the type and state pair and shows it; with no selection, the controls
   * are disabled but still show the current vo.
   */
  private void stateListValueChanged(ListSelectionEvent e) {
    ObjectType type = (ObjectType)objectsModel.getSelectedItem();
    GenericState state = (GenericState)stateList.getSelectedValue();
    if (type != null && state != null) {
      vo = map.getStateAnimation(type, state);
      displayAnimation(true);
    } else {
      displayAnimation(false);
    }
  }

  /**
   * The display flag only enables the checkbox; every other control is enabled from the checkbox's
   * own state, so false disables all of them.
   */
  private void displayAnimation(boolean display) {
    animation.setEnabled(display);
    animation.setSelected(vo.getType() != StateAnimationType.NONE);
    steady.setSelected(vo.getType() == StateAnimationType.STEADY_BG);
    steady.setEnabled(animation.isEnabled() && animation.isSelected());
    flashing.setSelected(vo.getType() == StateAnimationType.FLASH_BG);
    flashing.setEnabled(animation.isEnabled() && animation.isSelected());
    glowing.setSelected(vo.getType() == StateAnimationType.GLOW_BG);
    glowing.setEnabled(animation.isEnabled() && animation.isSelected() && !(frame instanceof ExtendedImage));
    colorBox1.setSelectedColor(vo.getColor1());
    colorBox1.setEnabled(animation.isEnabled() && animation.isSelected());
    colorBox2.setSelectedColor(vo.getColor2());
    colorBox2.setEnabled(animation.isEnabled() && animation.isSelected() && vo.getType() == StateAnimationType.GLOW_BG);
    // setValue fires speedStateChanged when the value changes, which rewrites duration as value
    // times 100. For example, a stored 650 shows as 6 and becomes 600, and 2000 is clamped to 15
    // and becomes 1500.
    speed.setValue((int)vo.getDuration() / 100);
    speed.setEnabled(animation.isEnabled() && animation.isSelected());
    updatePreview();
  }

  /**
   * Commits through the map, marks the dialog committed for isCommitted, and stops the preview
   * before closing.
   */
  private void okButtonActionPerformed(ActionEvent e) {
    StateAnimationMap.getInstance().commit();
    committed = true;
    scheduler.removeAllActivities();
    dispose();
  }

  /**
   * Because the dialog is modal, callers can check this after setVisible(true) returns.
   */
  public boolean isCommitted() {
    return committed;
  }

  /**
   * Same path as Escape: rolls back through the map before closing.
   */
  private void cancelButtonActionPerformed(ActionEvent e) {
    StateAnimationMap.getInstance().rollback();
    committed = false;
    scheduler.removeAllActivities();
    dispose();
  }

  /**
   * Asks the map for defaults, then reruns the type handler to reload the states and reset vo and
   * the preview.
   */
  private void resetButtonActionPerformed(ActionEvent e) {
    StateAnimationMap.getInstance().createDefaults();
    objectTypesActionPerformed(null);
  }

  /**
   * Builds and lays out all widgets and wires each one to its handler; listeners are added after
   * each widget's initial setters, so those setters trigger no handler.
   */
  private void initComponents() {
    // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
    dialogPane = new JPanel();
    contentPanel = new JPanel();
    label1 = new JLabel();
    separator1 = new JSeparator();
    panel1 = new JPanel();
    label2 = new JLabel();
    objectTypes = new JComboBox();
    scrollPane2 = new JScrollPane();
    stateList = new JList();
    panel2 = new JPanel();
    label3 = new JLabel();
    label4 = new JLabel();
    panel3 = new JPanel();
    animation = new JCheckBox();
    steady = new JRadioButton();
    flashing = new JRadioButton();
    glowing = new JRadioButton();
    label5 = new JLabel();
    colorBox1 = new ColorComboBox();
    label6 = new JLabel();
    colorBox2 = new ColorComboBox();
    label7 = new JLabel();
    speed = new JSlider();
    previewPanel = new JPanel();
    buttonBar = new JPanel();
    resetButton = new JButton();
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
        // Left column holds the type and state pickers, right column the editor and the preview;
        // row 1 is the heading and row 2 the separator.
        contentPanel.setLayout(new FormLayout(
            "default:grow, 10dlu, default:grow",
            "default, 10dlu, fill:default:grow"));
        contentPanel.add(label1, cc.xywh(1, 1, 3, 1));
        contentPanel.add(separator1, cc.xywh(1, 2, 3, 1, CellConstraints.DEFAULT, CellConstraints.CENTER));

        //======== panel1 ========
        {
          // Label, type combo, then the state list taking the remaining height.
          panel1.setLayout(new FormLayout(
              "150px:grow",
              "default, $rgap, default, $lgap, fill:default:grow"));
          panel1.add(label2, cc.xy(1, 1));

          //---- objectTypes ----
          objectTypes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              objectTypesActionPerformed(e);
            }
          });
          panel1.add(objectTypes, cc.xy(1, 3));

          //======== scrollPane2 ========
          {

            //---- stateList ----
            stateList.addListSelectionListener(new ListSelectionListener() {
              public void valueChanged(ListSelectionEvent e) {
                stateListValueChanged(e);
              }
            });
            scrollPane2.setViewportView(stateList);
          }
          panel1.add(scrollPane2, cc.xy(1, 5));
        }
        contentPanel.add(panel1, cc.xy(1, 3));

        //======== panel2 ========
        {
          panel2.setBorder(null);
          panel2.setLayout(new FormLayout(
              "default:grow, 10dlu, default:grow",
              "default, $lgap, fill:default:grow"));
          panel2.add(label3, cc.xy(1, 1));
          panel2.add(label4, cc.xy(3, 1));

          //======== panel3 ========
          {
            panel3.setBorder(new DropShadowBorder(Color.black, 10, 0.5f, 12, true, true, true, true));
            // The row spec expands to 13 rows, so controls sit on the odd rows 1 through 13 with
            // gaps between them.
            panel3.setLayout(new FormLayout(
                "3dlu, default, $lcgap, 100px:grow, 5dlu",
                "6*(default, $lgap), default"));

            //---- animation ----
            animation.setEnabled(false);
            // Like the other editor controls, it starts disabled; displayAnimation enables it once
            // a state is selected.
            animation.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                animateActionPerformed(e);
              }
            });
            panel3.add(animation, cc.xywh(2, 1, 3, 1));

            //---- steady ----
            steady.setEnabled(false);
            steady.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                steadyActionPerformed(e);
              }
            });
            panel3.add(steady, cc.xywh(2, 3, 3, 1));

            //---- flashing ----
            flashing.setEnabled(false);
            flashing.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                flashingActionPerformed(e);
              }
            });
            panel3.add(flashing, cc.xywh(2, 5, 3, 1));

            //---- glowing ----
            glowing.setEnabled(false);
            glowing.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                glowingActionPerformed(e);
              }
            });
            panel3.add(glowing, cc.xywh(2, 7, 3, 1));
            panel3.add(label5, cc.xy(2, 9));

            //---- colorBox1 ----
            colorBox1.setEnabled(false);
            colorBox1.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                colorBox1ActionPerformed(e);
              }
            });
            panel3.add(colorBox1, cc.xy(4, 9));
            panel3.add(label6, cc.xy(2, 11));

            //---- colorBox2 ----
            colorBox2.setEnabled(false);
            colorBox2.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                colorBox2ActionPerformed(e);
              }
            });
            panel3.add(colorBox2, cc.xy(4, 11));
            panel3.add(label7, cc.xy(2, 13));

            //---- speed ----
            speed.setPaintLabels(true);
            speed.setPaintTicks(true);
            speed.setSnapToTicks(true);
            // The maximum is raised before the value and minimum are set, so 5 stays in range; the
            // final range 3 to 15 maps to durations 300 to 1500.
            speed.setMaximum(15);
            speed.setValue(5);
            speed.setEnabled(false);
            speed.setMinimum(3);
            // Inverted puts the largest value, 15, and so the longest duration, at the left end.
            speed.setInverted(true);
            speed.addChangeListener(new ChangeListener() {
              public void stateChanged(ChangeEvent e) {
                speedStateChanged(e);
              }
            });
            panel3.add(speed, cc.xy(4, 13));
          }
          panel2.add(panel3, cc.xy(1, 3));

          //======== previewPanel ========
          {
            previewPanel.setBorder(new DropShadowBorder(Color.gray, 10, 0.5f, 12, true, true, true, true));
            // The constructor adds the preview canvas to this panel's single cell.
            previewPanel.setLayout(new FormLayout("160px:grow", "fill:default:grow"));
          }
          panel2.add(previewPanel, cc.xy(3, 3));
        }
        contentPanel.add(panel2, cc.xy(3, 3));
      }
      dialogPane.add(contentPanel, BorderLayout.CENTER);

      //======== buttonBar ========
      {
        buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
        // Reset sits at the left; the glue pushes OK and Cancel to the right edge.
        buttonBar.setLayout(new FormLayout(
            "default, $glue, $button, $rgap, $button",
            "pref"));

        //---- resetButton ----
        resetButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            resetButtonActionPerformed(e);
          }
        });
        buttonBar.add(resetButton, cc.xy(1, 1));

        //---- okButton ----
        okButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            okButtonActionPerformed(e);
          }
        });
        buttonBar.add(okButton, cc.xy(3, 1));

        //---- cancelButton ----
        cancelButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            cancelButtonActionPerformed(e);
          }
        });
        buttonBar.add(cancelButton, cc.xy(5, 1));
      }
      dialogPane.add(buttonBar, BorderLayout.SOUTH);
    }
    contentPane.add(dialogPane, BorderLayout.CENTER);

    //---- buttonGroup1 ----
    ButtonGroup buttonGroup1 = new ButtonGroup();
    // Grouping makes the three mode buttons mutually exclusive.
    buttonGroup1.add(steady);
    buttonGroup1.add(flashing);
    buttonGroup1.add(glowing);
    // JFormDesigner - End of component initialization  //GEN-END:initComponents

    // JFormDesigner - Initial Localization initialization  //GEN-BEGIN:initI18n
    initComponentsI18n();
    // JFormDesigner - End of Localization initialization  //GEN-END:initI18n
    pack();
    // The position is computed from the packed size; the constructor's later setSize keeps the
    // top-left corner where it is.
    setLocationRelativeTo(getOwner());
  }

  /**
   * Sets every visible text from the localizer's bundle, using keys of the form
   * StateAnimationDialog.<field>.text; ResourceBundle.getString throws MissingResourceException
   * for an absent key.
   */
  private void initComponentsI18n() {
    // JFormDesigner - Component i18n initialization - DO NOT MODIFY  //GEN-BEGIN:initI18n
    ResourceBundle bundle = i18n.getBundle();
    setTitle(bundle.getString("StateAnimationDialog.this.title"));
    label1.setText(bundle.getString("StateAnimationDialog.label1.text"));
    label2.setText(bundle.getString("StateAnimationDialog.label2.text"));
    label3.setText(bundle.getString("StateAnimationDialog.label3.text"));
    label4.setText(bundle.getString("StateAnimationDialog.label4.text"));
    animation.setText(bundle.getString("StateAnimationDialog.animation.text"));
    steady.setText(bundle.getString("StateAnimationDialog.steady.text"));
    flashing.setText(bundle.getString("StateAnimationDialog.flashing.text"));
    glowing.setText(bundle.getString("StateAnimationDialog.glowing.text"));
    label5.setText(bundle.getString("StateAnimationDialog.label5.text"));
    label6.setText(bundle.getString("StateAnimationDialog.label6.text"));
    label7.setText(bundle.getString("StateAnimationDialog.label7.text"));
    resetButton.setText(bundle.getString("StateAnimationDialog.resetButton.text"));
    okButton.setText(bundle.getString("StateAnimationDialog.okButton.text"));
    cancelButton.setText(bundle.getString("StateAnimationDialog.cancelButton.text"));
    // JFormDesigner - End of Localization initialization  //GEN-END:initI18n
  }

  // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
  private JPanel dialogPane;
  private JPanel contentPanel;
  private JLabel label1;
  private JSeparator separator1;
  private JPanel panel1;
  private JLabel label2;
  /**
   * The combo, the list and the editor controls below are the widgets the handlers read; the
   * labels and panels only serve the layout.
   */
  private JComboBox objectTypes;
  private JScrollPane scrollPane2;
  private JList stateList;
  private JPanel panel2;
  private JLabel label3;
  private JLabel label4;
  private JPanel panel3;
  private JCheckBox animation;
  private JRadioButton steady;
  private JRadioButton flashing;
  private JRadioButton glowing;
  private JLabel label5;
  private ColorComboBox colorBox1;
  private JLabel label6;
  private ColorComboBox colorBox2;
  private JLabel label7;
  private JSlider speed;
  private JPanel previewPanel;
  private JPanel buttonBar;
  private JButton resetButton;
  private JButton okButton;
  private JButton cancelButton;
  // JFormDesigner - End of variables declaration  //GEN-END:variables
}
