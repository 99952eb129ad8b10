/*
 * Draws a diagram of one filter site on a Piccolo canvas. An "OBJECT_SELECTED" event carrying a
 * FilterSite records its id and starts BuildVisualDiagramCommand, which builds nodes with
 * FlushingProgramVisualModel in the background and then, on completion, swaps them onto the canvas
 * and frames the camera. Any change in the linked sites table model rebuilds the diagram for the
 * same id. With no site selected a centred prompt text is shown instead. Event subscriptions are
 * registered only while the panel is active.
 */
package com.evreto.dream.console.views.plan.flush;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.map.HtmlView;
import com.evreto.dream.console.views.map.MapUtils;
import com.evreto.dream.console.views.status.filters.FilterSitesModel;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;

public class FlushingVisualizationPanel extends ConsoleView {
	private Logger log = Logger.getLogger(getClass());
	private FilterSitesModel siteModel;
	private PCanvas canvas;
	/**
	 * Id of the site whose diagram is shown or being built; null after reset. Builds that finish
	 * for any other id are discarded.
	 */
	private ID selectedSite;

	/**
	 * Rebuilds for the selected site, looked up again by id so the diagram uses current data; a
	 * site with planned flush time 0 gets fitCamera false and centerCamera true, so it is centred
	 * rather than zoomed to fit.
	 */
	private TableModelListener tableModelListener = new TableModelListener() {
		@Override
		public void tableChanged(TableModelEvent e) {
			FilterSite site = (FilterSite)Context.getObject(selectedSite);
			if (site != null)
				new BuildVisualDiagramCommand(selectedSite, site.getFlushTimePlanned() != 0, site.getFlushTimePlanned() == 0).execute();
		}
	};

	/**
	 * Fires on the first camera bounds change, typically when the canvas gets its size, shows the
	 * prompt, then removes itself so it runs once.
	 */
	private PropertyChangeListener cameraBoundsListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			canvas.getCamera().removePropertyChangeListener(cameraBoundsListener);
			showInvitation();
		}
	};

	public FlushingVisualizationPanel() {
		initComponents();
		CellConstraints cc = new CellConstraints();

		canvas = new PCanvas();
		canvas.setInteractingRenderQuality(PPaintContext.HIGH_QUALITY_RENDERING);
		canvas.setDefaultRenderQuality(PPaintContext.HIGH_QUALITY_RENDERING);
		canvas.setAnimatingRenderQuality(PPaintContext.HIGH_QUALITY_RENDERING);
		// With pan and zoom handlers removed, the user cannot drag or zoom; the camera moves only
		// through cameraFitAll and cameraCenter.
		canvas.removeInputEventListener(canvas.getPanEventHandler());
		canvas.removeInputEventListener(canvas.getZoomEventHandler());
		panel2.add(canvas, cc.xy(1, 1));
		canvas.getCamera().addPropertyChangeListener("bounds", cameraBoundsListener);
	}
	
	@Override
	public void handleLocaleChange(final String topic, final Locale locale) {
	}

	@Override
	public void prepareToDisplay() {
	}
	
	@Override
	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
			// On activation, a selection for which Context.isCurrentTarget is false is dropped and
			// the prompt shown.
			if (!Context.isCurrentTarget(selectedSite))
				reset();
		}
		else
			AnnotationProcessor.unprocess(this);		
	}

	@EventTopicPatternSubscriber(topicPattern = "OBJECT_SELECTED")
	public void showObjectFields(final String topic, final Object o) {
		// Other selected objects leave the current diagram unchanged.
		if (o instanceof FilterSite) {
			FilterSite site = (FilterSite) o;
			log.info("FilterSite selected " + site);
			selectedSite = site.getId();
			new BuildVisualDiagramCommand(selectedSite, site.getFlushTimePlanned() != 0, site.getFlushTimePlanned() == 0).execute();
		}
	}
	
	public void reset() {
		selectedSite = null;
		showInvitation();
	}

	public void setFilterSitesModel(FilterSitesModel model) {
		// Same model again: skip, so the listener is not registered twice; otherwise the old model
		// is detached so only one model triggers rebuilds.
		if (siteModel == model)
			return;
		if (siteModel != null)
			siteModel.removeTableModelListener(tableModelListener);
		siteModel = model;
		siteModel.addTableModelListener(tableModelListener);
	}

	/**
	 * Builds diagram nodes off the event thread and applies them in done, which runs on the event
	 * thread.
	 */
	class BuildVisualDiagramCommand extends SwingWorker<List<PNode>, Void>  {
		private boolean fitCamera;
		private boolean centerCamera;
		private ID siteID;

		public BuildVisualDiagramCommand(ID siteID, boolean fitCamera, boolean centerCamera) {
			this.fitCamera = fitCamera;
			this.centerCamera = centerCamera;
			this.siteID = siteID;
		}

		@Override
		protected List<PNode> doInBackground() throws Exception {
			FilterSite site = (FilterSite)Context.getObject(siteID);
			// An unknown site yields an empty list, which clears the canvas in done.
			if (site == null) {
				log.warn(String.format("Failed to get filter site '%s'", siteID));
				return Lists.newArrayList();
			}
			FlushingProgramVisualModel model = new FlushingProgramVisualModel(site);
			return model.build();
		}

		@Override
		protected void done() {
			List<PNode> nodes;
			// A build for a site that is no longer selected leaves the canvas as it is.
			if (!Objects.equal(siteID, selectedSite))
				return;
			try {
				nodes = get();
				// The layer is emptied first so the new diagram replaces the prompt or the
				// previous site.
				canvas.getLayer().removeAllChildren();
				for (PNode node : nodes)
					canvas.getLayer().addChild(node);
				// fit camera by command
				if (fitCamera)
					cameraFitAll(canvas.getCamera(), true);
				else if (centerCamera)
					cameraCenter(canvas.getCamera(), false);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				Helper.displayException(e);
			}
		}
	}
	
	/**
	 * Pads the layer bounds by 20 on every side, e.g. content 0..100 wide becomes -20..120, width
	 * 140. The first call centres instantly without scaling; the second scales to fit, animated
	 * over 500 ms when requested.
	 */
	private void cameraFitAll(final PCamera camera, boolean animate) {
		PBounds result = new PBounds();
		result.add(canvas.getLayer().getFullBoundsReference());
		result.inset(-20, -20);
		camera.animateViewToCenterBounds(result, false, 0);
		camera.animateViewToCenterBounds(result, true, animate ? 500 : 0);
	}

	/**
	 * Centres the padded bounds without changing the scale.
	 */
	private void cameraCenter(final PCamera camera, boolean animate) {
		PBounds result = new PBounds();
		result.add(canvas.getLayer().getFullBoundsReference());
		result.inset(-20, -20);
		camera.animateViewToCenterBounds(result, false, animate ? 500 : 0);
	}

	/**
	 * Replaces all canvas content with a localized prompt in 44-point dark grey Dialog text.
	 */
	private void showInvitation() {
		canvas.getLayer().removeAllChildren();
		HtmlView note = new HtmlView(MapUtils.getStyledDivStringFormat(new Font(Font.DIALOG, Font.PLAIN, 44), Color.DARK_GRAY, Context.getLocalizer().getString("FlushingVisualizationPanel.initation_prompt")));
		canvas.getLayer().addChild(note);
		cameraCenter(canvas.getCamera(), false);
	}

	/**
	 * An empty header panel sits above panel2, which holds the canvas and grows to fill the
	 * remaining space.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		panel1 = new JPanel();
		panel2 = new JPanel();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"5dlu, default:grow, 5dlu",
			"top:default, $lgap, fill:default:grow, 5dlu"));

		//======== panel1 ========
		{
			panel1.setLayout(new FormLayout(
				"2*(default, $lcgap), default:grow, 2*($lcgap, default)",
				"5dlu"));
		}
		add(panel1, cc.xy(2, 1));

		//======== panel2 ========
		{
			panel2.setLayout(new FormLayout(
				"default:grow",
				"fill:default:grow"));
		}
		add(panel2, cc.xy(2, 3));
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel panel1;
	private JPanel panel2;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
