/*
 * Wraps a MapPanel in an internal frame titled from its store item, re-fires chosen MapPanel
 * property changes, and can move the panel into an undecorated full-screen window and back. The
 * constructor builds the single-cell layout, adds the panel, and keeps the title in step with the
 * store item; the frame stays unclosable until setModel supplies a model. Full screen reparents
 * the same MapPanel into FullScreenFrame while this frame is iconified. Restore puts the panel
 * back into graphPanel, resets the camera to the view saved on entry, and reselects this frame.
 * Most other public methods delegate to the panel.
 */
package com.evreto.dream.console.views.map;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.nodes.PImage;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * Frame for a dreamMap.
 */
public class MapFrame extends JInternalFrame implements
		WorkspaceUnit {

	private Logger log = Logger.getLogger(this.getClass());

	/**
	 * Only used for the close icon shown in full screen.
	 */
	private Images images = Context.getImages();

	private MapStoreItem storeItem;

	private MapPanel mapPanel;

	public MapFrame(MapStoreItem storeItem) {

		this.storeItem = storeItem;

		// Must run before the panel is added, because graphPanel is created inside initComponents.
		initComponents();

		mapPanel = new MapPanel();
		CellConstraints cc = new CellConstraints();
		graphPanel.add(mapPanel, cc.xy(1, 1));

		// Any property change on the store item re-reads the title, whatever property changed.
		this.storeItem.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				updateTitle();
			}
		});

		updateTitle();

		// The frame cannot be closed until setModel has given the panel a model.
		setClosable(false);

		mapPanel.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {

				// Only these six names are re-fired from the frame itself, with the same old and
				// new values, so listeners can watch the frame instead of the panel; all other
				// panel events stop here.
				if ("SelectedFont".equals(evt.getPropertyName())
						|| "SelectedLineColor".equals(evt.getPropertyName())
						|| "SelectedStroke".equals(evt.getPropertyName())
						|| "SelectedTextColor".equals(evt.getPropertyName())
						|| "SelectedMapLock".equals(evt.getPropertyName())
						|| "ModelUpdate".equals(evt.getPropertyName())) {
					firePropertyChange(evt.getPropertyName(),
							evt.getOldValue(), evt.getNewValue());
				}
			}
		});
	}

	public void setModel(MapModel model) {
		mapPanel.setModel(model);
		updateTitle();

		setClosable(true);
	}

	/**
	 * The frame title comes from this value.
	 */
	public String getName() {
		return storeItem.getArt().getName();
	}

	public JComponent getContentArea() {
		return graphPanel;
	}

	public void deactivate() {
		mapPanel.deactivate();
	}

	public MapStoreItem getStoreItem() {
		return storeItem;
	}

	public Collection<? extends Object> getSelectedObjects() {
		return mapPanel.getSelectedObjects();
	}

	public MapModel getMapModel() {
		return mapPanel.getMapModel();
	}

	public void toggleLock() {
		mapPanel.toggleLock();
	}

	public void toggleGrid() {
		mapPanel.toggleGrid();
	}
	
	public void toggleLabel() {
		mapPanel.toggleLabel();
	}
	
	public void toggleTooltip() {
		mapPanel.toggleTooltip();
	}

	public void toggleAnimation() {
		mapPanel.toggleAnimation();
	}

	public void fullScreen() {
		fullScreenButtonActionPerformed(null);
	}

	public boolean isFullScreen() {
		// The canvas moves with the panel into FullScreenFrame, so its window ancestor shows which
		// mode is active.
		return SwingUtilities.getWindowAncestor(getMapCanvas()) instanceof FullScreenFrame;
	}

	public PCanvas getMapCanvas() {
		return mapPanel.getMapCanvas();
	}

	private void updateTitle() {
		setTitle(getName());
	}

	/**
	 * Steps run in order: stop interaction, capture the current view bounds for restore, size the
	 * window to the default screen, iconify this frame, show the window, then fit the camera to
	 * all content.
	 */
	private void fullScreenButtonActionPerformed(ActionEvent e) {

		// TODO: Handle screens of multiple GraphicsEnvironments

		mapPanel.stopInteraction();
		FullScreenFrame frame = new FullScreenFrame(mapPanel.getViewBounds());
		frame
				.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment()
						.getDefaultScreenDevice().getDefaultConfiguration()
						.getBounds());
		frame.setAlwaysOnTop(true);
		try {
			// A veto is only logged; full screen still goes ahead with the frame left as it was.
			setIcon(true);
		} catch (PropertyVetoException ex) {
			log.warn("Failed to iconify map frame", ex);
		}
		frame.setVisible(true);
		MapUtils.cameraFitAll(mapPanel.getMapCanvas().getCamera(), true, false);
	}

	/**
	 * Holds the shared MapPanel while full screen; it exits through the close icon, Escape or the
	 * exit topic, all of which call restore.
	 */
	class FullScreenFrame extends JFrame {

		private PBounds originalBounds;
		private PNode closeButton;

		public FullScreenFrame(PBounds originalBounds) {
			this.originalBounds = originalBounds;
			setUndecorated(true);
			// A Swing component has a single parent, so this takes the panel out of graphPanel.
			this.getContentPane().add(mapPanel);

			closeButton = new PImage(images.getImage("/icons/arrow_in.png")
					.getImage());
			closeButton.addInputEventListener(new PBasicInputEventHandler() {
				@Override
				public void mouseReleased(PInputEvent e) {
					restore();
				}
			});
			// The icon is a child of the camera rather than a layer, so it stays fixed on screen
			// while the map pans or zooms.
			mapPanel.getMapCanvas().getCamera().addChild(closeButton);
			// Puts the icon 3 pixels from the top right: on a 1920-wide screen with a 16-wide
			// icon, x = 1920 − 16 − 3 = 1901 and y = 3.
			closeButton
					.setOffset(
							GraphicsEnvironment.getLocalGraphicsEnvironment()
									.getDefaultScreenDevice()
									.getDefaultConfiguration().getBounds()
									.getWidth()
									- closeButton.getBounds().getWidth() - 3,
							3);
			KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(
					KeyEvent.VK_ESCAPE, 0, false);
			Action escapeAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					log.debug("VK_ESCAPE triggered exit from full screen");
					restore();
				}
			};
			// WHEN_IN_FOCUSED_WINDOW makes the key work whichever child holds focus.
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
					escapeKeyStroke, "ESCAPE");
			getRootPane().getActionMap().put("ESCAPE", escapeAction);
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK,
					false), "UNDO");
			// getDesktopPane here resolves to the enclosing MapFrame's desktop, which must be a
			// Workspace, so undo and redo act on that workspace.
			getRootPane().getActionMap().put("UNDO",
					new MapActions.WorkspaceUndoAction((Workspace) getDesktopPane()));
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK,
					false), "REDO");
			getRootPane().getActionMap().put("REDO",
					new MapActions.WorkspaceRedoAction((Workspace) getDesktopPane()));
			// Registers navigate as a topic subscriber; restore removes it again.
			AnnotationProcessor.process(this);
		}

		@EventTopicSubscriber(topic = "PERSPECTIVE_EXIT_FULL_SCREEN")
		public void navigate(String topic, Perspective perspective) {
			log
					.debug("PERSPECTIVE_EXIT_FULL_SCREEN triggered exit from full screen");
			restore();
		}

		private void restore() {

			// Unsubscribing first stops a later exit event from running restore a second time on a
			// disposed window.
			AnnotationProcessor.unprocess(this);
			this.setVisible(false);
			try {
				MapFrame.this.setIcon(false);
			} catch (PropertyVetoException ex) {
				log.warn("Failed to de-iconify map frame", ex);
			}
			mapPanel.getMapCanvas().getCamera().removeChild(closeButton);
			CellConstraints cc = new CellConstraints();
			// Adding the panel back takes it out of this window's content pane.
			graphPanel.add(mapPanel, cc.xy(1, 1));
			graphPanel.doLayout();
			dispose();
			// Set after the panel is back in graphPanel, so the camera returns to the view
			// captured before entering full screen.
			mapPanel.getMapCanvas().getCamera().setViewBounds(originalBounds);
			mapPanel.stopInteraction();
			try {
				// Deselecting first makes the reselect a real change, so selection listeners run
				// again.
				MapFrame.this.setSelected(false);
				MapFrame.this.setSelected(true);
			} catch (PropertyVetoException e) {
				log.error("failed to select map", e);
			}
		}
	}

	/**
	 * The content pane and graphPanel both use one growing, filling cell, so the map panel takes
	 * up the whole frame.
	 */
	private void initComponents() {
		graphPanel = new JPanel();
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setResizable(true);
		setMaximizable(true);
		setIconifiable(true);
		setClosable(true);
		Container contentPane = getContentPane();
		contentPane.setLayout(new FormLayout("default:grow", "fill:default:grow"));

		// ======== graphPanel ========
		graphPanel.setLayout(new FormLayout("default:grow",
				"fill:default:grow"));
		contentPane.add(graphPanel, cc.xy(1, 1));
	}

	/**
	 * Holds the map panel except while in full screen; restore adds it back here.
	 */
	private JPanel graphPanel;
}
