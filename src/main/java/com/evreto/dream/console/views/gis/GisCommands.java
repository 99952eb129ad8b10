/*
 * Background commands that use the LocationService for the map view: they remove, store, load and
 * query object locations, resolve the user's own location and create new plots. Each command is a
 * SwingWorker whose constructor builds a wait indicator on the main window; doInBackground calls
 * the service off the event thread, and done hides and disposes the indicator, unwraps the result
 * through get() and reports it to a CommandCallback. Nothing runs until the caller calls
 * execute(). Polygon plots stay in memory as open rings and are closed only around a store, with
 * fixPlots adding or removing the closing point.
 */
package com.evreto.dream.console.views.gis;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.GeometryType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.Pair;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.LocationService;
import com.evreto.server.core.data.ObjectLocation;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.jxmapviewer.viewer.GeoPosition;

public class GisCommands {

	/**
	 * Receives a command's outcome from done: complete with the result, or failed with the
	 * exception raised by the background work.
	 */
	public static interface CommandCallback<T> {
		public void complete(T result);
		public void failed(Throwable error);
	}

	/**
	 * Empty implementation, so a caller can override only the outcome it cares about.
	 */
	public static class CommandCallbackAdapter<T> implements CommandCallback<T> {
		public void complete(T result) {}
		public void failed(Throwable error) {}
	}

	public static class RemoveLocationCommand extends SwingWorker<Void, Void> {

		private SpinningDialWaitIndicator waiter;
		private Logger log = Logger.getLogger(getClass());
		private CommandCallback<Void> callback;
		private List<ObjectLocation> list;
		
		public RemoveLocationCommand(List<ObjectLocation> list, CommandCallback<Void> callback) {
			this.callback = callback;
			this.list = list;
			waiter = new SpinningDialWaitIndicator((JFrame)Context.getMainWindow());
			log.info(String.format("deleting %s locations", list.size()));
		}
		
		@Override
		protected Void doInBackground() throws Exception {
			LocationService service = Context.getLocationService();
			
			List<ID> ids = Lists.newArrayList();
			for (ObjectLocation l : list) {
				ids.add(l.getOid());
			}
			
			// A single service call receives every collected oid.
			service.removeLocationsOf(ids);

			return null;
		}

		@Override
		protected void done() {
			waiter.setVisible(false);
			waiter.dispose();
			
			// get() rethrows any exception from doInBackground, wrapped, so server errors, and
			// also exceptions thrown by complete, end in the catch block, which logs, shows the
			// error and calls failed.
			try {
				get();
				if (callback != null) {
					callback.complete(null);
				}
                log.info(String.format("deleted %s locations", list.size()));
			}
			catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				Helper.displayException(ex);
				if (callback != null) {
					callback.failed(ex);
				}
			}				
		}
	}
	
	public static class SetLocationCommand extends SwingWorker<Void, Void> {

		private SpinningDialWaitIndicator waiter;
		private Logger log = Logger.getLogger(getClass());
		private CommandCallback<Void> callback;
		private List<ObjectLocation> moved;
		private List<ObjectLocation> deleted;
		
		/**
		 * moved is stored and deleted is removed; both lists must be non-null, as their sizes are
		 * logged here.
		 */
		public SetLocationCommand(List<ObjectLocation> moved, List<ObjectLocation> deleted, CommandCallback<Void> callback) {
			this.moved = moved;
			this.deleted = deleted;
			this.callback = callback;
			waiter = new SpinningDialWaitIndicator((JFrame)Context.getMainWindow());
			
			log.info(String.format("setting %d, deleting %d", moved.size(), deleted.size()));
		}
		
		@Override
		protected Void doInBackground() throws Exception {
			LocationService service = Context.getLocationService();

			// fix polygon plots
			fixPlots(moved, true);
			
			// Storing needs closed rings, so each polygon temporarily gets its first point
			// appended: A,B,C is sent as A,B,C,A. The finally block drops that point again even if
			// the store fails, so the caller's objects stay open rings.
			try {
				service.storeLocations(moved);
			}
			finally {
				// restore the open rings kept in memory
				fixPlots(moved, false);
			}

			// Only reached if the store succeeded; a failed store skips the removals.
			List<ID> ids = Lists.newArrayList();
			for (ObjectLocation l : deleted) {
				ids.add(l.getOid());
			}
			
			service.removeLocationsOf(ids);

			return null;
		}

		@Override
		protected void done() {
			waiter.setVisible(false);
			waiter.dispose();
			
			try {
				get();
				if (callback != null) {
					callback.complete(null);
				}
                log.info(String.format("set %d, deleted %d", moved.size(), deleted.size()));
			}
			catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				Helper.displayException(ex);
				if (callback != null) {
					callback.failed(ex);
				}
			}
		}
	}

	public static class GetLocationsCommand extends SwingWorker<List<ObjectLocation>, Void> {

		private SpinningDialWaitIndicator waiter;
		private Logger log = Logger.getLogger(getClass());
		private CommandCallback<List<ObjectLocation>> callback;
		private List<ObjectType> types;
		private List<ID> dids;
		
		/**
		 * Passes no type, so types stays null and the log reports any type.
		 */
		public GetLocationsCommand(ID did, CommandCallback<List<ObjectLocation>> callback) {
			this(Lists.newArrayList(did), null, callback);
		}				

		public GetLocationsCommand(ID did, ObjectType type, CommandCallback<List<ObjectLocation>> callback) {
			this(Lists.newArrayList(did), type, callback);
		}				

		public GetLocationsCommand(Collection<ID> dids, ObjectType type, CommandCallback<List<ObjectLocation>> callback) {
			// The ids are copied, so later changes to the caller's collection do not affect the
			// query.
			this.dids = Lists.newArrayList(dids);
			this.types = (type != null) ? Lists.newArrayList(type) : null;
			this.callback = callback;
			waiter = new SpinningDialWaitIndicator((JFrame)Context.getMainWindow());
			
			log.info(String.format("getting locations of type '%s' for devices '%s'", (type != null) ? type : "any", IDUtils.toStringList(dids)));
		}			
		
		@Override
		protected List<ObjectLocation> doInBackground() throws Exception {
			List<ObjectLocation> result = Context.getLocationService().getTargetLocations(dids, types);
			// Loaded polygons arrive closed; dropping the last point keeps them as open rings in
			// memory, matching what SetLocationCommand expects before it closes them again.
			fixPlots(result, false);
			return removeMissing(result);
		}
		
		/**
		 * Keeps every polygon, and any other location only if Context still knows its object;
		 * order is preserved.
		 */
		private List<ObjectLocation> removeMissing(List<ObjectLocation> locations) {
			List<ObjectLocation> fixed = Lists.newArrayList();
			for (ObjectLocation l : locations) {
				if (l.getOid().isTypeOf(ObjectType.POLYGON) || (Context.getObject(l.getOid()) != null)) {
					fixed.add(l);
				}
			}
			return fixed;
		}
		
		@Override
		protected void done() {
			waiter.setVisible(false);
			waiter.dispose();
			
			try {
				List<ObjectLocation> objects = get();
                log.info(String.format("got %d objects", objects.size()));
                if (callback != null) {
                	callback.complete(objects);
                }
			}
			catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				Helper.displayException(ex);
				if (callback != null) {
					callback.failed(ex);
				}
			}
		}
	}		

	public static class GetMyLocationCommand extends SwingWorker<ObjectLocation, Void> {

		private SpinningDialWaitIndicator waiter;
		private Logger log = Logger.getLogger(getClass());
		private CommandCallback<ObjectLocation> callback;
		private boolean resolve;
		
		public GetMyLocationCommand(boolean resolve, CommandCallback<ObjectLocation> callback) {
			this.callback = callback;
			this.resolve = resolve;
			waiter = new SpinningDialWaitIndicator((JFrame)Context.getMainWindow());
		}

		@Override
		protected ObjectLocation doInBackground() throws Exception {
			// Uses the cached location unless resolve is set or nothing is cached yet; otherwise
			// the public IP is looked up, resolved by the service and the result cached.
			ObjectLocation location = ClientPrefs.getLocation(ClientPrefs.MY_LOCATION);
			if (resolve || location == null) {
				String ip = Helper.getPublicIP();
				location = Context.getLocationService().ip2location(ip);
				ClientPrefs.putLocation(ClientPrefs.MY_LOCATION, location);
				log.info(String.format("my IP '%s' resolves to location '%s'", ip, location));
			}
			return location;
		}
		
		@Override
		protected void done() {
			waiter.setVisible(false);
			waiter.dispose();
			
			// callback must be non-null here, since it is called without a check; a null location
			// is reported as a failure.
			try {
				ObjectLocation location = get();
				if (location == null) {
					callback.failed(new Exception("unable to resolve IP to location"));	
				}
				else {
					callback.complete(location);
				}
			}
			catch (Throwable ex) {
				log.error(ex.getMessage(), ex);
				callback.failed(ex);
			}
		}
	}		
	
	public static class GetPolygonLocationsCommand extends SwingWorker<Map<ID, List<ObjectLocation>>, Void> {

		private SpinningDialWaitIndicator waiter;
		private Logger log = Logger.getLogger(getClass());
		private CommandCallback<Map<ID, List<ObjectLocation>>> callback;
		private List<ObjectLocation> plots;
		
		public GetPolygonLocationsCommand(List<ObjectLocation> plots, CommandCallback<Map<ID, List<ObjectLocation>>> callback) {
			this.callback = callback;
			this.plots = plots;
			waiter = new SpinningDialWaitIndicator((JFrame)Context.getMainWindow());
			
			log.info("getting plot objects");
		}			
		
		@Override
		protected Map<ID, List<ObjectLocation>> doInBackground() throws Exception {
			LocationService service = Context.getLocationService();
			Map<ID, List<ObjectLocation>> map = Maps.newHashMap();
			
			// One service query per plot: its coordinates become [first, second] pairs forming the
			// search polygon, and the results are filed under the plot's oid, so two plots with
			// the same oid keep only the later result.
			for (ObjectLocation l : plots) {
				List<List<Double>> polygon = Lists.newArrayList();
				for (Pair<Double, Double> p : l.getCoordinates()) {
					polygon.add(Lists.newArrayList(p.getFirst(), p.getSecond()));
				}
				List<ObjectLocation> results = service.getLocationsWithin(polygon, null);
				map.put(l.getOid(), results);
			}

			return map;
		}

		@Override
		protected void done() {
			waiter.setVisible(false);
			waiter.dispose();
			
			try {
				Map<ID, List<ObjectLocation>> objects = get();
                if (callback != null) {
                    callback.complete(objects);
                }
				log.info(String.format("got %d objects", objects.size()));
			}
			catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				Helper.displayException(ex);
				if (callback != null) {
					callback.failed(ex);
				}
			}				
		}
	}
	
	/**
	 * Mutates the given objects in place and touches only Polygon geometries. With addDot true it
	 * appends a copy of the first coordinate; with false it removes the last one. Calls must
	 * alternate per polygon: removing from a ring that is already open drops a real vertex, and
	 * each polygon must hold at least one coordinate.
	 */
	public static void fixPlots(List<ObjectLocation> results, boolean addDot) {
		for (ObjectLocation l : results) {
			if (l.getType().equals(GeometryType.Polygon)) {
				if (addDot) {
					Pair<Double, Double> p = l.getCoordinates().get(0);
					l.getCoordinates().add(new Pair<Double, Double>(p.getFirst(), p.getSecond()));
				}
				else {
					l.getCoordinates().remove(l.getCoordinates().size()-1);
				}						
			}
		}
	}

	public static class AddPlotCommand extends SwingWorker<ObjectLocation, Void> {

		private SpinningDialWaitIndicator waiter;
		private Logger log = Logger.getLogger(getClass());
		private CommandCallback<ObjectLocation> callback;
		private ID did;
		private List<GeoPosition> gps;

		public AddPlotCommand(ID did, List<GeoPosition> gps, CommandCallback<ObjectLocation> callback) {
			this.did = did;
			this.callback = callback;
			this.gps = gps;
			waiter = new SpinningDialWaitIndicator((JFrame)Context.getMainWindow());
			
			log.info(String.format("adding new plot %s", did));
		}			

		@Override
		protected ObjectLocation doInBackground() throws Exception {
			LocationService service = Context.getLocationService();
			
			// The plot's oid is allocated by the service from did before the plot is built.
			ID oid = service.allocatePlotID(did);

			ObjectLocation l = new ObjectLocation(oid);
			// gps must hold at least one position, because the closing point reads gps.get(0);
			// three positions are stored as four points.
			for (GeoPosition gp : gps) {
				l.addPoint(gp.getLongitude(), gp.getLatitude());
			}
			// close the polygon
			l.addPoint(gps.get(0).getLongitude(), gps.get(0).getLatitude());
			service.storeLocation(l);
			// keep the open ring in memory, as for loaded plots
			fixPlots(Lists.newArrayList(l), false);

			return l;
		}
		
		@Override
		protected void done() {
			waiter.setVisible(false);
			waiter.dispose();
			
			try {
				ObjectLocation l = get();
				if (callback != null) {
					callback.complete(l);
				}
                log.info(String.format("allocated new plot %s", l.getOid()));
			}
			catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				
				// Unlike the other commands, failures show a fixed localized message rather than
				// the exception itself.
				Localizer i18n = Context.getLocalizer();
				OptionPane.showMessageDialog(Context.getMainWindow(), i18n.getString("msg.gis.plot.error"), i18n.getString("msg.common.FAILURE"), JOptionPane.ERROR_MESSAGE);

				if (callback != null) {
					callback.failed(ex);
				}
			}
		}
	}
}
