/*
 * Shows a tile map in a Piccolo canvas, with a layer of GIS objects on top: point markers and
 * polygon plots. The constructor wires the camera, the two layers, the pan, selection, tooltip and
 * plot-drawing handlers, and a listener on the location model. Model events flow into setObjects,
 * addObjects and removeObjects, which build nodes through makeObject and then refresh the map
 * model. Wheel zoom keeps the point under the cursor fixed, and right-clicks build context menus
 * chosen by selection size and picked node type. The locked, animating and selectSync flags are
 * shared state. The polygon projection is persisted in the gadget config when one is given,
 * otherwise in client preferences.
 */
package com.evreto.dream.console.views.gis;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.Pair;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.GadgetConfig;
import com.evreto.dream.console.dialogs.ObjectTreeDialog;
import com.evreto.dream.console.models.PolygonStates;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Menus;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.views.map.PolygonImageFilter;
import com.evreto.dream.console.views.map.StateAnimationDialog;
import com.evreto.server.core.ObjectSite;
import com.evreto.server.core.data.ObjectLocation;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolox.pswing.PSwingCanvas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;
import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.TileFactory;

public class MapPanel2 extends JPanel 
{		
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Passed on to the selection handler. When true, the plot edit items are left out of the plot
	 * menu, handle menus are not shown, and "draw plot" is disabled.
	 */
	private boolean locked;						// are we moving items are locking them?
	private boolean animating;					// are we animating?
	/**
	 * Only flipped by the "track selection" popup item and read through isSelectSync; nothing else
	 * in this panel acts on it.
	 */
	private boolean selectSync;
	
	private PCanvas mapCanvas;					// Piccolo canvas	
	/**
	 * Its zoom is the reference for every geo/pixel conversion here, both when nodes are built in
	 * makePoint and makePolygon and when clicks are mapped back through pixelToGeo.
	 */
	private MapLayer mapLayer;					// base layer of the map	
	/**
	 * Holds GisPlotNode children at the bottom and all other nodes above them, an order kept by
	 * addObjects.
	 */
	private GisLayer nodesLayer;				// gis nodes layer
	private Images images = Context.getImages();
	private Localizer i18n = Context.getLocalizer();	

	private GisMapHandlers.SelectionHandler selectionEventHandler;
	private GisMapHandlers.GisToolTipHandler ttHandler;
	private GisMapHandlers.PlotDrawHandler plotHandler;
	private MapModel model;
	private GeoManager geoManager;
	private LocationModel locationModel;	
	private GadgetConfig config;
	private SelectionCallback callback;
	
	public static final int INNER_MARKER_SIZE = 24;								// size of the inner symbol 
	public static final Color DEFAULT_ICON_COLOR = new Color(90, 90, 90);
	
	/**
	 * Fired by toggleAnimation with the new flag as its value, so listeners can persist the
	 * animation mode.
	 */
	public static final String PROPERTY_ANIMATION = "PROPERTY_ANIMATION";
	public static final String PROPERTY_SELECTION = "PROPERTY_SELECTION";
	/**
	 * Fired by refreshMap with null old and new values; Component.firePropertyChange still
	 * delivers an event when both values are null.
	 */
	public static final String PROPERTY_RELOAD = "PROPERTY_RELOAD";			// request to reload maps
	/**
	 * Also used as the key under which the projection name is stored in the gadget config params.
	 */
	public static final String PROPERTY_PROJECTION = "PROPERTY_PROJECTION";
	
	public static final int MODEL_REFRESH_RATE = 2000;					// model refresh rate
			
	public MapPanel2(boolean initLocked, boolean initAnimate, boolean initSelectSync,
			GeoManager geoManager, LocationModel locationModel, GadgetConfig config, SelectionCallback callback) 
	{
		super();
		
		// remember the modes
		this.locked = initLocked;
		this.animating = initAnimate;
		this.selectSync = initSelectSync;
		// remember our stuff
		this.geoManager = geoManager;
		this.locationModel = locationModel;
		this.config = config;
		this.callback = callback;
		
        // A single growing cell, so the canvas added below fills the whole panel.
        setLayout(new FormLayout("default:grow", "fill:default:grow"));
        CellConstraints cc = new CellConstraints();        
       
        this.mapCanvas = new PSwingCanvas();
        add(mapCanvas, cc.xy(1, 1));	  
        																											        
        // A value of 1 is Piccolo's high-quality rendering, applied while interacting, while idle
        // and while animating.
        mapCanvas.setInteractingRenderQuality(1);
        mapCanvas.setDefaultRenderQuality(1);
        mapCanvas.setAnimatingRenderQuality(1);
        
		// Removes Piccolo's default drag zoom, so the ZoomHandler added below is the only way to
		// zoom and tile zoom levels stay discrete.
		mapCanvas.removeInputEventListener(mapCanvas.getZoomEventHandler());  
		
		TileFactory tileFactory = Context.getTileProviders().getTileFactory();
        // Both layers share one tile factory and start at zoom 2, so node pixel positions match
        // the tiles underneath.
        this.mapLayer = new MapLayer(tileFactory, 2);
		this.nodesLayer = new GisLayer(tileFactory, 2);        
        this.model = new MapModel(nodesLayer);
        
		// Keeps the nodes layer's zoom equal to the map layer's whenever the map layer's bounds
		// change; without this, nodes would be placed for a stale zoom.
		mapLayer.addPropertyChangeListener("bounds", new PropertyChangeListener() 
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt) 
			{
				nodesLayer.setZoom (mapLayer.getZoom() );
			}
		});
		
		// One-shot listener: on the first view transform or bounds change, it sizes the map layer
		// to the camera view and then removes itself, so later resizes do not pass through here.
		mapCanvas.getCamera().addPropertyChangeListener(new PropertyChangeListener() 
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt) 
			{
				if (evt.getPropertyName().equals(PCamera.PROPERTY_VIEW_TRANSFORM) ||
						evt.getPropertyName().equals(PNode.PROPERTY_BOUNDS))					
				{					
					// get the bounds
					PBounds bounds = mapCanvas.getCamera().getViewBounds();
					
					// map is positioned at the top left corner, only its width/height follow the view
					mapLayer.setBounds(0, 0, bounds.width, bounds.height);					
					// NOTE: nodesLayer does not require setting bounds because we use GIS panning
					
					// no longer need to listen to this one
					mapCanvas.getCamera().removePropertyChangeListener(this);
				}
			}
		});
		
        mapCanvas.addInputEventListener(new PopupHandler());	  		// right click menu
        mapCanvas.addInputEventListener(new ZoomHandler());	  			// wheel zoom

		// set the laoding image
	    BufferedImage img = new BufferedImage(16, 16,	BufferedImage.TYPE_INT_ARGB);
	    Graphics2D g2 = img.createGraphics();
	    g2.setColor(Color.black);
	    g2.fillRect(0, 0, 16, 16);
	    g2.dispose();
	    mapLayer.setLoadingImage(img);
	    
		// we remove the layer Piccolo assigned automatically and add our own
		PLayer layer = mapCanvas.getCamera().removeLayer(0);
		mapCanvas.getRoot().removeChild(layer);
		mapCanvas.getRoot().addChild(mapLayer);
		mapCanvas.getCamera().addLayer(GeoUtils.MAP_LAYER_GIS, mapLayer);
		// add the nodes layer
		mapCanvas.getRoot().addChild(nodesLayer);		
		mapCanvas.getCamera().addLayer(GeoUtils.MAP_LAYER_NODES, nodesLayer);
        // we make sure only this is our handler
        mapCanvas.setPanEventHandler(new GisMapHandlers.PanHandler());
        // The filter rejects every event while the plot handler is drawing, so clicks made during
        // drawing never change the selection.
        selectionEventHandler = new GisMapHandlers.SelectionHandler(nodesLayer, Lists.newArrayList(nodesLayer), mapCanvas.getCamera(), callback, 
        	new GisMapHandlers.EventFilter()
        	{
				@Override
				public boolean acceptsEvent(PInputEvent event, int type) 
				{
					// we are active (drawing a new pot)? exit
					if (plotHandler != null && plotHandler.isActive()) {
						return false;
					}
					
					return true;
				}        		
			}
        );
        selectionEventHandler.setLocked(this.locked); 
        mapCanvas.addInputEventListener(selectionEventHandler);
        // Gives the selection handler keyboard focus, so key events reach it without a prior
        // click.
        mapCanvas.getRoot().getDefaultInputManager().setKeyboardFocus(selectionEventHandler);
            
		// setup the objects
        GeoUtils.setAnimating(mapCanvas.getCamera(), animating);
        GeoUtils.setGeoManager(this.mapCanvas.getCamera(), geoManager);
        // polygon projection if we have config
        if (config != null) {
        	String p = config.getString(PROPERTY_PROJECTION, null);        		
			GeoUtils.setPolygonProjection(mapCanvas.getCamera(), p != null ? PolygonStates.Projection.valueOf(p) : PolygonStates.Projection.IRRIGATION);
        }
        else {
			GeoUtils.setPolygonProjection(mapCanvas.getCamera(), 
					ClientPrefs.getPolygonProjection(ClientPrefs.POLYGON_PROJECTION, PolygonStates.Projection.IRRIGATION));
	        
        }
        // configure handlers
    	ttHandler = new GisMapHandlers.GisToolTipHandler(this.mapCanvas.getCamera());
    	mapCanvas.getCamera().addInputEventListener(ttHandler); 	
    	plotHandler = new GisMapHandlers.PlotDrawHandler(mapCanvas.getCamera(), nodesLayer);
        mapCanvas.getCamera().addInputEventListener(plotHandler);        	
                        
        // listen to location model changes
        this.locationModel.addPropertyChangeListener(new PropertyChangeListener() 
        {
			@Override
			public void propertyChange(PropertyChangeEvent evt) 
			{
				if (evt.getPropertyName().equals("PROPERTY_OBJECTS_CHANGED")) 
				{
					log.trace("location model changed, setting objects");
					setObjects(locationModel.getFiltered());
				}
				else if (evt.getPropertyName().equals("PROPERTY_OBJECT_REMOVED")) 
				{
					// The removal event carries ObjectLocation values, while removeObjects finds
					// nodes by ID, so each location is reduced to its oid.
					@SuppressWarnings("unchecked")
					List<ObjectLocation> list = (List<ObjectLocation>)evt.getNewValue();
					List<ID> ids = Lists.newArrayList();
					for (ObjectLocation l : list) {
						ids.add(l.getOid());
					}
					
					removeObjects(ids);					
				}
				else if (evt.getPropertyName().equals("PROPERTY_OBJECT_ADDED")) 
				{
					// The added event carries one location, which is wrapped in a list for
					// addObjects.
					ObjectLocation l = (ObjectLocation)evt.getNewValue();					
					addObjects(Lists.newArrayList(l));					
				}
				else if (evt.getPropertyName().equals("PROPERTY_FILTER_ADD")) 
				{
					log.trace("location model filter add, setting objects");
					@SuppressWarnings("unchecked")
					List<ID> ids = (List<ID>)evt.getNewValue();
					removeObjects(ids);
				}
				else if (evt.getPropertyName().equals("PROPERTY_FILTER_REMOVE")) 
				{
					log.trace("location model filter remove, setting objects");
					@SuppressWarnings("unchecked")
					List<ID> ids = (List<ID>)evt.getNewValue();
					addObjects(locationModel.getAll(ids));
				}
				else if (evt.getPropertyName().equals("PROPERTY_FILTER_CHANGED")) 
				{
					log.trace("location model filter changed, setting objects");
					setObjects(locationModel.getFiltered());					
				}
			}
		});                   
	}
	
	/**
	 * @return map zoom level
	 */
	public int getZoom() {
		return mapLayer.getZoom();
	}
	
	/**
	 * @param zoom level
	 */
	public void setZoom(int zoom) {
		mapLayer.setZoom(zoom);
	}
	
	/**
	 * @return map center geo position
	 */
	public GeoPosition getCenter() 
	{
		// Takes the view-space center of the camera viewport and converts it to latitude/longitude
		// at the map layer's current zoom.
		return mapLayer.pixelToGeo(mapCanvas.getCamera().getViewBounds().getCenter2D());
	}
	
	/**
	 * center on geo position of an object
	 * @param l the object
	 */
	public void centerOnGeoPosition(ObjectLocation l) {
		centerOnGeoPosition(GeoUtils.Location2GP(l));
	}
	
	/**
	 * center on a geo position
	 * @param gp the geo position
	 */
	public void centerOnGeoPosition(GeoPosition gp) {
		GeoUtils.centerOnGeoPosition(this.mapCanvas.getCamera(), gp, false);
	}
	
	/**
	 * activate this map
	 * @param activate active flag
	 */
	public void activate(boolean activate) 
	{
		// Forwards the activation flag to the map model built over the nodes layer.
		model.activate(activate);
	}	
		
	/**
	 * refresh the map
	 */
	public void refresh() {
		model.refreshAll();				
	}
		
	/**
	 * set lock this map
	 * @param lock the lock state
	 */
	public void setLocked(boolean lock) 
	{
		this.locked = lock;
		// The panel flag and the selection handler must change together, since the popup menus
		// read the flag and the handler keeps its own copy.
		selectionEventHandler.setLocked(locked);
	}
	
	/**
	 * set animate this map
	 * @param animate
	 */
	public void setAnimating(boolean animate) 
	{
		this.animating = animate;
		// The flag is stored both here and on the camera; the refresh lets the model redraw nodes
		// under the new mode.
		GeoUtils.setAnimating(mapCanvas.getCamera(), animate);
		// refresh the map
		refresh();
	}

	/**
	 * @return animating flag
	 */
	public boolean isAnimating() {
		return animating;
	}
	
	/**
	 * @return selection sync flag
	 */
	public boolean isSelectSync() {
		return selectSync;
	}
	
	/**
	 * set new tile factory
	 * @param factory the factory
	 */
	public void setTileFactory(TileFactory factory) 
	{
		// Repaints so tiles from the new factory replace the old ones straight away.
		mapLayer.setTileFactory(factory);
		mapLayer.repaint();
	}
	
	/**
	 * center an object on the map
	 * @param l
	 * @param animate
	 */
	public void centerObject(ObjectLocation l, boolean animate) 
	{
		// Centers on the object's location, then highlights the first node found with the same
		// oid; if none is on the layer, only the centering happens.
		centerOnGeoPosition(l);
		List<PNode> nodes = GeoUtils.getGisNodes(nodesLayer, Lists.<ID>newArrayList(l.getOid()));
		if (!nodes.isEmpty()) {
			GeoUtils.highlight(nodes.get(0));
		}
	}
				
	/**
	 * convert point to geo position
	 * @param point the point on the map
	 * @return the geo position
	 */
	public GeoPosition point2Geo(Point point) 
	{
		// Applies the camera's view transform to a canvas point, then converts the resulting map
		// pixel to a geo position at the current zoom.
		Point2D cameraPoint = mapCanvas.getCamera().localToView(point);
		return mapLayer.pixelToGeo(cameraPoint);
	}
	
	/**
	 * show objects on the map
	 * @param locations
	 */
	public void setObjects(List<ObjectLocation> locations) 
	{
		// remove all and add
		nodesLayer.removeAllChildren();
		addObjects(locations);
	}

	/**
	 * add objects to the map
	 * @param locations
	 */
	public void addObjects(List<ObjectLocation> locations) {

		// gether lists of nodes and plots
		List<PNode> nodes = Lists.newArrayList();
		List<PNode> plots = Lists.newArrayList();		
		
		for (ObjectLocation l : locations) 	
		{
			PNode n = makeObject(l);
			if (n instanceof GisPlotNode) {
				plots.add(n);
			}
			else {
				nodes.add(n);
			}			
		}
		
		// add plots to bottom
		for (PNode plot : plots) {
			nodesLayer.addChild(0, plot);
		}
		
		// add nodes to top
		nodesLayer.addChildren(nodes);	
		
		// refresh the map
		refresh();
	}

	/**
	 * remove objects from the map
	 * @param oids
	 */
	public void removeObjects(List<ID> oids) 
	{
		// Only the nodes found for the given IDs are removed. Unlike addObjects, this does not
		// call refresh.
		List<PNode> nodes = GeoUtils.getGisNodes(nodesLayer, oids);
		nodesLayer.removeChildren(nodes);		
	}

	/**
	 * clear the map
	 */
	public void clearAll() {
		// Clears the nodes layer without refreshing the model or touching the location model's
		// filters.
		nodesLayer.removeAllChildren();
	}
		
	/**
	 * change associations of the plot
	 * @param plot
	 */
	public void changeAssociation(GisPlotNode plot)
	{
		// The dialog starts with the plot's current "objects" IDs. On cancel nothing changes; on
		// accept, the property is replaced, sent to the server through geoManager.rename, and the
		// map is refreshed.
		ObjectTreeDialog dialog = new ObjectTreeDialog(new PolygonImageFilter(Context.getCurrentTarget()), 
				plot.getLocation().getIDsProperty("objects"));
		dialog.setTitle(Context.getLocalizer().getString("MapActions.PolygonBindAction.message.selectObjects"));
		dialog.setVisible(true);		
		if (!dialog.isAccepted()) return;
		
		plot.getLocation().setProperty("objects", dialog.getSelection());
		// notify the server 
		geoManager.rename(plot.getLocation());
		
		refresh();
	}

	/**
	 * change associations of the plot
	 * @param plotId
	 */
	public void changeAssociation(ID plotId) 
	{
		// An unknown plot ID does nothing. A matching node that is not a GisPlotNode would fail
		// the cast with ClassCastException.
		List<PNode> nodes = GeoUtils.getGisNodes(nodesLayer, Lists.newArrayList(plotId));
		if (!nodes.isEmpty()) {
			changeAssociation((GisPlotNode)nodes.get(0));
		}
	}
	
	/**
	 * goto my location
	 * @param resolve optional resolve location
	 */
	public void gotoMyLocation(boolean resolve) 
	{		
		// The command reports back through the callback. A null location is ignored, and a failure
		// shows an error dialog instead of moving the map.
		new GisCommands.GetMyLocationCommand(resolve, new GisCommands.CommandCallback<ObjectLocation>() {

			@Override
			public void complete(ObjectLocation location) {
				if (location != null) {
					centerOnGeoPosition(location);
				}
			}

			@Override
			public void failed(Throwable error) 
			{
				Dialogs.nack2(i18n.getString("web.common.mylocation.error"));
			}
			
		}).execute();
	}
	
	/**
	 * goto target location
	 */
	public void goToTarget() {
		GeoUtils.centerOnTarget(this.mapCanvas.getCamera(), false);
	}
	
	/**
	 * @return the piccolo camera if any
	 */
	public PCamera getCamera() 
	{
		return this.mapCanvas.getCamera();
	}
		
	/**
	 * handle mouse zoom with wheel
	 */
	class ZoomHandler extends PBasicInputEventHandler
	{
		/**
	     * @see edu.umd.cs.piccolo.event.PBasicInputEventHandler#mouseClicked(edu.umd.cs.piccolo.event.PInputEvent)
	     */
		@Override
		public void mouseClicked(PInputEvent event) {}
		
		@Override
		public void mouseWheelRotated(PInputEvent event) 
		{		
			// if we are drawing the plot do not zoom 
			if (!plotHandler.isActive()) {
				handleZoom(event);			
			}			
		}

		/**
		 * handle zoom event -
		 * 1. translate camera view to center
		 * 2. convert event coords to geo position
		 * 3. zoom the map, notice the coordinate system remains in point-scale
		 * 4. center camera on a new geo position
		 * 5. translate camera view to the event point coords by calculating delta distance from event point
		 *    and the new geo position and translating camera view by this delta
		 * @param event
		 */
		private void handleZoom(PInputEvent event) 
		{
			// One zoom level per wheel notch. For example, zoom 5 with rotation +1 gives 6, and a
			// result outside the tile factory's minimum to maximum range is ignored entirely.
			int zoom = mapLayer.getZoom() + event.getWheelRotation();

			if (zoom < mapLayer.getTileFactory().getInfo().getMinimumZoomLevel() ||
					zoom > mapLayer.getTileFactory().getInfo().getMaximumZoomLevel()) 
			{
				return;
			}			
			
			// take out translation
			PBounds b = event.getCamera().getViewBounds();
			b.setOrigin(0.0, 0.0);
			Point2D center = event.getCamera().localToView(b.getCenter2D());
			Point2D eventPoint = event.getCamera().localToView(event.getCanvasPosition());
			// convert event point to geo point
			GeoPosition gp = mapLayer.pixelToGeo(eventPoint);			
			// set zoom
			mapLayer.setZoom(zoom);
			// center to the zoomed point
			centerOnGeoPosition(gp);
			// translate camera view to the event point position before zoom
			double dx = eventPoint.getX() - center.getX();
			double dy = eventPoint.getY() - center.getY();
			mapCanvas.getCamera().translateView(dx, dy);			
		}
	};
	
	/**
	 * our popup handler class
	 */
	class PopupHandler extends PBasicInputEventHandler 
	{		
        @Override
        public void mouseReleased(PInputEvent e) 
        {
        	if (e.isPopupTrigger()) {
        		showPopupMenu(e);
        	}
        }
        
        @Override
        public void mousePressed(PInputEvent e) 
        {
        	if (e.isPopupTrigger()) {
        		showPopupMenu(e);
        	}
        }
        
        /**
         * Hiding only adds the oid to the location model's filter. The node leaves the layer
         * through the model listener registered in the constructor, not here.
         */
        private void addHide(JPopupMenu menu, final GisObject gisObject) 
        {
			JMenuItem menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("web.common.hide")); 
			menuItem.setIcon(images.getIcon("/fonts/fa-eye-slash.16.90.90.90"));
			menuItem.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					locationModel.filterAdd(Lists.newArrayList(gisObject.getOid()));
				}
			});
			menu.add(menuItem);		            	
        }
        
        /**
         * gisObject may be null when called from the map menu, in which case the dialog opens with
         * no preselected type. Sensor sites get no item. The map refreshes only if the dialog was
         * committed.
         */
        private void addStates(JPopupMenu menu, final GisObject gisObject) 
        {
        	// we do not support state animation for site at the moment
        	if (gisObject != null && gisObject.getOid().isTypeOf(ObjectType.SENSORSITE)) {
        		return;
        	}
        	
			JMenuItem menuItem = new JMenuItem();
			menuItem.setText(i18n.getString("menu.tools.ANIMATION_SETTINGS")); 
			menuItem.setIcon(images.getIcon("/fonts/fa-pencil.16.90.90.90"));
			menuItem.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
	    			StateAnimationDialog dlg = new StateAnimationDialog(true);
	    			dlg.setLocationRelativeTo(MapPanel2.this);
	    			// set selected object
	    			if (gisObject != null) {
	    				dlg.setSelectedObject(gisObject.getOid().getType());
	    			}
	    			dlg.setVisible(true);
	    			if (dlg.isCommitted()) {
	    				refresh();
	    			}
				}
			});
			menu.add(menuItem);		            	
        }	        
        
        private void addStateProjections(JPopupMenu menu) 
        {
        	// One item per Projection constant; only the active projection carries the blue flag
        	// icon, and choosing an item applies it through setStateProjection.
        	JMenu tmenu = new JMenu(i18n.getString("web.gis.plot.states"));    			
        	PolygonStates.Projection current = GeoUtils.getPolygonProjection(mapCanvas.getCamera());

        	for (final PolygonStates.Projection p : PolygonStates.Projection.values()) 
        	{
        		JMenuItem item = new JMenuItem(i18n.denum(p));
        		item.setIcon(current.equals(p) ? images.getIcon("/fonts/fa-flag.16.90.90.90", 8, Color.BLUE) : null);
				item.addActionListener(event -> setStateProjection(p));
        		tmenu.add(item);
        	}
        	
			menu.add(tmenu);
        }
        
        /**
         * set polygon projection 
         * @param p the new value
         */
        private void setStateProjection(PolygonStates.Projection p) 
        {
        	// save to config or persistence
			GeoUtils.setPolygonProjection(mapCanvas.getCamera(), p);	
			if (config != null) { 
				config.getParams().put(PROPERTY_PROJECTION, p.name());
			}
			else { 
				ClientPrefs.putPolygonProjection(ClientPrefs.POLYGON_PROJECTION, p);
			}
        	// refresh the map
        	refresh();
        }
        
        private void showPopupMenu(PInputEvent e) 
        {
			// get the node object under the event point if any
        	final PNode node = e.getPickedNode();		
			// Canvas coordinates truncated to ints; used both to place the menu and, through
			// point2Geo, for the "here" action.
			final Point pt = new Point((int)e.getCanvasPosition().getX(), (int)e.getCanvasPosition().getY());
			
			// if we have a single selection we make a context menu
        	int selectionSize = selectionEventHandler.getSelection().size();
			// A menu appears only when exactly one object is selected and the picked node is a GIS
			// node, plot or plot handle, or when nothing is selected, the map itself was clicked
			// and no plot is being drawn. Every other case shows nothing. With one selection, the
			// menu is built for the picked node.
			if (selectionSize == 1) 
			{				
				// gis node
				if (node instanceof GisNode) 
				{
	            	// Object nodes get the shared context menu for their ID, followed by hide and,
	            	// except for sensor sites, state animation.
	            	ID id = ((GisNode)node).getOid();	            	
	            	JPopupMenu menu = Menus.createContextMenu(id);	  
	            	menu.addSeparator();	  
	            	addHide(menu, (GisObject) node);
	            	addStates(menu, (GisObject) node);
	            	menu.show(mapCanvas, pt.x, pt.y);
	            }
				// plot node
				else if (node instanceof GisPlotNode) 
				{
					JPopupMenu menu = new JPopupMenu();
	            	// When locked, a plot's menu holds only hide and state animation.
	            	if(!locked) 
	            	{
		            	JMenuItem menuItem = new JMenuItem();
		            	menuItem.setText(i18n.getString("menu.ctx.BEND"));
		            	menuItem.setIcon(images.getIcon("/icons/map/bend.png"));
		            	// The bend action receives the click's global position, so it can bend the
		            	// plot at that spot.
		            	menuItem.addActionListener(new GisMapActions.PlotBendAction((GisPlotNode)node, e.getPosition(), mapCanvas.getCamera()));
		            	menu.add(menuItem);	        	        
		            	
		            	menuItem = new JMenuItem();
		            	menuItem.setText(i18n.getString("menu.ctx.STRAIGHTEN"));
		            	menuItem.setIcon(images.getIcon("/icons/map/straighten.png"));
		            	// Straightening is offered only on a plot handle, where the segment can be
		            	// removed, so here it is shown disabled.
		            	menuItem.setEnabled(false);
		            	menu.add(menuItem);        	        
		            	
		            	menu.addSeparator();
		            	
		            	menuItem = new JMenuItem();
		            	menuItem.setText(i18n.getString("menu.ctx.ASSOCIATE"));
		            	menuItem.setEnabled(true);
		            	menuItem.setIcon(images.getIcon("/icons/map/associate.gif"));
		            	menu.add(menuItem);        	        
		            	menuItem.addActionListener(new ActionListener() {
		        			public void actionPerformed(ActionEvent e) 
		        			{
		        				changeAssociation((GisPlotNode)node);
		        			}
		        		});
		            	
		            	
		    			menuItem = new JMenuItem();
		    			menuItem.setText(i18n.getString("web.rename")); 
		    			menuItem.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));
		    			menuItem.addActionListener(new ActionListener() 
		    			{
		    				@Override
		    				public void actionPerformed(ActionEvent e) 
		    				{
		    					GisPlotNode plot = (GisPlotNode)node;	    				
		    					// A null result means the dialog was cancelled, so the name is
		    					// left unchanged. A new name is stored and sent to the server,
		    					// with no map refresh.
		    					String newName = OptionPane.showInputDialog((Component)e.getSource(),
		    							i18n.getString("msg.input.MAP_NAME"), GeoUtils.location2Name(plot.getLocation()));
		    					// update if so
		    					if (newName != null) {	    					
		    						((GisPlotNode)node).getLocation().setProperty("name", newName);
		    						// notify the server 
		    						geoManager.rename(((GisPlotNode)node).getLocation());
		    					}		    				
		    				}
		    			});
		    			menu.add(menuItem);		            			            			        	        
	    	            	
		            	menu.addSeparator();
		            	
		            	menuItem = new JMenuItem();
		            	menuItem.setText(i18n.getString("web.delete"));
		            	menuItem.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
		            	menuItem.addActionListener(new ActionListener() {
		        			public void actionPerformed(ActionEvent e) 
		        			{
		        				// Deletes whatever the selection handler currently holds, not the
		        				// node taken from the pick.
		        				selectionEventHandler.deleteSelection();
		        			}
		        		});
		            	menu.add(menuItem);
	            	}
	            	
	            	addHide(menu, (GisObject) node);
	            	addStates(menu, (GisObject) node);	            	
	            	menu.show(mapCanvas, pt.x, pt.y);
				}
				else if (node instanceof GisMapHandlers.PlotHandle) 
				{
					// Handles offer editing only, so when locked no menu is shown at all.
					if (locked) return;
					
					// editing plot params
					JPopupMenu menu = new JPopupMenu();
	            	
	            	JMenuItem menuItem = new JMenuItem();
	            	menuItem.setText(i18n.getString("menu.ctx.BEND"));
	            	menuItem.setIcon(images.getIcon("/icons/map/bend.png"));
	            	menuItem.setEnabled(false);	            	
	            	menu.add(menuItem);        	        
	            	
	            	menuItem = new JMenuItem();
	            	menuItem.setText(i18n.getString("menu.ctx.STRAIGHTEN"));
	            	menuItem.setIcon(images.getIcon("/icons/map/straighten.png"));
	            	menuItem.addActionListener(new GisMapActions.RemoveSegmentAction((GisMapHandlers.PlotHandle)node, e.getPosition(), mapCanvas.getCamera()));
	            	menu.add(menuItem);
	            	
	            	menu.show(mapCanvas, pt.x, pt.y);
				}
	        }
			// no selection and clicked on map - show commands
			else if (selectionSize == 0 && node instanceof MapLayer && !plotHandler.isActive()) 
			{
				JPopupMenu menu = new JPopupMenu();
	            
				// here
				JMenuItem menuItem = new JMenuItem();
				menuItem.setText(i18n.getString("web.common.here"));
				menuItem.setIcon(images.getIcon("/fonts/fa-map-marker.16.90.90.90", 16, Color.red));
				menuItem.addActionListener(new ActionListener() 
				{
	    			public void actionPerformed(ActionEvent arg0) 
					{
	    				// Uses the point captured when the menu opened, not where the menu item
	    				// was clicked, and stores it as the user's location in client preferences.
	    				ObjectLocation location = GeoUtils.position2location(point2Geo(pt));       	    				       	    				
	    				// save to persistence
	    				ClientPrefs.putLocation(ClientPrefs.MY_LOCATION, location);	    				
	    			}
				});	            	
				menu.add(menuItem);
				
				// goto
				menuItem = new JMenuItem(i18n.getString("web.common.goto.controller"), images.getIcon("/fonts/fa-bullseye.16.90.90.90"));	            	
				menuItem.addActionListener(event->goToTarget());	            	
				menu.add(menuItem);		    
				// goto mylocation				
				menuItem = new JMenuItem(i18n.getString("web.gis.mylocation"), images.getIcon("/fonts/fa-bullseye.16.90.90.90"));	            	
				menuItem.addActionListener(event->MapPanel2.this.gotoMyLocation(false));	            	
				menu.add(menuItem);
				
		    	// Plot drawing is offered only outside a gadget, and it is disabled while locked.
		    	// Drawing starts from the original right-click position.
		    	if (MapPanel2.this.config == null) {
		    		// not in gadget
					// draw a plot
					menuItem = new JMenuItem();
					menuItem.setText(i18n.getString("web.common.draw.plot"));
					menuItem.setIcon(images.getIcon("/fonts/ion4-ios-qr-scanner.16.90.90.90"));
					menuItem.setEnabled(!locked);
					menuItem.addActionListener(new ActionListener() 
					{
		    			public void actionPerformed(ActionEvent arg0) 
		    			{
		    				plotHandler.activate(e.getCanvasPosition());
		    			}
					});	            	
					menu.add(menuItem);
		    	}
	
				menu.addSeparator();
		    	
		    	// animation
		    	final JCheckBoxMenuItem checkItem = new JCheckBoxMenuItem(i18n.getString("web.gis.settings.animation"));
		    	checkItem.setIcon(images.getIcon("/fonts/fa-picture-o.16.90.90.90"));
		    	checkItem.setFont(checkItem.getFont().deriveFont(Font.PLAIN));
		    	// Reflects the current animating flag; toggling also fires PROPERTY_ANIMATION
		    	// through toggleAnimation.
		    	checkItem.setSelected(animating);
		    	checkItem.addActionListener(event->{
	    			toggleAnimation();
		    	});
		    	menu.add(checkItem);
		    	// states projection
		    	addStates(menu, null);
		    	addStateProjections(menu);
				menu.addSeparator();	    	
				// select sync
				if (MapPanel2.this.config != null) 
				{
					final JCheckBoxMenuItem checkItem1 = new JCheckBoxMenuItem(i18n.getString("menu.ctx.TRACK_SELECTION"));
			    	checkItem1.setIcon(images.getIcon("/fonts/fa-refresh.16.90.90.90"));
			    	checkItem1.setFont(checkItem1.getFont().deriveFont(Font.PLAIN));
			    	checkItem1.setSelected(selectSync);
			    	checkItem1.addActionListener(event->{
			    		MapPanel2.this.toggleSelectSync();
		    		});	            	
			    	menu.add(checkItem1);
				}	    	
				// all
				menuItem = new JMenuItem(i18n.getString("web.sysevents.all"));	            	
				menuItem.setIcon(images.getIcon("/fonts/fa-search.16.90.90.90"));	            		            	
				menuItem.addActionListener(event->showAll());            	
				menu.add(menuItem);
				// hide all
				menuItem = new JMenuItem(i18n.getString("web.common.hideAll"));	            	
				menuItem.setIcon(images.getIcon("/fonts/fa-eye-slash.16.90.90.90"));	            		            	
				menuItem.addActionListener(event->hideAll());            	
				menu.add(menuItem);
				// show/hide selection
				if (MapPanel2.this.config != null) 
				{
					menuItem = new JMenuItem();
		            menuItem.setText(i18n.getString("web.common.select"));    
		        	menuItem.setIcon(images.getIcon("/fonts/fa-map-marker.16.90.90.90"));
		        	menuItem.addActionListener(event->selectItems());                	
		        	menu.add(menuItem);
				}
				// tile providers
				Menus.appendTileProviders(menu);             
	            // refresh
	            menuItem = new JMenuItem();
	            menuItem.setText(i18n.getString("web.common.refresh"));    
	        	menuItem.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
	        	// Asks listeners to reload the maps through PROPERTY_RELOAD, which differs from
	        	// refresh(), the model-level redraw.
	        	menuItem.addActionListener(event->refreshMap());	            	
	        	menu.add(menuItem);
	        	
	        	menu.show(mapCanvas, pt.x, pt.y);	            	
			}
		}
	};
		
	/**
	 * make a specific piccolo object according to geometry type
	 * @param location
	 * @return
	 */
	private PNode makeObject(ObjectLocation location) 
	{
		// Only Point and Polygon geometries are supported; any other type throws
		// IllegalArgumentException.
		switch(location.getType()) {
			case Point:	return makePoint(location);		
			case Polygon:	return makePolygon(location);
			default:
				throw new IllegalArgumentException("Unexpected geometry type:" + location.getType());
		}
	}
	
	private PNode makePoint(ObjectLocation location) 
	{
		// Coordinate pairs hold longitude first and latitude second, while GeoPosition takes
		// latitude first. A point uses only the first pair.
		GeoPosition gp = new GeoPosition (location.getCoordinates().get(0).getSecond(), location.getCoordinates().get(0).getFirst());
		Point2D p = mapLayer.getTileFactory().geoToPixel(gp, mapLayer.getZoom());
		// A node is created as fixed (the last argument) whenever canMove reports false, and its
		// tip is placed at the pixel for the current map zoom.
		GisNode node = new GisNode(location, gp, getObjectImage(location.getOid()), !canMove(location));
		node.positionTip(p);
		return node;		
	}
	
	private PNode makePolygon(ObjectLocation location)
	{		
		// build the list of geo positions and source positions
		List<Point2D> points = Lists.newArrayList();
		// Pixel points and geo positions are filled in the same order, so index i in each list
		// describes the same vertex.
		List<GeoPosition> gps = Lists.newArrayList();
		
		for (Pair<Double, Double> pair : location.getCoordinates()) 
		{
			GeoPosition gp = new GeoPosition(pair.getSecond(), pair.getFirst());
			gps.add(gp);
			points.add(mapLayer.getTileFactory().geoToPixel(gp, mapLayer.getZoom()));
		}		
		
		return new GisPlotNode(location, points, gps);
	}
		
	/**
	 * get object image based on object type
	 * @param oid
	 * @return the image
	 */
	private Image getObjectImage(ID oid) 
	{
		// Sensor sites pick an icon from the site's own type: weather sites get an 18-pixel icon,
		// other sites a 24-pixel one. A site missing from the context falls through to the
		// per-type icon.
		switch(oid.getType()) {
			case SENSORSITE: {
				
				ObjectSite site = Context.getObject(oid);
				if (site == null) {
					break;
				}
				
				if (site.getType().isWeather()) {
					return images.getImageIcon("/fonts/ion4-ios-partly-sunny.16.90.90.90", 18, Colors.ICON_WATER).getImage();
				}
				else {
					return images.getImageIcon("/fonts/ion4-ios-keypad.16.90.90.90", 24, Colors.ICON_WATER).getImage();					
				}
			}
			default:
				break;
		}

		// use default for type
		return getObjectImage(oid.getType());
	}
	
	private Image getObjectImage(ObjectType type) 
	{
		// Meters share one icon, water and fert sites share a shape in different colors, and every
		// other type uses its generic symbol scaled to INNER_MARKER_SIZE.
		switch(type) {
		case SENSOR:
			return images.getImageIcon("/fonts/ion4-ios-pulse.16.90.90.90", 24, DEFAULT_ICON_COLOR).getImage();
		case VIRTWATERMETER:
		case WATERMETER:
		case FERTMETER:
			return images.getImageIcon("/fonts/wi-barometer.16.90.90.90", 24, DEFAULT_ICON_COLOR).getImage();
		case WATERSOURCE:
			return images.getImageIcon("/fonts/ion4-ios-radio-button-on.16.90.90.90", 24, Colors.ICON_WATER).getImage();
		case FILTERSITE:						
			return images.getImageIcon("/fonts/ion4-ios-today.16.90.90.90", 24, Colors.ICON_WATER).getImage();
		case FERTSITE:						
			return images.getImageIcon("/fonts/ion4-ios-today.16.90.90.90", 24, Colors.ICON_FERT).getImage();
		default: {
			Image image = images.getSymbolFor(type).getImage().
					getScaledInstance(INNER_MARKER_SIZE, INNER_MARKER_SIZE, java.awt.Image.SCALE_SMOOTH);
			// getScaledInstance produces its pixels lazily; asking for the width with this panel
			// as observer starts that production, and the panel is notified when it completes.
			image.getWidth(this);
			return image;                
		}
	}
		}
	
	/**
	 * @param location the location
	 * @return true if this object can be moved or false otherwise
	 */	
	private boolean canMove(ObjectLocation location) 
	{
		// Sensor sites are movable only when the site is known and its type is not Pessl; a site
		// missing from the context counts as fixed. Every other object is movable.
		ID oid = location.getOid();
		if (oid.isTypeOf(ObjectType.SENSORSITE)) 
		{
			// site is movable only if its NOT Pessl
			ObjectSite site = (ObjectSite)Context.getObject(oid);
			return site != null && !site.getType().isPessl();
		}
		
		return true;
	}		
	
	/**
	 * select items from list
	 */
	private void selectItems() 
	{
		// On cancel nothing changes. On accept, the chosen IDs go to filterInvertedReset, so the
		// model's filter is rebuilt around exactly that selection.
		final GisObjectTreeDialog dlg = new GisObjectTreeDialog(locationModel);					
		dlg.setTitle(i18n.getString("web.common.select"));
		dlg.setLocationRelativeTo(MapPanel2.this);
		dlg.setVisible(true);
		if (!dlg.isAccepted()) {
			return;
		}
		
		List<ID> selection = dlg.getSelection();
		locationModel.filterInvertedReset(selection);
	}
	 
	/**
	 * refresh the map
	 */
	private void refreshMap() 
	{
		firePropertyChange(PROPERTY_RELOAD, null, null);
	}
	
	/**
	 * toggle animation
	 */
	private void toggleAnimation() {
    	// setAnimating already refreshes the map, and the event carries the flag value after the
    	// toggle.
    	setAnimating(!animating);
    	firePropertyChange(PROPERTY_ANIMATION, null, animating);    			
	}		

	/**
	 * toggle select sync
	 */
	private void toggleSelectSync() {
		// Only flips the flag; no property event is fired, so callers read it through
		// isSelectSync.
		this.selectSync = !selectSync;
	}
	
	/**
	 * show all
	 */
	private void showAll() 
	{
		// Inside a gadget, the filter is reset over the whole model. Otherwise it is scoped to the
		// current target. An empty list means nothing stays hidden.
		if (config != null) {
			locationModel.filterReset(Lists.<ID>newArrayList());
		}
		else {
			locationModel.filterReset(Context.getCurrentTarget(), Lists.<ID>newArrayList());
		}
	}
	
	/**
	 * hide all
	 */
	private void hideAll() 
	{
		// Mirrors showAll, but passes every known ID, so all objects end up filtered out.
		if (config != null) {
			locationModel.filterReset(locationModel.getAllIds());
		}
		else {
			locationModel.filterReset(Context.getCurrentTarget(), locationModel.getAllIds());
		}
	}
}
