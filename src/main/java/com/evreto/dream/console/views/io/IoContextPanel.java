/*
 * Swing view that shows an IO map for the current target device, for a given set of line IDs, or
 * as a dashboard gadget driven by a GadgetConfig. prepareToDisplay builds the components once, and
 * populate then creates an IoMapPane from rows made by the IoMapBuilder bean and places it below a
 * control bar. activate subscribes the panel to event-bus topics and passes activation on to the
 * pane, so connectivity events rebuild the map only while the panel is active. The pane holds the
 * names and packing state; in gadget mode both are also written to the config params under "names"
 * and "pack".
 */
package com.evreto.dream.console.views.io;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Line;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Disposable;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.GadgetConfig;
import com.evreto.dream.console.dashboard.GadgetView;
import com.evreto.server.core.DeviceImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;

/**
 * The IO Context Panel View.
 */
public class IoContextPanel extends ConsoleView implements Disposable, GadgetView {


	private IoMapPane ioPane;
	/**
	 * Line IDs to show: null means the current target device, and an empty collection gives an
	 * empty map.
	 */
	private Collection<ID> lines;
	/**
	 * Tracks whether the event subscriptions and the pane are active; populate reads it to
	 * activate the replacement pane.
	 */
	private boolean active;
	/**
	 * Non-null only through the gadget constructor, where it makes names and packing come from
	 * stored values and hides the control bar widgets.
	 */
	private GadgetConfig config;


	/**
	 * Creates a new IoContextPanel.
	 */
	public IoContextPanel(Collection<ID> lines, boolean showNames) {
		this.lines = lines;
		prepareToDisplay();
		// The checkbox only exists after prepareToDisplay has run initComponents. populate has
		// already run by now and saw the checkbox unselected, so it runs again with the setting.
		namesCheckBox.setSelected(showNames);
		populate();
	}
	
	/**
	 * Creates a new gadget IO panel.
	 */
	public IoContextPanel(GadgetConfig config) {
		// Set before prepareToDisplay so that the first populate already reads "names" and "pack"
		// from the config.
		this.config = config;
		prepareToDisplay();
		JLabel title = new JLabel();
		title.setFont(new Font("Dialog", Font.BOLD, 16)); //$NON-NLS-1$
		title.setForeground(Color.GRAY);
		title.setText(i18n.denum(Perspective.IO));
		title.setIcon(images.getIcon("/fonts/ion4-ios-git-compare.16.90.90.90", 14)); //$NON-NLS-1$
		title.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				setupGadget();
			}
		});
		
		CellConstraints cc = new CellConstraints();
		// In gadget mode the pack toggle and names checkbox leave the control bar, and the title
		// takes column 1; their functions move to the popup that opens when the title is clicked.
		controlPanel.remove(packToggle);
		controlPanel.remove(namesCheckBox);
		controlPanel.add(title, cc.xy(1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
	}	

	/* (non-Javadoc)
	 * @see com.evreto.dream.console.ConsoleView#prepareToDisplay()
	 */
	@Override
	public void prepareToDisplay() {
		// Later calls skip building and only re-activate; activate ignores a request for the state
		// it is already in.
		if (prepared) {
			activate(true);
			return;
		}
		initComponents();
		initIcons();
		// Runs while active is still false, so the first pane is created inactive and is switched
		// on by the activate call that follows.
		populate();
		prepared = true;
		activate(true);
	}
	
	/* (non-Javadoc)
	 * @see com.evreto.dream.console.ConsoleView#activate(boolean)
	 */
	@Override
	public void activate(boolean activate) {
		if (active==activate) return;
		// Registers the annotated handleConnectivity subscription with the event bus; unprocess
		// removes it, so an inactive panel does not rebuild on those topics.
		if (activate) AnnotationProcessor.process(this);
		else AnnotationProcessor.unprocess(this);
		ioPane.activate(activate);
		active = activate;
	}

	/* (non-Javadoc)
	 * @see com.evreto.dream.console.ConsoleView#dispose()
	 */
	@Override
	public void dispose() {
		// Deactivates only the pane; the active flag and the event subscriptions are left
		// unchanged.
		ioPane.activate(false);
	}

	/* (non-Javadoc)
	 * @see com.evreto.dream.console.ConsoleView#handleLocaleChange(java.lang.String, java.util.Locale)
	 */
	@Override
	public void handleLocaleChange(String topic, Locale locale) {
		this.initComponentsI18n();
	}
	
	/* (non-Javadoc)
	 * @see com.evreto.dream.console.dashboard.GadgetView#setupGadget()
	 */
	@Override
	public void setupGadget() {
		JPopupMenu menu = new JPopupMenu();
		
		JCheckBoxMenuItem fitem = new JCheckBoxMenuItem(i18n.getString("IoContextPanel.namesCheckBox.text")); //$NON-NLS-1$
		fitem.setFont(fitem.getFont().deriveFont(Font.PLAIN));
		// Both items start from the pane's current state rather than the config, so the popup
		// reflects what is displayed.
		fitem.setSelected(ioPane.isUseNames());
		fitem.addActionListener(event->toggleShowNames());
		menu.add(fitem);
		
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(i18n.getString("IoContextPanel.packToggle.text")); //$NON-NLS-1$
		item.setFont(fitem.getFont().deriveFont(Font.PLAIN));
		item.setSelected(ioPane.isPacked());
		item.addActionListener(event->packToggleActionPerformed(event));
		menu.add(item);
		
		// The pointer's screen position is converted to controlPanel coordinates so the menu opens
		// where the title was clicked.
		Point point = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(point, controlPanel);
		menu.show(controlPanel, point.x, point.y);
	}
	
	/* (non-Javadoc)
	 * @see com.evreto.dream.console.dashboard.GadgetView#getGadgetConfig()
	 */
	@Override
	public GadgetConfig getGadgetConfig() {
		return config;
	}
	
	/**
	 * Handle device connection event.
	 */
	@EventTopicPatternSubscriber(topicPattern="TARGET_CONNECTION|IMAGE_RELOADED|CHANGE_TARGET")
	public void handleConnectivity(String topic, Object event) {
		// Each of the three topics rebuilds the whole map from the current device image.
		populate();
	}

	/**
	 * Determine if user actively wants to view names.
	 */
	public boolean isShowNames() {
		// Gadget mode reads the stored "names" flag and defaults to false; otherwise the checkbox
		// state decides.
		return config!=null ? config.getBoolean("names", false) : namesCheckBox.isSelected(); //$NON-NLS-1$
	}
	
	/**
	 * Toggle show names.
	 */
	public void toggleShowNames() {
		ioPane.toggleNames();
		// Stores the pane's resulting state rather than negating the old config value, so the
		// config always matches the pane.
		if (config != null)
			config.getParams().put("names", Boolean.toString(ioPane.isUseNames())); //$NON-NLS-1$
	}
	
	private void packToggleActionPerformed(ActionEvent e) {
		ioPane.togglePacking();
		if (config != null)
			config.getParams().put("pack", Boolean.toString(ioPane.isPacked())); //$NON-NLS-1$
	}

	private void namesCheckBoxActionPerformed(ActionEvent e) {
		// Flips the pane instead of reading the checkbox, so it depends on populate having created
		// the pane with the checkbox's state.
		ioPane.toggleNames();
	}
	
	private void populate() {
		// Each call replaces the pane; the old one is deactivated before removal so it stops
		// listening.
		if (ioPane != null) {
			if (active) ioPane.activate(false);
			remove(ioPane);
		}
		IoMapBuilder builder = Context.getBean(IoMapBuilder.class);
		List<IoMapRow> rows = Lists.newArrayList();
		if (lines == null)
			rows = builder.buildForDevice(Context.getCurrentTarget(), isShowNames());
		else if (!lines.isEmpty()) {
			// The device is taken from the first line, and all given lines are treated as
			// belonging to it.
			ID did = lines.iterator().next().getDeviceID();
			DeviceImage image = Context.getImage(did);
			int nofLines = image!=null ? image.getObjects(Line.class).size() : 0;
			// If the image is missing, a warning is logged and the map stays empty. If the number
			// of given IDs equals the device's line count, the full device map is built, which
			// also has every central site, source and grouped row. For example, 4 IDs on a 4-line
			// device use buildForDevice, while 3 of 4 use buildForLines.
			if (image == null)
				Logger.getLogger(getClass()).warn(String.format("Failed to get device '%s'", did)); //$NON-NLS-1$
			else if (nofLines == lines.size())
				rows =  builder.buildForDevice(did, namesCheckBox.isSelected());
			else
				rows =  builder.buildForLines(lines, namesCheckBox.isSelected());
		}
		// The model's names flag comes from gadget config, or from the checkbox outside a gadget.
		boolean names = isShowNames();
		ioPane = new IoMapPane(new IoMapModel(rows, names));
		CellConstraints cc = new CellConstraints();
		// Cell (2,4) is the fill:default:grow row, so the map takes the remaining height below the
		// control bar at (2,2).
		add(ioPane, cc.xy(2, 4));
		if (active) ioPane.activate(true);
		
		// After a child is swapped at runtime, validate and repaint are needed for the new pane to
		// be laid out and drawn.
		validate();
		repaint();	
		
		// Toggling once applies the stored or pressed packed setting to the new pane. It also
		// writes the pane's resulting state back to config.
		if (config!=null ? config.getBoolean("pack", false) : packToggle.isSelected()) //$NON-NLS-1$
			packToggleActionPerformed(null);
	}

	private void initIcons() {
		packToggle.setIcon(images.getIcon("/fonts/fa-arrows-h.16.90.90.90")); //$NON-NLS-1$
	}
	
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		controlPanel = new JPanel();
		packToggle = new JToggleButton();
		namesCheckBox = new JCheckBox();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"5dlu, default:grow, 5dlu", //$NON-NLS-1$
			"5dlu, default, $rgap, fill:default:grow, 5dlu")); //$NON-NLS-1$

		//======== controlPanel ========
		{
			// Column 1 holds the pack toggle, or the title in gadget mode, and column 3 holds the
			// names checkbox.
			controlPanel.setLayout(new FormLayout(
				"default, $lcgap, default", //$NON-NLS-1$
				"default")); //$NON-NLS-1$

			//---- packToggle ----
			packToggle.setName("packToggle"); //$NON-NLS-1$
			packToggle.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					packToggleActionPerformed(e);
				}
			});
			controlPanel.add(packToggle, cc.xy(1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));

			//---- namesCheckBox ----
			namesCheckBox.setName("namesCheckBox"); //$NON-NLS-1$
			namesCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					namesCheckBoxActionPerformed(e);
				}
			});
			controlPanel.add(namesCheckBox, cc.xy(3, 1));
		}
		add(controlPanel, cc.xy(2, 2));
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
		initComponentsI18n();
	}

	private void initComponentsI18n() {
		// Reads the texts again from the current bundle, so handleLocaleChange can call it once
		// initComponents has created the widgets.
		ResourceBundle bundle = i18n.getBundle();
		packToggle.setText(bundle.getString("IoContextPanel.packToggle.text")); //$NON-NLS-1$
		namesCheckBox.setText(bundle.getString("IoContextPanel.namesCheckBox.text")); //$NON-NLS-1$
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel controlPanel;
	private JToggleButton packToggle;
	private JCheckBox namesCheckBox;
	// JFormDesigner - End of variables declaration  //GEN-END:variables

}
