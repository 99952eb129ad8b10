/*
 * Downloads and installs the chosen targets into the local user context, then navigates to the
 * first one. The no-argument constructor asks the user to pick targets, caps the choice at ten and
 * sets accepted; the list constructor takes the targets as given. For each target not already in
 * the user context, the background step streams the target's image archive to a temporary zip and
 * unpacks it into the images directory. It then loads the device, attaches preferences for dream
 * or sapir types, and registers the target with its project model. Any failure is logged and
 * rethrown, which stops the remaining targets.
 */
package com.evreto.dream.console.actions;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Environment;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.DreamPrefs;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.context.UserContext;
import com.evreto.dream.console.dialogs.TargetsDialog;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamService;
import com.evreto.server.core.NoTargetException;
import com.evreto.server.core.Target;
import com.evreto.server.web.models.ProjectModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import javax.swing.JFrame;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class PreloadTargetAction extends SwingWorker<Exception, Void> {

	private Logger log = Logger.getLogger(getClass());

	private SpinningDialWaitIndicator waiter;
	
	private List<Target> targets;
	private boolean accepted;
	
	public PreloadTargetAction() {
		TargetsDialog dialog = new TargetsDialog((JFrame)Context.getMainWindow(), true, null);
		dialog.setMultipleSelection(true);
		dialog.setVisible(true);
		
		targets = dialog.getSelection();
		// An empty selection leaves accepted false, so doInBackground and done both return at once
		// without using the indicator.
		if (targets.isEmpty()) {
			return;
		}
		
		if (targets.size() > 10) {
			// Only the first ten are kept; subList is a view backed by the dialog's selection
			// list.
			targets = targets.subList(0, 10);
		}

		// When the user context holds no targets yet, the target preload preference is switched
		// on.
		if (Context.getUserContext().getAllTargetsIds().isEmpty()) {
			ClientPrefs.putProperty(ClientPrefs.SHOW_TARGET_PRELOAD, "true");
		}
		accepted = true;
		waiter = new SpinningDialWaitIndicator((JFrame)Context.getApplication().getMainWindow());
	}

	public PreloadTargetAction(List<Target> targets) {
		this.targets = targets;
		accepted = true;
	}
	
	public void reload() throws Exception {
		if (targets == null || targets.isEmpty()) {
			return;
		}
		
		List<ID> dids = Lists.newArrayList();
		for (Target target : targets) {
			dids.add(target.getDeviceID());
		}
		// Replaces the targets with fresh copies looked up by device ID, then runs the download on
		// the calling thread instead of through execute, so done is not invoked.
		targets = Context.getAdmin().listTargetsByID(dids);
		
		doInBackground();
	}
	
	@Override
	public Exception doInBackground() throws Exception {
		if (!accepted) {
			return null;
		}

		DreamService service = Context.getService();
		UserContext ux = Context.getUserContext();
		if (ux == null) {
			return null;
		}

		for (Target target : targets) {
			// Targets already known to the user context are skipped, so repeated runs do not
			// download them again.
			if (target == null || ux.findTarget(target.getDeviceID()) != null) {
				continue;
			}

			// Every target reuses the same temporary file name; the finally block deletes it after
			// each pass.
			File zipFile = new File(String.format("%s%simages.zip", Environment.getTempDirectory(), File.separator));
			try {
				InputStream is = service.joinTarget(Context.getSid(), target.getDeviceID());

				try {
					FileOutputStream os = new FileOutputStream(zipFile);
					try {
						IOUtils.copy(is, os);
					} finally {
						os.close();
					}
				} finally {
					is.close();
				}
	
				File imagesDir = new File(Environment.getImagesDirectoryName());
				imagesDir.mkdirs();
				
				Utils.unzipDir(zipFile.getCanonicalPath(), imagesDir.getCanonicalPath());

				DeviceRepository repo = Context.getBean(DeviceRepository.class);
				Device device = repo.loadDevice(target);
				if (device == null) {
					throw new NoTargetException(target.getDeviceID());
				}

				if (device.getType().isDreamOrSapir()) {
					DreamPrefs prefs = Context.getAdmin().findDreamPrefs(target.getDeviceID(), false);
					((Dream)device).setPreferences(prefs);
				}

				ProjectModel model = service.getTargetProject(Context.getSid(), target.getDeviceID());
				ux.addPreloadedTarget(target, model);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw e;
			} finally {
				FileUtils.deleteQuietly(zipFile);
			}
		}
		
		return null;
	}

	protected void done() {
		if (!accepted) {
			return;
		}

		waiter.setVisible(false);
		waiter.dispose();
		
    	try {
			get();
			
			Context.getApplication().navigate(targets.get(0).getDeviceID(), Perspective.WELCOME);

			BusEvents.pulse(Topics.CHANGE_CONTEXT_PROJECTS);
		} catch (Exception e) {
			Helper.displayException(e);
		}
    }

}
