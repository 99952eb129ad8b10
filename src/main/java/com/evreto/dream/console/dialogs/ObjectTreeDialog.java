/*
 * Shows a modal checkbox tree of image nodes built for a given filter, lets the user tick one or
 * several nodes, and returns the IDs under the ticked nodes. Every public constructor passes
 * through the owner-taking one. That constructor builds the widgets, binds Esc and Enter, and
 * copies the pre-selected IDs. Only then does it build the tree model, because marking the initial
 * selection reads those IDs. The shorter constructors then set the selection mode to single or
 * discontiguous. OK sets the accepted flag, which getSelection checks before reading the checked
 * paths, so a cancelled dialog yields an empty list.
 */
package com.evreto.dream.console.dialogs;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.jidesoft.tree.TreeUtils;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.ImageFilter;
import com.evreto.dream.console.models.ImageModel;
import com.evreto.dream.console.models.ImageModelBuilder;
import com.evreto.dream.console.models.ImageNode;
import com.evreto.dream.console.renderers.ImageModelRenderer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

/**
 * Object tree selection dialog
 */
public class ObjectTreeDialog extends JDialog {

	/**
	 * False until OK or Enter accepts the dialog; Esc, Cancel or closing the window leave it
	 * false.
	 */
	private boolean accepted;
	/**
	 * Wraps the tree built in setupTree; updateTree asks it for the paths of the pre-selected IDs.
	 */
	private ImageModel imageModel;
	/**
	 * IDs to check when the tree is first shown, filled from the constructor argument before
	 * setupTree runs.
	 */
	private Set<ID> ids = Sets.newHashSet();

	/**
	 * Constructor for single selection
	 */
	public ObjectTreeDialog(ImageFilter filter) {
		this((Frame) Context.getMainWindow(), filter, Lists.newArrayList());
		// Applied after the chained constructor has built the tree and marked the pre-selection.
		tree.getCheckBoxTreeSelectionModel().setSelectionMode(CheckBoxTreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	/**
	 * Constructor for single selection with pre-selection
	 */
	public ObjectTreeDialog(ImageFilter filter, ID oid) {
		// The single ID is wrapped in a one-element list, so it takes the same pre-selection route
		// as the multi-selection constructor.
		this((Frame) Context.getMainWindow(), filter, Lists.newArrayList(oid));
		tree.getCheckBoxTreeSelectionModel().setSelectionMode(CheckBoxTreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	/**
	 * Constructor for multiple selection
	 */
	public ObjectTreeDialog(ImageFilter filter, Collection<ID> oids) {
		this((Frame) Context.getMainWindow(), filter, oids);
		tree.getCheckBoxTreeSelectionModel().setSelectionMode(CheckBoxTreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
	}

	/**
	 * Constructor
	 */
	public ObjectTreeDialog(Frame owner, ImageFilter filter, Collection<ID> ids) {
		super(owner);
		initComponents();
		wireupKeyStrokes();
		// Must run before setupTree, because its updateTree call turns these IDs into checked
		// paths.
		this.ids.addAll(ids);
		setupTree(filter);
	}

	/**
	 * Has the user accepted the selection?
	 */
	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * Returns the tree selection
	 */
	public List<ID> getSelection() {
		// A new list is built on each call, so callers may keep or change it.
		List<ID> result = Lists.newArrayList();
		if (!accepted) {
			return result;
		}

		// With dig-in mode on, a checked parent can stand for its subtree, so the loop below hands
		// each path's last node to collectIds rather than reading a single ID from it.
		TreePath[] paths = tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
		if (paths == null || paths.length == 0) {
			// no selection
			return result;
		}

		for (TreePath path : paths) {
			ImageNode node = (ImageNode) path.getLastPathComponent();
			node.collectIds(result);
		}
		return result;
	}

	private void okButtonActionPerformed(ActionEvent e) {
		dispose();
		accepted = true;
	}

	private void cancelButtonActionPerformed(ActionEvent e) {
		dispose();
	}

	private void setupTree(ImageFilter filter) {
		ImageModelBuilder builder = Context.getBean(ImageModelBuilder.class);
		// The tree is rebuilt from the filter each time a dialog is constructed, using the builder
		// bean from the application context.
		ImageNode root = builder.build(filter, false);
		imageModel = new ImageModel(root);
		tree.setModel(imageModel);

		// The renderer is given the same model the tree uses.
		tree.setCellRenderer(new ImageModelRenderer(imageModel));

		tree.expandRow(0);
		// Dig-in makes checking a node check its descendants too; with the next setting, a click
		// on the label toggles the box as well as a click on the box itself.
		tree.setDigIn(true);
		tree.setClickInCheckBoxOnly(false);
		updateTree();
	}

	private void updateTree() {
		// Collapses everything first, so that only branches holding pre-selected nodes end up
		// open.
		TreeUtils.expandAll(tree, false);

		CheckBoxTreeSelectionModel selmodel = tree.getCheckBoxTreeSelectionModel();
		// Cleared so the checked set matches the ids field exactly.
		selmodel.clearSelection();
		TreePath[] paths = imageModel.getTreePaths(ids);
		selmodel.setSelectionPaths(paths);
		for (TreePath path : paths) {
			tree.makeVisible(path);
		}
		// When no path is found for the pre-selected IDs, there is nothing to reveal, so the whole
		// tree is expanded instead.
		if (paths.length == 0) {
			TreeUtils.expandAll(tree);
		}
	}

	private void wireupKeyStrokes() {
		// WHEN_IN_FOCUSED_WINDOW lets Esc and Enter act whichever child has focus, including the
		// tree.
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
				// Enter accepts even with nothing checked; getSelection then returns an empty
				// list.
				okButtonActionPerformed(null);
			}
		});
	}

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY
		// //GEN-BEGIN:initComponents
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		scrollPane1 = new JScrollPane();
		tree = new CheckBoxTree();
		buttonBar = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// ======== dialogPane ========
		{
			dialogPane.setBorder(Borders.DIALOG_BORDER);
			dialogPane.setLayout(new BorderLayout());

			// ======== contentPanel ========
			{
				contentPanel.setLayout(new FormLayout(
						"default:grow",
						"fill:default:grow"));

				// ======== scrollPane1 ========
				{
					// Sets the initial size that pack uses below.
					scrollPane1.setPreferredSize(new Dimension(400, 500));

					// ---- tree ----
					tree.setRootVisible(false);
					// The root is hidden, so its children appear as top-level rows with their own
					// expand handles.
					tree.setShowsRootHandles(true);
					scrollPane1.setViewportView(tree);
				}
				contentPanel.add(scrollPane1, cc.xy(1, 1));
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);

			// ======== buttonBar ========
			{
				buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
				buttonBar.setLayout(new FormLayout(
						"$glue, $button, $rgap, $button",
						"pref"));

				// ---- okButton ----
				okButton.setText("OK");
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						okButtonActionPerformed(e);
					}
				});
				buttonBar.add(okButton, cc.xy(2, 1));

				// ---- cancelButton ----
				cancelButton.setText("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						cancelButtonActionPerformed(e);
					}
				});
				buttonBar.add(cancelButton, cc.xy(4, 1));
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Packing after all components are added sizes the dialog from their preferred sizes
		// before it is centred on the owner.
		pack();
		setLocationRelativeTo(getOwner());
		// JFormDesigner - End of component initialization //GEN-END:initComponents
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JPanel dialogPane;
	private JPanel contentPanel;
	private JScrollPane scrollPane1;
	private CheckBoxTree tree;
	private JPanel buttonBar;
	private JButton okButton;
	private JButton cancelButton;
	// JFormDesigner - End of variables declaration //GEN-END:variables
}
