package com.evreto.dream.console.utils;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Text helpers for console-like text components.
 */
public class RXTextUtilities {

	/**
	 * Returns the text of the line holding the caret, without its line break, or null when it
	 * cannot be read.
	 */
	public static String getEnteredText(JTextComponent component) {
		Document doc = component.getDocument();
		Element root = doc.getDefaultRootElement();
		Element line = root.getElement(root.getElementIndex(component.getCaretPosition()));
		int start = line.getStartOffset();
		int end = Math.min(line.getEndOffset(), doc.getLength());
		try {
			String text = doc.getText(start, end - start);
			return text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
		} catch (BadLocationException e) {
			return null;
		}
	}
}
