/*
 * Lists the weather stations of the edited image in a table and lets the user add, edit and remove
 * them. Every change is made on editor.getModel(), and the table's ModelWeather view model is then
 * reloaded so the rows match. Add opens a popup menu. PESSL goes through a station id prompt and
 * then a sensor mapping dialog. DAVIS is offered only while the model has none. Each add or edit
 * first checks canAddSensors with the sensor count it needs, and double-clicking a PESSL row
 * reopens its mapping dialog.
 */
package com.evreto.dream.imagemaker;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.CellSpanTable;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.SiteType;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.actions.PesslStationPrompt;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.PesslSensorsDialog;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.imagemaker.models.WeatherStationModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Provides the interface to acquiring weather station for editable image. 
 *
 */
public class PanelWeather extends PanelBase {

	/**
	 * Table model for the stations; it stays null until the constructor finishes initComponents
	 * and initIcons, which is why pageEventFired checks it.
	 */
	private ModelWeather viewModel;
    private JPanel panel1;
    private JButton add;
    private JButton remove;
    private JButton removeAll;
    private JScrollPane scrollPane1;
    private CellSpanTable table;
	
    public PanelWeather() {
        initComponents();
        initIcons();
        
        // Built only after the table exists, because initComponents creates the table with its
        // default model.
        viewModel = new ModelWeather();
        table.setModel(viewModel);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        // Selection is by whole rows, which removeActionPerformed reads through getSelectedRows.
        table.setNonContiguousCellSelection(false);
        table.getTableHeader().setReorderingAllowed(false);
        
        // Rows are twice the font size, so a 12 point font gives 24 pixel rows; the header below
        // is given the same height.
        table.setRowHeight(table.getFont().getSize() * 2);
        table.getTableHeader().setPreferredSize(
        		new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
        // Cell editing starts only on a double click, the same gesture the mouse listener below
        // uses to open the PESSL mapping dialog.
        table.setClickCountToStart(2);
        // Swing client property that ends a running cell edit when the table loses focus, so typed
        // values are not left in the editor.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        
    	// The default header is replaced by one that shows filter icons but has auto filtering
    	// switched off. Its preferred size is set again because the header set earlier is
    	// discarded.
    	AutoFilterTableHeader header = new AutoFilterTableHeader(table);
    	header.setShowFilterIcon(true);
    	header.setAllowMultipleValues(false);
    	header.setAutoFilterEnabled(false);
    	header.setReorderingAllowed(false);
    	header.setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
        table.setTableHeader(header);
        table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Single clicks only select; only a double click tries to edit the station in the
				// selected row.
				if (e.getClickCount() == 2) {
					editStation();
				}
			}
        });
         
        // avoid showing empty filler space below the table
        int height = table.getRowCount() * table.getRowHeight() + table.getRowHeight() * 2;
        // Height is the rows plus two more row heights; for example 3 rows of 24 pixels give 72 +
        // 48 = 120. The width of 10 is a minimum that the parent layout widens.
        setPreferredSize(new Dimension(10, height));
        Tables.packTable(table, 2);
        
        // The clipboard helper attaches itself to the table; no reference to it is kept here.
        new TableClipboard(table);
    }

	@Override
    public String getTitle() {
        return "Weather stations";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getHelp() {
        return "";
    }

    /**
     * The selected rows are turned into station models in one call before any removal, so removing
     * stations cannot shift the indices being read. The table is then reloaded once.
     */
    @SuppressWarnings("unused") private void removeActionPerformed(ActionEvent e) {
    	log.info("removing selected weather stations");
		for (WeatherStationModel station : viewModel.getStations(table.getSelectedRows())) {
			editor.getModel().removeWeatherStation(station);
		}
		viewModel.reload(true);
	}

	@SuppressWarnings("unused") private void removeAllActionPerformed(ActionEvent e) {
		log.info("removing all weather stations");
		// Every station currently listed by the view model is removed from the editor model,
		// followed by a single reload.
		for (WeatherStationModel station : viewModel.getStations()) {
			editor.getModel().removeWeatherStation(station);
		}
		viewModel.reload(true);
	}
	
    @Override
    public void pageEventFired(PageEvent e) {
        // PAGE_OPENED is skipped while viewModel is still null. For PAGE_CLOSED, a running cell
        // edit is stopped so its value reaches the model instead of staying in the editor. The
        // local editor here shadows the editor field.
        if (e.getID() == PageEvent.PAGE_OPENED && viewModel != null) {
            page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
            page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
            viewModel.reload(false);
            log.info(String.format("current page is '%s'", getTitle()));
            
        } else if (e.getID() == PageEvent.PAGE_CLOSED) {
        	CellEditor editor = table.getCellEditor();
        	if (editor != null) editor.stopCellEditing();
        }
    }

    /**
     * For PESSL, the mapping dialog for the given id must be accepted, and the model must have
     * room for that many sensors. Otherwise the method returns without adding anything or
     * reloading. Other types always request the fixed DAVIS related sensor set and pass a null
     * mapping. The table is reloaded only after a station has been added.
     */
    private void addStation(SiteType type, String sid) {
    	if (type.equals(SiteType.PESSL) == true) {
    		// PESSL specific weather station
        	PesslSensorsDialog dlg = new PesslSensorsDialog(sid);
			dlg.setModal(true);
			dlg.setVisible(true);
			if (dlg.isAccepted() == false) {
				return;
			}
			if (editor.getModel().canAddSensors(dlg.getMapping().size()) == false) {
	        	Dialogs.warn(dlg, "msg.common.WARN_TOO_MANY_SENSORS", "msg.common.FAILURE");
				return;
			}
			editor.getModel().addWeatherStation(type, sid, dlg.getMapping());
    	} else {
    		// other station types use the DAVIS related sensors
			if (editor.getModel().canAddSensors(SensorType.toDavisRelated().size()) == false) {
	        	Dialogs.warn(this, "msg.common.WARN_TOO_MANY_SENSORS", "msg.common.FAILURE");
				return;
			}
			editor.getModel().addWeatherStation(type, sid, null);
    	}
		viewModel.reload(true);
    }

    @SuppressWarnings("unused") private void addActionPerformed(ActionEvent e) {
    	// This local variable shadows the images field that initIcons uses; the menu icons come
    	// from the Context instance.
    	Images images = Context.getImages();
    	
    	JPopupMenu menu = new JPopupMenu();
    	JMenuItem item = new JMenuItem("PESSL Instruments", images.getIconFor(SiteType.PESSL));
    	item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
		    	// The prompt subclass supplies the station id through callback, which adds the
		    	// station only after the prompt has produced an id.
		    	new PesslStationPrompt(PanelWeather.this) {
	
					@Override
					protected void callback(String sid) {
						addStation(SiteType.PESSL, sid);
					}
		    	}.execute();
			}
		});
    	menu.add(item);
    	
    	// The DAVIS entry appears only while the model has no DAVIS station, which keeps it to at
    	// most one.
    	if (editor.getModel().hasDavis() == false) {
	    	item = new JMenuItem("DAVIS", images.getIconFor(ObjectType.DAVIS));
	    	item.addActionListener(new ActionListener() {
	        	
				@Override
				public void actionPerformed(ActionEvent e) {
					addStation(SiteType.DAVIS, "DAVIS");
				}
			});
	    	menu.add(item);
    	}
    	// The menu opens directly below the clicked button, at x 0 and y equal to the button
    	// height; the event source is cast to JComponent for this.
    	menu.show((JComponent) e.getSource(), 0, ((JComponent) e.getSource()).getHeight()); 
    }
    
    /**
     * Only PESSL stations can be edited. A missing station, or any other type, leaves the method
     * without action. The dialog is filled with the station's current mapping, and the model is
     * updated and the table reloaded only when the dialog is accepted and the sensor check passes.
     */
    private void editStation() {
    	WeatherStationModel station = viewModel.getStation(table.getSelectedRow());
    	if (station == null || station.getType().equals(SiteType.PESSL) == false) {
    		return;
    	}
    	PesslSensorsDialog dlg = new PesslSensorsDialog(station.getId(), station.getMapping());
		dlg.setModal(true);
		dlg.setVisible(true);
		if (dlg.isAccepted() == true) {
			if (editor.getModel().canAddSensors(dlg.getMapping().size()) == false) {
	        	Dialogs.warn(dlg, "msg.common.WARN_TOO_MANY_SENSORS", "msg.common.FAILURE");
				return;
			}
			editor.getModel().updateWeatherStation(station, dlg.getMapping());
			viewModel.reload(true);
		}
    }

    private void initIcons() {
		add.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
		remove.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
		removeAll.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
    }
    
	/**
	 * The outer layout puts the button row at row 2 and the table at row 4, which takes the
	 * remaining height. In panel1 the leading glue column pushes the buttons to the right; they
	 * sit in columns 4 to 6, leaving column 3 empty.
	 */
	private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        panel1 = new JPanel();
        add = new JButton();
        remove = new JButton();
        removeAll = new JButton();
        scrollPane1 = new JScrollPane();
        table = new CellSpanTable();

        //======== this ========
        CellConstraints cc = new CellConstraints();
        setLayout(new FormLayout(
            "$rgap, default:grow, $rgap",
            "$rgap, default, $lgap, fill:default:grow, $rgap"));

        //======== panel1 ========
        {
            panel1.setLayout(new FormLayout(
                "$glue, $lcgap, 4*(default)",
                "default"));

            //---- add ----
            add.setText("Add weather station");
            add.addActionListener(new ActionListener() {
                @Override public void actionPerformed(ActionEvent e) {
                    addActionPerformed(e);
                }
            });
            panel1.add(add, cc.xy(4, 1));

            //---- remove ----
            remove.setText("Remove selected");
            remove.addActionListener(new ActionListener() {
                @Override public void actionPerformed(ActionEvent e) {
                    removeActionPerformed(e);
                }
            });
            panel1.add(remove, cc.xy(5, 1));

            //---- removeAll ----
            removeAll.setText("Remove All");
            removeAll.addActionListener(new ActionListener() {
                @Override public void actionPerformed(ActionEvent e) {
                    removeAllActionPerformed(e);
                }
            });
            panel1.add(removeAll, cc.xy(6, 1));
        }
        add(panel1, cc.xy(2, 2));

        //======== scrollPane1 ========
        {
            scrollPane1.setViewportView(table);
        }
        add(scrollPane1, cc.xy(2, 4));
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }
}
