package com.evreto.dream.console.views.navigation;

import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.DashboardContext;
import com.evreto.dream.console.dashboard.DashboardManager;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.NavigationEvent;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Initializable;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * <p>Implements a controller responsible for managing the navigation state
 * between the different perspectives.</p>
 * 
 * <p>This controller tracks the order of perspective switches
 * and so enables back/forward functionality.</p>
 * 
 * <p>Furthermore, if a specific view wants to navigate the UI it should
 * do so through this controller such that the navigation workflow is
 * kept up.</p>
 */
public class Navigator implements Initializable
{
	
	/**
	 * These are the perspectives visited, in order. current indexes the active entry and is -1
	 * while the history is empty.
	 */
	private List<Perspective> history;
	private int current = -1;
    private Logger log = Logger.getLogger(getClass());

    @Override
    public void initialize() throws DreamException
    {
		// history exists only after initialize, so other methods must not be called before it.
		history = new ArrayList<>();
        AnnotationProcessor.process(this);
    }

    @Override
    public void terminate() throws com.evreto.server.core.DreamException
    {
        AnnotationProcessor.unprocess(this);
    }
    
    /**
     * Return the current perspective
     * @return The current perspective
     */
    public Perspective getCurrent()
    {
    	// With no history yet, WELCOME is reported as the current perspective.
    	if(current < 0)
    	{
    		return Perspective.WELCOME;
    	}
		return history.get(current);
    }
    
    /**
     * Return the next perspective after the current perspective
     * based on the navigation workflow as kept by this class
     * @return The next perspective, otherwise null if none
     */
    public Perspective getNext()
    {
    	if(current + 1 >= history.size())
    	{
    		return null;
    	}
		return history.get(current + 1);
    }
    
    /**
     * Return the previous perspective before the current perspective
     * based on the navigation workflow as kept by this class
     * @return The previous perspective, otherwise null if none
     */
    public Perspective getPrev()
    {
    	if(current - 1 < 0)
    	{
    		return null;
    	}
		return history.get(current - 1);
    }
    
    /**
     * Navigates back based on the navigation workflow that is kept
     * and as long as there is perspective on which to navigate
     */
    public void back()
    {
    	if(current <= 0)
    	{
    		return;
    	}
		// The index moves before navigating. If the resulting CHANGE_PERSPECTIVE reaches
		// handlePerspectiveChange, p then equals getCurrent() and is not recorded a second time.
		current--;
    	navigate(history.get(current));
    }
    
    /**
     * Navigates forward based on the navigation workflow that is kept
     * and as long as there is perspective on which to navigate
     */
    public void forward()
    {
    	if(current + 1 >= history.size())
    	{
    		return;
    	}
		// The index moves before navigating, for the same reason as in back().
		current++;
    	navigate(history.get(current));
    }
    
    /**
     * Navigates to the home perspective
     */
    public void home()
    {
    	DashboardManager dbm = Context.getDashboardManager();
    	
    	if(dbm.hasHome())
    	{
	    	dbm.setHomeActive();
			navigate(Perspective.DASHBOARD, new DashboardContext());
    	} else
    	{
        	dbm.setActiveDashboardKey("");
    		navigate(Perspective.WELCOME);
    	}
    }
    
    /**
     * Resets the navigation workflow
     */
    public void reset()
    {
    	// After a reset, the next perspective change becomes entry 0 again.
    	current = -1;
		history.clear();
    }
    
    /**
     * Navigate to a specific perspective without perspective context
     * @param perspective The perspective
     */
    public void navigate(Perspective perspective)
    {
    	Context.MDC();
    	BusEvents.pulse(perspective);
    }
    
    /**
     * Navigate to a specific perspective with perspective context
     * such as analysis type or dashboard context
     * @param perspective The perspective
     * @param context A perspective specific context
     */
    public void navigate(Perspective perspective, Object context)
    {
    	Context.MDC();
    	BusEvents.pulse(new NavigationEvent(perspective, context));
    }

    @EventTopicSubscriber(topic="CHANGE_PERSPECTIVE")
	public void handlePerspectiveChange(String topic, Perspective p)
	{
    	Context.MDC();
    	log.info(String.format("navigated to %s, current target is %s", p, Helper.id2dispay(Context.getCurrentTarget(), true)));
    	// The first change is always recorded, even WELCOME.
    	if(history.isEmpty())
		{
			history.add(p);
			current = 0;
			return;
		}
		// Repeats of the current perspective and any WELCOME after the first entry are not
		// recorded.
		if(getCurrent() == p || p == Perspective.WELCOME)
		{
			return;
		}
		if(p == Perspective.DASHBOARD)
		{
			DashboardManager dbm = Context.getDashboardManager();
			// Showing the home dashboard is not recorded.
			if(dbm.isHomeActive())
			{
				return;
			}
		}
		// Entries after current are kept and shifted, not dropped. For example, with [A, B, C] and
		// current 0, navigating to D gives [A, D, B, C] with current 1.
		history.add(++current, p);
	}

	public boolean canGoForward()
	{
		// With an empty history, current is -1, which equals size - 1, so this returns false.
		return current != (history.size() - 1);
	}

	public boolean canGoBack()
	{
		return current > 0;
	}
}
