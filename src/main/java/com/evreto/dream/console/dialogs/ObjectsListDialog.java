/*
 * Presents a modal list of arbitrary objects, optionally narrowed by typed filter text, from which
 * the user picks one or more and confirms. The list shows the filter field's display model, which
 * wraps the model filled from the constructor's collection, so filtering only changes what is
 * shown. A selection listener keeps the OK button and a red warning label in step with how many
 * rows are selected compared with maxObjects. Enter follows the same enabled state as OK. On OK
 * the chosen values are stored in selection, and getSelection and getFirstSelected answer from
 * that list only when accepted is true.
 */
package com.evreto.dream.console.dialogs;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.list.QuickListFilterField;
import com.jidesoft.swing.JideSwingUtilities;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.ObjectListRenderer;
import com.evreto.dream.console.utils.Localizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * List dialog
 * 
 * @param <T> type of list object
 */
public class ObjectsListDialog<T> extends JDialog {

	/**
	 * Holds every object given to the constructor, in iteration order; the list itself displays
	 * the filter's view of it.
	 */
	private DefaultListModel model;
	/**
	 * Stays null until OK is pressed; read only after accepted has been set.
	 */
	private Collection<T> selection;
	private boolean accepted;
	/**
	 * Integer.MAX_VALUE means no upper limit in practice.
	 */
	private int maxObjects = Integer.MAX_VALUE;
	private Localizer i18n = Context.getBean(Localizer.class);

	/**
	 * Constructor
	 */
	public ObjectsListDialog(Collection<T> objects) {
		super((Frame) null);

		// Filled before initComponents so the model is complete when it is attached to the filter
		// field.
		model = new DefaultListModel();
		for (T o : objects) {
			model.addElement(o);
		}

		initComponents();
		wireupKeyStrokes();
		filterField.setListModel(model);
		// Hidden by default; setFilterVisible shows it.
		filterField.setVisible(false);
		list.setCellRenderer(new ObjectListRenderer(ObjectListRenderer.SHOW_BOTH, true));
		list.setModel(filterField.getDisplayListModel());
		list.setVisibleRowCount(20);
		// Reacts only to settled selection changes and skips the events fired while a mouse drag
		// is still in progress.
		list.getSelectionModel().addListSelectionListener((e) -> {
			if (e.getValueIsAdjusting()) {
				return;
			}
			List<?> sel = list.getSelectedValuesList();
			// OK needs between one and maxObjects rows; e.g. with maxObjects 3, selecting 4
			// disables OK and shows the MAX text followed by "> 3", while selecting none disables
			// OK and leaves the label empty.
			okButton.setEnabled(sel.size() > 0 && sel.size() <= maxObjects);
			warningLabel.setText(sel.size() <= maxObjects ? "" : (String.format("%s > %d", i18n.getString("common.MAX"), maxObjects)));
		});

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		pack();
		// Resizes after pack to 100 pixels wider than packed and half the screen height, e.g. 540
		// on a 1080-pixel-high screen, then centres on screen, replacing the placement made in
		// initComponents.
		setSize(getWidth() + 100, screenSize.height / 2);
		JideSwingUtilities.globalCenterWindow(this);
	}

	/**
	 * Constructor with pre-selected items.<br>
	 * T must properly implement equals.
	 */
	public ObjectsListDialog(Collection<T> objects, Collection<T> selected) {
		this(objects);
		List<Integer> indices = Lists.newArrayList();
		// Copied to a list so that indexOf gives positions in the same order in which the first
		// constructor added the objects to the model.
		List<T> objList = Lists.newArrayList(objects);
		for (T object : selected) {
			// Matches by equals; objects in selected but absent from objects give -1 and are
			// skipped, e.g. objects [a, b, c] and selected [c, x] give indices [2].
			int idx = objList.indexOf(object);
			if (idx != -1) {
				indices.add(idx);
			}
		}
		// This selection change fires the listener above, which enables OK when the count is
		// within maxObjects.
		list.setSelectedIndices(Ints.toArray(indices));
	}

	/**
	 * Set filter control visibility
	 */
	public void setFilterVisible(boolean visible) {
		filterField.setVisible(visible);
	}

	/**
	 * Allow only single selection
	 */
	public void setSingleSelection() {
		// Select-all and select-none don't fit a list that allows at most one row, so their
		// buttons are hidden.
		allButton.setVisible(false);
		noneButton.setVisible(false);
		list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Show list elements names
	 */
	public void setShowNames(boolean showNames) {
		if (showNames) {
			list.setCellRenderer(new ObjectListRenderer(ObjectListRenderer.SHOW_BOTH, true));
		}
	}

	/**
	 * Return the maximum number of objects that can be selected.<br>
	 * The default is Integer.MAX_VALUE
	 */
	public int getMaxObjects() {
		return maxObjects;
	}

	/**
	 * Set the maximum number of objects that can be selected
	 */
	public void setMaxObjects(int maxObjects) {
		// The limit is checked by the selection listener, so it applies from the next selection
		// change onward.
		this.maxObjects = maxObjects;
	}

	private void wireupKeyStrokes() {
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		KeyStroke stroke1 = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		inputMap.put(stroke1, "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", new AbstractAction() {
		
			@Override
			public void actionPerformed(ActionEvent arg0) {
				cancelButtonActionPerformed(null);
			}
		});
		
		KeyStroke stroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		inputMap.put(stroke2, "ENTER");
		rootPane.getActionMap().put("ENTER", new AbstractAction() {
		
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Mirrors the OK button's state, so Enter cannot accept an empty or over-limit
				// selection.
				if (okButton.isEnabled()) {
					okButtonActionPerformed(null);
				}
			}
		});
	}

	private void okButtonActionPerformed(ActionEvent e) {
		// getSelectedValuesList returns the selected values in row order as a new list, which
		// becomes the stored result.
		selection = (Collection<T>) list.getSelectedValuesList();
		dispose();
		accepted = true;
	}

	/**
	 * Get selected items
	 */
	public Collection<T> getSelection() {
		if (!accepted) {
			// A fresh empty list when cancelled, so callers need no null check.
			return Lists.newArrayList();
		}
		return selection;
	}

	/**
	 * Return the first selected element or null if no selection was made
	 */
	public T getFirstSelected() {
		// accepted is tested first, so selection, which is still null after a cancel, is not
		// dereferenced.
		if (!accepted || selection.isEmpty()) {
			return null;
		}
		return selection.iterator().next();
	}

	private void cancelButtonActionPerformed(ActionEvent e) {
		dispose();
	}

	private void allButtonActionPerformed(ActionEvent e) {
		// Selects every row of the display model, that is, only the rows the filter currently
		// shows.
		list.setSelectionInterval(0, list.getModel().getSize() - 1);
	}

	private void noneButtonActionPerformed(ActionEvent e) {
		list.clearSelection();
	}

	/**
	 * Has the user accepted the selection?
	 */
	public boolean isAccepted() {
		return accepted;
	}

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		filterField = new QuickListFilterField();
		scrollPane1 = new JScrollPane();
		list = new JList<>();
		buttonBar = new JPanel();
		allButton = new JButton();
		noneButton = new JButton();
		warningLabel = new JLabel();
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
				// The filter row sits above a gap and a growing row that holds the scrolling list.
				contentPanel.setLayout(new FormLayout(
					"default:grow",
					"default, $rgap, fill:default:grow"));

				//---- filterField ----
				filterField.setPreferredSize(new Dimension(206, 25));
				contentPanel.add(filterField, cc.xy(1, 1));

				//======== scrollPane1 ========
				{
					scrollPane1.setViewportView(list);
				}
				contentPanel.add(scrollPane1, cc.xy(1, 3));
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
				// Columns hold All and None, a growing centre column of at least 100 pixels for
				// the warning, then OK and Cancel.
				buttonBar.setLayout(new FormLayout(
					"2*(default), [100px,min]:grow, 2*($button)",
					"pref"));

				//---- allButton ----
				allButton.addActionListener(e -> allButtonActionPerformed(e));
				buttonBar.add(allButton, cc.xy(1, 1));

				//---- noneButton ----
				noneButton.addActionListener(e -> noneButtonActionPerformed(e));
				buttonBar.add(noneButton, cc.xy(2, 1));

				//---- warningLabel ----
				warningLabel.setHorizontalAlignment(SwingConstants.CENTER);
				warningLabel.setForeground(Color.red);
				buttonBar.add(warningLabel, cc.xy(3, 1));

				//---- okButton ----
				okButton.setEnabled(false);
				// OK starts disabled; only the selection listener enables it.
				okButton.addActionListener(e -> okButtonActionPerformed(e));
				buttonBar.add(okButton, cc.xy(4, 1));

				//---- cancelButton ----
				cancelButton.addActionListener(e -> cancelButtonActionPerformed(e));
				buttonBar.add(cancelButton, cc.xy(5, 1));
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Button texts are set before pack so that their widths count toward the packed size.
		initComponentsI18n();
		pack();
		setLocationRelativeTo(getOwner());
		// JFormDesigner - End of component initialization //GEN-END:initComponents
	}

	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		allButton.setText(bundle.getString("ObjectsListDialog.allButton.text"));
		noneButton.setText(bundle.getString("ObjectsListDialog.noneButton.text"));
		okButton.setText(bundle.getString("ObjectsListDialog.okButton.text"));
		cancelButton.setText(bundle.getString("ObjectsListDialog.cancelButton.text"));
		// JFormDesigner - End of internationalization initialization
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JPanel dialogPane;
	private JPanel contentPanel;
	private QuickListFilterField filterField;
	private JScrollPane scrollPane1;
	private JList list;
	private JPanel buttonBar;
	private JButton allButton;
	private JButton noneButton;
	private JLabel warningLabel;
	private JButton okButton;
	private JButton cancelButton;
	// JFormDesigner - End of variables declaration //GEN-END:variables
}
