package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolox.nodes.PStyledText;

import java.awt.Color;
import java.awt.Font;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.log4j.Logger;

/**
 * An undoable edit representing editing the text of a text node.
 */
public class UndoableTextEdit extends AbstractUndoableEdit {
		
	String textB4Edit;
	String textAfterEdit;
	PStyledText textNode;
	
	/**
	 * Constructs the undoable edit.
	 * @param textNode the text node to edit.
	 * @param textB4Edit the previous text, before editing.
	 * @param textAfterEdit the new text, after editing.
	 */
	public UndoableTextEdit(PStyledText textNode, String textB4Edit, String textAfterEdit) {
		this.textNode = textNode;
		this.textB4Edit = textB4Edit;
		this.textAfterEdit = textAfterEdit;
	}
	
	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		setText(textB4Edit);
	}
	
	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		setText(textAfterEdit);
	}
	
	/**
	 * Font and color are read before the document is cleared, because the new text is inserted
	 * with no attributes. They are then reapplied to the whole node.
	 */
	private void setText(String text) {
		Font font = MapUtils.getTextFont(textNode);
		Color color = MapUtils.getTextColor(textNode);
		// The node's document must be a DefaultStyledDocument, otherwise this cast throws
		// ClassCastException.
		DefaultStyledDocument doc = (DefaultStyledDocument) textNode.getDocument();
		// delete previous content and insert new content
		try {
			doc.remove(0, doc.getLength());
			doc.insertString(0, text, null);
		} catch (BadLocationException e1) {
			Logger.getLogger(getClass()).error("getText failed", e1);
		}
		MapUtils.setTextColor(textNode, color);
		MapUtils.setTextFont(textNode, font);
		// perform the update
		textNode.syncWithDocument();
	}
}
