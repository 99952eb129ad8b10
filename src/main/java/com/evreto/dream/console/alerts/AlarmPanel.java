/*
 * Builds the contents of the alarm popup for one device: a header naming the device, a read-only
 * list with one line per alarm held in the device's image, a box for ignoring these alarm types
 * from now on, and three buttons. The list is filled once in the constructor, so AlarmManager adds
 * a new panel each time it reshows an existing popup. Every button first saves the ignore list and
 * then hides the owning Alert; Clear and Go to also act on the same device id.
 */
package com.evreto.dream.console.alerts;

import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.alert.Alert;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Alarm;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.actions.JumpAction;
import com.evreto.dream.console.commands.ClearAlarmCommand;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.JXHeader;
import org.jdesktop.swingx.border.DropShadowBorder;

public class AlarmPanel extends JPanel {

	/**
	 * Popup that hosts this panel; the buttons hide it, and AlarmManager keeps it for reuse.
	 */
	private Alert alert;

	private ID did;

	private Localizer i18n = Context.getLocalizer();

	private Images images = Context.getImages();

	public AlarmPanel(Alert alert, ID did) {
		super();
		this.alert = alert;
		this.did = did;
		initComponents();
		initIcons();

		setBorder(new DropShadowBorder(Color.black, 10, 0.25f, 20, true, true, true, true));
		// Every selection request is replaced by -1, -1, so clicking a row leaves nothing selected
		// and the list only displays text.
		alarmsList.setSelectionModel(new DefaultListSelectionModel() {
			@Override
			public void setSelectionInterval(int index0, int index1) {
				super.setSelectionInterval(-1, -1);
			}
		});

		DeviceImage image = Context.getImage(did);
		// Replaces the bundle-only title set in initComponentsI18n with that title followed by the
		// device name.
		header.setTitle(String.format("%s %s", i18n.getString("AlarmPanel.header.title"),
				Helper.id2name(did)));

		DefaultComboBoxModel model = new DefaultComboBoxModel();
		StringBuilder sb = new StringBuilder();
		for (Alarm alarm : image.getObjects(Alarm.class)) {
			// One builder is reused for all alarms, so it must be emptied before each line.
			sb.setLength(0);
			DeviceObject origin = alarm.getOriginObject();
			sb.append(i18n.denum(alarm.getType()));
			sb.append(" - ");
			// Alarms whose origin is the device itself add nothing after the dash; e.g. type "Low
			// battery" from an origin displayed as "Sensor 3" with location "Lobby" gives "Low
			// battery - Sensor 3, Lobby", while a device-level alarm with no location gives "Low
			// battery - ".
			if (origin != null && !origin.getId().isTypeOf(ObjectType.DEVICE)) {
				sb.append(Helper.object2dispay(origin, true));
			}
			String location = Helper.getLocationName(origin);
			if (!StringUtils.isEmpty(location)) {
				sb.append(", ");
				sb.append(location);
			}
			model.addElement(sb.toString());
		}
		alarmsList.setModel(model);
	}

	/**
	 * Acts only when the box is ticked: it adds the type code of each alarm the device currently
	 * has to the saved ignore list, using the same conversion AlarmManager checks before showing a
	 * popup. The set drops duplicates, so existing entries and repeated types are stored once;
	 * when the box is unticked, the saved list is left unchanged.
	 */
	private void updateIgnoreList() {
		if (ignoreCheckBox.isSelected()) {
			Dream device = Context.getDevice(did);
			Set<Integer> ignoreList = Sets.newHashSet(ClientPrefs.getIntegers(ClientPrefs.ALARM_IGNORE_LIST));
			for (Alarm alarm : device.getAlarms()) {
				ignoreList.add(alarm.getType().toIDD(DeviceType.DREAM));
			}
			ClientPrefs.putIntegers(ClientPrefs.ALARM_IGNORE_LIST, ignoreList);
		}
	}

	private void okButtonActionPerformed(ActionEvent e) {
		updateIgnoreList();

		alert.hidePopup();
	}

	private void clearButtonActionPerformed(ActionEvent e) {
		updateIgnoreList();

		alert.hidePopup();

		// The popup is hidden before the clear command runs for this device.
		new ClearAlarmCommand(did).execute();
	}

	private void gotoButtonActionPerformed(ActionEvent e) {
		updateIgnoreList();

		// Switches to the alarm log for this device first and hides the popup afterwards.
		new JumpAction(Perspective.ALARMLOG, did).execute();

		alert.hidePopup();

	}

	private void initIcons() {
		okButton.setIcon(images.getIcon("/fonts/fa-thumbs-o-up.16.90.90.90", 16, Colors.DARK_GREEN));
		clearButton.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		gotoButton.setIcon(images.getIcon("/fonts/fa-external-link.16.90.90.90"));

		header.setIcon(images.getIcon("/fonts/fa-bell-o.16.90.90.90", 32, Colors.ICON_PROBLEM));
	}

	private JXHeader header;

	private JScrollPane scrollPane1;

	private JList alarmsList;

	private JSeparator separator1;

	private JPanel panel1;

	private JCheckBox ignoreCheckBox;

	private JButton okButton;

	private JButton clearButton;

	private JButton gotoButton;

	private void initComponents() {
		header = new JXHeader();
		scrollPane1 = new JScrollPane();
		alarmsList = new JList();
		separator1 = new JSeparator();
		panel1 = new JPanel();
		ignoreCheckBox = new JCheckBox();
		okButton = new JButton();
		clearButton = new JButton();
		gotoButton = new JButton();
		// Shared by every add below; each xy or xywh call sets it up for that cell.
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setLayout(new FormLayout("default:grow", "top:60px, $lgap, fill:default:grow, $pgap, 10dlu, default, 10dlu"));

		// ---- header ----
		header.setDescriptionFont(new Font("Dialog", Font.PLAIN, 10));
		header.setBorder(null);
		header.setIconPosition(JXHeader.IconPosition.LEFT);
		header.setTitleFont(new Font("Dialog", Font.BOLD, 14));
		header.setDescriptionForeground(new Color(102, 0, 0));
		header.setPaintBorderInsets(false);
		header.setOpaque(false);
		header.setTitleForeground(new Color(102, 0, 0));
		header.setForeground(new Color(0, 102, 102));
		add(header, cc.xy(1, 1));

		// ======== scrollPane1 ========
		{
			scrollPane1.setBorder(null);

			// ---- alarmsList ----
			alarmsList.setFont(new Font("Dialog", Font.PLAIN, 14));
			alarmsList.setForeground(new Color(102, 0, 0));
			alarmsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			alarmsList.setBackground(new Color(241, 240, 227));
			alarmsList.setBorder(new EmptyBorder(0, 20, 0, 0));
			scrollPane1.setViewportView(alarmsList);
		}
		add(scrollPane1, cc.xy(1, 3));
		// Row 5 is the 10dlu spacer after the paragraph gap, so the separator sits at its top just
		// above the button row.
		add(separator1, cc.xy(1, 5, CellConstraints.DEFAULT, CellConstraints.TOP));

		// ======== panel1 ========
		{
			// Columns are glue, gap, default, gap, default, gap, default, gap, glue, so the
			// buttons land in columns 3, 5 and 7 and the glue on both sides centres them; the
			// check box spans columns 3 to 7 on the row above.
			panel1.setLayout(new FormLayout("$glue, 3*($lcgap, default), $lcgap, $glue", "2*(default)"));

			// ---- ignoreCheckBox ----
			panel1.add(ignoreCheckBox, cc.xywh(3, 1, 5, 1));

			// ---- okButton ----
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					okButtonActionPerformed(e);
				}
			});
			panel1.add(okButton, cc.xy(3, 2));

			// ---- clearButton ----
			clearButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					clearButtonActionPerformed(e);
				}
			});
			panel1.add(clearButton, cc.xy(5, 2));

			// ---- gotoButton ----
			gotoButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					gotoButtonActionPerformed(e);
				}
			});
			panel1.add(gotoButton, cc.xy(7, 2));
		}
		add(panel1, cc.xy(1, 6));

		// Runs after all widgets exist; the header title it sets is replaced later by the
		// constructor.
		initComponentsI18n();
	}

	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		header.setTitle(bundle.getString("AlarmPanel.header.title"));
		header.setDescription(bundle.getString("AlarmPanel.header.description"));
		ignoreCheckBox.setText(bundle.getString("AlarmPanel.ignoreCheckBox.text"));
		okButton.setText(bundle.getString("AlarmPanel.okButton.text"));
		clearButton.setText(bundle.getString("AlarmPanel.clearButton.text"));
		gotoButton.setText(bundle.getString("AlarmPanel.gotoButton.text"));
	}
}
