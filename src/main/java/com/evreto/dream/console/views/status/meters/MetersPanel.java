/*
 * Holds a water-meter panel and a fert-meter panel as two tabs and passes activation on to both.
 * prepareToDisplay builds the tabs once, subscribes this panel for locale changes and activates
 * the children; later calls only reactivate. A locale change re-adds the same two child panels
 * with titles fetched again from i18n.
 */
package com.evreto.dream.console.views.status.meters;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideTabbedPane;
import com.evreto.dream.console.ConsoleView;

import java.util.Locale;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

@SuppressWarnings("serial")
public class MetersPanel extends ConsoleView {
	private ConsoleView wpanel;
	private ConsoleView fpanel;

    
	public MetersPanel() {
		prepareToDisplay();
	}

	@Override
	public void prepareToDisplay() {
		if (prepared) {
			activate(true);
			return;
		}
		
		initComponents();
		// This subscription is made once and is not touched by activate, so the locale handler
		// stays subscribed after activate(false).
		AnnotationProcessor.process(this);

		tabbedPane.setTabPlacement(JideTabbedPane.TOP);
		tabbedPane.setTabShape(JideTabbedPane.SHAPE_ECLIPSE3X);
		tabbedPane.setTabResizeMode(JideTabbedPane.RESIZE_MODE_FIT);
		tabbedPane.setUseDefaultShowIconsOnTab(false);
		tabbedPane.setShowIconsOnTab(true);
		tabbedPane.setBoldActiveTab(true);

		// Neither child is activated by its no-argument constructor, so the activate(true) call at
		// the end of this method is what starts their models.
		wpanel = new WatermetersPanel();
		fpanel = new FertmetersPanel();
		tabbedPane.addTab(i18n.getString("tabs.WMS"),
				images.getIcon("/fonts/wi-barometer.16.90.90.90"),
				wpanel);

		tabbedPane.addTab(i18n.getString("tabs.FMS"),
				images.getIcon("/fonts/fa-clock-o.16.0.100.0"),
				fpanel);

		prepared = true;
		activate(true);
	}

	@Override
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		// Both tabs are re-added in the original order, so the water meters stay at index 0 and
		// the fert meters at index 1.
		tabbedPane.removeAll();
		tabbedPane.addTab(i18n.getString("tabs.WMS"),
				images.getIcon("/fonts/wi-barometer.16.90.90.90"),
				wpanel);

		tabbedPane.addTab(i18n.getString("tabs.FMS"),
				images.getIcon("/fonts/fa-clock-o.16.0.100.0"),
				fpanel);
	}

	@Override
	public void activate(boolean activate) {
		// Guards against calls that arrive before the child panels exist.
		if (!prepared) return;
		
		wpanel.activate(activate);
		fpanel.activate(activate);
	}

	/**
	 * The cast holds because fpanel is only ever assigned a FertmetersPanel in prepareToDisplay.
	 */
	public void setShowNames(boolean showNames) {
		((FertmetersPanel) fpanel).setShowNames(showNames);
	}

	private void initComponents() {
		tabbedPane = new JideTabbedPane();
		CellConstraints cc = new CellConstraints();

		setLayout(new FormLayout(
				"$rgap, default:grow, $rgap", 
				"$rgap, fill:default:grow, $rgap"
			));

		add(tabbedPane, cc.xy(2, 2));

	}

	private JideTabbedPane tabbedPane;

}
