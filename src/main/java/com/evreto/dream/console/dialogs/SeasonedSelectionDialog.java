/*
 * Shows a modal dialog in which the user ticks, season by season, which device objects belong to a
 * Seasoned record, and writes every tick change straight into that record. The constructor fills a
 * check-box list with the device's fertilizers when the record is a FertRecipe and with its valves
 * otherwise, then fills the season combo box from the analysis library. Choosing a season rebuilds
 * the ticks from the record, with a flag raised so the list listener ignores that rebuild. After
 * that, each tick the user makes goes through ThisSelectionListener into the record. Once the
 * dialog closes, callers read isAccepted and getSeasoned.
 */
package com.evreto.dream.console.dialogs;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.JideSwingUtilities;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.ObjectListRenderer;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.AnalysisLibrary;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.FertRecipe;
import com.evreto.server.core.Season;
import com.evreto.server.core.Seasoned;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SeasonedSelectionDialog extends javax.swing.JDialog {
	private DefaultComboBoxModel model;
	private Seasoned seasoned;
	private ID deviceID;
	private boolean accepted;
	private Localizer i18n;

	public SeasonedSelectionDialog(ID did, Seasoned seasoned) {
		super((Dialog) null);
		// The localizer must be set before initComponents, because initComponentsI18n reads its
		// bundle to label the components.
		this.i18n = Context.getLocalizer();
		this.deviceID = did;
		this.seasoned = seasoned;
		initComponents();
		wireupKeyStrokes();
		
		model = new DefaultComboBoxModel();
		
		DeviceImage image = Context.getImage(deviceID);
		// A FertRecipe record lists fertilizers; any other Seasoned lists valves.
		Class cls = (seasoned instanceof FertRecipe) ? 
			Fertilizer.class : Valve.class;
		Iterable<?> objects = image.getIterable(cls);
		for(Object o : objects) {
			model.addElement(o);
		}

		ObjectListRenderer renderer = new ObjectListRenderer(ObjectListRenderer.SHOW_LOCATION, true);
		list.setCellRenderer(renderer);
		list.setModel(model);
		list.setClickInCheckBoxOnly(false);
		// The listener is attached to the check-box selection model rather than the list's row
		// selection, so it reacts only to ticks.
		list.getCheckBoxListSelectionModel().addListSelectionListener(new ThisSelectionListener());
		
		seasons.setRenderer(renderer);
		AnalysisLibrary lib = Context.getAnalysisLibrary();
		// Adding the first season to the empty combo box selects it, which fires
		// seasonsActionPerformed. The list already holds its model and listener by then, so the
		// ticks for that season appear at once.
		for(Season season : lib.getSeasons(deviceID)) {
			seasons.addItem(season);
		}
		
		pack();
		// Keeps the packed width but fixes the height at 500 pixels, so a long list scrolls
		// instead of growing the dialog.
		setSize(getWidth(), 500);
		JideSwingUtilities.globalCenterWindow(this);
	}
	
	public Seasoned getSeasoned() {
		return seasoned;
	}

	/**
	 * Binds the keys on the root pane for the whole focused window, so ESC cancels and ENTER
	 * accepts whichever child has focus.
	 */
	private void wireupKeyStrokes() {
		// close dialog with [ESC]
		InputMap inputMap  = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		KeyStroke stroke1 = KeyStroke.getKeyStroke("ESCAPE");
		inputMap.put(stroke1, "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", new AbstractAction(){
			public void actionPerformed(ActionEvent arg0) {
				cancelButtonActionPerformed(null);
		  }
		});

		// accept dialog with [ENTER]
		KeyStroke stroke2 = KeyStroke.getKeyStroke("ENTER");
		inputMap.put(stroke2, "ENTER");
		rootPane.getActionMap().put("ENTER", new AbstractAction(){
			public void actionPerformed(ActionEvent arg0) {
				okButtonActionPerformed(null);
		  }
		});
	}

	/**
	 * Only records how the dialog was closed; the Seasoned has already been edited by the list
	 * listener while the dialog was open.
	 */
	private void okButtonActionPerformed(ActionEvent e) {
		accepted = true;
		dispose();
	}

	private void cancelButtonActionPerformed(ActionEvent e) {
		accepted = false;
		dispose();
	}

	/**
	 * Ticking every row fires the list listener, which adds every listed object to the currently
	 * selected season; noneButton removes them the same way.
	 */
	private void allButtonActionPerformed(ActionEvent e) {
		list.selectAll();
	}

	private void noneButtonActionPerformed(ActionEvent e) {
		list.selectNone();
	}

	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * Rebuilds the ticks for the newly chosen season from the Seasoned. The model check skips any
	 * event that arrives before the constructor has built the list model. The listener flag stays
	 * raised for the whole rebuild, because clearing and re-ticking fire selection events that
	 * would otherwise remove and re-add entries in the record. For example, if the record holds
	 * the objects at rows 0 and 2 for this season, only those two rows end up ticked.
	 */
	private void seasonsActionPerformed(ActionEvent e) {
		if(model == null) return;

		disableTreeListener = true;
		Season season = (Season) seasons.getSelectedItem();
		
		list.getCheckBoxListSelectionModel().clearSelection();
		
		for(int i=0; i<model.getSize(); i++) {
			DeviceObject object = (DeviceObject) model.getElementAt(i);
			if(seasoned.contains(object.getId(), season)) {
				list.addCheckBoxListSelectedIndex(i);
			}
		}
		disableTreeListener = false;
	}
	
	/**
	 * Set only inside seasonsActionPerformed, to mute ThisSelectionListener while the ticks are
	 * rebuilt from the record.
	 */
	private boolean disableTreeListener = false;
	
	// copies check box changes of the list into the seasoned for the selected season
	class ThisSelectionListener implements ListSelectionListener {

		/**
		 * The event gives only a changed range, so every row from the first to the last index is
		 * synced to its current tick. A ticked row is added to the record for the selected season
		 * unless it is already there, and an unticked row is removed. For first 1 and last 3, rows
		 * 1, 2 and 3 are each synced. Adjusting events are skipped so that a drag is applied once,
		 * at its end.
		 */
		public void valueChanged(ListSelectionEvent event) {
			if(event.getValueIsAdjusting() || disableTreeListener) return;
			
			Season season = (Season) seasons.getSelectedItem();
			// Without a selected season there is nothing to record the tick against.
			if(season == null) return;

			int from = event.getFirstIndex();
			int to   = event.getLastIndex();
			for(int i=from; i<=to; i++) {
				DeviceObject object = (DeviceObject) model.getElementAt(i);
				// DefaultComboBoxModel returns null for an index outside its size, so such indices
				// are skipped.
				if(object == null) continue;
				
				if(list.getCheckBoxListSelectionModel().isSelectedIndex(i)) {
					if(!seasoned.contains(object.getId(), season)) {
						seasoned.add(object.getId(),season);
					}
				}
				else {
					seasoned.remove(object.getId(),season);
				}
			}
		}
	}

	private JPanel dialogPane;
	private JPanel contentPanel;
	private JPanel panel2;
	private JLabel valveLabel;
	private JPanel panel1;
	private JLabel label1;
	private JComboBox seasons;
	private JScrollPane scrollPane1;
	private CheckBoxList list;
	private JPanel buttonBar;
	private JButton allButton;
	private JButton noneButton;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * setModal(true) makes setVisible block the caller until okButton or cancelButton disposes the
	 * dialog.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		panel2 = new JPanel();
		valveLabel = new JLabel();
		panel1 = new JPanel();
		label1 = new JLabel();
		seasons = new JComboBox();
		scrollPane1 = new JScrollPane();
		list = new CheckBoxList();
		buttonBar = new JPanel();
		allButton = new JButton();
		noneButton = new JButton();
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
				// One growing column. The rows are the label, a 10dlu gap, the season row, a
				// related gap and the list, which is the only row that grows with the height.
				contentPanel.setLayout(new FormLayout(
					"default:grow",
					"default, 10dlu, default, $rgap, fill:default:grow"));

				//======== panel2 ========
				{
					panel2.setLayout(new FormLayout(
						"default",
						"default"));

					//---- valveLabel ----
					valveLabel.setIconTextGap(10);
					panel2.add(valveLabel, cc.xy(1, 1));
				}
				contentPanel.add(panel2, cc.xy(1, 1));

				//======== panel1 ========
				{
					panel1.setLayout(new FormLayout(
						"default, $lcgap, default:grow",
						"default"));
					panel1.add(label1, cc.xy(1, 1));

					//---- seasons ----
					seasons.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							seasonsActionPerformed(e);
						}
					});
					panel1.add(seasons, cc.xy(3, 1));
				}
				contentPanel.add(panel1, cc.xy(1, 3));

				//======== scrollPane1 ========
				{
					scrollPane1.setViewportView(list);
				}
				contentPanel.add(scrollPane1, cc.xy(1, 5));
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
				buttonBar.setLayout(new FormLayout(
					"default, $lcgap, default, $glue, $button, $rgap, $button",
					"pref"));

				//---- allButton ----
				allButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						allButtonActionPerformed(e);
					}
				});
				buttonBar.add(allButton, cc.xy(1, 1));

				//---- noneButton ----
				noneButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						noneButtonActionPerformed(e);
					}
				});
				buttonBar.add(noneButton, cc.xy(3, 1));

				//---- okButton ----
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						okButtonActionPerformed(e);
					}
				});
				buttonBar.add(okButton, cc.xy(5, 1));

				//---- cancelButton ----
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						cancelButtonActionPerformed(e);
					}
				});
				buttonBar.add(cancelButton, cc.xy(7, 1));
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);

		initComponentsI18n();

		pack();
		// The constructor packs and centers the dialog again after the lists are filled, replacing
		// this position.
		setLocationRelativeTo(getOwner());
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	private void initComponentsI18n() {
		// JFormDesigner - Component i18n initialization - DO NOT MODIFY  //GEN-BEGIN:initComponentsI18n
		ResourceBundle bundle = i18n.getBundle();
		valveLabel.setText(bundle.getString("SeasonedSelectionDialog.valveLabel.text"));
		label1.setText(bundle.getString("SeasonedSelectionDialog.label1.text"));
		allButton.setText(bundle.getString("SeasonedSelectionDialog.allButton.text"));
		noneButton.setText(bundle.getString("SeasonedSelectionDialog.noneButton.text"));
		okButton.setText(bundle.getString("SeasonedSelectionDialog.okButton.text"));
		cancelButton.setText(bundle.getString("SeasonedSelectionDialog.cancelButton.text"));
		// JFormDesigner - End of component i18n initialization  //GEN-END:initComponentsI18n
	}


}
