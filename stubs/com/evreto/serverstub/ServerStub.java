/*
 * Stands in for the Dream server, which commands the field controllers and is not part of this
 * project: serves each server interface the console calls over Hessian on this machine, from the
 * state in StubState.
 *
 * Start: java com.evreto.serverstub.ServerStub [host [port [data folder]]]
 * (defaults: localhost, 8080, stubs/data).
 */
package com.evreto.serverstub;

import com.caucho.hessian.server.HessianSkeleton;
import com.evreto.server.core.Administrator;
import com.evreto.server.core.AnalysisFacade;
import com.evreto.server.core.AnalysisLibrary;
import com.evreto.server.core.Authorizer;
import com.evreto.server.core.Datalog;
import com.evreto.server.core.DeviceAdapter;
import com.evreto.server.core.DreamService;
import com.evreto.server.core.LocationService;
import com.evreto.server.core.PesslApi;
import com.evreto.server.core.ReportManager;
import com.evreto.server.core.SystemEventsFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class ServerStub {

	public static final String DEFAULT_HOST = "localhost";
	public static final int DEFAULT_PORT = 8080;

	/** The revision the calling client sends in its "tlg-app-ver" header. */
	static final ThreadLocal<String> CLIENT_REVISION = new ThreadLocal<String>();

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : DEFAULT_HOST;
		int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		File data = new File(args.length > 2 ? args[2] : "stubs/data");
		start(host, port, data);
		System.out.println(String.format("Dream server stand-in listening on http://%s:%d/rpc/service", host, port));
	}

	/** Serves the state seeded from the data folder; port 0 takes a free port. */
	public static HttpServer start(String host, int port, File data) throws Exception {
		StubState state = new StubState(data);
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		serve(server, state, "/rpc/service", new DreamServiceImpl(state), DreamService.class);
		serve(server, state, "/rpc/administrator", new AdministratorImpl(state), Administrator.class);
		serve(server, state, "/rpc/datalog", new DatalogImpl(state), Datalog.class);
		serve(server, state, "/rpc/reports", new ReportManagerImpl(state), ReportManager.class);
		serve(server, state, "/rpc/analysis", new AnalysisFacadeImpl(state), AnalysisFacade.class);
		serve(server, state, "/rpc/analysislibrary", new AnalysisLibraryImpl(state), AnalysisLibrary.class);
		serve(server, state, "/rpc/locations", new LocationServiceImpl(state), LocationService.class);
		serve(server, state, "/rpc/adapter", new DeviceAdapterImpl(state), DeviceAdapter.class);
		serve(server, state, "/rpc/pessl", new PesslApiImpl(state), PesslApi.class);
		serve(server, state, "/rpc/sysevents", new SystemEventsFactoryImpl(), SystemEventsFactory.class);
		serve(server, state, "/rpc/authorizer", new AuthorizerImpl(state), Authorizer.class);
		// listen() holds a thread for up to its timeout; the server's own thread keeps the program alive
		server.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task);
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		return server;
	}

	/** Each call holds the state while it runs (listen lets go of it while it waits). */
	private static void serve(HttpServer server, StubState state, String path, Object service, Class<?> api) {
		final HessianSkeleton skeleton = new HessianSkeleton(service, api);
		server.createContext(path, exchange -> {
			try {
				if (!"POST".equals(exchange.getRequestMethod())) {
					exchange.sendResponseHeaders(405, -1);
					return;
				}
				CLIENT_REVISION.set(exchange.getRequestHeaders().getFirst("tlg-app-ver"));
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				synchronized (state) {
					skeleton.invoke(exchange.getRequestBody(), reply);
				}
				exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
				exchange.sendResponseHeaders(200, reply.size());
				try (OutputStream os = exchange.getResponseBody()) {
					reply.writeTo(os);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
	}
}
