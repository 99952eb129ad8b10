/*
 * Hosts one console view at a time in a single grid cell and switches views on NAVIGATION events.
 * prepare must run after construction: it fetches the view factory and dashboard manager, shows
 * either the dashboard or the welcome view, and only then subscribes to the bus. navigate asks the
 * current view to yield, prepares the next one, swaps them while saving the old view's session
 * state and restoring the new one's, then announces the perspective change. terminate saves the
 * view on display and unsubscribes.
 */
package com.evreto.dream.console;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.DashboardManager;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.LayoutEvent;
import com.evreto.dream.console.events.NavigationEvent;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Helper;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.border.Border;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.jdesktop.swingx.border.DropShadowBorder;

public class Workspace extends JPanel {

	private Logger								log = Logger.getLogger(getClass());
	private ConsoleView							currentView;
	private ConsoleView							nextView;
	private ConsoleViewFactory					viewFactory;
	private DashboardManager					dashboardManager;
	private CellConstraints						cc = new CellConstraints();
	/**
	 * One shared drop-shadow border, removed and restored by layout events.
	 */
	private Border								border = new DropShadowBorder(Color.black, 10, 0.25f, 20, true, true, true, true);

	public Workspace() {
		initComponents();
		setBorder(border);
	}

	public void prepare() {
		viewFactory = Context.getBean(ConsoleViewFactory.class);
		dashboardManager = Context.getBean(DashboardManager.class);
		dashboardManager.initialize();
		// The first view is the dashboard only when the dashboard manager reports home active;
		// otherwise it is the welcome screen.
		currentView = viewFactory.getView(dashboardManager.isHomeActive() ? Perspective.DASHBOARD:Perspective.WELCOME);
		currentView.prepareToDisplay();
		add(currentView, cc.xy(1,1));
		AnnotationProcessor.process(this);
	}

	public void terminate() {
		if (currentView != null) {
			currentView.saveAndYield(null, false);
			remove(currentView);
			Context.getSessionStorage().save(currentView);
		}
		dashboardManager.terminate();
		AnnotationProcessor.unprocess(this);
		log.trace("terminated");
	}

	@EventTopicSubscriber(topic="NAVIGATION")
	public void handleNavigationEvent(String topic, Object e) {
		// A bare Perspective navigates without context; a NavigationEvent supplies one; any other
		// payload is ignored.
		if (e instanceof Perspective) {
			navigate((Perspective)e, null);
		} else if (e instanceof NavigationEvent) {
			NavigationEvent event = (NavigationEvent)e;
			navigate(event.getPerspective(), event.getContext());
		}
	}

	@EventTopicSubscriber(topic="UPDATE_LAYOUT")
	public void handleExpansion(String topic, LayoutEvent event) {
		setBorder(event.isShowWorkspaceBorder() ? border:null);
		if (currentView != null) {
			currentView.updateUI();
		}
	}

	public void navigate(Perspective perspective, Object context) {
		nextView = viewFactory.getView(perspective);
		if (nextView == null) return;
		// The factory returned the instance already shown, so nothing is swapped: with a context
		// the view handles it and the change is still announced, and without one the call does
		// nothing.
		if (nextView == currentView) {
			if (context != null) {
				currentView.handleNavigationContext(context);
				BusEvents.pulse(Topics.CHANGE_PERSPECTIVE, perspective); //here even if unchanged
			}
			return;
		}
		// The current view can veto leaving, in which case nothing changes.
		if (!currentView.yield(perspective)) return;
		try {
			Helper.mouseCursorWait();
			nextView.prepareToDisplay();
			Helper.mouseCursorNormal();
		} catch (Exception e) {
			Helper.mouseCursorNormal();
			String message = "Failed to initialize view "+perspective;
			log.error(message, e);
			ExceptionRenderer.display(e);
			return;
		}
		currentView.activate(false);
		remove(currentView);
		Context.getSessionStorage().save(currentView);
		validate();
		// Restoring happens before the context is applied below, so the context acts on the
		// restored state.
		Context.getSessionStorage().restore(nextView);
		add(nextView, cc.xy(1,1));
		currentView = nextView;
		if (context != null) {
			currentView.handleNavigationContext(context);
		}
		updateUI();
		BusEvents.pulse(Topics.CHANGE_PERSPECTIVE, perspective);
	}

	/**
	 * Tells callers whether the current view agrees to give way, asked as if moving to the welcome
	 * screen.
	 */
	public boolean yieldCurrentView() {
		return currentView.yield(Perspective.WELCOME);
	}

	private void initComponents() {
		setLayout(new FormLayout("default:grow", "fill:default:grow"));
	}


}
