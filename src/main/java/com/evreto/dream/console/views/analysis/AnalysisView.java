/*
 * A tabbed container that builds one child view per available analysis kind and keeps the tabs in
 * step with the current target. Tabs are added in the same order as the entries of the views map,
 * and the selection listener, selectTab and the restore in populate map a tab index to its
 * AnalysisType through that order. The last chosen kind is stored in client preferences and
 * restored on rebuild. Target and locale events, delivered while the view is subscribed, trigger
 * reload, which may schedule populate on the Swing event thread to rebuild the tabs when optional
 * analyses appear or disappear.
 */
package com.evreto.dream.console.views.analysis;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideTabbedPane;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.AnalysisDrillContext;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.analysis.ilog.IrrigationLogView;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class AnalysisView extends ConsoleView {
    
	private Logger log = Logger.getLogger(getClass());
	private ImageHelper imageHelper = Context.getImageHelper();
	/**
	 * The target the current tab set was built for; reload compares it with the context target to
	 * detect a change.
	 */
	private ID lastTarget = Context.getCurrentTarget();
	private AnalysisType lastType = AnalysisType.None;
	/**
	 * Insertion order matches tab order, and index lookups into keySet depend on that.
	 */
	private Map<AnalysisType, ConsoleView> views = Maps.newLinkedHashMap();

    
    
    /**
     * Constructor for new class instances.
     */
    public AnalysisView() {
        // Registers the @EventTopicSubscriber methods with the event bus; activate(false)
        // unregisters them.
        AnnotationProcessor.process(this);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void prepareToDisplay() {
    	if (prepared) {
    		activate(true);
    		return;
    	}
    	initComponents();
    	// Restores the tab remembered from an earlier session; the stored value must be a constant
    	// name, or valueOf throws.
    	this.lastType = AnalysisType.valueOf(ClientPrefs.getProperty("lastAnalysisTab", AnalysisType.None.name()));
    	
    	tabbedPane.setTabPlacement(JideTabbedPane.TOP);
    	tabbedPane.setTabShape(7);
    	tabbedPane.setTabResizeMode(2);
    	tabbedPane.setUseDefaultShowIconsOnTab(false);
    	tabbedPane.setShowIconsOnTab(true);
    	tabbedPane.setBoldActiveTab(true);
    	tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				int index = tabbedPane.getSelectedIndex();
				// The index is looked up in the insertion-ordered keys, so it names the kind shown
				// in that tab. The choice is saved so a later rebuild or session reopens it.
				if (index >=0 && !views.isEmpty()) {
					lastType = Lists.newArrayList(views.keySet()).get(index);
					views.get(lastType).setInFocus(true);
					log.info(String.format("Navigated to '%s' analysis", lastType));
					ClientPrefs.putProperty("lastAnalysisTab", lastType.name());
				}
			}
		});
    	
    	populate();
    	prepared = true;
    }
    
    private void checkViews() {
    	// Repopulates when the presence of the water balance tab no longer matches whether the
    	// target has water balance sensors: the tab exists but sensors are gone, or sensors exist
    	// but the tab does not.
    	if (views.containsKey(AnalysisType.WaterBalance)==imageHelper.getWaterBalanceSensors(this.lastTarget).isEmpty()) {
    		populate();
    		return;
    	}
    	// Same mismatch check for the analog tab against whether the image contains sensors.
    	if (views.containsKey(AnalysisType.Analog)!=Helper.imageContains(Sensor.class)) {
    		populate();
    		return;
    	}
    }
    
    private void populate() {
    	// Old child views are deactivated before being dropped so they stop receiving events.
    	for (ConsoleView view : views.values()) {
    		view.activate(false);
    	}
    	views.clear();
       	tabbedPane.removeAll();
    	remove(tabbedPane);
    	ConsoleView view;

    	view = new ConsumptionAnalysisPanel();
    	view.prepareToDisplay();
    	// Consumption is always the first tab; raw data and irrigation log are always present,
    	// while water balance and analog depend on the target.
    	tabbedPane.addTab(i18n.denum(AnalysisType.Consumption), images.getIconFor(AnalysisType.Consumption, 16), view);
    	tabbedPane.setComponentAt(views.size(), view);
    	views.put(AnalysisType.Consumption, view);
    	
    	if (!imageHelper.getWaterBalanceSensors(this.lastTarget).isEmpty()) {
	    	view = new WaterBalancePanel();
	    	view.prepareToDisplay();
	    	tabbedPane.addTab(i18n.denum(AnalysisType.WaterBalance), images.getIconFor(AnalysisType.WaterBalance, 16), view);
	    	views.put(AnalysisType.WaterBalance, view);
    	}
    	view = new IrrigationLogView();
    	view.prepareToDisplay();
    	tabbedPane.addTab(i18n.denum(AnalysisType.IrrigationLog), images.getIconFor(AnalysisType.IrrigationLog, 16), view);
    	views.put(AnalysisType.IrrigationLog, view);
    	
    	view = new IrrigationAnalysisPanel();
    	view.prepareToDisplay();
    	tabbedPane.addTab(i18n.denum(AnalysisType.RawData), images.getIconFor(AnalysisType.RawData, 16), view);
    	views.put(AnalysisType.RawData, view);
    	
    	if (Helper.imageContains(Sensor.class)) {
	    	view = new SensorAnalysisPanel();
	    	view.prepareToDisplay();
	    	tabbedPane.addTab(i18n.denum(AnalysisType.Analog), images.getIconFor(AnalysisType.Analog, 16), view);
	    	views.put(AnalysisType.Analog, view);
    	}
    	
    	CellConstraints cc = new CellConstraints();
    	add(tabbedPane, cc.xy(1, 1));
    	
		// lastType gives -1 when its tab is absent and 0 for the first tab, which is already
		// selected after adding, so only later tabs need an explicit selection.
		int sel = Lists.newArrayList(views.keySet()).indexOf(lastType);
		if (sel>0) {
			tabbedPane.setSelectedIndex(sel);
		}
    }
    

	/**
     * {@inheritDoc}
     */
    @Override
    public void activate(boolean active) {
    	log.debug("activate:" + active);
        if (active) {
            AnnotationProcessor.process(this);
            // When a rebuild has been scheduled, the current children are not activated, because
            // populate will replace them.
            if (reload(false)) {
            	return;
            }
        } else {
            AnnotationProcessor.unprocess(this);
        }
        // Pass the activation on to the child views
        for (ConsoleView view : views.values()) {
        	view.activate(active);
        }
        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
	public void handleNavigationContext(Object context){
    	if (context instanceof AnalysisType) {
    		AnalysisType type = (AnalysisType)context;
    		// A navigation request can arrive before the view was ever shown, so it is prepared
    		// first; checkViews then makes sure the requested tab exists.
    		if (!prepared) 
    			prepareToDisplay();
    		checkViews();
    		selectTab(type);
    	} else
    	if (context instanceof AnalysisDrillContext) {
    		AnalysisDrillContext drill = (AnalysisDrillContext)context;
    		AnalysisType type = drill.getAnalysisType();
    		if (!prepared) 
    			prepareToDisplay();
    		checkViews();
    		selectTab(type);
    		// The drill's inner context goes to the chosen child view; the type must have a tab,
    		// otherwise get returns null.
    		views.get(type).handleNavigationContext(drill.getContext());
    	}
	}
    
    @Override
    @EventTopicSubscriber(topic="CHANGE_LOCALE")
    public void handleLocaleChange(String topic, Locale locale) {
    	// Inverting the map lets each tab component be traced back to its kind so its title can be
    	// re-localized.
    	Map<ConsoleView, AnalysisType> inversed = Maps.newHashMap();
    	for (Map.Entry<AnalysisType, ConsoleView> entry : views.entrySet()) {
    		inversed.put(entry.getValue(), entry.getKey());
    	}
    	for (int idx=0; idx<tabbedPane.getTabCount(); idx++) {
    		AnalysisType type = inversed.get(tabbedPane.getComponentAt(idx));
    		tabbedPane.setTitleAt(idx, i18n.denum(type));
    	}
    	// The force flag only matters if the target has also changed, because reload returns early
    	// while lastTarget still matches the context.
    	reload(true);
    }


    @EventTopicSubscriber(topic="CHANGE_TARGET")
    public void handleTargetSelection(String topic, ID id) {
	    // reload already records a changed target itself; the assignment afterwards keeps
	    // lastTarget current either way.
	    reload(false); 	
    	this.lastTarget = Context.getCurrentTarget();
    }

    private void selectTab(AnalysisType type) {
    	if (!views.isEmpty()) {
    		List<AnalysisType> list = Lists.newArrayList(views.keySet());
    		tabbedPane.setSelectedIndex(list.indexOf(type));
    	}
    }
    
    /**
     * Returns whether a rebuild was scheduled. An unchanged target returns false at once.
     * Otherwise a rebuild happens when forced or when the enabled state of water balance or analog
     * analysis differs from the current tabs, and populate runs later on the Swing event thread.
     */
    private boolean reload(boolean force) {
    	if (Context.isCurrentTarget(lastTarget))
    		return false;
    	this.lastTarget = Context.getCurrentTarget();
    	
    	boolean reload = force;
    	// if features changed, repopulate tabs
    	// check only for items we replace
    	if(Helper.isAnalysisEnabled(AnalysisType.WaterBalance) != views.containsKey(AnalysisType.WaterBalance)) {
    		reload = true;
    	} else
    	if(Helper.isAnalysisEnabled(AnalysisType.Analog) != views.containsKey(AnalysisType.Analog)) {
    		reload = true;
    	}
    	if (reload) {
    		SwingUtilities.invokeLater(new Runnable () {
				@Override
				public void run() {
					populate();
				}});
    	}
    	return reload;
    }
    
    
    
    private JideTabbedPane tabbedPane;

	/**
	 * Sets up a single growing cell holding the tabbed pane; populate removes and re-adds the pane
	 * in that same cell.
	 */
	private void initComponents() {

		tabbedPane = new JideTabbedPane();

		CellConstraints cc = new CellConstraints();
		setLayout(new FormLayout(
			"default:grow",
			"fill:default:grow"));
		add(tabbedPane, cc.xy(1, 1));
	}



}
