/*
 * Configuration view where the user picks an object type from a list and edits the names and
 * user-defined IDs of that type's objects in a NamesModel table. Selecting a type in the list is
 * what loads the table: populateTypes rebuilds the list, and the resulting selection event calls
 * setObjectType and packColumns. Edits reach this view as NAME_CHANGED events carrying image
 * fields, which collect in a pending set that drives the save and undo buttons. Save writes those
 * fields to the target and undo reads them back; both then repopulate, which clears the set.
 * Target, image, connection and dealer events also repopulate and drop pending edits.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.ObjectTypeListRenderer;
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

@SuppressWarnings("serial")
public class NamesView extends ConsoleView {
	
	private Logger log = Logger.getLogger(getClass());
	/**
	 * List model of the shown object types; populateTypes replaces it on each reload.
	 */
	private DefaultComboBoxModel typesModel;
	private NamesModel namesModel;
	/**
	 * Image fields edited since the last save, undo or reload; a non-empty set means the view is
	 * dirty.
	 */
	private Set<ImageField> changes;
	private Localizer i18n = Context.getBean(Localizer.class);

	@Override
	public void prepareToDisplay() {
		// Runs once; later calls return at once because prepared is set.
		if (this.prepared)
			return;
        // Components must exist before icons are set and before event subscriptions can reach
        // them.
        initComponents();
		initIcons();
		AnnotationProcessor.process(this);
        this.changes = Sets.newHashSet();
		this.typesModel = new DefaultComboBoxModel<Object>();
		// The names model must exist before populateTypes, because selecting a type in the list
		// calls its setObjectType.
		this.namesModel = new NamesModel();
        this.typeList.setModel(this.typesModel);
		this.typeList.setCellRenderer(new ObjectTypeListRenderer());
        populateTypes();
        this.table.getTableHeader().setReorderingAllowed(false);
    	this.table.setColumnSelectionAllowed(false);
    	this.table.setRowSelectionAllowed(true);
    	this.table.setNonContiguousCellSelection(false);
    	// Editing a cell needs a double click, so a single click only selects the row and pulses
    	// its object.
    	this.table.setClickCountToStart(2);
        // Rows are twice the font size high, and the header gets the same height across the full
        // column width.
        this.table.setRowHeight(this.table.getFont().getSize() * 2);
        this.table.getTableHeader().setPreferredSize(new Dimension(this.table.getColumnModel().getTotalColumnWidth(), this.table.getRowHeight()));
        this.table.setModel(this.namesModel);
        // Swing stops cell editing when the table loses focus, so a typed value is committed
        // instead of being left in the editor.
        this.table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        new TableClipboard(this.table);
        AnimatedOverlayDecorator.decorateAndAutoAnimate(this.saveButton, images.getImage("/icons/leak-red.png").getImage(), null, true);
    	this.prepared = true;
        // Column widths depend on the loaded type, so packing runs after the model is set.
        packColumns();
	}

	@Override
	public void handleNavigationContext(Object context) {
		if (!(context instanceof ID))
			return;
		ID oid = (ID)context;
		this.typesModel.setSelectedItem(oid.getType());
		this.typeList.setSelectedIndex(this.typesModel.getIndexOf(oid.getType()));
		this.namesModel.setObjectType(oid.getType());
		int row = this.namesModel.getObjectRow(oid);		
		this.table.getSelectionModel().setSelectionInterval(row, row);
		this.table.scrollRectToVisible(this.table.getCellRect(row, 0, true));		
	}
	@EventTopicSubscriber (topic="CHANGE_LOCALE")
	@Override
	public void handleLocaleChange(String topic, Locale locale) {
		this.initComponentsI18n();
		Set<ImageField> pending = Sets.newHashSet(this.changes);
		this.repopulate();
		this.changes.addAll(pending);
		this.saveButton.setEnabled(!this.changes.isEmpty());
		this.undoButton.setEnabled(!this.changes.isEmpty());
	}
	@EventTopicSubscriber (topic="DEALER_DEF_SAVED")
	public void handleDealerChange(String topic, Object event) {
		this.repopulate();
	}
	@Override
	public boolean isDirty() {
		return !this.changes.isEmpty();
	}
	/**
	 * A null perspective is ignored. The perspective becomes the event source, so the save or undo
	 * callback navigates to it once the command has been handled.
	 */
	@Override
	public void saveAndYield(Perspective perspective, boolean save) {
		if (perspective == null) {
			return;
		}
		if (save) {
			saveButtonActionPerformed(new ActionEvent(perspective, 0, null));
		} else {
			undoButtonActionPerformed(new ActionEvent(perspective, 0, null)); 
		}
	}
	/**
	 * Selects the first row, fixes column 0 at 180 pixels, and fixes the location and user-defined
	 * ID columns at 300 or squeezes them to 0 when the loaded type does not use them, which hides
	 * them while keeping column indices aligned with NamesModel.
	 */
	private void packColumns() {
		this.table.getSelectionModel().setSelectionInterval(0, 0);
        TableColumnModel columnsModel = this.table.getColumnModel();
        if (columnsModel.getColumnCount() > 0) {
            columnsModel.getColumn(0).setMaxWidth(180);
            columnsModel.getColumn(0).setMinWidth(180);
            columnsModel.getColumn(0).setPreferredWidth(180);
        	boolean location = this.namesModel.hasLocation();
        	TableColumn column = columnsModel.getColumn(1);
            column.setWidth(location ? 300 : 0);
            column.setMaxWidth(location ? 300 : 0);
            column.setMinWidth(location ? 300 : 0);
            column.setPreferredWidth(location ? 300 : 0);
        	boolean id = this.namesModel.hasUserDefinedId();
        	column = columnsModel.getColumn(3);
            column.setWidth(id ? 300 : 0);
            column.setMaxWidth(id ? 300 : 0);
            column.setMinWidth(id ? 300 : 0);
            column.setPreferredWidth(id ? 300 : 0);
        }
	}
	/**
	 * Rebuilds the type list from the current image: the listed excluded types never appear, SAPIR
	 * targets also omit fertilizer sets, conditions and lines, and types with no objects are
	 * skipped. With no image the list is empty.
	 */
	private void populateTypes() {
        ObjectType currType = (ObjectType)this.typeList.getSelectedValue();
		this.typesModel = new DefaultComboBoxModel<Object>();
        boolean sapir = Context.isCurrentTarget(DeviceType.SAPIR);
        DeviceImage image = Context.getImage();
		if (image != null)
	        for (ObjectType type : ObjectType.values())
	        	if (type != ObjectType.UNKNOWN && type != ObjectType.WSPROG && 
	        		type != ObjectType.CROP && type != ObjectType.PLOT && type != ObjectType.SENSORSITE &&
	        		type != ObjectType.RTU && type != ObjectType.BATTERY && type != ObjectType.DAVIS &&
	        		type != ObjectType.RADIATIONSET && type != ObjectType.ALARM && type != ObjectType.PLUGIN &&
	        		!(sapir && type == ObjectType.FERTSET) && !(sapir && type == ObjectType.CONDITION) &&
	        		!(sapir && type == ObjectType.LINE))
	        	{
	        		if (image.getObjects(type).size() > 0)
	        			this.typesModel.addElement(type);
	        	}
        // Setting the model clears the list selection, so the selection below fires a change that
        // reloads the table; the previous type is kept if still listed, otherwise the first entry
        // is chosen.
        this.typeList.setModel(this.typesModel);
        int typeIndex = this.typesModel.getIndexOf(currType);
        this.typeList.setSelectedIndex(typeIndex == -1 ? 0 : typeIndex);
	}
	@EventTopicSubscriber (topic="TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
		// Connectivity events for other targets are ignored.
		if (!event.isFor(Context.getCurrentTarget()))
			return;
		repopulate();
	}
	@EventTopicPatternSubscriber (topicPattern="CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetChange(String topic, ID id) {
		if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(id))
			return;
		repopulate();
	}
	/**
	 * Reloading drops pending edits without writing or reverting them, and disables save and undo.
	 */
	private void repopulate() {
        populateTypes();
        this.changes.clear();
		this.saveButton.setEnabled(false);
		this.undoButton.setEnabled(false);
	}

	@EventTopicSubscriber (topic="NAME_CHANGED")
	public void handleFieldChange(String topic, ImageField field) {
		if (field == null)
			return;
		this.log.info(String.format("field %s (%s) changed in %s", 
			field.toIddFormat(), i18n.getFieldName(field), Context.getDeviceName()));
		this.changes.add(field);
		this.saveButton.setEnabled(true);
		this.undoButton.setEnabled(true);
	}

	/**
	 * Sends the pending fields to the target; once the command is handled the view reloads and,
	 * when started from saveAndYield, navigates to the waiting perspective.
	 */
	private void saveButtonActionPerformed(ActionEvent event) {
		final ActionEvent e = event;
    	this.log.info("saving names to target");
    	new SaveFieldsAction(this.changes, new CommandListenerAdapter() {
			@Override
			public void commandHandled() {
				repopulate();
				log.info("names saved");
				if (e.getSource() instanceof Perspective) {
					Context.getNavigator().navigate((Perspective)e.getSource());
				}
			}
    	}).execute();
	}

	/**
	 * Reads the pending fields back from the target to discard local edits, then reloads and
	 * navigates as save does.
	 */
	private void undoButtonActionPerformed(ActionEvent event) {
		final ActionEvent e = event;
    	this.log.info("undoing changes");
    	new ReadFieldsAction(this.changes, new CommandListenerAdapter() {
			@Override
			public void commandHandled() {
				repopulate();
				log.info("changes reverted");
				if (e.getSource() instanceof Perspective) {
					Context.getNavigator().navigate((Perspective)e.getSource());
				}
			}
    	}).execute();
	}

	/**
	 * Ignores intermediate events while the selection is adjusting; a null selection loads an
	 * empty table.
	 */
	private void typeListValueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting())
			return;
    	ObjectType type = (ObjectType)this.typeList.getSelectedValue();
		this.namesModel.setObjectType(type);
        packColumns();
	}

	/**
	 * rowAtPoint returns -1 outside any row, so clicks below the last row are ignored.
	 */
	private void tableMouseClicked(MouseEvent e) {
		if (this.namesModel instanceof Selectable) {
			int row = this.table.rowAtPoint(e.getPoint());
			if (row >= 0)
				((Selectable)this.namesModel).selectRow(row);
		}
	}

	private void exportButtonActionPerformed(ActionEvent e) {
		new ExportNamesAction().execute();
	}
	
	private void initIcons() {
		this.saveButton.setIcon(this.images.getIcon("/fonts/fa-save.16.90.90.90"));
		this.saveButton.setDisabledIcon(this.images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));
		this.undoButton.setIcon(this.images.getIcon("/fonts/fa-undo.16.90.90.90"));
		this.undoButton.setDisabledIcon(this.images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));
		this.exportButton.setIcon(this.images.getIcon("/fonts/fa-external-link.16.90.90.90"));
		this.exportButton.setDisabledIcon(this.images.getDisabledIcon("/fonts/fa-external-link.16.90.90.90"));
		this.label1.setIcon(this.images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
		this.label2.setIcon(this.images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
	}
	
    /**
     * Lays out a button bar on top and, below it, two info labels above the type list and the
     * table.
     */
    private void initComponents() {
        this.panel1 = new JPanel();
        this.saveButton = new JButton();
        this.undoButton = new JButton();
        this.exportButton = new JButton();
        this.panel2 = new JPanel();
        this.label1 = new JLabel();
        this.label2 = new JLabel();
        this.scrollPane1 = new JScrollPane();
        this.typeList = new JList<Object>();
        this.scrollPane2 = new JScrollPane();
        this.table = new CellSpanTable();

        CellConstraints cc = new CellConstraints();
        this.setLayout(new FormLayout(
            "$rgap, default:grow, $rgap",
            "$lgap, default, $lgap, fill:default:grow, $rgap"));

        this.panel1.setLayout(new FormLayout(
            "2*(default, $lcgap), default, $glue",
            "default"));

        // Save and undo start disabled and are enabled by the first field change.
        this.saveButton.setEnabled(false);
        this.saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveButtonActionPerformed(e);
            }
        });
        this.panel1.add(this.saveButton, cc.xy(1, 1));

        this.undoButton.setEnabled(false);
        this.undoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                undoButtonActionPerformed(e);
            }
        });
        this.panel1.add(this.undoButton, cc.xy(3, 1));

        this.exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                exportButtonActionPerformed(e);
            }
        });
        this.panel1.add(this.exportButton, cc.xy(5, 1));

        this.add(this.panel1, cc.xy(2, 2));

        this.panel2.setLayout(new FormLayout(
            "pref, $lcgap, 600px:grow",
            "$pgap, default, $lgap, fill:default:grow, $lgap, $pgap"));

        this.panel2.add(this.label1, cc.xy(1, 2));

        this.panel2.add(this.label2, cc.xy(3, 2));

        this.typeList.setBorder(new EmptyBorder(5, 10, 5, 5));
        this.typeList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                typeListValueChanged(e);
            }
        });
        this.scrollPane1.setViewportView(typeList);

        this.panel2.add(this.scrollPane1, cc.xy(1, 4));

        this.table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                tableMouseClicked(e);
            }
        });
        this.scrollPane2.setViewportView(table);

        this.panel2.add(this.scrollPane2, cc.xy(3, 4));

        this.add(this.panel2, cc.xy(2, 4));

        // Texts are set last here and again on each locale change.
        this.initComponentsI18n();
    }

    private void initComponentsI18n() {
	    ResourceBundle bundle = i18n.getBundle();
        this.saveButton.setText(bundle.getString("NamesView.saveButton.text"));
        this.undoButton.setText(bundle.getString("NamesView.undoButton.text"));
        this.exportButton.setText(bundle.getString("NamesView.exportButton.text"));
        this.label1.setText(bundle.getString("NamesView.label1.text"));
        this.label2.setText(bundle.getString("NamesView.label2.text"));
    }

    private JPanel panel1;
    private JButton saveButton;
    private JButton undoButton;
    private JButton exportButton;
    private JPanel panel2;
    private JLabel label1;
    private JLabel label2;
    private JScrollPane scrollPane1;
    private JList typeList;
    private JScrollPane scrollPane2;
    private CellSpanTable table;

}
