/*
 * Static helpers that keep map-node data in Piccolo client attributes under fixed keys ("dreamId",
 * "config", "bundle", "sensConfig", "dreamModel", "highlight", "labelHide"). They turn changes of
 * those attributes, and of the attached config and model, into calls on the small listener
 * interfaces declared at the end. They also write node state to IMemento trees and read it back.
 * Flags are kept as the strings "true"/"false" so they persist like the other string attributes.
 * saveNode pairs with loadNode, saveLinePoints with loadLinePoints and savePathPoints with
 * loadPathPoints, and each loader expects the child tags its saver writes.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.IMemento;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PAffineTransform;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class NodeHelper {

	/**
	 * DreamNode and SiteNode carry "dreamId" themselves; any other node is taken to be a child of
	 * one, so its parent must carry the attribute.
	 */
	public static ID getID(PNode node) {		
		if (node instanceof DreamNode || node instanceof SiteNode)
			return IDUtils.fromString(node.getAttribute("dreamId").toString());
		else			
			return IDUtils.fromString(node.getParent().getAttribute("dreamId").toString());
	}
	
	public static boolean isDreamNode(PNode node) {
		if (node == null)
			return false;
		
		// Counts a direct child of a DreamNode as a dream node too, so a shape drawn inside one
		// qualifies; null gives false.
		return (node instanceof DreamNode || node.getParent() instanceof DreamNode || node instanceof SiteNode);
	}
	
	/**
	 * Return the parent if it is a dream node, otherwise the node itself
	 */
	public static PNode getDreamNode(PNode node){
		// Only one level is checked; a grandchild of a DreamNode comes back unchanged.
		if (node.getParent() instanceof DreamNode){
			return node.getParent();
		}
		return node;
	}
	
	/**
	 * Return the site node holding the dream node, otherwise the dream node 
	 */
	public static PNode getDreamParent(PNode node){
		// Resolving to the dream node first lets a child of a dream node inside a site reach the
		// SiteNode; a node with neither kind of parent is returned as is.
		node = getDreamNode(node);

		if (node.getParent() instanceof SiteNode)
			return node.getParent();		
		return node;
	}
	
	public static void setID(PNode node, ID id) {
		// The ID is stored in string form, which getID parses back with IDUtils.fromString and
		// saveNode writes out unchanged.
		node.addAttribute("dreamId", IDUtils.toString(id));
	}
	
	public static MapConfig getMapConfig(PNode node) {
		return (MapConfig)node.getAttribute("config");
	}
	
	public static void setMapConfig(PNode node,MapConfig config) {
		node.addAttribute("config", config);
	}
	
	public static void setMapBundle(PNode node,MapBundle bundle) {
		node.addAttribute("bundle", bundle);
	}
	
	public static MapBundle getMapBundle(PNode node) {
		return (MapBundle)node.getAttribute("bundle");
	}
		
	public static SensorConfig getSensorConfig(PNode node) {
		return (SensorConfig)node.getAttribute("sensConfig");
	}
	
	public static void setSensorConfig(PNode node,SensorConfig sensorConfig) {
		node.addAttribute("sensConfig", sensorConfig);
	}
	
	/**
	 * Get the dreamModel, if the node or the attribute is null or not exists return null
	 */
	public static DreamNodeModel getDreamNodeModel(PNode node) {
		if(node == null) return null;
		return (DreamNodeModel)node.getAttribute("dreamModel");
	}
	
	public static void setDreamNodeModel(PNode node,DreamNodeModel model) {		
		node.addAttribute("dreamModel", model);
	}

	public static void highlightNode(PNode node, boolean highlight) {
		// Kept as a string so saveNode persists it and loadNode restores it with the other
		// attributes; registerHighlightListener reacts to the property change named after this
		// key.
		node.addAttribute("highlight", highlight?"true":"false");
	}
	
	public static boolean isNodeHighlighted(PNode node) {
		// Boolean.valueOf(String) is false for null or any text other than "true" (ignoring case),
		// so a node never flagged reads as not highlighted.
		return Boolean.valueOf((String)node.getAttribute("highlight"));
	}
	
	public static void hideNodeLabel(PNode node, boolean hide) {
		node.addAttribute("labelHide", hide?"true":"false");
	}
	
	public static boolean isNodeLabelHidden(PNode node) {
		return Boolean.valueOf((String)node.getAttribute("labelHide"));
	}
	
	/**
	 * With a config already attached the listener is hooked at once. Otherwise a one-shot waiter
	 * hooks it on the first non-null "config" value and then unregisters itself, so later config
	 * replacements are not hooked.
	 */
	public static void registerMapConfigListener(final PNode node, final MapConfigListener listener) {
		MapConfig config = getMapConfig(node);
		if (config != null) {
			addConfigListenerer(config, node, listener);
		}
		else { // wait for it
			node.addPropertyChangeListener("config", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					MapConfig config = getMapConfig(node);
					if (config != null) {
						addConfigListenerer(config, node, listener);					
						node.removePropertyChangeListener("config", this);
					}
				}
			});
		}
	}
	
	/**
	 * Hooks the current model if there is one, and in either case also waits for the next non-null
	 * "dreamModel" change, hooks that model and then unregisters the waiter.
	 */
	public static void registerDreamModelListener(final PNode node, final MapStateListener listener) {
		DreamNodeModel model = getDreamNodeModel(node);
		if (model != null) {
			addModelListenerer(model, node, listener);
		}
		node.addPropertyChangeListener("dreamModel", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				DreamNodeModel model = (DreamNodeModel)node.getAttribute("dreamModel") ;
				if (model != null) {
					addModelListenerer(model, node, listener);				
					node.removePropertyChangeListener("dreamModel", this);
				}
			}
		});
	}
	
	/**
	 * The listener re-reads the attribute instead of using the event values; the returned
	 * PropertyChangeListener is the handle needed to remove it later.
	 */
	public static PropertyChangeListener registerHighlightListener(final PNode node, final MapHightlightListener listener) {
		PropertyChangeListener plistener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				String highlightString = (String)node.getAttribute("highlight");
				listener.highlight(Boolean.valueOf(highlightString));
			}
		};
		node.addPropertyChangeListener("highlight", plistener);
		return plistener;
	}
	
	/**
	 * Same pattern as registerHighlightListener, for the "labelHide" flag.
	 */
	public static PropertyChangeListener registerLabelListener(final PNode node, final MapLabelListener listener) {
		PropertyChangeListener plistener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				String value = (String)node.getAttribute("labelHide");
				listener.hideLabel(Boolean.valueOf(value));
			}
		};
		node.addPropertyChangeListener("labelHide", plistener);
		return plistener;
	}
	
	/**
	 * Turns the config's named property events into MapConfigListener calls and ignores other
	 * names; nothing here removes the listener again.
	 */
	public static void addConfigListenerer(MapConfig config, final PNode node, final MapConfigListener listener) {
		config.addPropertyChangeListener(new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent event) {
				if("LabelFormatUpdate".equals(event.getPropertyName())) {
					listener.labelFormatChanged();
				} else if("LabelVisibleUpdate".equals(event.getPropertyName())) {
					listener.labelVisibilityChanged();
				} else if("AnimationEnableUpdate".equals(event.getPropertyName())) {
					listener.animationEnableChanged();
				}
			}
			
		});
	}
	
	/**
	 * Maps "StateUpdate", "SensorConfigUpdate" and "ConstsUpdate" onto the MapStateListener
	 * methods; any other property name is dropped.
	 */
	public static void addModelListenerer(DreamNodeModel model, final PNode node, final MapStateListener listener) {
		model.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent event) {
				if("StateUpdate".equals(event.getPropertyName())) {
					listener.objectStateChanged();
				} else if("SensorConfigUpdate".equals(event.getPropertyName())) {
					listener.sensorConfigChanged();
				}else if("ConstsUpdate".equals(event.getPropertyName())) {
					listener.constsChanged();
				}
			}
		});
		
	}
	
	/**
	 * Creates a child named nodeTagName with five string attributes plus "bounds" and "transform"
	 * children, and returns it so callers can add their own properties, as PathNode does.
	 */
	public static IMemento saveNode(PNode pnode, IMemento parent, String nodeTagName) {
		IMemento nodeMemento = parent.createChild(nodeTagName);
		
		/* save node properties */
		nodeMemento.putString("dreamId", (String)pnode.getAttribute("dreamId"));
		nodeMemento.putString("imageUrl", (String)pnode.getAttribute("imageUrl"));
		nodeMemento.putString("labelHide", (String)pnode.getAttribute("labelHide"));
		nodeMemento.putString("nodeStyle", (String)pnode.getAttribute("nodeStyle"));
		nodeMemento.putString("vertexId", (String)pnode.getAttribute("vertexId"));
						
		/* save bounds */
		saveBounds(pnode.getBounds(), nodeMemento);
		
		/* save transform */
		saveTransform(pnode.getTransform(), nodeMemento);
		
		return nodeMemento;			
	}

	/**
	 * The memento here is the node element written by saveNode, not its container; every attribute
	 * key on it, including ones callers added, is copied onto the node via getString before bounds
	 * and transform are restored.
	 */
	public static void loadNode(PNode pnode, IMemento parent) {		
		// load attributes
		String[] attrbibuteNames = parent.getAttributeKeys();
		for (String attrbuteName : attrbibuteNames) {
			pnode.addAttribute(attrbuteName, parent.getString(attrbuteName));
		}
		
		/* read bounds */
		pnode.setBounds(loadPBounds(parent));	
		
		/* read transform */
		pnode.setTransform(loadTransform(parent));
	}

	public static void saveBounds(PBounds pbounds, IMemento parent) {
		IMemento bounds = parent.createChild("bounds");
		bounds.putString("x", String.valueOf(pbounds.getX()));
		bounds.putString("y", String.valueOf(pbounds.getY()));
		bounds.putString("width", String.valueOf(pbounds.getWidth()));
		bounds.putString("height", String.valueOf(pbounds.getHeight()));
	}
	
	public static PBounds loadPBounds(IMemento parent) {
		IMemento bounds = parent.getChild("bounds");
		double x = bounds.getFloat("x");
		double y = bounds.getFloat("y");
		double w = bounds.getFloat("width");
		double h = bounds.getFloat("height");		
		return new PBounds(x, y, w, h);
	}
	
	public static void saveTransform(PAffineTransform ptransform, IMemento parent) {
		IMemento transform = parent.createChild("transform");
		// Keys follow AffineTransform's matrix naming: m02/m12 are translation, m00/m11 scale,
		// m01/m10 shear.
		transform.putString("m02", String.valueOf(ptransform.getTranslateX()));
		transform.putString("m12", String.valueOf(ptransform.getTranslateY()));
		transform.putString("m00", String.valueOf(ptransform.getScaleX()));
		transform.putString("m11", String.valueOf(ptransform.getScaleY()));
		transform.putString("m01", String.valueOf(ptransform.getShearX()));
		transform.putString("m10", String.valueOf(ptransform.getShearY()));		 
	}
	
	public static PAffineTransform loadTransform(IMemento parent) {		
		IMemento transform = parent.getChild("transform");
		double m02 = transform.getFloat("m02");
		double m12 = transform.getFloat("m12");
		double m00 = transform.getFloat("m00");
		double m11 = transform.getFloat("m11");
		double m01 = transform.getFloat("m01");
		double m10 = transform.getFloat("m10");
		// The constructor takes AffineTransform order (m00, m10, m01, m11, m02, m12), which
		// differs from the order the values were read in.
		return new PAffineTransform(m00, m10, m01, m11, m02, m12);
	}
	
	public static void saveLinePoints(ExtendedLine pnode, IMemento parent) {
		IMemento pointsMemento = parent.createChild("points");
		// One child per point carries its index, e.g. a three-point line yields point children
		// with index 0, 1 and 2.
		for (int index = 0; index < pnode.getPointCount(); index++) {
			Point2D p = pnode.getPoint(index, null);
			IMemento pointMemento = pointsMemento.createChild("point");
			pointMemento.putInteger("index", index);
			pointMemento.putFloat("x", (float) p.getX());
			pointMemento.putFloat("y", (float) p.getY());
		}
	}		
	
	public static void loadLinePoints(ExtendedLine pnode, IMemento parent) {
		IMemento points = parent.getChild("points");
		// A memento without a "points" child leaves the line untouched; otherwise points are
		// re-added at their stored indexes in document order.
		if (points != null) {
			IMemento[] children = points.getChildren("point");
			for (IMemento point : children) {
				pnode.addPoint(point.getInteger("index"), point.getFloat("x"), point.getFloat("y"));
			}
		}
	}

	public static void savePathPoints(ExtendedPath pnode, IMemento parent) {
		IMemento pathMemento = parent.createChild("path");
		float[] buffer = new float[6];
		// An identity transform makes the iterator return the path's own coordinates, one "point"
		// child per segment.
		PathIterator it = pnode.getPathReference().getPathIterator(new AffineTransform());
		while (!it.isDone()) {
		   // Cases are PathIterator's SEG_MOVETO (0), SEG_LINETO (1), SEG_QUADTO (2), SEG_CUBICTO
		   // (3) and SEG_CLOSE (4); currentSegment fills 2, 2, 4, 6 or 0 floats of the buffer
		   // respectively.
		   switch(it.currentSegment(buffer)) {
		   case 0: {
			   IMemento moveTo = pathMemento.createChild("point");
			   moveTo.putString("name", "MoveTo");
			   moveTo.putFloat("x", buffer[0]);
			   moveTo.putFloat("y", buffer[1]);
			   break;		      
		   }
		   case 1: {
			   IMemento lineTo = pathMemento.createChild("point");
			   lineTo.putString("name", "LineTo");
			   lineTo.putFloat("x", buffer[0]);
			   lineTo.putFloat("y", buffer[1]);
			   break;		   
		   }
		   case 2: {
			   IMemento quadTo = pathMemento.createChild("point");
			   quadTo.putString("name", "QuadTo");
			   quadTo.putFloat("cx", buffer[0]);
			   quadTo.putFloat("cy", buffer[1]);
			   quadTo.putFloat("x", buffer[2]);
			   quadTo.putFloat("y", buffer[3]);
			   break;
		   }
		   case 3: {			
			   IMemento cubicTo = pathMemento.createChild("point");
			   cubicTo.putString("name", "CubicTo");
			   cubicTo.putFloat("cx1", buffer[0]);
			   cubicTo.putFloat("cy1", buffer[1]);
			   cubicTo.putFloat("cx2", buffer[2]);
			   cubicTo.putFloat("cy2", buffer[3]);
			   cubicTo.putFloat("x", buffer[4]);
			   cubicTo.putFloat("y", buffer[5]);
			   break;
		   }
		   case 4: {
			   IMemento close = pathMemento.createChild("point");
			   close.putString("name", "Close");
			   break;
		   }
		}
		it.next();
	  }
	}

	public static void loadPathPoints(ExtendedPath pnode, IMemento parent) {
		IMemento memento = parent.getChild("path");
		IMemento[] points = memento.getChildren("point");
		// Replays segments in stored order through the node's path-building calls; names other
		// than the five savePathPoints writes are skipped.
		for (IMemento point : points) {
			String name = point.getString("name");
			if ("MoveTo".equals(name)) {
				float x = point.getFloat("x");
				float y = point.getFloat("y");
				pnode.moveTo(x, y);
			}
			else if ("LineTo".equals(name)) {
				float x = point.getFloat("x");
				float y = point.getFloat("y");
				pnode.lineTo(x, y);
			}
			else if ("QuadTo".equals(name)) {
				float cx = point.getFloat("cx");
				float cy = point.getFloat("cy");
				float x = point.getFloat("x");
				float y = point.getFloat("y");
				pnode.quadTo(cx, cy, x, y);
			}
			else if ("CubicTo".equals(name)) {				
				float cx1 = point.getFloat("cx1");
				float cy1 = point.getFloat("cy1");
				float cx2 = point.getFloat("cx2");
				float cy2 = point.getFloat("cy2");
				float x = point.getFloat("x");
				float y = point.getFloat("y");
				pnode.curveTo(cx1, cy1, cx2, cy2, x, y);
			}
			else if ("Close".equals(name)) {
				pnode.closePath();
			}
		}
	}
	
	public interface MapLabelListener {
		void hideLabel(boolean hideLabel);
	}
	
	public interface MapHightlightListener {
		void highlight(boolean highlight);
	}
	
	/**
	 * One callback per config event name recognised by addConfigListenerer.
	 */
	public interface MapConfigListener {
		void labelFormatChanged();
		void labelVisibilityChanged();
		void animationEnableChanged();
	}
	
	public interface MapStateListener {
		void objectStateChanged();
		void sensorConfigChanged();
		void constsChanged();
	}
}
