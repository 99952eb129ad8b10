/*
 * Edits a duration as two or three two-digit text fields separated by colon labels, and converts
 * between that text and a total in which each field counts 60 of the field to its right. Every
 * field uses an IPDocument that keeps only digits, caps the value at a per-field maximum and
 * pushes extra input or focus on to the next field. Key actions bound on each field move between
 * fields on Backspace, arrows, Home and End. Text edits fire the panel's ChangeListeners, and
 * focus entering or leaving the whole group is re-fired as FocusEvents whose source is the panel.
 */
package com.evreto.dream.console.editors;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.DelegateAction;
import com.jidesoft.swing.NullLabel;
import com.evreto.commons.types.TimeFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;

public class TimeField extends JPanel {

	/**
	 * Fields in display order, left to right: three for HMS, two for HM and MS.
	 */
	private JTextField[] fields;
	private TimeFormat format;
	/**
	 * Only SwingConstants.CENTER gives glue columns that centre the fields; any other value pads
	 * with default-width columns instead. Only the int constructor changes it.
	 */
	private int alignment = SwingConstants.CENTER;

	public TimeField(TimeFormat format) {
		this.format = format;
		initComponents(true);
	}

	/**
	 * With longHours false the first field is capped at 23 in HMS and HM; MS ignores the flag and
	 * caps both fields at 59.
	 */
	public TimeField(TimeFormat format, boolean longHours) {
		this.format = format;
		initComponents(longHours);
	}

	public TimeField(TimeFormat format, int alignment) {
		this.format = format;
		this.alignment = alignment;
		initComponents(true);
	}

	/**
	 * Reads format and alignment, so the constructors assign both before calling it.
	 */
	private void initComponents(boolean longHours) {
		/*
		 * Repaints the panel on focus changes and selects the whole content
		 * of a field when it gains focus.
		 */
		FocusListener focusListener = new FocusListener() {

			// Selecting everything on entry means the next typed digits replace the field rather
			// than hitting its two-character limit.
			public void focusGained(FocusEvent e) {
				invalidate();
				repaint();
				JTextField textField = (JTextField) e.getSource();
				textField.selectAll();
			}

			public void focusLost(FocusEvent e) {
				invalidate();
				repaint();
			}

		};

		CellConstraints cc = new CellConstraints();

		setOpaque(true);
		// The label array is one shorter than the field array because a colon sits only between
		// neighbouring fields.
		fields = new JTextField[format.equals(TimeFormat.HMS) ? 3 : 2];
		JLabel[] labels = new JLabel[format.equals(TimeFormat.HMS) ? 2 : 1];

		for (int i = 0; i < fields.length; i++) {
			// Passing the previous field links its document to this one, so overflow runs left to
			// right. The last field's document keeps a null next field, and extra input there is
			// dropped.
			fields[i] = createTextField(i == 0 ? null : fields[i - 1]);
			if (i != fields.length - 1) {
				labels[i] = createLabel();
			}
			fields[i].addFocusListener(focusListener);
		}

		// layout
		switch (format) {
		case HMS:
			if (alignment == SwingConstants.CENTER) {
				setLayout(new FormLayout("$glue, 2*(10dlu, center:3dlu), 10dlu, $glue", "default"));
			} else {
				setLayout(new FormLayout("default, 2*(10dlu, center:3dlu), 10dlu, default", "default"));
			}
			// Field columns are 2, 4 and 6 and colon columns are 3 and 5; columns 1 and 7 are the
			// padding chosen above.
			add(fields[0], cc.xy(2, 1));
			add(labels[0], cc.xywh(3, 1, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));
			add(fields[1], cc.xy(4, 1));
			add(labels[1], cc.xywh(5, 1, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));
			add(fields[2], cc.xy(6, 1));
			((IPDocument) fields[0].getDocument()).setMaximum(longHours ? 99 : 23);
			((IPDocument) fields[1].getDocument()).setMaximum(59);
			((IPDocument) fields[2].getDocument()).setMaximum(59);
			break;

		case HM:
			if (alignment == SwingConstants.CENTER) {
				setLayout(new FormLayout("$glue, 15dlu, center:3dlu, 15dlu, $glue", "default"));
			} else {
				setLayout(new FormLayout("default, 15dlu, center:3dlu, 15dlu, default", "default"));
			}
			// HM and MS use one wider layout with fields in columns 2 and 4 and the colon in
			// column 3.
			add(fields[0], cc.xy(2, 1));
			add(labels[0], cc.xywh(3, 1, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));
			add(fields[1], cc.xy(4, 1));
			((IPDocument) fields[0].getDocument()).setMaximum(longHours ? 99 : 23);
			((IPDocument) fields[1].getDocument()).setMaximum(59);
			break;

		case MS:
			if (alignment == SwingConstants.CENTER) {
				setLayout(new FormLayout("$glue, 15dlu, center:3dlu, 15dlu, $glue", "default"));
			} else {
				setLayout(new FormLayout("default, 15dlu, center:3dlu, 15dlu, default", "default"));
			}
			add(fields[0], cc.xy(2, 1));
			add(labels[0], cc.xywh(3, 1, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));
			add(fields[1], cc.xy(4, 1));
			((IPDocument) fields[0].getDocument()).setMaximum(59);
			((IPDocument) fields[1].getDocument()).setMaximum(59);
			break;

		}

		updateUI();

		// Runs after the current event finishes and goes through the overridden requestFocus, so
		// the first editable field gets the caret.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				requestFocus();
			}
		});
	}
	
	/**
	 * Any other type, null included, leaves value at 0, and every field shows "00". Example in HMS
	 * with 3725: 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5 give "01", "02", "05". HM and
	 * MS share the same split into value/60 and value%60.
	 */
	public void setValue(Object object) {
		long value = 0;
		
		if (object instanceof Long) {
			value = (Long) object;
		}

		if (object instanceof Integer) {
			value = (Integer) object;
		}
		
		switch (format) {
		case HMS:
			fields[0].setText(String.format("%02d", value / 60 / 60));
			fields[1].setText(String.format("%02d", value / 60 % 60));
			fields[2].setText(String.format("%02d", value % 60));
			break;

		case HM:
			fields[0].setText(String.format("%02d", value / 60));
			fields[1].setText(String.format("%02d", value % 60));
			break;

		case MS:
			fields[0].setText(String.format("%02d", value / 60));
			fields[1].setText(String.format("%02d", value % 60));
			break;
		}		
	}
	
	/**
	 * Reverses setValue: "01", "02", "05" in HMS gives 3600 + 120 + 5 = 3725. An empty or
	 * non-numeric field makes parseInt throw, and the method returns 0, the same as a genuine
	 * zero.
	 */
	public long getValue() {
		try {
			switch (format) {
			case HMS:
				int hh = Integer.parseInt(fields[0].getText());
				int mm = Integer.parseInt(fields[1].getText());
				int ss = Integer.parseInt(fields[2].getText());
				return hh * 60 * 60 + mm * 60 + ss;
				
			case HM:
			case MS:
				mm = Integer.parseInt(fields[0].getText());
				ss = Integer.parseInt(fields[1].getText());
				return mm * 60 + ss;
				
			default:
				return 0;
			}
		}
		catch(Exception e) {
			return 0;
		}
	}
	
	/**
	 * Uses fixed bounds (hours 0–99, minutes and seconds 0–59) whatever maximum the documents were
	 * given. An empty field fails to parse and yields false.
	 */
	public boolean isValueValid() {
		try {
			switch (format) {
			case HMS:
				int hh = Integer.parseInt(fields[0].getText());
				int mm = Integer.parseInt(fields[1].getText());
				int ss = Integer.parseInt(fields[2].getText());
				return hh >= 0 && hh <= 99 && mm >= 0 && mm <= 59 && ss >= 0 && ss <= 59;

			case HM:
				hh = Integer.parseInt(fields[0].getText());
				mm = Integer.parseInt(fields[1].getText());
				return hh >= 0 && hh <= 99 && mm >= 0 && mm <= 59;
				
			case MS:
				mm = Integer.parseInt(fields[0].getText());
				ss = Integer.parseInt(fields[1].getText());
				return mm >= 0 && mm <= 59 && ss >= 0 && ss <= 59;
				
			default:
				return false;
			}
		}
		catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * The fields are transparent, so the panel background shown here is what the user sees. Making
	 * fields non-editable also makes getFirstTextField and getLastTextField return null.
	 */
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		setBackground(enable ? Color.white : Color.lightGray);
		
		for (JTextField field : fields) {
			field.setEditable(enable);
			field.setEnabled(enable);
		}
	}

	/**
	 * When no field is editable nothing happens, unlike the boolean overloads below, which fall
	 * back to the panel itself.
	 */
	public void requestFocus() {
		JTextField textField = getFirstTextField();
		if (textField != null) {
			textField.requestFocus();
		}
	}

	public boolean requestFocus(boolean temporary) {
		JTextField textField = getFirstTextField();
		if (textField != null) {
			return textField.requestFocus(temporary);
		} else {
			return super.requestFocus(temporary);
		}
	}

	public boolean requestFocusInWindow() {
		JTextField textField = getFirstTextField();
		if (textField != null) {
			return textField.requestFocusInWindow();
		} else {
			return super.requestFocusInWindow();
		}
	}

	/**
	 * Reports focus held by any child field, since the fields rather than the panel take keyboard
	 * focus.
	 */
	public boolean hasFocus() {
		for (JTextField field : fields) {
			if (field.hasFocus()) {
				return true;
			}
		}

		return false;
	}

	protected JTextField createTextField(final JTextField previousTextField) {
		IPDocument doc = new IPDocument();
		// Two columns of width, matching the two-digit limit enforced by IPDocument.
		final JTextField field = new JTextField(doc, "", 2);
		field.setOpaque(false);
		field.setBorder(BorderFactory.createEmptyBorder());
		field.setHorizontalAlignment(JTextField.CENTER);
		field.setFocusable(true);
		if (previousTextField != null) {
			((IPDocument) previousTextField.getDocument()).setNextTextField(field);
		}

		// Every insert and remove fires a state change, including setText and the clamping in
		// IPDocument, so one edit can produce several notifications.
		field.getDocument().addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				fireStateChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				fireStateChanged();
			}

			public void changedUpdate(DocumentEvent e) {
			}

		});

		// Moves between this panel's own fields are filtered out. Focus coming from or going to
		// any other component, or a null opposite, is re-sent with the panel as source.
		field.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				if (!isChild(e.getOppositeComponent())) {
					fireFocusEvent(new FocusEvent(TimeField.this, e.getID(), e
							.isTemporary(), e.getOppositeComponent()));
				}
			}

			public void focusLost(FocusEvent e) {
				if (!isChild(e.getOppositeComponent())) {
					fireFocusEvent(new FocusEvent(TimeField.this, e.getID(), e
							.isTemporary(), e.getOppositeComponent()));
				}
			}

		});

		// Auto-advances once a field holds two characters with nothing selected. The arrow keys
		// are excluded so that moving the caret inside a full field does not jump away.
		field.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				if (field.getText().length() == 2
						&& field.getSelectedText() == null
						&& e.getKeyCode() != KeyEvent.VK_LEFT
						&& e.getKeyCode() != KeyEvent.VK_RIGHT) {
					selectNextTextField();
				}
			}

		});

		// A true result from these actions handles the key; false lets the field's original
		// binding for that key run.
		DelegateAction.replaceAction(field, JComponent.WHEN_FOCUSED, KeyStroke
				.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0),
				new BackspaceAction());
		DelegateAction.replaceAction(field, JComponent.WHEN_FOCUSED, KeyStroke
				.getKeyStroke(KeyEvent.VK_LEFT, 0), new LeftAction());
		DelegateAction.replaceAction(field, JComponent.WHEN_FOCUSED, KeyStroke
				.getKeyStroke(KeyEvent.VK_RIGHT, 0), new RightAction());
		DelegateAction.replaceAction(field, JComponent.WHEN_FOCUSED, KeyStroke
				.getKeyStroke(KeyEvent.VK_HOME, 0), new HomeAction());
		DelegateAction.replaceAction(field, JComponent.WHEN_FOCUSED, KeyStroke
				.getKeyStroke(KeyEvent.VK_END, 0), new EndAction());

		return field;
	}

	/**
	 * Stored in listenerList rather than passed to the AWT component, so these listeners receive
	 * only the events sent by fireFocusEvent.
	 */
	public void addFocusListener(FocusListener l) {
		listenerList.add(FocusListener.class, l);
	}

	public void removeFocusListener(FocusListener l) {
		listenerList.remove(FocusListener.class, l);
	}

	public FocusListener[] getFocusListeners() {
		return listenerList.getListeners(FocusListener.class);
	}

	/**
	 * listenerList holds class/listener pairs, so the loop steps by two from the end and notifies
	 * listeners last to first. IDs other than gained and lost are ignored.
	 */
	private void fireFocusEvent(FocusEvent e) {
		Object[] listeners = listenerList.getListenerList();

		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == FocusListener.class) {
				if (e.getID() == FocusEvent.FOCUS_GAINED) {
					((FocusListener) listeners[i + 1]).focusGained(e);
				} else if (e.getID() == FocusEvent.FOCUS_LOST) {
					((FocusListener) listeners[i + 1]).focusLost(e);
				}
			}
		}
	}

	/**
	 * A null or outside component yields false, so the event is forwarded.
	 */
	private boolean isChild(Component comp) {
		for (JTextField field : fields) {
			if (comp == field) {
				return true;
			}
		}
		return false;
	}

	private JLabel createLabel() {
		NullLabel label = new NullLabel(":");
		label.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		label.setPreferredSize(new Dimension(20, 20));
		return label;
	}

	/**
	 * The document that ensures that the input is correct and manages the
	 * navigation to the next text field if the field is full or a specified
	 * character is entered
	 */
	private class IPDocument extends PlainDocument {

		/**
		 * Null for the last field. maximum stays 0 until initComponents sets it for every field.
		 */
		protected JTextField nextTextField;
		protected int maximum;

		private static final long serialVersionUID = -6916157796691243768L;

		IPDocument() {
			super();
		}

		public void setNextTextField(JTextField nextTextField) {
			this.nextTextField = nextTextField;
		}

		public void setMaximum(int maximum) {
			this.maximum = maximum;
		}

		/**
		 * Keeps only digits, up to the room left. A ':' or ' ' ends the field early, but only once
		 * something precedes it, so a leading separator in an empty field is skipped. Other
		 * characters are dropped. Example: pasting "1:30" into an empty hour field keeps "1",
		 * stops at ':' with i = 1, and sends "30" on to the next field.
		 */
		public void insertString(int offset, String str, AttributeSet attributes)
				throws BadLocationException {
			if (str == null) {
				return;
			}

			// A full field forwards the whole string, which replaces the next field's content.
			int add = 2 - getLength();
			if (add == 0) {
				insertStringToTextField(str, nextTextField);
				return;
			}

			char[] addCharArr = new char[add];

			int addCharCount = 0;
			int strLength = str.length();

			boolean continueToNextField = false;
			int i = 0;

			for (i = 0; i < strLength; i++) {
				char c = str.charAt(i);
				if (Character.isDigit(c)) {
					addCharArr[addCharCount] = c;
					// Breaking here leaves i on the last digit used, so str.substring(i + 1) below
					// is exactly the unused remainder.
					if (++addCharCount == add) {
						break;
					}
				}

				else if (isNavigateToNextField(c)
						&& Math.max(offset, addCharCount) > 0) {
					continueToNextField = true;
					break;
				}
			}

			// Respects the caret offset: typing "1" before an existing "5" gives "15".
			super.insertString(offset, new String(addCharArr, 0, addCharCount),
					attributes);

			// When the field becomes full or a separator was hit, the value is clamped, e.g. typing
			// 7 then 5 with maximum 59 leaves "59". Leftover input then goes to the next field,
			// otherwise focus moves on.
			if (continueToNextField || getLength() == 2) {
				String text = getText(0, getLength());
				if (Integer.parseInt(text) > maximum) {
					super.remove(0, getLength());
					super.insertString(0, Integer.toString(maximum), attributes);
				}
				// If the loop runs to the end without a break, i equals strLength and focus simply
				// moves on. "1:" also lands here, since the separator is the last character.
				if (i + 1 < strLength) {
					insertStringToTextField(str.substring(i + 1), nextTextField);
				} else {
					selectNextTextField();
				}
			}

		}

	}

	/**
	 * An action that will delete a character and select the previous text field
	 * if the text field is empty
	 */
	private class BackspaceAction extends DelegateAction {

		private static final long serialVersionUID = -6915803736210830681L;

		/**
		 * In a non-empty field this returns false, so the normal deletion runs.
		 */
		public boolean delegateActionPerformed(ActionEvent ae) {
			JTextField textField = (JTextField) ae.getSource();
			return textField.getText().length() == 0
					&& selectPreviousTextField();
		}

	}

	/**
	 * An action that will select the previous text field if the caret is before
	 * the first character
	 */
	private class LeftAction extends DelegateAction {

		private static final long serialVersionUID = -991378279249093542L;

		public boolean delegateActionPerformed(ActionEvent ae) {
			JTextField textField = (JTextField) ae.getSource();
			return textField.getCaretPosition() == 0
					&& selectPreviousTextField();
		}

	}

	/**
	 * An action that will select the next text field if the caret is after the
	 * last character
	 */
	private class RightAction extends DelegateAction {

		private static final long serialVersionUID = -6293248156577014686L;

		public boolean delegateActionPerformed(ActionEvent ae) {
			JTextField textField = (JTextField) ae.getSource();
			// selectNextTextField always returns false, so the field's own right-arrow action
			// still runs after focus is requested.
			return textField.getCaretPosition() == textField.getText().length()
					&& selectNextTextField();
		}

	}

	private class HomeAction extends DelegateAction {

		private static final long serialVersionUID = 3432124570246941890L;

		public boolean delegateActionPerformed(ActionEvent ae) {
			JTextField textField = (JTextField) ae.getSource();
			// Away from position 0 the default Home only moves the caret within the current field.
			return textField.getCaretPosition() == 0 && selectFirstTextField();
		}

	}

	private class EndAction extends DelegateAction {

		private static final long serialVersionUID = -5874470980014354322L;

		public boolean delegateActionPerformed(ActionEvent ae) {
			JTextField textField = (JTextField) ae.getSource();
			return textField.getCaretPosition() == textField.getText().length()
					&& selectLastTextField();
		}

	}


	/**
	 * Inserts a String to a given text field
	 */
	private void insertStringToTextField(String s, JTextField textField) {
		// Null when the source is the last field, so overflow there is discarded.
		if (textField == null) {
			return;
		}

		// The target document filters, caps and forwards again, so a long paste can flow across
		// several fields.
		textField.requestFocus();
		Document doc = textField.getDocument();
		try {
			doc.remove(0, doc.getLength());
			doc.insertString(0, s, new SimpleAttributeSet());
		} catch (BadLocationException e) {
		} // Can't get bad location
	}

	/**
	 * Causes the next text field to receive input focus and to select all text
	 * in this field
	 * 
	 * @return always false
	 */
	private boolean selectNextTextField() {
		// Depends on which field currently reports focus; if none does, nothing moves.
		JTextField nextTextField = getNextTextField();
		if (nextTextField == null) {
			return false;
		} else {
			nextTextField.requestFocusInWindow();
		}
		// Returns false even after moving focus, so RightAction never handles the key by itself.
		return false;
	}

	private boolean selectFirstTextField() {
		JTextField firstTextField = getFirstTextField();
		if (firstTextField == null) {
			return false;
		} else {
			firstTextField.requestFocusInWindow();
			firstTextField.setCaretPosition(0);
			return true;
		}
	}

	private boolean selectLastTextField() {
		JTextField lastTextField = getLastTextField();
		if (lastTextField == null) {
			return false;
		} else {
			lastTextField.requestFocusInWindow();
			lastTextField.setCaretPosition(lastTextField.getText().length());
			return true;
		}
	}

	/**
	 * Retrieves the text field that follows the currently focused text field.
	 * 
	 * @return the next text field
	 */
	private JTextField getNextTextField() {
		// Found by current focus, not by the document links. The last field, or no focused field,
		// gives null.
		for (int i = 0; i < fields.length; i++) {
			JTextField textField = fields[i];
			if (textField.hasFocus() && i != fields.length - 1) {
				return fields[i + 1];
			}
		}
		return null;
	}

	/**
	 * Skips non-editable fields; after setEnabled(false) every field is skipped and null is
	 * returned.
	 */
	private JTextField getFirstTextField() {
		for (JTextField field : fields) {
			if (field.isEditable()) {
				return field;
			}
		}

		return null;
	}

	private JTextField getLastTextField() {
		for (int i = fields.length - 1; i >= 0; i--) {
			JTextField field = fields[i];
			if (field.isEditable()) {
				return fields[i];
			}
		}

		return null;
	}

	/**
	 * Decides whether a character should make the focus to jump to the next
	 * text field. This method can be overridden with another strategy if the
	 * focus approach does not match the default one.
	 * 
	 * @param c
	 *            the entered character; <code>:</code> and <code> </code>
	 *            navigate to the next field
	 */
	protected boolean isNavigateToNextField(char c) {
		// ':' or ' '
		return c == ':' || c == ' ';
	}

	/**
	 * Causes the previous text field to receive input focus and to select all
	 * text in this field
	 * 
	 * @return true, if the focus could be set to the previous text field
	 *         successfully or false, if there is no previous text field
	 */
	private boolean selectPreviousTextField() {
		JTextField previousTextField = getPreviousTextField();
		if (previousTextField == null) {
			return false;
		} else {
			previousTextField.requestFocusInWindow();
		}
		return true;
	}

	/**
	 * Retrieves the text field that precedes the currently focused text field.
	 * 
	 * @return the previous text field
	 */
	private JTextField getPreviousTextField() {
		// The first field, or no focused field, gives null, and BackspaceAction and LeftAction
		// then fall back to the default key action.
		for (int i = fields.length - 1; i >= 0; i--) {
			JTextField textField = fields[i];
			if (textField.hasFocus() && i > 0) {
				return fields[i - 1];
			}
		}
		return null;
	}

	/**
	 * One lazily created event with the panel as source, reused for every notification.
	 */
	protected transient ChangeEvent changeEvent = null;

	/**
	 * Adds a change listener.
	 * 
	 * @param l
	 *            the listener
	 */
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	/**
	 * Removes a change listener.
	 * 
	 * @param l
	 *            the listener
	 */
	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	public ChangeListener[] getChangeListeners() {
		return listenerList
				.getListeners(ChangeListener.class);
	}

	/**
	 * Notify all listeners that the model has changed.
	 */
	protected void fireStateChanged() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				// Created only when at least one ChangeListener is registered.
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}

}
