/*
 * Builds the console's Swing menus: popup context menus for device objects, output groups and
 * alarms, plus dashboard, connection profile, profile switch, target tools and map tile menus.
 * Each builder reads its collaborators (localizer, images, navigator, dashboard manager, profiles)
 * from the static Context when it is called, then returns or fills a menu, and nothing is kept
 * between calls. Labels and enable states are fixed from object state at build time, while each
 * item's listener does its work only when clicked, mostly by creating and executing an action or
 * command or by navigating to a perspective. The per-type context menu is assembled from the small
 * item factories near the end (goto, freeze, output, ack, GIS and constants helpers), so changing
 * one of those changes every menu that uses it.
 */
package com.evreto.dream.console.utils;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dashboard.Dashboard;
import com.jidesoft.swing.JideSwingUtilities;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.AlarmClearType;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceAlarm;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.TimeFormat;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Alarm;
import com.evreto.controllers.dream.model.Battery;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.IO;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.RTU;
import com.evreto.controllers.dream.model.Satellite;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.controllers.dream.types.ProgramActivationType;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.actions.BackupImageAction;
import com.evreto.dream.console.actions.CollectDataAction;
import com.evreto.dream.console.actions.DeployImageAction;
import com.evreto.dream.console.actions.DownloadImageAction;
import com.evreto.dream.console.actions.DownloadLogAction;
import com.evreto.dream.console.actions.FakeAlarmAction;
import com.evreto.dream.console.actions.FirmwareUpgradeAction;
import com.evreto.dream.console.actions.JumpAction;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.RenameTargetAction;
import com.evreto.dream.console.actions.ReplaceTargetSerialAction;
import com.evreto.dream.console.actions.RestoreImageAction;
import com.evreto.dream.console.actions.SmsCallbackAction;
import com.evreto.dream.console.actions.SyncTargetAction;
import com.evreto.dream.console.actions.TargetTimeZoneAction;
import com.evreto.dream.console.client.ConnectProfile;
import com.evreto.dream.console.commands.ClearAlarmCommand;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.commands.FreezeCommand;
import com.evreto.dream.console.commands.FreezeObjectCommand;
import com.evreto.dream.console.commands.OutputCommand;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.DashboardContext;
import com.evreto.dream.console.dashboard.DashboardManager;
import com.evreto.dream.console.dashboard.DashboardMode;
import com.evreto.dream.console.editors.TimeField;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.LifecycleEvent;
import com.evreto.dream.console.prefs.AnalysisPreferencesDialog;
import com.evreto.dream.console.prefs.DevicePreferencesDialog;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.views.gis.Tiles;
import com.evreto.dream.console.views.navigation.Navigator;
import com.evreto.dream.console.views.plan.program.ProgramManager;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.TileInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.LineBorder;

import org.springframework.util.StringUtils;

/**
 * Holder of static menu factories with no fields, so each call builds fresh components.
 */
public class Menus {

    ///////////
    // Methods
    public static JPopupMenu createContextMenu(ID oid) {
	// Resolves the identifier through Context and casts the result to DeviceObject; a null lookup
	// passes through as null, so the overload below returns null and no menu is shown, while a
	// result that is not a DeviceObject fails the cast.
	return createContextMenu((DeviceObject) Context.getObject(oid));
    }

    /**
     * Builds the home page setup popup: a disabled header, a choice of the classic page or any
     * dashboard as home, then add, modify and remove entries; the home icon marks whichever choice
     * dm currently reports as home.
     */
    public static JPopupMenu buildDashboardsMenu() {
	Localizer i18n = Context.getLocalizer();
	Images images = Context.getImages();
	Navigator navigator = Context.getNavigator();
	DashboardManager dm = Context.getDashboardManager();
	JMenuItem item = null;
	JPopupMenu menu = new JPopupMenu();
	int nofDashboards = dm.getDashboardCount();

	// Header.
	item = new JMenuItem("Home page setup");
	// Disabled so the header cannot be clicked; it only labels the menu.
	item.setEnabled(false);
	item.setFont(item.getFont().deriveFont(Font.BOLD | Font.ITALIC));
	item.setForeground(Color.pink);
	menu.add(item);
	menu.addSeparator();

	// The classic entry is offered only when at least one dashboard exists; with zero dashboards
	// the menu shows just the header and the add, modify and remove entries.
	if (nofDashboards > 0) {
	    // Classic.
	    item = new JMenuItem("Classic home page");
	    item.setFont(item.getFont().deriveFont(Font.PLAIN));
	    // A null home means the classic page is the home, so only then does it get the icon.
	    item.setIcon(dm.getHome() == null ? images.getIcon("/fonts/fa-home.16.90.90.90", 16, Color.BLUE) : null);
	    item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    // Clears the home first so navigator.home() runs against the new setting.
		    dm.setHome(null);
		    navigator.home();
		}
	    });
	    menu.add(item);
	}

	// Available dashboards.
	for (int i = 0; i < nofDashboards; i++) {
	    // Captured as final so each listener keeps its own dashboard rather than depending on the
	    // loop index.
	    final Dashboard dashboard = dm.getDashboard(i);

	    item = new JMenuItem(dashboard.getName());
	    item.setFont(item.getFont().deriveFont(Font.PLAIN));
	    item.setIcon(dm.isHome(dashboard) ? images.getIcon("/fonts/fa-home.16.90.90.90", 16, Color.BLUE) : null);
	    item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    dm.setHome(dashboard);
		    navigator.home();
		}
	    });
	    menu.add(item);
	}
	menu.addSeparator();

	// Add.
	item = new JMenuItem(i18n.getString("common.ADD.DASHBOARD"));
	item.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
	item.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		navigator.navigate(Perspective.DASHBOARD, new DashboardContext(DashboardMode.create));
	    }
	});
	menu.add(item);

	// Modify.
	item = new JMenuItem(i18n.getString("common.MODIFY"));
	item.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));
	// Modify and remove act on the home dashboard, so both are disabled while dm reports no home.
	item.setEnabled(dm.hasHome());
	item.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		navigator.navigate(Perspective.DASHBOARD, new DashboardContext(DashboardMode.edit));
	    }
	});
	menu.add(item);

	// Remove.
	item = new JMenuItem(i18n.getString("common.REMOVE"));
	item.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90", 16, Color.RED));
	item.setEnabled(dm.hasHome());
	item.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		// Cancelling the confirmation leaves the dashboards unchanged.
		if (!Dialogs.confirm()) {
		    return;
		}

		// When removeHome returns true the user goes to the dashboard perspective with a default
		// context; when it returns false, to the home page instead.
		if (dm.removeHome()) {
		    navigator.navigate(Perspective.DASHBOARD, new DashboardContext());
		}
		else {
		    navigator.home();
		}
	    }
	});
	menu.add(item);
	return menu;
    }

    /**
     * Appends dashboard entries to a menu owned by the caller: it always starts with a separator,
     * lists every dashboard, then offers add and, only while the dashboard perspective is showing,
     * modify and remove for the active dashboard.
     */
    public static void appendDashboardsMenu(JPopupMenu menu) {
	Localizer i18n = Context.getLocalizer();
	Images images = Context.getImages();
	Navigator navigator = Context.getNavigator();
	DashboardManager dm = Context.getDashboardManager();
	JMenuItem item = null;
	int nofDashboards = dm.getDashboardCount();
	menu.addSeparator();

	for (int i = 0; i < nofDashboards; i++) {
	    final Dashboard dashboard = dm.getDashboard(i);
	    // An entry counts as current only when the dashboard perspective is showing and its key
	    // equals the active key; for example, with dashboards A and B, B active but the GIS
	    // perspective showing, both icons are gray.
	    boolean current = navigator.getCurrent().equals(Perspective.DASHBOARD) && dm.getActiveDashboardKey().equals(dashboard.getKey());
	    item = new JMenuItem(dashboard.getName());
	    item.setFont(item.getFont().deriveFont(Font.PLAIN));
	    item.setIcon(images.getIcon("/fonts/fa-desktop.16.90.90.90", 16, current ? Color.BLUE : Color.GRAY));
	    item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    navigator.navigate(Perspective.DASHBOARD, new DashboardContext(DashboardMode.display, dashboard.getKey(), false));
		}
	    });
	    menu.add(item);
	}

	// Separator.
	if (nofDashboards > 0) {
	    menu.addSeparator();
	}

	// Add.
	item = new JMenuItem(i18n.getString("common.ADD.DASHBOARD"));
	item.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
	item.addActionListener(e -> {
	    navigator.navigate(Perspective.DASHBOARD, new DashboardContext(DashboardMode.create, null, false));
	});
	menu.add(item);

	// Modify and remove refer to the active dashboard, so they appear only when dashboards exist
	// and the dashboard perspective is on screen.
	if (nofDashboards > 0 && navigator.getCurrent().equals(Perspective.DASHBOARD)) {
	    // Modify.
	    item = new JMenuItem(i18n.getString("common.MODIFY"));
	    item.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));
	    // The active key is read when the item is clicked, not when the menu is built.
	    item.addActionListener(e -> navigator.navigate(Perspective.DASHBOARD, new DashboardContext(DashboardMode.edit, dm.getActiveDashboardKey(), false)));
	    menu.add(item);
	    // Remove.
	    item = new JMenuItem(i18n.getString("common.REMOVE"));
	    item.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90", 16, Color.RED));
	    item.addActionListener(e -> {
		if (Dialogs.confirm()) {
		    // Runs only after confirmation; the navigator then goes home rather than staying in
		    // the dashboard perspective.
		    dm.removeCurrent();
		    navigator.home();
		}
	    });
	    menu.add(item);
	}
    }

    /**
     * Builds the connection profile popup: a disabled header, one entry per stored profile with
     * the current one in bold, then add, rename and, when more than one profile exists, remove.
     */
    public static JPopupMenu buildConnectionProfileMenu() {
	Localizer i18n = Context.getLocalizer();
	List<ConnectProfile> list = ConnectProfile.list();
	Images images = Context.getImages();
	JPopupMenu menu = new JPopupMenu();

	// Header.
	JMenuItem item = new JMenuItem(i18n.getString("common.PROFILES"));
	item.setEnabled(false);
	item.setFont(item.getFont().deriveFont(Font.BOLD | Font.ITALIC));
	menu.add(item);
	menu.addSeparator();

	// Available profiles.
	for (ConnectProfile p : list) {
	    item = new JMenuItem(p.getName());

	    if (p.isCurrent()) {
		item.setFont(item.getFont().deriveFont(Font.BOLD));
	    }

	    item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Selecting a profile here only marks it current; unlike buildToolsMenu, no SWITCH
		    // lifecycle event is pulsed.
		    p.setCurrent();
		}
	    });
	    menu.add(item);
	}
	menu.addSeparator();

	// Add.
	item = new JMenuItem(i18n.getString("common.ADD"));
	item.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
	menu.add(item);
	item.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		// Returns on a null or empty result; any other text, spaces included, becomes a new
		// profile that is made current at once.
		String name = OptionPane.showInputDialog(null, null, i18n.getString("common.PROFILENAME"), JOptionPane.DEFAULT_OPTION);

		if (name == null || name.isEmpty()) {
		    return;
		}

		ConnectProfile params = ConnectProfile.makeNew(name);
		params.setCurrent();
	    }
	});

	// Rename.
	item = new JMenuItem(i18n.getString("web.rename"));
	item.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));
	menu.add(item);
	item.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		// Rename and remove both act on the profile that is current at click time, not at build
		// time; the dialog is prefilled with that profile's name.
		ConnectProfile profile = ConnectProfile.getCurrent();
		String name = (String) OptionPane.showInputDialog(null, null, i18n.getString("common.PROFILENAME"), JOptionPane.DEFAULT_OPTION, null, null, ConnectProfile.getCurrent().getName());

		// hasText rejects null, empty and whitespace-only names, so such input leaves the profile
		// unchanged; a valid name is saved at once.
		if (StringUtils.hasText(name)) {
		    profile.setName(name);
		    profile.save();
		}
	    }
	});

	// Remove is offered only with two or more profiles, so this menu can never delete the last
	// one.
	if (list.size() > 1) {
	    // Remove.
	    item = new JMenuItem(i18n.getString("common.REMOVE"));
	    item.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
	    menu.add(item);
	    item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    ConnectProfile profile = ConnectProfile.getCurrent();
		    // The prompt reads like "Remove 'Field A' ?" with the localized verb; the profile is
		    // removed only when confirm5 returns true.
		    if (Dialogs.confirm5(null, String.format("%s '%s' ?", i18n.getString("common.REMOVE"), profile.getName()), i18n.getString("msg.common.CONFIRM3"))) {
			profile.remove();
		    }
		}
	    });
	}

	return menu;
    }

    /**
     * Builds a submenu for switching to any profile other than the current one; with a single
     * profile it is empty.
     */
    public static JMenu buildToolsMenu() {
	Localizer i18n = Context.getLocalizer();
	JMenuItem item = null;
	JMenu menu = new JMenu(i18n.getString("menu.tools.PROFILESWITCH"));

	for (ConnectProfile p : ConnectProfile.list()) {
	    if (p.isCurrent()) {
		continue;
	    }

	    item = new JMenuItem(p.getName());
	    item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    p.setCurrent();
		    // Marks the profile current before pulsing SWITCH, so any bus listener already sees
		    // the new current profile.
		    BusEvents.pulse(LifecycleEvent.SWITCH);
		}
	    });
	    menu.add(item);
	}

	return menu;
    }

    /**
     * Builds the "Target tools" submenu for a device; it comes back empty when the device is null
     * or Context reports restrictions for its device ID. Entries then depend on nested gates:
     * operable device, target tools allowed, and within that the online state and
     * SMS-callback-only mode.
     */
    public static JMenu buildTargetToolsMenu(final Dream device) {
	JMenuItem item = null;
	JMenu tmenu = new JMenu("Target tools");

	if (device != null && !Context.hasRestrictions(device.getDeviceID())) {
	    Images images = Context.getImages();
	    final Localizer i18n = Context.getBean(Localizer.class);

	    if (Context.isOperable(device)) {
		item = new JMenuItem(i18n.getString("menu.ctx.TIME"));
		item.setIcon(images.getIcon("/fonts/fa-clock-o.16.90.90.90"));
		item.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent event) {
			// Reads only the device's current time field, passed to ReadFieldsAction as a
			// single-element list.
			List<ImageField> fields = Lists.newArrayList(new ImageField[] { device.getField(IDD.DREAM_CURRENT_TIME) });
			new ReadFieldsAction(fields, null).execute();
		    }
		});
		tmenu.add(item);

		// Rename and time zone change settings, so they are hidden when settings are read-only,
		// and their trailing separator goes with them.
		if (!Context.isSettingsReadOnly()) {
		    item = new JMenuItem(i18n.getString("menu.tools.RENAME_TARGET"));
		    item.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));
		    item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
			    RenameTargetAction action = new RenameTargetAction(device, null);
			    action.execute();
			}
		    });
		    tmenu.add(item);

		    item = new JMenuItem(i18n.getString("menu.tools.TARGET_TIMEZONE"));
		    item.setIcon(images.getIcon("/fonts/fa-clock-o.16.90.90.90"));
		    item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
			    TargetTimeZoneAction action = new TargetTimeZoneAction(device);
			    action.execute();
			}
		    });
		    tmenu.add(item);
		    tmenu.addSeparator();
		}

		// The frozen state is sampled once here: the label and the command's target state both
		// come from it, so a menu left open keeps asking for the state opposite to what it saw at
		// build time.
		final boolean frozen = device.isAlarm(AlarmType.DEVICE_FROZEN);
		item = new JMenuItem(frozen ? i18n.getString("menu.ctx.RELEASE") : i18n.getString("menu.ctx.FREEZE"));
		item.setIcon(images.getIcon("/fonts/fa-snowflake-o.16.90.90.90"));
		item.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent event) {
			new FreezeCommand(device.getId(), !frozen, null, new CommandListenerAdapter()).execute();
		    }
		});
		tmenu.add(item);

		item = new JMenuItem(i18n.getString("menu.tools.SYNC_TARGET"));
		item.setIcon(images.getIcon("/fonts/fa-refresh.16.90.90.90"));
		item.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			SyncTargetAction action = new SyncTargetAction(device);
			action.execute();
		    }
		});
		tmenu.add(item);

		item = new JMenuItem(i18n.getString("menu.tools.COLLECT_DATA"));
		item.setIcon(images.getIcon("/fonts/ion4-ios-git-compare.16.90.90.90"));
		item.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			CollectDataAction action = new CollectDataAction(device);
			action.execute();
		    }
		});
		tmenu.add(item);
	    }

	    if (Context.canUseTargetTools()) {
		tmenu.addSeparator();
		// In SMS-callback-only mode the image download and the whole online group of image,
		// firmware and log items are left out, though the SMS callback entry can still appear.
		if (!Context.canUseSmsCallbackOnly()) {
		    item = new JMenuItem(i18n.getString("menu.tools.IMAGE_DOWNLOAD"));
		    item.setIcon(images.getIcon("/fonts/fa-download.16.90.90.90"));
		    item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
			    DownloadImageAction action = new DownloadImageAction(device, null);
			    action.execute();
			}
		    });
		    tmenu.add(item);
		}

		// Online devices get image upload, backup, restore, firmware and log entries; offline ones
		// get only serial replacement, and only when Context allows it.
		if (device.isOnline()) {
		    if (!Context.canUseSmsCallbackOnly()) {
			item = new JMenuItem(i18n.getString("menu.tools.IMAGE_UPLOAD"));
			item.setIcon(images.getIcon("/fonts/fa-arrow-up.16.90.90.90"));
			item.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent event) {
				DeployImageAction action = new DeployImageAction(device, null);
				action.execute();
			    }
			});
			tmenu.add(item);

			item = new JMenuItem(i18n.getString("menu.tools.IMAGE_BACKUP"));
			item.setIcon(images.getIcon("/fonts/fa-database.16.90.90.90"));
			item.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent event) {
				BackupImageAction action = new BackupImageAction(device);
				action.execute();
			    }
			});
			tmenu.add(item);

			item = new JMenuItem(i18n.getString("menu.tools.IMAGE_RESTORE"));
			item.setIcon(images.getIcon("/fonts/fa-external-link.16.90.90.90"));
			item.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent event) {
				RestoreImageAction action = new RestoreImageAction(device);
				action.execute();
			    }
			});
			tmenu.add(item);

			tmenu.addSeparator();

			item = new JMenuItem(i18n.getString("menu.tools.UPDATE_FIRMWARE"));
			item.setIcon(images.getIcon("/fonts/fa-bar-chart.16.90.90.90"));
			item.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
				FirmwareUpgradeAction action = new FirmwareUpgradeAction(device);
				action.execute();
			    }
			});
			tmenu.add(item);

			item = new JMenuItem(i18n.getString("menu.tools.LOG_DOWNLOAD"));
			item.setIcon(images.getIcon("/fonts/fa-download.16.90.90.90"));
			item.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent event) {
				DownloadLogAction action = new DownloadLogAction(device);
				action.execute();
			    }
			});
			tmenu.add(item);
		    }
		    // The SMS callback entry is shown for online devices whose type reports isSapir,
		    // whatever the SMS-callback-only flag says.
		    if (device.getType().isSapir()) {
			item = new JMenuItem(i18n.getString("web.cmd.smsCallback"));
			item.setIcon(images.getIcon("/fonts/fa-send.16.90.90.90"));
			item.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent event) {
				new SmsCallbackAction().execute();
			    }
			});
			tmenu.add(item);
		    }
		}
		else if (Context.canReplaceTargetSerial()) {
		    item = new JMenuItem(i18n.getString("menu.tools.TARGET_SERIAL"));
		    item.setIcon(images.getIcon("/fonts/fa-refresh.16.90.90.90"));
		    item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
			    ReplaceTargetSerialAction action = new ReplaceTargetSerialAction(device);
			    action.execute();
			}
		    });
		    tmenu.add(item);
		}
	    }

	    return tmenu;
	}

	return tmenu;
    }

    /**
     * Builds one popup for several selected IO objects, offering manual open, manual close and
     * timed open for all of them together. It returns null, meaning no menu, unless the list is
     * non-empty and every element is a non-null output whose connected, can-open and can-close
     * flags equal those of the first element.
     */
    public static JPopupMenu createContextMenu(final List<IO> ios) {
	// Check.
	if (ios == null || ios.isEmpty()) {
	    return null;
	}

	IO fio = ios.get(0);
	DeviceObject first = (DeviceObject) fio;
	// The first element's flags are the reference: can-open needs it connected, not opened and
	// openable; can-close needs it connected, opened manually and closable.
	final boolean connected = first.getGenericState().isConnected();
	boolean canOpen = connected && !fio.isOpened() && first.getGenericState().canOpen();
	boolean canClose = connected && fio.isOpenedManually() && first.getGenericState().canClose();

	// Example: two connected outputs, one closed and openable and one already open, give canOpen
	// true for the first but false for the second, so the loop returns null.
	for (IO io : ios) {
	    DeviceObject o = (DeviceObject) io;

	    if (o == null) {
		return null;
	    }
	    if (!io.isOutput()) {
		return null;
	    }
	    if (connected != o.getGenericState().isConnected()) {
		return null;
	    }
	    if (canOpen != (o.getGenericState().isConnected() && !io.isOpened() && o.getGenericState().canOpen())) {
		return null;
	    }
	    if (canClose != (o.getGenericState().isConnected() && io.isOpenedManually() && o.getGenericState().canClose())) {
		return null;
	    }
	}

	Localizer i18n = Context.getLocalizer();
	Images images = Context.getImages();
	JPopupMenu menu = new JPopupMenu();

	// Timed open shares the manual open enable flag; the trailing booleans choose open versus
	// close and timed versus immediate.
	menu.add(getOutputItem(i18n.getString("menu.ctx.OPENM"), images.getIcon("/fonts/fa-arrow-up.16.90.90.90"), ios, canOpen, true, false));
	menu.add(getOutputItem(i18n.getString("menu.ctx.CLOSEM"), images.getIcon("/fonts/fa-arrow-down.16.90.90.90"), ios, canClose, false, false));
	menu.addSeparator();
	menu.add(getOutputItem(i18n.getString("menu.ctx.OPENT"), images.getIcon("/fonts/fa-clock-o.16.90.90.90"), ios, canOpen, true, true));
	return menu;
    }

    /**
     * Builds the right-click menu for a single object by testing its type in a fixed order; the
     * first matching branch decides the items, so a type that passes several tests gets only the
     * first branch's menu. Returns null for null input and an empty popup for a type no branch
     * matches.
     */
    public static JPopupMenu createContextMenu(DeviceObject object) {
	if (object == null) {
	    return null;
	}

	Images images = Context.getImages();
	JPopupMenu menu = new JPopupMenu();
	JMenuItem item = null;
	Localizer i18n = Context.getLocalizer();

	if (object instanceof Dream) {
	    final Dream device = (Dream) object;
	    // Detail and clear-faults entries appear only for devices with problems, and both only
	    // show the not-implemented message in an ack dialog.
	    if (device.hasProblems()) {
		menu.add(getAckItem(i18n.getString("menu.ctx.DETAIL"), images.getIcon("/fonts/fa-flag.16.90.90.90"), i18n.getString("msg.common.NOIMPL")));
		// The argument-free isOperable() here differs from the per-device isOperable(device) used
		// by the target tools menu.
		if (Context.isOperable()) {
		    menu.add(getAckItem(i18n.getString("menu.ctx.CLEARFAULTS"), images.getIcon("/fonts/fa-eraser.16.90.90.90"), i18n.getString("msg.common.NOIMPL")));
		}
		menu.addSeparator();
	    }

	    item = new JMenuItem(i18n.getString("menu.ctx.PREFS"));
	    item.setIcon(images.getIcon("/fonts/fa-navicon.16.90.90.90"));
	    item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    new DevicePreferencesDialog(device.getId()).setVisible(true);
		}
	    });
	    menu.add(item);
	    menu.addSeparator();

	    // buildTargetToolsMenu repeats this restriction check and would return an empty submenu;
	    // testing here keeps that empty submenu and its separator out of the popup.
	    if (device != null && !Context.hasRestrictions(device.getDeviceID())) {
		JMenu tmenu = buildTargetToolsMenu(device);
		menu.add(tmenu);
		menu.addSeparator();
	    }

	    // Goto entries for the perspective already showing are skipped, here and in the other
	    // branches.
	    if (Context.getCurrentPerspective() != Perspective.IRRIGATION) {
		menu.add(getGotoItem("menu.ctx.GOTO_IRRP", "/fonts/ion4-ios-color-filter.16.90.90.90", Perspective.IRRIGATION, object.getId(), i18n, images));
	    }
	    if (Context.getCurrentPerspective() != Perspective.STATUS) {
		menu.add(getGotoItem("menu.ctx.GOTO_IRRS", "/fonts/fa-flag-checkered.16.90.90.90", Perspective.STATUS, object.getId(), i18n, images));
	    }
	    menu.addSeparator();

	    menu.add(getGotoItem("menu.ctx.GOTO_CONST", "/fonts/fa-tasks.16.90.90.90", Perspective.CONSTANTS, object.getId(), i18n, images));
	    menu.add(getGotoItem("menu.ctx.GOTO_DDEFS", "/fonts/fa-user-circle-o.16.90.90.90", Perspective.DEALERS, object.getId(), i18n, images));
	    menu.add(getGotoItem("menu.ctx.GOTO_DAQ", "/fonts/fa-database.16.90.90.90", Perspective.DATAACQUISITION, object.getId(), i18n, images));
	    menu.add(getGotoItem("menu.ctx.GOTO_SYS", "/fonts/fa-wrench.16.90.90.90", Perspective.SYSTEM, object.getId(), i18n, images));
	    menu.add(getGotoItem("menu.ctx.GOTO_NAMES", "/fonts/fa-info-circle.16.90.90.90", Perspective.NAMES, object.getId(), i18n, images));

	    // GIS
	    addGis(menu, object.getId(), i18n, images);
	}
	else if (object instanceof IO) {
	    final IO io = (IO) object;

	    // Output controls need both an output and an operable context; other IO objects fall
	    // through to the sensor and navigation entries.
	    if (io.isOutput() && Context.isOperable()) {
		menu.add(getOutputItem(i18n.getString("menu.ctx.OPENM"), images.getIcon("/fonts/fa-arrow-up.16.90.90.90"), object,
			object.getGenericState().isConnected() && !io.isOpened() && object.getGenericState().canOpen(), true));

		// Manual close does not test the connection, only that the output was opened manually and
		// can close.
		menu.add(getOutputItem(i18n.getString("menu.ctx.CLOSEM"), images.getIcon("/fonts/fa-arrow-down.16.90.90.90"), object,
			io.isOpenedManually() && object.getGenericState().canClose(), false));

		item = new JMenuItem(i18n.getString("menu.ctx.OPENT"));
		item.setEnabled(object.getGenericState().isConnected() && !io.isOpened() && object.getGenericState().canOpen());
		item.setIcon(images.getIcon("/fonts/fa-clock-o.16.90.90.90"));
		item.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent event) {
			// Show time dialog.
			TimeField interval = new TimeField(TimeFormat.HMS);
			interval.setBackground(Color.white);
			interval.setBorder(new LineBorder(Color.gray));
			// The duration field starts at 600 in HMS format, the same default the multi-output
			// timed item uses.
			interval.setValue(600L);

			JPanel p = new JPanel(new FormLayout("$lcgap, default:grow, $lcgap", "$lgap, default, $lgap"));
			p.add(interval, new CellConstraints(2, 2));

			// Any answer but OK, including closing the dialog, cancels without sending a command.
			if (OptionPane.showConfirmDialog(Context.getMainWindow(), p, i18n.getString("msg.input.DURATION"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			    return;
			}

			// The field value is narrowed from long to int for the command, which gets a
			// single-element ID list.
			new OutputCommand(Lists.newArrayList(new ID[] { io.getId() }), (int) interval.getValue()).execute();
		    }
		});
		menu.add(item);
		menu.addSeparator();

		// Valves also get the enable/disable item, but only inside the operable output case.
		if (object instanceof Valve) {
		    menu.add(getFreezeItem(object, images, i18n));
		    menu.addSeparator();
		}
	    }
	    // Sensors get analysis preferences whether or not they are outputs and whether or not the
	    // context is operable.
	    if (object instanceof Sensor) {
		menu.add(getAnalysisSettingsItem(object.getId(), "prefs.PREFERENCES", i18n, images));
		menu.addSeparator();
	    }

	    // Constants, system and names
	    addConstantsSystemNames(menu, object.getId(), i18n, images);

	    // GIS
	    addGis(menu, object.getId(), i18n, images);
	    menu.addSeparator();

	    // The Satellite test is reached only by objects that already passed the IO test above.
	    if (object instanceof Satellite) {
		menu.add(getGotoItem("menu.ctx.GOTO_SATS", "/fonts/ion4-ios-link.16.90.90.90", Perspective.SATELLITES, io.getId(), i18n, images));
		menu.addSeparator();
	    }

	    if (Context.getCurrentPerspective() != Perspective.IRRIGATION) {
		menu.add(getGotoItem("menu.ctx.GOTO_IRRP", "/fonts/ion4-ios-color-filter.16.90.90.90", Perspective.IRRIGATION, io.getId(), i18n, images));
	    }
	    if (Context.getCurrentPerspective() != Perspective.STATUS) {
		menu.add(getGotoItem("menu.ctx.GOTO_IRRS", "/fonts/fa-flag-checkered.16.90.90.90", Perspective.STATUS, io.getId(), i18n, images));
	    }
	    // The fake alarm tool appears only in a developer context.
	    if (Context.isDeveloperContext()) {
		appendFakeAlarmAction(menu, object);
	    }
	}
	else if (object instanceof WaterMeter) {
	    if (Context.isDeveloperContext()) {
		appendFakeAlarmAction(menu, object);
	    }

	    // GIS
	    addGis(menu, object.getId(), i18n, images);
	}
	else if (object instanceof Program) {
	    // The program menu replaces the empty popup created above, so its items come from
	    // ProgramManager and only goto entries are added here.
	    ProgramManager pm = Context.getBean(ProgramManager.class);
	    menu = pm.createContextMenu(null, (Program) object, false);

	    // The separator is added only when ProgramManager supplied items, which avoids a leading
	    // separator.
	    if (menu.getSubElements().length > 0) {
		menu.addSeparator();
	    }

	    if (Context.getCurrentPerspective() != Perspective.IRRIGATION) {
		menu.add(getGotoItem("menu.ctx.GOTO_IRRP", "/fonts/ion4-ios-color-filter.16.90.90.90", Perspective.IRRIGATION, object.getId(), i18n, images));
	    }
	    if (Context.getCurrentPerspective() != Perspective.STATUS) {
		menu.add(getGotoItem("menu.ctx.GOTO_IRRS", "/fonts/fa-flag-checkered.16.90.90.90", Perspective.STATUS, object.getId(), i18n, images));
	    }
	}
	else if (object instanceof WaterSource) {
	    // Constants, system and names
	    addConstantsSystemNames(menu, object.getId(), i18n, images);

	    // GIS
	    addGis(menu, object.getId(), i18n, images);
	    menu.addSeparator();
	    menu.add(getGotoItem("menu.ctx.GOTO_PLAN", "/fonts/ion4-ios-radio-button-on.16.90.90.90", Perspective.WATERSOURCES, object.getId(), i18n, images));
	}
	else if (object instanceof FilterSite) {
	    // Constants, system and names
	    addConstantsSystemNames(menu, object.getId(), i18n, images);

	    // GIS
	    addGis(menu, object.getId(), i18n, images);
	    menu.addSeparator();
	    menu.add(getGotoItem("menu.ctx.GOTO_PLAN", "/fonts/fa-filter.16.90.90.90", Perspective.FLUSHING, object.getId(), i18n, images));
	}
	else if (object instanceof Condition) {
	    menu.add(getGotoItem("menu.ctx.GOTO_PLAN", "/fonts/fa-dot-circle-o.16.90.90.90", Perspective.CONDLIB, object.getId(), i18n, images));
	    menu.add(getGotoItem("menu.ctx.GOTO_DDEFS", "/fonts/fa-user-circle-o.16.90.90.90", Perspective.DEALERS, object.getId(), i18n, images));
	    menu.add(getGotoItem("menu.ctx.GOTO_DAQ", "/fonts/fa-database.16.90.90.90", Perspective.DATAACQUISITION, object.getId(), i18n, images));
	}
	else if (object instanceof RTU) {
	    if (Context.isOperable()) {
		menu.add(getFreezeItem(object, images, i18n));
	    }

	    // GIS
	    addGis(menu, object.getId(), i18n, images);
	}
	else if ((Object) object instanceof Line) {
	    // Constants, system and names
	    addConstantsSystemNames(menu, object.getId(), i18n, images);

	    // Lines that are part of a SAPIR device never get the enable/disable item; other lines get
	    // it only when operable.
	    if (!object.getDeviceID().isPartOf(DeviceType.SAPIR) && Context.isOperable()) {
		menu.addSeparator();
		menu.add(getFreezeItem(object, images, i18n));
	    }
	}
	else if ((Object) object instanceof Battery) {
	    menu.add(getGotoItem("menu.ctx.GOTO_ANALYSIS", "/fonts/fa-tint.16.90.90.90", Perspective.ANALYSIS, object.getId(), i18n, images));
	}
	else if (object instanceof FertSite) {
	    // Constants, system and names
	    addConstantsSystemNames(menu, object.getId(), i18n, images);

	    // GIS
	    addGis(menu, object.getId(), i18n, images);
	}
	else if (object instanceof VirtualWaterMeter) {
	    // Constants, system and names
	    addConstantsSystemNames(menu, object.getId(), i18n, images);
	    menu.addSeparator();

	    if (Context.getCurrentPerspective() != Perspective.IRRIGATION) {
		menu.add(getGotoItem("menu.ctx.GOTO_IRRP", "/fonts/ion4-ios-color-filter.16.90.90.90", Perspective.IRRIGATION, object.getId(), i18n, images));
	    }
	    if (Context.getCurrentPerspective() != Perspective.STATUS) {
		menu.add(getGotoItem("menu.ctx.GOTO_IRRS", "/fonts/fa-flag-checkered.16.90.90.90", Perspective.STATUS, object.getId(), i18n, images));
	    }
	}
	else if (object instanceof Interface) {
	    // Constants, system and names
	    addConstantsSystemNames(menu, object.getId(), i18n, images);

	    // GIS
	    addGis(menu, object.getId(), i18n, images);
	    menu.addSeparator();

	    if (Context.getCurrentPerspective() != Perspective.IRRIGATION) {
		menu.add(getGotoItem("menu.ctx.GOTO_IRRP", "/fonts/ion4-ios-color-filter.16.90.90.90", Perspective.IRRIGATION, object.getId(), i18n, images));
	    }
	    if (Context.getCurrentPerspective() != Perspective.STATUS) {
		menu.add(getGotoItem("menu.ctx.GOTO_IRRS", "/fonts/fa-flag-checkered.16.90.90.90", Perspective.STATUS, object.getId(), i18n, images));
	    }
	}
	else if (object instanceof ValveGroup) {
	    menu.add(getGotoItem("menu.ctx.GOTO_NAMES", "/fonts/fa-info-circle.16.90.90.90", Perspective.NAMES, object.getId(), i18n, images));
	    menu.addSeparator();
	    menu.add(getGotoItem("menu.ctx.GOTO_GROUPS", "/fonts/fa-sliders.16.90.90.90", Perspective.GROUPS, object.getId(), i18n, images));
	}
        else if (object instanceof Alarm) {
            // Alarms get the DeviceAlarm menu instead, and the empty popup built above is
            // discarded.
            return createContextMenu(((Alarm)object).toDeviceAlarm());
        }

	return menu;
    }

    /**
     * Builds the alarm popup: clear this alarm, clear all alarms of its type, open the tracker and
     * refresh. Returns null for a null alarm.
     */
    public static JPopupMenu createContextMenu(final DeviceAlarm alarm) {
	// Check.
	if (alarm == null) {
	    return null;
	}

	Images images = Context.getImages();
	JPopupMenu menu = new JPopupMenu();
	JMenuItem item = null;
	Localizer i18n = Context.getLocalizer();

	// The label is the localized name of the clear type, and the same enum value drives the
	// command.
	item = new JMenuItem(i18n.denum(AlarmClearType.INDIVIDUAL), images.getIcon("/fonts/fa-eraser.16.90.90.90"));
	item.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		new ClearAlarmCommand(alarm, AlarmClearType.INDIVIDUAL).execute();
	    }
	});
	menu.add(item);

	item = new JMenuItem(i18n.denum(AlarmClearType.TYPE), images.getIcon("/fonts/fa-eraser.16.90.90.90"));
	item.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		new ClearAlarmCommand(alarm, AlarmClearType.TYPE).execute();
	    }
	});
	menu.add(item);
	menu.addSeparator();

	item = new JMenuItem(i18n.getString("AlarmsPanel.trackerAction.text"), images.getIcon("/fonts/fa-bullseye.16.90.90.90"));
	item.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// The tracker is whatever action the main window registered under "trackerAction"; the
		// window must be a JFrame for this cast, and when nothing is registered the click does
		// nothing.
		Action action = ((JFrame) Context.getMainWindow()).getRootPane().getActionMap().get("trackerAction");

		if (action != null) {
		    action.actionPerformed(null);
		}
	    }
	});
	menu.add(item);
	menu.addSeparator();

	item = new JMenuItem(i18n.getString("DevicesView.refreshButton.text"), images.getIcon("/fonts/fa-refresh.16.90.90.90"));
	item.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// Refresh pulses the alarm itself onto the event bus instead of running a command.
		BusEvents.pulse(alarm);
	    }
	});
	menu.add(item);

	return menu;
    }

    /**
     * Adds constants, system and names goto entries in that fixed order; many branches of the
     * object menu share it.
     */
    public static void addConstantsSystemNames(JPopupMenu menu, ID oid, Localizer i18n, Images images) {
	menu.add(getGotoItem("menu.ctx.GOTO_CONST", "/fonts/fa-tasks.16.90.90.90", Perspective.CONSTANTS, oid, i18n, images));
	menu.add(getGotoItem("menu.ctx.GOTO_SYS", "/fonts/fa-wrench.16.90.90.90", Perspective.SYSTEM, oid, i18n, images));
	menu.add(getGotoItem("menu.ctx.GOTO_NAMES", "/fonts/fa-info-circle.16.90.90.90", Perspective.NAMES, oid, i18n, images));
    }

    /**
     * The icon is chosen from the object's ID, and the dialog is centered before it is shown.
     */
    public static JMenuItem getAnalysisSettingsItem(final ID oid, String i18nKey, Localizer i18n, Images images) {
	JMenuItem item = new JMenuItem(i18n.getString(i18nKey), images.getIconFor(oid));
	item.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent event) {
		AnalysisPreferencesDialog dlg = new AnalysisPreferencesDialog(oid);
		JideSwingUtilities.centerWindow(dlg);
		dlg.setVisible(true);
	    }
	});
	return item;
    }

    /**
     * Adds the map goto entry except when the GIS perspective is already showing.
     */
    public static void addGis(JPopupMenu menu, ID oid, Localizer i18n, Images images) {
	if (Context.getCurrentPerspective() != Perspective.GIS) {
	    menu.add(getGotoItem("menu.ctx.GOTO_GIS", "/fonts/fa-map-marker.16.90.90.90", Perspective.GIS, oid, i18n, images));
	}
    }

    /**
     * Creates a navigation entry; the perspective and ID are captured at build time and handed to
     * JumpAction on click.
     */
    public static JMenuItem getGotoItem(String i18nKey, String imageKey, final Perspective perspective, final ID oid, Localizer i18n, Images images) {
	JMenuItem item = new JMenuItem(i18n.getString(i18nKey), images.getIcon(imageKey));
	item.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent event) {
		new JumpAction(perspective, oid).execute();
	    }
	});
	return item;
    }

    /**
     * Builds the enable/disable toggle: an enabled object is offered disable and a disabled one
     * enable, with the localized format string filled from the object's display ID.
     */
    public static JMenuItem getFreezeItem(DeviceObject object, Images images, Localizer i18n) {
	final boolean enabled = object.getGenericState().isEnabled();
	JMenuItem item = new JMenuItem(
		String.format(i18n.getString(enabled ? "menu.ctx.DISABLE_OBJECT" : "menu.ctx.ENABLE_OBJECT"), Helper.id2dispay(object.getId(), true)),
		images.getIconFor(enabled ? ProgramActivationType.DISABLE : ProgramActivationType.ENABLE));
	item.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// The command receives the enabled state read at build time, not the state the user asks
		// for.
		new FreezeObjectCommand(object.getId(), enabled, new CommandListenerAdapter()).execute();
	    }
	});
	return item;
    }

    /**
     * Single-object output entry: the caller fixes the enable state, and a click sends an
     * immediate open or close for this object only.
     */
    public static JMenuItem getOutputItem(String text, Icon icon, final DeviceObject object, boolean enabled, final boolean open) {
	JMenuItem item = new JMenuItem(text, icon);
	item.setEnabled(enabled);
	item.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		new OutputCommand(open, Lists.newArrayList(new ID[] { object.getId() })).execute();
	    }
	});
	return item;
    }

    /**
     * Multi-output entry: when time is set it asks for a duration and always opens, whatever open
     * says; otherwise it sends open or close with a duration of 0.
     */
    public static JMenuItem getOutputItem(String text, Icon icon, final List<IO> ios, boolean enabled, final boolean open, final boolean time) {
	JMenuItem item = new JMenuItem(text, icon);
	item.setEnabled(enabled);
	item.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		if (time) {
		    // Show time dialog.
		    TimeField interval = new TimeField(TimeFormat.HMS);
		    interval.setBackground(Color.white);
		    interval.setBorder(new LineBorder(Color.gray));
		    interval.setValue(600L);

		    JPanel p = new JPanel(new FormLayout("$lcgap, default:grow, $lcgap", "$lgap, default, $lgap"));
		    p.add(interval, new CellConstraints(2, 2));

		    if (OptionPane.showConfirmDialog(Context.getMainWindow(), p, Context.getLocalizer().getString("msg.input.DURATION"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		    }

		    // The long field value is narrowed to int as the command's duration.
		    new OutputCommand(true, ios, (int) interval.getValue()).execute();
		}
		else {
		    new OutputCommand(open, ios, 0).execute();
		}
	    }
	});
	return item;
    }

    /**
     * Entry that only shows the given message in an ack dialog.
     */
    public static JMenuItem getAckItem(String text, Icon icon, final String message) {
	JMenuItem item = new JMenuItem(text, icon);
	item.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		Dialogs.ack(message);
	    }
	});
	return item;
    }

    /**
     * Appends a developer fake-alarm entry framed by separators; the outcome is reported through
     * the listener callbacks rather than by execute itself.
     */
    public static void appendFakeAlarmAction(JPopupMenu menu, final DeviceObject origin) {
	Images images = Context.getImages();

	menu.addSeparator();

	JMenuItem item = new JMenuItem("Fake alarm");
	item.setIcon(images.getIcon("/fonts/fa-bell-o.16.90.90.90"));
	item.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		new FakeAlarmAction(origin.getId(), new CommandListenerAdapter() {
		    @Override
		    public void commandFailed(Exception e) {
			// Failures go to ExceptionRenderer; success only means the request was handled, so the
			// ack warns that the alarm may take a few seconds to appear.
			ExceptionRenderer.display(e);
		    }

		    @Override
		    public void commandHandled() {
			Dialogs.ack("Alarm fake was sent successfully, it may take few seconds for the response to show up.");
		    }
		}).execute();
	    }
	});
	menu.add(item);
	menu.addSeparator();
    }

    /**
     * Adds a "Tiles" submenu of map tile providers only when there are at least two to choose
     * from; the current tile, matched by identity, gets a small flag icon.
     */
    public static void appendTileProviders(JPopupMenu menu) {
	Tiles tiles = Context.getTileProviders();
	List<TileInfo> list = tiles.getTiles();

	if (list.size() < 2) {
	    return;
	}

	Images images = Context.getImages();
	JMenu tmenu = new JMenu("Tiles");
	menu.addSeparator();

	String provider = null;

	for (final TileInfo tile : list) {
	    // Spring's split cuts at the first space only and returns null when there is none, so a
	    // one-word name serves whole as its provider prefix.
	    String[] split = StringUtils.split(tile.getName(), " ");
	    if (split == null) {
		split = new String[] { tile.getName() };
	    }

	    // A separator starts a new group when the first word does not begin with the previous one;
	    // for example "Alpha Road", "Alpha Sat", "Beta Road" gives one separator before Beta, and
	    // groups form only where such tiles are adjacent in the list.
	    if (provider != null && !split[0].startsWith(provider)) {
		tmenu.addSeparator();
	    }

	    provider = split[0];

	    JMenuItem item = new JMenuItem(tile.getName());
	    item.setIcon(tiles.getCurrentTile() == tile ? images.getIcon("/fonts/fa-flag.16.90.90.90", 8, Color.BLUE) : null);
	    // A click only changes the current tile; the flag icon is recomputed the next time the
	    // menu is built.
	    item.addActionListener(event -> tiles.setCurrentTile(tile));
	    tmenu.add(item);
	}

	menu.add(tmenu);
	menu.addSeparator();
    }

}
