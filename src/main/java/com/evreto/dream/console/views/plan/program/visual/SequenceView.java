/*
 * Console view that draws the selected program's sequence diagram on a Piccolo canvas and keeps it
 * up to date. While active, it listens to program events, to state updates on matching fields and
 * to camera resizes. Every change leads to buildDiagram, which merges bursts of requests into one
 * queued build. That build runs a SequenceBuilder in a SwingWorker, then replaces the layer's
 * nodes and fits the camera. With no program, or a program that cannot be loaded, an invitation
 * note is shown instead.
 */
package com.evreto.dream.console.views.plan.program.visual;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.PmEvent;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.map.HtmlView;
import com.evreto.dream.console.views.map.MapUtils;
import com.evreto.dream.console.views.plan.program.ProgramManager;
import com.evreto.server.core.events.StateUpdateEvent;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;
import edu.umd.cs.piccolox.pswing.PSwingCanvas;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class SequenceView extends ConsoleView {

	private PCanvas canvas;
	private ID selectedProgramID;
	/**
	 * Installed on the camera so tooltips follow the camera's view of the nodes.
	 */
	private ToolTipHandler ttHandler;
	private boolean showNames;
	private Pattern eventPattern;
	/**
	 * Together with pendingProgramID, merges repeated buildDiagram calls into one build of the
	 * latest ID.
	 */
	private boolean buildPending;
	private ID pendingProgramID;
	private Logger log = Logger.getLogger(getClass());

	public static final double DIAGRAM_PADDING_X = 10;
	public static final double DIAGRAM_PADDING_Y = 10;

	/**
	 * Rebuilds on every camera bounds change, since the layout is computed from the camera size.
	 */
	private PropertyChangeListener cameraBoundsListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			buildDiagram(selectedProgramID);
		}
	};

	/**
	 * canvasPanel only exists after initComponents, so that call must come first.
	 */
	public SequenceView() {
		initComponents();

		CellConstraints cc = new CellConstraints();

		canvas = new PSwingCanvas();

		canvas.setInteractingRenderQuality(PPaintContext.LOW_QUALITY_RENDERING);
		canvas.setDefaultRenderQuality(PPaintContext.LOW_QUALITY_RENDERING);
		canvas.setAnimatingRenderQuality(PPaintContext.LOW_QUALITY_RENDERING);

		canvasPanel.add(canvas, cc.xy(1, 1));

		ttHandler = new ToolTipHandler(canvas.getCamera());
		canvas.getCamera().addInputEventListener(ttHandler);
	}

	@Override
	public void activate(boolean activate) {
		log.debug(String.format(
				"activate(%s), currently %s active",
				activate,
				isActive() ? "" : "not"));

		// Repeated calls with the same state do nothing, so subscriptions and the bounds listener
		// are never added twice.
		if (activate == isActive()) {
			return;
		}

		super.activate(activate);

		if (activate) {
			// Event subscriptions are active only while the view is active.
			AnnotationProcessor.process(this);

			ProgramManager manager = Context.getBean(ProgramManager.class);
			Program p = manager.getCurrentProgram();

			// forceRefresh makes it rebuild even if the current program is already selected.
			handleSelection(p != null ? p.getId() : null, true);

			canvas.getCamera().addPropertyChangeListener("bounds", cameraBoundsListener);
		}
		else {
			AnnotationProcessor.unprocess(this);
			canvas.getCamera().removePropertyChangeListener("bounds", cameraBoundsListener);
		}
	}

	@Override
	public void prepareToDisplay() {
	}

	/**
	 * Rebuilds at once, because the builder reads showNames when a build command is created.
	 */
	public void setShowNames(boolean showNames) {
		this.showNames = showNames;
		buildDiagram(selectedProgramID);
	}

	private void showInvitation() {
		canvas.getLayer().removeAllChildren();

		HtmlView note =
				new HtmlView(
						MapUtils.getStyledDivStringFormat(
								new Font("Dialog", Font.PLAIN, 44),
								Color.DARK_GRAY,
								Context.getLocalizer().getString("ProgramSequenceDiagramPanel.Invitation")));

		canvas.getLayer().addChild(note);

		cameraCenter(canvas.getCamera(), false);
	}

	private void cameraCenter(PCamera camera, boolean animate) {
		PBounds result = new PBounds();
		result.add(canvas.getLayer().getFullBoundsReference());
		// Negative insets grow the area by 20 on each side, leaving a margin around the content.
		result.inset(-20, -20);

		// A zero scale cannot be inverted, so centring is skipped with a warning.
		if (camera.getViewTransform().getScaleX() == 0) {
			log.warn("zero scale, cannot transform");
			return;
		}

		camera.animateViewToCenterBounds(result, false, animate ? 500 : 0);
	}

	private void cameraFitAll(PCamera camera, boolean animate) {
		PBounds result = new PBounds();
		result.add(canvas.getLayer().getFullBoundsReference());
		result.inset(-20, -20);

		if (camera.getViewTransform().getScaleX() == 0) {
			log.warn("zero scale, cannot transform");
			return;
		}

		// First centres the content at once without scaling, then scales it to fit, animated over
		// 500 ms when requested.
		camera.animateViewToCenterBounds(result, false, 0);
		camera.animateViewToCenterBounds(result, true, animate ? 500 : 0);
	}

	@EventTopicSubscriber(topic = "PROGRAMS")
	public void handleProgramEvent(String topic, PmEvent event) {
		// Selection rebuilds only for a new ID. Any other action makes the event's program the
		// selection and always rebuilds.
		if (event.getAction() == PmEvent.Action.SELECTED) {
			handleSelection(event.getPid(), false);
		}
		else {
			selectedProgramID = event.getPid();
			buildDiagram(selectedProgramID);
		}
	}

	@EventTopicPatternSubscriber(topicPattern = "SEQUENCE_STATES|PROGRAM_STATES")
	public void handleStateUpdate(String topic, Object o) {
		StateUpdateEvent event = (StateUpdateEvent) o;

		// Rebuilds only while shown, for the current target and selected program, and only when
		// the field signature matches one of the watched fields.
		if (isShowing()
				&& event.isFrom(Context.getCurrentTarget())
				&& selectedProgramID != null
				&& selectedProgramID.equals(event.getObjectID())
				&& getFilterPattern().matcher(event.getFieldSignature()).matches()) {
			buildDiagram(selectedProgramID);
		}
	}

	// matches the signatures of the program and sequence fields that affect the diagram
	private Pattern getFilterPattern() {
		// Compiled once and cached. The first alternative matches a program field right after a
		// 32: prefix. The second also needs a 33: segment before a sequence field. Both allow an
		// optional trailing colon and digit.
		if (eventPattern == null) {
			List<Integer> programFields = Lists.newArrayList(IDD.PROGRAM_CURRENT_UNIT);

			List<Integer> seqFields =
					Lists.newArrayList(
							IDD.SEQ_WATER_MODE,
							IDD.SEQ_WATER_PLANNED,
							IDD.SEQ_WATER_CALC,
							IDD.SEQ_WATER_PLANNED,
							IDD.SEQ_WATER_BEFORE_MODE,
							IDD.SEQ_WATER_BEFOR_LOCAL,
							IDD.SEQ_WATER_BEFOR_SPECIAL,
							IDD.SEQ_WATER_BEFOR_SPECIAL_ADD,
							IDD.SEQ_WATER_BEFOR_CENTRAL,
							IDD.SEQ_WATER_AFTER,
							IDD.SEQ_CF_MODE,
							IDD.SEQ_LF_MODE,
							IDD.SEQ_CF_PLANNED,
							IDD.SEQ_LF_PLANNED);

			String programExp = Joiner.on('|').join(programFields);
			String seqExp = Joiner.on('|').join(seqFields);

			String exp =
					String.format(
							"((32:[0-9]?[0-9]?)\\.(%s)(:?[0-9]?))|((32:[0-9]?[0-9]?)\\.(33:[0-9]?[0-9]?)\\.(%s)(:?[0-9]?))",
							programExp,
							seqExp);
			eventPattern = Pattern.compile(exp);
		}
		return eventPattern;
	}

	private void handleSelection(ID programID, boolean forceRefresh) {
		if (programID == null) {
			this.selectedProgramID = null;
			showInvitation();
		}
		else if (!programID.equals(selectedProgramID) || forceRefresh) {
			selectedProgramID = programID;
			buildDiagram(selectedProgramID);
		}
	}

	private void buildDiagram(final ID programID) {
		// Inactive views never build. activate forces a rebuild later.
		if (!isActive()) {
			return;
		}

		if (programID != null) {
			// Each call overwrites the pending ID and queues a runnable. The first one to run
			// builds the latest ID and clears the flag, so the rest of that burst do nothing.
			pendingProgramID = programID;
			buildPending = true;

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (buildPending) {
						new BuildVisualDiagramCommand(pendingProgramID).execute();
					}

					buildPending = false;
				}
			});
		}

		else {
			showInvitation();
		}
	}

	/**
	 * The constructor runs on the calling thread and doInBackground runs the builder off the event
	 * thread. done runs on the event thread, where it swaps the canvas nodes.
	 */
	class BuildVisualDiagramCommand extends SwingWorker<List<SequenceStack>, Void> {
		private SequenceBuilder builder;

		public BuildVisualDiagramCommand(ID programID) {
			Program program = (Program) Context.getObject(programID);

			// If the program can't be found, builder stays null and done shows the invitation.
			if (program != null) {
				builder =
						new SequenceBuilder(
								program,
								showNames,
								Context.getDevice().isUsaUnits());
			}
		}

		@Override
		protected List<SequenceStack> doInBackground() throws Exception {
			if (builder == null) {
				return null;
			}

			log.debug("building sequence diagram");
			return builder.buildSequences();
		}

		@Override
		protected void done() {
			if (builder == null) {
				showInvitation();
				return;
			}
			try {
				List<SequenceStack> list = get();

				PBounds bounds = canvas.getCamera().getBounds();
				// Shrinks the area by the padding on both sides, e.g. a 600-wide camera leaves 580
				// for the diagram.
				bounds.setSize(bounds.getWidth() - 2 * DIAGRAM_PADDING_X, bounds.getHeight()
						- 2 * DIAGRAM_PADDING_Y);

				List<PNode> nodes = builder.visualize(list, bounds);

				// Old nodes are removed only after visualize succeeds, so a failed build leaves
				// the previous diagram in place.
				canvas.getLayer().removeAllChildren();

				for (PNode node : nodes) {
					canvas.getLayer().addChild(node);
				}

				cameraFitAll(canvas.getCamera(), true);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				Helper.displayException(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {

		canvasPanel = new javax.swing.JPanel();

		CellConstraints cc = new CellConstraints();

		// A three-by-three grid with 5dlu margins. The middle cell grows and holds canvasPanel.
		setLayout(new com.jgoodies.forms.layout.FormLayout(
				"center:5dlu, default:grow, center:5dlu",
				"5dlu, fill:default:grow, 5dlu"));

		canvasPanel.setLayout(new com.jgoodies.forms.layout.FormLayout(
				"default:grow",
				"fill:default:grow"));
		add(canvasPanel, cc.xy(2, 2));

	}

	private javax.swing.JPanel canvasPanel;

	@Override
	public void handleLocaleChange(String topic, Locale locale) {
		// do nothing

	}

}
