/*
 * Lays out an alarms panel and an events panel side by side in a horizontal split pane.
 * prepareToDisplay builds the layout only once and afterwards just reactivates, while activate and
 * locale changes are passed on to both panels.
 */
package com.evreto.dream.console.views.alarmlog;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideSplitPane;
import com.evreto.dream.console.ConsoleView;

import java.util.Locale;

import javax.swing.JPanel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class AlarmLogView extends ConsoleView  {

	private AlarmsPanel leftPanel;
   private EventsPanel rightPanel;
	private JPanel panel2;
	private JideSplitPane splitPane;

	@Override
	public void prepareToDisplay() {
		// Later calls only reactivate, so components are never built twice.
		if (prepared) {
         activate(true);
			return;
		}
		initComponents();

		splitPane.setOrientation(JideSplitPane.HORIZONTAL_SPLIT);
		splitPane.setInitiallyEven(false);
		splitPane.setProportionalLayout(true);

      leftPanel = new AlarmsPanel(true);
      rightPanel = new EventsPanel();

		splitPane.addPane(leftPanel);
		splitPane.addPane(rightPanel);
		// One proportion for two panes gives the alarms pane 35% of the width.
		splitPane.setProportions(new double[] {0.35});

		prepared = true;
      activate(true);
	}

   @Override
   public void activate(boolean activate) {
      if (activate) {
         AnnotationProcessor.process(this);
      }
      else {
         AnnotationProcessor.unprocess(this);
      }

      // Needs prepareToDisplay to have run, since the panels are created there.
      leftPanel.activate(activate);
      rightPanel.activate(activate);
   }

   @Override
   @EventTopicSubscriber(topic="CHANGE_LOCALE")
   public void handleLocaleChange(String topic, Locale locale) {
      leftPanel.handleLocaleChange(topic, locale);
      rightPanel.handleLocaleChange(topic, locale);
   }


	private void initComponents() {
		panel2 = new JPanel();
		splitPane = new JideSplitPane();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"5dlu, default:grow, 5dlu",
			"$rgap, fill:default:grow, 5dlu"));

		//======== panel2 ========
		{
			panel2.setLayout(new FormLayout(
				"default:grow",
				"fill:default:grow"));

			//---- splitPane ----
			splitPane.setShowGripper(true);
			panel2.add(splitPane, cc.xy(1, 1));
		}
		add(panel2, cc.xy(2, 2));
	}
}
