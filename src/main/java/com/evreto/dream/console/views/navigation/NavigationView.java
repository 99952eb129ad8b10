/*
 * Builds a navigation pane of four shadowed button columns, one each for monitoring, planning,
 * analysis and configuration, under localized headings. The constructor lays out the headings and
 * the empty columns, and prepareForDisplay then clears every column and refills it from the
 * perspectives, analysis types and dashboards enabled at that moment. handleDashboardUpdates
 * rebuilds only the monitoring column. Every button is made by createButton and appended with
 * tail. Navigation goes through the shared Navigator bean, which posts a bus event rather than
 * switching views itself. handleLocaleChange refreshes only the four headings, so button labels
 * keep the old language until the next prepareForDisplay.
 */
package com.evreto.dream.console.views.navigation;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.plaf.basic.ThemePainter;
import com.jidesoft.swing.JideButton;
import com.evreto.commons.utils.Environment;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.DashboardContext;
import com.evreto.dream.console.dashboard.DashboardManager;
import com.evreto.dream.console.dashboard.DashboardMode;
import com.evreto.dream.console.prefs.AnalysisPreferencesDialog;
import com.evreto.dream.console.prefs.DevicePreferencesDialog;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.analysis.AnalysisType;
import com.evreto.dream.imagemaker.ImageMaker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * <p>Implements a navigation pane which contains several columns of buttons
 * labeled using a textual label and an icon by which one can navigate
 * between the main perspectives of the application.</p>
 * 
 * <p>The columns group the perspectives into monitoring, planning,
 * analysis and configuration.</p>
 * 
 */
public class NavigationView extends javax.swing.JPanel
{
	
    /**
     * Fetched from the context in the constructor and used by every navigation button, popup item
     * and dashboard menu entry.
     */
    private Navigator navigator;
	private ButtonPanel monitoringPanel;
	private ButtonPanel planningPanel;
	private ButtonPanel analysisPanel;
	private ButtonPanel configPanel;
    private Insets insets;
	/**
	 * Reassigned in handleLocaleChange so that labels built later use the newly selected bundle.
	 */
	private Localizer i18n = Context.getBean(Localizer.class);
	private Images images = Context.getImages();
	/**
	 * The 18pt font shared by the column buttons and the libraries popup items, so both look the
	 * same.
	 */
	private Font buttonFont = new Font("Dialog", Font.PLAIN, 18);
	
    /**
     * Creates a new instance of the pane which contains multiple button
     * columns, all of them resizeable based on the width of their parent
     *
     */
    public NavigationView()
    {
        // Must run first because it creates panel1, which the four columns are added to below.
        initComponents();
        // Button margin used by createButton; it only has to be set before prepareForDisplay
        // creates the first button.
        insets = new Insets(10,16,10,16);
        navigator = Context.getBean(Navigator.class);
        CellConstraints cc = new CellConstraints();
        // One border instance is shared by all four columns: a gray shadow of size 15 at 0.15
        // opacity with corner size 30, drawn on every side.
        Border border = new DropShadowBorder(Color.gray, 15, 0.15f, 30, true, true, true, true);
        monitoringPanel = new ButtonPanel();
        monitoringPanel.setBorder(border);
        monitoringPanel.setOpaque(false);
        // One column at least 200px wide that grows with the parent, and sixteen default-height
        // rows for the buttons.
        monitoringPanel.setLayout(new FormLayout("200px:grow","15*(default), default"));
        // panel1 places the content columns at 1, 3, 5 and 7 (2, 4 and 6 are 1px gaps) and puts
        // them in row 3, below the headings and a 5dlu gap.
        panel1.add(monitoringPanel,cc.xy(1,3));
        planningPanel = new ButtonPanel();
        planningPanel.setForeground(Color.darkGray);
        planningPanel.setBorder(border);
        planningPanel.setOpaque(false);
        planningPanel.setLayout(new FormLayout("200px:grow","15*(default), default"));
        panel1.add(planningPanel,cc.xy(3,3));
        analysisPanel = new ButtonPanel();
        analysisPanel.setBorder(border);
        analysisPanel.setOpaque(false);
        analysisPanel.setLayout(new FormLayout("200px:grow","15*(default), default"));
        panel1.add(analysisPanel,cc.xy(5,3));
        configPanel = new ButtonPanel();
        configPanel.setOpaque(false);
        configPanel.setBorder(border);
        configPanel.setLayout(new FormLayout("200px:grow","15*(default), default"));
        panel1.add(configPanel,cc.xy(7,3));
    }
    
    /**
     * Update the shown buttons based on the available and enabled
     * perspectives and analysis types
     */
    public void prepareForDisplay()
    {
    	
    	// Monitoring
    	monitoringPanel.removeAll();
		// The column was just cleared, so repeated calls do not duplicate buttons; each
		// perspective overload silently skips disabled perspectives.
		addButton(monitoringPanel, Perspective.STATUS);
		addButton(monitoringPanel, Perspective.ACCUMULATIONS);
		addButton(monitoringPanel, Perspective.IO);
		addButton(monitoringPanel, Perspective.MYDEVICES);
		addButton(monitoringPanel, Perspective.MAP);
		addButton(monitoringPanel, Perspective.WEATHER);
		// Adds a separator and one button per dashboard, and adds nothing when no dashboards
		// exist.
		addDashboards();
    	
    	// Planning
		planningPanel.removeAll();
		addButton(planningPanel, Perspective.IRRIGATION);
		addButton(planningPanel, Perspective.FLUSHING);
		addButton(planningPanel, Perspective.WATERSOURCES);
		addButton(planningPanel, Perspective.SATELLITES);
		addButton(planningPanel, Perspective.GROUPS);
		addButton(planningPanel, Perspective.VIRTUAL_WM);
		addButton(planningPanel, Perspective.EVAPORATION);
		addButton(planningPanel, Perspective.ALARMS);
		if(Helper.isRainEnabled())
		{
			addButton(planningPanel, Perspective.RAINFROST);
		}
		// Counts the planning buttons actually added so far. At seven or more, the library
		// perspectives collapse into one button that opens a popup; otherwise they are listed
		// directly. For example, eight enabled perspectives give 8, which selects the popup, while
		// six enabled with rain off give 6, which lists them.
		if(planningPanel.getComponentCount() >= 7)
		{
			// This overload returns the button so the popup listener can be attached; the event is
			// passed so the popup can be placed over its source button.
			addButton(planningPanel, "NavigationView.libraries", "/fonts/fa-suitcase.16.90.90.90")
			.addActionListener(e -> librariesActionPerformed(e));
		} else
		{
			addButton(planningPanel, Perspective.PROGLIB);
			addButton(planningPanel, Perspective.CONDLIB);
			addButton(planningPanel, Perspective.FERTLIB);
			addButton(planningPanel, Perspective.FERTLIMITS);
			addButton(planningPanel, Perspective.RADIATION);
		}

		// Analysis
    	analysisPanel.removeAll();
    	addButton(analysisPanel, Perspective.EVENTLOG);
		addButton(analysisPanel, Perspective.REPORTS);
		// The analysis overload skips disabled types and navigates to the analysis perspective
		// with the type as context.
		addButton(analysisPanel, AnalysisType.Consumption);
		addButton(analysisPanel, AnalysisType.WaterBalance);
		addButton(analysisPanel, AnalysisType.IrrigationLog);
		addButton(analysisPanel, AnalysisType.RawData);
		addButton(analysisPanel, AnalysisType.Analog);
		// Added with no enabled check, so the settings entry always appears.
		addButton(analysisPanel, "tabs.ANALYSIS_SETTINGS", "/fonts/fa-cog.16.90.90.90",
				listener -> analysisSettingsActionPerformed());
		
		// Configuration
		configPanel.removeAll();
		// Like the settings entry, preferences is always shown and opens a dialog instead of
		// navigating.
		addButton(configPanel, "prefs.PREFERENCES", "/fonts/fa-cog.16.90.90.90", 
				listener -> preferencesActionPerformed());
		addButton(configPanel, Perspective.CONSTANTS);
		addButton(configPanel, Perspective.DEALERS);
		addButton(configPanel, Perspective.DATAACQUISITION);
		addButton(configPanel, Perspective.SYSTEM);
    	if(Context.canUseImageMaker())
    	{
	    	addButton(configPanel, "menu.tools.IMAGEMAKER", "/fonts/fa-paint-brush.16.90.90.90", 
	    			listener -> imageMakerActionPerformed());
    	}
		addButton(configPanel, Perspective.NAMES);
		addButton(configPanel, Perspective.GIS);
        
		// Refreshes panel1 after its columns have been rebuilt.
		panel1.updateUI();
    }
    
    /**
     * Called to update the module with new locale related data,
     * the column headers are rendered again based on the
     * newly selected language file
     */
    public void handleLocaleChange()
    {
        // Reloads the localizer before refreshing the heading texts from its bundle.
        i18n = Context.getBean(Localizer.class);
        initComponentsI18n();
    }
    
    /**
     * Repeats the monitoring part of prepareForDisplay with the same perspective sequence, so
     * changes to that list must be made in both places.
     */
    public void handleDashboardUpdates()
    {
    	monitoringPanel.removeAll();
    	
		addButton(monitoringPanel, Perspective.STATUS);
		addButton(monitoringPanel, Perspective.ACCUMULATIONS);
		addButton(monitoringPanel, Perspective.IO);
		addButton(monitoringPanel, Perspective.MYDEVICES);
		addButton(monitoringPanel, Perspective.MAP);
		addButton(monitoringPanel, Perspective.WEATHER);
		addDashboards();
    	
    	// Unlike prepareForDisplay, this updates this panel rather than panel1.
    	updateUI();
    }
    
    private void addButton(ButtonPanel container, AnalysisType analysisType)
    {
    	// Disabled analysis types produce no button.
    	if( ! Helper.isAnalysisEnabled(analysisType))
    	{
    		return;
    	}
    	
    	JideButton button = createButton(
    			images.getIconFor(analysisType, 24),
    			i18n.denum(analysisType));
		// The analysis type travels as navigation context, so one perspective serves every type.
		button.addActionListener(e -> navigator.navigate(Perspective.ANALYSIS, analysisType));
		container.tail(button);
    }
    
    private void addButton(ButtonPanel container, com.evreto.dream.console.Perspective perspective)
    {
    	// Disabled perspectives produce no button.
    	if(Helper.isPerspectiveEnabled(perspective))
    	{
	    	JideButton button = createButton(
	                images.getIconFor(perspective),
	                i18n.denum(perspective));
	    	button.addActionListener(e -> navigator.navigate(perspective));
	        container.tail(button);
    	}
    }
    
    /**
     * Adds the button with no enabled check and wires it to the given listener.
     */
    private JideButton addButton(ButtonPanel container, String labelKey, String iconKey, ActionListener listener)
    {
    	JideButton button = createButton(
                images.getIcon(iconKey, 24),
                i18n.getString(labelKey));
        button.addActionListener(listener);
        container.tail(button);
        return button;
    }

    /**
     * Adds the button without a listener; the caller attaches one to the returned button.
     */
    private JideButton addButton(ButtonPanel container, String labelKey, String iconKey)
    {
    	JideButton button = createButton(
                images.getIcon(iconKey, 24),
                i18n.getString(labelKey));
        container.tail(button);
        return button;
    }

    /**
     * Gives every button the same font, gray text, left alignment, margin, and green rollover and
     * pressed backgrounds.
     */
    private JideButton createButton(Icon icon, String label)
    {
    	JideButton button = new JideButton();
        button.setIcon(icon);
        button.setText(label);
        button.setFont(buttonFont);
        button.setForeground(Color.darkGray);
        button.setBackgroundOfState(ThemePainter.STATE_ROLLOVER, Colors.B_GREEN1);
        button.setBackgroundOfState(ThemePainter.STATE_PRESSED, Colors.B_GREEN2);
        button.setMargin(insets);
        button.setHorizontalAlignment(SwingConstants.LEFT);
        return button;
    }
    
    private void addDashboards()
    {
    	DashboardManager dbm = Context.getDashboardManager();
    	// An empty key array ends the method early, so no separator is left without dashboards
    	// below it.
    	String[] keys = dbm.getDashboards();
    	if(keys.length == 0)
    	{
    		return;
    	}
		monitoringPanel.tail(new JSeparator());
    	for(String key : keys)
    	{
    		// The dashboard name is looked up as a resource key, not shown as it is.
    		String label = dbm.getDashboard(key).getName();
	        JideButton button = createButton(
	        		images.getIcon("/fonts/fa-desktop.16.90.90.90", 24),
	                i18n.getString(label));
	    	// A normal click opens the dashboard in display mode, identified by its key.
	    	button.addActionListener(e -> {
	    		navigator.navigate(Perspective.DASHBOARD, new DashboardContext(DashboardMode.display, key));
	    	});
	    	button.addMouseListener(new MouseAdapter() {
	    		@Override
					public void mouseClicked(MouseEvent e)
	    		{
	    			// Right clicks also reach the action listener path, so this only adds the
	    			// context menu.
	    			if(Helper.isRightClick(e))
	    			{
	    	    		showDashboardContextMenu(button, key);
	    			}
	    		}
			});
			monitoringPanel.tail(button);
    	}
    	
    }
    
    private void showDashboardContextMenu(Component button, String key)
    {
    	JPopupMenu menu = new JPopupMenu();
    	
    	// Modify reopens the same dashboard in edit mode.
    	JMenuItem item = new JMenuItem(i18n.getString("common.MODIFY"));
    	item.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));
    	item.addActionListener(e -> navigator.navigate(Perspective.DASHBOARD, new DashboardContext(DashboardMode.edit, key)));
    	menu.add(item);

    	item = new JMenuItem(i18n.getString("common.REMOVE"));
    	item.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90", 16, Color.RED));
    	item.addActionListener(e -> {
    		// Removal happens only after confirmation. It deletes the dashboard from the manager
    		// and its button from the column, then repaints without a full rebuild.
    		if(Dialogs.confirm())
	    	{
	    		Context.getDashboardManager().remove(key);
	    		monitoringPanel.remove(button);
	    		monitoringPanel.repaint();
	    	}
    	});
    	menu.add(item);
    	
    	// The screen pointer location is converted to the button's coordinates so the menu opens
    	// at the cursor.
    	Point point = MouseInfo.getPointerInfo().getLocation();
    	SwingUtilities.convertPointFromScreen(point, button);
    	menu.show(button, point.x, point.y);
    }
    
    private void librariesActionPerformed(ActionEvent e)
    {
    	JPopupMenu menu = buildLibrariesMenu();
    	// The popup closes as soon as the pointer leaves it, which makes it behave like a hover
    	// menu.
    	menu.addMouseListener(new MouseAdapter() {
  		@Override
				public void mouseExited(MouseEvent e)
		    {
						menu.setVisible(false);
	  			}
    	});
    	Point point = MouseInfo.getPointerInfo().getLocation();
    	// Because the menu is shown at the source's origin (0,0), pointer coordinates relative to
    	// the source equal coordinates inside the menu.
    	SwingUtilities.convertPointFromScreen(point, (Component) e.getSource());
    	Component source = (Component) e.getSource();
    	menu.show(source, 0, 0);
    	try
    	{
    		// Finds the item under the pointer and fakes a mouse-enter on its first listener so
    		// that item is highlighted at once. A null result, a non-item component or no
    		// listeners throws, and the catch ignores that.
    		JMenuItem item = (JMenuItem) menu.findComponentAt(point);
    		MouseEvent event = new MouseEvent(source, 0, 0, 0, point.x, point.y, 1, false);
    		item.getMouseListeners()[0].mouseEntered(event);
    	} catch(Exception ex)
    	{
    		// ignored when no menu item is under the pointer
    	}
    }
    
    private void imageMakerActionPerformed()
    {
    	try {
	    	// The current device is written to a temporary file, and the ImageMaker is then
	    	// initialized from that file.
	    	File file = Environment.makeRandomTempFile();
	    	try (FileOutputStream out = new FileOutputStream(file))
	    	{
	    		// try-with-resources closes the stream before initialize reads the file.
	    		Context.getDevice().save(out);
	    	}
	    	ImageMaker.getInstance().initialize(file);
    	} catch(Exception ex)
    	{
    		// Any failure, from creating the file through initialization, is shown to the user
    		// rather than propagated.
    		ExceptionRenderer.display(ex);
    	}
    }

    private void analysisSettingsActionPerformed()
    {
    	// Opens for the current target; the dialog is not reused between clicks.
    	new AnalysisPreferencesDialog(Context.getCurrentTarget()).setVisible(true);
    }

    private void preferencesActionPerformed()
    {
    	// Device preferences likewise open for whatever target is current when clicked.
    	new DevicePreferencesDialog(Context.getCurrentTarget()).setVisible(true);
    }
    
    private JPopupMenu buildLibrariesMenu()
    {

    	JPopupMenu menu = new JPopupMenu();
    	// Local insets shadow the field and give the menu items no left margin.
    	Insets insets = new Insets(10,0,10,16);
		
    	// The program library item is always added; the four items below appear only when their
    	// perspective is enabled.
    	JMenuItem item = new JMenuItem(i18n.denum(Perspective.PROGLIB));
	    item.setMargin(insets);
	    item.setIcon(images.getIcon("/fonts/fa-thumb-tack.16.90.90.90", 24));
		item.setFont(buttonFont);
		item.setForeground(Color.darkGray);
		menu.add(item);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
		    {
				navigator.navigate(Perspective.PROGLIB);
    		}
    	});
		if(Helper.isPerspectiveEnabled(Perspective.CONDLIB))
		{
			item = new JMenuItem(i18n.denum(Perspective.CONDLIB));
		    item.setMargin(insets);
		    item.setIcon(images.getIcon("/fonts/fa-dot-circle-o.16.90.90.90", 24));
			item.setFont(buttonFont);
			item.setForeground(Color.darkGray);
			menu.add(item);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
			    {
					navigator.navigate(Perspective.CONDLIB);
	    		}
	    	});
		}
		if(Helper.isPerspectiveEnabled(Perspective.FERTLIB))
		{
			item = new JMenuItem(i18n.denum(Perspective.FERTLIB));
		    item.setMargin(insets);
		    item.setIcon(images.getIcon("/fonts/fa-leaf.16.90.90.90", 24));
			item.setFont(buttonFont);
			item.setForeground(Color.darkGray);
			menu.add(item);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
			    {
					navigator.navigate(Perspective.FERTLIB);
	    		}
	    	});
		}
		if(Helper.isPerspectiveEnabled(Perspective.FERTLIMITS))
		{
			item = new JMenuItem(i18n.denum(Perspective.FERTLIMITS));
		    item.setMargin(insets);
		    item.setIcon(images.getIcon("/fonts/fa-bookmark-o.16.90.90.90", 24));
			item.setFont(buttonFont);
			item.setForeground(Color.darkGray);
			menu.add(item);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
			    {
					navigator.navigate(Perspective.FERTLIMITS);
	    		}
	    	});
		}
		if(Helper.isPerspectiveEnabled(Perspective.RADIATION))
		{
			item = new JMenuItem(i18n.denum(Perspective.RADIATION));
		    item.setMargin(insets);
		    item.setIcon(images.getIcon("/fonts/wi-day-sunny.16.90.90.90", 24));
			item.setFont(buttonFont);
			item.setForeground(Color.darkGray);
			menu.add(item);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
			    {
					navigator.navigate(Perspective.RADIATION);
	    		}
	    	});
		}
		
		return menu;
    }

    private void initComponents()
    {

        panel1 = new JPanel();
        label3 = new JLabel();
        label8 = new JLabel();
        label5 = new JLabel();
        label6 = new JLabel();

        //======== this ========
        CellConstraints cc = new CellConstraints();
        setOpaque(false);
        // The outer layout centers panel1 in column 3, row 2, with glue around it and a 50px top
        // row.
        setLayout(new FormLayout(
            "$glue, $lcgap, default:grow, $glue",
            "50px, default, $glue, fill:default:grow, $glue, default"));

        //======== panel1 ========
        {
            panel1.setOpaque(false);
            // "3*(default:grow, 1px), default:grow" expands to seven columns: four growing ones
            // separated by 1px gaps.
            panel1.setLayout(new FormLayout(
                "3*(default:grow, 1px), default:grow",
                "default, 5dlu, fill:default:grow"));

            //---- label3 ----
            label3.setFont(new Font("Dialog", Font.BOLD, 22));
            label3.setForeground(Color.gray);
            label3.setIcon(null);
            // The headings sit in row 1, in the same odd columns as the button columns below them.
            panel1.add(label3, cc.xy(1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));

            //---- label8 ----
            label8.setFont(new Font("Dialog", Font.BOLD, 22));
            label8.setForeground(Color.gray);
            label8.setIcon(null);
            panel1.add(label8, cc.xy(3, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));

            //---- label5 ----
            label5.setFont(new Font("Dialog", Font.BOLD, 22));
            label5.setForeground(Color.gray);
            label5.setIcon(null);
            panel1.add(label5, cc.xy(5, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));

            //---- label6 ----
            label6.setFont(new Font("Dialog", Font.BOLD, 22));
            label6.setForeground(Color.gray);
            label6.setIcon(null);
            panel1.add(label6, cc.xy(7, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));
        }
        add(panel1, cc.xy(3, 2));

        // Called last so the labels already exist when their texts are set; handleLocaleChange
        // reuses it.
        initComponentsI18n();
    }
    
    private void initComponentsI18n()
    {
    	// ResourceBundle.getString throws MissingResourceException if a heading key is absent from
    	// the bundle.
    	ResourceBundle bundle = i18n.getBundle();
        
        //---- label3 ----
        label3.setText(bundle.getString("NavigationView.label3.text"));
        //---- label8 ----
        label8.setText(bundle.getString("NavigationView.label8.text"));
        //---- label5 ----
        label5.setText(bundle.getString("NavigationView.label5.text"));
        //---- label6 ----
        label6.setText(bundle.getString("NavigationView.label6.text"));
    }

    /**
     * Assigned only in initComponents; the constructor relies on panel1 existing once that call
     * returns.
     */
    private JPanel panel1;
    private JLabel label3;
    private JLabel label8;
    private JLabel label5;
    private JLabel label6;
   
}
