/*
 * Shows the contacts of one device in an editable table whose data comes from a ContactsModel. The
 * constructor builds the Swing components, attaches the model, then sets up selection, editing and
 * column widths. A caller passes the device through setTarget, which forwards it to the model.
 */
package com.evreto.dream.console.prefs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellStyleTable;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.IconizedTableHeaderRenderer;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.TableClipboard;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

public class ContactsPanel extends JPanel
{
   private ID               deviceID;
   private ContactsModel      model;

   public ContactsPanel()
   {
      // Must run first, because it creates the table that every following line configures.
      initComponents();
      model = new ContactsModel();
      table.setModel(model);
      // Cell editing starts only on a double click.
      table.setClickCountToStart(2);
      table.getTableHeader().setReorderingAllowed(false);
      table.setColumnSelectionAllowed(true);
      table.setRowSelectionAllowed(true);
      table.setNonContiguousCellSelection(false);
      // This standard Swing client property makes the table stop editing when it loses focus.
      table.putClientProperty("terminateEditOnFocusLost",Boolean.TRUE);
      TableColumnModel columns = table.getColumnModel();
      // Setting the same minimum and maximum fixes the first column at 30 pixels.
      columns.getColumn(0).setMaxWidth(30);
      columns.getColumn(0).setMinWidth(30);
      Images images = Context.getImages();
      ImageIcon  editIcon  = images.getImage("/fonts/fa-pencil.16.90.90.90");
      IconizedTableHeaderRenderer hr = new IconizedTableHeaderRenderer(editIcon);
      // Only the header of the third column gets the icon renderer.
      columns.getColumn(2).setHeaderRenderer(hr);
      new TableClipboard(table);
   }
   
   /**
    * Call this after construction; the model receives the same ID that the panel keeps.
    */
   public void setTarget( ID id )
   {
      deviceID = id;
      model.setTarget(deviceID);
   }
   
   private void initComponents()
   {
      panel1 = new JPanel();
      scrollPane1 = new JScrollPane();
      table = new CellStyleTable();
      CellConstraints cc = new CellConstraints();

      // The middle column and row grow, so the inner panel fills the space inside the gaps.
      setLayout(new FormLayout("$rgap, default:grow, $rgap", "$rgap, fill:default:grow, $rgap"));

      panel1.setLayout(new FormLayout("default:grow", "5dlu, fill:default:grow"));

      scrollPane1.setViewportView(table);

      panel1.add(scrollPane1, cc.xy(1, 2));

      add(panel1, cc.xy(2, 2));
   }

   private JPanel   panel1;
   private JScrollPane   scrollPane1;
   private CellStyleTable   table;
}
