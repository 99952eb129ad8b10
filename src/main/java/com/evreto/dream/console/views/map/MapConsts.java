/*
 * Gathers the map view's shared settings in one place: layer indices, node attribute keys, node
 * style names, default fonts, colours and strokes, connector geometry and custom cursors. Most are
 * final constants, but the lock transparency, the lock colour and the six cursors are mutable
 * statics. The cursors are built during class initialisation by fetching icon images through the
 * application context. That context's images must therefore be available before the first use of a
 * non-constant member such as a font or a cursor.
 */
package com.evreto.dream.console.views.map;

import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.Toolkit;

public class MapConsts {

	// labels
	
	public static final String 	FONT_CHANGED_NOTIFICATION = "FONT_CHANGED_NOTIFICATION";
	
	// poor man's map font changing "mechanism"
	public static final int FONT_INCREMENT = 1;
	
	// map layers
	
	public static final int MAP_LAYER_BACKGROUND = 0; // for internal features
	public static final int MAP_LAYER_GRID = 1;
	public static final int MAP_LAYER_NODES = 2;
	public static final int MAP_LAYER_LOCK = 3; // for locking all children

	// attributes
 	
	public static final String  MAP_ATTR_DREAM_ID = "dreamId"; 		// id to connect and resolve graph node to dream model
	public static final String  MAP_ATTR_IMAGE_URL	 = "imageUrl";
	public static final String  MAP_ATTR_TEXT	 = "text";
	public static final String  MAP_ATTR_CONFIG	 = "config";			// map configuration
	public static final String  MAP_ATTR_BUNDLE	 = "bundle";
	
	public static final String  MAP_ATTR_SENS_CONFIG  = "sensConfig";	// node factory will set this in order to configure sensor nodes
	public static final String  MAP_ATTR_DREAM_MODEL  = "dreamModel";
	
	public static final String MAP_ATTR_HIGHLIGHT	= "highlight";		// set in order to highlight this node
	public static final String MAP_ATTR_LABEL_HIDE	= "labelHide";
	
	/**
	 * LabelNode.init sets this same key, written there as the literal "nodeStyle", with the value
	 * "note", which matches MAP_NODE_NOTE; changing either string here breaks that link.
	 */
	public static final String MAP_ATTR_NODE_STYLE  = "nodeStyle";		// set in order to select a nodeStyle

	public static final String  MAP_ATTR_UNDO_MANAGER  = "undoManager";	// keep in order to undo graph operations
	
	public static final String MAP_ATTR_CAMERA	= "camera";				// keep last camera transform
	
	// special nodes
	
	public static final String MAP_GRID_VERTEX_ID = "vertexId";
	
	// node kinds, styles 
	
	public static final String  MAP_NODE_DREAM_OBJECT = "dreamObject";
	public static final String  MAP_NODE_DREAM_SITE = "siteObject";
	public static final String  MAP_NODE_RECT = "rect";
	public static final String  MAP_NODE_ELLIPSE = "ellipse";
	public static final String  MAP_NODE_IMAGE = "image";
	public static final String  MAP_NODE_NOTE = "note";
	public static final String  MAP_NODE_STYLED_NOTE = "styledNote";
	public static final String  MAP_NODE_STYLED_NOTE_BOX = "styledNoteBox";
	public static final String  MAP_NODE_IRR_GRID = "irrGrid";
	public static final String  MAP_NODE_HELPER = "helper";
	public static final String  MAP_NODE_WORLD_MAP = "worldMap";
	public static final String  MAP_NODE_POLYGON= "polygon";

	
	// attribute values
	
	public static final Font 		DEFAULT_LABEL_FONT = new Font("Dialog", Font.PLAIN, 22);
	public static final Color 	DEFAULT_LABEL_COLOR = Color.BLACK;
	/**
	 * Text nodes default to the same Dialog face at 72 points, more than three times the 22-point
	 * label font.
	 */
	public static final Font    	DEFAULT_TEXT_NODE_FONT = new Font("Dialog", Font.PLAIN, 72);
	public static final Color	DEFAULT_TEXT_NODE_COLOR = Color.BLACK;
	
	public static final Color   DEFAULT_TEXT_BOX_COLOR = Color.BLUE;
	public static final float	DEFAULT_TEXT_BOX_PADDING = 10;
	
	public static final double GREEK_THRESHOLD = 0.01;	// nodes smaller than this are greeked
	
	public static final Color DEFAULT_SITE_COLOR = Color.BLACK;
	/**
	 * The fourth argument is alpha on a 0 to 255 scale, so 75 leaves the site background about 29%
	 * opaque.
	 */
	public static final Color DEFAULT_SITE_BG_COLOR = new Color(245, 245, 220, 75);
	public static final float DEFAULT_SITE_STROKE_WIDTH = 5;
	/**
	 * Built from the width above, so changing that width changes this stroke too.
	 */
	public static final Stroke DEFAULT_SITE_STROKE = new BasicStroke(DEFAULT_SITE_STROKE_WIDTH); 
	public static final float DEFAULT_TABLE_LAYOUT_INSET = 10;
	public static final float DEFAULT_SITE_INSET =   40;
	
	public static final float DEFAULT_SITE_ARC_SIZE = 20;
	
	public static final Color FERTSITE_BG_COLOR = new Color(152, 251, 152, 75);
	public static final Color FERTSITE_CENTRAL_BG_COLOR = new Color(152, 251, 152, 75);
	public static final Color FERTSITE_COLOR = new Color(0, 100, 0);

	public static final Color FILTERSITE_BG_COLOR = new Color(135, 206, 250, 75);
	public static final Color FILTERSITE_CENTRAL_BG_COLOR = new Color(135, 206, 250, 75);
	public static final Color FILTERSITE_COLOR = new Color(25, 25, 112);

	public static final Color WATERSOURCE_BG_COLOR = new Color(0, 191, 255, 75);
	/**
	 * The water source line colour is the same (25, 25, 112) as FILTERSITE_COLOR.
	 */
	public static final Color WATERSOURCE_COLOR = new Color(25, 25, 112);

	
	public static final float DEFAULT_LINE_STROKE_WIDTH = 20;
	/**
	 * Round caps and joins, shared by the connector and highlight strokes below.
	 */
	public static final int   DEFAULT_LINE_CAP = BasicStroke.CAP_ROUND;
	public static final int   DEFAULT_LINE_JOIN = BasicStroke.JOIN_ROUND;
	
	public static final Color HIGHLIGHT_COLOR = new Color(0, 191, 255, 75);
	
	
	// sensors
	
	public static final Color	SENSOR_MEASURE_ERROR_COLOR = Color.YELLOW;	// for watering, sensor error
	public static final Color	SENSOR_COM_ERROR_COLOR = Color.RED;			// for communication error
	
	// map locking
	
	public static float MAP_LOCKED_TRANSPARENCY = 0.25f;
	public static Color MAP_LOCK_COLOR = Color.LIGHT_GRAY;

	// out of map data
	public static final int ANALOG_SENSOR_DIGITS = 2;
	
	// custom cursors
	
	public static Cursor panCursor = getCustomCursor("/icons/map/hand_open.png" , "Open Hand Cursor");
	/**
	 * The point is the cursor hotspot in image pixels; cursors built without one use (0,0), the
	 * image's top-left corner.
	 */
	public static Cursor dupCursor = getCustomCursor("/icons/map/duplicate.png" , "Duplicate Cursor", new Point(7,4));
	public static Cursor moveCursor = getCustomCursor("/icons/map/move.png" , "Fine Move Cursor", new Point(9,9));
	public static Cursor crossCursor = getCustomCursor("/icons/map/cross.png" , "Fine Cross Cursor", new Point(11,11));
	public static Cursor dragCursor = getCustomCursor("/icons/map/hand_close.png" , "Close Hand");
	public static Cursor zoomCursor = getCustomCursor("/icons/map/zoom.png" , "Zoom", new Point(0,0));
	
	public static Cursor getCustomCursor(String imagePath , String name) {
		return getCustomCursor(imagePath, name, new Point(0,0));
	}

	/**
	 * Each call loads the icon and builds a new cursor; the static fields above call this once
	 * each.
	 */
	public static Cursor getCustomCursor(String imagePath , String name, Point p) {
		Images images = Context.getImages();
		Image image = images.getImage(imagePath).getImage();
		return Toolkit.getDefaultToolkit().createCustomCursor(image, p, name);
	}
	
	// connectors
	
	public static final Color 	CONNECT_STUB_COLOR = Color.WHITE;
	public static final float 	CONNECT_STUB_ALPHA = 0.01f;
	/**
	 * The handle and highlight colours are the same translucent blue as HIGHLIGHT_COLOR.
	 */
	public static final Color 	CONNECT_HANDLE_COLOR = new Color(0, 191, 255, 75);
	public static final Color 	CONNECT_HIGHLIGHT_COLOR = new Color(0, 191, 255, 75);
	public static final float 	CONNECT_HANDLE_EDGE = 20;
	public static final float 	CONNECT_STUB_OFFSET = 2;
	/**
	 * Height of an equilateral triangle whose side is the handle edge: 20 × √3 / 2 ≈ 17.32.
	 */
	public static final float 	CONNECT_HANDLE_ALTITUDE = (float) (CONNECT_HANDLE_EDGE * Math.sqrt(3) / 2);  
	/**
	 * Half that height plus the stub offset: 17.32 / 2 + 2 ≈ 10.66.
	 */
	public static final float 	CONNECT_LOCATOR_OFFSET = CONNECT_HANDLE_ALTITUDE /2 + CONNECT_STUB_OFFSET; 
	
	// connector 
	public static final Color   CONNECTOR_LINE_COLOR = new Color(0, 191, 255, 75);
	/**
	 * darker() scales each RGB channel by about 0.7 and keeps alpha, so (0, 191, 255, 75) becomes
	 * (0, 133, 178, 75).
	 */
	public static final Color   CONNECTOR_LINE_HIGHLIGHT_COLOR = CONNECTOR_LINE_COLOR.darker();
	public static final Color   VERTEX_COLOR = new Color(0, 191, 255);
	public static final Color   ANIMATION_START_COLOR = new Color(255,255,255,0);
	
	public static final float   VERTEX_EDGE_RATIO = 1.5f;
	public static final float   CONNECTOR_STROKE_WIDTH = 15;
	/**
	 * 15 × 1.5 = 22.5, so a vertex square is 45 across, three times the width of the 15-wide line.
	 */
	public static final float   CONNECTOR_VERTEX_SIZE = CONNECTOR_STROKE_WIDTH * VERTEX_EDGE_RATIO;   // center to edge of square vertex
	
  	/**
  	 * Uses the round cap and join defined above, so connector ends and bends are rounded.
  	 */
  	public static final Stroke CONNECTOR_STROKE = new BasicStroke(CONNECTOR_STROKE_WIDTH, DEFAULT_LINE_CAP, DEFAULT_LINE_JOIN );
	/**
	 * The width evaluates to 15 / 3 × 1 = 5, a third of the connector width.
	 */
	public static final Stroke HIGHLIGHT_STROKE = new BasicStroke(CONNECTOR_STROKE_WIDTH/3*1, DEFAULT_LINE_CAP, DEFAULT_LINE_JOIN);
    
	public static final double PARALLEL_CHECK_LIMIT = 0.01;
	
	// remote control
	public static final int SENSOR_PREFERRED_SIZE = 200;
	public static final int LCD_PREFERRED_HEIGHT = 100;
	public static final int LCD_PREFERRED_WIDTH = 200;
	  
}
