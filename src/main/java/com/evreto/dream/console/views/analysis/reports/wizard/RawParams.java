/*
 * Builds the parameter panel for raw-data reports: a checkbox tree of the objects under the
 * report's target, built with ImageIrrigationFilter. The constructor shows the report's stored ID
 * selection. setParams collects the checked nodes' IDs of a fixed set of object types, in tree
 * order, and writes them to the OptionsBag, or removes the key when none remain. The imageModel
 * field is shared by the tree, the renderer and both selection methods.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.OptionsBag;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.ImageFilter;
import com.evreto.dream.console.models.ImageIrrigationFilter;
import com.evreto.dream.console.models.ImageModel;
import com.evreto.dream.console.models.ImageModelBuilder;
import com.evreto.dream.console.models.ImageNode;
import com.evreto.dream.console.models.ImageObjectTypeFilter;
import com.evreto.dream.console.views.analysis.reports.ReportUtils;
import com.evreto.server.core.Report;

import java.awt.Component;
import java.awt.Font;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Implements ReportParams, so ParametersPanel can call setParams when the wizard page closes.
 */
public class RawParams extends JPanel implements ReportParams {
	private Report report;
	private ImageModel imageModel;
	
	/**
	 * The order matters: scrollPane1 must exist before the custom tree is placed in it, and
	 * imageModel must be set before setSelection and the renderer use it.
	 */
	public RawParams(Report report) {
		this.report = report;
		initComponents();
		// Swaps in a tree that hides the root and disables device checkboxes.
		tree = new ThisTree();
		scrollPane1.setViewportView(tree);
		
		imageModel = buildImageModel();
		tree.setModel(imageModel);
		// Renderer reads tree's font when it is constructed, so it is created after tree is final.
		tree.setCellRenderer(new Renderer());
		
		setSelection();
	}
	
	/**
	 * Set the values from the UI into the OptionsBag
	 * @param params the destination
	 */
	@Override
	public void setParams(OptionsBag params) {
		Collection<ID> ids = getSelection();
		// An empty selection removes the ids key instead of storing an empty list.
		if (!ids.isEmpty())
			params.setIds(OptionsBag.Key.ids, ids);
		else
			params.remove(OptionsBag.Key.ids);
	}

	private ImageModel buildImageModel() {
		// Builds the tree from the objects selected by the irrigation filter for the report's
		// target.
		ImageIrrigationFilter filter = new ImageIrrigationFilter(ReportUtils.getTargetId(this.report));
		ImageModelBuilder builder = Context.getBean(ImageModelBuilder.class);
		ImageNode root = builder.build(filter, true);
		return new ImageModel(root);
	}

	private void setSelection() {
		List<ID> ids = this.report.getParams().getIDs(OptionsBag.Key.ids);
		CheckBoxTreeSelectionModel selmodel = tree.getCheckBoxTreeSelectionModel();
		// Stored IDs are turned into tree paths and checked. Each path is made visible by
		// expanding its ancestors, and the first visible row is expanded, because the root is
		// hidden.
		TreePath[] paths = this.imageModel.getTreePaths(ids);
		selmodel.setSelectionPaths(paths);
		for (TreePath path : paths)
			tree.makeVisible(path);
		tree.expandRow(0);
	}
	
	private Collection<ID> getSelection() {
		// These are the object types whose IDs are collected. DEVICE is not among them, so a
		// checked node contributes only the IDs of these types.
		List<ObjectType> types = Lists.newArrayList(ObjectType.BATTERY, ObjectType.PROGRAM, ObjectType.PUMP, ObjectType.VALVE, ObjectType.MAINVALVE, ObjectType.WATERMETER, ObjectType.VIRTWATERMETER, ObjectType.PM, ObjectType.DP, ObjectType.SENSOR, ObjectType.CONDITION, ObjectType.SATELLITE, ObjectType.CONTACT, ObjectType.FERTSITE, ObjectType.FILTERSITE, ObjectType.VALVEGROUP, ObjectType.RTU, ObjectType.AOUT);
		ImageFilter filter = new ImageObjectTypeFilter(types);

		//get the IDs into a set
		Set<ID> ids = Sets.newLinkedHashSet();

		//create an unordered set from the checkbox selection (as it is coming as a bunch of objects)
		Set<TreePath> unorderedPaths = Sets.newHashSet(tree.getCheckBoxTreeSelectionModel().getSelectionPaths());
		//now create a list, this time in-order (according to the tree order)
		List<TreePath> ordereredPaths = Lists.newArrayList();
		// A preorder walk orders the checked paths as the tree shows them, since the selection
		// model's order is not the display order.
		Enumeration<?> en = imageModel.getRoot().preorderEnumeration();
		while (en.hasMoreElements()) {
			ImageNode node = (ImageNode)en.nextElement();
			TreePath path = new TreePath(node.getPath());
			if (unorderedPaths.contains(path))
				ordereredPaths.add(path);
		}
		
		//now use the orderered list to collect the correct IDs
		for (TreePath path : ordereredPaths) {
			ImageNode node = (ImageNode)path.getLastPathComponent();
			// IDs from all the checked nodes go into one LinkedHashSet, so an ID reached through
			// both a checked parent and a checked child is kept once, at its first position.
			node.collectIds(ids, filter);
		}
		
		return ids;
	}

	/**
	 * This class will give the special counted Feature in the Irrigation Tree to render as bold
	 */
	class Renderer extends DefaultTreeCellRenderer {
		/**
		 * Counted nodes use the bold version of the tree's font, captured once when the renderer
		 * is created.
		 */
		private Font normalFont = tree.getFont();
		private Font boldFont = normalFont.deriveFont(Font.BOLD);

		public Renderer() {}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			JLabel cell = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			// With no model the default rendering is returned unchanged.
			if (imageModel == null)
				return cell;
			
			//set the icon
			Icon icon = imageModel.getIcon(value);
			// The default icon stays when the model provides none.
			if (icon != null)
				cell.setIcon(icon);

			//set the font
			cell.setFont(imageModel.isCounted(value) ? boldFont : normalFont);

			return cell;
		}
	}
	
	
	/**
	 * Hides the root and disables the checkbox on any node whose object ID is a DEVICE; every
	 * other path stays enabled.
	 */
	private class ThisTree extends CheckBoxTree {
		public ThisTree() {
			setRootVisible(false);
		}
		
		@Override 
		public boolean isCheckBoxEnabled(TreePath path) {
			if (path != null && path.getLastPathComponent() instanceof ImageNode) {
				ImageNode node = (ImageNode)path.getLastPathComponent();
				if (node.getObjectID() != null && node.getObjectID().isTypeOf(ObjectType.DEVICE))
					return false;
			}
			return true;
		}
	}
	/**
	 * Lays out a single scroll pane that fills the panel.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization
		scrollPane1 = new JScrollPane();
		// This plain tree is replaced by a ThisTree in the constructor.
		tree = new CheckBoxTree();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"default:grow",
			"fill:default:grow"));

		//======== scrollPane1 ========
		{

			//---- tree ----
			tree.setRootVisible(false);
			scrollPane1.setViewportView(tree);
		}
		add(scrollPane1, cc.xy(1, 1));
		// JFormDesigner - End of component initialization
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY
	private JScrollPane scrollPane1;
	private CheckBoxTree tree;
	// JFormDesigner - End of variables declaration
}
