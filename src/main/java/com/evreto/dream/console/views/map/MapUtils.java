/*
 * Static helpers for the Piccolo map editor. They build and copy scene graphs whose PRoot holds a
 * shared MapConfig, and optionally an UndoManager, under named attributes. They find nodes by
 * their "dreamId" or other attributes and build HTML labels and tooltips from objects looked up in
 * Context. They also change the fonts and colors of text nodes and run the 2D geometry that
 * attaches link ends to node outlines. Many methods start from any node and reach shared state
 * through its root, or through the camera found by walking up to a layer, so the node must already
 * sit in a scene built here. Link placement runs from findConnection down through the polygon,
 * segment, circle and rectangle helpers, and the rest is zip, image and camera-animation
 * utilities.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.jidesoft.swing.JideSwingUtilities;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.PipeState;
import com.evreto.commons.types.PolygonState;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.model.FertMeter;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.Filter;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.controllers.dream.types.AgitatorState;
import com.evreto.controllers.dream.types.AlarmState;
import com.evreto.controllers.dream.types.BatteryState;
import com.evreto.controllers.dream.types.BoosterState;
import com.evreto.controllers.dream.types.ConditionState;
import com.evreto.controllers.dream.types.DownstreamValveState;
import com.evreto.controllers.dream.types.DpSensorState;
import com.evreto.controllers.dream.types.DreamState;
import com.evreto.controllers.dream.types.FertMeterState;
import com.evreto.controllers.dream.types.FertSiteState;
import com.evreto.controllers.dream.types.FertilizerState;
import com.evreto.controllers.dream.types.FilterSiteState;
import com.evreto.controllers.dream.types.FilterState;
import com.evreto.controllers.dream.types.InputState;
import com.evreto.controllers.dream.types.InterfaceState;
import com.evreto.controllers.dream.types.LineState;
import com.evreto.controllers.dream.types.MainValveState;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.RtuState;
import com.evreto.controllers.dream.types.SatelliteState;
import com.evreto.controllers.dream.types.SensorState;
import com.evreto.controllers.dream.types.ValveState;
import com.evreto.controllers.dream.types.WaterMeterState;
import com.evreto.controllers.dream.types.WaterPumpState;
import com.evreto.controllers.dream.types.WaterSourceState;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.dialogs.AreaSnapshotDialog;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.utils.Tooltips;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.PRoot;
import edu.umd.cs.piccolo.activities.PActivity;
import edu.umd.cs.piccolo.activities.PTransformActivity;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.nodes.PHtmlView;
import edu.umd.cs.piccolo.nodes.PImage;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.util.PAffineTransform;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PDimension;
import edu.umd.cs.piccolo.util.PNodeFilter;
import edu.umd.cs.piccolox.handles.PHandle;
import edu.umd.cs.piccolox.nodes.PStyledText;
import edu.umd.cs.piccolox.pswing.PSwing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.undo.UndoManager;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jxmapviewer.viewer.TileFactory;

/**
 * utilities class to be used while working with the map tool.
 */
@SuppressWarnings("unchecked")
public class MapUtils {

	// create empty map
	public static PCamera buildDefaultScenegraph() {
        
		// initiate the root node and camera
        PRoot root = new PRoot();
        PCamera scene = new PCamera();
        
        GridLayer gridLayer = new GridLayer();
        PLayer bgLayer = new PLayer();
        PLayer nodeLayer = new PLayer();
        
        // The config is stored on the root rather than on a layer, so getMapConfig can reach it
        // from any node in this tree, and copyScenegraph hands the same object to the copy.
        MapConfig config = new MapConfig();
        root.addAttribute("config", config);
        
        // assemble the layers under the root and the camera
        root.addChild(scene);
        // The camera was added first, and then the three layers were inserted at indexes 0 to 2
        // ahead of it, so the camera ends up as the last child of the root.
        root.addChild(0, bgLayer);
        root.addChild(1, gridLayer);
        root.addChild(2, nodeLayer);

        // The camera paints its layers in list order, so the MapConsts index constants decide that
        // the background is drawn under the grid and the grid under the nodes.
        scene.addLayer(MapConsts.MAP_LAYER_BACKGROUND, bgLayer);
        scene.addLayer(MapConsts.MAP_LAYER_GRID, gridLayer);
        scene.addLayer(MapConsts.MAP_LAYER_NODES, nodeLayer);

        return scene;
    }
	
	// create empty map with topographic background
	public static PCamera buildTopographicScenegraph() {
        PCamera scene = buildDefaultScenegraph();
        // A view scale of 0.25 starts zoomed out to a quarter, so getZoomString reports this scene
        // as "-" followed by the converted value 4.
        scene.setViewScale(0.25);
        
        MapConfig config = getMapConfig(scene);
        config.setTopographic(true);
        config.setLabelVisible(false);
        
        setGridVisible(scene,false);

        return scene;
    }
	
	// copy of an existing scene - a new root and camera are created while
	// the original layers are shared by reference between the two scenes
	public static PCamera copyScenegraph(PCamera original) {
		
		// initiate a new PRoot & PCamera
		PRoot root = new PRoot();
        PCamera scene = new PCamera();
        
        // set the original layers inside the new scene
        root.addChild(scene);
        // The copy and the original share one MapConfig instance, so a change made through either
        // camera shows up in both.
        root.addAttribute("config", original.getRoot().getAttribute("config"));
        List<PLayer> layers = original.getLayersReference();
        
        PLayer[] newLayers = new PLayer[layers.size()];
        for (int i=0; i<layers.size(); i++) {
        	newLayers[i] = layers.get(i);
			root.addChild(layers.get(i));
			scene.addLayer(i,layers.get(i));
		}
        
        return scene;
    }
	
	/**
	 * The point is in the camera's local coordinates, such as a mouse position on the canvas, and
	 * is converted to view coordinates so the node lands under that spot whatever the current pan
	 * and zoom.
	 */
	public static void addNode(PCamera camera, PLayer nodeLayer, PNode newNode, Point point) {
		Point2D p = camera.localToView(new Point2D.Double(point.getX(), point.getY()));
        newNode.centerFullBoundsOnPoint(p.getX(), p.getY());
        nodeLayer.addChild(newNode);
	}

    /**
     * Returns the plain path if it is free. Otherwise it appends a counter before the extension,
     * so if "map.png" exists the method tries "map(1).png", then "map(2).png", and so on.
     */
    public static String getNextAvailableFileName(String directory, String fileName) {
        File f = new File(directory + File.separator + fileName);
        if (!f.exists())
            return f.getPath();

        String baseName = FilenameUtils.getBaseName(fileName);
        String ext = FilenameUtils.getExtension(fileName);

        // The loop has no upper bound and ends only when a name that does not exist on disk is
        // found.
        for (int i = 1; true; i++) {
            String newName = directory + File.separator + baseName + "(" + i
                    + ")." + ext;
            f = new File(newName);
            if (!f.exists())
                return newName;
        }

    }
    
    /**
     * get the layer that this node belongs to obtain the firstparent of the
     * given PNode that is an instance of PLayer
     * 
     * @param aNode
     * @return
     */
	public static PLayer getLayer(PNode aNode) {
		
		// The walk starts at the node itself, so a layer passed in is returned unchanged, and null
		// comes back when no ancestor is a layer.
		PNode p = aNode;
		while (p != null) {
		  if (p instanceof PLayer) {
			  return (PLayer) p;
		  }
		  p = p.getParent();
		}
		
		return null;
    }
    
	/**
	 * Takes the union of the full bounds of the nodes layer and, if requested, of the background
	 * layer, then zooms and pans so the whole union fits in the view.
	 */
	public static void cameraFitAll(PCamera camera, boolean includeBackgroundLayer, boolean doAnimation) {
		PBounds allNodesBounds = new PBounds();
        
        allNodesBounds.add(camera.getLayer(MapConsts.MAP_LAYER_NODES).getFullBoundsReference());
        if (includeBackgroundLayer)
            allNodesBounds.add(camera.getLayer(MapConsts.MAP_LAYER_BACKGROUND).getFullBoundsReference());
        
        // The true flag asks Piccolo to scale as well as center. A duration of 0 applies the
        // change at once instead of animating it over 500 ms.
        camera.animateViewToCenterBounds(allNodesBounds, true, (doAnimation ? 500 : 0));
	}
    
	/**
	 * Resets pan to offset (0,0) and zoom to scale 1 on the camera's view transform, then applies
	 * it animated or at once.
	 */
	public static void cameraReset(PCamera camera, boolean doAnimation) {
		
		PAffineTransform t = camera.getViewTransform();
		t.setOffset(0, 0);
		t.setScale(1);
		
		camera.animateViewToTransform(t, (doAnimation ? 500 : 0));
	}
	
	/**
	 * Returns the MapConfig placed on the root by buildDefaultScenegraph or copyScenegraph, and
	 * null for a root that never received one.
	 */
	public static MapConfig getMapConfig(PNode node) {
		
		PRoot root = node.getRoot();
    	return (MapConfig) root.getAttribute("config");
	}
	
	/**
	 * The undo manager is shared per root like the config, and reads as null until setUndoManager
	 * has been called for a node in the same tree.
	 */
	public static UndoManager getUndoManager(PNode node) {
		
		PRoot root = node.getRoot();
		
		return (UndoManager) root.getAttribute("undoManager");
	}
	
	public static void setUndoManager(PNode node, UndoManager undoManager) {

		PRoot root = node.getRoot();
		root.addAttribute("undoManager", undoManager);
	}

    /**
     * Search order follows getAllNodes over the whole subtree, and the first node whose "dreamId"
     * string equals the id is returned. A null id or no match gives null.
     */
    public static PNode findDreamNode(PNode root, ID objectId) {
        if (objectId == null) {
            return null;
        }
        final Iterator<?> j = root.getAllNodes(new DreamIdNodeFilter(objectId), null).iterator();
        if(!j.hasNext()) {
        	return null;
        }
        
        return (PNode) j.next();
    }
    
    /**
     * Every DreamNode or SiteNode found must carry a "dreamId" attribute, because its toString
     * form is parsed back into an ID.
     */
    public static List<ID> findAllDreamNodes(PNode root) {
        List<ID> ids = Lists.newArrayList();
        final Iterator<?> j = root.getAllNodes(new DreamNodeFilter(), null).iterator();
        while(j.hasNext()) {
        	PNode node = (PNode) j.next();
        	ids.add(IDUtils.fromString(node.getAttribute("dreamId").toString()));
        }
        
        return ids;
    }
    
    /**
     * find a PNode inside the current scene that matches the "dreamId" attribute and retrieve the 
     * DreamNodeModel object retrieved from the node
     * @param root
     * @param objectId
     * @return
     */
    public static DreamNodeModel findDreamModel(PNode root, ID objectId) {
        PNode node = findDreamNode(root, objectId);
        if (node != null) {
            return (DreamNodeModel) node.getAttribute("dreamModel");
        } else {
            return null;
        }
    }
    
    /**
     * Converts the ID to its string form once, because nodes store "dreamId" as that string and
     * each visited node is compared against it.
     */
    public static final class DreamIdNodeFilter implements PNodeFilter {
        private String idString;

        public DreamIdNodeFilter(ID id) {
            idString = IDUtils.toString(id);
        }

        public boolean accept(PNode aNode) {
            return idString.equals(aNode.getAttribute("dreamId"));
        }

        /**
         * Returning true makes the search descend into every child, so nested dream nodes are
         * found at any depth.
         */
        public boolean acceptChildrenOf(PNode aNode) {
            return true;
        }
    }
    
    /**
     * Matches both DreamNode and SiteNode, so callers that need only one of the two must check the
     * type again, as adjustGaugeScale does.
     */
    public static final class DreamNodeFilter implements PNodeFilter {

        public boolean accept(PNode aNode) {
            return aNode instanceof DreamNode || aNode instanceof SiteNode;
        }

        public boolean acceptChildrenOf(PNode aNode) {
            return true;
        }
    }
    
    /**
     * Nodes with a "dreamId" get the tooltips of their object from Tooltips. A polygon without an
     * id gets a tooltip list built here, and any other node gets null.
     */
    public static List<Tooltip> getToolTips(PNode node) {
    	
    	
    	String idString = (String)node.getAttribute("dreamId");
		if (idString != null) {
			ID id = IDUtils.fromString(idString);
			return Tooltips.getTooltips(id);
		}
		else {
			// The polygon's own state tooltip is placed first, followed by one line per associated
			// object in the form "display id - localized state".
			if (node instanceof PolygonNode) {
				PolygonNodeModel model = (PolygonNodeModel) NodeHelper.getDreamNodeModel(node);
				List<Tooltip> tips = Lists.newArrayList();
				Tooltip mainTip = Tooltip.makeState("Polygon", model.getGenericState());
				tips.add(0,mainTip);
				
				for (ID id : model.getAssociatedObjects()) {
					String tipStringToStore = Helper.id2dispay(id, true);
					DeviceObject o = Context.getObject(id);
					// Associated IDs whose object is no longer known to Context are skipped
					// instead of producing a tooltip.
					if (o != null) {
						Tooltip tip = Tooltip.makeTooltip(Context.getLocalizer().denum(id.getType()),  String.format("%s - %s", tipStringToStore, Context.getLocalizer().getState(o.getGenericState().toString())), false);
						tips.add(tip);
					}
				}
				
				return tips;
			}
		}
		
		return null;
    	
    }
    
   /**
    * Same cases as getToolTips, rendered into one HTML string, and null when there are no
    * tooltips.
    */
   public static String getToolTip(PNode node) {
	   
	   List<Tooltip> tips = getToolTips(node);
	   if (tips != null) {
		   return Tooltips.tooltips2html(tips);
	   }
	   
	   return null;
   }
   
   /**
    * Selection is detected by a PHandle among the direct children, so only the node that directly
    * owns its handles reports as selected.
    */
   public static boolean isNodeSelected(PNode aNode) {
		Iterator i = aNode.getChildrenIterator();
		while (i.hasNext()) {
			PNode next = (PNode)i.next();
			if (next instanceof PHandle) {
				return true;
			}
		}
		
		return false;
   }
   
   /**
    * A camera passed in is returned as is. Otherwise the walk goes up to the first ancestor layer
    * that has at least one camera and returns that layer's first camera, or null when there is
    * none.
    */
   public static PCamera findCamera(PNode aNode) {
	   if (aNode instanceof PCamera) {
		   return (PCamera) aNode;
	   }
	   else {
		   PNode parent = aNode.getParent();
		   while (parent != null) {
			   if (parent instanceof PLayer && ((PLayer)parent).getCameraCount() > 0) {
				    PLayer layer = ((PLayer)parent);
					return layer.getCamera(0);
			   }
			   
			   parent = parent.getParent();
		   }
	   }
	   
	   return null;
   }
   
   
   /**
    * Lists the IDs of the parts inside a site: fertilizers, their agitators, meters and the
    * booster for a fert site; filters and the DP sensor for a filter site; pumps for a water
    * source. A null id or any other type gives an empty list.
    */
   public static List<ID> getSiteIds(ID id) {
	   
	   List<ID> ids = Lists.newArrayList();
	   
	   if (id == null) {
		   return ids;
	   }
	   
	   DeviceObject object = Context.getObject(id);
	   
	   // For each fertilizer the order is fertilizer, agitator, meter, and the booster comes last
	   // after all fertilizers.
	   if (id.isTypeOf(ObjectType.FERTSITE)) {
			FertSite site = (FertSite) object;
			for (Fertilizer fert : site.getFertilizers()) {
				ids.add(fert.getId());
				
				if (fert.getAgitator() != null) {
					ids.add(fert.getAgitator().getId());
				}
				
				FertMeter meter = fert.getFertMeter();
				if (meter != null) {
					ids.add(meter.getId());
				}
			}
			
			if (site.getBooster() != null) {
				ids.add(site.getBooster().getId());
			}
		}
		else if (id.isTypeOf(ObjectType.FILTERSITE)) {
			FilterSite site =  (FilterSite) object;
			
			ids.addAll(site.getFilterIDs());
			
			if (site.getDpSensor() != null) {
				ids.add(site.getDpSensor().getId());
			}
		}
		else if (id.isTypeOf(ObjectType.WATERSOURCE)) {
			WaterSource site =  (WaterSource) object;
			ids.addAll(site.getPumpIDs());
		}
	   
	   return ids;
   }
   
   
   /**
    * Collects, in this order, the line's main valve, water meter, local filter site filters,
    * downstream valve and DP sensor, then local fertilizers with their meters, the booster, the
    * valves and finally the pressure meter. Missing parts are skipped.
    */
   public static List<ID> getLineIds(ID id) {
	   
	   Line line = (Line) Context.getObject(id);
	   
	   List<ID> ids = Lists.newArrayList();
	   FertSite localFertSite = null;
	   FilterSite localFilterSite = null;
	   if (line.getMainValve() != null) 
	   {
		   ids.add(line.getMainValve().getId());
	   }
	   
	   if (line.getWaterMeter() != null) 
	   {
		   ids.add(line.getWaterMeter().getId());
	   }
	   
	   // Null entries in the filter and fertilizer lists are skipped, whereas every entry in the
	   // valve list below is added.
	   localFilterSite = line.getLocalFilterSite();
	   
	   if (localFilterSite != null) {
		   for (Filter filter : localFilterSite.getFilters()) {
			   if (filter != null) {
				   ids.add(filter.getId());
			   }
		   }
		   
		   if (localFilterSite.getDownstreamValve() != null) 
		   {
			   ids.add(localFilterSite.getDownstreamValve().getId());
		   }
	   }
	   
	   if (localFilterSite != null && localFilterSite.getDpSensor() != null) 
	   {
		   ids.add(localFilterSite.getDpSensor().getId());
	   }
	   
	   localFertSite = line.getLocalFertSite();
	   
	   if (localFertSite != null) {
		   for (Fertilizer fert : localFertSite.getFertilizers()) {
			   if (fert == null) {
				   continue;
			   }
			   ids.add(fert.getId());
			   
			   FertMeter meter = fert.getFertMeter();
			   if (meter != null) {
				   ids.add(meter.getId());
			   }
		   }
		   
		   if (localFertSite.getBooster() != null) {
			   ids.add(localFertSite.getBooster().getId());
		   }
	   }
	   
	   List<Valve> valves = line.getValves();
	   for(Valve valve : valves) {
		   ids.add(valve.getId());
	   }
	   
	   if (line.getPressureMeter() != null) {
		   ids.add(line.getPressureMeter().getId());
	   }
	   
	   return ids;
   }
   
   /**
    * Each case asks one constant of the matching state type for its list(), so the constant chosen
    * is just the entry point into that type. Object types not listed get an empty, modifiable
    * list.
    */
   public static List<GenericState> otype2states(ObjectType type) {
		
		switch (type) {
			case DEVICE:
				return DreamState.ACTIVE.list();
			case BATTERY:
				return BatteryState.OK.list();
			case WATERSOURCE:
				return WaterSourceState.CLOSED.list();
			case PUMP:
				return WaterPumpState.CLOSED.list();
			case LINE:
				return LineState.UNKNOWN.list();
			case VALVE:
					return ValveState.CLOSED.list();
			case MAINVALVE:
				return MainValveState.CLOSED.list();
			case FERTSITE:
				return FertSiteState.NOT_ACTIVE.list();
			case FILTERSITE:
				return FilterSiteState.CLOSED.list();
			case DOWNSTREAMVALVE:
				return DownstreamValveState.CLOSED.list();
			case FERT:
				return FertilizerState.CLOSED.list();
			case FILTER:
				return FilterState.CLOSED.list();
			case BOOSTER:
				return BoosterState.CLOSED.list();
			case INTERFACE:
				return InterfaceState.OK.list();
			case SATELLITE:
				return SatelliteState.CLOSED.list();
			case SENSOR:
				return SensorState.NORMAL.list();
			case DP:
				return DpSensorState.OFF.list();
			case AOUT:
				return AlarmState.CLOSED.list();
			case CONDITION:
				return ConditionState.TRUE.list();
			case AGITATOR:
				return AgitatorState.CLOSED.list();
			case PROGRAM:
				return ProgramState.NOT_READY.list();
			case WATERMETER:
				return WaterMeterState.NOT_CONNECTED.list();
			case FERTMETER:
				return FertMeterState.NOT_CONNECTED.list();
			// Virtual water meters, PM and contact inputs share the InputState list.
			case VIRTWATERMETER:
			case PM:
			case CONTACT:
				return InputState.OPENED.list();
			case PIPE:
				return PipeState.IDLE.list();
			case POLYGON:
				return PolygonState.IDLE.list();
			case RTU:
				return RtuState.OK.list();
			default:
				return Lists.newArrayList();
		}
		
		
	}
   
   
   
       
    
    /**
     * Returns an HTML body styled from the label format, or the plain text "Unknown object" when
     * Context has no such object.
     */
    public static String buildLabel(ID deviceId, LabelFormat labelConfig) {
    	
    	
    	DeviceObject object = Context.getObject(deviceId);
    	if (object == null) {
    		return "Unknown object";
    	}
    	StringBuffer sb = new StringBuffer();
    	
    	String fontStyle = "normal";
    	String fontWeight = "normal";
    	
    	// Font.BOLD is 1 and Font.ITALIC is 2, so style 3 sets both CSS properties. For example, a
    	// bold italic font gives font-style italic and font-weight bold.
    	if (labelConfig.getFont().getStyle() == Font.ITALIC || labelConfig.getFont().getStyle() == Font.BOLD + Font.ITALIC) {
    		fontStyle = "italic";
    	}
    	if (labelConfig.getFont().getStyle() == Font.BOLD || labelConfig.getFont().getStyle() == Font.BOLD + Font.ITALIC) {
    		fontWeight = "bold";
    	}
    	
    	// The mask keeps only the 24 RGB bits, so an opaque red 0xFFFF0000 prints as "#FF0000" and
    	// alpha is dropped.
    	sb.append(String.format("<html><style type='text/css'> body {text-align:center; font-family: %s; font-size: %s; font-style: %s; font-weight: %s; color: #%06X;} </style><body>", 
    			labelConfig.getFont().getFamily(), labelConfig.getFont().getSize(), fontStyle, fontWeight, 0xffffff & labelConfig.getColor().getRGB()));
    	
    	// A device itself is labeled only with its own display ID. None of the other flags apply
    	// to it.
    	if (deviceId.isTypeOf(ObjectType.DEVICE)) {
    		sb.append(Helper.id2dispay(deviceId.getDeviceID(), true));
    	}
    	else {
    		// Device part: both flags give the full display form, the ID flag alone gives the
    		// device SID, and the name flag alone gives the device name. Each part is followed by
    		// a line break.
    		if (labelConfig.isDisplayTargetID() && labelConfig.isDisplayTargetName()) {
    			sb.append(Helper.id2dispay(deviceId.getDeviceID(), true) + "<br>");
    		}
    		else if (labelConfig.isDisplayTargetID()) {	
    			sb.append(deviceId.getDeviceID().getSid() + "<br>");
    		}
    		else if (labelConfig.isDisplayTargetName()) {
    			DeviceObject device = Context.getDevice(deviceId.getDeviceID());
    			sb.append(device.getName() + "<br>");
    		}
    			
    		if (labelConfig.isDisplayObjectName()) {
    			sb.append(Helper.id2dispay(deviceId, true) + "<br>");
    		}
    		else {
    			sb.append(object.getId().getSid() + "<br>");
    		}
    		
    		if (labelConfig.isDisplayLocationName()) {
    			String location = Context.getLocalizer().getLocation(object);
    			if (!StringUtils.isEmpty(location)) {
    				sb.append(location + "<br>");
    			}
    		}
    		
    		// State text is left out for virtual water meters even when the format asks for it.
    		if (labelConfig.isDisplayState() && !deviceId.isTypeOf(ObjectType.VIRTWATERMETER)) {
    			GenericState state = object.getGenericState();
    			if (state != null) {
    				sb.append(Context.getLocalizer().getState(state.toString()));
    			}
    		}
    	}
    	
    	sb.append("</body></html>");
    	
    	return sb.toString();
    }
       
   	/**
   	 * Compares by identity and looks only at direct children, not deeper descendants.
   	 */
   	public static boolean hasChild(PNode root, PNode node) {
		
		Iterator it = root.getChildrenIterator();
		while (it.hasNext()) {
			if (node == it.next()) {
				return true;
			}
		}
		
		return false;
	}

	// use PCamera color as map background color
	public static void setCameraBackgroundColor(PCamera camera, Color color) {
		// Paints the camera and also records the color in the shared MapConfig, so both stay in
		// step when the background changes.
		camera.setPaint(color);
		MapUtils.getMapConfig(camera).setBackgroundColor(color);
	}

	public static Color getCameraBackgroundColor(PCamera camera) {
		return (Color) camera.getPaint();
	}
	
	public static void setTextColor(PHtmlView node, Color color) {
		
		// re-apply the current font to refresh the rendered text
		node.setTextColor(color);
		Font f = node.getFont();
		node.setFont(f);
	}
	
	/**
	 * The foreground is applied over the whole document with replace set to false, so the existing
	 * font attributes are kept and only the color changes. syncWithDocument then updates the node
	 * from the edited document.
	 */
	public static void setTextColor(PStyledText node, Color color) {
		
	    DefaultStyledDocument document = (DefaultStyledDocument) node.getDocument();
	    SimpleAttributeSet attr = new SimpleAttributeSet();
	    StyleConstants.setForeground(attr, color);
	    document.setCharacterAttributes(0, document.getLength(), attr, false);
	    node.syncWithDocument();
		node.repaint();
	}
	
	/**
	 * Styled text is read from the attributes of the first character, which assumes the whole text
	 * shares one color, as setTextColor leaves it. Other node types give null.
	 */
	public static Color getTextColor(PNode node) {
		
		if (node instanceof PHtmlView) {
			PHtmlView note = (PHtmlView) node;
			return note.getTextColor();
		}
		else if (isStyledTextNode(node)) {
			DefaultStyledDocument document = (DefaultStyledDocument) getStyledTextNode(node).getDocument();
			return document.getForeground(document.getCharacterElement(0).getAttributes());
		}
		else {
			return null;
		}
	}
	
	/**
	 * Sets family, size, bold and italic over the whole text without replacing other attributes,
	 * so a color set earlier is kept.
	 */
	public static void setTextFont(PStyledText node, Font font) {
		
		DefaultStyledDocument document = (DefaultStyledDocument) node.getDocument();
	    SimpleAttributeSet attr = new SimpleAttributeSet();
	    StyleConstants.setFontFamily(attr, font.getFamily());
	    StyleConstants.setFontSize(attr, font.getSize());
	    StyleConstants.setBold(attr, font.isBold());
	    StyleConstants.setItalic(attr, font.isItalic());
	    document.setCharacterAttributes(0, document.getLength(), attr, false);
	    node.syncWithDocument();
		node.repaint();
	}
	
	public static Font getTextFont(PNode node) {
		
		if (node instanceof PHtmlView) {
			PHtmlView note = (PHtmlView) node;
			return note.getFont();
		}
		else if (isStyledTextNode(node)) {
			DefaultStyledDocument document = (DefaultStyledDocument) getStyledTextNode(node).getDocument();
			return document.getFont(document.getCharacterElement(0).getAttributes());
		}
		else {
			return null;
		}
		
	}
	
	/**
	 * Applies only to PStyledText or the label of a TextBoxNode, and returns null for anything
	 * else, including PHtmlView.
	 */
	public static Font updateFontSize(PNode node, float sizeIncrement) {
		
		PStyledText textNode = getStyledTextNode(node);
		if (textNode == null) {
			return null;
		}
		
		Font f = getTextFont(node);
		// The size is taken from the first character and shifted by the increment. For example, 12
		// pt with an increment of 2 gives 14 pt, and a negative increment shrinks the text.
		Font newFont = f.deriveFont(f.getSize2D() + sizeIncrement);
		setTextFont(textNode,newFont);
		return newFont;
	}
	
	
	/**
	 * Check if a given point lies on a given segment within a given tolerance.
	 * 
	 * @param px Point x
	 * @param py Point y
	 * @param ax Line 'a' x
	 * @param ay Line 'a' y
	 * @param bx Line 'b' x
	 * @param by Line 'b' y
	 * @param tolerance maximum distance from segment
	 * @return
	 */
	public static boolean isPointInLineSegment(double px, double py, double ax, double ay, double bx, double by, double tolerance) {
		// Example with a=(0,0), b=(10,0), p=(5,2): the dot product is 50 and the squared length is
		// 100, so u=0.5. The perpendicular distance is |(0-2)*10 - (0-5)*0| / 10 = 2, so a
		// tolerance of 2 or more accepts the point.
		double p = (px - ax) * (bx - ax) + (py - ay) * (by - ay);
		double len = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
		if (len == 0) {
			// first and last segment points are identical
			return false;
		}
		double u = p / len;
		// The bounds are strict, so a point whose projection falls exactly on an endpoint (u of 0
		// or 1) is rejected.
		if (!(u > 0.0 && u < 1.0))  {
			// point not within line segment area
			return false;
		}
		
		// The cross product of the two vectors divided by the segment length gives the
		// perpendicular distance from the point to the infinite line through a and b.
		double z = Math.abs((ay - py) * (bx-ax) - (ax - px) * (by - ay)) / Math.sqrt(len);
		return (z <= tolerance);
	}
	
	/**
	 * Return the nearest point on a given segment or null if the projection falls outside the segment.
	 * 
	 * @param px Point x
	 * @param py Point y
	 * @param ax Line 'a' x
	 * @param ay Line 'a' y
	 * @param bx Line 'b' x
	 * @param by Line 'b' y
	 * @return
	 */
	public static Point2D getClosestPointOnLine(double px, double py, double ax, double ay, double bx, double by) {
		// Same projection as isPointInLineSegment but returns the foot point. For example, p=(5,2)
		// on a=(0,0), b=(10,0) gives u=0.5 and the point (5,0).
		double p = (px - ax) * (bx - ax) + (py - ay) * (by - ay);
		double len = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
		if (len == 0) {
			// first and last segment points are identical
			return null;
		}
		double u = p / len;
		if (!(u > 0.0 && u < 1.0))  {
			// point not within line segment area
			return null;
		}
		
		return new Point2D.Double(ax + (bx - ax)*u, ay + (by - ay)*u);
	}
	
	/**
	 * Unlike getClosestPointOnLine, the projection is clamped to the endpoints, so a point is
	 * returned for every input. A zero-length segment returns a.
	 */
	public static Point2D getClosestPointOnSegment(Point2D p, Point2D a, Point2D b) {
	      double seg_v_x = b.getX() - a.getX();
	      double seg_v_y = b.getY() - a.getY();
	      double pt_v_x = p.getX() - a.getX();
	      double pt_v_y = p.getY() - a.getY();
	      double c2 = seg_v_x * seg_v_x + seg_v_y * seg_v_y;
	      if (c2 == 0) {
	         return new Point2D.Double(a.getX(), a.getY());
	      }
	      
	      double c1 = pt_v_x * seg_v_x + pt_v_y * seg_v_y;
	      double t = c1 / c2;
	      // Example with a=(0,0), b=(10,0), p=(-3,4): c1=-30 and c2=100, so t=-0.3 and the result
	      // is a itself.
	      if ( t <= 0) {
	         return new Point2D.Double(a.getX(), a.getY());
	      }
	      if (  t >= 1) {
	         return new Point2D.Double(b.getX(), b.getY());
	      }
	      // projection falls on the segment
	      return new Point2D.Double(a.getX() + seg_v_x*t, a.getY() + seg_v_y*t);
	   }
	
	/**
	 * Only the hue is random, in the range 0 to 1. With saturation fixed at 0.9 and brightness at
	 * 1, every result is a strong, fully bright color. A new Random is created on each call.
	 */
	public static Color getRandomColor() {
		Random rand = new Random();
		float xVal = rand.nextFloat();

		float hue = xVal;
		float saturation = 0.90f; 
		float luminance = 1.0f;

		return Color.getHSBColor(hue, saturation, luminance);
	}
	
	
	public static Color getBrighterColor(Color sourceColor) {
		
		int red = 0;
		int green = 0;
		int blue = 0;
		
		double fraction = 0.25;       // Fraction of total range to add to each component
		
            // Each channel gains 255*0.25 = 63.75 and is capped at 255. For example, (200,100,0)
            // becomes (255,164,64), and alpha is copied unchanged.
            red =   (int)Math.round(Math.min(255, sourceColor.getRed()   + 255 * fraction));
            green = (int)Math.round(Math.min(255, sourceColor.getGreen() + 255 * fraction));
            blue =  (int)Math.round(Math.min(255, sourceColor.getBlue()  + 255 * fraction));
        
        return new Color(red, green, blue, sourceColor.getAlpha());
	}
	
	/**
	 * Uses the same font-to-CSS mapping and 24-bit color as buildLabel, and wraps the value in a
	 * centered div.
	 */
	public static String getStyledDivStringFormat(Font font, Color color, String value) {
		 String fontStyle = "normal";
	    	String fontWeight = "normal";
	    	
	    	if (font.getStyle() == Font.ITALIC || font.getStyle() == Font.BOLD + Font.ITALIC) {
	    		fontStyle = "italic";
	    	}
	    	if (font.getStyle() == Font.BOLD || font.getStyle() == Font.BOLD + Font.ITALIC) {
	    		fontWeight = "bold";
	    	}
	    	
	    	return String.format("<html><style type='text/css'> body {text-align:center; font-family: %s; font-size: %s; font-style: %s; font-weight: %s; color: #%06X;} </style><body> <div align='center'>%s</div> </body></html>", 
	    			font.getFamily(), font.getSize(), fontStyle, fontWeight, 0xffffff & color.getRGB(), value);
	}
	
	/**
	 * PPath takes float coordinates, so the double bounds are narrowed.
	 */
	public static void setPathToBounds(PPath path, PBounds bounds) {
		path.setPathToRectangle((float) bounds.getBounds().getX(), (float) bounds.getBounds().getY(),
				(float) bounds.getBounds().getWidth(), (float) bounds.getBounds().getHeight());
	}
	
	
	/**
	 * Build a triangle given its size.
	 * 
	 * @param up
	 * 			true for a triangle pointing up, false for one pointing right 
	 * @param color
	 * @param size
	 * @return
	 */
	public static PPath buildTriangle(boolean up, Color color, float size) {
		// The first vertex is always the origin, so the triangle's tip sits at the node's local
		// (0,0).
		PPath triangle = null;
		float halfSize = size / 2;
		if (up) {
             // With size 10, the up case gives (0,0), (-5,10), (5,10), a tip at the top because y
             // grows downward. The other case gives (0,0), (0,10), (10,5), a tip pointing right.
             triangle = PPath.createPolyline(new float[] {0, -halfSize, halfSize }, 
                                                   new float[] {0, size, size});
         }
         else {
             triangle = PPath.createPolyline(new float[] {0, 0, size }, 
                                                   new float[] {0, size, halfSize});
         }
		 triangle.closePath();
		 triangle.setPaint(color);
		 
		 return triangle;
	}
	
	/**
	 * Walks the tree with a LIFO deque instead of recursion. Entry names are relative to the
	 * starting directory through URI relativize; for example /maps/sub/icon.png under /maps
	 * becomes "sub/icon.png". The stream is left open for the caller to finish.
	 */
	public static void zipDirectory(File dir, ZipOutputStream zout, List<String> exclude) throws IOException  
	{
		URI base = dir.toURI();
		Deque<File> queue = new LinkedList<File>();
		queue.push(dir);
		while (!queue.isEmpty()) {
			dir = queue.pop();
			// The root directory itself gets no entry; only its contents are written.
			for (File kid : dir.listFiles()) {
				// Exclusion matches the simple name at any depth, and an excluded directory is not
				// descended into.
				if (exclude.contains(kid.getName()))
						continue;
				
				String name = base.relativize(kid.toURI()).getPath();
				if (kid.isDirectory()) {
					queue.push(kid);
					// Zip marks directory entries with a trailing slash, so "sub" is written as
					// "sub/" with no data.
					name = name.endsWith("/") ? name : name + "/";
					zout.putNextEntry(new ZipEntry(name));
				}
				else {
					zout.putNextEntry(new ZipEntry(name));
					FileInputStream fin = new FileInputStream(kid);
					try {
						IOUtils.copy(fin, zout);
					} finally {
						IOUtils.closeQuietly(fin);
					}
					zout.closeEntry();
				}
			}
		}
	}
	
	/**
	 * Writes each entry under dir and creates the missing parent directories for files. The input
	 * stream is not closed here, and each copy stops at the end of the current entry.
	 */
	public static void unzipDirectory(File dir, ZipInputStream zis) throws IOException{
		
		ZipEntry entry = null; 
		 
		while ((entry = zis.getNextEntry()) != null) {
			
			File file = new File(dir, entry.getName());
			
			// skip entries that would be written outside the target directory
			if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				continue;
			}
			
			if (entry.isDirectory()) {
				file.mkdirs();
		   } else {
			   // Entries may list a file before its directory or omit the directory entry
			   // entirely, so the parents are created on demand.
			   file.getParentFile().mkdirs();
		      FileOutputStream fout = new FileOutputStream(file);
		      try {
		    	  IOUtils.copy(zis, fout);
		      } finally {
		    	  IOUtils.closeQuietly(fout);
		      }
		   }
		} 
	}
	
	public static Image createDisabledImage(BufferedImage sourceImg)
    {
        // create a gray copy of the image
        Integer width = sourceImg.getWidth();
        Integer height = sourceImg.getHeight();
        // The premultiplied ABGR type keeps the source's alpha, so transparent pixels stay
        // transparent after the gray conversion. The source image itself is not changed.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR_PRE);
        image.createGraphics().drawImage(sourceImg, 0, 0, width, height, null);    // paints the original color image to the new image
        ColorSpace grayColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);     // gray color space
        ColorConvertOp op = new ColorConvertOp(grayColorSpace, image.getColorModel().getColorSpace(), null);   // color space conversion operator
        op.filter(image, image);                                                    // converts original image to gray image
        return image;
    }
	
	/**
	 * Creates a disabled image of a given icon.
	 * 
	 * @param icon
	 * @return
	 */
	   public static ImageIcon createDisabledIcon(Icon icon) {
	        // The icon is painted with a null component, so icon types that need a component to
	        // paint are not supported here. The result goes through the same gray conversion as
	        // createDisabledImage.
	        int width = icon.getIconWidth();
	        int height = icon.getIconHeight();
	        BufferedImage image = new BufferedImage(width, height,
	                BufferedImage.TYPE_4BYTE_ABGR_PRE);
	        Graphics2D g2d = (Graphics2D) image.getGraphics();
	        icon.paintIcon(null, g2d, 0, 0);
	        g2d.dispose();
	        ColorSpace grayColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
	        ColorConvertOp op = new ColorConvertOp(grayColorSpace, image.getColorModel().getColorSpace(), null);
	        op.filter(image, image);
	        
	        return new ImageIcon(image);
	    } 
	   
	   /**
	    * The disabled icon is a snapshot of the current icon, so it has to be rebuilt if the
	    * button's icon is replaced later.
	    */
	   public static void setPrettyDisabledIcon(AbstractButton noticeButton) {
		   noticeButton.setDisabledIcon(createDisabledIcon(noticeButton.getIcon()));
		   
	   }
	
	   public static void flushImageNode(PImage imageNode) {
		   
		   Image awtImage = imageNode.getImage();
		   if (awtImage != null) {
		        // The node drops its reference before the image is flushed, so it does not keep
		        // painting an image whose resources have just been released.
		        imageNode.setImage((Image)null);
		        awtImage.flush();
		    }
	   }
	   
	   /**
	    * ImageIO.read returns null when no installed reader understands the file, which is
	    * reported as false like a missing file. Read errors are logged and also give false.
	    */
	   public static boolean isImageFile(File file) {
		   
		   try {
			   if (!file.exists()) {
				   return false;
			   }
			   BufferedImage image = ImageIO.read(file);
			   // The decoded image is only a probe and is flushed right away on success.
			   if (image == null) {
				   Logger.getLogger(MapUtils.class).info("Failed to load image file");
				   return false;
			   }
			   else {
				   image.flush();
				   return true;
			   }
		    } catch (Exception e) {
		    	Logger.getLogger(MapUtils.class).error("Exception while loading image file", e);
		        return false;
		    }
		}
	   
	   /**
	    * A TextBoxNode counts as styled text because it wraps a PStyledText label, which
	    * getStyledTextNode hands back.
	    */
	   public static boolean isStyledTextNode(PNode node) {
		   return (node instanceof PStyledText || node instanceof TextBoxNode);
	   }
	   
	   public static PStyledText getStyledTextNode(PNode node) {
		   if (node instanceof PStyledText) {
			   return (PStyledText)node;
		   }
		   else if (node instanceof TextBoxNode) {
			   return ((TextBoxNode)node).getLabel();
		   }
		   else {
			   return null;
		   }
	   }
	   
	   /**
	    * Site nodes are treated as rectangles and all other nodes as circles when working out
	    * where a link meets the outline.
	    */
	   public static Point2D findIntesection(PBounds bounds, Point2D p1, PNode node, float linkStrokeWidth) {
		   if (node instanceof SiteNode) {
			   return square2LineIntesection(bounds, p1, linkStrokeWidth);
		   }
		   else {
			   return circle2LineIntersection(bounds, p1);
		   }
	   }
	   
	   /**
	    * Returns the point on the circle inscribed in the bounds (radius is half the width) along
	    * the ray from the center to p, or null when p lies inside the circle.
	    */
	   public static Point2D circle2LineIntersection(PBounds bounds, Point2D p) {
		   Point2D center = bounds.getCenter2D();

		   double off_x = p.getX() - center.getX();
		   double off_y = p.getY() - center.getY();
		   double R = bounds.getWidth()/2;

		   double ls = off_x*off_x + off_y*off_y;

		   // no intersection 
		   if (ls < R*R) return null;

		   // Example: center (0,0), width 20 so R=10, p=(30,40). The squared length is 2500, so
		   // scale = 10/50 = 0.2 and the result is (6,8).
		   double scale = R / Math.sqrt(ls);

		   double res_x = off_x * scale + center.getX();
		   double res_y = off_y * scale + center.getY();

		   return new Point2D.Double(res_x, res_y);
	   }
	   
	   /**
	    * Inset with negative values enlarges the passed PBounds in place by half the stroke on
	    * every side, so the link stops at the outer edge of its stroke, and the caller's bounds
	    * object is left enlarged.
	    */
	   public static Point2D square2LineIntesection(PBounds bounds, Point2D p, float linkStrokeWidth) {
		   
		   //set a slight inset according to the link's stroke, if exist 
		   bounds.inset(-linkStrokeWidth/2, -linkStrokeWidth/2);
		   
		   Point2D center = bounds.getCenter2D();
		   // Edges are tried top, left, bottom, right, and the first one crossed by the segment
		   // from the center to p wins. If p is inside the rectangle no edge is crossed and null
		   // is returned.
		   Point2D result = findLineIntersection(new Point2D.Double(bounds.getX(), bounds.getY()), new Point2D.Double(bounds.getX() + bounds.getWidth(), bounds.getY()), center, p);
		   if (result != null) {
			   return result;
		   }
		   result = findLineIntersection(new Point2D.Double(bounds.getX(), bounds.getY()), new Point2D.Double(bounds.getX(), bounds.getY() + bounds.getHeight()), center, p);
		   if (result != null) {
			   return result;
		   }
		   result = findLineIntersection(new Point2D.Double(bounds.getX(), bounds.getY() + bounds.getHeight()), new Point2D.Double(bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight()), center, p);
		   if (result != null) {
			   return result;
		   }
		   result = findLineIntersection(new Point2D.Double(bounds.getX() + bounds.getWidth(), bounds.getY()), new Point2D.Double(bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight()), center, p);
		   return result;
	   }  
	   
	   /**
	    * Solves start1 + r*(end1-start1) = start2 + s*(end2-start2). Example: (0,0)-(10,0) against
	    * (5,-5)-(5,5) gives denom 100, r=0.5 and s=0.5, so the result is (5,0).
	    */
	   public static Point2D findLineIntersection(Point2D start1, Point2D end1, Point2D start2, Point2D end2) {
		   
		   double denom = ((end1.getX() - start1.getX()) * (end2.getY() - start2.getY())) - ((end1.getY() - start1.getY()) * (end2.getX() - start2.getX()));

		    //  AB & CD are parallel 
		    if (denom == 0) {
		        return null;
		    }

		    double numer = ((start1.getY() - start2.getY()) * (end2.getX() - start2.getX())) - ((start1.getX() - start2.getX()) * (end2.getY() - start2.getY()));
		    double r = numer / denom;
		    
		    double numer2 = ((start1.getY() - start2.getY()) * (end1.getX() - start1.getX())) - ((start1.getX() - start2.getX()) * (end1.getY() - start1.getY()));
		    double s = numer2 / denom;

		    // Both parameters must lie in [0,1], so the crossing has to fall on both segments,
		    // endpoints included. Collinear segments also have denom 0 and give null above.
		    if ((r < 0 || r > 1) || (s < 0 || s > 1)) {
		        return null;
		    }
		    
		    Point2D result = new Point2D.Double(start1.getX() + (r * (end1.getX() - start1.getX())), start1.getY() + ((r * (end1.getY() - start1.getY()))));

		    return result;
	   }
	   
	   /**
	    * Moves from targetPoint by distance along the unit direction rotated a quarter turn.
	    * Example: target (10,0), other (0,0), distance 3 gives (10,-3). Coincident points divide
	    * by zero and yield NaN coordinates.
	    */
	   public static Point2D findPerpendicular(Point2D targetPoint, Point2D otherPointOnLine, double distance) {
		   
		   double dx = targetPoint.getX() - otherPointOnLine.getX();      
	        double dy = targetPoint.getY() - otherPointOnLine.getY();

	        double dist = Math.sqrt(dx * dx + dy * dy);
	        dx /= dist;
	        dy /= dist;
	        double x3 = targetPoint.getX() + distance * dy;
	        double y3 = targetPoint.getY() - distance * dx;
	        return new Point2D.Double((x3), (y3));
	   }
	   
	   public static boolean linesParallel(Point2D start1, Point2D end1, Point2D start2, Point2D end2) {
		   
		   double x1 = end1.getX() - start1.getX();
		   double y1 = end1.getY() - start1.getY();
		   double x2 = end2.getX() - start2.getX();
		   double y2 = end2.getY() - start2.getY();

		   // Normalise
		   double r1 = Math.hypot(x1, y1);
		   double r2 = Math.hypot(x2, y2);
		   x1 /= r1;
		   y1 /= r1;
		   x2 /= r2;
		   y2 /= r2;

		   // Tolerance when testing for lines being considered parallel; compare with zero
		   double crossProd = (x1 * y2) - (y1 * x2);

		   // After normalizing, the cross product is the sine of the angle between the lines.
		   // Lines count as parallel, in either direction, when its magnitude is below the
		   // MapConsts limit, and a zero-length segment gives NaN and so reports not parallel.
		   return (Math.abs(crossProd) < MapConsts.PARALLEL_CHECK_LIMIT);
	   }
	   
	   public static Point2D getNodeCenterGlobal(PNode vertexNode) {
		   
		   // For dream nodes the center is taken from the image child instead of the whole
		   // container, so attached labels do not shift the point.
		   if (NodeHelper.isDreamNode(vertexNode)) {
			   vertexNode = NodeHelper.getDreamNode(vertexNode);
			   if (vertexNode instanceof DreamNode) {
				   vertexNode = ((DreamNode)NodeHelper.getDreamNode(vertexNode)).getImage();
			   }
		   }
		   return vertexNode.localToGlobal(vertexNode.getBounds().getCenter2D());
	   }
	   
	   /*
	    * get the grid child-node if found
	    */
	   public static PNode getGridChildNode(PNode node, PCamera camera) {
		   
		   // Only nodes tagged with a "vertexId" are resolved through the irrigation grid, and all
		   // other nodes are returned unchanged.
		   String gridId = (String) node.getAttribute("vertexId", null);
		   if (StringUtils.isEmpty(gridId)) {
			   return node;
		   }
		   
		   IrrigationGridNode grid = findIrrigationGrid(camera);
		   return grid.getVertexNodeById(gridId);
	   }
	   
	   /**
	    * Throws when the node is not under a camera. Otherwise it returns the first
	    * IrrigationGridNode found anywhere in the nodes layer, or null when the map has none.
	    */
	   public static IrrigationGridNode findIrrigationGrid(PNode node) {
		   
		   PCamera camera = findCamera(node);
		   if (camera == null) {
			   throw new IllegalArgumentException("cannot locate camera");
		   }
		   
		   Collection c = camera.getLayer(MapConsts.MAP_LAYER_NODES).getAllNodes();
		   Iterator<?> it = c.iterator();
	       while (it.hasNext()) {
	           Object o = it.next();
	           if (o instanceof IrrigationGridNode) {
	        	   return (IrrigationGridNode)o;
	           }
	       }
	       
	       return null;
	   }
	   
	   /**
	    * A direct child of a grid matches without searching. Otherwise the grid in the node's
	    * scene decides, and a scene without a grid gives false.
	    */
	   public static boolean nodeBelongsToGrid(PNode node) {
		   
		   if (node.getParent() instanceof IrrigationGridNode) {
			   return true;
		   }
		   IrrigationGridNode grid = findIrrigationGrid(node);
		   
		   if (grid != null) {
			   return grid.nodeBelongsToGrid(node);
		   }
		   
		   return false;
	   }
	   
	   /**
	    * Prints the simple class names of the pick path from the bottom of the stack up, comma
	    * separated, to standard output.
	    */
	   public static void printPickPath(PInputEvent aEvent) {
		   StringBuffer b = new StringBuffer();
		   Iterator it = aEvent.getPath().getNodeStackReference().iterator();
		   while(it.hasNext()) {
			   Object o = it.next();
			   b.append(o.getClass().getSimpleName());
			   b.append(",");
		   }
		   
		   System.out.println(b.toString());
	   }
	   
	   /*
	    * find all polygons inside the scene 
	    */
	   public static  List<PolygonNode> findPolygons(PNode node) {
		   
		   PCamera camera = findCamera(node);
		   if (camera == null) {
			   throw new IllegalArgumentException("cannot locate camera");
		   }
		   
		   // getAllNodes descends the whole nodes layer, so polygons nested inside other nodes are
		   // included.
		   List<PolygonNode> nodes = Lists.newArrayList();
		   Collection c = camera.getLayer(MapConsts.MAP_LAYER_NODES).getAllNodes();
		   Iterator<?> it = c.iterator();
	       while (it.hasNext()) {
	           Object o = it.next();
	           if (o instanceof PolygonNode) {
	        	   nodes.add((PolygonNode)o);
	           }
	       }
	       
	       return nodes;
	   }
	   
	   public static boolean isGridVisible(PCamera camera) {
		   return camera.getLayer(MapConsts.MAP_LAYER_GRID).getVisible();
	   }
	   
	   public static void setGridVisible(PCamera camera, boolean isGridVisible) {
		   camera.getLayer(MapConsts.MAP_LAYER_GRID).setVisible(isGridVisible);
	   }
	   
	   /**
	    * Zoom-out is shown as a negative factor. For example, scale 0.25 gives "-" followed by the
	    * converted 4, and scale 2 gives the converted 2.
	    */
	   public static String getZoomString(PCamera camera) {
		   
		   double scale = camera.getViewScale();
		   
		   if (scale < 1) {
			   return String.format("-%s", FloatConverter.toString(1 / scale));
		   }
		   else {
			   return FloatConverter.toString(scale);
		   }
	   }
	   
	   /**
	    * Returns the first node in the subtree whose attribute equals the given value, or null
	    * when none matches.
	    */
	   public static PNode findNodeByAttribute(PNode root, String attribute, String value) {
	    	
	    	final Iterator<?> j = root.getAllNodes(new AttributeNodeFilter(attribute, value), null).iterator();
	        if(!j.hasNext()) {
	    		return null;
	    	}
	        
	    	return (PNode) j.next();
	    }
	    
	    /**
	     * The comparison is value.equals(attribute value), so value must not be null, and nodes
	     * without the attribute do not match.
	     */
	    public static final class AttributeNodeFilter implements PNodeFilter {
	        private Object attribute;
	        private Object value;

	        public AttributeNodeFilter(Object attribute, Object value) {
	            this.attribute = attribute;
	            this.value = value;
	            
	        }

	        public boolean accept(PNode aNode) {
	            return value.equals(aNode.getAttribute(attribute));
	        }

	        public boolean acceptChildrenOf(PNode aNode) {
	            return true;
	        }
	    }
	    
	    /**
	     * Returns the closest pair of points with the first on polygon1 and the second on
	     * polygon2, both in the link's coordinates. The ranked candidates are vertex-to-edge
	     * distances in both directions and every edge pair, and a later candidate replaces the
	     * best only when it is strictly closer.
	     */
	    public static Pair<Point2D, Point2D> polygon2PolygonDistance(PolygonNode polygon1, PolygonNode polygon2, PNode link) {
	    	
	    	Pair<Point2D, Point2D> result = new Pair<Point2D, Point2D>();
	    	double minDistance = Double.NaN;
	    	
	    	// The point lists are closed rings whose last point repeats the first, so the vertex
	    	// passes skip the first point and the edge loops pair each point with the one before
	    	// it.
	    	List<Point2D> polygon1Points = Lists.newArrayList(polygon1.getPointsInNodeCoordinates(link, true));
			List<Point2D> polygon2Points = Lists.newArrayList(polygon2.getPointsInNodeCoordinates(link, true));
	    	
			//find the minimal-distance polygon vertex from polygon1, to one side of polygon2
	    	for (Point2D p : Iterables.skip(polygon1Points,1) /* the last point is doubled by first */) {
	    	
	    		Point2D x = minDistancePolygon2Point(polygon2, p, link);
				double distance = p.distance(x);
				if (Double.isNaN(minDistance) || distance < minDistance) {
					minDistance = distance;
				
					result.setFirst(p);
					result.setSecond(x);
			    }
			}
	    	
	    	// find the minimal-distance polygon vertex from polygon2, to one side of polygon1
	    	for (Point2D p : Iterables.skip(polygon2Points,1) /* the last point is doubled by first */) {
		    	
	    		Point2D x = minDistancePolygon2Point(polygon1, p, link);
				double distance = p.distance(x);
				if (Double.isNaN(minDistance) || distance < minDistance) {
					minDistance = distance;
				
					result.setFirst(x);
					result.setSecond(p);
			    }
			}
	    	
	    	// current always equals i-1, so each iteration looks at the edge from point i-1 to
	    	// point i of polygon1 against every edge of polygon2.
	    	int current = 0;
			for (int i = 1; i < polygon1Points.size(); i++) {
					Point2D p1 = polygon1Points.get(current);
					Point2D p2 = polygon1Points.get(i);
					int current2 = 0;
					for (int j = 1; j < polygon2Points.size(); j++) {
						Point2D k1 = polygon2Points.get(current2);
						Point2D k2 = polygon2Points.get(j);
						Pair<Point2D,Point2D> seg2seg = segment2SegmentDistance(p1,p2,k1,k2);
						double seg2segDistance = seg2seg.getFirst().distance(seg2seg.getSecond());
						if (Double.isNaN(minDistance) || seg2segDistance < minDistance) {
							minDistance = seg2segDistance;
							result.setFirst(seg2seg.getFirst());
							result.setSecond(seg2seg.getSecond());
							
						}
						current2++;
					}
				current++;
			}
			
			current = 0;
			for (int i = 1; i < polygon2Points.size(); i++) {
					Point2D p1 = polygon2Points.get(current);
					Point2D p2 = polygon2Points.get(i);
					int current2 = 0;
					for (int j = 1; j < polygon1Points.size(); j++) {
						Point2D k1 = polygon1Points.get(current2);
						Point2D k2 = polygon1Points.get(j);
						Pair<Point2D,Point2D> seg2seg = segment2SegmentDistance(p1,p2,k1,k2);
						double seg2segDistance = seg2seg.getFirst().distance(seg2seg.getSecond());
						if (Double.isNaN(minDistance) || seg2segDistance < minDistance) {
							minDistance = seg2segDistance;
							// Here the segment pair was called with polygon2 first, so the halves
							// are swapped to keep polygon1's point as the first of the result.
							result.setFirst(seg2seg.getSecond());
							result.setSecond(seg2seg.getFirst());
						}
						
						current2++;
					}
				
				current++;
			}
			
	    	return result;
	    }
	    
	    /**
	     * Considers the four endpoint-to-segment projections and keeps the shortest, with the
	     * first point on segment a and the second on segment b. Example: a=(0,0)-(10,0),
	     * b=(3,2)-(3,6) gives the pair (3,0),(3,2) at distance 2.
	     */
	    public static Pair<Point2D,Point2D> segment2SegmentDistance(Point2D a1, Point2D a2, Point2D b1, Point2D b2) {
	    	
	    	Pair<Point2D, Point2D> result = new Pair<Point2D, Point2D>();
	    	double minDistance = Double.NaN;
	    	
	    	// The first candidate sets the minimum directly, so the later checks compare against a
	    	// real distance rather than NaN.
	    	Point2D x = getClosestPointOnSegment(a1,b1,b2);
			double distance = a1.distance(x);
			minDistance = distance;
			result.setFirst(a1);
			result.setSecond(x);
			
			x = getClosestPointOnSegment(a2,b1,b2);
			distance = a2.distance(x);
			if (distance < minDistance) {
				minDistance = distance;
				
				result.setFirst(a2);
				result.setSecond(x);
			}
			
			x = getClosestPointOnSegment(b1,a1,a2);
			distance = b1.distance(x);
			if (distance < minDistance) {
				minDistance = distance;
				
				result.setFirst(x);
				result.setSecond(b1);
			}
			
			
			x = getClosestPointOnSegment(b2,a1,a2);
			distance = b2.distance(x);
			if (distance < minDistance) {
				minDistance = distance;
				
				result.setFirst(x);
				result.setSecond(b2);
			}
			
			return result;
	    }
	    
	    /**
	     * Walks each edge of the closed ring and keeps the clamped closest point with the smallest
	     * distance. Null is returned when the polygon has fewer than two points.
	     */
	    public static Point2D minDistancePolygon2Point(PolygonNode polygon, Point2D p, PNode link) {
	    	List<Point2D> points = Lists.newArrayList(polygon.getPointsInNodeCoordinates(link, true));
	    	Point2D result = null;
	    	double minDistance = Double.NaN;
	    	int current = 0;
			for (int i = 1; i < points.size(); i++) {
				Point2D p1 = points.get(current);
				Point2D p2 = points.get(i);
				Point2D x = getClosestPointOnSegment(p,p1,p2);
				if (x != null) {
					double distance = p.distance(x);
					if (Double.isNaN(minDistance) || distance < minDistance) {
						minDistance = distance;
						result = x;
					}
				}
				current++;
		    }
			
			return result;
	    }
	    
	    public static Pair<Point2D,Point2D> findConnection(PNode firstNode, PNode secondNode, PNode link, float linkStrokeWidth) {
			
			// Both node bounds are mapped through global coordinates into the link's local space,
			// so the end points returned can be used directly as the link's own coordinates.
			PBounds bound1 = firstNode.getBounds();
			firstNode.localToGlobal(bound1);
			link.globalToLocal(bound1);
			Point2D center1 = bound1.getCenter2D();
			
			PBounds bound2 = secondNode.getBounds();
			secondNode.localToGlobal(bound2);
			link.globalToLocal(bound2);
			Point2D center2 = bound2.getCenter2D();
			
			Point2D p1 = null;
			Point2D p2 = null;
			
			// Two ordinary nodes: each end is where the line between the centers crosses that
			// node's outline. When one center lies inside the other node's outline, no crossing is
			// found and the other node's center is used instead.
			if (!(firstNode instanceof PolygonNode) && !(secondNode instanceof PolygonNode)) {
				p1 = findIntesection(bound1, center2, firstNode,linkStrokeWidth);
				if (p1 == null) {
					p1 = center2;
				}
				
				p2 = findIntesection(bound2, center1, secondNode,linkStrokeWidth);		
				if (p2 == null) {
					p2 = center1;
				}
			}
			else if (firstNode instanceof PolygonNode && !(secondNode instanceof PolygonNode)) {
				// A polygon first: its end is the closest edge point to the other node's center,
				// and the other end is aimed at that point. In these mixed cases a missing
				// intersection is left as null.
				p1 = minDistancePolygon2Point((PolygonNode)firstNode,center2, link);
				if (p1 != null) {
					p2 = findIntesection(bound2, p1, secondNode,linkStrokeWidth);
				}
			}
			else if (!(firstNode instanceof PolygonNode) && secondNode instanceof PolygonNode) {
				p2  = minDistancePolygon2Point((PolygonNode)secondNode,center1, link);
				if (p2 != null) {
					p1 = findIntesection(bound1, p2, firstNode,linkStrokeWidth);
				}
			}
			else {
				// Two polygons: both ends come from the closest pair between their edges.
				Pair<Point2D,Point2D> pair = polygon2PolygonDistance((PolygonNode)firstNode, (PolygonNode)secondNode, link);
				p1 = pair.getFirst();
				p2 = pair.getSecond();
			}
			
			Pair<Point2D,Point2D> result = new Pair<Point2D, Point2D>();
			result.setFirst(p1);
			result.setSecond(p2);
			return result;
		}
	    
	    /**
	     * Non-pickable ImageNodes are moved to the back of their parent's children, so they paint
	     * beneath the other nodes.
	     */
	    public static void fixBackgroundImages(PNode node) {
	    	
	    	Collection c = findCamera(node).getLayer(MapConsts.MAP_LAYER_NODES).getAllNodes();
			Iterator<?> it = c.iterator();
		    while (it.hasNext()) {
		        Object o = it.next();
		        if (o instanceof ImageNode) {
		     	   if (!((PNode)o).getPickable()) {
		     		   ((PNode)o).moveToBack();
		     	   }
		        }
		    }
	    }
	    
	    public static File createGeoBackgroud() {
	    
	    	TileFactory tileFactory = Context.getTileProviders().getTileFactory();
	    	// Without a tile provider the user gets an error dialog and null is returned, so
	    	// callers must handle null here as well as when the dialog is cancelled.
	    	if (tileFactory == null) {
	    		Dialogs.nack("web.error.nogis");
	    		return null;
	    	}
	    	
	    	AreaSnapshotDialog dlg = new AreaSnapshotDialog(tileFactory);
			dlg.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment()
					.getDefaultScreenDevice().getDefaultConfiguration()
					.getBounds());
			
			JideSwingUtilities.globalCenterWindow(dlg);
			dlg.setVisible(true);
			
			if (!dlg.isAccepted()) {
				return null;
			}
			else {
				return dlg.getImageFile();
			}
	    }
	    
	    /**
	     * Pans, and zooms in if needed, so the node's container is centered, then bounces it. The
	     * container is lifted to the front during the bounce and the parent's child order is
	     * restored afterwards.
	     */
	    public static void centerObject(PNode source, final PCamera camera) {
	    	
	    	final PNode containerNode = NodeHelper.getDreamParent(source);
	    	
	    	PNode imageNode = containerNode;
	        if (containerNode instanceof DreamNode) {
	        	imageNode = ((DreamNode)containerNode).getImage();
	        }
	       
	    	// On-screen width is the zoom times the image's full width. For example, 40 units at
	    	// scale 1 is 40 pixels.
	    	double nodeSize = camera.getViewScale() * imageNode.getFullBounds().getWidth();
	        PAffineTransform transform = camera.getViewTransform();
	        PBounds viewBounds = camera.getViewBounds();
	        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	        // With a 1920 pixel wide screen the threshold is 96 pixels, so the 40 pixel node above
	        // gets a ratio of 96/40 = 2.4. Nodes that are already large enough keep the current
	        // zoom.
	        if(nodeSize < dim.getWidth()*0.05) {
	            final double scaleRatio = (dim.getWidth()*0.05)/nodeSize;
	            transform.scale(scaleRatio, scaleRatio);
	            // After zooming, the visible area is recomputed from the new transform, so the
	            // centering delta below matches the zoomed view.
	            viewBounds=new PBounds(transform.inverseTransform (camera.getBounds(), null));
	        }
	        
	       
		    // The translation needed to center the container's full bounds is added to the
		    // transform, and the pan runs over 300 ms.
		    PDimension delta = viewBounds.deltaRequiredToCenter(containerNode.getFullBounds());
		    transform.translate(delta.width, delta.height);
		    PTransformActivity activity1 = camera.animateViewToTransform(transform, 300);

		    // The scheduler's list is copied before iterating, and any earlier bounce on the same
		    // container is stopped so two bounces do not stack.
		    for (Object current : Lists.newArrayList(imageNode.getRoot().getActivityScheduler().getActivitiesReference())) {
		    	if (current instanceof BouncingActivity && ((BouncingActivity)current).getNode() == containerNode) {
		    		((BouncingActivity)current).terminate();
		    	}
		    }
		    
		   // The bounce height is half the image's height and the bounce lasts 2000 ms.
		   double bounceHeight = imageNode.getFullBounds().getHeight()*0.5;
		   final BouncingActivity bounce = new BouncingActivity(containerNode, bounceHeight,2000);
		   containerNode.addActivity(bounce);
		   
		   
		   // Chaining the bounce to the camera animation makes it start only once the view has
		   // settled on the node.
		   bounce.startAfter(activity1);
		   
		   // The sibling order is captured now. When the bounce finishes, the parent's children
		   // are replaced with this snapshot, so children added or removed during the bounce are
		   // overwritten.
		   final List<PNode> current = Lists.newArrayList(containerNode.getParent().getChildrenReference());
		   bounce.setDelegate(new PActivity.PActivityDelegate() {
			
				// Moving the container to the front lets it bounce over its neighbours instead of
				// behind them.
				public void activityStarted(PActivity activity) {
					containerNode.moveToFront();
				}
				
				public void activityStepped(PActivity activity) {
					
				}
				
				// Clearing and refilling the parent's children list puts the container back at its
				// original depth.
				public void activityFinished(PActivity activity) {
					
					containerNode.getParent().getChildrenReference().clear();
					containerNode.getParent().getChildrenReference().addAll(current);
					containerNode.getParent().repaint();
				}
			});
	    
		   
	    }

		/**
		 * Makes Swing gauge images keep their on-screen size as real component size. The current
		 * on-screen size is written into the bounds, and the node is scaled by the inverse of the
		 * zoom, so the component is drawn at its screen resolution.
		 */
		public static void adjustGaugeScale(PCamera camera) {
			Iterator<?> i = camera.getLayer(MapConsts.MAP_LAYER_NODES).getAllNodes(new DreamNodeFilter(), null).iterator();
			double viewScale = camera.getViewScale();
			while (i.hasNext()) {				
				Object next = i.next();
				// DreamNodeFilter also matches SiteNodes, which are skipped because only DreamNode
				// offers getImage here.
				if (!(next instanceof DreamNode)) {
					continue;
				}
				PNode node = ((DreamNode) next).getImage();
				if (node instanceof PSwing) {		
					PBounds bounds = node.getBounds();
					double nodeScale = node.getScale();
					// Example: width 100, node scale 1, view scale 2 gives bounds 200 wide. The
					// next line sets the node scale to 0.5, so it still shows 200 pixels. The cast
					// truncates fractional pixels.
					int width = (int) ((bounds.getWidth() * viewScale) * nodeScale);
					int height = (int) ((bounds.getHeight() * viewScale) * nodeScale);
					node.setBounds(0,0,width,height);
					// The inverse scale cancels the camera zoom, so the next call starts from the
					// on-screen size left by this one.
					node.setScale(1 / viewScale);
				}
			}

			camera.repaint();
		}


	    
}
