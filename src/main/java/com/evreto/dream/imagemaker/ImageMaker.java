/*
 * Runs the image editor as an Application, either standalone or inside an application already
 * registered in Context. initialize obtains the ImageEditor bean, builds the Wizard frame and
 * moves appState from IDLE to ACTIVE. terminate disposes the frame and resets the state so a later
 * initialize starts fresh. Most of the other Application methods are empty or return null or
 * false.
 */
package com.evreto.dream.imagemaker;

import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Revision;
import com.evreto.dream.console.AppState;
import com.evreto.dream.console.Application;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.context.UserContext;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Role;
import com.evreto.server.core.User;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.tanukisoftware.wrapper.WrapperManager;

public class ImageMaker implements Application {
	private Logger log = Logger.getLogger(getClass());

	private static ImageMaker instance;

	private ImageEditor editor;
	private boolean standalone;
	private Wizard mainFrame;

	private AppState appState = AppState.IDLE;

	private ImageMaker() {
	}

	public static ImageMaker getInstance() {
		if (instance == null) {
			instance = new ImageMaker();
		}
		return instance;
	}

	@Override
	public void initialize() throws DreamException {
		// Once the editor is active, further calls only show the existing frame again.
		if (! appState.isIdle()) {
			mainFrame.setVisible(true);
			return;
		}
		
		// Standalone mode is chosen when Context has no application yet. It is set before
		// Context.initialize(this) so that getContextResource returns the standalone XML during
		// that call.
		standalone = Context.getApplication() == null;
		if (standalone) {
			log.info("loading standalone instance of image editor");
			try {
				Context.initialize(this);
				editor = Context.getBean(ImageEditor.class);
			} catch (Exception e) {
				ExceptionRenderer.display(e);
				// If setup fails, the error is shown and appState stays IDLE, so a later call
				// tries the whole setup again.
				return;
			}
			// The frame is built later on the event thread, and appState becomes ACTIVE only when
			// that task runs.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					appState = AppState.ACTIVE;
					mainFrame = new Wizard();
					mainFrame.setVisible(true);
				}
			});
		} else {
			log.info("opening embedded instance of image editor");
			// In embedded mode the editor is initialized explicitly, and the frame is built on the
			// caller's thread.
			editor = Context.getBean(ImageEditor.class);
			editor.initialize();
			appState = AppState.ACTIVE;
			mainFrame = new Wizard();
			mainFrame.setVisible(true);
		}
	}

	/**
	 * After setup, the image is loaded from the file. try-with-resources closes the stream, and
	 * any failure is shown to the user rather than thrown.
	 */
	public void initialize(File file) throws DreamException {
		try {
			initialize();
			try (InputStream is = new FileInputStream(file)) {
				editor.create(is);
			}
		} catch (Exception e) {
			ExceptionRenderer.display(e);
		}
	}

	@Override
	public void terminate() {
		if (mainFrame != null) {
			mainFrame.dispose();
		}
		// Clearing the frame and returning to IDLE lets initialize rebuild everything on its next
		// call.
		mainFrame = null;
		appState = AppState.IDLE;
		if (standalone) {
			WrapperManager.stop(0);
		}
		try {
			editor.terminate();
		} catch (DreamException e) {
		} // ignore
		log.info("image editor closed");
	}

	@Override
	public void setLastActivityTime() {
	}

	@Override
	public void checkLastActivityTime() {
	}

	@Override
	public String getContextResource() {
		// Only standalone mode provides its own context definition; embedded mode returns null.
		return standalone ? "com/evreto/dream/console/context/image-maker.xml" : null;
	}

	@Override
	public ID getCurrentTarget() {
		return null;
	}

	@Override
	public Perspective getCurrentPerspective() {
		return null;
	}

	@Override
	public void setCurrentTarget(ID device) {
	}

	@Override
	public void navigate(ID id, Perspective perspective) {
	}

	@Override
	public String getSid() {
		return null;
	}

	@Override
	public User getUser() {
		return null;
	}

	@Override
	public String getAffiliateID() {
		return null;
	}

	@Override
	public UserContext getUserContext() {
		return null;
	}

	@Override
	public void refreshUserContext() {
	}

	@Override
	public void impersonate(String userName) throws DreamException {
	}

	@Override
	public boolean canImpersonate() {
		return false;
	}

	@Override
	public boolean canPreloadTargets() {
		return false;
	}

	@Override
	public AppState getState() {
		return appState;
	}

	@Override
	public Component getMainWindow() {
		// This is null before the frame is built and after terminate.
		return mainFrame;
	}

	@Override
	public Role getImpersonatorRole() {
		return null;
	}

	public ImageEditor getEditor() {
		return editor;
	}

	@Override
	public void bringToFront() {
		if (mainFrame != null) {
			mainFrame.setVisible(true);
			mainFrame.toFront();
		}
	}

	@Override
	public boolean checkServerCompatibility() {
		return false;
	}

	@Override
	public void hibernate() {
	}

	@Override
	public void sleep() {
	}

	@Override
	public Revision getServerVersion() {
		return Revision.getUnknown();
	}
}
