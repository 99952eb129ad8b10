/*
 * Builds the parameter panel for the irrigation-log report: four option checkboxes above a
 * checkbox tree limited to programs and the report's own target device. The constructor builds the
 * tree model with IlogFilter, installs a custom tree and renderer, then populate copies the
 * report's stored params into the checkboxes and the tree selection. setParams works in the other
 * direction. It writes the checked program IDs, in tree order, plus the boolean flags into an
 * OptionsBag, removing keys for an empty selection or an unchecked box. The imageModel field is
 * shared by the renderer and both selection methods, so it must exist before either runs.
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
import com.evreto.dream.console.models.ImageModel;
import com.evreto.dream.console.models.ImageModelBuilder;
import com.evreto.dream.console.models.ImageNode;
import com.evreto.dream.console.models.ImageObjectTypeFilter;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.analysis.reports.ReportUtils;
import com.evreto.server.core.Report;

import java.awt.Component;
import java.awt.Font;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Implements ReportParams, so the parameters page can ask any report-specific panel to write its
 * values into the report's OptionsBag.
 */
public class IrrigationLogParams extends JPanel implements ReportParams {
	private Localizer i18n = Context.getBean(Localizer.class);;
	private Report report;
	private ImageModel imageModel;
	
	/**
	 * The order matters: initComponents creates scrollPane1 before the tree is swapped in, and
	 * imageModel must be set before populate, because setTreeSelection reads it.
	 */
	public IrrigationLogParams(Report report) {
		this.report = report;
		initComponents();
		// Replaces the plain tree from initComponents with one that hides the root and disables
		// checkboxes on device rows.
		tree = new ThisTree();
		scrollPane1.setViewportView(tree);
		
		imageModel = buildImageModel();
		tree.setModel(imageModel);
		// Renderer takes its fonts from tree at construction, so it can only be created after tree
		// holds the final instance.
		tree.setCellRenderer(new Renderer());
		this.report = report;
		populate();
	}
	
	/**
	 * Set the values from the UI into the OptionsBag
	 * @param params the destination
	 */
	@Override
	public void setParams(OptionsBag params) {
		Collection<ID> ids = getTreeSelection();
		// An empty selection removes the key rather than storing an empty list, so IDs read in by
		// populate do not linger after the user clears every box.
		if (!ids.isEmpty())
			params.setIds(OptionsBag.Key.ids, ids);
		else
			params.remove(OptionsBag.Key.ids);
		
		// The object type is always PROGRAM, whatever the user checked.
		params.setObject(OptionsBag.Key.objectType, ObjectType.PROGRAM);

		setBoolean(params, OptionsBag.Key.totals, showTotalCheckBox.isSelected());
		setBoolean(params, OptionsBag.Key.planned, showPlannedCheckBox.isSelected());
		setBoolean(params, OptionsBag.Key.reasons, showReasonCheckBox.isSelected());
		setBoolean(params, OptionsBag.Key.cycleDetails, showCyclesCheckBox.isSelected());
	}

	/**
	 * Only true is stored; false is represented by the key being absent. For example, unchecking
	 * "Include cycle details" removes cycleDetails from the bag.
	 */
	private void setBoolean(OptionsBag params, OptionsBag.Key key, boolean value) {
		if (value)
			params.setBoolean(key, value);
		else
			params.remove(key);
	}
	
	/**
	 * Sets the UI with the values from the params
	 */
	private void populate() {
		// Reads the same OptionsBag that setParams later writes to, so reopening the page shows
		// the last values saved.
		OptionsBag params = this.report.getParams();
		
		showTotalCheckBox.setSelected(params.getBoolean(OptionsBag.Key.totals));
		showPlannedCheckBox.setSelected(params.getBoolean(OptionsBag.Key.planned));
		showReasonCheckBox.setSelected(params.getBoolean(OptionsBag.Key.reasons));
		showCyclesCheckBox.setSelected(params.getBoolean(OptionsBag.Key.cycleDetails));
		
		setTreeSelection();
	}
	
	private ImageModel buildImageModel() {
		// The filter limits the tree to programs, plus the one device whose ID equals the report's
		// target.
		IlogFilter filter = new IlogFilter(ReportUtils.getTargetId(report));
		ImageModelBuilder builder = Context.getBean(ImageModelBuilder.class);
		ImageNode root = builder.build(filter, false);
		return new ImageModel(root);
	}

	private void setTreeSelection() {
		List<ID> ids = this.report.getParams().getIDs(OptionsBag.Key.ids);
		CheckBoxTreeSelectionModel selmodel = tree.getCheckBoxTreeSelectionModel();
		// Maps the stored IDs to tree paths and checks them. makeVisible expands each path's
		// ancestors, and expandRow(0) opens the first visible row, since the root itself is
		// hidden.
		TreePath[] paths = this.imageModel.getTreePaths(ids);
		selmodel.setSelectionPaths(paths);
		for (TreePath path : paths)
			tree.makeVisible(path);
		tree.expandRow(0);
	}
	
	private Collection<ID> getTreeSelection() {
		// Only PROGRAM IDs are collected, even when a checked node also has descendants of other
		// types.
		List<ObjectType> types = Lists.newArrayList(ObjectType.PROGRAM);
		ImageFilter filter = new ImageObjectTypeFilter(types);

		//get the IDs into a set
		Set<ID> ids = Sets.newLinkedHashSet();

		//create an unordered set from the checkbox selection (as it is coming as a bunch of objects)
		TreePath[] selectedPaths = tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
		// getSelectionPaths can return null when nothing is checked; an empty set is used instead,
		// so the method returns an empty collection.
		Set<TreePath> unorderedPaths = selectedPaths == null ? Sets.<TreePath>newHashSet() : Sets.newHashSet(selectedPaths);
		//now create a list, this time in-order (according to the tree order)
		List<TreePath> ordereredPaths = Lists.newArrayList();
		// A preorder walk puts the checked paths into display order, because the selection model
		// returns them in no defined order.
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
			// Each checked node adds its filtered IDs to the shared LinkedHashSet, which keeps
			// first-seen order and drops an ID that a checked parent and a checked child both
			// contribute.
			node.collectIds(ids, filter);
		}
		
		return ids;
	}
	
	/**
	 * Accepts a DEVICE ID only when it equals deviceID, and any other ID only when its type is
	 * PROGRAM; for example, a VALVE ID goes to accept(VALVE) and is rejected.
	 */
	public class IlogFilter implements ImageFilter {
		private ID deviceID;
		
		public IlogFilter(ID deviceID) {
			this.deviceID = deviceID;
		}
		
		@Override
		public boolean accept(ID id) {
			// A null ID is always rejected.
			if (id == null) {
				return false;
			}
			if (id.getType().equals(ObjectType.DEVICE))
				return deviceID.equals(id);
			else
				return accept(id.getType());
		}

		@Override
		public boolean accept(ObjectType objectType) {
			return objectType.equals(ObjectType.PROGRAM);
		}

		@Override
		public String toString() {
			return "IlogFilter [device=" + deviceID + "]";
		}
	}
	
	/**
	 * Hides the root, and disables the checkbox on any node whose object ID is a DEVICE, so a
	 * device can never be checked directly. Nodes with a null ID, and components that are not
	 * ImageNodes, stay enabled.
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
	 * This class will give the special counted Feature in the Irrigation Tree to render as bold
	 */
	class Renderer extends DefaultTreeCellRenderer {
		/**
		 * Both fonts are fixed when the renderer is created: counted nodes use the bold version of
		 * the tree's font, all others the plain one.
		 */
		private Font normalFont = tree.getFont();
		private Font boldFont = normalFont.deriveFont(Font.BOLD);

		public Renderer() {}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// The superclass supplies text, default icons and selection colours; only the icon and
			// font are overridden below.
			JLabel cell = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			// Without a model there is nothing to look up, so the default rendering is kept.
			if (imageModel == null)
				return cell;
			
			//set the icon
			Icon icon = imageModel.getIcon(value);
			// Keeps the default leaf or folder icon when the model has none for this value.
			if (icon != null)
				cell.setIcon(icon);

			//set the font
			cell.setFont(imageModel.isCounted(value) ? boldFont : normalFont);

			return cell;
		}
	}
	
	
	/**
	 * The four checkboxes go in rows 1, 3, 5 and 7 of the centre column, and the tree container
	 * goes in row 9, which grows to fill the remaining height.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization
		showPlannedCheckBox = new JCheckBox();
		showTotalCheckBox = new JCheckBox();
		showReasonCheckBox = new JCheckBox();
		showCyclesCheckBox = new JCheckBox();
		elementsContainer = new JPanel();
		scrollPane1 = new JScrollPane();
		// This plain tree is replaced by a ThisTree in the constructor.
		tree = new CheckBoxTree();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"$ugap, default:grow, $ugap",
			"4*(default, $lgap), fill:0px:grow, $lgap"));

		//---- showPlannedCheckBox ----
		showPlannedCheckBox.setText("Include planned columns");
		add(showPlannedCheckBox, cc.xy(2, 1));

		//---- showTotalCheckBox ----
		showTotalCheckBox.setText("Display total volumes summaries");
		add(showTotalCheckBox, cc.xy(2, 3));

		//---- showReasonCheckBox ----
		showReasonCheckBox.setText("Display start/stop reasons");
		add(showReasonCheckBox, cc.xy(2, 5));

		//---- showCyclesCheckBox ----
		showCyclesCheckBox.setText("Include cycle details");
		add(showCyclesCheckBox, cc.xy(2, 7));

		//======== elementsContainer ========
		{
			elementsContainer.setLayout(new FormLayout(
				"default:grow",
				"$pgap, fill:default:grow"));

			//======== scrollPane1 ========
			{
				scrollPane1.setViewportView(tree);
			}
			elementsContainer.add(scrollPane1, cc.xy(1, 2));
		}
		add(elementsContainer, cc.xy(2, 9));
		// JFormDesigner - End of component initialization
	}

	private void initComponentsI18n() {
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY
	private JCheckBox showPlannedCheckBox;
	private JCheckBox showTotalCheckBox;
	private JCheckBox showReasonCheckBox;
	private JCheckBox showCyclesCheckBox;
	private JPanel elementsContainer;
	private JScrollPane scrollPane1;
	/**
	 * Reassigned in the constructor; Renderer reads its font and every selection method goes
	 * through it.
	 */
	private CheckBoxTree tree;
	// JFormDesigner - End of variables declaration
}
