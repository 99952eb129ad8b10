/*
 * Keeps the client-side cache of loaded devices, keyed by ID, and fills it on a background Loader
 * thread that initialize starts. The loader lists the user's targets, downloads their images,
 * bulk-loads their preferences and builds each device through loadDevice(Target), which adds it to
 * the map and announces it with a RepoEvent. The volatile flags are shared between that thread and
 * callers: initialized reports completion, and terminated, set by terminate, makes the loader
 * abort at its next checkTermination. joinLoader lets a caller wait for the current loader to
 * finish.
 */
package com.evreto.dream.console.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.DreamPrefs;
import com.evreto.dream.console.Application;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.RepoEvent;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.server.core.Administrator;
import com.evreto.server.core.Authorizer;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.DreamService;
import com.evreto.server.core.ImageBuilder;
import com.evreto.server.core.NoObjectException;
import com.evreto.server.core.Target;
import com.evreto.server.core.User;
import com.evreto.server.core.events.ProgressEvent;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class DeviceRepositoryImpl implements DeviceRepository {

    private Logger log = Logger.getLogger(getClass());

    /**
     * Concurrent map because the loader thread writes while other threads read; its key set is
     * what listDevices returns.
     */
    private Map<ID, Device> devices = Maps.newConcurrentMap();
    private volatile boolean initialized;
    private volatile boolean terminated;
    private volatile boolean waking;

    /**
     * Replaced on every initialize, so joinLoader waits only for the latest loader.
     */
    private Loader loader = new Loader();

    @Autowired private DreamService service;
    @Autowired private ImageBuilder imageBuilder;
    @Autowired private Administrator admin;
    @Autowired private Authorizer authorizer;

    @Override
    public void initialize() throws DreamException {
        // Flags are reset before the new thread starts, so it does not stop at once and
        // isInitialized stays false until it finishes.
        terminated = false;
        initialized = false;
        loader = new Loader();
        loader.start();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Runs one full load of the user's targets; any exception, including the one from
     * checkTermination, ends the run in the catch below.
     */
    class Loader extends Thread implements Runnable {
        @Override
        public void run() {
            try {
                User user = Context.getUser();
                // With no logged-in user the loader ends without setting initialized.
                if (user == null)
                    return;
                // Proxy-role users load no targets but still count as initialized.
                if (user.getRole().isProxy()) {
                    initialized = true;
                    log.info("initialized without targets");
                    return;
                }

                log.trace(String.format("loader starts %s", user.getSid()));
                checkTermination();
                // The checks around this remote call drop its result if terminate ran in the
                // meantime.
                List<Target> targets = service.listTargets(user.getSid(), DeviceType.DREAM, true, true);
                checkTermination();

                if (targets.isEmpty()) {
                    initialized = true;
                    log.info("initialized without targets");
                    BusEvents.pulse(new ProgressEvent("No targets", 100));
                    return;
                }

                // Puts the remembered current target first, so it is the first loaded and the
                // first navigated to.
                selectFirstTarget(targets);

                List<ID> tids = Lists.newArrayList();
                for (Target target : targets)
                    tids.add(target.getDeviceID());
                // Images of all targets come in one download that first wipes the local images
                // directory, with up to 3 attempts.
                new ImageDownload(service, user).download(tids, true, 3);
                checkTermination();

                // bulk load of the prefs of all listed targets
                Map<ID, DreamPrefs> prefs = Maps.newHashMap();
                for (DreamPrefs p : admin.listDreamPrefs(tids))
                    prefs.put(p.getDeviceID(), p);

                // Each target gets an equal share, with one share left over for the final 100
                // pulse: 3 targets give 25 each; from 100 targets on the share rounds down to 0
                // and is raised to 1.
                int progress = 100 / (targets.size() + 1);
                progress = progress == 0 ? 1 : progress;
                BusEvents.pulse(new ProgressEvent("loading", progress));

                boolean firstTargetLoaded = false;
                for (int i = 0; i < targets.size(); i++) {
                    checkTermination();
                    final Target target = targets.get(i);
                    BusEvents.pulse(new ProgressEvent("loading " + target.getName(), progress));
                    Device device = loadDevice(target);
                    // A device that finished loading after terminate cleared the map is removed
                    // again, so it does not stay in the cache.
                    if (device != null && terminated)
                        removeDevice(device.getId());
                    checkTermination();
                    if (device != null) {
                        if (device.getType().isDreamOrSapir()) {
                            // A device with no entry in the bulk prefs map receives null
                            // preferences.
                            DreamPrefs dpref = prefs.get(target.getDeviceID());
                            ((Dream) device).setPreferences(dpref);
                        }
                        // Only the first device that actually loads triggers navigation; targets
                        // that fail to load are skipped.
                        if (!firstTargetLoaded) {
                            fireFirstLoad(target);
                            firstTargetLoaded = true;
                        }
                    }
                }
                checkTermination();
                initialized = true;
                log.info(String.format("initialized with %d targets", devices.size()));
                BusEvents.pulse(new ProgressEvent("Targets: " + devices.size(), 100));
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                // Errors raised after termination, including checkTermination's own exception, are
                // only logged and not shown to the user.
                if (!terminated)
                    ExceptionRenderer.display(e);
            }
        }
    }

    @Override
    public void terminate() throws DreamException {
        try {
            // The flag is set before clearing, so the loader stops at its next check instead of
            // refilling the map.
            terminated = true;
            removeAll();
            initialized = false;
            log.trace("terminated");
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    @Override
    public void joinLoader() {
        try {
            // An interrupt ends the wait without notice.
            loader.join();
        } catch (InterruptedException e) {
        }
    }

    @Override
    public Device getDevice(ID id) {
        return id != null ? devices.get(id) : null;
    }

    /**
     * The cache flag has no effect; lookups always use the in-memory map.
     */
    public Device getDevice(ID id, boolean useCache) {
        return getDevice(id);
    }

    @Override
    public DeviceImage getImage(ID id, boolean preload) {
        if (id == null)
            return null;
        Device device = devices.get(id);
        if (device == null)
            return null;
        return device.getImage();
    }

    public DeviceObject getObject(ID id, boolean preload) {
        if (id == null)
            return null;
        // An object is found through the image of the device its ID belongs to.
        DeviceImage image = getImage(id.getDeviceID(), preload);
        return image == null ? null : image.getObject(id);
    }

    @Override
    public Collection<ID> listDevices() {
        // Returns the map's live key view, not a copy.
        return devices.keySet();
    }

    @Override
    public Device loadDevice(ID did, boolean deep) throws DreamException {
        if (did == null)
            return null;
        // A deep load first refreshes this device's images, keeping other devices' files and
        // trying twice; any download failure surfaces as DreamException.
        if (deep) {
            try {
                new ImageDownload().download(Lists.newArrayList(did), false, 2);
            } catch (Exception e) {
                throw new DreamException(e);
            }
        }
        com.evreto.server.core.Target t = Context.getTarget(did);
        if (t == null)
            throw new DreamException(String.format("no target %d", did.getIddIndex()));
        // The loaded device is cast to Dream, and its preferences are fetched singly from admin.
        Dream dream = (Dream) loadDevice(t);
        if (dream == null)
            return null;
        DreamPrefs dp = admin.findDreamPrefs(did, false);
        dream.setPreferences(dp);
        return dream;
    }

    @Override
    public Device loadDevice(Target target) throws DreamException {
        // Every failure, including the empty-image NoObjectException thrown below, is caught,
        // logged and turned into null.
        try {
            Device device = imageBuilder.createDevice(target.getDeviceID());
            // A serial number of 0 is treated as an image that could not be loaded, as the log
            // message says.
            if (device.getSerialNumber() == 0) {
                log.trace(String.format("unable to load image of %s", target));
                return null;
            }
            if (device.getImage().isEmpty())
                throw new NoObjectException("empty image");
            device.setOnline(target.isOnline());
            device.setTimeZone(target.getTimeZone());
            device.setName(target.getName());
            // A device with restrictions has its image passed through the authorizer for the
            // current user before it is cached.
            if (Context.hasRestrictions(device.getId()))
                authorizer.authorizeImage(device.getImage(), Context.getUser());
            addDevice(device);
            return device;
        } catch (Throwable e) {
            log.error(String.format("target %s failed to load", target), e);
            return null;
        }
    }

    @Override
    public synchronized void addDevice(Device device) {
        if (device == null)
            return;
        devices.put(device.getId(), device);
        log.trace(String.format("added %s, total %d", device, devices.size()));
        BusEvents.pulse(new RepoEvent(device, true));
    }

    /**
     * Clears without per-device events; a single empty RepoEvent announces the clear.
     */
    public void removeAll() {
        devices.clear();
        BusEvents.pulse(new RepoEvent());
    }

    @Override
    public void removeDevice(ID id) {
        // An unknown ID produces no event.
        Device device = devices.remove(id);
        if (device == null)
            return;
        log.trace(String.format("removed %s, total %d", device, devices.size()));
        BusEvents.pulse(new RepoEvent(device, false));
    }

    /**
     * Moves the target saved as the current one to the top of the list of targets.
     *
     * @param targets the listed targets
     */
    private void selectFirstTarget(List<Target> targets) {
        // The list is reordered in place, so it must be mutable, and it stays unchanged when no
        // target matches the saved ID.
        java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage(getClass());
        String temp = prefs.get("currentTarget", null);
        if (temp == null)
            return;
        ID did = IDUtils.makeDeviceID(temp);
        for (int i = 0; i < targets.size(); i++) {
            Target target = targets.get(i);
            if (target.getDeviceID().equals(did)) {
                targets.remove(target);
                targets.add(0, target);
                break;
            }
        }
    }

    /**
     * Navigates to the WELCOME perspective of the target once the application is active.
     */
    private void fireFirstLoad(final Target target) {
        // While waking is set, the navigation is skipped.
        if (waking)
            return;
        new Thread(new Runnable() {
            public void run() {
                Application app = Context.getApplication();
                // The helper thread polls every 20 ms until the application is active, so the
                // waiting never blocks the loader.
                while (!app.getState().isActive())
                    Utils.sleep(20);
                app.navigate(target.getDeviceID(), Perspective.WELCOME);
            }
        }).start();

    }

    public void setService(DreamService service) {
        this.service = service;
    }

    /**
     * The plain Exception unwinds the loader's run, whose catch only logs it because terminated is
     * set.
     */
    private void checkTermination() throws Exception {
        if (terminated)
            throw new Exception("DeviceRepository was terminated");
    }


}
