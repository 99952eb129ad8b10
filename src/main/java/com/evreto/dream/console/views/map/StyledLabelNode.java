/*
 * A Piccolo styled-text node whose text carries one font and color applied across all of it. It
 * saves and loads that text, font and color through mementos, and Java deserialization rebuilds
 * its logger and display. init builds the document, load restores through init, and save reads the
 * style back from the first character.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.utils.IMemento;
import com.evreto.server.core.Memento;

import edu.umd.cs.piccolox.nodes.PStyledText;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.log4j.Logger;

/**
 * The styed label node, implemented with PStyledText
 * 
 * 
 */
public class StyledLabelNode extends PStyledText implements Memento {
    /**
     * Transient, so readObject creates a fresh logger after deserialization.
     */
    private transient Logger log = Logger.getLogger(getClass());
    
    /**
     * Create a label with default properties
     * @return a basic label
     */
    public static StyledLabelNode createBasicStyledLabelNode() {
        // The default label reads "Text" in the map's default text font and color.
        StyledLabelNode label = new StyledLabelNode();
        label.init("Text", MapConsts.DEFAULT_TEXT_NODE_FONT, MapConsts.DEFAULT_TEXT_NODE_COLOR);
        return label;
    }

    /**
     * create a style label
     * @param text the label's text
     * @param font the label's font
     * @param color the label's font color
     */
    public void init(String text, Font font, Color color) {
        // One attribute set covering family, size, bold, italic and color is applied to the whole
        // string in a single insert.
        SimpleAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setFontFamily(attr, font.getFamily());
        StyleConstants.setFontSize(attr, font.getSize());
        StyleConstants.setBold(attr, font.isBold());
        StyleConstants.setItalic(attr, font.isItalic());
        StyleConstants.setForeground(attr, color);

        DefaultStyledDocument document = new DefaultStyledDocument();
        try {
            document.insertString(0, text, attr);
        } catch (BadLocationException e) {
            log.error(e.getMessage(), e);
        }
        setDocument(document);
        addAttribute("nodeStyle", "styledNote");
    }

    /*
    *  Implement Memento
    */

    public void load(IMemento parent) {

        NodeHelper.loadNode(this, parent);

        // Expects a font child holding name, style and size, a text child, and an rgb integer;
        // style is the Font style mask as save stores it.
        IMemento fontMemento = parent.getChild("font");
        IMemento textMemento = parent.getChild("text");
        init(textMemento.getTextData(), new Font(fontMemento.getString("name"), fontMemento.getInteger("style"), fontMemento.getInteger("size")),
                new Color(parent.getInteger("rgb")));
    }

    public void save(IMemento parent) {
        DefaultStyledDocument document = (DefaultStyledDocument) getDocument();
        // Empty text is saved if reading the document fails.
        String text = "";
        try {
            text = getDocument().getText(0, getDocument().getLength());
        } catch (BadLocationException e) {
            log.error(e.getMessage(), e);
        }

        IMemento node = NodeHelper.saveNode(this, parent, "node");

        // Color and font come from the character element at offset 0, so only the first
        // character's style is stored, matching the single style init applies.
        Color color = document.getForeground(document.getCharacterElement(0).getAttributes());
        node.putInteger("rgb", color.getRGB());

        IMemento fontMemento = node.createChild("font");
        Font font = document.getFont(document.getCharacterElement(0).getAttributes());
        fontMemento.putString("name", font.getName());
        fontMemento.putInteger("size", font.getSize());
        fontMemento.putInteger("style", font.getStyle());

        IMemento textMemento = node.createChild("text");
        textMemento.putTextData(text);
    }

    /*
     *  Implement Serializable
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // syncWithDocument then refreshes the node from the restored document.
        log = Logger.getLogger(getClass());
        syncWithDocument();        
    }

}
