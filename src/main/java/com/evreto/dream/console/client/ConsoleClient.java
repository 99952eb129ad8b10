/*
 * Runs the console client's session: a login dialog or remembered profile leads to a connection to
 * the remote service, a context bootstrap and the main window, and a daemon thread then long-polls
 * server events and passes them to the event handler. Lifecycle events from the event bus (exit,
 * logout, reconnect, switch) go through an unsaved-map check and then tear down and rebuild the
 * session, using background workers for reconnecting, bootstrapping and waking. Inactivity moves
 * the state from active to hibernated (server notified) and then to sleeping (logged out), and
 * user activity brings it back. The user, service, listener thread, current target and state
 * fields are shared by these workers, the listener thread and the UI callbacks, and connect must
 * succeed before the context is initialized and the listener started.
 */
package com.evreto.dream.console.client;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.RC;
import com.evreto.commons.utils.Revision;
import com.evreto.commons.utils.Utils;
import com.evreto.dream.console.AppState;
import com.evreto.dream.console.Application;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.ConsoleViewFactory;
import com.evreto.dream.console.MainFrame;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.SplashForm;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.actions.CheckAndUpdateAction;
import com.evreto.dream.console.actions.ImpersonateAction;
import com.evreto.dream.console.actions.PreloadTargetAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.context.UserContext;
import com.evreto.dream.console.dialogs.AutoHideDialog;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.LifecycleEvent;
import com.evreto.dream.console.jobs.HibernationJob;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.LogManager;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.DreamService;
import com.evreto.server.core.LoginException;
import com.evreto.server.core.Role;
import com.evreto.server.core.ServerException;
import com.evreto.server.core.ServiceEventHandler;
import com.evreto.server.core.Target;
import com.evreto.server.core.User;
import com.evreto.server.core.events.ProgressEvent;
import com.evreto.server.core.events.ServiceEvent;
import com.evreto.server.web.models.ProjectModel;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class ConsoleClient implements Application {
	private Logger log = Logger.getLogger(getClass());

	private DreamService service;

	private ServiceEventHandler eventHandler;

	private ServiceBusListener serviceListener;

	private User user;

	private User impersonator;

	private UserContext userContext;

	private ID currentTarget;

	private MainFrame mainFrame;

	/**
	 * Epoch millis of the last user activity; while it is still 0 the computed inactivity is huge,
	 * so an inactivity check takes the sleep branch.
	 */
	private long lastActivityTime = 0;

	/**
	 * Whether the logged-in user may impersonate; connect only asks the server while this is
	 * false, so a true value survives reconnects until terminate clears it.
	 */
	private boolean impersonate;

	/**
	 * Seconds each listen call may wait on the server; the proxy read timeout is derived from it,
	 * and it is reloaded from preferences on every connect and preference change.
	 */
	private int LISTEN_TIMEOUT = 60;

	private int RECONNECT_TIMER_SECONDS = 5;

	/**
	 * Role of the original user while impersonating; NONE means no impersonation is in progress.
	 */
	private Role impersonatorRole = Role.NONE;

	private String affiliateID;

	/**
	 * Stays unknown until connect parses the server revision, and an unknown revision makes the
	 * compatibility check pass.
	 */
	private Revision serverVersion = Revision.getUnknown();

	private AppState appState = AppState.IDLE;

	/**
	 * Last profile that connected successfully; the wake-up task reconnects with it.
	 */
	private ConnectProfile profile;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evreto.dream.console.Application#initialize()
	 */
	@Override
	public void initialize() throws DreamException {
		// terminate inside restart does nothing while the state is IDLE, so the first call only
		// registers subscribers and shows the login.
		restart();
	}

	private void restart() {
		terminate();
		AnnotationProcessor.process(this);
		login();
	}

	/**
	 * Drops every subscriber, including those of beans from a previous context, then re-registers
	 * this object and the log manager so only the new context's beans receive events.
	 */
	private void resetEventBus() {
		EventBus.clearAllSubscribers();
		AnnotationProcessor.process(this);
		LogManager.getInstance().setupEventBus();
	}

	@Override
	public void terminate() {
		// IDLE means there is no session to tear down, which makes repeated terminate calls
		// harmless.
		if (appState == AppState.IDLE) {
			return;
		}
		impersonate = false;
		affiliateID = null;

		if (mainFrame != null) {
			mainFrame.terminate();
		}
		// The current target uid is stored under "currentTarget" in user preferences, or removed
		// when there is none.
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());
		if (currentTarget == null) {
			prefs.remove("currentTarget");
		} else {
			prefs.put("currentTarget", currentTarget.getUid());
		}
		currentTarget = null;

		// The listener is interrupted before logout so that, when its pending listen call fails,
		// it sees the interrupt and exits without counting errors or triggering a reconnect.
		if (serviceListener != null) {
			serviceListener.interrupt();
		}
		serviceListener = null;

		// Logout and context failures are only logged so teardown always reaches the IDLE state.
		try {
			if (user != null && service != null) {
				service.logout(user.getSid());
			}
			log.info("logged out " + user);
		} catch (Exception e) {
			log.warn(String.format("terminating, logout failed: %s", e.getMessage()), e);
		}
		try {
			Context.terminate();
		} catch (Exception e) {
			log.warn(e.getMessage(), e);
		}
		setState(AppState.IDLE);
		System.gc();
	}

	@Override
	public void bringToFront() {
		// A showing connect dialog is raised instead of the main frame; nothing happens before a
		// main frame exists.
		if (mainFrame != null) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof ConnectDialog) {
					w.toFront();
					return;
				}
			}
			mainFrame.bringToFront();
		}
	}

	@EventTopicSubscriber(topic = "LIFECYCLE")
	public void handleLifecycleEvent(String topic, final LifecycleEvent event) {
		log.info(String.format("lifecycle event (%s), application is %s", event, appState.name().toLowerCase()));

		// EXIT and LOGOUT may discard unsaved map edits, so they pass the dirty check first;
		// RECONNECT and SWITCH tear down at once.
		switch (event) {
		case EXIT:
		case LOGOUT:
			checkDirtyAndTerminate(event);
			break;
		case RECONNECT:
		case SWITCH:
			handleTermination(event);
			break;
		}
	}

	private void handleTermination(final LifecycleEvent event) {
		switch (event) {
		case EXIT:
			terminate();
			Helper.shutdown();
			break;

		case LOGOUT:
			// Clearing the remember flag makes the next login show the dialog instead of
			// reconnecting silently; while impersonating, logout returns to the original user
			// instead of restarting.
			ConnectProfile profile = ConnectProfile.getCurrent();
			profile.setRemember(false);
			profile.save();
			if (impersonator != null) {
				deimpersonate();
			} else {
				restart();
			}
			break;

		case RECONNECT:
			// Visibility and hibernation are read before terminate resets the state to IDLE; the
			// reconnect task uses them to decide whether to prompt at once and whether to show the
			// frame again.
			boolean visible = mainFrame.isVisible();
			boolean hibernated = appState == AppState.HIBERNATED;
			terminate();
			new ReconnectTask(visible, hibernated).execute();
			break;

		case SWITCH:
			terminate();
			// Passing hibernated as true skips the immediate termination prompt in the reconnect
			// task.
			new ReconnectTask(true, true).execute();
			break;
		}
	}

	/**
	 * Only an initialized and dirty map view can hold up termination; option index 0 saves, 1
	 * (NO_OPTION) discards and 2 verifies.
	 */
	private void checkDirtyAndTerminate(final LifecycleEvent event) {
		ConsoleViewFactory viewFactory = Context.getBean(ConsoleViewFactory.class);
		if (viewFactory.isViewInitialized(Perspective.MAP)) {
			ConsoleView view = viewFactory.getView(Perspective.MAP);
			if (view.isDirty()) {
				Localizer i18n = Context.getBean(Localizer.class);
				String[] options = { i18n.getString("common.YES"), i18n.getString("msg.common.DISCARD"), i18n.getString("msg.common.VERIFY") };
				int result = OptionPane.showOptionDialog(mainFrame, i18n.getString("MapWorkspace.message.saveAll"),
						i18n.getString("msg.common.DIRTY2"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
				switch (result) {
				case JOptionPane.CLOSED_OPTION:
				// Closing the dialog or choosing verify cancels termination and shows the map for
				// review.
				case 2: // verify
					Context.getNavigator().navigate(Perspective.MAP);
					return;

				case JOptionPane.YES_OPTION: // save
					// Termination is deferred to the save callback so the session is not torn down
					// while the save runs.
					view.save(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							handleTermination(event);
						}
					});
					return;

				case JOptionPane.NO_OPTION: // discard
					break;
				}
			}
		}
		handleTermination(event);
	}

	/**
	 * Subscribers of SLEEP_TEST add themselves to the list to veto sleep; the caller is blocked
	 * two seconds to give them time before the list is checked.
	 */
	private boolean canSleep() {
		List<ConsoleView> sleepless = Lists.newArrayList();
		EventBus.publish(Topics.SLEEP_TEST.name(), sleepless);
		Utils.sleep(2000);
		return sleepless.isEmpty();
	}

	@EventTopicSubscriber(topic = "PREFERENCES_CHANGED")
	public void handlePreferences(String topic, Object event) {
		LISTEN_TIMEOUT = ClientPrefs.getInteger(ClientPrefs.LISTEN_TIMEOUT, 60);
	}

	@Override
	public Component getMainWindow() {
		return mainFrame;
	}

	@Override
	public String getSid() {
		// An empty sid is returned when no user is logged in.
		return user != null ? user.getSid() : "";
	}

	@Override
	public User getUser() {
		return user;
	}

	@Override
	public Perspective getCurrentPerspective() {
		return mainFrame != null ? mainFrame.getCurrentPerspective() : null;
	}

	@Override
	public Role getImpersonatorRole() {
		return impersonatorRole;
	}

	@Override
	public String getAffiliateID() {
		return affiliateID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evreto.dream.console.Application#refreshUserContext()
	 */
	@Override
	public void refreshUserContext() {
		// Without a session the existing context is left untouched; connect relies on this by
		// nulling the context first and treating a still-null context as failure.
		if (user == null || service == null) {
			return;
		}
		// Proxy users get an empty project list without a server call.
		if (user.getRole().isProxy()) {
			userContext = new UserContext(Lists.<ProjectModel> newArrayList());
			Context.MDC();
			return;
		}

		try {
			List<ProjectModel> projects = service.listProjects(user.getSid());
			userContext = new UserContext(projects);
			Context.MDC();
		} catch (DreamException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Reached when the server rejects the client version: the update check option must be on,
	 * otherwise the client exits; the update action's fallback runnable shuts down when no update
	 * can be applied.
	 */
	private void criticalUpdate() {
		final Localizer i18n = Localizer.makeShallowCopy();
		log.info("checking for critical update");
		try {
			checkAndEnableUpdateOption();

			new CheckAndUpdateAction(new Runnable() {
				@Override
				public void run() {
					log.error("impossible to update");
					Dialogs.nack2(i18n.getString("msg.updates.NOTALEGABLE"));
					log.info("exiting");
					Helper.shutdown();
				}
			}).execute();
		} catch (IllegalStateException e) {
			log.fatal("continue working is impossible");
			ExceptionRenderer.displaySimple(i18n.getString("msg.updates.NOTALEGABLE"), e.getMessage());
			log.info("exiting");
			Helper.shutdown();
		} catch (Exception e) {
			ExceptionRenderer.displaySimple(e);
			log.info("exiting");
			Helper.shutdown();
		}
	}

	/**
	 * Returns at once when update checks are already enabled; a refusal throws
	 * IllegalStateException, which criticalUpdate treats as fatal.
	 */
	private void checkAndEnableUpdateOption() throws Exception {
		if (ClientPrefs.getBoolean(ClientPrefs.CHECK_UPDATES, true)) {
			return;
		}
		log.info("asking user to enable 'Check for updates' option");
		if (!Dialogs.confirm31(Context.getMainWindow(), "msg.updates.ENABLE_CHECK_OPTION", JOptionPane.WARNING_MESSAGE)) {
			log.info("'Check for updates' option left disabled by user");
			throw new IllegalStateException();
		}
		log.info("'Check for updates' option enabled by user");
		ClientPrefs.putBoolean(ClientPrefs.CHECK_UPDATES, true);
	}

	private void login() {
		ConnectDialog dlg = new ConnectDialog();
		ConnectProfile profile = dlg.getProfile();
		// A remembered profile skips the dialog; cancelling exits, and while an update is running
		// no bootstrap starts.
		if (!profile.isRemember()) {
			dlg.setVisible(true);
			if (!dlg.isAccepted()) {
				log.info("canceled, exiting");
				Helper.shutdown();
			}
			if (dlg.isUpdating()) {
				return;
			}
		}
		dlg.dispose();
		new BootstrapTask(dlg.getProfile()).execute();
	}

	private void startUI(boolean visible) {
		// The locale is switched before the frame is built so the frame uses the user's language.
		updateLocale();

		mainFrame = new MainFrame();
		mainFrame.prepare();
		mainFrame.setVisible(visible);

		if (!checkServerCompatibility()) {
			Dialogs.warn(mainFrame, "msg.common.INCOMPATIBLE", "Compatibility warning");
		}

		// The listener thread created by connect is started only once the frame exists.
		serviceListener.start();

		// An impersonating user without targets is offered target preloading or impersonation;
		// proxy users always go to preloading.
		if (canImpersonate() && getUserContext().getAllTargetsIds().isEmpty()) {
			if (ClientPrefs.getBoolean(ClientPrefs.SHOW_TARGET_PRELOAD, false)) {
				new PreloadTargetAction().execute();
			} else {
				new ImpersonateAction(getMainWindow()).execute();
			}
		} else if (user.getRole().isProxy()) {
			new PreloadTargetAction().execute();
		}
	}

	/**
	 * Environment failures are only logged, so a connection still succeeds without server
	 * variables.
	 */
	private void updateEnvironment() {
		try {
			Map<String, Object> env = service.getEnvironment(getSid());
			ClientPrefs.setGlobalVars(env);
			EventBus.publish(Topics.ENVIRONMENT.name(), env);
		} catch (Throwable e) {
			log.warn(String.format("failed to obtain server environment, error: %s", e.getMessage()));
		}
	}

	/**
	 * @param profile
	 * @return null if connected, otherwise error
	 */
	private Exception connect(ConnectProfile profile, boolean runSilent) {
		// The proxy setting is applied before the service proxy is created.
		System.setProperty("java.net.useSystemProxies", profile.isUseProxy() ? "true" : "false");
		log.info(String.format("connecting to %s, timeout %d sec", profile, LISTEN_TIMEOUT));
		String url = "http://" + profile.getHostName() + ":" + profile.getPortNumber() + "/rpc/service";
		try {
			BusEvents.pulse(new ProgressEvent("connecting to " + url, 60));
			// Reloads LISTEN_TIMEOUT from preferences before the read timeout is derived from it.
			handlePreferences(null, null);

			HessianProxyWithContextFactory factory = new HessianProxyWithContextFactory();
			// Twice the listen timeout in millis, so 60 seconds gives 120000 ms and a listen call
			// that waits its full time does not hit the socket read timeout.
			factory.setReadTimeout(LISTEN_TIMEOUT * 1000 * 2);
			factory.setOverloadEnabled(true);

			service = (DreamService) factory.create(DreamService.class, url);

			user = service.login(profile.getUserName(), profile.getPassword(), true);
			serverVersion = Revision.parse(service.getRevision());
			// Nulling the context first lets a failed project listing be detected below.
			userContext = null;
			refreshUserContext();
			if (userContext == null) {
				throw new DreamException("failed to list projects");
			}

			// Permission and affiliate from an earlier connection are kept; terminate clears both.
			if (!impersonate) {
				impersonate = service.canImpersonate(user.getSid());
			}
			if (affiliateID == null) {
				affiliateID = user.getAffiliate();
			}

			// The listener is only created here; startUI or the wake-up task starts it.
			serviceListener = new ServiceBusListener();
			serviceListener.setName(String.format("ServiceSession %s", user.getSid()));
			serviceListener.setDaemon(true);

			System.setProperty("com.evreto.dream.comm.serverHost", profile.getHostName());
			System.setProperty("com.evreto.dream.comm.serverPort", Integer.toString(profile.getPortNumber()));

			updateEnvironment();

			log.info(String.format("connected ok, sid=%s", user.getSid()));
			// The profile is remembered only after every step above succeeded.
			this.profile = profile;
			return null;
		} catch (Throwable e) {
			if (!runSilent)
				log.fatal(String.format("failed connecting to server: %s", e.getMessage()));
			return new Exception(e);
		}
	}

	@Override
	public boolean checkServerCompatibility() {
		Revision mine = Revision.getRevision();
		Revision unknown = Revision.getUnknown();
		// An unknown revision on either side counts as compatible; otherwise compareMinor must
		// return 0.
		if (unknown.compareTo(mine) == 0 || unknown.compareTo(serverVersion) == 0) {
			return true;
		}
		return serverVersion.compareMinor(mine) == 0;
	}

	@Override
	public Revision getServerVersion() {
		return serverVersion;
	}

	@Override
	public UserContext getUserContext() {
		return userContext;
	}

	@Override
	public String getContextResource() {
		// Resolves to com/evreto/dream/console/context/console-client.xml.
		return "com/evreto/dream/console/context/" + "console-client" + ".xml";
	}

	@Override
	public ID getCurrentTarget() {
		return currentTarget;
	}

	@Override
	public void navigate(ID id, Perspective perspective) {
		// A null id goes home, as does a home perspective; otherwise the navigator opens the
		// requested perspective.
		setCurrentTarget(id);
		if (id == null) {
			Context.getNavigator().home();
			return;
		}

		if (perspective.isHome()) {
			Context.getNavigator().home();
		} else {
			Context.getNavigator().navigate(perspective);
		}
	}

	@Override
	public void setCurrentTarget(ID did) {
		// Only ids that Context can resolve to a device are kept, so an unknown id makes the
		// current target null.
		currentTarget = Context.getDevice(did) != null ? did : null;
		Context.MDC();
		log.info("switching target to " + Helper.id2dispay(currentTarget, true));

		// CHANGE_TARGET is published even when the target becomes null.
		BusEvents.pulse(Topics.CHANGE_TARGET, currentTarget);

		if (mainFrame != null) { // during initializations, we dont want to kick in extra screens
			Perspective perspective = mainFrame.getCurrentPerspective();
			// && binds tighter than ||, so this goes home either for an offline target in a
			// perspective that cannot work offline, or for a disabled perspective whatever the
			// target.
			if (currentTarget != null && !Helper.isTargetOnline() && !perspective.canWorkOffline() || !Helper.isPerspectiveEnabled(perspective)) {
				Context.getNavigator().home();
			}
		}
	}

	/**
	 * Long-polls the server and hands event batches to the event handler; batches that arrive
	 * before the device repository is initialized are buffered and handed over, in arrival order,
	 * just before the next non-empty batch.
	 */
	class ServiceBusListener extends Thread implements Runnable {

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			Context.MDC();
			log.trace("service events dispatcher started");
			int errorCount = 0;
			List<ServiceEvent> events = null;
			List<ServiceEvent> buffer = Lists.newArrayList();

			DeviceRepository repo = Context.getBean(DeviceRepository.class);

			while (!isInterrupted()) {
				try {
					events = service.listen(user.getSid(), LISTEN_TIMEOUT);
					// A successful listen resets the failure count, so only consecutive failures
					// lead to a reconnect.
					errorCount = 0;
				} catch (Throwable e) {
					events = null;
					// A failure caused by teardown interrupting the call ends the loop without
					// retrying.
					if (isInterrupted()) { // no need to report on such error
						break;
					}

					// Up to three consecutive failures are retried with five-second pauses; the
					// fourth clears the service, posts RECONNECT to the Swing thread and ends the
					// loop.
					if (++errorCount <= 3) {
						log.trace(String.format("failed listening to server #%d: %s, %s", errorCount, e.getClass(), e.getMessage()));
						Utils.sleep(5000);
					} else {
						log.warn("lost server, reconnecting");
						service = null;
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								BusEvents.pulse(LifecycleEvent.RECONNECT);
							}
						});
						break;
					}
				}

				// Checked again after a successful listen so that events are not dispatched once
				// the thread has been interrupted.
				if (isInterrupted()) { // interrupts sometimes miss, this is to fix it
					break;
				}

				if (events != null && !events.isEmpty()) {
					if (!repo.isInitialized()) {
						buffer.addAll(events);
					} else {
						if (!buffer.isEmpty()) {
							eventHandler.handleServiceEvents(buffer);
							buffer.clear();
						}
						eventHandler.handleServiceEvents(events);
					}
				}
			}
			log.trace("dispatcher thread dies");
		}

	};

	@Override
	public AppState getState() {
		return appState;
	}

	/**
	 * Each state change is published on APP_STATE.
	 */
	private void setState(AppState state) {
		appState = state;
		EventBus.publish(Topics.APP_STATE.name(), appState);
		log.info(String.format("application is %s", appState.name().toLowerCase()));
	}

	@Override
	public void setLastActivityTime() {
		// Any recorded activity also wakes a hibernated or sleeping session when the state allows
		// it.
		lastActivityTime = System.currentTimeMillis();
		if (appState.isWakeable()) {
			wakeup();
		}
	}

	@Override
	public void checkLastActivityTime() {
		// With defaults of 3 and 20 minutes, 5 minutes idle (300000 ms) lies between 180000 and
		// 1200000 and hibernates, 25 minutes sleeps, and exactly 20 minutes does neither.
		long hTimeout = 60 * 1000L * ClientPrefs.getInteger(ClientPrefs.HIBERNATE_TIMEOUT, 3);
		long sTimeout = 60 * 1000L * ClientPrefs.getInteger(ClientPrefs.SLEEP_TIMEOUT, 20);
		long inactivity = System.currentTimeMillis() - lastActivityTime;
		if (inactivity < sTimeout && inactivity > hTimeout) {
			hibernate();
		} else if (inactivity > sTimeout) {
			sleep();
		}
	}

	@Override
	public void hibernate() {
		// Only an active session hibernates; a failed server call is logged and the state still
		// becomes HIBERNATED.
		if (!appState.isActive()) {
			return;
		}
		Context.MDC();

		if (user != null && service != null) {
			try {
				service.hibernate(user.getSid(), true);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		setState(AppState.HIBERNATED);
	}

	@Override
	public void sleep() {
		// Sleep is refused while waking or initializing, skipped when already sleeping or disabled
		// in preferences, and vetoed by any SLEEP_TEST subscriber.
		if (appState.isWaking() || appState.isInitializing()) {
			log.warn(String.format("cannot sleep, application is %s", appState.name().toLowerCase()));
			return;
		}
		if (appState.isSleeping() || !ClientPrefs.getBoolean(ClientPrefs.ALLOW_SLEEP, true)) {
			return;
		}

		if (!canSleep()) {
			return;
		}

		Context.MDC();

		if (serviceListener != null) {
			serviceListener.interrupt();
		}
		serviceListener = null;

		// The service, profile and current target are kept so the wake-up task can reconnect and
		// restore the view.
		try {
			if (user != null && service != null) {
				service.logout(user.getSid());
			}
			user = null;
			impersonator = null;
			impersonatorRole = Role.NONE;
		} catch (Exception e) {
			log.warn(String.format("sleeping, logout failed: %s", e.getMessage()), e);
		}

		setState(AppState.SLEEPING);
		return;
	}

	private void wakeup() {
		Context.MDC();
		// A hibernated session only tells the server it is back; a sleeping one was logged out, so
		// it reconnects in the background while in the WAKING state.
		if (appState.isHibernated()) {
			if (user != null && service != null) {
				try {
					service.hibernate(user.getSid(), false);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
			setState(AppState.ACTIVE);
		} else if (appState.isSleeping()) {
			setState(AppState.WAKING);
			new WakeupTask().execute();
		}

	}

	/**
	 * Impersonates back as the original user, then clears the impersonation fields, because
	 * impersonate itself only records the original user when none is set yet.
	 */
	public void deimpersonate() throws DreamException {
		if (impersonator != null) {
			impersonate(impersonator.getUsername());
			impersonatorRole = Role.NONE;
			impersonator = null;
		}
	}

	@Override
	public void impersonate(String userName) throws DreamException {
		// Requires the impersonation permission obtained at connect.
		if (!impersonate) {
			throw new DreamException("impersonation is not allowed");
		}

		if (serviceListener != null) {
			serviceListener.interrupt();
		}

		User newUser = service.impersonate(user.getSid(), userName, true);
		// The original user and role are recorded only on the first impersonation, so chained
		// impersonations still lead back to the first user.
		if (impersonatorRole == Role.NONE) {
			impersonatorRole = user.getRole();
		}
		if (impersonator == null) {
			impersonator = user;
		}

		user = newUser;
		refreshUserContext();
		updateLocale();

		// The target is cleared and the device repository reloaded for the new user; joinLoader
		// blocks until its targets are loaded, before a new listener starts with the new sid.
		DeviceRepository repo = Context.getBean(DeviceRepository.class);
		setCurrentTarget(null);
		repo.terminate();
		repo.initialize();
		repo.joinLoader(); // make sure targets were loaded

		serviceListener = new ServiceBusListener();
		serviceListener.setName(String.format("ServiceSession %s", user.getSid()));
		serviceListener.setDaemon(true);
		serviceListener.start();

		log.info(String.format("connected ok, sid=%s", user.getSid()));

		BusEvents.pulse(user);
	}

	@Override
	public boolean canImpersonate() {
		return impersonate;
	}

	@Override
	public boolean canPreloadTargets() {
		return impersonate || (user != null && user.getRole().isProxy());
	}

	/**
	 * Compares the user's language preference with the client locale (default en_US) and, when
	 * they differ, stores the user's value and announces a preference change.
	 */
	private void updateLocale() {
		if (user == null) {
			return;
		}
		String userLocale = user.getString(User.PrefNames.language);
		String clientLocale = ClientPrefs.getProperty(ClientPrefs.LOCALE, "en_US");
		if (!clientLocale.equals(userLocale)) {
			log.info(String.format("Switching to user locale, from '%s' to '%s'", clientLocale, userLocale));
			ClientPrefs.putProperty(ClientPrefs.LOCALE, userLocale);
			BusEvents.pulse(Topics.PREFERENCES_CHANGED);
		}
	}

	private boolean isCompatibilityError(Exception error) {
		// Only a LoginException root cause with COMPATIBILITY_ERROR counts; any other or null root
		// cause gives false.
		Throwable cause = ExceptionUtils.getRootCause(error);
		return cause instanceof LoginException && ((LoginException) cause).getRc() == RC.COMPATIBILITY_ERROR;
	}

	/**
	 * Retries the connection in the background while a grey tray icon is shown; clicking the icon,
	 * or a visible non-hibernated frame at construction, offers the user the choice to terminate.
	 */
	public class ReconnectTask extends SwingWorker<Exception, Void> {
		private ConnectProfile profile = ConnectProfile.getCurrent();
		private TrayIcon trayIcon;
		private boolean wasMainFrameVisible;
		private AutoHideDialog autoHideDialog;
		private boolean abort = false;

		public ReconnectTask(boolean visible, boolean hibernated) {
			wasMainFrameVisible = visible;
			log.info(String.format("reconnection task starts, MainFrameVisible=%s, Hibernated=%s", wasMainFrameVisible, hibernated));
			Image image = new ImageIcon(ConsoleClient.class.getResource("/icons/logo32.png")).getImage();
			image = GrayFilter.createDisabledImage(image);
			if (wasMainFrameVisible && !hibernated) {
				checkForTermination();
			}
			Localizer i18n = Localizer.makeShallowCopy();
			trayIcon = new TrayIcon(image, i18n.getString("msg.common.reconnect.systray.tooltip"), null);
			trayIcon.setImageAutoSize(true);
			trayIcon.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					checkForTermination();
				}
			});
			try {
				SystemTray.getSystemTray().add(trayIcon);
			} catch (AWTException e) {
				log.error(e);
			}
			trayIcon.displayMessage(i18n.getString("msg.common.reconnect.systray.tooltip"), null, TrayIcon.MessageType.NONE);
		}

		@Override
		protected Exception doInBackground() throws Exception {
			setState(AppState.INITIALIZING);
			int retries = 0;
			// The pre-increment limits this to 119 attempts, about ten minutes with five-second
			// pauses; success, a compatibility error or a user abort stop it early.
			while (++retries < 120 && !abort) {
				Exception error = connect(profile, true);
				if (error == null) {
					return null;
				}
				log.trace(String.format("reconnection attempt failed: %s", ExceptionUtils.getRootCause(error).getClass()));
				if (isCompatibilityError(error)) {
					return error;
				}
				Utils.sleep(RECONNECT_TIMER_SECONDS * 1000);
			}
			return new ServerException(RC.SERVER_CONNECTION_REFUSED);
		}

		@Override
		protected void done() {
			try {
				if (trayIcon != null) {
					SystemTray.getSystemTray().remove(trayIcon);
				}
				if (autoHideDialog != null && autoHideDialog.isVisible()) {
					autoHideDialog.terminate(true);
				}
				Exception error = get();
				if (error != null) {
					profile.setRemember(false);
					log.error("reconnect task failed", error);
					ExceptionRenderer.display(error);
					restart();
					return;
				}

				log.info("reconnection task is complete, bootstrapping..");
				new BootstrapTask(wasMainFrameVisible).execute();
			} catch (Exception e) {
				log.fatal("", e);
				ExceptionRenderer.display(e);
				Helper.shutdown();
			}
		}

		private void checkForTermination() {
			autoHideDialog = new AutoHideDialog(null, "msg.common.reconnect.title", "msg.common.reconnect", "msg.common.reconnect.button.dismiss",
					"msg.common.reconnect.button.terminate", 10, 2);
			autoHideDialog.setVisible(true);
			// Declining the prompt sets abort, which also stops the retry loop, and exits.
			if (!autoHideDialog.isAccepted()) {
				abort = true;
				log.info("user aborted reconnect");
				Helper.shutdown();
			}
		}
	}

	/**
	 * With a profile it connects first (login path); built from a visibility flag it assumes
	 * connect already succeeded (reconnect path); the splash is shown by the constructor.
	 */
	public class BootstrapTask extends SwingWorker<Exception, Void> {
		private ConnectProfile profile;
		private SplashForm splash;
		private boolean showMainFrame = true;

		BootstrapTask(boolean showMainFrame) {
			this(null);
			this.showMainFrame = showMainFrame;
		}

		BootstrapTask(ConnectProfile profile) {
			this.profile = profile;
			splash = new SplashForm();
			splash.setVisible(true);
		}

		@Override
		protected Exception doInBackground() throws Exception {
			log.info(String.format("bootstrap task starts, connected %s", profile == null));

			setState(AppState.INITIALIZING);

			if (profile != null) {
				Exception error = connect(profile, false);
				if (error != null) {
					throw error;
				}
			}

			// The old context is torn down and the event bus reset before the new context is
			// initialized, so stale beans receive no events.
			Context.terminate();

			resetEventBus();

			Context.initialize(ConsoleClient.this);
			HibernationJob.schedule();

			// The event handler comes from the new context; the listener thread dispatches through
			// it.
			eventHandler = Context.getBean(ServiceEventHandler.class);

			log.info(String.format("bootstrapped %s, %s", user.toString(), user.getSid()));
			return null;
		}

		@Override
		protected void done() {
			try {
				splash.dispose();

				Exception error = get();
				if (error != null) {
					throw error;
				}
				setState(AppState.ACTIVE);
				startUI(showMainFrame);
			} catch (Exception e) {
				log.error("BootstrapTask failed", e);
				setState(AppState.IDLE);
				ExceptionRenderer.display(e.getCause());
				if (profile != null) {
					profile.setRemember(false);
					profile.save();
					if (isCompatibilityError(e)) {
						criticalUpdate();
					} else {
						login();
					}
				} else {
					restart();
				}
			}
		}
	}

	/**
	 * The target and perspective are captured at construction, before any teardown, and restored
	 * once the session has been reconnected.
	 */
	public class WakeupTask extends SwingWorker<Exception, Void> {
		private ID did;
		private Perspective perspective;

		public WakeupTask() {
			did = currentTarget;
			perspective = getCurrentPerspective();
		}

		@Override
		protected Exception doInBackground() throws Exception {
			log.info("waking up task starts");
			// Preloaded targets are read before Context.terminate discards the user context.
			List<Target> preloaded = userContext.getPreloadedTargets();

			Context.terminate();

			resetEventBus();

			Exception error = connect(profile != null ? profile : ConnectProfile.getCurrent(), false);
			if (error != null) {
				return error;
			}

			Context.initialize(ConsoleClient.this);
			DeviceRepository repo = Context.getBean(DeviceRepository.class);
			repo.joinLoader();
			// If restoring preloaded targets fails, the first listed device, or none, becomes the
			// target; a target missing from the repository is dropped.
			if (!preloaded.isEmpty()) {
				try {
					log.info(String.format("restoring preloaded targets: %s", preloaded));
					new PreloadTargetAction(preloaded).reload();
				} catch (Exception e) {
					List<ID> dids = Lists.newArrayList(repo.listDevices());
					did = dids.isEmpty() ? null : dids.get(0);
				}
			}
			if (repo.getDevice(did) == null) {
				did = null;
			}

			eventHandler = Context.getBean(ServiceEventHandler.class);

			// Starts the listener thread that connect created for the new session.
			serviceListener.start();
			log.info("waking up task done");
			return null;
		}

		@Override
		protected void done() {
			try {
				Exception error = get();
				if (error != null) {
					throw error;
				}

				mainFrame = new MainFrame(mainFrame);
				bringToFront();
				navigate(did, perspective);
				updateLocale();
				setState(AppState.ACTIVE);
				HibernationJob.schedule();

			} catch (Exception e) {
				log.error("waking up task failed", e);

				// An INITIALIZING state means another task is already bootstrapping, so no restart
				// is started on top of it.
				if (appState.isInitializing()) {
					log.warn("already initializing, will not restart");
				} else {
					restart();
				}
			}
		}
	}
}
