/*
 * A Swing view that lists satellites in a table and shows the selected satellite's outputs as
 * checked nodes in a checkbox tree. Checking or unchecking tree nodes rewrites that row's outputs
 * in the table model. Edited fields pile up in a change set, which save hands to SaveFieldsAction
 * and undo hands to ReadFieldsAction. prepareToDisplay builds the widgets once and then calls
 * activate, which subscribes the annotated bus handlers, drops pending edits and rebuilds the tree
 * for the current target. The ignoreupdates flag mutes the tree listener while the code itself
 * changes tree selection, so those changes are not written back as outputs.
 */
package com.evreto.dream.console.views.plan.sats;

import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.PropertyPane;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.tree.TreeUtils;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Satellite;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.help.HelpBalloon;
import com.evreto.dream.console.models.ActiveImageModel;
import com.evreto.dream.console.models.CountModel;
import com.evreto.dream.console.models.ImageFilter;
import com.evreto.dream.console.models.ImageModel;
import com.evreto.dream.console.models.ImageModelBuilder;
import com.evreto.dream.console.models.ImageNode;
import com.evreto.dream.console.models.ImageSatellitesFilter;
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Tables;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * View for managing the satellites in the system.
 */
@SuppressWarnings("serial")
public class SatsView2 extends ConsoleView {

	// logger
	private Logger log = Logger.getLogger(getClass()); 

	/**
	 * Fields edited since the last reset, save or undo; handleFieldChange fills it, and the view
	 * counts as dirty while it is non-empty.
	 */
	private Set<ImageField> changes;
	private SatsModel tableModel;
	private ImageModel imageModel;
	/**
	 * Both filters are built for the current target in setupTree: treeFilter shapes the tree, and
	 * outputsFilter picks which IDs a checked node contributes.
	 */
	private ImageFilter treeFilter;
	private ImageFilter outputsFilter;
	/**
	 * Counts of output IDs shared with the image model; the renderer paints counted nodes bold
	 * red, and it is reset whenever the table or tree selection changes.
	 */
	private CountModel<ID> highlights = new CountModel<ID>();
	
	private HelpBalloon helpBalloon;
	
	// flag to disable tree events while updating tree
	private boolean ignoreupdates = false;
	
	/**
	 * Kept as one instance so setupTable can remove and re-add it and leave exactly one
	 * registration however often the table is rebuilt.
	 */
	private final TableSelectionListener tableSelectionListener = new TableSelectionListener();
	
	@Override
	public void prepareToDisplay() {
		// Widgets are built only on the first call; later calls just reactivate.
		if (prepared) {
			activate(true);
			return;
		}
		
		// build components
		initComponents();		// gui builder stuff
		initIcons();			// bind icons to controls
		// Must follow initComponents, which creates helpButton.
		helpBalloon = new HelpBalloon(helpButton, "sats.html");
		
		// initial fields
		changes = Sets.newHashSet();
		
		// setup panes
		splitPane.setOrientation(JideSplitPane.HORIZONTAL_SPLIT);
		splitPane.setInitiallyEven(false);
		splitPane.setProportionalLayout(true);
		splitPane.addPane(tableScrollPane);
		splitPane.addPane(treeScrollPane);
		// With two panes one proportion is given: the table takes 80% of the width and the tree
		// the remaining 20%.
		splitPane.setProportions(new double[]{0.8});
		
		// Creates tableModel, which the next line and activate both need.
		setupTable();
		
		// apply user settings
		tableModel.setShowNames(namesCheckBox.isSelected());
		
		// render tree
		tree.setCellRenderer(new Renderer());
		// Listens to the checkbox selection model, so it fires on checking nodes rather than on
		// plain row highlighting.
		tree.getCheckBoxTreeSelectionModel().addTreeSelectionListener(new ThisTreeListener());
		
		// setup buttons
		AnimatedOverlayDecorator.decorateAndAutoAnimate(saveButton,
				Context.getBean(Images.class).getImage("/icons/leak-red.png").getImage(), null, true);
		
		// adjust initial states
		removeButton.setEnabled(false);
		
		// activate view
		prepared = true;
		activate(true);
	}
	
	@Override
	public void activate(boolean activate) {
		// Activating discards any pending edits and subscribes the @EventTopic handlers;
		// deactivating unsubscribes them and unlinks the image model, and the table model follows
		// either way.
		if (activate) {
			resetChanges();
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
			if (imageModel != null)
				imageModel.activate(false);
		}
		tableModel.activate(activate);
	}
	
	@Override
	public void handleNavigationContext(Object context) {
		// Contexts other than an ID are ignored; for an ID the matching row is selected and
		// scrolled into view, and the selection listener then loads its outputs into the tree.
		if (!(context instanceof ID)) { return; }
		ID oid = (ID)context;

		if (tableModel != null) {
			int row = tableModel.getObjectRow(oid);
			table.getSelectionModel().setSelectionInterval(row, row);
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		}
	}
	
	@Override
	public boolean isDirty() {
		return !changes.isEmpty();
	}
	
	@Override
	public void saveAndYield(Perspective perspective, boolean save) {
		// With no perspective, nothing is saved or undone.
		if (perspective == null) {
			return;
		}
		if (save) {
			// The perspective rides as the event source so the completion callback can navigate to
			// it once the action finishes.
			saveButtonActionPerformed(new ActionEvent(perspective, 0, null));
		} else {
			undoButtonActionPerformed(new ActionEvent(perspective, 0, null));
		}
	}	
	
	@EventTopicSubscriber(topic="CHANGE_LOCALE")
	@Override
	public void handleLocaleChange(String topic, Locale locale) {
		
		// refresh i18n components
		initComponentsI18n();
		
		// Replaces the table model with a fresh one, then reapplies the names setting and
		// reactivates, which also drops pending edits.
		setupTable();
		tableModel.setShowNames(namesCheckBox.isSelected());
		
		activate(true);
	}
	
	@EventTopicSubscriber(topic="TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
		// Events for targets other than the current one are ignored.
		if (!event.isFor(Context.getCurrentTarget())) { return; }
		
		activate(true);
	}
	
	@EventTopicPatternSubscriber(topicPattern="CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetSelection(String topic, ID id) {
		// ignore reloading of other devices 
		if ("IMAGE_RELOADED".equals(topic)) {
			// CHANGE_TARGET always reactivates; IMAGE_RELOADED does so only when it names the
			// current target.
			if (!Context.isCurrentTarget(id)) { return; }
		}
		activate(true);
	}
	
	private void resetChanges() {
		// Set first so the tree rebuild and selection clearing below do not reach ThisTreeListener
		// and write outputs.
		ignoreupdates = true;
		// An open cell editor is stopped before the change set is cleared.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		changes.clear();
		saveButton.setEnabled(false);
		undoButton.setEnabled(false);
		highlights.reset();
		setupTree();
		table.clearSelection();
		tree.setEnabled(false);
		boolean readOnly = Context.isReadOnly();
		
		// In read-only mode clearing, removing and the tree checkboxes are all disabled.
		clearButton.setEnabled(!readOnly);
		removeButton.setEnabled(!readOnly && !table.getSelectionModel().isSelectionEmpty());
		tree.setCheckBoxEnabled(!readOnly);
		ignoreupdates = false;
	}
	
	@EventTopicSubscriber(topic="SAT_CHANGED")
	public void handleFieldChange(String topic, ImageField field) {
		if (field == null) { return; }
		log.info(String.format("field %s (%s) changed in %s", field.toIddFormat(), i18n.getFieldName(field), Context.getDeviceName()));
		// Passes the selected row, which is -1 when no row is selected.
		tableModel.handleFieldChange(table.getSelectedRow(), field);
		// Held in a set, so repeated edits of one field are recorded once.
		changes.add(field);
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}
	
	private void setupTable() {
		if (tableModel != null) {
			// The old model is deactivated before it is dropped.
			tableModel.activate(false);
			tableModel = null;
		}
		tableModel = new SatsModel();
		table.setModel(tableModel);
		table.getTableHeader().setReorderingAllowed(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		// Rows are twice the font size, e.g. a 12-point font gives 24-pixel rows; the header uses
		// the same height.
		table.setRowHeight(table.getFont().getSize() * 2);
		table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
		// Editing starts on a double click or, through the next line, on Enter.
		table.setClickCountToStart(2);
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");
		
		// make clicking outside the edit component finish the edit 
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		
		TableColumnModel columnsModel = table.getColumnModel();
		// Preferred height of the whole view is all rows plus two more, e.g. 10 rows of 24 pixels
		// give 240 + 48 = 288.
		int height = table.getRowCount()*table.getRowHeight()+ table.getRowHeight() * 2;
		setPreferredSize(new Dimension(10, height));
		
		// The first two columns are fixed at 30 and 200 pixels.
		columnsModel.getColumn(0).setMaxWidth(30);
		columnsModel.getColumn(0).setMinWidth(30);
		columnsModel.getColumn(1).setMaxWidth(200);
		columnsModel.getColumn(1).setMinWidth(200);
		
		Tables.packTable(table, 2);
		table.getSelectionModel().removeListSelectionListener(tableSelectionListener);
		table.getSelectionModel().addListSelectionListener(tableSelectionListener);
	}
	
	private void setupTree() {
		ImageModelBuilder builder = Context.getBean(ImageModelBuilder.class);
		treeFilter = new ImageSatellitesFilter(Context.getCurrentTarget());
		outputsFilter = new ImageSatellitesFilter(Context.getCurrentTarget(), false);
		// Nodes are built with treeFilter only; outputsFilter is used later when flattening
		// checked nodes.
		ImageNode root = builder.build(treeFilter, false);
		
		// unlink active model if exists
		if (imageModel != null)
			imageModel.activate(false);
		
		imageModel = new ActiveImageModel(root);
		// Shares highlights so the renderer's isCounted reflects the current counts.
		imageModel.setCountable(highlights);
		
		tree.setModel(imageModel);
		tree.expandRow(0);
		// The tree stays disabled until a table row is selected and updateTree enables it.
		tree.setEnabled(false);
		// Dig-in makes checking a parent check its whole subtree.
		tree.setDigIn(true);
		tree.setClickInCheckBoxOnly(false);
	}
	
	
	/**
	 * Collapses the tree, clears checks and highlights, then checks and reveals the paths of the
	 * row's outputs; callers set ignoreupdates around it so these checks are not read back as user
	 * edits.
	 */
	private void updateTree(int row) {
		TreeUtils.expandAll(tree, false);
		CheckBoxTreeSelectionModel selmodel = tree.getCheckBoxTreeSelectionModel();
		selmodel.clearSelection();
		highlights.reset();
		Satellite sat = tableModel.getSatellite(row);
		
		// update tree
		tree.setEnabled(true);
		Set<ID> ids = sat.getOutputs();
		highlights.count(ids);
		TreePath[] paths = imageModel.getTreePaths(ids);
		selmodel.setSelectionPaths(paths);
		
		// make selected elements visible
		for (TreePath path : paths) { tree.makeVisible(path); }
		// When no output matches a path, the whole tree is expanded so every choice is visible.
		if (paths.length == 0) TreeUtils.expandAll(tree);
	}

	
	/**
	 * Turns the user's checks into the selected row's outputs.
	 */
	class ThisTreeListener implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent e) {
			if (ignoreupdates) {
				return;
			}
			highlights.reset();
			
			// With no selected row nothing is written; only highlights are cleared.
			int row = table.getSelectedRow();
			if (row < 0) {
				return;
			}
			
			// Sorted and duplicate-free, so a checked parent and its checked child yield each ID
			// once.
			Set<ID> ids = Sets.newTreeSet();
			
			// collect selected outputs
			TreePath[] paths = tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
			// No checks at all sets the row's outputs to the empty set.
			if (paths == null || paths.length == 0) {
				tableModel.setOuputs(row, ids);
				return;
			}
			
			// flatten all selected paths
			for (TreePath path : paths) {
				ImageNode node = (ImageNode)path.getLastPathComponent();
				// Each checked node adds the IDs of its subtree that pass outputsFilter.
				node.collectIds(ids, outputsFilter);
			}

			tableModel.setOuputs(row, ids);
			highlights.count(ids);
		}
	}
	
	class TableSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			// Reacts once per finished selection, not during drags.
			if (e.getValueIsAdjusting()) {
				return;
			}
			if (table.getSelectionModel().isSelectionEmpty()) {
				removeButton.setEnabled(false);
				return;
			}

			removeButton.setEnabled(!Context.isReadOnly());
			int row = table.getSelectedRow();
			
			Satellite sat = tableModel.getSatellite(row);
			BusEvents.pulse(sat);
			
			// Mutes ThisTreeListener so loading the row's outputs into the tree does not write
			// them back.
			ignoreupdates = true;
			updateTree(row);
			ignoreupdates = false;
		}
	}
	
	private void saveButtonActionPerformed(final ActionEvent event) {
		log.info("sensind changes to target");
		// Hands the change set to SaveFieldsAction; once it reports handled, selection, changes,
		// styles and buttons are reset.
		new SaveFieldsAction(changes, 
				new CommandListenerAdapter() {
				@Override
				public void commandHandled() {
					table.clearSelection();
					tree.setEnabled(false);
					changes.clear();
					tableModel.resetStyles();
					saveButton.setEnabled(false);
					undoButton.setEnabled(false);
					log.info("satellites saved");
					// Only saveAndYield supplies a Perspective source; a button click's source is
					// the button, so no navigation follows.
					if (event.getSource() instanceof Perspective) {
						Context.getNavigator().navigate((Perspective)event.getSource());
					}
				}
		}).execute();
	}

	private void undoButtonActionPerformed(final ActionEvent event) {
		log.info("undoing changes");
		// Hands the change set to ReadFieldsAction; on completion local edit state is reset the
		// same way as after a save.
		new ReadFieldsAction(changes, 
				new CommandListenerAdapter() {
			
			@Override
			public void commandHandled() {
				// undo locally all changes
				table.clearSelection();
				tree.setEnabled(false);
				changes.clear();
				tableModel.resetStyles();
				saveButton.setEnabled(false);
				undoButton.setEnabled(false);
				log.info("changes reverted");
				if (event.getSource() instanceof Perspective) {
					Context.getNavigator().navigate((Perspective)event.getSource());
				}
			}			
		}).execute();
	}

	private void removeButtonActionPerformed(ActionEvent e) {
		int row = table.getSelectedRow();
		// -1 means no row is selected.
		if (row == -1) {
			return;
		}
		
		log.info(String.format("Clearing a satellite at row '%s'", row));
		// Clears the selected row's satellite in the model and enables save and undo.
		tableModel.clear(row);
		table.clearSelection();
		tree.setEnabled(false);
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}
	
	private void clearButtonActionPerformed(ActionEvent e) {
		
		// If the confirmation is declined, nothing changes.
		if (!Dialogs.confirm2((Component)e.getSource(), i18n.getString("SatsView2.message.clearAll"))) {
			return;
		}
		
		log.info("Clearing all satellites");
		tableModel.clear(-1); // -1 = clear all
		table.clearSelection();
		TreeUtils.expandAll(tree, false);
		tree.setEnabled(false);
		saveButton.setEnabled(true);
		undoButton.setEnabled(true);
	}
	
	private void helpButtonActionPerformed(ActionEvent e) {
		helpBalloon.toggleDisplay();
	}
	
	private void refreshButtonActionPerformed(ActionEvent e) {
		// Rebuilds the tree for the current target; pending table edits are kept.
		table.clearSelection();
		setupTree();
	}
	
	private void namesCheckBoxActionPerformed(ActionEvent e) {
		tableModel.setShowNames(namesCheckBox.isSelected());
	}

	class Renderer extends DefaultTreeCellRenderer {
		/**
		 * Fonts are taken once from the tree when the renderer is built.
		 */
		private Font normalFont = tree.getFont();
		private Font boldFont = normalFont.deriveFont(Font.BOLD);
		
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			JLabel cell = (JLabel)super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			// Before any model is set, the default rendering is used.
			if (imageModel == null) {
				return cell;
			}
			
			cell.setIcon(imageModel.getIcon(value));
			// Counted IDs, the selected row's outputs, show bold red.
			boolean highlighted = imageModel.isCounted(value);
			cell.setFont(highlighted ? boldFont : normalFont);
			cell.setForeground(highlighted ? Color.red : Color.black);
			return cell;
		}
	}

	private void initIcons() {
		// Each button gets a matching icon for its enabled and disabled states.
		saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
    	saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));
    	undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
    	undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));
    	removeButton.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
    	removeButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-trash-o.16.90.90.90"));
    	clearButton.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
    	clearButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-eraser.16.90.90.90"));
    	refreshButton.setIcon(images.getIcon("/fonts/fa-refresh.16.90.90.90"));
    	refreshButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-refresh.16.90.90.90"));
    	helpButton.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
    	helpButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-info-circle.16.90.90.90"));
	}

	
	/**
	 * Creates the widgets, lays out the toolbar above the split pane and wires each button and the
	 * checkbox to its handler method.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		panel10 = new JPanel();
		saveButton = new JButton();
		undoButton = new JButton();
		removeButton = new JButton();
		clearButton = new JButton();
		namesCheckBox = new JCheckBox();
		refreshButton = new JButton();
		helpButton = new JButton();
		splitPane = new JideSplitPane();
		tableScrollPane = new JScrollPane();
		table = new CellSpanTable();
		treeScrollPane = new JScrollPane();
		tree = new CheckBoxTree();
		propertyPane = new PropertyPane();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"5dlu, default:grow, 5dlu",
			"5dlu, default, $rgap, fill:default:grow, 5dlu"));

		//======== panel10 ========
		{
			// Columns hold four buttons, a gap, the names checkbox, then glue that pushes refresh
			// and help to the right edge.
			panel10.setLayout(new FormLayout(
				"4*(default), $lcgap, default, $glue, 2*(default)",
				"10px, default"));

			//---- saveButton ----
			saveButton.setEnabled(false);
			saveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveButtonActionPerformed(e);
				}
			});
			panel10.add(saveButton, cc.xy(1, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

			//---- undoButton ----
			undoButton.setEnabled(false);
			undoButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					undoButtonActionPerformed(e);
				}
			});
			panel10.add(undoButton, cc.xy(2, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

			//---- removeButton ----
			removeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					removeButtonActionPerformed(e);
				}
			});
			panel10.add(removeButton, cc.xy(3, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

			//---- clearButton ----
			clearButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					clearButtonActionPerformed(e);
				}
			});
			panel10.add(clearButton, cc.xy(4, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

			//---- namesCheckBox ----
			namesCheckBox.setText("Show names");
			namesCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					namesCheckBoxActionPerformed(e);
				}
			});
			panel10.add(namesCheckBox, cc.xy(6, 2));

			//---- refreshButton ----
			refreshButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					refreshButtonActionPerformed(e);
				}
			});
			panel10.add(refreshButton, cc.xy(8, 2));

			//---- helpButton ----
			helpButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					helpButtonActionPerformed(e);
				}
			});
			panel10.add(helpButton, cc.xy(9, 2));
		}
		add(panel10, cc.xy(2, 2));
		// The split pane sits in the growing row, so it takes the spare height.
		add(splitPane, cc.xy(2, 4));

		//======== tableScrollPane ========
		{
			tableScrollPane.setViewportView(table);
		}

		//---- tree ----
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		treeScrollPane.setViewportView(tree);

		//---- propertyPane ----
		propertyPane.setPreferredSize(new Dimension(250, 250));
		propertyPane.setShowToolBar(false);
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
		
		initComponentsI18n();
	}
	
	private void initComponentsI18n() {
		// Labels come from the current bundle; the method runs again on a locale change.
		ResourceBundle bundle = i18n.getBundle();
		saveButton.setText(bundle.getString("SatsView2.saveButton.text"));
		undoButton.setText(bundle.getString("SatsView2.undoButton.text"));
		removeButton.setText(bundle.getString("SatsView2.removeButton.text"));
		clearButton.setText(bundle.getString("SatsView2.clearButton.text"));
		refreshButton.setText(bundle.getString("SatsView2.refreshButton.text"));
		helpButton.setText(bundle.getString("SatsView2.helpButton.text"));
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel panel10;
	private JButton saveButton;
	private JButton undoButton;
	private JButton removeButton;
	private JButton clearButton;
	private JCheckBox namesCheckBox;
	private JButton refreshButton;
	private JButton helpButton;
	private JideSplitPane splitPane;
	private JScrollPane tableScrollPane;
	private CellSpanTable table;
	private JScrollPane treeScrollPane;
	private CheckBoxTree tree;
	private PropertyPane propertyPane;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
