/*
 * Runs the map store's server operations (listing, fetching, loading, saving, creating, renaming,
 * deleting and duplicating maps) as SwingWorkers that call DreamService with the session id from
 * Context. Every command builds its spinning wait indicator in its constructor, does the remote
 * call in doInBackground, and in done hides and disposes the indicator, unwraps the result with
 * get(), and then reports it. Results go to a CommandCallback where one is given; otherwise they
 * update a store model, a workspace or the item itself. Loading and saving also go through
 * MapCache: a loaded map is unzipped into a cache directory, and a saved map is zipped from its
 * bundle directory and streamed to the server through a pipe written by a second thread.
 */
package com.evreto.dream.console.views.map;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ArtefactType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.DirectoryLister;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DreamService;
import com.evreto.server.core.data.Artefact;

import edu.umd.cs.piccolo.PCamera;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

/**
 * The nested commands keep no state between them; they share only Context, the server bean and the
 * default MapCache.
 */
public class MapStoreCommands
{
	/**
	 * The callback of commands
	 */
	public static interface CommandCallback<T>
	{
		/**
		 * Would be called in case of successful command completion
		 */
		public void complete(T result);
		
		/**
		 * Would be called in case of failure
		 */
		public void failed(Throwable ex);
	}
	
	
	/**
	 * Retrieves list of all available maps associated with the current client
	 */
	public static class GetListCommand extends SwingWorker<List<Artefact>, Void>
	{
		private SpinningDialWaitIndicator waiter;
		private Logger log = Logger.getLogger(this.getClass());
		private CommandCallback<List<Artefact>> callback;
		
		public GetListCommand(CommandCallback<List<Artefact>> callback)
		{
			this.callback = callback;
			
			// The main window is cast to JFrame, so this constructor fails if it is anything else
			// or is not yet set.
			waiter = new SpinningDialWaitIndicator((JFrame)Context.getMainWindow());
			log.info("getting maps list");
		}
		
		
		@Override
		protected List<Artefact> doInBackground() throws Exception
		{
			DreamService service = Context.getBean(DreamService.class);
			
			return service.listArtefacts(Context.getSid(),
					com.evreto.commons.types.ArtefactType.MAP,
					Context.getDeviceIDs());
		}

		/**
		 * If callback.complete throws, or the list is null and size() fails, control falls into
		 * the catch and callback.failed is also called, after complete has already run.
		 */
		@Override
		protected void done()
		{
			waiter.setVisible(false);
			waiter.dispose();
			
			try
			{
				List<Artefact> artifacts = get();
				
				if(callback!=null)
				{
					callback.complete(artifacts);
				}
				log.info(String.format("got %d maps", artifacts.size()));
			}
			catch(Exception ex)
			{
				log.error(ex.getMessage(), ex);
				Helper.displayException(ex);
				
				if(callback!=null)
				{
					callback.failed(ex);
				}
			}
		}	
	}
	
	
	/**
	 * Gets the artefact by its id
	 */
	public static class GetArtefactCommand extends SwingWorker<Artefact, Void>
	{
		private SpinningDialWaitIndicator waiter;
		private Logger log = Logger.getLogger(this.getClass());
		private CommandCallback<Artefact> callback;
		private String id;
		
		public GetArtefactCommand(String id, CommandCallback<Artefact> callback)
		{
			this.callback = callback;
			this.id = id;
			
			waiter = new SpinningDialWaitIndicator((JFrame)Context.getMainWindow());
			log.info(String.format("getting map artefact '%s'", this.id));
		}
		
		
		@Override
		protected Artefact doInBackground() throws Exception
		{
			DreamService service = Context.getBean(DreamService.class);
			
			return service.getArtefactByID(Context.getSid(), id);
		}

		@Override
		protected void done()
		{
			waiter.setVisible(false);
			waiter.dispose();
			
			try
			{
				Artefact artifact = get();
				
				// The success log comes before the callback, so it is written even if the callback
				// then throws; that throw would also lead to callback.failed.
				log.info(String.format("got map artefact '%s'", id));
				
				if(callback!=null)
				{
					callback.complete(artifact);
				}
			}
			catch(Exception ex)
			{
				log.error(ex.getMessage(), ex);
				Helper.displayException(ex);
				
				if(callback!=null)
				{
					callback.failed(ex);
				}
			}
		}	
	}
	
	
	
	/**
	 * Exception that notifies that artifact could not be found on the server
	 */
	public static class ArtifactNotFoundException extends Exception
	{
	}
	
	
	/**
	 * Loads map from the server.
	 */
	public static class LoadCommand extends SwingWorker<MapBundle, Void>
	{
		private MapStoreItem item;
		private SpinningDialWaitIndicator waiter;
		private Logger log = Logger.getLogger(this.getClass());
		private CommandCallback<MapBundle> callback;
	
		
		/**
		 * Unlike the other commands, the wait indicator is attached to the given parent component
		 * rather than to the main window.
		 */
		public LoadCommand(MapStoreItem item, 
				JComponent parent,
				PCamera camera,
				CommandCallback<MapBundle> callback)
		{
			this.item = item;
			this.callback = callback;
			
			log.info(String.format("loading %s", item.getArt()));
			
			waiter = new SpinningDialWaitIndicator(parent);
		}
		
		
		@Override
		protected MapBundle doInBackground() throws Exception
		{
			// The cache is checked by artefact first, so the server is only contacted on a miss,
			// and the freshly unzipped bundle is then cached for the next load.
			MapCache cache = MapCache.createDefault();
			
			MapBundle bundle = cache.get(item.getArt());
			
			if(null == bundle)
			{
				log.info(String.format("retrieving artifact %s from database", item.getArt()));
				bundle = loadArtifact(cache, item.getArt());
				log.info(String.format("retrieved artifact %s from database", item.getArt()));
				cache.put(bundle);
			}
			
			return bundle;
		}

		@Override
		protected void done()
		{
			// get() rethrows a background failure wrapped, which is why the not-found case below
			// is detected through getCause() rather than the exception itself.
			try
			{
				MapBundle bundle = get();
				log.debug(String.format("Loaded bundle for map '%s' to '%s'", item.getArt(), bundle.getBundlePath()));
				log.info(String.format("loaded %s", item.getArt()));
				
				if(callback!=null)
				{
					callback.complete(bundle);
				}
			}
			catch(OutOfMemoryError er)
			{
				log.error(er.getMessage(), er);
				Dialogs.nack("msg.common.OutOfMemoryError");
				
				if(callback!=null)
				{
					callback.failed(er);
				}
			}
			catch(Exception e)
			{
				log.error(e.getMessage(), e);
				
				if(e.getCause() instanceof ArtifactNotFoundException)
				{
					Dialogs.nack("msg.common.ArtifactNotFound");
				}
				else
				{
					Helper.displayException(e);
				}
				
				if(callback!=null)
				{
					callback.failed(e);
				}
			}
			finally
			{
				// Disposal sits in finally here, so the indicator goes away even if the callback
				// itself throws.
				waiter.setVisible(false);
				waiter.dispose();
			}
		}
		
		
		/**
		 * A null stream from the server means the map does not exist and becomes
		 * ArtifactNotFoundException; the cache directory is created only after that check, so a
		 * missing map leaves no empty directory.
		 */
		private static MapBundle loadArtifact(MapCache cache, Artefact art) throws Exception
		{
			DreamService service = Context.getBean(DreamService.class);
			InputStream in = service.getArtefact(Context.getSid(), art);
			
			if(in == null)
			{
				throw new ArtifactNotFoundException();
			}
			
			File dir = cache.createMapDir(art);
			ZipInputStream zis = new ZipInputStream(in);
			try
			{
				MapUtils.unzipDirectory(dir, zis);
			}
			finally
			{
				// Both the ZipInputStream and the raw stream it wraps are closed.
				IOUtils.closeQuietly(zis);
				IOUtils.closeQuietly(in);
			}
			
			return new MapBundle(dir.getAbsolutePath(), art);
		}	
	}
	
	
	/**
	 * Saves maps to the server
	 */
	public static class SaveCommand extends SwingWorker<Void, Void>
	{
		private List<MapModel> models;
		private SpinningDialWaitIndicator waiter;
		private boolean closeBundle;
		private Logger log = Logger.getLogger(this.getClass());
		private ID currentTarget;
		
		/**
		 * Dirty models are serialized here, on the caller's thread and before the background work
		 * starts, so the map file on disk is current when it is zipped. The current target is
		 * captured now as the fallback serial for getTargets.
		 */
		public SaveCommand(List<MapModel> models, boolean closeBundle)
		{
			this.models = models;
			this.closeBundle = closeBundle;
			
			waiter = new SpinningDialWaitIndicator((JFrame)Context.getMainWindow());
			
			for(final MapModel model : models)
			{
				log.info(String.format("saving map: %s", model.getName()));
				
				if(model.isDirty())
				{
					// trigger map serialization
					MapSerializer.serialize(model.getScenegraph(), model.getBundle());
				}
			}
			
			//save current target as a serial for this artefact
			currentTarget = Context.getCurrentTarget();
		}
		
		
		@Override
		protected Void doInBackground() throws Exception
		{
			DreamService service = Context.getBean(DreamService.class);

			// Models are stored one after another; an exception aborts the loop, so earlier models
			// are already on the server while later ones are not, and done marks none of them
			// saved.
			for(final MapModel model : models)
			{
				if(model.isDirty())
				{
					// store the modified ("dirty") artifact
					
					final AtomicBoolean zipFailed = new AtomicBoolean();
					// Writing and reading must happen on separate threads, because a piped stream
					// used from one thread can block forever once its buffer fills.
					final PipedInputStream input = new PipedInputStream()
					{
						// After a failed zipping the end of the pipe is a read error, so the store
						// call fails instead of storing the truncated content.
						@Override
						public synchronized int read() throws IOException
						{
							int b = super.read();
							if(b < 0 && zipFailed.get())
							{
								throw new IOException("zipping the map failed");
							}
							return b;
						}
					};
					final PipedOutputStream pipedOut = new PipedOutputStream(input);
					final ZipOutputStream out = new ZipOutputStream(pipedOut);
					
					// Each dirty model gets its own single-thread executor; shutdown right after
					// submit lets that thread end once the zipping task finishes.
					ExecutorService executor = Executors.newSingleThreadExecutor();
					
					Future<Void> future = executor.submit(new Callable<Void>()
					{
						@Override
						public Void call() throws Exception
						{
							try
							{
								// Unreferenced files are deleted from the bundle before zipping,
								// and cache.stamp is left out of the archive.
								removeUnlinkedFiles(model.getBundle());
								
								MapUtils.zipDirectory(
										new File(model.getBundle().getBundlePath()),
										out,
										Lists.newArrayList("cache.stamp"));
							}
							catch(Exception e)
							{
								// the reading side fails, now or at the end of the pipe
								zipFailed.set(true);
								IOUtils.closeQuietly(input);
								throw e;
							}
							finally
							{
								IOUtils.closeQuietly(pipedOut);
								IOUtils.closeQuietly(out);
							}
							
							return null;
						}
					});
					executor.shutdown();
					
					// An empty serial list is only logged; the artefact is still stored with no
					// serials.
					List<Integer> serials = getTargets(model.getDreamList());
					
					if(serials.isEmpty())
					{
						log.error("the map has no serials associated");
					}
					
					model.getBundle().getArtifact().setSerials(serials);
					Artefact result;
					try
					{
						result = service.storeArtefact(
								Context.getSid(),
								model.getBundle().getArtifact(),
								input);
					}
					catch(Exception e)
					{
						// Closing the read end on a store failure makes the zipping thread's next
						// write to the pipe throw, so it does not stay blocked on a full buffer.
						IOUtils.closeQuietly(input);
						throw e;
					}
					
					// Waiting on the future after the store both joins the zipping thread and
					// rethrows any zipping failure, so the save fails even though storeArtefact
					// returned.
					future.get();
					
					//update artifact with "fresh" information
					Artefact original = model.getBundle().getArtifact();
					original.setContentType(result.getContentType());
					original.setCreator(result.getCreator());
					original.setId(result.getId());
					original.setName(result.getName());
					original.setSerials(result.getSerials());
					original.setType(result.getType());
					original.setUpdateTime(result.getUpdateTime());
					
					//put modified bundle to cache
					MapCache cache = MapCache.createDefault();
					cache.put(model.getBundle());
				}
				else
				{
					log.info(String.format("nothing to save: %s", model.getName()));
				}
			}
			
			return null;
		}

		@Override
		protected void done()
		{
			waiter.setVisible(false);
			waiter.dispose();
			
			// Only when every model was stored are models closed (if requested) and marked saved;
			// after any failure none are.
			try
			{
				get();
				
				// notify
				for(final MapModel model : models)
				{
					if(closeBundle)
					{
						// Close the map
						model.close();
					}
					
					model.setSaved();
				}
				
				log.info("save done");
			}
			catch(OutOfMemoryError er)
			{
				log.error(er.getMessage(), er);
				Dialogs.nack("msg.common.OutOfMemoryError");
			}
			catch(Exception e)
			{
				// Background failures arrive wrapped, so an OutOfMemoryError from the worker
				// thread is found as the root cause and shown with the same message as one thrown
				// here.
				if(ExceptionUtils.getRootCause(e) instanceof OutOfMemoryError)
				{
					log.error(e.getMessage(), e);
					Dialogs.nack("msg.common.OutOfMemoryError");
				}
				else
				{
					log.error(e.getMessage(), e);
					Helper.displayException(e);
				}
			}
		}
		
		
		/**
		 * The set removes duplicates: ids on devices with idd index 3, 3 and 5 give [3, 5] in no
		 * fixed order. If there are no ids and no captured current target, the result is empty.
		 */
		private List<Integer> getTargets(List<ID> ids)
		{
			Set<Integer> set = Sets.newHashSet();
			
			for(ID id : ids)
			{
				set.add(id.getDeviceID().getIddIndex());
			}
			
			//If the set of serials is empty, then save with the current target
			if(set.isEmpty())
			{
				if(currentTarget!=null)
				{
					set.add(currentTarget.getIddIndex());
				}
			}
			
			return Lists.newArrayList(set);
		}


		/**
		 * Remove all files that are not referenced by the map file.
		 * 
		 * @param bundle the map bundle
		 */
		private void removeUnlinkedFiles(MapBundle bundle)
		{
			// An IOException only gets logged, so the save goes on with every file still in the
			// bundle.
			try
			{
				// Matching is a lowercase substring search over the raw map file. File names are
				// XML-escaped to match how they appear there: "A&B.png" is searched as
				// "a&amp;b.png". A name contained in a longer referenced name also counts as
				// referenced.
				String content = FileUtils.readFileToString(bundle.getMapFile(), "UTF-8");
				content = content.toLowerCase();
				
				List<File> files = new DirectoryLister().listFiles(bundle.getBundlePath());
				
				File mapFile = bundle.getMapFile();
				
				for(File file : files)
				{
					// The map file and cache.stamp are kept by a case-insensitive name comparison,
					// whatever their content.
					if(!mapFile.getName().equalsIgnoreCase(file.getName()) &&  //except the map file
							!"cache.stamp".equalsIgnoreCase(file.getName()) && //except the cache stamp file
							!content.contains(StringEscapeUtils.escapeXml(file.getName().toLowerCase()))) //the file is not referenced
					{
						log.info("The file is unreferenced, delete:" + file.getName());
						// Failed deletions are ignored; such a file is still zipped.
						FileUtils.deleteQuietly(file);
					}
				}
			}
			catch(IOException e)
			{
				log.error("Failed to process unreferenced files", e);
			}
		}
	}
	
	
	/**
	 * Creates new empty map
	 */
	public static class CreateCommand extends SwingWorker<MapBundle,Void>
	{
		private String name;
		private SpinningDialWaitIndicator waiter;
		private boolean topographicMap;
		private Logger log = Logger.getLogger(this.getClass());
		private CommandCallback<MapModel> callback;
		
		public CreateCommand(String name, boolean topographicMap, CommandCallback<MapModel> callback)
		{
			this.name = name;
			this.topographicMap = topographicMap;
			this.callback = callback;
			
			log.info(String.format("creating new map: %s", name));
			
			waiter = new SpinningDialWaitIndicator((JFrame)Context.getMainWindow());
		}
		
		
		@Override
		protected MapBundle doInBackground() throws Exception
		{
			DreamService service = Context.getBean(DreamService.class);

			// The artefact is created on the server and then stored once more with content type
			// zip, the current target's serial and no content; a null current target fails here
			// and is reported in done.
			Artefact artifact = service.createArtefact(
					Context.getSid(),
					name,
					ArtefactType.MAP);
			
			artifact.setContentType("zip");
			artifact.setSerials(Lists.newArrayList(Context.getCurrentTarget().getIddIndex()));
			artifact = service.storeArtefact(
					Context.getSid(),
					artifact,
					null);
			
			// Only an empty cache directory is created; the bundle is not put in the cache until a
			// save does that.
			MapCache cache = MapCache.createDefault();
			File dir = cache.createMapDir(artifact);
			MapBundle bundle = new MapBundle(dir.getAbsolutePath(), artifact);
			
			return bundle;
		}

		@Override
		protected void done()
		{
			try
			{
				MapBundle bundle = get();
				MapModel model = new MapModel(bundle, topographicMap);
				log.info(String.format("new map created : %s", name));
				
				if(callback!=null)
				{
					callback.complete(model);
				}
			}
			catch(Exception e)
			{
				log.error(e.getMessage(), e);
				Helper.displayException(e);
			}
			finally
			{
				waiter.setVisible(false);
				waiter.dispose();
			}
		}
	}
	
	
	/**
	 * Renames the map
	 */
	public static class RenameCommand extends SwingWorker<Artefact, Void>
	{
		private SpinningDialWaitIndicator waiter;
		private MapStoreItem item;
		private Logger log = Logger.getLogger(this.getClass());
		private String newName;
		
		public RenameCommand(MapStoreItem item, String newName)
		{
			this.item = item;
			this.newName = newName;
			
			waiter = new SpinningDialWaitIndicator((JFrame)Context.getMainWindow());
		}
		
		
		@Override
		protected Artefact doInBackground() throws Exception
		{
			DreamService service = Context.getBean(DreamService.class);
			
			// A renamed clone is sent to the server, so the item keeps its old artefact if the
			// update fails; it is swapped in only in done after success.
			Artefact clone = item.getArt().clone();
			clone.setName(newName);
			service.updateArtefact(Context.getSid(), clone);
			
			return clone;
		}

		@Override
		protected void done()
		{
			waiter.setVisible(false);
			waiter.dispose();
			
			try
			{
				Artefact newArt = get();
				item.setArt(newArt);
				log.info(String.format("renamed: %s", item.getArt()));
			}
			catch(Exception ex)
			{
				log.error(ex.getMessage(), ex);
				Helper.displayException(ex);
			}
		}	
	}
	
	
	/**
	 * Deletes the map (removes on the server-side).
	 */
	public static class DeleteCommand extends SwingWorker<Void, Void>
	{
		private List<MapStoreItem> items;
		private MapWorkspace workspace;
		private MapStoreModel storeModel;
		private SpinningDialWaitIndicator waiter;
		private Logger log = Logger.getLogger(this.getClass());
		
		public DeleteCommand(List<MapStoreItem> items, 
				MapWorkspace workspace, 
				MapStoreModel storeModel)
		{
			this.items = items;
			this.workspace = workspace;
			this.storeModel = storeModel;
			
			waiter = new SpinningDialWaitIndicator((JFrame)Context.getMainWindow());
			
			// The transformed list is a view that is joined at once for the log; a null item shows
			// as "[null]".
			List<String> stringList = Lists.transform(items, new Function<MapStoreItem, String>()
			{
				@Override
				public String apply(MapStoreItem item)
				{
					return item != null ? item.getArt().getName() : null;
				}
			});
			
			log.info(String.format("deleting maps: %s", Joiner.on(" , ").useForNull("[null]").join(stringList)));
		}
		
		
		@Override
		protected Void doInBackground() throws Exception
		{
			DreamService service = Context.getBean(DreamService.class);
			
			// Server removals run in order and stop at the first failure; done then skips all
			// local cleanup, even for maps already removed on the server.
			for(MapStoreItem item : items)
			{
				service.removeArtefact(Context.getSid(), item.getArt());
			}
			
			return null;
		}

		@Override
		protected void done()
		{
			waiter.setVisible(false);
			waiter.dispose();
			
			try
			{
				get();
				
				// Local cleanup runs per item only after every server removal succeeded; removeMap
				// throws for an item not in the store model, which stops cleanup of the remaining
				// items and is shown as an error.
				MapCache cache = MapCache.createDefault();
				
				for(MapStoreItem item: items)
				{
					workspace.removeFrame(item);
					storeModel.removeMap(item);
					cache.purge(item.getArt());
				}
				
				log.info("delete maps done");
			}
			catch(Exception ex)
			{
				log.error(ex.getMessage(), ex);
				Helper.displayException(ex);
			}
		}	
	}
	
	
	/**
	 * Saves a duplicate copy of the artifact to the current context server
	 */
	public static class DuplicateCommand extends SwingWorker<Artefact,Void>
	{
		private String name;
		private SpinningDialWaitIndicator waiter;
		private MapStoreModel storeModel;
		private MapStoreItem item;
		private Logger log = Logger.getLogger(this.getClass());
		
		public DuplicateCommand(MapStoreItem item, String name, MapStoreModel storeModel)
		{
			this.name = name;
			this.storeModel = storeModel;
			this.item = item;
			
			log.info(String.format("Saving a copy of '%s' as '%s'", item.getArt().getName(), name));
			
			waiter = new SpinningDialWaitIndicator((JFrame)Context.getMainWindow());
		}
		
		
		@Override
		protected Artefact doInBackground() throws Exception
		{
			DreamService service = Context.getBean(DreamService.class);
			
			// The server creates the copy under the new name; on success done appends it as a new
			// item at the end of the store model.
			return service.duplicateArtefact(Context.getSid(), item.getArt(), name);
		}


		@Override
		protected void done()
		{
			waiter.setVisible(false);
			waiter.dispose();
			
			try
			{
				Artefact artefact = get();
				storeModel.addNewMap(artefact);
				log.info(String.format("Saved a copy of '%s' as '%s'", item.getArt().getName(), name));
			}
			catch(Exception e)
			{
				log.error(e.getMessage(), e);
				Helper.displayException(e);
			}
		}
	}
}
