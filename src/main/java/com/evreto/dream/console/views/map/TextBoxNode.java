/*
 * A path node drawn as a rectangular frame around a child styled label, 10 pixels clear of the
 * text on every side. A bounds listener on the label refits the frame whenever the text's size
 * changes. While the label is edited, the frame's fill and stroke are cleared and then put back.
 * Memento save and load store the label's text, font and color plus optional frame colors, and
 * deserialization re-adds the bounds listener.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.utils.IMemento;

import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPickPath;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

import org.apache.log4j.Logger;

/**
 * The text box node
 * 
 */
public class TextBoxNode extends PathNode {
    
    private StyledLabelNode label;
    /**
     * Frame fill and stroke paints set aside while the label is edited and restored when editing
     * ends.
     */
    private Paint cachedPaint;
    private Paint cachedStrokePaint;
    /**
     * Scratch rectangle reused by each adjustFrame call.
     */
    private Rectangle2D.Float TEMP_RECTANGLE = new Rectangle2D.Float();

    /**
     * Create a basic text box node. 
     * @return a basic text box with default properties.
     */
    public static TextBoxNode createBasicTextBoxNode() {
        TextBoxNode box = new TextBoxNode();
        // The frame stroke uses the default box color and the fill is null, so the box has no
        // fill.
        box.init("Text", MapConsts.DEFAULT_TEXT_NODE_FONT, MapConsts.DEFAULT_TEXT_NODE_COLOR, MapConsts.DEFAULT_TEXT_BOX_COLOR, null);
        return box;
    }

    /**
     * Create a basic text box node
     */
    public TextBoxNode() {
        label = new StyledLabelNode(){
            public void setEditing(boolean editing) {
                super.setEditing(editing);
                if (editing) {
                    // Entering edit mode stores both paints and then clears them, hiding the frame
                    // during editing; leaving edit mode restores the stored ones.
                    cachedPaint = TextBoxNode.this.getPaint();
                    cachedStrokePaint = TextBoxNode.this.getStrokePaint();
                    TextBoxNode.this.setPaint(null);
                    TextBoxNode.this.setStrokePaint(null);
                } else {
                    TextBoxNode.this.setPaint(cachedPaint);
                    TextBoxNode.this.setStrokePaint(cachedStrokePaint);
                }
            }
        };
        // the label itself is not pickable, the box handles picking
        label.setPickable(false);
        addChild(label);
        addAttribute("nodeStyle", "styledNoteBox");
        label.addAttribute("nodeStyle", "styledNoteBox");
        
    }

    /**
     * Get the inner label
     * @return the inner label
     */
    public StyledLabelNode getLabel() {
        return label;
    }
    
    /**
     * Set pickable to always be true
     */
    protected boolean pick(PPickPath pickPath) {
        // Returning true makes the box itself the picked node for any pick that reaches it, while
        // the label is set unpickable.
        return true;
    }
    
    
	/**
	 * Create a text box
	 * @param text The box text
	 * @param font The text font
	 * @param color the text color
	 * @param frameStrokeColor the frame border color
	 * @param frameFillColor the frame fill color
	 */
	public void init(String text, Font font, Color color, Color frameStrokeColor, Color frameFillColor) {
        // The label gets its text first so its bounds are current before adjustFrame sizes the
        // frame around them.
        label.init(text, font, color);
        adjustFrame();
        setPaint(frameFillColor);
        // The frame outline is 3 pixels thick regardless of the given or loaded colors.
        setStroke(new BasicStroke(3));
        setStrokePaint(frameStrokeColor);
        initListeners();

        addAttribute("nodeStyle", "styledNoteBox");
        label.addAttribute("nodeStyle", "styledNoteBox");
	}
	
	/*
	 * Implement Memento
	 */

	public void load(IMemento parent) {
        NodeHelper.loadNode(this, parent);

        IMemento fontMemento = parent.getChild("font");
        IMemento textMemento = parent.getChild("text");
        
        // Frame colors are optional: a null read leaves that frame paint null, meaning no outline
        // or no fill.
        Integer frameStrokeRgb = parent.getInteger("frameStrokeRgb");
        Integer frameFillRgb = parent.getInteger("frameFillRgb");

        init(textMemento.getTextData(), 
                new Font(fontMemento.getString("name"), fontMemento.getInteger("style"), fontMemento.getInteger("size")),
                new Color(parent.getInteger("rgb")),
                frameStrokeRgb != null ? new Color(frameStrokeRgb) : null, 
                frameFillRgb != null ? new Color(frameFillRgb) : null);

    }

	public void save(IMemento parent) {
	    DefaultStyledDocument document = (DefaultStyledDocument) label.getDocument();
		String text = "";
        try {
            text = label.getDocument().getText(0, label.getDocument().getLength());
        } catch (BadLocationException e) {
            Logger.getLogger(getClass()).error("getText failed", e);
        }

        IMemento node = NodeHelper.saveNode(this, parent, "node");

        // As in the label node, color and font are taken from the first character only.
        Color color = document.getForeground(document.getCharacterElement(0).getAttributes());
        node.putInteger("rgb", color.getRGB());
        // Frame colors are written only when set, and the casts require them to be Color
        // instances.
        if (getStrokePaint() != null) {
            node.putInteger("frameStrokeRgb", ((Color)getStrokePaint()).getRGB());
        }
        if (getPaint() != null) {
            node.putInteger("frameFillRgb", ((Color)getPaint()).getRGB());
        }

        IMemento fontMemento = node.createChild("font");
        Font font = document.getFont(document.getCharacterElement(0).getAttributes());
        fontMemento.putString("name", font.getName());
        fontMemento.putInteger("size", font.getSize());
        fontMemento.putInteger("style", font.getStyle());

        IMemento textMemento = node.createChild("text");
        textMemento.putTextData(text);
	}
	
	/**
	 * Adjust the frame to the label text box with 10 pixel margins on each side
	 */
    private void adjustFrame() {
        PBounds textBounds = label.getFullBoundsReference();
        // Label bounds at x 0, y 0, 50 wide and 20 high give a frame at x -10, y -10, 70 wide and
        // 40 high.
        TEMP_RECTANGLE.setFrame((float) textBounds.getX() - 10, (float) textBounds.getY() - 10, (float) textBounds.getWidth() + 20,
                (float) textBounds.getHeight() + 20);
        setPathTo(TEMP_RECTANGLE);
        closePath();
    }
    
    /*
     * Initialize listeners
     */

    
    private void initListeners() {
        // Listens only for "bounds" changes on the label, such as text growing during editing, and
        // refits the frame each time.
        label.addPropertyChangeListener("bounds", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                adjustFrame();
            }});
    }

    /** 
     * Restore the listeners after deserialization
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Default reading restores the fields; the bounds listener is then added again so the
        // frame keeps following the label.
        in.defaultReadObject();
        initListeners();
    }
}
