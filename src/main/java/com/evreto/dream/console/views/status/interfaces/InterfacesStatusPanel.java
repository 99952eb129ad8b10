/*
 * Shows the interfaces table in a Swing view with a toolbar holding an error counting toggle, an
 * RF test toggle and a row of coloured legend labels. It is built either as a console view for a
 * fixed device, with its model locked, or as a dashboard gadget that follows the current target,
 * with its model unlocked. prepareToDisplay builds the components once and afterwards only
 * reactivates. activate subscribes or unsubscribes both the panel and its model on the event bus.
 * The error counting toggle writes each card's mode through SaveFieldsAction, and the RF test
 * toggle appears only for a selected RF card while the target is online and impersonation is
 * allowed.
 */
package com.evreto.dream.console.views.status.interfaces;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.RolloverTableUtils;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.types.InterfaceType;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.GadgetType;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.commands.RFTestCommand;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.GadgetConfig;
import com.evreto.dream.console.dashboard.GadgetView;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.utils.Helper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class InterfacesStatusPanel extends ConsoleView implements GadgetView {
	private Logger log = Logger.getLogger(getClass());
	private InterfacesModel model;
	private ID deviceID;
	/**
	 * True only for the gadget constructor; it unlocks the model and makes activate retarget the
	 * model to the current target.
	 */
	private boolean gadget;
	
	public InterfacesStatusPanel(ID deviceID) {
		this.deviceID = deviceID;
		prepareToDisplay();
		
	}
	public InterfacesStatusPanel(GadgetConfig config) {
		// gadget must be set before prepareToDisplay so the model is created unlocked; the view is
		// then torn down and laid out again with a title above the table, leaving out the toolbar.
		this.gadget = true;
		this.deviceID = Context.getCurrentTarget();
		prepareToDisplay();
		CellConstraints cc = new CellConstraints();
		removeAll();
		setLayout(new FormLayout("default:grow", "2dlu, default, 2dlu, fill:default:grow"));
		JLabel titleLabel = new JLabel();
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 16));
		titleLabel.setForeground(Color.GRAY);
		titleLabel.setText(i18n.getString("tabs.HWC"));
		titleLabel.setIcon(images.getIcon("/fonts/fa-usb.16.90.90.90", 14));
		add(titleLabel, cc.xy(1,2));
		add(scrollPane, cc.xy(1, 4));
	}
	@Override
	public void prepareToDisplay() {
		// Once the components exist, later calls only reactivate the panel and its model.
		if(prepared) {
			this.activate(true);
			return;
		}
		initComponents();
		this.initIcons();
		
		// Replaces the column header viewport so the header stays 25 pixels high whatever its
		// content asks for.
		this.scrollPane.setColumnHeader(new JViewport() {
			@Override
			public Dimension getPreferredSize() {
				// fixed header height matching the table
				Dimension d = super.getPreferredSize();
				d.height=25;
				return d;
			}
		});
		this.scrollPane.setViewportView(table);
		
		// The model is created only after the table exists, and the fixed-device view locks it to
		// its device.
		model = new InterfacesModel(deviceID);
		model.setLocked(!gadget);
		model.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				// A first row below zero marks a structure change, after which the table may
				// rebuild its columns and drop the RTUS renderer, editor and width, so they are
				// applied again; an exception, for example while the column does not exist yet, is
				// ignored.
				if(e.getFirstRow() < 0)
				{
					try {
						TableColumn column = table.getColumnModel().getColumn(Columns.RTUS.ordinal()); 
						column.setCellRenderer(new RtusRenderer(model));
						column.setCellEditor(new RtusRenderer(model));
						column.setPreferredWidth(610);
					}
					catch(Exception npe) {
					}
				}
				
			}
		});
		table.setModel(model);
		table.addMouseListener(new TableMouseAdapter());
		
		table.getTableHeader().setReorderingAllowed(false);
		// Rows are 50 pixels high to fit the RTU column's content.
		table.setRowHeight(50);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(false);
		table.setNonContiguousCellSelection(false);
		table.setNestedTableHeader(true);
		TableColumnModel cmodel = table.getColumnModel();
		NestedTableHeader header = (NestedTableHeader)table.getTableHeader();

		// The preferred height is sized from the row count at construction, for example 4 rows ×
		// 50 plus the header height.
		table.setPreferredScrollableViewportSize(new Dimension(cmodel.getTotalColumnWidth(), model.getRowCount() * table.getRowHeight() + header.getHeight()));
		// With automatic resizing off, the fixed widths hold, RTUS keeps its preferred 610 pixels,
		// and wider content scrolls horizontally.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumn column = cmodel.getColumn(Columns.ADDR.ordinal());
		column.setMaxWidth(50);
		column.setMinWidth(50);
		column.setResizable(false);
		column = cmodel.getColumn(Columns.TYPE.ordinal());
		column.setMaxWidth(120);
		column.setMinWidth(120);
		column.setResizable(false);
		column = cmodel.getColumn(Columns.STATUS.ordinal()); 
		column.setMaxWidth(200);
		column.setMinWidth(200);
		column.setResizable(false);

		column = cmodel.getColumn(Columns.RTUS.ordinal()); 
		
		// The renderer and the editor are separate RtusRenderer instances on the same model; the
		// model's isCellEditable decides when the editor is used.
		column.setCellRenderer(new RtusRenderer(model));
		column.setCellEditor(new RtusRenderer(model));
		column.setPreferredWidth(610);
		// The toggle is shown only when impersonation is allowed and enabled only when the target
		// is online and has an RTU-capable card; its selection mirrors the cards' counting mode.
		errorCountingMode.setVisible(Context.getApplication().canImpersonate());
		errorCountingMode.setEnabled(model.canErrorCounting());
		errorCountingMode.setSelected(model.isErrorCounting());
		
		// Hidden until a selection change lets updateRFTestModeButton decide.
		testRFButton.setVisible(false);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if(!e.getValueIsAdjusting()) {
					updateRFTestModeButton();
				}
			}
		});
		RolloverTableUtils.install(table);
		prepared = true;
	}
	
	@Override
	public void activate(boolean activate) {
		
		if(activate) {
			// The panel subscribes for CHANGE_LOCALE and INTERFACES itself, separately from the
			// model's own subscriptions.
			AnnotationProcessor.process(this);
		}
		else {
			AnnotationProcessor.unprocess(this);
		}
		// Retargeting must come before model.activate, whose prepare then loads the new target's
		// image.
		if(gadget && activate) {
			model.setDeviceID(Context.getCurrentTarget());
		}
		model.activate(activate);
		
	}
	
	@Override
	public void setupGadget() {
		// no parameters needed
		
	}
	@Override
	public GadgetConfig getGadgetConfig() {
		return new GadgetConfig(GadgetType.RTUS);
	}

	@Override
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		initComponentsI18n();
		
	}
	
	
	@EventTopicSubscriber(topic = "INTERFACES")
	public void handleStateUpdate(String topic, Object o) {
		// The model repaints on the same topic; the panel only resyncs its toggle with the cards.
		errorCountingMode.setSelected(model.isErrorCounting());
	}

	private void errorCountingModeActionPerformed(ActionEvent e) {
		// The cards are switched in memory first, then only their CARD_MODE fields are saved, and
		// when that command is handled the toggle is re-read from the cards.
		boolean errorMode = errorCountingMode.isSelected();
		log.info(String.format("RTU error counting mode is %s for %s", (errorMode?"enabled":"disabled"), deviceID));
		Set<ImageField> fields = model.setErrorCounting(errorMode);
		new SaveFieldsAction(fields, deviceID, new CommandListenerAdapter() {
			@Override
			public void commandHandled() {
				errorCountingMode.setSelected(model.isErrorCounting());
				
			}
		}).execute();
	}

	private void testRFButtonActionPerformed(ActionEvent e) {
		// Uses the selected row's card; the button's state is refreshed whether the command
		// succeeds or fails, so it keeps mirroring the card's RF test mode.
		Interface card = (Interface)model.getSelectedObject(table.getSelectedRow());
		new RFTestCommand(card, new CommandListenerAdapter() {
			@Override
			public void commandHandled() {
				updateRFTestModeButton();
			}
			
			@Override
			public void commandFailed(Exception exception) {
				updateRFTestModeButton();
				super.commandFailed(exception);
			}
			
		}).execute();
		
	}
	private void updateRFTestModeButton() {
		// The button stays hidden without impersonation rights, while the target is offline, or
		// with no row selected; otherwise it is shown only for RF cards and its selected state
		// follows the card's RF test mode.
		if(!Context.getApplication().canImpersonate()) {
			testRFButton.setVisible(false);
			return;
		}
		int row = this.table.getSelectedRow();
		if(!Helper.isTargetOnline(deviceID) || row == -1) {
			testRFButton.setVisible(false);
		}
		else {
			Interface card = (Interface)model.getSelectedObject(row);
			testRFButton.setVisible(card.getType().equals(InterfaceType.RF));
			testRFButton.setSelected(card.isRFTestMode());
		}
	}
	class TableMouseAdapter extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// Already consumed clicks are ignored; otherwise the clicked row's card, or null
			// outside the rows, is pulsed on the bus and the event is consumed.
			if(e.isConsumed()){
				return;
			}
			int row = table.rowAtPoint(e.getPoint());
			BusEvents.pulse(model.getSelectedObject(row));
			e.consume();
		}
		@Override
		public void mouseMoved(MouseEvent e) {
	        int col = table.columnAtPoint(e.getPoint());
	        if (col != Columns.PARAM.ordinal()) {
	            return;
	        }
	        int row = InterfacesStatusPanel.this.table.rowAtPoint(e.getPoint());
	        InterfacesStatusPanel.this.table.editCellAt(row, col);		
		}
	}
	private void initIcons() {
		// Requires initComponents to have created the buttons first.
		this.errorCountingMode.setIcon(images.getIcon("/fonts/fa-flag.16.90.90.90"));
		this.errorCountingMode.setDisabledIcon(images.getDisabledIcon("/fonts/fa-flag.16.90.90.90"));
		this.testRFButton.setIcon(images.getIcon("/fonts/ion4-ios-radio.16.90.90.90"));
		this.testRFButton.setDisabledIcon(images.getDisabledIcon("/fonts/ion4-ios-radio.16.90.90.90"));
	}
	private void initComponents() {
		// Builds a two-row layout: the toolbar panel on top and the table's scroll pane below it,
		// growing to fill the view.
		panel1 = new JPanel();
		errorCountingMode = new JToggleButton();
		testRFButton = new JToggleButton();
		label1 = new JLabel();
		label3 = new JLabel();
		label2 = new JLabel();
		label4 = new JLabel();
		label6 = new JLabel();
		label5 = new JLabel();
		scrollPane = new JScrollPane();
		table = new CellSpanTable();

		//======== this ========
		CellConstraints cc = new CellConstraints();
		setLayout(new FormLayout(
			"$rgap, default:grow, $rgap",
			"$rgap, default, $lgap, default:grow, $rgap"));

		//======== panel1 ========
		{
			// Five default columns follow the glue column, so the legend labels in columns 7 to 15
			// are pushed right; the column group gives those five labels the same width.
			panel1.setLayout(new FormLayout(
				"default, $lcgap, default, $glue, 5*(default, $lcgap), default",
				"default"));
			((FormLayout)panel1.getLayout()).setColumnGroups(new int[][] {{7, 9, 11, 13, 15}});

			//---- errorCountingMode ----
			errorCountingMode.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					errorCountingModeActionPerformed(e);
				}
			});
			panel1.add(errorCountingMode, cc.xy(1, 1));

			//---- testRFButton ----
			testRFButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					testRFButtonActionPerformed(e);
				}
			});
			panel1.add(testRFButton, cc.xy(3, 1));

			//---- label1 ----
			panel1.add(label1, cc.xy(5, 1));

			//---- label3 ----
			label3.setBackground(new Color(255, 255, 150));
			label3.setOpaque(true);
			label3.setHorizontalAlignment(SwingConstants.CENTER);
			panel1.add(label3, cc.xy(7, 1, CellConstraints.FILL, CellConstraints.FILL));

			//---- label2 ----
			label2.setBackground(new Color(204, 204, 204));
			label2.setOpaque(true);
			label2.setHorizontalAlignment(SwingConstants.CENTER);
			panel1.add(label2, cc.xy(9, 1, CellConstraints.FILL, CellConstraints.FILL));

			//---- label4 ----
			label4.setBackground(new Color(255, 204, 204));
			label4.setOpaque(true);
			label4.setHorizontalAlignment(SwingConstants.CENTER);
			panel1.add(label4, cc.xy(11, 1, CellConstraints.FILL, CellConstraints.FILL));

			//---- label6 ----
			label6.setBackground(new Color(255, 106, 106));
			label6.setOpaque(true);
			label6.setHorizontalAlignment(SwingConstants.CENTER);
			panel1.add(label6, cc.xy(13, 1, CellConstraints.FILL, CellConstraints.FILL));

			//---- label5 ----
			label5.setBackground(new Color(229, 255, 242));
			label5.setOpaque(true);
			label5.setHorizontalAlignment(SwingConstants.CENTER);
			panel1.add(label5, cc.xy(15, 1, CellConstraints.FILL, CellConstraints.FILL));
		}
		add(panel1, cc.xy(2, 2));

		//======== scrollPane ========
		{
			scrollPane.setViewportView(table);
		}
		add(scrollPane, cc.xy(2, 4, CellConstraints.FILL, CellConstraints.FILL));
		// initialize components i18n
		initComponentsI18n();
		
	}

	private void initComponentsI18n() {
		// Runs at build time and on CHANGE_LOCALE; a key missing from the bundle makes getString
		// throw MissingResourceException.
		ResourceBundle bundle = i18n.getBundle();
		errorCountingMode.setText(bundle.getString("InterfacesStatusPanel.errorCountingMode.text"));
		testRFButton.setText(bundle.getString("InterfacesStatusPanel.testRFButton.text"));
		testRFButton.setToolTipText(bundle.getString("InterfacesStatusPanel.testRFButton.toolTipText"));
		label1.setText(bundle.getString("InterfacesStatusPanel.label1.text"));
		label3.setText(bundle.getString("InterfacesStatusPanel.label3.text"));
		label2.setText(bundle.getString("InterfacesStatusPanel.label2.text"));
		label4.setText(bundle.getString("InterfacesStatusPanel.label4.text"));
		label6.setText(bundle.getString("InterfacesStatusPanel.label6.text"));
		label5.setText(bundle.getString("InterfacesStatusPanel.label5.text"));
		
	}


	/**
	 * All of these are created in initComponents and stay null until it runs.
	 */
	private JPanel panel1;
	private JToggleButton errorCountingMode;
	private JToggleButton testRFButton;
	private JLabel label1;
	private JLabel label3;
	private JLabel label2;
	private JLabel label4;
	private JLabel label6;
	private JLabel label5;
	private JScrollPane scrollPane;
	private CellSpanTable table;


}
