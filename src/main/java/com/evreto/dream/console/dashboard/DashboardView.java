/*
 * Shows, creates and edits dashboards kept by the DashboardManager, swapping the content of
 * dashboardPanel between a DashboardHolder and a placeholder MessageView. The mode stored in the
 * shared DashboardContext drives changeMode. Create and edit modes show the toolbar with the
 * column buttons, Save, Cancel and the clickable name, and display mode hides it. prepareToDisplay
 * builds the components only on its first call and afterwards just reactivates. activate
 * subscribes or unsubscribes the annotated event handlers and toggles the gadgets, and Save and
 * Cancel both end in display mode or navigate home.
 */
package com.evreto.dream.console.dashboard;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dashboard.GadgetComponent;
import com.jidesoft.dashboard.GadgetEvent;
import com.jidesoft.dashboard.GadgetListener;
import com.jidesoft.dashboard.ResizableGadgetContainer;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.LayoutEvent;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.views.navigation.MessageView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class DashboardView extends ConsoleView {

	private Logger log = Logger.getLogger(getClass());

	private DashboardHolder dashboard;
	/**
	 * Rebuilt by initToolbar with five buttons, where index i is the button for i + 1 columns;
	 * syncLayoutButtons relies on that order.
	 */
	private List<JButton> columnButtons;

	private DashboardManager manager = Context.getDashboardManager();
	private Localizer i18n = Context.getLocalizer();
	/**
	 * Snapshot taken by dashboard.save() on entering edit mode, reloaded by Cancel to undo the
	 * edits.
	 */
	private DashboardConfig edited;

	/**
	 * Holds the mode, dashboard key and home flag; it is replaced by navigation, Save and Cancel.
	 */
	private DashboardContext context;

	@Override
	public void prepareToDisplay() {
		// Later calls skip building the components and only reactivate, because prepared is set
		// only at the end of the first call.
		if (prepared) {
			activate(true);
			return;
		}
		context = new DashboardContext();

		manager.addGadgetListener(new GadgetListener() {

			@Override
			public void eventHappened(GadgetEvent e) {
				// Only gadget events with this ID are handled. Outside display mode the column
				// buttons are recoloured through invokeLater, so the count is taken after the
				// current event has finished.
				if (e.getID() == 13204) {
					if (dashboard.getGadgetComponents().length == 0) {
					}
					if (!context.getMode().equals(DashboardMode.display))
						SwingUtilities.invokeLater(() -> syncLayoutButtons());
				}
			}
		});

		// Must run before initIcons, showPlaceholder and changeMode, which all use the buttons and
		// panels it creates.
		initComponents();
		initIcons();
		// With no device the placeholder is shown, and display mode is entered only when the
		// manager has a home dashboard; otherwise the panel stays empty.
		if (Context.getDevice() == null) {
			showPlaceholder();
		} else if (manager.hasHome())
			changeMode(DashboardMode.display);
		activate(true);
		prepared = true;
	}

	@Override
	public void activate(boolean active) {
		// Subscribing only while active means CHANGE_TARGET and CHANGE_LOCALE reach this view only
		// while it is shown.
		if (active)
			AnnotationProcessor.process(this);
		else
			AnnotationProcessor.unprocess(this);
		activateGadgets(active);
		BusEvents.pulse(new LayoutEvent(true, !active));
	}

	@Override
	public void handleNavigationContext(Object o) {
		// Other navigation objects are ignored, and the mode of the new context is applied at
		// once.
		if (o instanceof DashboardContext) {
			context = (DashboardContext) o;
			changeMode(context.getMode());
		}
	}

	@Override
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
	}

	@EventTopicSubscriber(topic = "CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID did) {
		if (did == null) {
			showPlaceholder();
			return;
		}
		// A cleared target shows the placeholder. A new target reloads only in display mode when
		// the placeholder MessageView is the current content, so a dashboard already on screen is
		// left alone.
		if (context.isDisplayMode() && dashboardPanel.getComponentCount() > 0 && dashboardPanel.getComponent(0) instanceof MessageView)
			changeMode(context.getMode());
	}

	private void showPlaceholder() {
		toolbar.setVisible(false);
		dashboardPanel.removeAll();
		dashboardPanel.add(new MessageView(i18n.getString("web.msg.5")));
	}

	private void activateGadgets(boolean activate) {
		// Nothing to toggle before a dashboard has been shown, and only GadgetHolder components
		// are toggled.
		if (dashboard == null)
			return;
		for (GadgetComponent c : dashboard.getGadgetComponents()) {
			if (c instanceof GadgetHolder) {
				((GadgetHolder) c).activate(activate);
			}
		}
	}

	// DASHBOARD

	private void showDashboard() {
		dashboardPanel.removeAll();
		// The cast fails if the manager returns another Dashboard type. On a null result the field
		// becomes null, the panel stays empty and the toolbar keeps its visibility.
		dashboard = (DashboardHolder) manager.getDashboard(context.getDashboardKey());
		if (dashboard == null) {
			return;
		}
		toolbar.setVisible(true);
		dashboardPanel.add(dashboard);
		// updateUI re-applies the look and layout after the children were swapped.
		dashboardPanel.updateUI();
		updateName();
		log.info(String.format("%s dashboard %s", context.getMode(), dashboard));
	}

	/**
	 * A new dashboard gets three resizable columns, the palette on the west side and a default
	 * name not yet used.
	 */
	private void createDashboard() {
		dashboardPanel.removeAll();
		dashboard = new DashboardHolder(manager);
		dashboard.setColumnCount(3);
		dashboard.setRowResizable(true);
		dashboard.setColumnResizable(true);
		dashboard.setName("My dashboard");
		List<String> names = Lists.newArrayList();
		for (String d : manager.getDashboards()) {
			names.add(manager.getDashboard(d).getName());
		}
		// Takes the first unused name "My dashboard #n" for n from 1 up to the dashboard count.
		// For example, with dashboards named "My dashboard #1" and "Sales", #1 is taken and #2 is
		// chosen; if every candidate is taken, the name stays "My dashboard".
		for (int i = 0; i < manager.getDashboardCount(); i++) {
			String name = String.format("My dashboard #%d", i + 1);
			if (!names.contains(name)) {
				dashboard.setName(name);
				break;
			}
		}
		// The key is the current time in milliseconds as text; changeMode later makes it the
		// active key.
		dashboard.setKey(Long.toString(System.currentTimeMillis()));
		dashboard.setTitle(dashboard.getName());
		dashboard.setBackground(getBackground());
		dashboard.setPaletteSide(SwingConstants.WEST);
		dashboardPanel.add(dashboard);
		dashboardPanel.updateUI();
		dashboard.showPalette();
		updateName();
	}

	protected void removeDashboard() {
		manager.remove(dashboard);
		exit();
	}

	private void setColumns(int columns) {
		log.info(String.format("changing to %d columns", columns));
		// Deactivating afterwards also shows every gadget's title bar, since
		// GadgetHolder.activate(false) turns it on.
		dashboard.changeColumns(columns);
		activateGadgets(false);
	}

	private void saveButtonActionPerformed(ActionEvent e) {
		// Saving an empty dashboard does nothing and leaves the editor open.
		if (dashboard.getGadgetComponents().length == 0)
			return;
		// Before saving, the border and a JLabel found inside each column container are removed.
		for (ResizableGadgetContainer c : getGadgetContainers()) {
			c.setBorder(null);
			Component label = JideSwingUtilities.getDescendantOfClass(JLabel.class, c);
			if (label != null)
				c.remove(label);
		}

		// Only a dashboard opened as home becomes the manager's home. The context is then rebuilt
		// in display mode for this key, keeping the home flag.
		if (context.isHome())
			manager.setHome(dashboard);
		manager.save();
		context = new DashboardContext(DashboardMode.display, dashboard.getKey(), context.isHome());
		changeMode(DashboardMode.display);
		// Posted later on the event thread, after the switch to display mode has run.
		SwingUtilities.invokeLater(() -> BusEvents.dashboardChanged());
	}

	private void cancelButtonActionPerformed(ActionEvent e) {
		log.info("dashboard editor canceled");
		// Gadgets are deactivated before the rollback. Create removes the new dashboard from the
		// manager, edit resets the column count to 0 before loading the snapshot, and display has
		// nothing to undo.
		activateGadgets(false);
		switch (context.getMode()) {
		case create:
			manager.remove(dashboard);
			break;
		case edit:
			dashboard.setColumnCount(0);
			dashboard.load(edited);
			break;
		default:
			;
		}
		// With a home dashboard, Cancel falls back to a default context in display mode; otherwise
		// it navigates home.
		if (manager.hasHome()) {
			context = new DashboardContext();
			changeMode(DashboardMode.display);
		} else
			exit();
	}

	private void changeMode(DashboardMode mode) {
		context.setMode(mode);
		// The active key comes from the context first. In create mode it is reset to the new
		// dashboard's key once that dashboard exists.
		manager.setActiveDashboardKey(context.getDashboardKey());
		switch (mode) {
		case create:
			log.info("creating new dashboard");
			BusEvents.pulse(new LayoutEvent(false, false));
			createDashboard();
			manager.setActiveDashboardKey(dashboard.getKey());
			initToolbar();
			break;
		case edit:
			BusEvents.pulse(new LayoutEvent(false, false));
			showDashboard();
			dashboard.hidePalette();
			dashboard.showPalette();
			// The snapshot is taken after the dashboard is shown but before any edit, giving
			// Cancel the state to restore.
			edited = dashboard.save();
			initToolbar();
			// Title bars are turned on in edit mode because they carry the close button.
			for (GadgetComponent c : dashboard.getGadgetComponents())
				if (c instanceof GadgetHolder)
					((GadgetHolder) c).setShowTitleBar(true);
			break;
		case display:
			BusEvents.pulse(new LayoutEvent(true, false));
			// Before preparation completes, activation is left to prepareToDisplay. Afterwards
			// gadgets are deactivated before the swap and reactivated after it.
			if (prepared)
				activateGadgets(false);
			showDashboard();
			// The dashboard is null when the key was not found.
			if (dashboard != null)
				dashboard.hidePalette();
			toolbar.setVisible(false);
			if (prepared)
				activateGadgets(true);
			break;
		}
	}

	private void exit() {
		Context.getNavigator().home();
		BusEvents.pulse(new LayoutEvent(true, true));
	}

	/**
	 * Columns are the direct children of the first JideSplitPane inside the dashboard; with no
	 * such pane, splitter is null and the loop throws a NullPointerException.
	 */
	private List<ResizableGadgetContainer> getGadgetContainers() {
		List<ResizableGadgetContainer> list = Lists.newArrayList();
		JideSplitPane splitter = (JideSplitPane) JideSwingUtilities.getDescendantOfClass(JideSplitPane.class, dashboard);
		for (Component c : splitter.getComponents()) {
			c.isVisible();
			if (c instanceof ResizableGadgetContainer) {
				list.add((ResizableGadgetContainer) c);
			}
		}
		return list;
	}

	/**
	 * Counts only visible column containers, so hidden columns do not add to the count.
	 */
	private int countActualColumns() {
		int columns = 0;
		for (ResizableGadgetContainer c : getGadgetContainers()) {
			if (c.isVisible())
				columns++;
		}
		return columns;
	}

	// layout
	private void syncLayoutButtons() {
		// Button i - 1 is highlighted when i columns are visible, and the rest take the save
		// button's background as the neutral colour; for example, 3 visible columns highlight
		// button "3".
		int columns = countActualColumns();
		for (int i = 1; i <= 5; i++) {
			JButton b = columnButtons.get(i - 1);
			b.setBackground(columns == i ? Colors.B_GREEN2 : saveButton.getBackground());
		}
	}

	private void initToolbar() {
		dashboard.getComponents();
		toolbar.setVisible(true);
		layoutButtonsPanel.removeAll();
		// The leading gap is the palette width plus 5 px, so the buttons start right of the
		// palette.
		layoutButtonsPanel.add(Box.createRigidArea(new Dimension(dashboard.getPalette().getWidth() + 5, 0)));
		layoutButtonsPanel.add(new JLabel(i18n.getString("StatusView.label1.text")));
		layoutButtonsPanel.add(Box.createRigidArea(new Dimension(3, 0)));
		columnButtons = Lists.newArrayList();
		int actualColumns = countActualColumns();
		// columns is a per-iteration copy captured by the listener. A click sets that column count
		// and then highlights only the clicked button.
		for (int i = 0; i < 5; i++) {
			int columns = i + 1;
			JButton button = new JButton(Integer.toString(columns));
			if (actualColumns == i + 1)
				button.setBackground(Colors.B_GREEN2);
			columnButtons.add(button);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setColumns(columns);
					for (JButton b : columnButtons) {
						b.setBackground(b == button ? Colors.B_GREEN2 : saveButton.getBackground());
					}
				}
			});
			layoutButtonsPanel.add(Box.createRigidArea(new Dimension(3, 0)));
			layoutButtonsPanel.add(button);
		}
	}

	private void initIcons() {
		saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90", 16));
		cancelButton.setIcon(images.getIcon("/fonts/fa-close.16.90.90.90", 16));
	}

	// NAME

	private void dashboardNameMouseClicked(MouseEvent e) {
		// The dialog is prefilled with the current name; a null result (cancelled) or empty text
		// leaves the name unchanged.
		Object response = OptionPane.showInputDialog(dashboardName, null, i18n.getString("web.rename"), JOptionPane.PLAIN_MESSAGE, null, null, dashboard.getName());
		if (response != null && !StringUtils.isEmpty(response.toString())) {
			dashboard.setName(response.toString());
			updateName();
		}
	}

	private void updateName() {
		String name = dashboard != null ? dashboard.getName() : "My dashboard";
		// StyledLabel markup draws the name underlined in black, with "My dashboard" used when no
		// dashboard is set.
		StyledLabelBuilder.setStyledText(dashboardName, String.format("{%s:Underlined:f:black, u}", name));
	}

	private void initComponents() {

		toolbar = new JPanel();
		layoutButtonsPanel = new JPanel();
		saveButton = new JButton();
		cancelButton = new JButton();
		dashboardName = new StyledLabel();
		dashboardPanel = new JPanel();

		CellConstraints cc = new CellConstraints();

		setBorder(null);
		// Outer form: 4dlu margins, the toolbar in row 2, and the dashboard in row 4 growing from
		// a 175dlu minimum.
		setLayout(new FormLayout("4dlu, 2px:grow, 4dlu", "4dlu, fill:default, $rgap, fill:175dlu:grow"));

		// Toolbar cells: layout buttons in column 1, Save in 3, Cancel in 5, and the name in 7.
		toolbar.setLayout(new FormLayout("2*(default, $lcgap), 2*(default, default:grow)", "default"));

		layoutButtonsPanel.setLayout(new BoxLayout(layoutButtonsPanel, BoxLayout.LINE_AXIS));
		toolbar.add(layoutButtonsPanel, cc.xy(1, 1, CellConstraints.FILL, CellConstraints.FILL));

		// ---- saveButton ----
		saveButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		saveButton.setToolTipText("Select working target");
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveButtonActionPerformed(e);
			}
		});
		toolbar.add(saveButton, cc.xy(3, 1));

		// ---- cancelButton ----
		cancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		cancelButton.setToolTipText("Select working target");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed(e);
			}
		});
		toolbar.add(cancelButton, cc.xy(5, 1));

		// ---- dashboardName ----
		dashboardName.setFont(new Font("Dialog", Font.PLAIN, 22));
		dashboardName.setForeground(Color.gray);
		dashboardName.setIcon(null);
		dashboardName.setIconTextGap(10);
		dashboardName.setHorizontalAlignment(SwingConstants.CENTER);
		dashboardName.setText("My dashboard, click to rename");
		dashboardName.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		dashboardName.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				dashboardNameMouseClicked(e);
			}
		});
		toolbar.add(dashboardName, cc.xy(7, 1));

		add(toolbar, cc.xy(2, 2));

		// ======== dashboardPanel ========
		dashboardPanel.setLayout(new BorderLayout());
		add(dashboardPanel, cc.xy(2, 4));

		initComponentsI18n();
	}

	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		saveButton.setText(bundle.getString("ConditionsView.applyButton.text"));
		cancelButton.setText(bundle.getString("common.CANCEL"));
		dashboardName.setToolTipText(bundle.getString("web.rename"));
	}

	private JPanel toolbar;
	private JPanel layoutButtonsPanel;
	private JButton saveButton;
	private JButton cancelButton;
	private StyledLabel dashboardName;
	private JPanel dashboardPanel;
}
