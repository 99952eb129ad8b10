/*
 * Tracks the device IDs the server reports as blocked, so that isBlocked is answered from a local
 * set. initialize registers the annotated handlers on the event bus, and terminate removes them.
 * The set is refilled from the service on a background thread whenever the application becomes
 * active, then kept current from BLOCKED and RELEASED connectivity events; it is synchronized
 * because those two paths run on different threads.
 */
package com.evreto.dream.console.client;

import com.caucho.hessian.io.HessianServiceException;
import com.google.common.collect.Sets;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.AppState;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Initializable;
import com.evreto.server.core.events.ConnectivityEvent;

import java.util.Collections;
import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class FirewallState implements Initializable {

    private Logger log = Logger.getLogger(getClass());

    private Set<ID> offenders = Collections.synchronizedSet(Sets.<ID>newHashSet());

    @Override
    public void initialize() throws DreamException {
        AnnotationProcessor.process(this);
    }

    @Override
    public void terminate() throws DreamException {
        AnnotationProcessor.unprocess(this);
    }

    @SuppressWarnings("unused")
    @EventTopicSubscriber(topic = "APP_STATE")
    public void appStateChanged(String topic, final AppState state) {
        if (state.isActive())
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Cleared before the fetch, so isBlocked reports no device as blocked
                        // until the service replies.
                        offenders.clear();
                        String sid = Context.getSid();
                        offenders.addAll(Context.getService().getBlockedTargets(sid));
                    } catch (Throwable e) {
                        // The root cause is examined because the Hessian error may arrive wrapped
                        // in other exceptions.
                        Throwable cause = ExceptionUtils.getRootCause(e);
                        if (cause instanceof HessianServiceException && cause.getMessage().contains("no method"))
                            return; // tolerate a server without this method
                        log.error(e.getMessage(), e);
                    }
                }
            }).start();
    }

    @SuppressWarnings("unused")
    @EventTopicSubscriber(topic = "TARGET_CONNECTION")
    public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
        ID did = event.getDeviceID();
        if (did == null)
            return;
        // Any other event type leaves the set unchanged.
        switch (event.getType()) {
            case BLOCKED:
                offenders.add(did);
                break;
            case RELEASED:
                if (did.getIddIndex() == 0) // global release
                    offenders.clear();
                else
                    offenders.remove(did);
                break;
        }
    }

    public boolean isBlocked(ID did) {
        return offenders.contains(did);
    }
}
