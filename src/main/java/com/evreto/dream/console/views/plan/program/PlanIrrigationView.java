/*
 * A Swing console view for editing and running irrigation programs, with a toolbar row above a
 * split pane that holds some mix of a program list, a program editor and a context panel. Every
 * toolbar action is handed to a ProgramManager bean taken from Context, and the view then re-reads
 * the manager's can* and isFrozen queries to enable buttons and set the freeze button's look.
 * prepareToDisplay builds everything once and then calls activate. activate turns the annotated
 * event-bus handlers on or off and passes the flag to the manager and all three panels. Program,
 * program-state and target events refresh the buttons, and a locale change reloads the texts.
 */
package com.evreto.dream.console.views.plan.program;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideSplitPane;
import com.evreto.controllers.dream.types.ProgramStartMode;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.OptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

@SuppressWarnings("serial")
public class PlanIrrigationView extends ConsoleView {

	/**
	 * The three panels are built once in prepareToDisplay and then reused: each layout action
	 * removes them from the split pane and adds the same instances back.
	 */
	private ProgramsListPanel topPanel;
	private ProgramEditorPanel midPanel;
	private ContextView bottomPanel;
	/**
	 * Every enable decision and every toolbar action goes through this manager; it stays null
	 * until prepareToDisplay first runs, so activate, isDirty and the handlers must not be reached
	 * before that.
	 */
	private ProgramManager programManager;

	/**
	 * Components are not built here; construction waits for the first prepareToDisplay call.
	 */
	public PlanIrrigationView() {
		super();
	}

	@Override
	public void prepareToDisplay() {
		// After the first call, only reactivation happens, so components, listeners and the chosen
		// layout survive hiding and showing the view.
		if (prepared) {
			activate(true);
			return;
		}
		// initComponents must come first because initIcons and showHideLabels set icons and texts
		// on the buttons it creates. showHideLabels runs after the i18n texts are set inside
		// initComponents, so it can blank them when labels are hidden.
		initComponents();
		initIcons();
		showHideLabels();
		programManager = Context.getBean(ProgramManager.class);
		topPanel = new ProgramsListPanel();
		midPanel = new ProgramEditorPanel();
		bottomPanel = new ContextView();

		// Proportional layout makes the fractions given to setProportions in the layout actions
		// apply to the pane sizes.
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setInitiallyEven(false);
		splitPane.setProportionalLayout(true);
		// The default layout is list plus editor; the handler ignores its event, so null is
		// acceptable, and selecting layout2 keeps the toggle group in step with what is shown.
		layout2ActionPerformed(null);
		layout2.setSelected(true);
		prepared = true;
		// The save button gets an animated overlay drawn from the /icons/leak-red.png image.
		AnimatedOverlayDecorator.decorateAndAutoAnimate(saveButton, images.getImage("/icons/leak-red.png").getImage(), null, true);
		activate(true);
	}

	@Override
	public void activate(final boolean activate) {
		// Subscribing only while active means the topic handlers below fire only for a visible
		// view; deactivation unsubscribes them again.
		if (activate) {
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
		}
		programManager.activate(activate);
		midPanel.activate(activate);
		topPanel.activate(activate);
		bottomPanel.activate(activate);
		// Button states are refreshed only on activation, because the manager may have changed
		// while the view was inactive.
		if (activate) {
			updateButtonStates();
		}
	}

	@Override
	public void handleNavigationContext(final Object context) {
		// Only the list panel receives navigation context; the editor and context panels do not.
		topPanel.handleNavigationContext(context);
	}

	@Override
	public boolean isDirty() {
		// The view counts as dirty exactly when the manager reports something it can save.
		return programManager.canSave();
	}

	@Override
	public void saveAndYield(Perspective perspective, final boolean save) {
		// A null perspective makes this a no-op: neither save nor undo runs.
		if (perspective == null) {
			return;
		}
		if (save) {
			// A synthetic event with the perspective as source reaches the same handler as the
			// button, so manager.save or manager.undo receives the perspective instead of the
			// button as its source object.
			saveButtonActionPerformed(new ActionEvent(perspective, 0, null));
		} else {
			undoButtonActionPerformed(new ActionEvent(perspective, 0, null));
		}

	}

	@Override
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(final String topic, final Locale locale) {
		// initComponentsI18n restores every label text even when labels are hidden, so
		// showHideLabels must follow to blank them again.
		initComponentsI18n();
		showHideLabels();
		// Restores the freeze button's wording for the current frozen state.
		updateButtonStates();
	}

	/**
	 * The topic pattern matches any of the four listed topics; the payload is ignored and the
	 * buttons are simply re-read from the manager.
	 */
	@EventTopicPatternSubscriber(topicPattern = "PROGRAMS|PROGRAM_STATES|TARGET_CONNECTION|CHANGE_TARGET")
	public void handleEvent(final String topic, final Object object) {
		updateButtonStates();
	}

	/**
	 * Each button's enabled state comes from one manager query, so the manager decides
	 * availability and this method only mirrors it.
	 */
	private void updateButtonStates() {
		newButton.setEnabled(programManager.canAdd());
		saveButton.setEnabled(programManager.canSave());
		undoButton.setEnabled(programManager.canUndo());
		duplicateButton.setEnabled(programManager.canDuplicate());
		removeButton.setEnabled(programManager.canRemove());
		clearButton.setEnabled(programManager.canClear());
		tolibButton.setEnabled(programManager.canExport());
		startButton.setEnabled(programManager.canStart());
		stopButton.setEnabled(programManager.canStop());
		skipButton.setEnabled(programManager.canSkip());
		resetButton.setEnabled(programManager.canClearErrors());
		freezeButton.setEnabled(programManager.canFreezeOrUnfreeze());
		// Frozen shows the play icon, "web.release" text and the second tooltip; otherwise the
		// pause icon, "web.freeze" text and the first tooltip. The text is empty when toolbar
		// labels are hidden, which by default they are not.
		freezeButton.setIcon(images.getIcon(programManager.isFrozen() ? "/fonts/fa-play-circle-o.16.90.90.90" : "/fonts/fa-pause-circle-o.16.90.90.90"));
		freezeButton.setText(!ClientPrefs.getBoolean(ClientPrefs.SHOW_TOOLBAR_LABELS, true) ? ""
				: programManager.isFrozen() ? i18n.getString("web.release") : i18n.getString("web.freeze"));
		freezeButton.setToolTipText(programManager.isFrozen() ? i18n.getString("PlanIrrigationView.freezeButton.toolTipText2")
				: i18n.getString("PlanIrrigationView.freezeButton.toolTipText"));
		// The editor accepts edits only while the manager reports canDose.
		midPanel.setEditable(programManager.canDose());
	}

	private void newButtonActionPerformed(final ActionEvent e) {
		programManager.add();
		updateButtonStates();
	}

	private void removeButtonActionPerformed(final ActionEvent e) {
		// If the confirmation is declined, nothing is removed and the buttons are left as they
		// are.
		if (!Dialogs.confirm2(removeButton, i18n.getString("PlanIrrigationView.removeButton.confirmation.text"))) {
			return;
		}
		programManager.remove();
		updateButtonStates();
	}

	private void clearButtonActionPerformed(final ActionEvent e) {
		if (!Dialogs.confirm2(clearButton, i18n.getString("PlanIrrigationView.clearButton.confirmation.text"))) {
			return;
		}
		programManager.clear();
		updateButtonStates();
	}

	private void duplicateButtonActionPerformed(final ActionEvent e) {
		// The proposed name is the current program name plus " (copy)", e.g. "Main" becomes "Main
		// (copy)". Only cancel, which returns null, aborts; any other text, including an empty
		// one, is passed to duplicate.
		final String response = OptionPane.showInputDialog(duplicateButton, i18n.getString("msg.input.PROGRAM_NAME"), programManager.getProgramName()
				+ " (copy)");
		if (response == null) {
			return;
		}
		programManager.duplicate(response);
		updateButtonStates();
	}

	private void tolibButtonActionPerformed(final ActionEvent e) {
		// The confirmation message appears only when export returns true; on false nothing is
		// shown here.
		if (programManager.export()) {
			OptionPane.showMessageDialog(tolibButton, i18n.getString("PlanIrrigationView.tolibButton.confirmation.text"), i18n.getString("common.DONE"),
					1);
		}
	}

	private void startButtonActionPerformed(final ActionEvent e) {
		// A fresh popup is built on every click, so the optional entries always reflect the
		// manager's current state. Normal and no-fertilizer starts are always listed, while
		// single-cycle, leftovers and start-from are added only when the manager allows them.
		final JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.1"));
		menu.add(item);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Every start entry except the start-from items passes 0 as the starting index.
				programManager.start(ProgramStartMode.NORMAL, 0);
				updateButtonStates();
			}
		});
		item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.1a"));
		menu.add(item);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				programManager.start(ProgramStartMode.NOFERT, 0);
				updateButtonStates();
			}
		});
		if (programManager.canStartSingleCycle()) {
			item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.2"));
			menu.add(item);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					programManager.start(ProgramStartMode.SINGLE, 0);
					updateButtonStates();
				}
			});
		}
		if (programManager.canStartWithLefts()) {
			item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.3"));
			menu.add(item);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					programManager.start(ProgramStartMode.LEFTS, 0);
					updateButtonStates();
				}
			});
		}
		if (programManager.canStartFrom()) {
			final String units[] = programManager.getSequenceUnits();
			// The start-from submenu is left out entirely when units is null or empty, and an
			// entry's position in the array becomes its start index.
			if (units != null && units.length > 0) {
				final JMenu m1 = new JMenu(i18n.getString("PlanIrrigationView.menu.4"));
				menu.add(m1);
				for (int i2 = 0; i2 < units.length; i2++) {
					item = new JMenuItem(units[i2]);
					m1.add(item);
					item.addActionListener(new StartFromAction(i2));
				}
			}
		}
		// The popup opens 20 pixels left of the button's origin, at y = button y + height + 1; for
		// example y 0 and height 28 give 29.
		menu.show(startButton, -20, startButton.getLocation().y + 5 + startButton.getHeight() - 4);
	}

	/**
	 * Start-from menu item action. It keeps its own copy of the unit index, so the third unit in
	 * the submenu starts the program at index 2.
	 */
	class StartFromAction implements ActionListener {
		int from;

		StartFromAction(final int from) {
			this.from = from;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			programManager.start(ProgramStartMode.NORMAL, from);
			updateButtonStates();
		}
	}

	/**
	 * The stop, skip, reset and freeze actions do not refresh the buttons themselves; that happens
	 * only on a later subscribed event or another call to updateButtonStates.
	 */
	private void stopButtonActionPerformed(final ActionEvent e) {
		programManager.stop();
	}

	private void skipButtonActionPerformed(final ActionEvent e) {
		programManager.skip();
	}

	private void resetButtonActionPerformed(final ActionEvent e) {
		programManager.clearErrors();
	}

	private void freezeButtonActionPerformed(final ActionEvent e) {
		// Freezing toggles: a frozen manager is told to unfreeze, and an unfrozen one to freeze.
		programManager.freeze(!programManager.isFrozen());
	}

	/**
	 * Save refreshes only save, undo and editor editability, not the whole button set. The source
	 * passed on is the button, or the perspective when called from saveAndYield.
	 */
	private void saveButtonActionPerformed(final ActionEvent e) {
		programManager.save(e.getSource());
		saveButton.setEnabled(programManager.canSave());
		undoButton.setEnabled(programManager.canUndo());
		midPanel.setEditable(programManager.canDose());
	}

	/**
	 * Undo refreshes only the save and undo buttons.
	 */
	private void undoButtonActionPerformed(final ActionEvent e) {
		programManager.undo(e.getSource());
		saveButton.setEnabled(programManager.canSave());
		undoButton.setEnabled(programManager.canUndo());
	}

	/**
	 * Shows the list alone; with a single pane there are no dividers, so the proportion array is
	 * empty.
	 */
	private void layout1ActionPerformed(final ActionEvent e) {
		splitPane.removeAll();
		splitPane.addPane(topPanel);
		splitPane.setProportions(new double[0]);
	}

	private void layout2ActionPerformed(final ActionEvent e) {
		splitPane.removeAll();
		splitPane.addPane(topPanel);
		splitPane.addPane(midPanel);
		// The 0.2 proportion gives the list 20% of the height and the editor the remaining 80%.
		splitPane.setProportions(new double[] { .2 });
	}

	private void layout3ActionPerformed(final ActionEvent e) {
		splitPane.removeAll();
		splitPane.addPane(topPanel);
		splitPane.addPane(bottomPanel);
		splitPane.setProportions(new double[] { .2 });
	}

	/**
	 * Two proportions for three panes: list 20%, editor 50%, and the context panel takes the
	 * remaining 30%.
	 */
	private void layout4ActionPerformed(final ActionEvent e) {
		splitPane.removeAll();
		splitPane.addPane(topPanel);
		splitPane.addPane(midPanel);
		splitPane.addPane(bottomPanel);
		splitPane.setProportions(new double[] { .2, .5 });
	}

	/**
	 * Shows the editor alone, again with no dividers.
	 */
	private void layout5ActionPerformed(final ActionEvent e) {
		splitPane.removeAll();
		splitPane.addPane(midPanel);
		splitPane.setProportions(new double[0]);
	}

	/**
	 * The names setting is passed to the editor and context panels only, never to the list.
	 */
	private void namesCheckBoxActionPerformed(final ActionEvent e) {
		midPanel.setShowNames(namesCheckBox.isSelected());
		bottomPanel.setShowNames(namesCheckBox.isSelected());
	}

	/**
	 * Only save, undo, start, stop, skip, freeze and reset get texts; the other buttons stay
	 * icon-only. The freeze text here is always "web.freeze" whatever the frozen state, and
	 * updateButtonStates corrects it later.
	 */
	private void showHideLabels() {
		final ResourceBundle b = i18n.getBundle();
		final boolean show = ClientPrefs.getBoolean(ClientPrefs.SHOW_TOOLBAR_LABELS, true);
		saveButton.setText(show ? b.getString("PlanIrrigationView.saveButton.text") : "");
		undoButton.setText(show ? b.getString("PlanIrrigationView.undoButton.text") : "");
		startButton.setText(show ? b.getString("PlanIrrigationView.startButton.text") : "");
		stopButton.setText(show ? b.getString("PlanIrrigationView.stopButton.text") : "");
		skipButton.setText(show ? b.getString("PlanIrrigationView.skipButton.text") : "");
		freezeButton.setText(show ? b.getString("web.freeze") : "");
		resetButton.setText(show ? b.getString("web.common.resetState") : "");
	}

	private void initIcons() {
		// Each button takes its normal and disabled icons from the same key, so both states keep
		// the same glyph.
		newButton.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
		newButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-plus.16.90.90.90"));
		duplicateButton.setIcon(images.getIcon("/fonts/fa-clone.16.90.90.90"));
		duplicateButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-clone.16.90.90.90"));
		removeButton.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
		removeButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-trash-o.16.90.90.90"));
		clearButton.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		clearButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-eraser.16.90.90.90"));
		tolibButton.setIcon(images.getIcon("/fonts/fa-external-link.16.90.90.90"));
		tolibButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-external-link.16.90.90.90"));
		saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
		saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));
		undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
		undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));
		startButton.setIcon(images.getIcon("/fonts/fa-play-circle-o.16.90.90.90"));
		startButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-play-circle-o.16.90.90.90"));
		stopButton.setIcon(images.getIcon("/fonts/fa-stop.16.255.0.0"));
		stopButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-stop.16.255.0.0"));
		skipButton.setIcon(images.getIcon("/fonts/fa-arrow-right.16.90.90.90"));
		skipButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-arrow-right.16.90.90.90"));
		resetButton.setIcon(images.getIcon("/fonts/fa-check.16.90.90.90"));
		resetButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-check.16.90.90.90"));
		// The freeze button starts with the pause icon; updateButtonStates swaps it for the play
		// icon when the manager is frozen.
		freezeButton.setIcon(images.getIcon("/fonts/fa-pause-circle-o.16.90.90.90"));
		freezeButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-pause-circle-o.16.90.90.90"));
	}

	/**
	 * Builds the widgets and lays them out: a three-column, five-row outer form with 5dlu margins,
	 * the toolbar in row 2 and the split pane in the growing row 4.
	 */
	private void initComponents() {
		panel1 = new JPanel();
		newButton = new JButton();
		duplicateButton = new JButton();
		removeButton = new JButton();
		clearButton = new JButton();
		tolibButton = new JButton();
		saveButton = new JButton();
		undoButton = new JButton();
		namesCheckBox = new JCheckBox();
		startButton = new JButton();
		stopButton = new JButton();
		resetButton = new JButton();
		skipButton = new JButton();
		freezeButton = new JButton();
		layout1 = new JToggleButton();
		layout2 = new JToggleButton();
		layout5 = new JToggleButton();
		layout3 = new JToggleButton();
		layout4 = new JToggleButton();
		splitPane = new JideSplitPane();

		// ======== this ========
		CellConstraints cc = new CellConstraints();
		setLayout(new FormLayout("5dlu, default:grow, 5dlu", "5dlu, top:default, $lgap, fill:default:grow, 5dlu"));

		// ======== panel1 ========
		{
			// Toolbar columns: 1 to 5 hold new through export at 28px, 6 is a 6px gap, 7 holds
			// save, 9 undo and 10 the names box. 12 to 16 hold start, stop, reset, skip and
			// freeze, and 19 to 23 hold the five layout toggles. Columns 11 and 18 are glue gaps.
			panel1.setLayout(new FormLayout("5*(28px), 6px, default, $lcgap, 2*(default), $glue, 5*(default), 2px, $glue, 5*(28px)", "fill:28px"));

			// ---- newButton ----
			newButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					newButtonActionPerformed(e);
				}
			});
			panel1.add(newButton, cc.xy(1, 1));

			// ---- duplicateButton ----
			duplicateButton.setEnabled(false);
			duplicateButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					duplicateButtonActionPerformed(e);
				}
			});
			panel1.add(duplicateButton, cc.xy(2, 1));

			// ---- removeButton ----
			removeButton.setEnabled(false);
			removeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					removeButtonActionPerformed(e);
				}
			});
			panel1.add(removeButton, cc.xy(3, 1));

			// ---- clearButton ----
			clearButton.setEnabled(false);
			clearButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					clearButtonActionPerformed(e);
				}
			});
			panel1.add(clearButton, cc.xy(4, 1));

			// ---- tolibButton ----
			tolibButton.setEnabled(false);
			tolibButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					tolibButtonActionPerformed(e);
				}
			});
			panel1.add(tolibButton, cc.xy(5, 1));

			// ---- saveButton ----
			saveButton.setEnabled(false);
			saveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					saveButtonActionPerformed(e);
				}
			});
			panel1.add(saveButton, cc.xy(7, 1));

			// ---- undoButton ----
			undoButton.setEnabled(false);
			undoButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					undoButtonActionPerformed(e);
				}
			});
			panel1.add(undoButton, cc.xy(9, 1));

			// ---- namesCheckBox ----
			namesCheckBox.setName("namesCheckBox"); //$NON-NLS-1$
			namesCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					namesCheckBoxActionPerformed(e);
				}
			});
			panel1.add(namesCheckBox, cc.xy(10, 1));

			// ---- startButton ----
			startButton.setEnabled(false);
			startButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					startButtonActionPerformed(e);
				}
			});
			panel1.add(startButton, cc.xy(12, 1));

			// ---- stopButton ----
			stopButton.setEnabled(false);
			stopButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					stopButtonActionPerformed(e);
				}
			});
			panel1.add(stopButton, cc.xy(13, 1));

			// ---- resetButton ----
			resetButton.setEnabled(false);
			resetButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					resetButtonActionPerformed(e);
				}
			});
			panel1.add(resetButton, cc.xy(14, 1));

			// ---- skipButton ----
			skipButton.setEnabled(false);
			skipButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					skipButtonActionPerformed(e);
				}
			});
			panel1.add(skipButton, cc.xy(15, 1));

			// ---- freezeButton ----
			freezeButton.setEnabled(false);
			freezeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					freezeButtonActionPerformed(e);
				}
			});
			panel1.add(freezeButton, cc.xy(16, 1));

			// ---- layout1 ----
			layout1.setIcon(new ImageIcon(getClass().getResource("/icons/layout6.png"))); //$NON-NLS-1$
			layout1.setName("layout1"); //$NON-NLS-1$
			layout1.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					layout1ActionPerformed(e);
				}
			});
			panel1.add(layout1, cc.xy(19, 1));

			// ---- layout2 ----
			layout2.setIcon(new ImageIcon(getClass().getResource("/icons/layout7.png"))); //$NON-NLS-1$
			layout2.setName("layout2"); //$NON-NLS-1$
			layout2.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					layout2ActionPerformed(e);
				}
			});
			panel1.add(layout2, cc.xy(20, 1));

			// ---- layout5 ----
			layout5.setIcon(new ImageIcon(getClass().getResource("/icons/layout9.png"))); //$NON-NLS-1$
			layout5.setName("layout5"); //$NON-NLS-1$
			layout5.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// Both handlers run, but the layout5 handler starts with removeAll, so the
					// final result is the editor alone.
					layout3ActionPerformed(e);
					layout5ActionPerformed(e);
				}
			});
			panel1.add(layout5, cc.xy(21, 1));

			// ---- layout3 ----
			layout3.setIcon(new ImageIcon(getClass().getResource("/icons/layout8.png"))); //$NON-NLS-1$
			layout3.setName("layout3"); //$NON-NLS-1$
			layout3.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					layout3ActionPerformed(e);
				}
			});
			panel1.add(layout3, cc.xy(22, 1));

			// ---- layout4 ----
			layout4.setIcon(new ImageIcon(getClass().getResource("/icons/layout5.png"))); //$NON-NLS-1$
			layout4.setName("layout4"); //$NON-NLS-1$
			layout4.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					layout4ActionPerformed(e);
				}
			});
			panel1.add(layout4, cc.xy(23, 1));
		}
		add(panel1, cc.xy(2, 2));

		// ======== splitPane ========
		{
			splitPane.setShowGripper(true);
			splitPane.setName("splitPane"); //$NON-NLS-1$
		}
		add(splitPane, cc.xy(2, 4));

		// ---- buttonGroup1 ----
		ButtonGroup buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(layout1);
		buttonGroup1.add(layout2);
		buttonGroup1.add(layout5);
		buttonGroup1.add(layout3);
		buttonGroup1.add(layout4);

		// Texts are applied last, after every widget exists; showHideLabels may blank some of them
		// afterwards.
		initComponentsI18n();
	}

	/**
	 * Sets texts and tooltips unconditionally from the current bundle, whatever the label
	 * preference. The freeze text comes from a different key than the one used in showHideLabels
	 * and updateButtonStates.
	 */
	private void initComponentsI18n() {
		final ResourceBundle bundle = i18n.getBundle();
		newButton.setToolTipText(bundle.getString("PlanIrrigationView.newButton.toolTipText")); //$NON-NLS-1$
		duplicateButton.setToolTipText(bundle.getString("PlanIrrigationView.duplicateButton.toolTipText")); //$NON-NLS-1$
		removeButton.setToolTipText(bundle.getString("PlanIrrigationView.removeButton.toolTipText")); //$NON-NLS-1$
		clearButton.setToolTipText(bundle.getString("PlanIrrigationView.clearButton.toolTipText")); //$NON-NLS-1$
		tolibButton.setToolTipText(bundle.getString("PlanIrrigationView.tolibButton.toolTipText")); //$NON-NLS-1$
		saveButton.setText(bundle.getString("PlanIrrigationView.saveButton.text")); //$NON-NLS-1$
		saveButton.setToolTipText(bundle.getString("PlanIrrigationView.saveButton.toolTipText")); //$NON-NLS-1$
		undoButton.setText(bundle.getString("PlanIrrigationView.undoButton.text")); //$NON-NLS-1$
		undoButton.setToolTipText(bundle.getString("PlanIrrigationView.undoButton.toolTipText")); //$NON-NLS-1$
		namesCheckBox.setText(bundle.getString("PlanIrrigationView.namesCheckBox.text")); //$NON-NLS-1$
		startButton.setText(bundle.getString("PlanIrrigationView.startButton.text")); //$NON-NLS-1$
		startButton.setToolTipText(bundle.getString("PlanIrrigationView.startButton.toolTipText")); //$NON-NLS-1$
		stopButton.setText(bundle.getString("PlanIrrigationView.stopButton.text")); //$NON-NLS-1$
		stopButton.setToolTipText(bundle.getString("PlanIrrigationView.stopButton.toolTipText")); //$NON-NLS-1$
		resetButton.setText(bundle.getString("web.common.resetState")); //$NON-NLS-1$
		resetButton.setToolTipText(bundle.getString("web.common.resetState")); //$NON-NLS-1$
		skipButton.setText(bundle.getString("PlanIrrigationView.skipButton.text")); //$NON-NLS-1$
		skipButton.setToolTipText(bundle.getString("PlanIrrigationView.skipButton.toolTipText")); //$NON-NLS-1$
		freezeButton.setText(bundle.getString("PlanIrrigationView.freezeButton.text")); //$NON-NLS-1$
		freezeButton.setToolTipText(bundle.getString("PlanIrrigationView.freezeButton.toolTipText")); //$NON-NLS-1$
		layout1.setToolTipText(bundle.getString("PlanIrrigationView.layout1.toolTipText")); //$NON-NLS-1$
		layout2.setToolTipText(bundle.getString("PlanIrrigationView.layout2.toolTipText")); //$NON-NLS-1$
		layout5.setToolTipText(bundle.getString("PlanIrrigationView.layout5.toolTipText")); //$NON-NLS-1$
		layout3.setToolTipText(bundle.getString("PlanIrrigationView.layout3.toolTipText")); //$NON-NLS-1$
		layout4.setToolTipText(bundle.getString("PlanIrrigationView.layout4.toolTipText")); //$NON-NLS-1$
	}

	/**
	 * All widgets below are created in initComponents and stay null until the first
	 * prepareToDisplay.
	 */
	private JPanel panel1;
	private JButton newButton;
	private JButton duplicateButton;
	private JButton removeButton;
	private JButton clearButton;
	private JButton tolibButton;
	private JButton saveButton;
	private JButton undoButton;
	private JCheckBox namesCheckBox;
	private JButton startButton;
	private JButton stopButton;
	private JButton resetButton;
	private JButton skipButton;
	private JButton freezeButton;
	private JToggleButton layout1;
	private JToggleButton layout2;
	private JToggleButton layout5;
	private JToggleButton layout3;
	private JToggleButton layout4;
	/**
	 * The split pane's contents are replaced wholesale by each layout action.
	 */
	private JideSplitPane splitPane;
}
