/*
 * Manages a desktop of internal map frames, matched to store items, and routes undo, redo, save,
 * close and activation to the models those frames hold. A frame is created empty first and gets
 * its model later through openMap, either at once for a new map or after a background load started
 * by activateMap, so most paths check for a null model. Activating a frame updates the shared
 * selection helper, radar and id counter and starts forwarding its style events. Close paths offer
 * to save dirty models through a single save method guarded by saveInProgress, and follow-up work
 * such as disposal runs only in the callback after a successful save.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.CountModel;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;

import edu.umd.cs.piccolo.PNode;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Logger;

public class MapWorkspace extends JDesktopPane implements Workspace{
	/**
	 * Frame count as last recorded by the open and close handlers; it is the old value of
	 * FrameCount events and the cascade step used to place new frames.
	 */
	private int openFrameCount;
	private InternalFrameListener internalFrameListener;

	/**
	 * Cascade step per open frame and base offset, in pixels; see createNewMapFrame for a worked
	 * position.
	 */
	static final int X_OFFSET = 10;
	static final int Y_OFFSET = 24;
	static final int INITIAL_OFFSET = 10;
	static final double MARGIN_X_PERCENT = 0.02;  // frame margin as % of workspace width 
	static final double MARGIN_Y_PERCENT = 0.05;  // frame margin as % of workspace height 
	
	private Logger log = Logger.getLogger(getClass().getName());
	private boolean enableOutline = true;
	private RadarPanel radar;
	private CountModel<ID> countable = new CountModel<ID>();
	private MapSelectionHelper mapSelectionModel;
	private MapWorkspacePrefs prefs;
	private Localizer i18n = Context.getLocalizer();
	/**
	 * True while a save command runs; save() drops any request made while it is set, and that
	 * request's callback never runs.
	 */
	private boolean saveInProgress;

	public MapWorkspace(RadarPanel radar, CountModel<ID> countable, MapSelectionHelper mapSelectionModel) {
		internalFrameListener = new InternalFrameListener();
    	this.radar = radar;
    	this.countable = countable;
    	this.mapSelectionModel = mapSelectionModel;
    	prefs = new MapWorkspacePrefs();
	}

	/**
	 * Does nothing when no frame is selected, its model is still loading, or the id has no node in
	 * the model's node layer.
	 */
	public void centerObject(ID id) {
		WorkspaceUnit unit = getActiveMap();
    	if (id == null || unit == null || unit.getMapModel() == null) {
    		return;
    	}
    	PNode node = MapUtils.findDreamNode(unit.getMapModel().getNodeLayer(), id);
    	if (node == null) {
    		return;
    	}
    	MapUtils.centerObject(node, unit.getMapModel().getScenegraph());
	}

	@Override
	public WorkspaceUnit getActiveMap() {
		// Returns null when no frame is selected; the cast relies on every frame on this desktop
		// being a MapFrame.
		return (MapFrame) getSelectedFrame();
	}

	@Override
	public boolean isEmpty() {
		return getAllFrames().length == 0;
	}
	
	@Override
	public void undo() {
		WorkspaceUnit unit = getActiveMap();
		if(unit == null || unit.getMapModel() == null) {
			return;
		}
		
		// The wait cursor is set on the top-level window and reset in finally, so a failing undo
		// still restores it; errors are logged and shown, not propagated.
		getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			unit.getMapModel().undo();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ExceptionRenderer.display(e);
		} finally {
			getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	@Override
	public void redo() {
		WorkspaceUnit unit = getActiveMap();
		if(unit == null || unit.getMapModel() == null) {
			return;
		}
		
		// Same cursor and error handling as undo.
		getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			unit.getMapModel().redo();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ExceptionRenderer.display(e);
		} finally {
			getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	@Override
	public void saveActiveMap(ActionListener callback) {
		if (getActiveMap() == null) {
			return;
		}
		// Saves only the active model and keeps its bundle open; the callback runs after the save
		// succeeds.
		save(Lists.newArrayList(getActiveMap().getMapModel()), false, callback);
	}

	/**
	 * Passes the flag to each loaded model; frames whose model is still loading are skipped.
	 */
	public void activate(boolean activate){
		for(JInternalFrame f : getAllFrames()){
			if(f instanceof MapFrame){
				MapModel model = ((MapFrame) f).getMapModel();
				if(model != null){
					model.activate(activate);
				}
			}
		}
	}

	/**
	 * @param item
	 * @return the frame showing this store item, or null
	 */
	public MapFrame getMap(MapStoreItem item) {
		return findFrame(item);
	}

	/**
	 * Gathers all loaded models into one save command. View bounds are stored for every frame,
	 * since prefs.saveMap returns early on a null model. If no frame has a loaded model, nothing
	 * is saved and the callback never runs.
	 */
	public void saveAll(boolean closeBundle, ActionListener callback) {
		List<MapModel> models = Lists.newArrayList();
		for (JInternalFrame f : getAllFrames()) {
			MapFrame frame = (MapFrame) f;
			if(frame.getMapModel() != null) {
				models.add(frame.getMapModel());
			} else {
				log.debug("skipping uninitialized model in frame:" + frame.getName());
			}
			prefs.saveMap(frame.getMapModel());
		}
		if(models.size() > 0) {
			save(models, closeBundle, callback);
		}
	}

	/**
	 * return true if any of the managed maps have unsaved changes.
	 */
	public boolean isDirty() {
		return !getDirtyModels().isEmpty();
	}

	public boolean isFullScreen() {
		for (JInternalFrame f : getAllFrames()) {
			MapFrame frame = (MapFrame) f;
			if(frame.isFullScreen()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * opens a map frame (new or already existing) and assigns it the model.
	 * 
	 * @param model
	 */
	public void openMap(MapModel model, MapStoreItem item, boolean isNew, File background) {
		MapFrame frame = null;
		if (isNew) {
			frame = createNewMapFrame(item);
		} else {
			// A loaded model finds its frame, created earlier by activateMap, through the store
			// item.
			frame = findFrame(item);
			if(frame == null) {
				// the frame was closed before the model finished loading
				log.info("Map frame was closed before the model was loaded:" + item.getArt().getName());
				model.activate(false);
				return;
			}
		}
		model.setCountable(countable);
		frame.setModel(model);
		
		// if this map is not being shown, make sure to hibernate it.
		if(!isShowing()) {
			model.activate(false);
		}
		
		// activate the newly assigned frame explicitly
		activateMapFrame(frame);
		
		// a newly created topographic map gets the world map background
		if(isNew && MapUtils.getMapConfig(model.getScenegraph()).isTopographic()) {
			// Places the background item at point (0,0) of a new topographic map; activateMap
			// passes a null background, but it also passes isNew false, so it never reaches this
			// branch.
			MapTransferable.MapTransferableItem trans = new MapTransferable.MapTransferableItem(null, "worldMap", background);
			List<String> duplicatesList = Lists.newArrayList();
			model.addObjects(Lists.newArrayList(trans), duplicatesList, new Point());
		}
		
		if(!isNew) {
			// restore the stored view bounds of this map
			prefs.loadMap(frame.getMapModel());
		}
	}
	
	/**
	 * On unsaved changes: save closes bundles and removes the frames only after the save succeeds;
	 * cancel or dismissing the dialog keeps everything; the remaining button, discard, removes all
	 * frames without saving.
	 */
	public void closeAllFrames() {
		if (isDirty()) {
			int result = showSaveOptionDialog(i18n.getString("MapWorkspace.message.saveAll"));
			if (result == JOptionPane.YES_OPTION) {
				saveAll(true, new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						removeAllFrames();
					}
				});
				return;
			} else if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
				return;
			}
		}
		removeAllFrames();
	}

	/**
	 * Detaches the model first, so internalFrameClosing sees null and disposes the frame without a
	 * save prompt.
	 */
	public void removeFrame(MapStoreItem item) {
		MapFrame frame = findFrame(item);
		if (frame != null) {
			// the model was never loaded succesfully
			frame.setModel(null);
			frame.doDefaultCloseAction();
		}
	}
	
	/**
	 * Selects the existing frame for the item. Otherwise it creates an empty frame and loads the
	 * bundle in the background; on success the model is attached through openMap, and on failure
	 * the empty frame is removed.
	 */
	public void activateMap(final MapStoreItem item) {
		MapFrame map = findFrame(item);
		if(map != null) {
			try {
				map.setSelected(true);
			} catch (PropertyVetoException e) {
				log.error("failed to activate map", e);
			}
			return;
		}
		
		// this model was never loaded before
		final MapFrame frame = createNewMapFrame(item);
		// The load uses the new frame's content area and camera. openMap looks the frame up again
		// by item, so a frame closed during loading is detected there.
		new MapStoreCommands.LoadCommand(item, frame.getContentArea(), frame.getMapCanvas().getCamera(), new MapStoreCommands.CommandCallback<MapBundle>() {
			@Override
			public void complete(MapBundle bundle) {
				try {
					// If building the model throws, the error is shown and the empty frame stays
					// open with no model.
					MapModel model = new MapModel(bundle, frame.getMapCanvas().getCamera());
					openMap(model, item, false, null);
				} catch (FileNotFoundException e) {
					log.error(e.getMessage(), e);
					ExceptionRenderer.display(e);
				}
			}
			@Override
			public void failed(Throwable error) {
				removeFrame(item);
			}
		}).execute();
	}

	/**
	 * Creates an empty frame with no model attached from a store item
	 */
	private MapFrame createNewMapFrame(MapStoreItem item) {
		MapFrame frame = new MapFrame(item);
		// DO_NOTHING_ON_CLOSE leaves closing entirely to internalFrameClosing, which either
		// disposes the frame itself or keeps it open.
		frame.setDefaultCloseOperation(MapFrame.DO_NOTHING_ON_CLOSE);
		frame.addInternalFrameListener(internalFrameListener);
		add(frame);
		// Cascades by frame count: with 2 frames open, the new frame goes to (10*2+10, 24*2+10) =
		// (30, 58).
		frame.setLocation(X_OFFSET * openFrameCount + INITIAL_OFFSET, Y_OFFSET * openFrameCount + INITIAL_OFFSET);
		Dimension desktopSize = getSize();
		// Frame size is the desktop size minus 2% of its width and 5% of its height; a 1000x800
		// desktop gives 980x760.
		frame.setSize((int)(desktopSize.getWidth() - (desktopSize.getWidth() * MARGIN_X_PERCENT)), (int)(desktopSize.getHeight() - (desktopSize.getHeight() * MARGIN_Y_PERCENT)));
		frame.show();
		return frame;
	}

	private MapFrame findFrame(MapStoreItem item) {
		for (JInternalFrame frame : getAllFrames()) {
			// Matches by MapStoreItem.equals and returns the first match.
			if (((MapFrame) frame).getStoreItem().equals(item)) {
				return (MapFrame) frame;
			}
		}
		return null;
	}

	private List<MapModel> getDirtyModels() {
		List<MapModel> models = Lists.newArrayList();
		for (JInternalFrame f : getAllFrames()) {
			MapFrame frame = (MapFrame) f;
			MapModel model = frame.getMapModel();
			if (model != null && model.isDirty()) {
				models.add(model);
			}
		}
		return models;
	}

	/**
	 * A request made while another save is pending is logged and dropped. closeBundle is passed
	 * unchanged to the command.
	 */
	private void save(final List<MapModel> models, boolean closeBundle, final ActionListener callback) {
		if(saveInProgress) {
			log.info("save already in progress");
			return;
		}

		saveInProgress = true;
		MapStoreCommands.SaveCommand cmd = new MapStoreCommands.SaveCommand(models, closeBundle);
		cmd.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// The callback runs once the worker reaches DONE, and only if the save succeeded:
				// get() rethrows a failure, which the command has already shown, so no caller
				// closes a map or terminates over unsaved edits. The flag is cleared only
				// afterwards, so a save started from inside the callback is dropped.
				if("state".equals(evt.getPropertyName()) && SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
					if(callback != null) {
						try {
							cmd.get();
							callback.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
						} catch(InterruptedException | ExecutionException e) {
							// the failed save keeps its edits; the command showed the error
						}
					}
					saveInProgress = false;
				}
			}
		});
		// The command is observed as a SwingWorker, so save returns before the work finishes;
		// callers must act in the callback, not after this call.
		cmd.execute();
	}

	/**
	 * removes all frames from the workspace.
	 */
	private void removeAllFrames() {
		// Closes each loaded model and logs I/O failures so the loop continues, then hands the
		// frame to the desktop manager; any save prompt has already been answered in
		// closeAllFrames.
		for (JInternalFrame f : getAllFrames()) {
			MapFrame frame = (MapFrame) f;
			MapModel model = frame.getMapModel();
			if(model != null) {
				try {
					model.close();
				} catch (IOException e) {
					log.error("model close failed", e);
				}
			}
			getDesktopManager().closeFrame(f);
		}
	}

	/**
	 * Callers compare the returned button index with JOptionPane constants: index 0 is YES_OPTION,
	 * 1 is NO_OPTION, 2 is CANCEL_OPTION, and closing the dialog gives CLOSED_OPTION.
	 */
	private int showSaveOptionDialog(String message) {
		String[] options = { i18n.getString("common.YES"), i18n.getString("msg.common.DISCARD"), i18n.getString("msg.common.VERIFY") };
		return OptionPane.showOptionDialog(this, message, i18n.getString("msg.common.DIRTY2"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
	}

	/**
	 * forwards the selection style and model update events of the active frame
	 */
	private ActiveFrameListner activeFrameListner = new ActiveFrameListner();
	class ActiveFrameListner implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only these six property names are re-fired from the workspace, so workspace
			// listeners get the active frame's style, lock and model updates without tracking
			// frames themselves.
			if("SelectedFont".equals(evt.getPropertyName()) ||
				"SelectedLineColor".equals(evt.getPropertyName()) ||
				"SelectedStroke".equals(evt.getPropertyName()) ||
				"SelectedTextColor".equals(evt.getPropertyName()) ||
				"SelectedMapLock".equals(evt.getPropertyName()) ||
				"ModelUpdate".equals(evt.getPropertyName())){
				firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
			}
		}
	}
	
	private void activateMapFrame(MapFrame frame) {
		log.debug("internalFrameActivated:"+frame.getName());

		// ignore frames whose loading wasnt complete and model is not ready to be used
		if(frame.getMapModel() == null){
			log.debug("frame is still loading, skip activation");
			return;
		}
		
		// The old value is always an empty string, not the previous frame's name.
		firePropertyChange("ActiveFrameName", "" , frame.getName());
		MapStoreItem item = frame.getStoreItem();
		// Skips the update when the helper already holds this item.
		if(!item.equals(mapSelectionModel.getSelectedItem())) {
			mapSelectionModel.setSelectedItem(item);
		}
		if (enableOutline) {
			radar.setNewMap(frame.getMapCanvas());
		}
		
		// The shared counter is rebuilt from this map's id list, so it reflects only the active
		// map.
		List<ID> ids = frame.getMapModel().getDreamList();
		countable.reset();
		countable.count(ids);
		
		// Removed again in internalFrameDeactivated, so only the active frame's events are
		// forwarded.
		frame.addPropertyChangeListener(activeFrameListner);
	}
	
	/**
	 * handle all events the frames fire.
	 * 
	 */
	class InternalFrameListener extends InternalFrameAdapter {

		@Override
		public void internalFrameOpened(InternalFrameEvent e) {
			MapFrame frame = (MapFrame) e.getInternalFrame();
			log.debug("internalFrameOpened:"+frame.getName());
			// Fires the previous and current child counts, then stores the current count for the
			// next event and for cascade placement.
			firePropertyChange("FrameCount", openFrameCount, getAllFrames().length);
			openFrameCount = getAllFrames().length;
		}

		@Override
		public void internalFrameClosed(InternalFrameEvent e) {
			MapFrame frame = (MapFrame) e.getInternalFrame();
			log.debug("internalFrameClosed:"+frame.getName());
			firePropertyChange("FrameCount", openFrameCount, getAllFrames().length);
			openFrameCount = getAllFrames().length;
			// When the last frame closes, the selection, radar and counter are cleared.
			if (openFrameCount == 0) {
				mapSelectionModel.setSelectedItem(null);
				if (enableOutline) {
					radar.setNewMap(null);
				}
				countable.reset();
			}
			frame.deactivate();
		}

		/**
		 * take some defensive strategy against changes that were not
		 * persisted.
		 */
		@Override
		public void internalFrameClosing(InternalFrameEvent e) {
			// A dirty model prompts the user. Save closes the bundle and disposes the frame only
			// after success; cancel or dismissing keeps the frame open; discard disposes it at
			// once.
			final MapFrame frame = (MapFrame) e.getInternalFrame();
			log.debug("internalFrameClosing:"+frame.getName());
			final MapModel model = frame.getMapModel();
			
			// a frame whose model never finished loading is closed without asking
			if(model != null) {
				// store the view bounds of this map
				prefs.saveMap(frame.getMapModel());
				if (model.isDirty()) {
					int result = showSaveOptionDialog(String.format(i18n.getString("MapWorkspace.message.saveMap"), frame.getName()));
					if(result == JOptionPane.YES_OPTION) {
						// save the model of the closing frame, then dispose it
						save(Lists.newArrayList(frame.getMapModel()), true, new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								frame.dispose();
							}
						});
						return;
					} else if(result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
						return;
					}
				}
			}
			frame.dispose();
		}

		@Override
		public void internalFrameActivated(InternalFrameEvent e) {
			MapFrame frame = (MapFrame) e.getInternalFrame();
			activateMapFrame(frame);
		}
		
		@Override
		public void internalFrameDeactivated(InternalFrameEvent e) {
			MapFrame frame = (MapFrame) e.getInternalFrame();
			log.debug("internalFrameDeactivated:"+frame.getName());
			// Stops forwarding this frame's property events once another frame is activated.
			frame.removePropertyChangeListener(activeFrameListner);
		}
	}

	/**
	 * Link to the external selection of store items; the workspace reads it to skip redundant
	 * updates and sets it to null when the last frame closes.
	 */
	public interface MapSelectionHelper {
		MapStoreItem getSelectedItem();
		void setSelectedItem(MapStoreItem item);
	}
}
