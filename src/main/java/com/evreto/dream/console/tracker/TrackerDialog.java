/*
 * Shows a tracker window with a filtered tree of image objects on the left and a property table of
 * the selected object's fields on the right. Selections come from tree clicks, from event-bus
 * topics for program and object selection and from the lock toggle, and each goes through
 * populate, which rebuilds the table model from the object's fields and the field factory's
 * metadata. Target and project changes rebuild the tree at once while the dialog shows, or set a
 * flag that the next show consumes. State updates for the shown object only refresh the table. The
 * tree model is active only while the dialog shows.
 */
package com.evreto.dream.console.tracker;

import com.google.common.collect.Lists;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyPane;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.StyledLabelBuilder;
import com.jidesoft.tree.TreeUtils;
import com.evreto.commons.idd.Fields;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.PmEvent;
import com.evreto.dream.console.models.ActiveImageModel;
import com.evreto.dream.console.models.ImageFilter;
import com.evreto.dream.console.models.ImageModelBuilder;
import com.evreto.dream.console.models.ImageNode;
import com.evreto.dream.console.renderers.ImageModelRenderer;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Menus;
import com.evreto.dream.console.utils.Tables;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.events.StateUpdateEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;

public class TrackerDialog extends JDialog {

	/**
	 * Built by setupTree on the first show and replaced on each forced rebuild; null until the
	 * dialog has been shown once.
	 */
	private ActiveImageModel imageModel;
	private Localizer i18n = Context.getBean(Localizer.class);
	private Images images = Context.getImages();
	/**
	 * Replaced by a new model on every populate call; handleObjectChanges refreshes whichever
	 * model is current.
	 */
	private PropertyTableModel<FieldProperty> model;
	private DefaultOverlayable overlay;
	/**
	 * Kept across hide and show, so reopening shows the last object again; populate leaves it
	 * unchanged when given neither an ID nor a DeviceObject.
	 */
	private DeviceObject selectedObject;
	private Logger log = Logger.getLogger(getClass());
	private Selector selector = new Selector();
	private DreamFieldFactory factory = new DreamFieldFactory();
	/**
	 * Set by target events that arrive while hidden; setupTree clears it, and the next show forces
	 * a rebuild from it.
	 */
	private boolean targetsModified;
	/**
	 * Red bold style that FieldProperty returns for state fields whose object is in error.
	 */
	private CellStyle errorStateStyle;

	public TrackerDialog(Frame owner) {

		super(owner);
		initComponents();
		
		lockButton.setIcon(images.getIcon("/fonts/fa-lock.16.90.90.90"));
		errorStateStyle = new CellStyle();
		errorStateStyle.setForeground(Color.RED);
		errorStateStyle.setFontStyle(Font.BOLD);
		
		// Closing only hides the dialog, so its tree, selection and bus subscriptions survive for
		// the next show.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		
		// set the preferred size
		Dimension psize = Toolkit.getDefaultToolkit().getScreenSize();
		// For a 1920 by 1080 screen this gives 640 by 540, and the location below puts the left
		// edge at 1920 - 640 - 100 = 1180 and the top at 540 - 270 = 270.
		psize.width /= 3;
		psize.height /= 2;
		setPreferredSize(psize);
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(new Point(screenSize.width - psize.width - 100, screenSize.height / 2 - psize.height / 2));

		splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setInitiallyEven(false);
		splitPane.setProportionalLayout(true);
		splitPane.addPane(treeScrollPane);
		splitPane.addPane(tableContainer);
		// The tree takes 40 percent of the width and the table the rest, kept proportional on
		// resize.
		splitPane.setProportions(new double[] { 0.4 });
		
		// Swaps the pane made by initComponents for one built on ThisTable, so its styling and
		// tooltips apply; the overlay takes the old cell, row 3 spanning columns 2 to 6.
		tableContainer.remove(propertyPane);
		propertyPane = new PropertyPane(new ThisTable());
		propertyPane.setShowToolBar(false);
		
		overlay = new DefaultOverlayable(propertyPane);
		// The gray message is made visible by populate whenever no object is selected.
		overlay.addOverlayComponent(StyledLabelBuilder.createStyledLabel(String.format("{%s:f:gray}", Context.getLocalizer().getString("msg.common.propertyPane.empty"))));

		CellConstraints cc = new CellConstraints();
		tableContainer.add(overlay, cc.xywh(2, 3, 5, 1));

		addHierarchyListener(new HierarchyListener() 
		{
			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				
				// Any hierarchy change that does not leave the dialog showing falls to the else
				// branch, so deactivation can run more than once.
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
					log.debug("activating tracker");
					// Must run first because it creates imageModel on the first show; the rebuild
					// is forced only if targets changed while hidden.
					setupTree(targetsModified);
					imageModel.activate(true);
					// Re-renders the remembered selection, since populate ignores calls made while
					// hidden.
					populate(selectedObject, true);
				}
				else {
					log.debug("deactivating tracker");
					// imageModel is still null when the dialog is hidden before it was ever shown.
					if (imageModel != null) {
						imageModel.activate(false);
					}
				}
			}
		});

		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escape, "escapeAction");
		getRootPane().getActionMap().put("escapeAction", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		pack();

		// Registers the annotated subscriber methods on the event bus; done last so no event
		// reaches populate before the components exist.
		AnnotationProcessor.process(this);
	}

	
	@EventTopicPatternSubscriber(topicPattern="PROGRAMS")
	public void handleProgramManagementEvent(String topic, PmEvent event)
	{
		// Only SELECTED actions matter; the program ID is then resolved by populate like any other
		// ID.
		if (PmEvent.Action.SELECTED.equals(event.getAction())) {
			populate(event.getPid(), true);
		}
	}

	@EventTopicPatternSubscriber(topicPattern="OBJECT_SELECTED")
	public void showObjectFields(String topic, Object o)
	{
		populate(o, true);
	}
	
	@EventTopicPatternSubscriber(topicPattern="ALARMS_UPDATE|ADD_TARGET|REMOVE_TARGET|TARGET_CONNECTION|TARGET_UPDATE|CHANGE_CONTEXT_PROJECTS")
	public void handleTargetChanges(String topic, Object object)
	{
		// While hidden the rebuild is deferred through targetsModified instead of building a tree
		// that is not shown.
		if (isShowing()) {
			setupTree(true);
			populate(selectedObject, true);
		}
		else {
			targetsModified = true;
		}
	}
	
	@EventTopicPatternSubscriber(topicPattern="MAP")
	public void handleObjectChanges(String topic, Object o)
	{
		try {
			// A payload that is not a StateUpdateEvent makes this cast throw, and the event is
			// then ignored.
			StateUpdateEvent event = (StateUpdateEvent)o;
			
			// Only updates for the displayed object refresh the table, which then re-reads each
			// value through FieldProperty.getValue.
			if (event.getObjectID().equals(getSelectedObjectId())) {
				model.fireTableDataChanged();
			}
		}
		catch (Exception e) {
		}
	}
	
	private void populate(Object o, boolean updateTree)
	{
		// Calls while hidden are dropped without changing selectedObject; the showing listener
		// repopulates on the next show.
		if (!isShowing()) {
			return;
		}

		label.setText(i18n.getString("TrackerDialog.label.text"));
		label.setIcon(images.getImage("/fonts/fa-info-circle.16.90.90.90"));
		
		// An ID that Context cannot resolve yields null and the empty view; any other argument,
		// such as null, keeps the previous selection.
		if (o instanceof ID) {
			selectedObject = Context.getObject((ID)o);
		}
		else if (o instanceof DeviceObject) {
			selectedObject = (DeviceObject)o;
		}
		
		overlay.setOverlayVisible(selectedObject == null);
		
		// Objects filtered out of the tree, such as plots, crops, conditions or unselectable
		// devices, also get the empty table.
		if (selectedObject != null && existInTree(selectedObject.getId())) {
         Fields fields = selectedObject.getFields();
         List<FieldProperty> list = Lists.newArrayList();
         // The lock toggle starts selected, so fields stay read-only until it is released.
         boolean canEdit = !Context.isReadOnly(selectedObject.getDeviceID()) && !lockButton.isSelected();
         
         for (ImageField field : fields.getFields().values()) {
         	// The factory's metadata for this object and field supplies each row's converter,
         	// editor, type and value access.
         	list.add(new FieldProperty(field, canEdit, factory.getFieldMetadata(selectedObject.getId(), field)));
         }
         
			model = new PropertyTableModel<>(list);
			propertyPane.getPropertyTable().setModel(model);
			propertyPane.getPropertyTable().expandAll();
			Tables.packTable(propertyPane.getPropertyTable(), 5);

			label.setText(Helper.id2dispay(selectedObject.getId(), true));
			label.setIcon(images.getIconFor(selectedObject.getId().getType()));

			// False when the call came from the tree itself, whose selection is already right.
			if (updateTree) {
				updateTreeSelection(selectedObject.getId());
			}
      }
		else {
			model = new PropertyTableModel<>();
			propertyPane.getPropertyTable().setModel(model);
			tree.clearSelection();
		}
	}
	
	private void setupTree(boolean forceRebuild)
	{
		// Cleared even when no rebuild happens here, because the caller is about to show the
		// current tree.
		targetsModified = false;
		
		if (imageModel == null || forceRebuild) {
			log.debug("initialize image model");
			ImageModelBuilder builder = Context.getBean(ImageModelBuilder.class);
			if (imageModel != null) {
				imageModel.activate(false);
			}
			
			// A new filter is built on each rebuild, so it reads the user's current selectable
			// targets.
			imageModel = new ActiveImageModel(builder.build(new ImageProjectContextFilter(), true));
			tree.setModel(imageModel);
			tree.setCellRenderer(new ImageModelRenderer(imageModel));
			tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			// Removing before adding keeps one selector on the tree; Swing listener lists accept
			// duplicates, and a second copy would populate twice per click.
			tree.removeTreeSelectionListener(selector);
			tree.addTreeSelectionListener(selector);
			TreeUtils.expandAll(tree);
		}
	}
	
	private boolean existInTree(ID id)
	{
		return imageModel.getTreePaths(Lists.newArrayList(id)).length != 0;
	}

	private void updateTreeSelection(ID id)
	{
		// the listener is detached so the programmatic selection does not repopulate the table
		tree.removeTreeSelectionListener(selector);
		TreePath[] paths = imageModel.getTreePaths(Lists.newArrayList(id));

		tree.getSelectionModel().setSelectionPaths(paths);
		for (TreePath path : paths) {
			tree.scrollPathToVisible(path);
		}
		
		// With no path to show, the whole tree is expanded instead.
		if (paths.length == 0) {
			TreeUtils.expandAll(tree);
		}
		
		// Re-attached so user clicks are handled again.
		tree.addTreeSelectionListener(selector);
	}
	
	private ID getSelectedObjectId()
	{
		if (selectedObject != null) {
			return selectedObject.getId();
		}
		else if (selectedObject instanceof DeviceObject) {
			return selectedObject.getId();
		}
		
		return null;
	}
	
	/**
	 * Turns a user's tree click into a populate call for the node's object; nodes whose object
	 * cannot be resolved leave the table as it was.
	 */
	class Selector implements TreeSelectionListener
	{
		@Override
		public void valueChanged(TreeSelectionEvent event)
		{	
			ImageNode node = (ImageNode)tree.getLastSelectedPathComponent();
			
			if (node != null) {
				DeviceObject object = Context.getObject(node.getObjectID());
				
				if (object != null) {
					populate(object, false);
					return;
				}
			}
		}
	}
	
	class FieldProperty extends Property
	{
		private ImageField field;
		private FieldDescriptor metadata;
		
		/**
		 * For field 3 named Flow the name is "3. Flow" outside the Hebrew locale; all rows share
		 * the FIELDS category, and the String type given here is replaced by setType below.
		 */
		public FieldProperty(ImageField field, boolean canEdit, FieldDescriptor metadata)
		{
			// in the Hebrew locale the index follows the name
			super(Locale.getDefault().toString().equals("iw_IL") ? 
					String.format("%s .%d", i18n.getFieldName(field), field.getIndex()) : 
						String.format("%d. %s", field.getIndex(), i18n.getFieldName(field)), 
					i18n.getFieldDesc(field), 
					String.class,
					i18n.getString("enums.Perspective.FIELDS"));

			this.field = field;
			this.metadata = metadata;
			
			// Editable only if the dialog allows editing, the field itself is editable and its
			// metadata is not read-only.
			setEditable(canEdit && field.isEditable() && !metadata.isReadOnly());
			setConverterContext(metadata.getConverter());
			setEditorContext(metadata.getEditor());
			setType(metadata.getType());
		}
		
		public void setValue(Object value)
		{
			// Reads and writes go through the metadata's value handler, which can map raw field
			// values to display types.
			metadata.getValue().setValue(field, value);
		}

		public Object getValue()
		{
			return metadata.getValue().getValue(field);
		}
		
		public ImageField getField()
		{
			return field;
		}
		
		public CellStyle getCellStyle()
		{
			return shouldEmphasize() ? errorStateStyle : null;
		}
		
		public boolean shouldEmphasize()
		{
			// Only fields with the state converter are emphasized, and only while the dialog's
			// current selectedObject reports an error state.
			if (StateConverter.CONTEXT.equals(getConverterContext())) {
				return selectedObject.getGenericState().isError();
			}
			
			return false;
		}
		
		public boolean overrideReadOnlyStyle()
		{
			if (shouldEmphasize()) {
				return true;
			}
			
			// Program run list and sequence fields are always drawn enabled, as are emphasized
			// state fields.
			if (field.getContainer() == IDD.CONTAINER_PROGRAM && field.getIndex() == IDD.PROGRAM_RUN_LIST || 
					field.getContainer() == IDD.CONTAINER_PROGRAM && field.getIndex() == IDD.PROGRAM_SEQUENCE) {
				return true;
			}
			
			return false;
		}
	}
	
	class ThisTable extends PropertyTable
	{
		public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
		{
			Component component = super.prepareRenderer(renderer, row, column);
			
			// Only the value column is touched, and row 0 is skipped before the cast to
			// FieldProperty.
			if (column == 1 && row > 0) {
				FieldProperty property = (FieldProperty)getPropertyTableModel().getPropertyAt(row);
				
				if (property.overrideReadOnlyStyle()) {
					// Drawing the component enabled keeps normal colors for a value that cannot be
					// edited.
					JideSwingUtilities.setEnabledRecursively(component, true);
				}
			}
			
			return component;
		}

		public String getToolTipText(MouseEvent event)
		{
			// Strips the first HTML wrapper tags and turns escaped slashes back into '/'. For
			// example, "<HTML>a&#47;b</HTML>" becomes "a/b".
			String tt = super.getToolTipText(event);
			
			if (tt != null) {
				tt = tt.replaceFirst("<HTML>", "");
				tt = tt.replaceFirst("</HTML>", "");
				tt = tt.replaceAll("&#47;", "/");
			}
			
			return tt;
		}

		@Override
		public CellStyle getCellStyleAt(int row, int col)
		{
			// Row 0 and the name column get no style.
			if (row == 0 || col == 0) {
				return null;
			}
			
			FieldProperty property = (FieldProperty)getPropertyTableModel().getPropertyAt(row);
			return property.getCellStyle();
		}
	}

	/**
	 * Tree filter that keeps only the user's selectable devices and drops plot, crop and condition
	 * objects; null IDs and types are rejected.
	 */
	class ImageProjectContextFilter implements ImageFilter
	{
		/**
		 * Read once when the filter is built; setupTree builds a new filter on each rebuild.
		 */
		private List<ID> devices = Context.getApplication().getUserContext().getSelectableTargetsIds();
		
		public ImageProjectContextFilter()
		{
		}
		
		public boolean accept(ID id)
		{
			if (id == null) {
				return false;
			}

			// Devices are matched by ID; every other ID is judged by its type alone.
			switch (id.getType()) {
			default: 
				return accept(id.getType());

			case DEVICE: 
				return devices.contains(id);
			}
		}

		public boolean accept(ObjectType type)
		{
			if (type == null) {
				return false;
			}
			
			switch (type) {
			case PLOT:
			case CROP:
			case CONDITION:
				return false;
			}
			
			return true;
		}
	}

	private void lockButtonActionPerformed(ActionEvent e) 
	{
		// Repopulating recomputes canEdit, so toggling the lock switches the rows between
		// read-only and editable without touching the tree.
		populate(selectedObject, false);
	}

	private void actionButtonActionPerformed(ActionEvent e) 
	{
		if (selectedObject == null) {
			return;
		}

		// The menu opens just below the button's lower edge.
		JPopupMenu menu = Menus.createContextMenu(getSelectedObjectId());
		menu.show((JComponent)e.getSource(), 0, ((JComponent)e.getSource()).getHeight());
	}

	/**
	 * Builds the base layout; the constructor later replaces propertyPane, so the size set on it
	 * here does not carry over.
	 */
	private void initComponents() 
	{
		dialogPane = new JPanel();
		splitPane = new JideSplitPane();
		treeScrollPane = new JScrollPane();
		tree = new JTree();
		tableContainer = new JPanel();
		label = new JLabel();
		lockButton = new JToggleButton();
		actionButton = new JButton();
		propertyPane = new PropertyPane();

		CellConstraints cc = new CellConstraints();

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		dialogPane.setBorder(Borders.DIALOG_BORDER);
		dialogPane.setLayout(new BorderLayout());
		dialogPane.add(splitPane, BorderLayout.CENTER);
		contentPane.add(dialogPane, BorderLayout.CENTER);

		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		treeScrollPane.setViewportView(tree);

		tableContainer.setLayout(new FormLayout("4dlu, [default,100dlu]:grow, $lcgap, 28px, $lcgap, center:default, $rgap", "default, $lgap, fill:default:grow, 10px"));
		tableContainer.add(label, cc.xy(2, 1));

		// The lock starts engaged, so the first populate makes every field read-only.
		lockButton.setSelected(true);
		lockButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				lockButtonActionPerformed(e);
			}
		});
		tableContainer.add(lockButton, cc.xy(4, 1, CellConstraints.DEFAULT, CellConstraints.FILL));

		actionButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				actionButtonActionPerformed(e);
			}
		});
		tableContainer.add(actionButton, cc.xy(6, 1));

		propertyPane.setPreferredSize(new Dimension(250, 250));
		propertyPane.setShowToolBar(false);
		tableContainer.add(propertyPane, cc.xywh(2, 3, 5, 1));

		initComponentsI18n();
		pack();
		setLocationRelativeTo(getOwner());
	}

	private void initComponentsI18n()
	{
		ResourceBundle bundle = i18n.getBundle();
		setTitle(bundle.getString("TrackerDialog.this.title"));
		label.setText(bundle.getString("TrackerDialog.label.text"));
		actionButton.setText(bundle.getString("TrackerDialog.actionButton.text"));
	}

	private JPanel dialogPane;
	private JideSplitPane splitPane;
	private JScrollPane treeScrollPane;
	private JTree tree;
	private JPanel tableContainer;
	private JLabel label;
	private JToggleButton lockButton;
	private JButton actionButton;
	private PropertyPane propertyPane;
}
