/*
 * Hosts the console's main window: a navigation bar, a workspace and a status bar stacked in rows
 * 1, 3 and 5 of a one-column FormLayout. The constructor sets up the layout, the window listeners
 * and the event-bus subscriptions. prepare must then run to create and add the panels, key
 * bindings, tray icon and saved session state; the copying constructor does both and replaces an
 * older frame. Bus topics update the current perspective, switch the window into a waiting state
 * while the application sleeps, and rebuild the layout with or without the bars. terminate undoes
 * prepare's registrations and disposes the frame.
 */
package com.evreto.dream.console;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.utils.SystemInfo;
import com.evreto.commons.utils.Revision;
import com.evreto.dream.console.actions.ImpersonateAction;
import com.evreto.dream.console.actions.PreloadTargetAction;
import com.evreto.dream.console.actions.ReloadLocalizerAction;
import com.evreto.dream.console.anim.WaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.LayoutEvent;
import com.evreto.dream.console.events.LifecycleEvent;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.views.navigation.NavigationBarPanel;
import com.evreto.dream.console.views.navigation.Navigator;
import com.evreto.server.core.Role;

import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.QuitStrategy;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * The main application hosting window.
 */
@SuppressWarnings("serial")
public class MainFrame extends JFrame {

	private Logger log = Logger.getLogger(getClass());

	/** The current active perspective */
	private Perspective currentPerspective = Perspective.WELCOME;
	
	/** The single view/editor area of the application window */
	private Workspace workspace;

	/** The top-level navigation bar */
	private NavigationBarPanel navigationBar;
	
	/** The bottom-level status bar */
	private StatusBarPanel statusBar;
		
	/**
	 * Stays null when the system tray is unsupported or on macOS, and every user of it checks for
	 * that; its image switches between colour and black-and-white icons as the application state
	 * changes.
	 */
	private TrayIcon trayIcon;
	
	/**
	 * The same instance that prepare adds to the Toolkit must be passed to removeAWTEventListener
	 * in handleTerminate.
	 */
	private ActivityListener activityListener;
	
	private Application application = Context.getApplication();
	
	/**
	 * Non-null only between a HIBERNATED or SLEEPING state and the next ACTIVE state.
	 */
	private WaitIndicator waiter;

	public MainFrame() {
		// Subscribes the annotated handlers to the event bus before anything else; handleTerminate
		// unsubscribes them.
		AnnotationProcessor.process(this);
		setLocationRelativeTo(null);
		application.setLastActivityTime();
		// Installs the FormLayout, which must exist before prepare adds panels with
		// CellConstraints.
		initComponents();
		setIconImage(Context.getImages().getImage("/icons/logo32.png").getImage());
	}
	
	/** Re-creates the frame in place of another one, keeping its location, size and state */ 
	public MainFrame(MainFrame other) {
		this();
		// getLocationOnScreen throws when the component is not showing, so location and size are
		// copied only from a visible frame and are otherwise left as prepare sets them.
		Point location = other.isShowing() ? other.getLocationOnScreen() : null;
		Dimension size = other.isShowing() ? other.getSize() : null;
		int state = other.getExtendedState();
		// The old frame is torn down before this one is prepared, so off macOS its tray icon is
		// removed before the new one is added; on macOS its teardown is deferred with invokeLater.
		other.terminate();
		other = null;
		// prepare maximizes the frame and restores session state; the captured geometry applied
		// afterwards overrides both.
		prepare();
		if (location != null)
			setLocation(location);
		if (size != null)
			setSize(size);
		setExtendedState(state);
	}

	/**
	 * Perform establishment of the main application window, together with all its constituents:
	 * navigation bar, workspace and status bar.
	 */
	public void prepare() {

		// Each call creates fresh panels, a fresh activity listener and a fresh tray icon.
		workspace = new Workspace();
		navigationBar = new NavigationBarPanel();
		statusBar = new StatusBarPanel();
		activityListener = new ActivityListener();
		// Receives key and mouse events from every window of the application, not only from this
		// frame.
		Toolkit.getDefaultToolkit().addAWTEventListener(activityListener, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
		
		CellConstraints cc = new CellConstraints();
		final Container contentPane = getContentPane();
		// Rows 1, 3 and 5 match the FormLayout built in initComponents, where rows 2 and 4 are
		// gaps and row 6 is a bottom margin; handleLayoutUpdate uses the same cells.
		contentPane.add(navigationBar, cc.xy(1, 1));
		contentPane.add(workspace, cc.xy(1, 3));
		contentPane.add(statusBar, cc.xy(1, 5));
		
		setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);

		// Replaces the EXIT_ON_CLOSE set in initComponents, so the close button only runs
		// thisWindowClosing, which chooses between hiding and exiting.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		// The panels are prepared after they have been added to the content pane.
		navigationBar.prepare();
		workspace.prepare();
		statusBar.prepare();

		// Sets exactly MAXIMIZED_BOTH, clearing any other state bits, once the panels have been
		// prepared.
		setExtendedState(JFrame.MAXIMIZED_BOTH);

		JRootPane root = getRootPane();
		// WHEN_IN_FOCUSED_WINDOW makes these shortcuts fire wherever focus is inside the frame.
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK), "impersonateAction");
		root.getActionMap().put("impersonateAction", new AbstractAction() {
			@Override public void actionPerformed(ActionEvent e) {
				// The && means yieldCurrentView is only asked when impersonation is allowed, and
				// impersonation runs only if the workspace agrees to give up its current view.
				if (Context.getApplication().canImpersonate() && workspace.yieldCurrentView())
					 new ImpersonateAction(MainFrame.this).execute();
			}
		});
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_DOWN_MASK), "telnetAction");
		root.getActionMap().put("telnetAction", new AbstractAction() {
			@Override public void actionPerformed(ActionEvent e) {
				Role role = Context.getUser().getRole();
				Role impersonatorRole = Context.getApplication().getImpersonatorRole();
				// The telnet perspective opens if either the current user's role or the
				// impersonator's role is developer or admin.
				if (role.isDeveloper() || role.isAdmin() || impersonatorRole.isDeveloper() || impersonatorRole.isAdmin())
					Context.getBean(Navigator.class).navigate(Perspective.TELNET);
			}
		});
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_DOWN_MASK), "preloadAction");
		root.getActionMap().put("preloadAction", new AbstractAction() {
			@Override public void actionPerformed(ActionEvent e) {
				if (Context.getApplication().canPreloadTargets())
					 new PreloadTargetAction().execute();
			}
		});
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "localizerAction");
		root.getActionMap().put("localizerAction", new AbstractAction() {
			@Override public void actionPerformed(ActionEvent e) {
				new ReloadLocalizerAction().execute();
			}
		});
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAUSE, 0), "sleepAction");
		root.getActionMap().put("sleepAction", new AbstractAction() {
			@Override public void actionPerformed(ActionEvent e) {
				Application app = Context.getApplication();
				// The Pause key does nothing unless the application implements Hibernateable.
				if (app instanceof Hibernateable) {
					log.info("manual sleep trigger");
					((Hibernateable) app).sleep();
				}
			}
		});
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK), "trackerAction");
		root.getActionMap().put("trackerAction", new AbstractAction() {
			@Override public void actionPerformed(ActionEvent e) {
				statusBar.showTracker();
			}
		});
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), "expandAction");
		root.getActionMap().put("expandAction", new AbstractAction() {
			@Override public void actionPerformed(ActionEvent e) {
				// The first argument is true when the content pane holds a single component, which
				// is the workspace-only layout built by handleLayoutUpdate, and false when all
				// three panels are shown, so repeated F11 presses flip between the two.
				BusEvents.pulse(new LayoutEvent(contentPane.getComponentCount() == 1, true));
			}
		});

		// Replaces the title set in initComponents.
		setTitle(String.format("EVRETO Console, v%s", Revision.getRevision()));

		installSystemTray();
		// Runs after the frame has been maximized, so geometry stored by thisWindowClosing can
		// override the maximized state.
		Context.getSessionStorage().restore(this);

		// On macOS the About item shows the same version dialog as the tray menu does elsewhere,
		// and quitting closes the windows so that their close handling runs.
		if (SystemInfo.isAnyMac() && Desktop.isDesktopSupported()) {
			Desktop.getDesktop().setAboutHandler((AboutEvent e) -> {
				OptionPane.showMessageDialog(this, String.format("EVRETO Console, v%s", Revision.getRevision()), "", JOptionPane.INFORMATION_MESSAGE);
			});
			Desktop.getDesktop().setQuitStrategy(QuitStrategy.CLOSE_ALL_WINDOWS);
		}
	}
	
	/**
	 * Pulse gracious termination of the application main window
	 */
	public void terminate() {
		// On macOS teardown is queued on the event thread and happens after this call returns;
		// elsewhere it happens immediately.
		if (SystemInfo.isAnyMac())
			SwingUtilities.invokeLater(() -> {handleTerminate();});
		else
			handleTerminate();
	}
	
	private void handleTerminate() {
		removeSystemTray();
		Toolkit.getDefaultToolkit().removeAWTEventListener(activityListener);
		
		AnnotationProcessor.unprocess(this);
		
		// Skips dispose when the frame has already released its native resources.
		if (isDisplayable())
			dispose();
		
		workspace.terminate();
	}
	
	public void bringToFront() {
		setVisible(true);
		int sta = getExtendedState();
		// Keeps a maximized frame maximized and otherwise restores it to normal: state 7
		// (iconified and maximized) gives 6, state 1 (iconified) gives 0, and state 2
		// (horizontally maximized) also gives 6.
		super.setExtendedState((sta & Frame.MAXIMIZED_BOTH) != 0 ?
		                 	   Frame.MAXIMIZED_BOTH : Frame.NORMAL);
		// Setting always-on-top around toFront and requestFocus raises the frame above other
		// windows; clearing it afterwards lets other windows cover it again.
		super.setAlwaysOnTop(true);
		super.toFront();
		super.requestFocus();
		super.setAlwaysOnTop(false);
		Dimension dim = getSize();
        log.info(String.format("brought to front, extended state: %d, size: %dx%d", sta, dim.width, dim.height));
	}
	
	@Override
	public void setMaximizedBounds(Rectangle bounds) {
		// super is not called, so the requested bounds never reach the frame and are only logged;
		// any failure while reading display data is swallowed.
		try {
			DisplayMode mode = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
			Dimension dim = getToolkit().getScreenSize();
			int res = getToolkit().getScreenResolution();
			log.info(String.format("setMaximizedBounds: %dx%d (ignored), actual graphics: %dx%d, toolkit: %dx%d, resolution dpi: %d", 
					bounds.width, bounds.height, mode.getWidth(), mode.getHeight(), dim.width, dim.height, res));
		} catch (Throwable e) {
		}
	}

	@EventTopicSubscriber(topic="CHANGE_PERSPECTIVE")
	public void perspectiveChanged(String topic, Perspective perspective) {
		currentPerspective = perspective;
	}

	@EventTopicSubscriber(topic="APP_STATE")
	public void appStateChanged(String topic, AppState state) {
		// HIBERNATED and SLEEPING share one branch, and the null check creates the indicator only
		// once however many sleep-type events arrive; any other state leaves everything unchanged.
		switch (state) {
		case HIBERNATED:
		case SLEEPING:
			if (waiter == null)
				waiter = new WaitIndicator(this);
			if (trayIcon != null)
				trayIcon.setImage(Context.getImages().getImage("/icons/logo32.bw.png").getImage());
			break;
		case ACTIVE:
			if (waiter != null) {
				waiter.dispose();
				waiter = null;
			}
			if (trayIcon != null)
				trayIcon.setImage(Context.getImages().getImage("/icons/logo32.png").getImage());
			break;
		default:
		}
	}
	
	@EventTopicSubscriber(topic="UPDATE_LAYOUT")
	public void handleLayoutUpdate(String topic, LayoutEvent event) {
		// The content pane is emptied and refilled; without the bars only the workspace goes back,
		// in row 3, leaving rows 1 and 5 empty.
		CellConstraints cc = new CellConstraints();
		final Container contentPane = getContentPane();
		contentPane.removeAll();
		if (event.isShowToolbar()) {
			contentPane.add(navigationBar, cc.xy(1, 1));
			contentPane.add(workspace, cc.xy(1, 3));
			contentPane.add(statusBar, cc.xy(1, 5));
		} else
			contentPane.add(workspace, cc.xy(1, 3));
		
		contentPane.doLayout();
		contentPane.repaint();
		// All three panels get updateUI, including any that were just removed, so they match the
		// current look and feel when they are added back.
		navigationBar.updateUI();
		statusBar.updateUI();
		workspace.updateUI();
	}
	
	/**
	 * Retrieve the currently active perspective 
	 */
	public Perspective getCurrentPerspective() {return currentPerspective;}
	
	/**
	 * Creates a single tray icon for the application, with menu entries for opening the console,
	 * about and termination.
	 */
	private void installSystemTray() {
		// On macOS, or without tray support, no icon is created and trayIcon stays null, which
		// also stops thisWindowIconified from hiding the frame.
		if (!SystemTray.isSupported() || SystemInfo.isAnyMac())
			return;
		
		final Images images = Context.getImages();

		final Image image = images.getImage("/icons/logo32.png").getImage();
		final SystemTray tray = SystemTray.getSystemTray();

		// Shared by the Open console item and the tray icon's own action; both record activity and
		// restore the frame.
		ActionListener listener = new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				application.setLastActivityTime();
				bringToFront();
			}
		};

		// Create a popup menu components
		PopupMenu menu = new PopupMenu();
		MenuItem item = new MenuItem("Open console");
		item.setFont(UIManager.getDefaults().getFont("MenuItem.font").deriveFont(java.awt.Font.BOLD));
		item.addActionListener(listener);
		menu.add(item);
		
		item = new MenuItem("About console");
		item.addActionListener((ActionEvent e) -> {
			OptionPane.showMessageDialog(this, String.format("EVRETO Console, v%s", Revision.getRevision()), "", JOptionPane.INFORMATION_MESSAGE);
		});
		menu.add(item);
		menu.addSeparator();
		
		item = new MenuItem("Exit console");
		item.addActionListener(new ActionListener() {
			// Exit is pulsed on the bus rather than handled here, the same route thisWindowClosing
			// takes.
			@Override public void actionPerformed(ActionEvent e) {BusEvents.pulse(LifecycleEvent.EXIT);}
		});
		menu.add(item);
		
		trayIcon = new TrayIcon(image, "Dream Console", menu);
		trayIcon.setImageAutoSize(true);
		trayIcon.addActionListener(listener);
		try {
			// If adding fails, the error is only printed and trayIcon still refers to the icon
			// that was not added.
			tray.add(trayIcon);
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Remove the system tray icon of the application, if present.
	 */
	private void removeSystemTray() {
		if (SystemTray.isSupported() && trayIcon != null) {
			SystemTray tray = SystemTray.getSystemTray();
			tray.remove(trayIcon);
		}
	}
	
	/**
	 * Implemented window listener event for handling of main window minimization
	 */
	private void thisWindowIconified(WindowEvent e) {
		// On macOS, minimizing leaves the frame visible.
		if (SystemInfo.isAnyMac())
			return;
		// Hides the frame only when a tray icon exists and TRAY_MINIMIZE is on (default true). The
		// tray icon's listener brings it back through bringToFront.
		if (trayIcon == null || !ClientPrefs.getBoolean(ClientPrefs.TRAY_MINIMIZE, true))
			return;
		setVisible(false);
		log.info("main window minimized to tray");
	}
	
	/**
	 * Implemented window listener event for main window closing
	 */
	private void thisWindowClosing(WindowEvent e) {
		// Session state is saved before the frame is hidden or the exit is pulsed, so the next
		// restore in prepare sees the latest geometry.
		Context.getSessionStorage().save(this);
		// With EXIT_MINIMIZE on (it defaults to false), closing only hides the frame, and the tray
		// entries can show it again.
		if (ClientPrefs.getBoolean(ClientPrefs.EXIT_MINIMIZE, false))
			setVisible(false);
		else
			BusEvents.pulse(LifecycleEvent.EXIT);
	}

	/**
	 * Captures user key/mouse activity events to keep the application state 'active'.
	 */
	class ActivityListener implements AWTEventListener {
		@Override
		public void eventDispatched(AWTEvent event) {
			// Matching is done on the event's text: "PRESSED" covers key and mouse presses and
			// "MOUSE_ENTERED" covers the pointer entering a component. Releases, clicks and typed
			// keys are not matched by these words, and events coming from a tray icon are ignored.
			String eventText = event.toString();
			if (!(event.getSource() instanceof TrayIcon) && (eventText.contains("PRESSED") || eventText.contains("MOUSE_ENTERED")))
				application.setLastActivityTime();
		}
	}

	private void initComponents() {
		// Both the title and the close operation are replaced when prepare runs.
		setTitle("Dream Console");
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setName("MainFrame");
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				thisWindowClosing(e);
			}
			@Override
			public void windowIconified(WindowEvent e) {
				thisWindowIconified(e);
			}
		});
		Container contentPane = getContentPane();
		// One growing column; the rows are the bar, a gap, the growing workspace, a gap, the
		// status bar and a 3dlu bottom margin.
		contentPane.setLayout(new FormLayout(
			"default:grow",
			"default, $lgap, fill:default:grow, $lgap, default, 3dlu"));
		// This starting size and centring apply until prepare maximizes the frame.
		setSize(1070, 665);
		setLocationRelativeTo(getOwner());
	}


}
