/*
 * A two-tab Swing panel: the first tab has a filter combo above a tree of image nodes, and the
 * second holds a favorites panel. `populate` fills the combo from the current target's image. Each
 * change of combo selection runs `programsComboActionPerformed`, which builds a fresh
 * `ActiveImageModel` and installs it in the tree. The previous model is deactivated, and the
 * shared `countable` is attached to the new one. Bus subscriptions to locale and target topics are
 * added in the constructor and on `activate(true)`, and removed on `activate(false)`. Dragging
 * from the tree exports object ids as copy only, and a click pulses the first selected node.
 */
package com.evreto.dream.console.views.analysis;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideTabbedPane;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.models.ActiveImageModel;
import com.evreto.dream.console.models.CountModel;
import com.evreto.dream.console.models.Countable;
import com.evreto.dream.console.models.ImageFilter;
import com.evreto.dream.console.models.ImageIrrigationFilter;
import com.evreto.dream.console.models.ImageModel;
import com.evreto.dream.console.models.ImageModelBuilder;
import com.evreto.dream.console.models.ImageNode;
import com.evreto.dream.console.models.ImageObjectTypeFilter;
import com.evreto.dream.console.models.ImageProgramFilter;
import com.evreto.dream.console.renderers.ImageModelRenderer;
import com.evreto.dream.console.renderers.ProgramFilterRenderer;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.analysis.favorites.FavoriteItem;
import com.evreto.dream.console.views.analysis.favorites.FavoriteItemsModel;
import com.evreto.dream.console.views.analysis.favorites.FavoriteItemsPanel;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class IrrigationSelectionPanel extends JPanel 
{
	private ImageModel imageModel;
	private DefaultComboBoxModel filterModel = new DefaultComboBoxModel();
	/**
	 * Shared by every `ActiveImageModel` this panel builds and handed out by
	 * `getCountableTreeModel`, so callers keep one reference across model rebuilds.
	 */
	private CountModel<ID> countable = new CountModel<>();
	
	private Localizer i18n = Context.getLocalizer(); 
	private FavoriteItemsPanel favoriteItemsPanel;
	private Logger log = Logger.getLogger(getClass());

	public IrrigationSelectionPanel(Action addItemAction, Action applyItemAction, 
			FavoriteItemsModel favItemsModel) {
		
		// Must run first: the lines below use `tabbedPane`, `tree` and `filterCombo`, which are
		// created there.
		initComponents();
		
		Images images = Context.getImages(); 
		// Indices 0 and 1 follow the `addTab` order in `initComponents`: the filter tab first,
		// then favorites.
		tabbedPane.setIconAt(0, images.getIcon("/fonts/ion4-ios-color-filter.16.90.90.90"));
		tabbedPane.setIconAt(1, images.getIcon("/fonts/fa-star.16.90.90.90"));
		
		tree.setTransferHandler(new ThisTransferHandler());
		filterCombo.setModel(filterModel);
		filterCombo.setRenderer(new ProgramFilterRenderer());
		
		// Changing the combo model or its selection fires the combo's action listener, so the tree
		// is built or cleared here as a side effect.
		populate(Context.getCurrentTarget());
		
		CellConstraints cc = new CellConstraints();
		
		// favorite panel
		favoriteItemsPanel = new FavoriteItemsPanel(addItemAction, applyItemAction, favItemsModel);
		favContainer.add(favoriteItemsPanel, cc.xy(1,1));
		
		// Registers the annotated subscriber methods with the event bus; `activate(false)`
		// unregisters them and `activate(true)` registers them again.
		AnnotationProcessor.process(this);
	}
	
	public void setFilterVisible(boolean visible) {
		filterCombo.setVisible(visible);
		label4.setVisible(visible);
	}
	
	/**
	 * Turning on reloads the combo from the current target, reapplies localized texts and
	 * resubscribes. Turning off unsubscribes and deactivates the current model, if one has been
	 * built.
	 */
	public void activate(boolean active) {
		
		log.trace("activate:" + active);
		
		if (active) {

			populate(Context.getCurrentTarget());
			// Null arguments are harmless because `handleLocaleChange` ignores both and reads the
			// localizer's current bundle.
			handleLocaleChange(null, null);
			AnnotationProcessor.process(this);
		}
		else {
			
			AnnotationProcessor.unprocess(this);
			if (imageModel != null) {
				imageModel.activate(false);
			}
		}
	}

	/**
	 * Besides limiting selection to one node, this swaps the drag handler so a drag exports at
	 * most one leaf id.
	 */
	public void setSingleSelection() {
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setTransferHandler(new SingleObjectTransfer());
	}
	
	public JTree getTree() {
		return tree;
	}
	
	public Countable<ID> getCountableTreeModel() {
		return countable;
	}
	
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		initComponentsI18n();
	}
	
	/**
	 * Matches either topic; the payload is ignored and the target is always read from `Context`.
	 */
	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|TARGET_UPDATE")
	public void handleTargetSelection(String topic, Object o) {
		populate(Context.getCurrentTarget());
	}
	
	public FavoriteItem getActiveFavItem() {
		return favoriteItemsPanel.getActiveItem();
	}
	
	public void clearActiveFavItem() {
		favoriteItemsPanel.clearActiveItem();
	}
	
	/**
	 * The combo is cleared first, so a null device leaves it empty. Otherwise the irrigation
	 * filter always comes first, followed by the used programs in the image's iteration order. For
	 * example, with P1 used, P2 unused and P3 used, the entries are [irrigation, P1, P3].
	 */
	private void populate(ID deviceID) {
		filterModel.removeAllElements();
		
		if (deviceID == null) {
			filterCombo.setSelectedIndex(-1);
			return;
		}
		
		filterModel.addElement(new ImageIrrigationFilter(deviceID));
		DeviceImage image = Context.getImage(deviceID);
		// Without an image, the irrigation entry stays in the combo, but the selection is cleared.
		if (image == null) {
			filterCombo.setSelectedIndex(-1);
			return;
		}
		
		Iterable<Program> it = image.getIterable(Program.class);
		for (Program program : it) {
			if (program.isUsed()) {
				filterModel.addElement(new ImageProgramFilter(program));
			}
		}
		
		// The size is at least 1 here because the irrigation filter was already added, so index 0
		// is selected.
		filterCombo.setSelectedIndex(filterModel.getSize() > 0 ? 0 : -1);
	}

	/**
	 * Rebuilds the whole tree model for the selected filter; a null selection, for example after
	 * the combo was cleared, empties the tree.
	 */
	private void programsComboActionPerformed(ActionEvent e) {
		final ImageFilter filter = (ImageFilter) filterModel.getSelectedItem();
		if (filter == null) {
			this.tree.setModel(null);
			return;
		}
		
		log.trace("Program filter changed to:" + filter);
		
		ImageModelBuilder builder = Context.getBean(ImageModelBuilder.class);
		ImageNode root = builder.build(filter, true);
		// The old model is deactivated before it is replaced.
		if (imageModel != null) {
			imageModel.activate(false);
		}
		imageModel = new ActiveImageModel(root);
		// Wraps the standard renderer and only rewrites the text of condition nodes whose object
		// is found in `Context`; every other node keeps the base rendering.
		tree.setCellRenderer(new ImageModelRenderer(imageModel) {

			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, 
					boolean expanded, boolean leaf, int row, boolean hasFocus)
			{
				final JLabel cell = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
				
				if (!(value instanceof ImageNode)) {
					return cell;
				}
				
				ID oid = ((ImageNode) value).getObjectID();
				if ((oid != null) && oid.isTypeOf(ObjectType.CONDITION)) {
					
					DeviceObject object = Context.getObject(oid);
					if (object != null) {
						Condition condition = (Condition) object;
						// The position is shown one-based: a condition at position 0 renders as "1
						// - " followed by its display text.
						cell.setText(String.format("%d - %s", condition.getPosition() + 1, Helper.condition2display(condition)));
					}
				}
				
				return cell;
			}});
		
		// The counter is attached before the model reaches the tree.
		imageModel.setCountable(countable);
		tree.setModel(imageModel);
		// The root is hidden, so row 0 is its first visible child.
		tree.expandRow(0);
		
		// For a program filter, this expands the path of the first participating line. Any
		// exception, for example an empty path array when no lines are returned, is swallowed, and
		// the tree keeps only the expansion of row 0.
		if (filter instanceof ImageProgramFilter) {
			try {
				Set<ID> lines = ((ImageProgramFilter) filter).getProgram().getParticipatingLines();
				TreePath[] paths = imageModel.getTreePaths(lines);
				tree.expandPath(paths[0]);
			}
			catch(Exception e1) { /*ignore */ }
		}
	}
	
	/**
	 * Expands each node's parent so the node itself is visible. This needs a model built by an
	 * earlier filter selection.
	 */
	public void expandPaths(List<ID> ids) {
		
		for (TreePath path : imageModel.getTreePaths(ids)) {
			this.tree.expandPath(path.getParentPath());
		}
	}
	
	/**
	 * The default drag handler: exports the ids of every selected subtree, limited to the listed
	 * object types.
	 */
	class ThisTransferHandler extends TransferHandler 
	{
		public ThisTransferHandler() {
			super();
		}

		protected Transferable createTransferable(JComponent c) 
		{
			// copy (but not cut) is supported 
			Set<ID> ids = Sets.newTreeSet();
			
			// Only ids of these object types are gathered by `collectIds`; nodes of other types
			// contribute nothing.
			List<ObjectType> types = Lists.newArrayList(ObjectType.BATTERY, ObjectType.PROGRAM,
				ObjectType.PUMP, ObjectType.VALVE, ObjectType.MAINVALVE, ObjectType.WATERMETER, ObjectType.VIRTWATERMETER,	
					ObjectType.PM, ObjectType.DP, ObjectType.SENSOR, ObjectType.CONDITION, 
					ObjectType.SATELLITE, ObjectType.CONTACT, ObjectType.FERTSITE, ObjectType.FILTERSITE,
					ObjectType.VALVEGROUP, ObjectType.RTU, ObjectType.AOUT);
			
			ImageFilter filter = new ImageObjectTypeFilter(types);
			// The `TreeSet` removes duplicates, so selecting both a parent and its child still
			// yields each id once.
			TreePath[] paths = tree.getSelectionPaths();
			if (paths == null) {
				return null;
			}
			for (TreePath path: paths) {
				
				ImageNode node = (ImageNode) path.getLastPathComponent();
				node.collectIds(ids, filter);
			}
			
			// Returning null cancels the drag when no id matched the type filter.
			if (ids.isEmpty()) {
				return null;
			}
			
			return new TransferableIds(ids);
		}
	
	    public int getSourceActions(JComponent c) { 
	    	
	    	// DnD from program tree is allowed only
	    	// no DnD to it
	    	return TransferHandler.COPY;
	    }
	    
	    /**
	     * The tree never accepts drops, so both import methods refuse.
	     */
	    public boolean canImport(TransferHandler.TransferSupport support){
	      return false;
	    }
	    
	    public boolean importData(TransferHandler.TransferSupport support){
	      return false;
	    }
	    
	    protected void exportDone(JComponent source, Transferable data, int action){
	        // no need to export to view. It is only viewed, 
	    	// not modified.
	    }
	}	
	
	/**
	 * Used after `setSingleSelection`: exports only when exactly one node is selected and that
	 * node is a leaf.
	 */
	class SingleObjectTransfer extends TransferHandler
	{
		public SingleObjectTransfer() {
			super();
		}
		
		protected Transferable createTransferable(JComponent c) 
		{
			TreePath[] paths = tree.getSelectionPaths();
			if ((paths != null) && (paths.length == 1)) {
				
				ImageNode node = (ImageNode) paths[0].getLastPathComponent();
				if (!node.isLeaf()) {
					return null;
				}
				
				log.trace("dragging " + node.getObjectID());
				return new TransferableIds(node.getObjectID());
			}
			
			return null;
		}
	
	    public int getSourceActions(JComponent c) { 
	    	
	    	// single object DnD is allowed only from
	    	// this tree.
	    	return TransferHandler.COPY;
	    }
	    
	    public boolean canImport(TransferHandler.TransferSupport support){
	      return false;
	    }
	    
	    public boolean importData(TransferHandler.TransferSupport support){
	      return false;
	    }
	    
	    protected void exportDone(JComponent source, Transferable data, int action){
	        // no need to export to view. It is only viewed, 
	    	// not modified.
	    }
	}

	// ---- GUI functions --------------------------------------------- //
	
	private void treeMouseClicked(MouseEvent e) {
		
		// Uses the current selection rather than the click point; with several nodes selected,
		// only the first path's node is pulsed.
		TreePath[] paths = tree.getSelectionPaths();
		if ((paths == null) || (paths.length == 0)) {
			return;
		}
		
		ImageNode node = (ImageNode) paths[0].getLastPathComponent();
		BusEvents.pulse(node.getObjectID());
	}
	
	/**
	 * Builds the component tree. Tab titles are read here for `addTab` and set again by
	 * `initComponentsI18n`.
	 */
	private void initComponents() {
		ResourceBundle bundle = i18n.getBundle();
		
		tabbedPane = new JideTabbedPane();
		panel1 = new JPanel();
		label4 = new JLabel();
		filterCombo = new JComboBox();
		scrollPane2 = new JScrollPane();
		tree = new JTree();
		favContainer = new JPanel();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"default:grow",
			"fill:default:grow"));

		//======== tabbedPane ========
		{
			tabbedPane.setTabListCellRenderer(null);
			tabbedPane.setTabPlacement(SwingConstants.BOTTOM);
			tabbedPane.setTabShape(7);
			tabbedPane.setTabResizeMode(2);
			tabbedPane.setUseDefaultShowIconsOnTab(false);
			tabbedPane.setBoldActiveTab(true);

			//======== panel1 ========
			{
				panel1.setLayout(new FormLayout(
					"default:grow",
					"default, $lgap, fill:default, $lgap, fill:default:grow"));
				panel1.add(label4, cc.xy(1, 1));

				//---- filterCombo ----
				filterCombo.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						programsComboActionPerformed(e);
					}
				});
				panel1.add(filterCombo, cc.xy(1, 3));

				//---- tree ----
				tree.setRootVisible(false);
				// Enables dragging, so selected nodes are exported through whichever transfer
				// handler is installed.
				tree.setDragEnabled(true);
				tree.setShowsRootHandles(true);
				tree.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						treeMouseClicked(e);
					}
				});
				scrollPane2.setViewportView(tree);
				panel1.add(scrollPane2, cc.xy(1, 5));
			}
			tabbedPane.addTab(bundle.getString("IrrigationSelectionPanel.panel1.tab.title"), panel1);

			//======== favContainer ========
			{
				favContainer.setLayout(new FormLayout(
					"default:grow",
					"fill:default:grow"));
			}
			tabbedPane.addTab(bundle.getString("IrrigationSelectionPanel.favContainer.tab.title"), favContainer);
		}
		add(tabbedPane, cc.xy(1, 1));
		initComponentsI18n();
	}

	/**
	 * Reapplies the localized texts from the localizer's current bundle; called at build time, on
	 * locale change and on activation.
	 */
	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		label4.setText(bundle.getString("IrrigationSelectionPanel.label4.text"));
		tabbedPane.setTitleAt(0, bundle.getString("IrrigationSelectionPanel.panel1.tab.title"));
		tabbedPane.setTitleAt(1, bundle.getString("IrrigationSelectionPanel.favContainer.tab.title"));
	}

	private JideTabbedPane tabbedPane;
	private JPanel panel1;
	private JLabel label4;
	private JComboBox filterCombo;
	private JScrollPane scrollPane2;
	private JTree tree;
	private JPanel favContainer;
}
