/*
 * Shows a modal Swing dialog in which the user picks one image field through three linked combo
 * boxes: object type, then object, then field. The constructor builds the layout and key bindings
 * first. If the context has an image, it then filters that image's objects and fields into two
 * ordered maps, loads the combos from them, preselects an earlier choice and sets the OK button
 * state. Each combo starts with a placeholder entry, and choosing an item refills the next combo
 * down. After the modal dialog closes, the caller reads isAccepted and getSelectedField.
 */
package com.evreto.dream.console.dialogs;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.ImageSatelliteObjectsFilter;
import com.evreto.dream.console.renderers.FieldListRenderer;
import com.evreto.dream.console.renderers.ObjectListRenderer;
import com.evreto.dream.console.renderers.ObjectTypeListRenderer;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.ImageSatelliteFieldsFilter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class SatelliteFieldDialog extends JDialog
{
  /**
   * Each of the three models holds the NONE placeholder as its first element, followed by the real
   * entries.
   */
  private DefaultComboBoxModel typesModel;
  private DefaultComboBoxModel objectsModel;
  private DefaultComboBoxModel fieldsModel;
  /**
   * Holds only types that have at least one object with at least one accepted field, in insertion
   * order, so combo order follows the filter's type order.
   */
  private Map<ObjectType, Set<DeviceObject>> type2objects;
  private Map<DeviceObject, Set<ImageField>> object2fields;
  /**
   * Stays null if OK is pressed while all three combos show NONE.
   */
  private ImageField selectedField;
  /**
   * Set only by the OK path; Cancel and Escape leave it false.
   */
  private boolean accepted;
  /**
   * Compared with equals in the isXNone checks, so the combos can mix this string with domain
   * objects.
   */
  private static final String NONE = " - ";

  /**
   * fieldAttrs is read as object key parts at indexes 0 and 1 and a field key at index 2. With no
   * current image, the method returns after initComponents, which has already packed the dialog.
   */
  public SatelliteFieldDialog(List<Integer> fieldAttrs)
  {
    super((Frame)null);
    
    initComponents();
    wireupKeyStrokes();
    
    DeviceImage image = Context.getImage();
    
    if (image == null)
      return;
    
    
    prepareData(image);
    populateCombos();
    // Must follow populateCombos, because it selects items in the models built there and relies on
    // the item listeners to refill the lower combos.
    restoreCombosState(fieldAttrs);
    updateOkButtonState();
    
    pack();
  }

  /**
   * Filters in three nested levels. A field is kept if the field filter accepts it, an object is
   * kept only if it keeps at least one field, and a type is kept only if it keeps at least one
   * object. For example, a type with two objects, one of which has no accepted fields, is listed
   * with only the other object.
   */
  private void prepareData(DeviceImage image)
  {
    type2objects = Maps.newLinkedHashMap();
    object2fields = Maps.newLinkedHashMap();
    
    ImageSatelliteObjectsFilter objectFilter = new ImageSatelliteObjectsFilter(Context.getCurrentTarget());
    ImageSatelliteFieldsFilter fieldFilter = new ImageSatelliteFieldsFilter();
    
    for (ObjectType type : ImageSatelliteObjectsFilter.getTypes())
    {
      // The objects filter is built for the current target and checks both types and individual
      // object ids.
      if (!objectFilter.accept(type))
        continue;
      
      Set<DeviceObject> objects = Sets.newLinkedHashSet();
      List<DeviceObject> list = image.getObjects(type);
      
      for (DeviceObject object : list)
      {
        if (!objectFilter.accept(object.getId()))
          continue;
        
        Set<ImageField> fields = Sets.newLinkedHashSet();
        
        for (ImageField field : object.getFields().values())
        {
          if (!fieldFilter.accept(field))
            continue;
          
          fields.add(field);
        }
        
        // Dropping objects and types with no fields means no selectable path in the combos ends in
        // an empty list.
        if (!fields.isEmpty())
        {
          object2fields.put(object, fields);
          objects.add(object);
        }
      }
      
      if (!objects.isEmpty())
        type2objects.put(type, objects);
    }
  }

  @SuppressWarnings("unchecked")
  private void populateCombos()
  {
    typesModel = new DefaultComboBoxModel();
    typesModel.addElement(NONE);
    typesModel.addAll(type2objects.keySet());
    typesCombo.setModel(typesModel);
    typesCombo.setRenderer(new ObjectTypeListRenderer());
    typesCombo.setSelectedItem(NONE);
    
    objectsModel = new DefaultComboBoxModel();
    objectsModel.addElement(NONE);
    objectsCombo.setModel(objectsModel);
    objectsCombo.setRenderer(new ObjectListRenderer(ObjectListRenderer.SHOW_BOTH, true));
    objectsCombo.setSelectedItem(NONE);
    
    fieldsModel = new DefaultComboBoxModel();
    fieldsModel.addElement(NONE);
    fieldsCombo.setModel(fieldsModel);
    fieldsCombo.setRenderer(new FieldListRenderer());
    fieldsCombo.setSelectedItem(NONE);
    
    // Only SELECTED events are handled, so the DESELECTED event for the previous item does not
    // cause a second refill.
    typesCombo.addItemListener(e -> {
      if (e.getStateChange() == ItemEvent.SELECTED)
      {
        objectsModel.removeAllElements();
        objectsModel.addElement(NONE);
        
        if (!isTypeNone())
        {
          ObjectType type = (ObjectType)typesCombo.getSelectedItem();
          // The lookup cannot return null, because typesModel only holds NONE and keys of
          // type2objects, and NONE is excluded above.
          objectsModel.addAll(type2objects.get(type));
        }
        
        objectsCombo.setSelectedItem(NONE);
        updateOkButtonState();
      }
    });
    
    objectsCombo.addItemListener(e -> {
      if (e.getStateChange() == ItemEvent.SELECTED)
      {
        fieldsModel.removeAllElements();
        fieldsModel.addElement(NONE);
        
        if (!isObjectNone())
        {
          DeviceObject object = (DeviceObject)objectsCombo.getSelectedItem();
          fieldsModel.addAll(object2fields.get(object));
        }
        
        fieldsCombo.setSelectedItem(NONE);
        updateOkButtonState();
      }
    });
    
    fieldsCombo.addItemListener(e -> {
      if (e.getStateChange() == ItemEvent.SELECTED)
      {
        updateOkButtonState();
      }
    });
  }

  /**
   * With fewer than three attributes, all combos stay at NONE. Given [a, b, c], the object ID is
   * built from the current target, a and b. Its type must be listed, or nothing is preselected.
   */
  private void restoreCombosState(List<Integer> fieldAttrs)
  {
    if (fieldAttrs.size() < 3)
      return;
    
    ID oid = new ID(Context.getCurrentTarget(), fieldAttrs.get(0), fieldAttrs.get(1));
    
    ObjectType type = oid.getType();
    
    if (!containsType(type))
      return;
    
    // Selecting the type fires the listener that refills objectsModel, so the containsObject check
    // below searches the objects of that type.
    typesCombo.setSelectedItem(type);
    // The object comes from the context rather than the prepared map, so it is preselected only if
    // it is equal to an entry now in objectsModel.
    DeviceObject object = Context.getObject(oid);
    objectsCombo.setSelectedItem(containsObject(object) ? object : NONE);
    // Selecting the object has already refilled fieldsModel, so the field is matched against that
    // object's accepted fields.
    ImageField field = (object != null) ? object.getField(fieldAttrs.get(2)) : null;
    fieldsCombo.setSelectedItem(containsField(field) ? field : NONE);
  }

  /**
   * getIndexOf returns -1 for an absent element, so these checks are plain membership tests on the
   * current model contents.
   */
  private boolean containsType(ObjectType type)
  {
    return typesModel.getIndexOf(type) > -1;
  }

  private boolean containsObject(DeviceObject object)
  {
    return objectsModel.getIndexOf(object) > -1;
  }
  
  private boolean containsField(ImageField field)
  {
    return fieldsModel.getIndexOf(field) > -1;
  }
  
  /**
   * OK is allowed when all three combos are set or all three are NONE. A partial choice, such as a
   * type chosen with the object still at NONE, disables it.
   */
  private void updateOkButtonState()
  {
    boolean nonSelected = (isTypeNone() && isObjectNone() && isFieldNone());
    boolean allSelected = (!isTypeNone() && !isObjectNone() && !isFieldNone());
    
    okButton.setEnabled(nonSelected || allSelected);
  }

  private boolean isTypeNone()
  {
    return NONE.equals(typesCombo.getSelectedItem());
  }
  
  private boolean isObjectNone()
  {
    return NONE.equals(objectsCombo.getSelectedItem());
  }
  
  private boolean isFieldNone()
  {
    return NONE.equals(fieldsCombo.getSelectedItem());
  }
  
  public boolean isAccepted()
  {
    return accepted;
  }
  
  public ImageField getSelectedField()
  {
    return selectedField;
  }

  private void wireupKeyStrokes()
  {
    // The bindings use WHEN_IN_FOCUSED_WINDOW on the root pane, so they fire even while a combo
    // has focus.
    InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    
    KeyStroke stroke1 = KeyStroke.getKeyStroke("ESCAPE");
    inputMap.put(stroke1, "ESCAPE");
    rootPane.getActionMap().put("ESCAPE", new AbstractAction()
    {
      public void actionPerformed(ActionEvent arg0) {
        cancelButtonActionPerformed(null);
      }
    });
    
    KeyStroke stroke2 = KeyStroke.getKeyStroke("ENTER");
    inputMap.put(stroke2, "ENTER");
    rootPane.getActionMap().put("ENTER", new AbstractAction()
    {
      public void actionPerformed(ActionEvent arg0) {
        // Enter checks the same enabled state as the button, so a partial selection cannot be
        // confirmed from the keyboard.
        if (okButton.isEnabled())
          okButtonActionPerformed(null);
      }
    });
  }
  
  /**
   * If all three are NONE, the dialog is accepted with a null field, which lets the caller tell
   * "cleared" apart from "cancelled".
   */
  private void okButtonActionPerformed(ActionEvent e)
  {
    if (!isFieldNone())
      selectedField = (ImageField)fieldsCombo.getSelectedItem();
    
    accepted = true;
    dispose();
  }

  private void cancelButtonActionPerformed(ActionEvent e) {
    dispose();
  }

  /**
   * This fixed size replaces the preferred size of the content, so pack always gives 300 by 250
   * whatever sizes the inner panels ask for.
   */
  @Override
  public Dimension getPreferredSize()
  {
    return new Dimension(300, 250);
  }
  
  private void initComponents()
  {
    ResourceBundle bundle = ResourceBundle.getBundle("i18n.console");
    dialogPane = new JPanel();
    contentPanel = new JPanel();
    label1 = new JLabel();
    typesCombo = new JComboBox();
    label2 = new JLabel();
    objectsCombo = new JComboBox();
    label3 = new JLabel();
    fieldsCombo = new JComboBox();
    buttonBar = new JPanel();
    okButton = new JButton();
    cancelButton = new JButton();
    
    CellConstraints cc = new CellConstraints();
    
    setModal(true);
    setTitle("Object field selection");
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    
    dialogPane.setBorder(Borders.DIALOG_BORDER);
    dialogPane.setPreferredSize(new Dimension(85, 202));
    dialogPane.setMinimumSize(new Dimension(85, 166));
    dialogPane.setLayout(new BorderLayout());
    
    contentPanel.setMinimumSize(new Dimension(83, 127));
    contentPanel.setPreferredSize(new Dimension(83, 178));
    contentPanel.setOpaque(false);
    // The row spec expands to eleven rows: five pairs of a default row and a gap row, then one
    // more default row. Components sit in the odd rows 1, 3, 5, 7, 9 and 11, and the even rows are
    // gaps.
    contentPanel.setLayout(new FormLayout("default:grow", "5*(default, $lgap), default"));
    
    // The label texts come from the i18n.console resource bundle, while the title and button texts
    // are fixed strings.
    label1.setText(bundle.getString("SatelliteFieldDialog.label1.text"));
    label1.setPreferredSize(new Dimension(81, 14));
    label1.setMinimumSize(new Dimension(81, 14));
    label1.setMaximumSize(new Dimension(32767, 32767));
    contentPanel.add(label1, cc.xy(1, 1));
    
    typesCombo.setPreferredSize(new Dimension(81, 24));
    typesCombo.setMinimumSize(new Dimension(81, 20));
    contentPanel.add(typesCombo, cc.xy(1, 3));
    
    label2.setText(bundle.getString("SatelliteFieldDialog.label2.text"));
    label2.setMaximumSize(new Dimension(32767, 32767));
    label2.setMinimumSize(new Dimension(81, 14));
    label2.setPreferredSize(new Dimension(81, 14));
    contentPanel.add(label2, cc.xy(1, 5));
    
    objectsCombo.setPreferredSize(new Dimension(81, 24));
    objectsCombo.setMinimumSize(new Dimension(81, 20));
    contentPanel.add(objectsCombo, cc.xy(1, 7));
    
    label3.setText(bundle.getString("SatelliteFieldDialog.label3.text"));
    label3.setMaximumSize(new Dimension(32767, 32767));
    label3.setMinimumSize(new Dimension(81, 14));
    label3.setPreferredSize(new Dimension(81, 14));
    contentPanel.add(label3, cc.xy(1, 9));
    
    fieldsCombo.setMinimumSize(new Dimension(81, 20));
    fieldsCombo.setPreferredSize(new Dimension(81, 24));
    contentPanel.add(fieldsCombo, cc.xy(1, 11));
    
    dialogPane.add(contentPanel, BorderLayout.CENTER);
    
    buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
    // A glue column pushes the two buttons to the right. OK goes in column 2, and Cancel in column
    // 4 after a related gap.
    buttonBar.setLayout(new FormLayout("$glue, $button, $rgap, $button", "pref"));
    
    okButton.setText("OK");
    okButton.addActionListener(e -> okButtonActionPerformed(e));
    buttonBar.add(okButton, cc.xy(2, 1));
    
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(e -> cancelButtonActionPerformed(e));
    buttonBar.add(cancelButton, cc.xy(4, 1));
    
    dialogPane.add(buttonBar, BorderLayout.SOUTH);
    contentPane.add(dialogPane, BorderLayout.CENTER);
    pack();
    setLocationRelativeTo(getOwner());
  }

  /**
   * All of these are created in initComponents, which the constructor calls before any other
   * method reads them.
   */
  private JPanel dialogPane;
  private JPanel contentPanel;
  private JLabel label1;
  private JComboBox typesCombo;
  private JLabel label2;
  private JComboBox objectsCombo;
  private JLabel label3;
  private JComboBox fieldsCombo;
  private JPanel buttonBar;
  private JButton okButton;
  private JButton cancelButton;
}
