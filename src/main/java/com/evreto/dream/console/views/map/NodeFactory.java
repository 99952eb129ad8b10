/*
 * Turns an attribute map into map scene nodes, choosing by the nodeStyle string among note, image,
 * shape, styled text, grid, polygon and object nodes. Object ids expand recursively. Container ids
 * become one site node holding its members' nodes laid out as a table, line ids become a flat list
 * of their members' nodes, and other ids become a single object node that gets the map config and
 * bundle through NodeHelper.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.IDUtils;
import com.evreto.dream.console.utils.Helper;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;

public class NodeFactory {
	
	/**
	 * dreamId, config and bundle are read for every style, but only dreamObject uses them all;
	 * image uses only the bundle.
	 */
	public static List<PNode> createNodes(Map<String, Object> objectAttributes) {
		ID id=IDUtils.fromString((String) objectAttributes.get("dreamId"));
		String nodeStyle = (String)objectAttributes.get("nodeStyle");
		MapConfig config = (MapConfig)objectAttributes.get("config");
		MapBundle bundle = (MapBundle)objectAttributes.get("bundle");
		
		if("dreamObject".equals(nodeStyle)){
			return Lists.newArrayList(buildeDreamNode(id, config, bundle));
		}else if("note".equals(nodeStyle)){
			String text = (String)objectAttributes.get("text");
			LabelNode n = new LabelNode();
			n.init(text);
			return Lists.newArrayList((PNode)n);
		}else if("image".equals(nodeStyle)){
			String imagePath = (String)objectAttributes.get("imageUrl");
			ImageNode n = new ImageNode();
			NodeHelper.setMapBundle(n, bundle);
			n.init(imagePath);
			return Lists.newArrayList((PNode)n);
		}else if("rect".equals(nodeStyle)){
			return Lists.newArrayList((PNode)RectangleNode.createBasicRectangle());
		}else if("ellipse".equals(nodeStyle)) {
			return Lists.newArrayList((PNode)EllipseNode.createBasicEllipse());
		}else if("styledNote".equals(nodeStyle)) {
			return Lists.newArrayList((PNode) StyledLabelNode.createBasicStyledLabelNode());
		}else if("styledNoteBox".equals(nodeStyle)) {
			return Lists.newArrayList((PNode) TextBoxNode.createBasicTextBoxNode());
		}else if("irrGrid".equals(nodeStyle)) {
			PCamera camera = (PCamera) objectAttributes.get("camera");
			// Returns null rather than a list when the camera's map already has an irrigation
			// grid, so callers must handle null; this path never adds a second grid.
			IrrigationGridNode irrGrid = MapUtils.findIrrigationGrid(camera);
			if (irrGrid != null){
				return null;
			} else {
				return Lists.newArrayList((PNode)IrrigationGridNode.createBasicGrid());
			}
		}
		else if("polygon".equals(nodeStyle)) {
			return Lists.newArrayList((PNode) PolygonNode.createBasicPolygon());
		}
		
		// default
		return Lists.newArrayList((PNode)RectangleNode.createBasicRectangle());
		
	}
	
	public static List<PNode> buildeDreamNode(ID id, MapConfig config, MapBundle bundle) {
		// create a site node
		if(isContainerObject(id)) {
			// Member ids may themselves be containers or lines; buildeDreamNode handles them
			// recursively.
			List<ID> ids = MapUtils.getSiteIds(id);
			return Lists.newArrayList(buildSiteNode(id, config, bundle, ids));
		}
		// a line expands into the nodes of its members
		else if(id.isTypeOf(ObjectType.LINE)) {
			// A line gets no node of its own; its members are returned side by side.
			return buildLineNodes(id, config, bundle);
		} 
		// create a dream node
		else {
			DreamNode node = new DreamNode();
			NodeHelper.setMapConfig(node, config);
			NodeHelper.setMapBundle(node, bundle);
			node.init(id);
			return Lists.newArrayList((PNode)node);
		}
	}
	
	public static PNode buildSiteNode(ID siteID, MapConfig config, MapBundle bundle, List<ID> ids) {
		SiteNode node = new SiteNode();
		NodeHelper.setMapConfig(node, config);
		node.init(siteID);
		List<PNode> nodes = Lists.newArrayList();
		for(ID id : ids) {
			nodes.addAll(buildeDreamNode(id, config, bundle));
		}
		// Members are added as children first and then laid out as a table starting at (0,0).
		node.addChildren(nodes);
		MapLayout.layoutTable(nodes, new Point2D.Double(0, 0), true);
		
		// test for the type of site we're creating and customize it
		if(siteID.isTypeOf(ObjectType.FERTSITE)) { //if this is a fertSite
			node.setStrokePaint(MapConsts.FERTSITE_COLOR);
			node.setStroke(MapConsts.DEFAULT_SITE_STROKE);
			if(Helper.isPartOfCentralSite(siteID)) {
				node.setPaint(MapConsts.FERTSITE_CENTRAL_BG_COLOR);
			} else {
				node.setPaint(MapConsts.FERTSITE_BG_COLOR);
			}
		} else if(siteID.isTypeOf(ObjectType.FILTERSITE)) { //if this is a filterSite
			node.setStrokePaint(MapConsts.FILTERSITE_COLOR);
			node.setStroke(MapConsts.DEFAULT_SITE_STROKE);
			if(Helper.isPartOfCentralSite(siteID)) {
				node.setPaint(MapConsts.FILTERSITE_CENTRAL_BG_COLOR);
			} else {
				node.setPaint(MapConsts.FILTERSITE_BG_COLOR);
			}		
		} else if(siteID.isTypeOf(ObjectType.WATERSOURCE)) { //if this is a watersource container
			node.setPaint(MapConsts.WATERSOURCE_BG_COLOR);
			node.setStrokePaint(MapConsts.WATERSOURCE_COLOR);
			node.setStroke(MapConsts.DEFAULT_SITE_STROKE);
		} else { //if this is a generic site
			node.setPaint(MapConsts.DEFAULT_SITE_BG_COLOR);
			node.setStrokePaint(MapConsts.DEFAULT_SITE_COLOR);
			node.setStroke(MapConsts.DEFAULT_SITE_STROKE);
		}
		return node;
	}
	
	public static List<PNode> buildLineNodes(ID lineId, MapConfig config, MapBundle bundle) {
		// An empty member list yields an empty list.
		List<ID> ids = MapUtils.getLineIds(lineId);
		List<PNode> nodes = Lists.newArrayList();
		for(ID id : ids) {
			nodes.addAll(buildeDreamNode(id, config, bundle));
		}
		return nodes;
	}
	
	public static boolean isContainerObject(ID id) {
		// Null is not a container; only the FERTSITE, FILTERSITE and WATERSOURCE types count.
		if(id == null) {
			return false;
		}
		
		return id.isTypeOf(ObjectType.FERTSITE) ||
				id.isTypeOf(ObjectType.FILTERSITE) ||
				id.isTypeOf(ObjectType.WATERSOURCE);
	}

}
