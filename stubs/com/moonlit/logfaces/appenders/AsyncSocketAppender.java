// Stand-in for com.moonlit.logfaces.appenders.AsyncSocketAppender (a commercial log4j appender no
// registry serves).
package com.moonlit.logfaces.appenders;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A log4j appender that queues events and sends them from a background thread, as serialized
 * logging events, to a log server at the configured host and port. A full queue drops new
 * events; a failed connection is retried the configured number of times per event.
 */
public class AsyncSocketAppender extends AppenderSkeleton {
	protected BlockingQueue<LoggingEvent> queue = new ArrayBlockingQueue<LoggingEvent>(500);
	private String remoteHost;
	private int port = 55200;
	private int nofRetries = 1;
	private boolean locationInfo;
	private int queueSize = 500;
	private String application;
	private Thread sender;
	private Socket socket;
	private ObjectOutputStream out;

	public String getRemoteHost() { return remoteHost; }
	public void setRemoteHost(String host) { remoteHost = host; }
	public int getPort() { return port; }
	public void setPort(int port) { this.port = port; }
	public void setNofRetries(int retries) { nofRetries = retries; }
	public void setLocationInfo(boolean locationInfo) { this.locationInfo = locationInfo; }
	public void setQueueSize(int size) { queueSize = size; }
	public void setApplication(String application) { this.application = application; }

	public boolean isClosed() {
		return closed;
	}

	/** Makes the queue and starts the sending thread. */
	@Override
	public void activateOptions() {
		queue = new ArrayBlockingQueue<LoggingEvent>(Math.max(1, queueSize));
		sender = new Thread(new Runnable() {
			public void run() {
				try {
					while (!closed)
						send(queue.take());
				} catch (InterruptedException e) {
					// closed
				}
			}
		}, "AsyncSocketAppender-" + getName());
		sender.setDaemon(true);
		sender.start();
	}

	@Override
	protected void append(LoggingEvent event) {
		if (closed || remoteHost == null)
			return;
		event.getNDC();
		event.getThreadName();
		event.getMDCCopy();
		if (locationInfo)
			event.getLocationInformation();
		if (application != null)
			event.setProperty("application", application);
		queue.offer(event);
	}

	private void send(LoggingEvent event) {
		for (int attempt = 0; attempt <= nofRetries && !closed; attempt++) {
			try {
				if (out == null) {
					socket = new Socket(remoteHost, port);
					out = new ObjectOutputStream(socket.getOutputStream());
				}
				out.writeObject(event);
				out.flush();
				out.reset();
				return;
			} catch (IOException e) {
				disconnect();
			}
		}
	}

	private synchronized void disconnect() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// already gone
		}
		socket = null;
		out = null;
	}

	@Override
	public synchronized void close() {
		if (closed)
			return;
		closed = true;
		if (sender != null)
			sender.interrupt();
		disconnect();
	}

	public boolean requiresLayout() {
		return false;
	}
}
