package com.evreto.dream.console;

import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;

import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Console view.
 * Consists of a model and a GUI view.
 *
 */
public abstract class ConsoleView extends JPanel implements Localizable {
	// Has the console view been prepared to be displayed? One time initialization of view components
	// should be made only when this flag is false. Prepare only by calling the prepareToDisplay() method.
	protected boolean prepared;
	/**
	 * Set by activate() and cleared by saveAndYield(). Subclasses that override either method
	 * should call super so that isActive() stays correct.
	 */
	protected boolean active;
	protected ConsoleModel model;
    /**
     * These fields are resolved from Context when each view is constructed, so Context must be
     * ready before any ConsoleView is created.
     */
    protected Localizer i18n = Context.getBean(Localizer.class);
    protected Images images = Context.getImages();
	
	/**
	 * Ask this view to prepare itself to be displayed. This is a one time operation, but it is called on
	 * every view change (when this view is getting back on focus). You should call this method to initialize
	 * the view.
	 */
	public abstract void prepareToDisplay();

	/**
	 * Set the context of the navigation tree node the user used to navigate here.
	 * @param context Navigation context.
	 */
	public void handleNavigationContext(Object context) {
		
	}

	/**
	 * Is there user data that has not yet been saved to the server?
	 * @return True - yes there is; false - otherwise.
	 */
	public boolean isDirty() {
		// By default there is never unsaved data, so yield() never prompts the user unless a
		// subclass overrides this.
		return false;
	}
	
	/**
	 * Does this view currently reside in the active application window?
	 * @return True if visible.
	 */
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Save current changes and yield to other view.
	 * @param yieldTo Yield to this perspective.
	 * @param save Should we save the changes to server or discard them?
	 */
	public void saveAndYield(Perspective yieldTo, boolean save) {
		// The base version saves nothing and only marks the view inactive. Overrides must still
		// clear the flag, for example by calling super.
		active = false;
	}
	
	/**
	 * Activate this view. This will update the view's data.
	 * @param activate True to activate, false to deactivate (save network traffic).
	 */
	public void activate(boolean activate) {
		this.active = activate;
	}
	
	/**
	 * Set or reset the is-in-focus flag. If the view is in focus then it should perform any background tasks
	 * that it may have. For example listening to server-side UI events.
	 * @param focus Is this view in the current window in focus?
	 */
	public void setInFocus(boolean focus) { }
	
	/**
	 * Ask this view to yield to other view. Prompt the user if there are unsaved changes in it. If the user
	 * confirms then call saveAndYield().
	 * @param yieldTo Yield to this perspective view.
	 * @return True if it will be possible to yield to this perspective; False - otherwise.
	 */
	public boolean yield(Perspective yieldTo) {
		if (isDirty()) {
			// Ask the user if he wants to save his data.
			Localizer i18n = Context.getLocalizer();
			Object message[] = { i18n.getString("msg.common.DIRTY") };
			String options[] = { i18n.getString("msg.common.SEND"), i18n.getString("msg.common.DISCARD"), i18n.getString("msg.common.VERIFY") };
			// The returned index maps to options: 0 sends and 1 discards. Any other result,
			// including VERIFY at index 2, returns false and keeps this view active with its data.
			switch(OptionPane.showOptionDialog(this, message, i18n.getString("msg.common.DIRTY2"), JOptionPane.DEFAULT_OPTION,
					JOptionPane.INFORMATION_MESSAGE, null, options, options[0])) {
			case 0:	// Send.
				saveAndYield(yieldTo, true);
				return true;
			case 1:	// Don't send.
				saveAndYield(yieldTo, false);
				return true;
			default:
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Set the view to display and interact with the specified object.
	 * @param id	Item/object ID to interact with.
	 */
	public void selectObject(ID id) {}
	
	/**
	 * Pass an information object that may be needed to set up the console view.
	 * @param param Parameter to set up this console view.
	 */
	public void setup(Object param) { }
	
    public void setModel(ConsoleModel model) {
        this.model = model;
    }
    
    public ConsoleModel getModel() {
        return model;
    }
    
    /**
     * The default does nothing and never invokes saveListener.
     */
    public void save(ActionListener saveListener) { }
}
