/*
 * Keeps a Log4j root-logger appender named LOG_SERVER in step with the client preferences for
 * remote logging: whether it is enabled, host, port and threshold level. A lazily created single
 * instance subscribes to preference and environment events, and each relevant event ends in
 * manageRemoteLogAppender, which either removes the appender, adjusts the threshold of a matching
 * open one, or replaces it with a freshly configured one. Environment values can override the
 * stored host and port, and outside developer contexts logging is forced on at no stricter than
 * INFO. terminate closes the appender found under that name.
 */
package com.evreto.dream.console.utils;

import com.moonlit.logfaces.appenders.AsyncSocketAppender;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Initializable;

import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.springframework.util.StringUtils;

/**
 * Controller that manages log service (connecting and disconnecting from the
 * log server).
 *
 */
public class LogManager implements Initializable {
	private static LogManager instance = null;
	private Logger log = Logger.getLogger(this.getClass());

	private LogManager() {
	}

	/**
	 * Creates the instance on first call without synchronization, so the first call is expected
	 * from a single thread.
	 */
	public static LogManager getInstance() {
		if (instance == null) {
			instance = new LogManager();
		}

		return instance;
	}

	@Override
	public void initialize() throws DreamException {
		// Subscribing before the first configuration pass means preference changes arriving
		// afterwards are applied too.
		AnnotationProcessor.process(this);
		manageRemoteLogAppender();
	}

	@Override
	public void terminate() throws DreamException {
		AnnotationProcessor.unprocess(this);

		Appender appender = Logger.getRootLogger().getAppender("LOG_SERVER");

		if (appender != null) {
			appender.close();
		}
	}

	@EventTopicSubscriber(topic = "PREFERENCES_CHANGED")
	public void handlePrefsUpdates(String topic, Object o) {
		manageRemoteLogAppender();
	}

	@EventTopicSubscriber(topic = "ENVIRONMENT")
	public void handleEnvironment(String topic, Map<String, Object> env) {
		try {
			boolean modified = false;
			boolean dev = Context.isDeveloperContext();
			boolean enabled = ClientPrefs.getBoolean("com.evreto.dream.logServerEnabled", true);
			String level = ClientPrefs.getProperty("com.evreto.dream.logServerLevel", "INFO");

			if (!dev && !enabled) {
				ClientPrefs.putBoolean("com.evreto.dream.logServerEnabled", true);
				modified = true;
			}

			// Log4j levels grow with severity, so WARN or ERROR exceed INFO and are reset to INFO
			// while DEBUG is kept; an unrecognized level string is read by toLevel as DEBUG.
			if (!dev && (Level.toLevel(level).toInt() > Level.INFO.toInt())) {
				ClientPrefs.putProperty("com.evreto.dream.logServerLevel", "INFO");
				modified = true;
			}

			// Changes in environment override current settings
			String value = ClientPrefs.getProperty("com.evreto.dream.logServerHost", "log-server.example");
			String newValue = env.getOrDefault("com.evreto.dream.logServerHost", "").toString();

			if (!StringUtils.isEmpty(newValue) && !newValue.equals(value)) {
				ClientPrefs.putProperty("com.evreto.dream.logServerHost", newValue);
				modified = true;
			}

			value = String.valueOf(ClientPrefs.getInteger("com.evreto.dream.logServerPort", 55200));
			// The port is compared as text against the stored integer, so "55200" from the
			// environment matches a stored 55200 and causes no rewrite.
			newValue = env.getOrDefault("com.evreto.dream.logServerPort", "").toString();

			if (!StringUtils.isEmpty(newValue) && !newValue.equals(value)) {
				ClientPrefs.putProperty("com.evreto.dream.logServerPort", newValue);
				modified = true;
			}

			// The appender is reconfigured only when something was actually written back, which
			// avoids restarting the connection on every environment event.
			if (modified) {
				manageRemoteLogAppender();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Subscribes to events without configuring the appender, unlike initialize.
	 */
	public void setupEventBus() {
		AnnotationProcessor.process(this);
	}

	private void manageRemoteLogAppender() {
		boolean enabled = ClientPrefs.getBoolean("com.evreto.dream.logServerEnabled", true);
		String host = ClientPrefs.getProperty("com.evreto.dream.logServerHost", "log-server.example");
		int port = ClientPrefs.getInteger("com.evreto.dream.logServerPort", 55200);
		String level = ClientPrefs.getProperty("com.evreto.dream.logServerLevel", "INFO");

		if (!enabled) {
			log.info("remote logging is disabled");

			// Stop current appender only if it exists.
			Appender appender = Logger.getRootLogger().getAppender("LOG_SERVER");

			if (appender == null) {
				return;
			}

			appender.close();
			Logger.getRootLogger().removeAppender(appender);
			return;
		}

		// Check if appender is running.
		Appender old = Logger.getRootLogger().getAppender("LOG_SERVER");
		// An open appender with the same host and port is kept and only its threshold updated, so
		// a level change does not drop the connection; on a host or port change it is closed and
		// removed before a new one is built.
		if ((old != null) && (old instanceof AsyncSocketAppender)) {
			AsyncSocketAppender appender = (AsyncSocketAppender) old;

			if (!appender.isClosed()) {
				// If existing appender has the same connection parameters then update option and
				// return. If not, we will stop it anyway.
				if (host.equals(appender.getRemoteHost()) && (port == appender.getPort())) {
					if (!level.equals(appender.getThreshold().toString())) {
						appender.setThreshold(Level.toLevel(level));
					}

					return;
				}

				appender.close();
			}

			Logger.getRootLogger().removeAppender(appender);
		}

		// This subclass empties its pending event queue before the base close runs.
		AsyncSocketAppender appender = new AsyncSocketAppender() {
			@Override
			public void close() {
				this.queue.clear();
				super.close();
			}
		};

		appender.setRemoteHost(host);
		appender.setPort(port);
		// Settings must all be applied before activateOptions, which starts the appender with
		// them; the LOG_SERVER name is how later calls and terminate find it again.
		appender.setNofRetries(1);
		appender.setLocationInfo(true);
		appender.setThreshold(Level.toLevel(level));
		appender.setQueueSize(50);
		appender.setName("LOG_SERVER");
		appender.setApplication("DreamConsole");
		appender.activateOptions();

		Logger.getRootLogger().addAppender(appender);
		log.info("remote logging re-applied");
	}
}
