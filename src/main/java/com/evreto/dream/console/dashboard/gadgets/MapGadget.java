/*
 * Implements a dashboard gadget that shows one map, chosen by the "mapid" entry of its gadget
 * config, above a clickable title. If there is no id, it shows a placeholder that invites the user
 * to pick a map. Loading runs in two asynchronous steps: the artefact is fetched by id, then its
 * bundle is loaded into a MapModel that is bound to the MapPanel. A right-click menu lets the user
 * select, open, refresh or restyle the map, and each choice is written back into the config
 * params. Activation registers or unregisters annotated event handlers and saves the camera
 * bounds.
 */
package com.evreto.dream.console.dashboard.gadgets;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.GadgetConfig;
import com.evreto.dream.console.dashboard.GadgetView;
import com.evreto.dream.console.dialogs.ObjectsListDialog;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.map.MapBundle;
import com.evreto.dream.console.views.map.MapModel;
import com.evreto.dream.console.views.map.MapPanel;
import com.evreto.dream.console.views.map.MapStoreCommands;
import com.evreto.dream.console.views.map.MapStoreItem;
import com.evreto.server.core.data.Artefact;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.jdesktop.swingx.border.DropShadowBorder;

public class MapGadget extends ConsoleView implements GadgetView  {
	/**
	 * Set after the first layout is built, so later prepareToDisplay calls only reactivate the
	 * gadget.
	 */
	private boolean prepared;
	/**
	 * Holds the persisted settings ("mapid", "bounds", "showLabels", "showTooltips", "showGrid",
	 * "showAnimation"); toggles and map selection write into its params.
	 */
	private GadgetConfig config;
	private Logger log = Logger.getLogger(this.getClass().getName());

	private JLabel titleLabel;
	private MapModel mapModel;
	private MapPanel mapPanel;
	/**
	 * True while a fetch started by loadMapModel() is in flight, so repeated activations or
	 * refreshes do not start a second load; every callback path clears it.
	 */
	private boolean loading;


	public MapGadget(GadgetConfig config) {
		this.config = config;
		prepareToDisplay();
	}

	public void prepareToDisplay() {
		if (prepared) {
			activate(true);
			return;
		}
			
		// Rows are a 2dlu gap, the title row, another 2dlu gap, and a row that grows to fill the
		// rest; populate places the title in row 2 and the map in row 4.
		setLayout(new FormLayout("default:grow", "2dlu, default, 2dlu, fill:default:grow"));
		populate();
		prepared = true;
	}
	
	public void activate(boolean activate) {
		log.trace("map gadget activate:"+activate);
		if (activate) {
			// Registers this object's annotated event subscribers while it is visible; the
			// inactive branch unregisters them.
			AnnotationProcessor.process(this);
			
			if (mapModel != null) {
				mapModel.activate(activate);
			} else {
				// No model yet, so this is the first activation or an earlier load failed; start
				// an asynchronous load from the configured id.
				loadMapModel();
			}
			
		} else {
			AnnotationProcessor.unprocess(this);
			
			if (mapModel != null) {
				mapModel.activate(activate);
				// Keeps the current camera view in the config so the next load can restore it
				// through loadBounds.
				saveBounds();
			}
		}
		
	}

	public void handleLocaleChange(String topic, Locale locale) {
	}

	public void setupGadget() {
	}
	
	public GadgetConfig getGadgetConfig() {
		return config;
	}

	private void populate() {
		// Called again on refresh and map selection, so old components are cleared before the
		// title and a new map component are added.
		removeAll();
		
		CellConstraints cc = new CellConstraints();
		
		titleLabel = new JLabel();
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 16));
		titleLabel.setForeground(Color.GRAY);
		titleLabel.setText(i18n.denum(Perspective.MAP));
		titleLabel.setIcon(images.getIcon("/fonts/fa-map-marker.16.90.90.90", 14));
		titleLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				titleMouseClicked(e);
			}
		});
		add(titleLabel,  cc.xy(1, 2));
		
		// Builds the component after the title so a placeholder click can open the same menu as
		// the title.
		JComponent map = createMap();
		map.setBorder(new DropShadowBorder(Color.GRAY, 7, 0.5f, 12, true, true, true, true));
		add(map,  cc.xy(1, 4));
		
		validate();
		repaint();
	}

	private JComponent createMap() {
		String mapid = config.getString("mapid", null);
		
		// A MapPanel is only created when an id is configured; otherwise mapPanel keeps its
		// previous value, which may be null, and loadMapModel(Artefact) must not run.
		if (mapid != null) {
			mapPanel = new MapPanel();
			return mapPanel;
			
		} else {
			return createPlaceholder();
		}
		
	}
	
	private JComponent createPlaceholder() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(6, 6));
		
		StyledLabel label = StyledLabelBuilder.createStyledLabel("{Select a map from a list:f:gray}"); 
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.CENTER);
		panel.add(label, BorderLayout.CENTER);
		
		panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				MapGadget.this.titleMouseClicked(e);
			}
		});
		
		return panel;
	}
	
	private void loadMapModel(Artefact art) {
		if (art == null) return;
		
		// Loads the map bundle for the artefact using the panel's camera, then builds the model on
		// completion; it needs mapPanel to exist, so callers must have run populate with a mapid
		// set.
		new MapStoreCommands.LoadCommand(new MapStoreItem(art, null), this, mapPanel.getMapCanvas().getCamera(), new MapStoreCommands.CommandCallback<MapBundle>() {
			public void complete(MapBundle bundle) {
				try {
					mapModel = new MapModel(bundle, mapPanel.getMapCanvas().getCamera());
					mapPanel.setModel(mapModel);
					// Restores saved bounds only after the model is bound to the panel and the
					// mapModel field is set.
					loadBounds(); // loading saved map bounds

					titleLabel.setText(mapModel.getName());
					
					Map<String, String> params = config.getParams();
					// A stored flag is applied only when its key exists and it differs from the
					// model's current state. For example, "showGrid"="false" while the grid is
					// visible calls toggleGrid once; a missing key leaves the model default.
					if (params.containsKey("showLabels") && config.getBoolean("showLabels", mapModel.isLabelsVisible()) != mapModel.isLabelsVisible()) {
						mapPanel.toggleLabel();
					}
					if (params.containsKey("showTooltips") && config.getBoolean("showTooltips", mapModel.isTooltipVisible()) != mapModel.isTooltipVisible()) {
						mapPanel.toggleTooltip();
					}
					if (params.containsKey("showGrid") && config.getBoolean("showGrid", mapModel.isGridVisible()) != mapModel.isGridVisible()) {
						mapPanel.toggleGrid();
					}
					if (params.containsKey("showAnimation") && config.getBoolean("showAnimation", mapModel.isAnimationEnabled()) != mapModel.isAnimationEnabled()) {
						mapPanel.toggleAnimation();
					}

				} catch (FileNotFoundException e) {
					log.error(e.getMessage(), e);
					ExceptionRenderer.display(e);
					return;
				} finally {
					// Runs on success and on exception alike, so a failed build still allows a
					// later load.
					loading = false;
				}
			}
			
			public void failed(Throwable error) {
				loading = false;
			}
		}).execute();
		
	}
	
	private void loadMapModel() {
		final String mapid = config.getString("mapid", null);
		if (mapid == null) return;

		// Ignores the request while a load is running; the flag is set before the fetch so a
		// second call arriving meanwhile returns here.
		if (loading) return;
		
		loading = true;
		new MapStoreCommands.GetArtefactCommand(mapid, new MapStoreCommands.CommandCallback<Artefact>() {
			public void complete(final Artefact art) {
				if (art == null) {
					log.warn(String.format("map '%s' was not found", mapid));
					loading = false;
					return;
				}
				
				loadMapModel(art);
			}

			public void failed(Throwable error) {
				loading = false;
			}
		}).execute();
	}

	
	
	private void titleMouseClicked(MouseEvent e) {
		// Only right-clicks open the menu. Entries that need a loaded map are added only once
		// mapModel exists.
		if (Helper.isRightClick(e)) {
			JPopupMenu menu = new JPopupMenu();
			JMenuItem item = new JMenuItem(i18n.getString("menu.ctx.SELECT_MAP"));
			item.setIcon(images.getIcon("/fonts/fa-map-marker.16.90.90.90"));
			item.addActionListener(event -> selectMap());
			menu.add(item);
			
			if (mapModel != null) {
				item = new JMenuItem(i18n.getString("common.MODIFY"));
				item.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));
				item.addActionListener(event -> gotoMap());
				menu.add(item);

				item = new JMenuItem(i18n.getString("web.common.refresh"));
				item.setIcon(images.getIcon("/fonts/fa-refresh.16.90.90.90"));
				item.addActionListener(event -> refreshMap());
				menu.add(item);
				
				menu.addSeparator();
				
				JCheckBoxMenuItem checkItem;
				checkItem = new JCheckBoxMenuItem(i18n.getString("MapActions.WorkspaceLabelAction.shortDescription"));
				checkItem.setIcon(images.getIcon("/fonts/fa-tags.16.90.90.90"));
				checkItem.setFont(checkItem.getFont().deriveFont(Font.PLAIN));
				// Checkbox states are read from the model when the menu opens, so they reflect the
				// current view and not the stored params.
				checkItem.setSelected(mapModel.isLabelsVisible());
				checkItem.addActionListener(event -> toggleLabels());
				menu.add(checkItem);

				checkItem = new JCheckBoxMenuItem(i18n.getString("MapActions.WorkspaceTooltipAction.shortDescription"));
				checkItem.setIcon(images.getIcon("/fonts/fa-comment.16.90.90.90"));
				checkItem.setFont(checkItem.getFont().deriveFont(Font.PLAIN));
				checkItem.setSelected(mapModel.isTooltipVisible());
				checkItem.addActionListener(event -> toggleTooltips());
				menu.add(checkItem);

				checkItem = new JCheckBoxMenuItem(i18n.getString("MapActions.WorkspaceGridAction.shortDescription"));
				checkItem.setIcon(images.getIcon("/fonts/fa-th.16.90.90.90"));
				checkItem.setFont(checkItem.getFont().deriveFont(Font.PLAIN));
				checkItem.setSelected(mapModel.isGridVisible());
				checkItem.addActionListener(event -> toggleGrid());
				menu.add(checkItem);

				checkItem = new JCheckBoxMenuItem(i18n.getString("StateAnimationDialog.animation.text"));
				checkItem.setIcon(images.getIcon("/fonts/fa-picture-o.16.90.90.90"));
				checkItem.setFont(checkItem.getFont().deriveFont(Font.PLAIN));
				checkItem.setSelected(mapModel.isAnimationEnabled());
				checkItem.addActionListener(event -> toggleAnimation());
				menu.add(checkItem);
			}
			
			// The source is the title label or the placeholder panel, so the menu appears where
			// that component was clicked.
			menu.show((JComponent)e.getSource(), e.getX(), e.getY());
		}
	}
	
	private void refreshMap() {
		// Rebuilds the components first so a new panel exists for the reload; the reload returns
		// early if one is already in progress.
		populate();
		loadMapModel();
	}
	
	private void gotoMap() {
		Context.getNavigator().navigate(Perspective.MAP, config.getString("mapid", null));
	}
	
	private void toggleLabels() {
		mapPanel.toggleLabel();
		// The value written is read back from the model after toggling, so the stored flag matches
		// what is shown and loadMapModel re-applies it on the next load.
		config.getParams().put("showLabels", Boolean.toString(mapModel.isLabelsVisible()));
	}

	private void toggleTooltips() {
		mapPanel.toggleTooltip();
		config.getParams().put("showTooltips", Boolean.toString(mapModel.isTooltipVisible()));
	}

	private void toggleGrid() {
		mapPanel.toggleGrid();
		config.getParams().put("showGrid", Boolean.toString(mapModel.isGridVisible()));
	}
	
	private void toggleAnimation() {
		// Switches animation on the model directly, unlike the other toggles, which go through the
		// panel; the resulting state is still persisted.
		mapModel.setAnimationEnabled(!mapModel.isAnimationEnabled());
		config.getParams().put("showAnimation", Boolean.toString(mapModel.isAnimationEnabled()));
	}
	
	private void selectMap() {
		new MapStoreCommands.GetListCommand(new MapStoreCommands.CommandCallback<List<Artefact>>() {
			public void complete(List<Artefact> result) {
				List<Artefact> selection = Lists.newArrayList();
				
				final String mapid = config.getString("mapid", null);
				if (mapid != null) {
					// Preselects the currently configured map in the dialog by matching artefact
					// ids; if none matches, the dialog opens with nothing selected.
					Artefact selected = Iterables.find(result, new Predicate<Artefact>() {
						@Override
						public boolean apply(Artefact arg) {
							return arg.getId().equals(mapid);
						}
					}, null);
					
					if (selected != null) {
						selection.add(selected);
					}
				}
				
				ObjectsListDialog<Artefact> dlg = new ObjectsListDialog<Artefact>(result, selection);
				dlg.setSingleSelection();
				dlg.setTitle("Select map");
				// Opens the dialog at the mouse pointer; the code after setVisible reads its
				// result, which assumes the dialog blocks until the user closes it.
				dlg.setLocation(MouseInfo.getPointerInfo().getLocation());
				dlg.setVisible(true);
				if (!dlg.isAccepted()) return;
				
				Artefact art = Iterables.getFirst(dlg.getSelection(), null);
				if (art != null) {
					// The id is stored before populate so createMap builds a MapPanel, which the
					// following load requires.
					config.getParams().put("mapid", art.getId());

					populate();
					loadMapModel(art);
				}
			}
			
			public void failed(Throwable error) {
			}
			
		}).execute();
		
	}
	
	private void saveBounds() {
		if (mapModel != null) {
			// Bounds are kept as whatever string the model returns and passed back unchanged by
			// loadBounds.
			config.getParams().put("bounds", mapModel.getCameraBounds());
		}
	}
	
	private void loadBounds() {
		if (mapModel != null) {
			// When no bounds were ever saved, null is passed to the model.
			mapModel.setCameraBounds(config.getString("bounds", null));
		}
	}
}
