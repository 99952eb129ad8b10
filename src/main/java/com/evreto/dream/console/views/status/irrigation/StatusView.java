/*
 * Builds a console view with a toolbar row above a split-pane area that hosts a status table, a
 * context panel, a meters panel and an alarms panel. Four toggle buttons choose how these panels
 * are arranged, and prepareToDisplay starts with layout 4. A selection-context mode (line, target
 * or none) is chosen from a popup, passed to the status panel and saved in client preferences so
 * it is restored on the next build. While active, the view subscribes to event-bus topics to
 * follow the selected program and redraw its sequence label, and it relays activation to all four
 * panels.
 */
package com.evreto.dream.console.views.status.irrigation;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.events.StatusSelectionEvent;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.alarmlog.AlarmsPanel;
import com.evreto.dream.console.views.status.meters.MetersPanel;
import com.evreto.server.core.events.StateUpdateEvent;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * View of the irrigation status panels.
 * 
 */
public class StatusView extends ConsoleView {
    private MetersPanel rightPanel;
    private ContextPanel bottomPanel;
    private StatusPanel leftPanel;
    /**
     * Program whose sequence is shown in sequenceLabel; set from CHANGE_STATUS_CONTEXT events and
     * null when that event is null, in which case PROGRAM_STATES events are ignored.
     */
    private Program selectedProgram;
    private AlarmsPanel alarmPanel;
    private Logger log = Logger.getLogger(getClass().getName());

    /**
     * Key under which setSelectionContext stores the enum constant name and getContextFromPrefs
     * reads it back.
     */
    private final String CONTEXT_PROPERTY = "StatusView.selectionContext";

    /**
     * The first call builds the widgets, creates the four panels, applies layout 4 and the saved
     * context, then marks the view prepared; later calls only reactivate. The panels must exist
     * before layout4ActionPerformed and setSelectionContext run, since both use them.
     */
    @Override
    public void prepareToDisplay() {
	if (prepared) {
	    activate(true);
	    return;
	}

	initComponents();

	initIcons();

	leftPanel = new StatusPanel();
	rightPanel = new MetersPanel();
	bottomPanel = new ContextPanel();
	alarmPanel = new AlarmsPanel(false);

	// switch to default's layout
	layout4.setSelected(true);
	// setSelected on a toggle button does not fire its action listeners, so the handler is called
	// directly; it ignores the null event.
	layout4ActionPerformed(null);

	autosizeToggle.setSelected(false);
	// Same pattern: autosize starts off and the handler pushes that state into leftPanel.
	autosizeToggleActionPerformed(null);

	// Perhaps the selection context should be given to the ContextPanel as
	// a starting setting?
	setSelectionContext(getContextFromPrefs());

	// force the panel to lay out again
	panel1.doLayout();

	// Set only once every panel exists, so the early return on later calls can rely on them.
	prepared = true;
	activate(true);
    }

    @Override
    public void activate(boolean activate) {
	// Process Swing event-bus annotations
	if (activate) {
	    AnnotationProcessor.process(this);
	} else {
	    AnnotationProcessor.unprocess(this);
	}

	rightPanel.activate(activate);
	bottomPanel.activate(activate);
	alarmPanel.activate(activate);

	leftPanel.activate(activate);
    }

    /**
     * initComponentsI18n resets linkButton to its generic text, so the context label is rebuilt
     * from the saved context: TARGET gives key StatusView.menu.TARGET_CONTEXT, NONE gives
     * StatusView.menu.NO_CONTEXT, the same keys setSelectionContext uses.
     */
    @Override
    @EventTopicSubscriber(topic="CHANGE_LOCALE")
    public void handleLocaleChange(final String topic, Locale lc) {
	initComponentsI18n();

	SelectionContext context = getContextFromPrefs();
	linkButton.setText(i18n.getString(context == SelectionContext.NONE ? "StatusView.menu.NO_CONTEXT" : "StatusView.menu." + context.name() + "_CONTEXT"));
    }

    /**
     * A null event clears the selected program; either way the sequence label is redrawn for the
     * new selection.
     */
    @EventTopicSubscriber(topic="CHANGE_STATUS_CONTEXT")
    public void handleContextChange(final String topic, StatusSelectionEvent event) {
	if (event == null) {
	    selectedProgram = null;
	} else {
	    selectedProgram = event.getProgram();
	}
	updateSequenceLabel();
    }

    /**
     * Redraws the label only for updates whose object id equals the selected program's id; updates
     * for other programs, null events and events without an id are dropped.
     */
    @EventTopicSubscriber(topic="PROGRAM_STATES")
    public void handleProgramEvent(final String topic, StateUpdateEvent event) {
	if ((selectedProgram == null) || (event == null) || (event.getObjectID() == null))
	    return;

	if (event.getObjectID().equals(selectedProgram.getId()))
	    updateSequenceLabel();
    }

    /**
     * selectedProgram is passed as is, including null after a cleared selection; the relayout is
     * needed because the label wraps up to 10 rows and its height can change.
     */
    private void updateSequenceLabel() {
	StyledLabelBuilder.setStyledText(sequenceLabel, Helper.humanizeSequence(selectedProgram));

	// force the panel to lay out again
	panel1.doLayout();
    }

    /**
     * Updates linkButton's icon and text, tells leftPanel which context to link to, then saves and
     * logs the choice; LINE uses the line icon, TARGET the device icon, NONE no icon.
     */
    private void setSelectionContext(SelectionContext context) {

	switch (context) {
	case LINE:
	    linkButton.setIcon(images.getIconFor(ObjectType.LINE));
	    linkButton.setText(i18n.getString("StatusView.menu.LINE_CONTEXT"));
	    leftPanel.link(SelectionContext.LINE);
	    break;

	case TARGET:
	    linkButton.setIcon(images.getIconFor(ObjectType.DEVICE));
	    linkButton.setText(i18n.getString("StatusView.menu.TARGET_CONTEXT"));
	    leftPanel.link(SelectionContext.TARGET);
	    break;

	case NONE:
	    linkButton.setIcon(null);
	    linkButton.setText(i18n.getString("StatusView.menu.NO_CONTEXT"));
	    leftPanel.link(SelectionContext.NONE);
	    break;

	default:
	    // Any other constant throws here, before the preference is written, so the stored value
	    // stays unchanged.
	    throw new IllegalArgumentException();
	}

	// Stores the bare constant name, e.g. TARGET, so getContextFromPrefs can restore it with
	// valueOf.
	ClientPrefs.putProperty(CONTEXT_PROPERTY, String.valueOf(context.name()));
	log.info(String.format("context selection mode is '%s'", context.name()));
    }

    /**
     * Returns NONE when nothing is stored; when the stored text is not a constant name, valueOf
     * throws, the error is logged and NONE is returned as well.
     */
    private SelectionContext getContextFromPrefs() {
	String propValue = ClientPrefs.getProperty(CONTEXT_PROPERTY, null);

	if (propValue != null) {
	    try {
		return SelectionContext.valueOf(propValue);
	    } catch (Exception e) {
		log.error(e.getMessage(), e);
	    }
	}
	return SelectionContext.NONE;
    }

    /**
     * The event argument is unused, which is what lets prepareToDisplay call this with null.
     */
    private void autosizeToggleActionPerformed(ActionEvent e) {
	leftPanel.setAutosize(autosizeToggle.isSelected());

	log.info(String.format("%sautosize table columns", (autosizeToggle.isSelected() ? "" : "don't ")));
    }

    /**
     * Builds a fresh popup on every press, one item per context; choosing an item calls
     * setSelectionContext, which updates the button and saves the choice.
     */
    private void linkButtonActionPerformed(ActionEvent e) {

	JPopupMenu menu = new JPopupMenu();
	JMenuItem item = new JMenuItem(i18n.getString("StatusView.menu.LINE_CONTEXT"));
	menu.add(item);
	item.setIcon(images.getIconFor(ObjectType.LINE));
	item.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent arg0) {
		setSelectionContext(SelectionContext.LINE);
	    }
	});

	item = new JMenuItem(i18n.getString("StatusView.menu.TARGET_CONTEXT"));
	menu.add(item);
	item.setIcon(images.getIconFor(ObjectType.DEVICE));
	item.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent arg0) {
		setSelectionContext(SelectionContext.TARGET);
	    }
	});

	item = new JMenuItem(i18n.getString("StatusView.menu.NO_CONTEXT"));
	menu.add(item);
	item.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent arg0) {
		setSelectionContext(SelectionContext.NONE);
	    }
	});

	// Centers the menu under the button: a 120 px button and a 160 px menu give (120 - 160) / 2 =
	// -20, so the menu extends 20 px past each side.
	int shift = (linkButton.getWidth() - menu.getPreferredSize().width) / 2;

	menu.show(linkButton, shift, linkButton.getLocation().y + linkButton.getHeight());
    }

    /**
     * The same checkbox state goes to both the status table and the meters panel.
     */
    private void showNamesActionPerformed(ActionEvent e) {
	leftPanel.setShowNames(showNames.isSelected());
	rightPanel.setShowNames(showNames.isSelected());

	log.info(String.format("%sshow names", (showNames.isSelected() ? "" : "don't ")));
    }

    /**
     * Shows only the status panel across the whole area; with a single pane there is no divider,
     * hence the empty proportions array.
     */
    private void layout1ActionPerformed(ActionEvent e) {
	mainSplit.removeAll();
	mainSplit.add(leftPanel);
	mainSplit.setProportions(new double[0]);

	autosizeToggle.setVisible(true);
	log.info("view layout is 1");
    }

    /**
     * Stacks the status panel over the context panel in vertSplit1, split half and half, as the
     * only pane of mainSplit.
     */
    private void layout2ActionPerformed(ActionEvent e) {
	mainSplit.removeAll();

	vertSplit1.removeAll();
	mainSplit.addPane(vertSplit1);
	vertSplit1.addPane(leftPanel);
	vertSplit1.addPane(bottomPanel);
	vertSplit1.setProportions(new double[] { 0.5 });

	autosizeToggle.setVisible(true);
	log.info("view layout is 2");
    }

    /**
     * Shows only the context panel across the whole area.
     */
    private void layout3ActionPerformed(ActionEvent e) {
	mainSplit.removeAll();
	mainSplit.add(bottomPanel);
	mainSplit.setProportions(new double[0]);

	autosizeToggle.setVisible(true);
	log.info("view layout is 3");
    }

    /**
     * Empties all three split panes first so every selection rebuilds them from scratch. Left
     * column holds status over context, right column meters over alarms, each split 0.5; the left
     * column gets 0.78 of the width and the right 0.22.
     */
    private void layout4ActionPerformed(ActionEvent e) {
	mainSplit.removeAll();
	vertSplit1.removeAll();
	vertSplit2.removeAll();

	vertSplit1.addPane(leftPanel);
	vertSplit1.addPane(bottomPanel);
	vertSplit1.setProportions(new double[] { 0.5 });

	vertSplit2.addPane(rightPanel);
	vertSplit2.addPane(alarmPanel);
	vertSplit2.setProportions(new double[] { 0.5 });

	mainSplit.addPane(vertSplit1);
	mainSplit.addPane(vertSplit2);
	mainSplit.setProportions(new double[] { 0.78 });

	autosizeToggle.setVisible(true);
	log.info("view layout is 4");
    }

    /**
     * Runs after initComponents, which creates autosizeToggle with a null icon.
     */
    private void initIcons() {
	autosizeToggle.setIcon(images.getIcon("/fonts/fa-arrows-h.16.90.90.90"));
    }

    /**
     * Creates the toolbar row and the three split panes, wires each control to its handler and
     * groups the four layout toggles so only one is selected at a time; the split panes are
     * configured here but filled only by the layout handlers.
     */
    private void initComponents() {
	// JFormDesigner - Component initialization - DO NOT MODIFY
	// //GEN-BEGIN:initComponents
	panel1 = new JPanel();
	linkButton = new JButton();
	autosizeToggle = new JToggleButton();
	showNames = new JCheckBox();
	sequenceLabel = new StyledLabel();
	label1 = new JLabel();
	layout1 = new JToggleButton();
	layout2 = new JToggleButton();
	layout3 = new JToggleButton();
	layout4 = new JToggleButton();
	mainSplit = new JideSplitPane();
	vertSplit1 = new JideSplitPane();
	vertSplit2 = new JideSplitPane();
	CellConstraints cc = new CellConstraints();

	// ======== this ========
	setLayout(new FormLayout("5dlu, default:grow, 5dlu", "5dlu, top:pref, $lgap, fill:default:grow, 5dlu"));

	// ======== panel1 ========
	{
	    // Columns 1-3 hold the context button, autosize toggle and names checkbox, column 5 grows
	    // for the sequence label, column 7 holds label1 and columns 9-12 the four 28 px layout
	    // toggles; columns 4, 6 and 8 are gaps.
	    panel1.setLayout(new FormLayout("3*(default), 10px, default:grow, 10px, default, $lcgap, 4*(28px)",
		    "fill:pref"));

	    // ---- linkButton ----
	    linkButton.setIcon(null);
	    linkButton.addActionListener(e -> linkButtonActionPerformed(e));
	    panel1.add(linkButton, cc.xy(1, 1, CellConstraints.DEFAULT, CellConstraints.TOP));

	    // ---- autosizeToggle ----
	    autosizeToggle.setIcon(null);
	    autosizeToggle.setName("autosizeToggle");
	    autosizeToggle.addActionListener(e -> autosizeToggleActionPerformed(e));
	    panel1.add(autosizeToggle, cc.xy(2, 1, CellConstraints.DEFAULT, CellConstraints.TOP));

	    // ---- showNames ----
	    showNames.setName("showNames");
	    showNames.addActionListener(e -> showNamesActionPerformed(e));
	    panel1.add(showNames, cc.xy(3, 1, CellConstraints.DEFAULT, CellConstraints.TOP));

	    // ---- sequenceLabel ----
	    sequenceLabel.setFont(new Font("Dialog", Font.PLAIN, 14));
	    // Wrapping up to 10 rows lets the label's height change with each sequence, which is why
	    // updateSequenceLabel lays panel1 out again.
	    sequenceLabel.setLineWrap(true);
	    sequenceLabel.setMaxRows(10);
	    sequenceLabel.setHorizontalAlignment(SwingConstants.CENTER);
	    panel1.add(sequenceLabel, cc.xy(5, 1, CellConstraints.FILL, CellConstraints.FILL));

	    // ---- label1 ----
	    panel1.add(label1, cc.xy(7, 1, CellConstraints.DEFAULT, CellConstraints.TOP));

	    // ---- layout1 ----
	    layout1.setIcon(new ImageIcon(getClass().getResource("/icons/layout1.png")));
	    layout1.setName("layout1");
	    layout1.addActionListener(e -> layout1ActionPerformed(e));
	    panel1.add(layout1, cc.xy(9, 1, CellConstraints.DEFAULT, CellConstraints.TOP));

	    // ---- layout2 ----
	    layout2.setIcon(new ImageIcon(getClass().getResource("/icons/layout2.png")));
	    layout2.setName("layout2");
	    layout2.addActionListener(e -> layout2ActionPerformed(e));
	    panel1.add(layout2, cc.xy(10, 1, CellConstraints.DEFAULT, CellConstraints.TOP));

	    // ---- layout3 ----
	    layout3.setIcon(new ImageIcon(getClass().getResource("/icons/layout3.png")));
	    layout3.setName("layout3");
	    layout3.addActionListener(e -> layout3ActionPerformed(e));
	    panel1.add(layout3, cc.xy(11, 1, CellConstraints.DEFAULT, CellConstraints.TOP));

	    // ---- layout4 ----
	    layout4.setIcon(new ImageIcon(getClass().getResource("/icons/layout4.png")));
	    layout4.setName("layout4");
	    layout4.addActionListener(e -> layout4ActionPerformed(e));
	    panel1.add(layout4, cc.xy(12, 1, CellConstraints.DEFAULT, CellConstraints.TOP));
	}
	// Outer layout: row 2 holds the toolbar, row 4 grows and holds mainSplit, row 3 is a gap and
	// the outer rows and columns are 5dlu margins.
	add(panel1, cc.xy(2, 2));

	// ======== mainSplit ========
	{
	    mainSplit.setShowGripper(true);
	    mainSplit.setInitiallyEven(false);
	    mainSplit.setProportionalLayout(true);
	    mainSplit.setName("mainSplit");
	}
	add(mainSplit, cc.xy(2, 4));

	// ======== vertSplit1 ========
	{
	    vertSplit1.setShowGripper(true);
	    vertSplit1.setInitiallyEven(false);
	    vertSplit1.setProportionalLayout(true);
	    // The two inner panes stack top to bottom; mainSplit keeps the default side-by-side
	    // orientation.
	    vertSplit1.setOrientation(JideSplitPane.VERTICAL_SPLIT);
	    vertSplit1.setName("vertSplit1");
	}

	// ======== vertSplit2 ========
	{
	    vertSplit2.setShowGripper(true);
	    vertSplit2.setInitiallyEven(false);
	    vertSplit2.setProportionalLayout(true);
	    vertSplit2.setOrientation(JideSplitPane.VERTICAL_SPLIT);
	    vertSplit2.setName("vertSplit2");
	}

	// ---- layoutGroup ----
	ButtonGroup layoutGroup = new ButtonGroup();
	layoutGroup.add(layout1);
	layoutGroup.add(layout2);
	layoutGroup.add(layout3);
	layoutGroup.add(layout4);
	// JFormDesigner - End of component initialization
	// //GEN-END:initComponents

	initComponentsI18n();
    }

    /**
     * Called at build time and again on every locale change; it overwrites linkButton's text with
     * the generic key, which handleLocaleChange then replaces with the context label.
     */
    private void initComponentsI18n() {
	ResourceBundle bundle = i18n.getBundle();

	// JFormDesigner - Component i18n initialization - DO NOT MODIFY
	// //GEN-BEGIN:initI18n
	linkButton.setText(bundle.getString("StatusView.linkButton.text"));
	linkButton.setToolTipText(bundle.getString("StatusView.linkButton.toolTipText"));
	autosizeToggle.setText(bundle.getString("StatusView.autosizeToggle.text"));
	autosizeToggle.setToolTipText(bundle.getString("StatusView.autosizeToggle.toolTipText"));
	showNames.setText(bundle.getString("StatusView.showNames.text"));
	label1.setText(bundle.getString("StatusView.label1.text"));
	layout1.setToolTipText(bundle.getString("StatusView.layout1.toolTipText"));
	layout2.setToolTipText(bundle.getString("StatusView.layout2.toolTipText"));
	layout3.setToolTipText(bundle.getString("StatusView.layout3.toolTipText"));
	layout4.setToolTipText(bundle.getString("StatusView.layout4.toolTipText"));
	// JFormDesigner - End of component i18n initialization
	// //GEN-END:initI18n
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY
    // //GEN-BEGIN:variables
    private JPanel panel1;
    private JButton linkButton;
    private JToggleButton autosizeToggle;
    private JCheckBox showNames;
    /**
     * Written only by updateSequenceLabel.
     */
    private StyledLabel sequenceLabel;
    private JLabel label1;
    private JToggleButton layout1;
    private JToggleButton layout2;
    private JToggleButton layout3;
    private JToggleButton layout4;
    /**
     * Its contents depend on which layout handler ran last.
     */
    private JideSplitPane mainSplit;
    private JideSplitPane vertSplit1;
    private JideSplitPane vertSplit2;
    // JFormDesigner - End of variables declaration //GEN-END:variables
}
