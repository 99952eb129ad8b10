package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.CountModel;
import com.evreto.dream.console.models.ImageModel;
import com.evreto.dream.console.models.ImageModelBuilder;
import com.evreto.dream.console.models.ImageNode;
import com.evreto.dream.console.renderers.ImageModelRenderer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.data.Artefact;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * The MAP perspective: the map workspace with its actions, and beside it the stored maps, the
 * target's objects and the palette of drawing items (both dragged onto a map), over the overview
 * of the active map. A map opens on a double click, or by its artefact id as navigation context.
 */
public class MapView extends ConsoleView {
	private MapStoreModel storeModel = new MapStoreModel();
	private JList storeList = new JList(storeModel);
	private JTree objectsTree = new JTree();
	private JList paletteList;
	private RadarPanel radar = new RadarPanel();
	private CountModel<ID> countable = new CountModel<ID>();
	private MapWorkspace workspace;
	/** The target the objects tree was built for. */
	private ID lastTarget;
	/** A map id that navigation asked for before the list was loaded. */
	private String pendingMapId;

	public MapView() {
		setLayout(new BorderLayout());
		storeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		workspace = new MapWorkspace(radar, countable, new MapWorkspace.MapSelectionHelper() {
			@Override
			public MapStoreItem getSelectedItem() {
				return (MapStoreItem) storeList.getSelectedValue();
			}

			@Override
			public void setSelectedItem(MapStoreItem item) {
				if (item == null) {
					storeList.clearSelection();
				} else {
					storeList.setSelectedValue(item, true);
				}
			}
		});
		storeList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				MapStoreItem item = (MapStoreItem) storeList.getSelectedValue();
				if (e.getClickCount() == 2 && item != null) {
					workspace.activateMap(item);
				}
			}
		});

		objectsTree.setRootVisible(false);
		objectsTree.setShowsRootHandles(true);
		objectsTree.setDragEnabled(true);
		objectsTree.setTransferHandler(new ObjectsTransferHandler());

		paletteList = new JList(new MapPaletteModel());
		paletteList.setDragEnabled(true);
		paletteList.setTransferHandler(new PaletteTransferHandler());
		paletteList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean hasFocus) {
				MapPaletteModel.MapPaletteItem item = (MapPaletteModel.MapPaletteItem) value;
				JLabel label = (JLabel) super.getListCellRendererComponent(list, item.getName(), index, isSelected, hasFocus);
				label.setIcon(item.getIcon());
				return label;
			}
		});

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		add(toolBar, new NewMapAction());
		add(toolBar, new MapActions.SaveAction(workspace, images.getIcon("/fonts/fa-save.16.90.90.90"), i18n.getString("common.SAVE")));
		add(toolBar, new MapActions.WorkspaceUndoAction(workspace, images.getIcon("/fonts/fa-undo.16.90.90.90"), i18n.getString("common.UNDO")));
		add(toolBar, new MapActions.WorkspaceRedoAction(workspace, images.getIcon("/fonts/fa-repeat.16.90.90.90"), i18n.getString("common.REDO")));
		toolBar.addSeparator();
		addToggle(toolBar, new MapActions.WorkspaceLockAction(workspace, images.getIcon("/fonts/fa-lock.16.90.90.90"), i18n.getString("MapView.lock")));
		addToggle(toolBar, new MapActions.WorkspaceGridAction(workspace, images.getIcon("/fonts/fa-th.16.90.90.90"), i18n.getString("MapView.grid")));
		addToggle(toolBar, new MapActions.WorkspaceLabelAction(workspace, images.getIcon("/icons/map_label.png"), i18n.getString("MapView.labels")));
		addToggle(toolBar, new MapActions.WorkspaceTooltipAction(workspace, images.getIcon("/fonts/fa-comment.16.90.90.90"), i18n.getString("MapView.tooltips")));
		add(toolBar, new MapActions.WorkspaceFullScreenMapAction(workspace, images.getIcon("/fonts/fa-arrows-alt.16.90.90.90"), i18n.getString("MapView.fullScreen")));
		toolBar.addSeparator();
		addSplit(toolBar, new AlignSplitButton(), new MapActions.WorkspaceAlignAction(workspace, null, null));
		addSplit(toolBar, new ArrangeSplitButton(), new MapActions.WorkspaceArrangeAction(workspace, null, null));
		addSplit(toolBar, new StrokeSplitButton(), new MapActions.WorkspaceStrokeAction(workspace, null, null));

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(i18n.denum(com.evreto.dream.console.Perspective.MAP), new JScrollPane(storeList));
		tabs.addTab(i18n.getString("MapView.objects"), new JScrollPane(objectsTree));
		tabs.addTab(i18n.getString("MapView.palette"), new JScrollPane(paletteList));
		radar.setPreferredSize(new Dimension(200, 200));
		JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabs, radar);
		left.setResizeWeight(1);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, workspace);
		split.setDividerLocation(220);
		add(toolBar, BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);
	}

	private void add(JToolBar toolBar, Action action) {
		toolBar.add(action).setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
	}

	private void addToggle(JToolBar toolBar, Action action) {
		JToggleButton button = new JToggleButton(action);
		button.setHideActionText(true);
		toolBar.add(button);
	}

	/**
	 * The button's choices fire the action with the button as source; the button follows the
	 * action's enabled state.
	 */
	private void addSplit(JToolBar toolBar, final AbstractButton button, final Action action) {
		button.addActionListener(action);
		button.setEnabled(action.isEnabled());
		action.addPropertyChangeListener(e -> button.setEnabled(action.isEnabled()));
		toolBar.add(button);
	}

	@Override
	public void prepareToDisplay() {
		if (!prepared) {
			prepared = true;
			loadList();
		}
		activate(true);
	}

	@Override
	public void activate(boolean activate) {
		super.activate(activate);
		if (activate && !Context.isCurrentTarget(lastTarget)) {
			lastTarget = Context.getCurrentTarget();
			ImageModel model = new ImageModel(Context.getBean(ImageModelBuilder.class).build(true));
			model.setCountable(countable);
			objectsTree.setModel(model);
			objectsTree.setCellRenderer(new ImageModelRenderer(model));
		}
		workspace.activate(activate);
	}

	/**
	 * A map id opens that map; an object id centres the active map on the object.
	 */
	@Override
	public void handleNavigationContext(Object context) {
		if (context instanceof String) {
			pendingMapId = (String) context;
			openPendingMap();
		} else if (context instanceof ID) {
			selectObject((ID) context);
		}
	}

	@Override
	public void selectObject(ID id) {
		workspace.centerObject(id);
	}

	@Override
	public boolean isDirty() {
		return workspace.isDirty();
	}

	@Override
	public void save(ActionListener saveListener) {
		workspace.saveAll(false, saveListener);
	}

	@Override
	public void handleLocaleChange(String id, Locale locale) {
	}

	private void loadList() {
		new MapStoreCommands.GetListCommand(new MapStoreCommands.CommandCallback<List<Artefact>>() {
			@Override
			public void complete(List<Artefact> result) {
				storeModel.setMaps(result);
				openPendingMap();
			}

			@Override
			public void failed(Throwable ex) {
			}
		}).execute();
	}

	private void openPendingMap() {
		if (pendingMapId == null) {
			return;
		}
		for (MapStoreItem item : storeModel.getAllMaps()) {
			if (pendingMapId.equals(item.getArt().getId())) {
				pendingMapId = null;
				workspace.activateMap(item);
				return;
			}
		}
	}

	/**
	 * Creates a stored map under the name the user gives and opens it.
	 */
	class NewMapAction extends AbstractAction {
		NewMapAction() {
			super(null, images.getIcon("/fonts/fa-plus.16.90.90.90"));
			putValue(SHORT_DESCRIPTION, i18n.getString("MapView.newMap"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			final String name = OptionPane.showInputDialog(MapView.this, i18n.getString("MapView.newMap"), "");
			if (name == null || name.trim().isEmpty()) {
				return;
			}
			new MapStoreCommands.CreateCommand(name.trim(), false, new MapStoreCommands.CommandCallback<MapModel>() {
				@Override
				public void complete(MapModel model) {
					MapStoreItem item = storeModel.addNewMap(model.getBundle().getArtifact());
					workspace.openMap(model, item, true, null);
				}

				@Override
				public void failed(Throwable ex) {
				}
			}).execute();
		}
	}

	/**
	 * Drags the objects of the selected tree nodes, with the objects under them.
	 */
	class ObjectsTransferHandler extends TransferHandler {
		@Override
		protected Transferable createTransferable(JComponent c) {
			TreePath[] paths = objectsTree.getSelectionPaths();
			if (paths == null) {
				return null;
			}
			Set<ID> ids = Sets.newTreeSet();
			for (TreePath path : paths) {
				((ImageNode) path.getLastPathComponent()).collectIds(ids);
			}
			return ids.isEmpty() ? null : new MapTransferable(ids);
		}

		@Override
		public int getSourceActions(JComponent c) {
			return TransferHandler.COPY;
		}
	}

	/**
	 * Drags the selected palette item, by its node style.
	 */
	class PaletteTransferHandler extends TransferHandler {
		@Override
		protected Transferable createTransferable(JComponent c) {
			MapPaletteModel.MapPaletteItem item = (MapPaletteModel.MapPaletteItem) paletteList.getSelectedValue();
			if (item == null) {
				return null;
			}
			return new MapTransferable(Lists.newArrayList(new MapTransferable.MapTransferableItem(null, item.getStyle())));
		}

		@Override
		public int getSourceActions(JComponent c) {
			return TransferHandler.COPY;
		}
	}
}
