/*
 * Terminal-like Swing panel where a user types raw request lines for the selected device and reads
 * each reply below them. prepareToDisplay builds the view once, subscribes it to event-bus topics
 * and takes a target either from the context or from a selection dialog. Every target change or
 * Clear press goes through selectTarget and refreshButtonActionPerformed, which wipe the pane and
 * print a banner that ends in the prompt. Pressing Enter passes the entered text to a Requestor
 * worker, which sends it off the event thread and, when done, appends the reply and a new prompt;
 * the pane stays disabled in between.
 */
package com.evreto.dream.console.views.tools;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.TargetsDialog;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.RXTextUtilities;
import com.evreto.server.core.DeviceAdapter;
import com.evreto.server.core.Target;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.springframework.util.StringUtils;

/**
 * Provides ability to send raw requests to devices and receive related responses in a textual form.
 *
 */
@SuppressWarnings("serial")
public class TelnetView extends ConsoleView {
	private Logger log = Logger.getLogger(getClass());
	
	/**
	 * Printed before each input line; Requestor strips it from the start of the entered text
	 * before sending.
	 */
	private String PROMPT = "> ";
	
	/**
	 * Looked up from the context in prepareToDisplay; while it is null, every key press in the
	 * pane is swallowed.
	 */
	private DeviceAdapter adapter;

	/**
	 * Device the terminal talks to; null means no target, which keeps the pane disabled and
	 * read-only.
	 */
	private Target target;

	private JPanel toolbarPanel;
	private JButton targetButton;
	private JButton refreshButton;
	private JScrollPane scrollPane1;
	private JTextPane textPane;
	
	@Override
	public void prepareToDisplay() {
		// Keeps the components from being built again, and the subscriptions from being registered
		// twice, when the view is shown again.
		if (prepared) return;
		
		initComponents();
		initIcons();
		
		textPane.setCaretColor(Color.RED);
		// Written while the pane is still editable, because a JTextPane rejects inserts through
		// replaceSelection once it is read-only.
		append(Color.RED, "Please select target to gain the access");
		textPane.setEnabled(false);
		textPane.setEditable(false);
		
		adapter = Context.getBean(DeviceAdapter.class);
		
		// Registers the @EventTopicSubscriber methods with the event bus, so CHANGE_TARGET events
		// reach handleTargetSelection from now on.
		AnnotationProcessor.process(this);
		
		prepared = true;
		
		target = Context.getTarget(Context.getCurrentTarget());
		if (target != null) {
			// Takes the same path as a CHANGE_TARGET event, which enables the pane and prints the
			// banner.
			handleTargetSelection(null, target.getDeviceID());
			return;
		}
		
		//no current target, let the user choose one
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Opening the dialog is deferred to a later turn of the event-dispatch thread, so
				// prepareToDisplay returns first.
				targetButtonActionPerformed(null);
			}
		});
	}

	@Override
	@EventTopicSubscriber(topic="CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale newLocale) {}
	
	/**
	 * Resolves the ID through the context; an ID with no known target yields null, which
	 * selectTarget turns into the disabled "select target" state.
	 */
	@EventTopicSubscriber(topic="CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID deviceID) {
		selectTarget(Context.getTarget(deviceID));
	}

	private void targetButtonActionPerformed(ActionEvent e) {
		TargetsDialog dialog = new TargetsDialog((JFrame)Context.getMainWindow());
		dialog.setVisible(true);
		
		// The result is read right after setVisible returns; a null result leaves the current
		// target unchanged.
		Target t = dialog.getFirst();
		if (t != null) selectTarget(t);
	}

	private void selectTarget(final Target t) {
		this.target = t;
		// Enabled and editable state follow whether a target is set; the refresh below then
		// redraws the pane for that state.
		textPane.setEnabled(target != null);
		textPane.setEditable(target != null);
		refreshButtonActionPerformed(null);
	}

	private void refreshButtonActionPerformed(ActionEvent e) {
		//clear all
		try {
			// Made editable first so that the clear and the banner inserts go through even when
			// the pane was read-only.
			textPane.setEditable(true);
			int len = textPane.getDocument().getLength();
			textPane.getDocument().remove(0, len);
		} catch (BadLocationException e1) {}
		
		// Without a target, the hint is written while the pane is still editable, and the pane is
		// locked afterwards so the hint cannot be typed over.
		if (target == null) {
			append(Color.RED, String.format("Please select target to work with%n"));
			textPane.grabFocus();
			textPane.setEditable(false);
			return;
		} 
		
		textPane.setEditable(true);
		
		append(Color.RED, String.format("You are currently connected to %s%n", target));
		append(Color.DARK_GRAY, String.format("Here you can send raw requests directly to it%n"));
		append(Color.DARK_GRAY, String.format("and see responses in a textual form.%n"));
		append(Color.DARK_GRAY, String.format("-----------------------------------------------------%n"));
		append(Color.DARK_GRAY, String.format("Type 'help' and press ENTER to see supported command%n"));
		append(Color.DARK_GRAY, String.format("-----------------------------------------------------%n"));
		
		// The blank line and the prompt close the banner, so the user's first request starts right
		// after "> ".
		append(String.format("%n"));
		append(PROMPT);
		textPane.grabFocus();
	}
	
	private void append(String s) {
		append(Color.BLACK, s);
	}
	
	/**
	 * Inserts colored text at the end of the document. The caret is moved to the end, the color
	 * becomes the input attribute of the empty selection there, and replaceSelection inserts the
	 * string with that color. The caret has to be placed first because the attributes apply at the
	 * caret.
	 */
	private void append(Color c, String s) {
		StyleContext sc = StyleContext.getDefaultStyleContext();
		AttributeSet aset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, c);

		int len = textPane.getStyledDocument().getLength();
		textPane.setCaretPosition(len);
		textPane.setCharacterAttributes(aset, false);
		textPane.replaceSelection(s);
	} 
	
	private void textPaneKeyPressed(KeyEvent e) {
		// With no adapter or no target, every key is consumed, so nothing can be typed into the
		// pane.
		if (adapter == null || target == null) {e.consume(); return;}
		
		// Enter is consumed after sending, so no newline goes into the document; the reply code
		// writes its own line breaks.
		if (e.getKeyChar() == '\n') {
			sendRequest();
			e.consume();
		} 
	}

	private void sendRequest() {
		// A null or empty result means there is nothing to send, so no worker is started.
		final String input = RXTextUtilities.getEnteredText(textPane);
		if (input == null || input.isEmpty()) return;
		
		new Requestor(input).execute();
	}
	
	/**
	 * Handles one request per Enter press. It is built on the event thread, sends in
	 * doInBackground off that thread, and writes the result back in done.
	 */
	class Requestor extends SwingWorker<String, Void> {
		private SpinningDialWaitIndicator waiter;
		private String input;

		public Requestor(final String in) {
			// The spinning indicator is attached to the pane here and disposed in the finally
			// block of done, whatever the outcome.
			waiter = new SpinningDialWaitIndicator(textPane);
			
			this.input = in;
			// The pane stays disabled until done, which blocks a second request while this one is
			// pending.
			textPane.setEnabled(false);
			
			// Example: the entered text "> help  " becomes "help", and then "help" followed by the
			// platform line separator.
			if (input.startsWith(PROMPT)) {
				input = input.substring(PROMPT.length(), input.length());
			}
			
			//trim input and terminate it with a line separator
			input = String.format("%s%n", input.trim());
		}
		
		@Override
		protected String doInBackground() throws Exception {
			// Input that was only the prompt is now just a line separator, which has no text, so
			// nothing is sent and an empty reply is returned.
			if (!StringUtils.hasText(input)) return "";
			log.info("sending raw request: " + input);
			return adapter.sendAndReceive(target.getDeviceID(), input);
		}
		
		@Override
		protected void done() {
			try {
				// get rethrows any failure from doInBackground, so a failure lands in the catch
				// below instead of being printed.
				final String response = get();
				
				append(String.format("%n"));
				append(Color.BLUE, response);
				// An empty reply gets only a fresh prompt; otherwise a blank line separates the
				// reply from the next prompt.
				if (response.isEmpty())
					append(PROMPT);
				else
					append(String.format("%n%n> "));
				
			} catch (Exception e) {
				Logger.getLogger(getClass()).error(e.getMessage(), e);
				Helper.displayException(e);
			} finally {
				// Runs on success and on failure alike, so the pane is never left disabled.
				waiter.setVisible(false);
				waiter.dispose();
				textPane.setEnabled(true);
				textPane.grabFocus();
			}
		}
		
	}

	private void initIcons() {
		targetButton.setIcon(images.getIcon("/icons/dream-16.png"));
		targetButton.setDisabledIcon(images.getDisabledIcon("/icons/dream-16.png"));
		
		refreshButton.setIcon(images.getIcon("/fonts/fa-refresh.16.90.90.90"));
		refreshButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-refresh.16.90.90.90"));
	}

	/**
	 * Build the GUI components.
	 */
	private void initComponents() {
		toolbarPanel = new JPanel();
		targetButton = new JButton();
		refreshButton = new JButton();
		scrollPane1 = new JScrollPane();
		textPane = new JTextPane();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"$rgap, default:grow, $rgap",
			"$rgap, default, $lgap, fill:default:grow, $rgap"));

		//======== toolbarPanel ========
		{
			toolbarPanel.setLayout(new FormLayout(
				"2*(default)",
				"default"));

			//---- targetButton ----
			targetButton.setText("Select target");
			// Clears the terminal first, then opens the dialog; if the dialog returns no target,
			// the old target's banner is reprinted.
			targetButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					refreshButtonActionPerformed(e);
					targetButtonActionPerformed(e);
				}
			});
			toolbarPanel.add(targetButton, cc.xy(1, 1));

			//---- refreshButton ----
			refreshButton.setText("Clear terminal");
			refreshButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					refreshButtonActionPerformed(e);
				}
			});
			toolbarPanel.add(refreshButton, cc.xy(2, 1));
		}
		add(toolbarPanel, cc.xy(2, 2));

		//======== scrollPane1 ========
		{

			//---- textPane ----
			textPane.setFont(new Font("Lucida Console", Font.PLAIN, 13));
			textPane.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					textPaneKeyPressed(e);
				}
			});
			scrollPane1.setViewportView(textPane);
		}
		add(scrollPane1, cc.xy(2, 4));
	}

}
