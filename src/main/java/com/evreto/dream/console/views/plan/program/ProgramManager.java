/*
 * Coordinates the irrigation-program view. It keeps the selected programs and the current one,
 * collects pending field edits keyed by field signature, and turns user actions into actions and
 * commands against the connected target. Each mutating operation either marks the busy flag or
 * leaves it alone, runs a ManageProgramAction, SaveFieldsAction, ReadFieldsAction or program
 * command, and reports its outcome from the listener callbacks by pulsing a PmEvent, so views
 * refresh from events rather than from return values. Event-bus subscribers, active only after
 * activate(true), revert or drop pending edits when the connection, target or image changes. The
 * can* methods decide which items of the popup menus built here are enabled, and those items call
 * back into the same operations.
 */
package com.evreto.dream.console.views.plan.program;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.FertilizerSet;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.controllers.dream.types.ProgramStartMode;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.actions.DrillAction;
import com.evreto.dream.console.actions.ManageProgramAction;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.ClearErrorStateCommand;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.commands.FreezeCommand;
import com.evreto.dream.console.commands.SkipProgramCommand;
import com.evreto.dream.console.commands.StartProgramCommand;
import com.evreto.dream.console.commands.StopProgramCommand;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.ObjectsListDialog;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.PmEvent;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.utils.Tooltips;
import com.evreto.dream.console.views.analysis.AnalysisType;
import com.evreto.dream.console.views.plan.proglib.ProglibManager;
import com.evreto.dream.console.views.plan.wizard.PageID;
import com.evreto.dream.console.views.plan.wizard.ProgramWizard;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Component;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class ProgramManager {

	private Logger log = Logger.getLogger(getClass());

	/**
	 * Target of export(). It is set through setProglibManager and must be set before export is
	 * used.
	 */
	private ProglibManager proglibManager;
	/**
	 * Used by add, duplicate and importFromLib to build new program objects. It is injected
	 * through setImageHelper.
	 */
	private ImageHelper imageHelper;

	/**
	 * Pending field edits not yet written to the target, keyed by field signature, so a later edit
	 * of the same field replaces the earlier one. save writes them, undo reads them back, and
	 * connection events drop them.
	 */
	private Map<String, ImageField> changes = Maps.newHashMap();
	/**
	 * The program that the menus and actions act on. setCurrentProgram makes it the only member of
	 * selection, while setSelection makes it the first element.
	 */
	private Program currentProgram;
	/**
	 * Programs that the run commands, remove and export apply to. When it holds more than one
	 * program, pulsed events carry the multiple flag.
	 */
	private List<Program> selection = Lists.newArrayList();

	/**
	 * True while an action started by remove, clear, save, undo or a run command is in flight;
	 * both listener callbacks of those actions clear it. Run commands refuse to start and most
	 * can* checks return false while it is set.
	 */
	private boolean busy;
	/**
	 * Raised when certain dealer options change. It stays true until a caller resets it through
	 * setLayoutRequired(false).
	 */
	private boolean layoutRequired;

	/**
	 * Localizer for menu labels, default program names and log text. It must be injected with
	 * setI18n before add, edit, handleProgramChange or the menu builders run.
	 */
	private Localizer i18n;

	public ProgramManager() {
	}

	/**
	 * Registers this object's EventTopicSubscriber methods on the event bus when true and removes
	 * them when false. The handle* methods below receive nothing while the object is inactive.
	 */
	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
		}
	}

	// ///////////////////////////////////////////////////////////
	// Selection

	public Program getCurrentProgram() {
		return currentProgram;
	}

	/**
	 * Replaces the selection with the given list, kept by reference, and makes its first element
	 * current, or null for an empty list. It returns early when the sizes match and the
	 * containment check passes, and in that case no SELECTED event is pulsed.
	 */
	public void setSelection(List<Program> list) {
		if (selection.size() == list.size()
				&& selection.containsAll(selection) && list.containsAll(selection))
			return;
		selection = list;
		currentProgram = selection.isEmpty() ? null : selection.get(0);
		pulseEvent(PmEvent.Action.SELECTED);
	}

	/**
	 * Selects a single program: selection becomes exactly [p], or empty for null, and SELECTED is
	 * pulsed. Passing the program that is already current does nothing, so an existing
	 * multi-selection led by p survives.
	 */
	public void setCurrentProgram(Program p) {
		if (currentProgram != p) {
			currentProgram = p;
			selection.clear();
			if (p != null)
				selection.add(currentProgram);
			pulseEvent(PmEvent.Action.SELECTED);
			log.info(String.format("current program is '%s'",
					currentProgram != null ? currentProgram.getName() : "none"));
		}
	}

	/**
	 * Pulses an event for an explicit program id, used after an add or remove where the affected
	 * program is not the current one yet. Unlike the overload below, it never sets the multiple
	 * flag.
	 */
	private void pulseEvent(PmEvent.Action action, ID pid) {
		BusEvents.pulse(new PmEvent(pid, action));
	}

	/**
	 * Pulses an event for the current program, with a null id when there is none. For example, two
	 * selected programs give setMultiple(true) and one gives false.
	 */
	private void pulseEvent(PmEvent.Action action) {
		PmEvent event = new PmEvent(currentProgram != null ? currentProgram
				.getId() : null, action);
		event.setMultiple(selection.size() > 1);
		BusEvents.pulse(event);
	}

	/**
	 * Sets layoutRequired when the cycles, priority or conditions definition changes. Other fields
	 * and null payloads are ignored, and the flag is never cleared here.
	 */
	@EventTopicSubscriber(topic = "DEALER_DEF_CHANGED")
	public void handleOptionsChange(String topic, ImageField field) {
		if (field == null)
			return;
		if (field.getIndex() == IDD.DREAM_CYCLES || field.getIndex() == IDD.DREAM_PRIORITY
				|| field.getIndex() == IDD.DREAM_CONDITIONS) {
			layoutRequired = true;
		}
	}

	/**
	 * On a connection event for the current target, everything pending is discarded locally
	 * without reading values back. The current program and selection are cleared, busy is released
	 * even if an action is still pending, and every modification mark is reset before UNDONE is
	 * pulsed.
	 */
	@EventTopicSubscriber(topic = "TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
		if (!event.isFor(Context.getCurrentTarget()))
			return;
		setCurrentProgram(null);
		busy = false;
		for (Program program : getModifiedPrograms()) {
			program.setModification(Modification.NONE);
		}
		if (!changes.isEmpty()) {
			changes.clear();
			log.info(String.format("changes reverted due to connection event: %s", event));
		}
		pulseEvent(PmEvent.Action.UNDONE);
	}

	/**
	 * With no pending edits, the selection is simply cleared. Otherwise the edits are reverted
	 * through undo(null), which leaves the current program in place.
	 */
	@EventTopicSubscriber(topic = "CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID id) {
		if (changes.isEmpty()) {
			setCurrentProgram(null);
			return;
		}
		undo(null);
	}

	/**
	 * Reacts only to reloads of the current target's image. With no pending edits it clears the
	 * selection; otherwise it reverts them through undo(null).
	 */
	@EventTopicSubscriber(topic = "IMAGE_RELOADED")
	public void handleImageReload(String topic, ID id) {
		if (!Context.isCurrentTarget(id))
			return;
		if (changes.isEmpty()) {
			setCurrentProgram(null);
			return;
		}
		if (id != null && id.equals(Context.getCurrentTarget())) {
			undo(null);
		}
	}

	/**
	 * Records each field change of the current program, but only once that program has been
	 * stored. New programs are skipped, and the PROGRAM_MODIFICATION field itself is not recorded,
	 * although MODIFIED is still pulsed.
	 */
	@EventTopicSubscriber(topic = "PROGRAM_CHANGED")
	public void handleProgramChange(String topic, ImageField field) {
		if (field == null || currentProgram == null)
			return;
		if (currentProgram.isNew())
			return;
		if (field.getIndex() != IDD.PROGRAM_MODIFICATION) {
			changes.put(field.getSignature(), field);
			log.info(String.format("field %s (%s) changed in %s", field
					.toIddFormat(), i18n.getFieldName(field), Context
					.getDeviceName()));
		}
		pulseEvent(PmEvent.Action.MODIFIED);
	}

	/**
	 * Uses the same keying as handleProgramChange, so a field that is already pending is
	 * overwritten by the newer value.
	 */
	private void addChanges(Collection<ImageField> fields) {
		for (ImageField field : fields) {
			changes.put(field.getSignature(), field);
		}
	}

	/**
	 * Maps a sequence column to its valve and publishes that valve on the bus. It does nothing
	 * without a current program or when the column has no sequence valve.
	 */
	public void track(int col) {
		if (currentProgram == null)
			return;

		if (log.isTraceEnabled()) {
			log.trace(String.format("tracking valve %d in %s", col, currentProgram
					.getSequenceString()));
		}
		
		SequenceValve svalve = currentProgram.getSequenceValve(col);
		if (svalve == null)
			return;
		BusEvents.pulse(svalve.getValve());
	}

	/**
	 * Builds a draft program on the current target and lets the user fill it in through the
	 * wizard; only after acceptance is it sent with the NEW mark. The program becomes current only
	 * when the action succeeds, while a failure clears the current program.
	 */
	public void add() {
		log.info("new program wizard");
		FieldNotifier.setTopic(null);
		Program np = null;
		try {
			ID did = Context.getCurrentTarget();
			np = imageHelper.createProgram(did, 0);
			// The default name joins the localized object-type name and the program's IDD index.
			// For example, a type name of Program and index 7 give 'Program - 7'.
			np.setName(String.format("%s - %d", i18n
					.denum(ObjectType.PROGRAM), np.getId().getIddIndex()));
		} catch (DreamException e) {
			log.error(e.getMessage(), e);
			ExceptionRenderer.display(e);
			return;
		}
		ProgramWizard wizard = new ProgramWizard(np);
		wizard.setTitle(i18n.getString("ProgramWizard.NEW"));
		wizard.setVisible(true);
		if (!wizard.isAccepted())
			return;

		// The accepted program is taken from the wizard rather than from the local draft.
		np = wizard.getProgram();

		final Program p = np;
		p.setModification(Modification.NEW);
		new ManageProgramAction(p, new CommandListenerAdapter() {
			public void commandFailed(Exception e) {
				setCurrentProgram(null);
				super.commandFailed(e);
			}

			// ADDED carries the new id explicitly because the program is not current yet;
			// setCurrentProgram then pulses SELECTED.
			public void commandHandled() {
				pulseEvent(PmEvent.Action.ADDED, p.getId());
				setCurrentProgram(p);
				log.info("New program created and added: " + p.getName());
			}
		}).execute();
	}

	/**
	 * Edits a copy of the current program, with the same id, in a wizard opened at the given page,
	 * so cancelling leaves the original untouched. compare then decides how the accepted copy is
	 * applied.
	 */
	public void edit(PageID page) {
		if (currentProgram == null)
			return;
		log.info(String.format("editing program '%s' wizard started, page %s",
				currentProgram.getName(), page));
		FieldNotifier.setTopic(null);
		Program np = currentProgram.duplicate(currentProgram.getId());
		ProgramWizard wizard = new ProgramWizard(np);
		wizard.setTitle(i18n.getString("ProgramWizard.EDIT") + " - "
				+ np.getDisplayString());
		wizard.setCurrentPage(page);
		wizard.setVisible(true);
		if (!wizard.isAccepted())
			return;

		// If the target stopped being operable while the wizard was open, the accepted copy is
		// discarded.
		if (!Context.isOperable()) {
			log.info("Connection to target was lost while editing program in Program Wizard, changes are dropped");
			return;
		}

		np = wizard.getProgram();

		// The result is stored on the current program before the branch, so a NONE result also
		// clears any earlier mark.
		Modification modification = currentProgram.compare(np);
		currentProgram.setModification(modification);
		if (modification == Modification.NONE)
			return;

		// MODIFIED changes stay local. Only the differing fields join the pending changes, and the
		// original takes the copy's field values, to be written later by save.
		if (modification == Modification.MODIFIED) {
			log.info(String.format("program %s modified", currentProgram
					.getName()));
			addChanges(currentProgram.getDifferenceFields(np));
			currentProgram.setFields(np.getFields(true));
			pulseEvent(PmEvent.Action.MODIFIED);
		} else {
			final Program p = np;
			p.setModification(Modification.RESTRUCTURED);
			new ManageProgramAction(p, new CommandListenerAdapter() {
				public void commandHandled() {
					currentProgram.setSequence(p.getSequence());
					currentProgram.setModification(Modification.NONE);
					pulseEvent(PmEvent.Action.RESTRUCTURED);
				}
			}).execute();
		}
	}

	/**
	 * Removes each selected program in turn, and each removal starts its own action.
	 */
	public void remove() {
		for (Program p : selection) {
			remove(p);
		}
	}

	/**
	 * Marks the program DELETED, drops its pending field edits, picks the program to select
	 * afterwards, and sends the deletion. On failure the mark is undone and the program is
	 * reselected.
	 */
	public void remove(final Program program) {

		FieldNotifier.setTopic(null);

		program.setModification(Modification.DELETED);
		// Pending edits of this program are found by signature prefix. Signatures starting with
		// the program's UID are collected first and removed afterwards, so the map is not changed
		// while its values are being iterated.
		Set<String> deleted = Sets.newHashSet();
		for (ImageField f : changes.values()) {
			if (f.getSignature().startsWith(program.getId().getUid())) {
				deleted.add(f.getSignature());
			}
		}
		for (String s : deleted) {
			changes.remove(s);
		}

		// find next in list
		Program nextProg = null;
		// Prefers the previous program in image order, and falls back to the second one when the
		// first is removed. With [A, B, C], removing B selects A and removing A selects B. A lone
		// program, or one not found (index -1), leaves nextProg null.
		List<Program> programs = Lists.newArrayList(Context.getImage()
				.getIterable(Program.class));
		int index = programs.indexOf(program);
		if (index > 0 && programs.size() > 1) {
			nextProg = programs.get(index - 1);
		} else if (index == 0 && programs.size() > 1) {
			nextProg = programs.get(1);
		}

		busy = true;
		final Program nextProgram = nextProg;
		new ManageProgramAction(program, new CommandListenerAdapter() {
			public void commandFailed(Exception e) {
				busy = false;
				program.setModification(Modification.NONE);
				setCurrentProgram(program);
				super.commandFailed(e);
			}

			public void commandHandled() {
				busy = false;
				pulseEvent(PmEvent.Action.REMOVED, program.getId());
				setCurrentProgram(nextProgram);
				log.info(String.format("program deleted: %s", program.getName()));
			}
		}).execute();
	}

	/**
	 * Marks every program of the image DELETED and sends them all in one ManageProgramAction. On
	 * failure only busy is released, and the DELETED marks stay in place.
	 */
	public void clear() {
		busy = true;
		FieldNotifier.setTopic(null);
		Set<Program> programs = Context.getImage().getObjects(Program.class);
		for (Program program : programs) {
			program.setModification(Modification.DELETED);
		}

		new ManageProgramAction(programs, new CommandListenerAdapter() {
			public void commandFailed(Exception e) {
				busy = false;
				super.commandFailed(e);
			}

			public void commandHandled() {
				busy = false;
				setCurrentProgram(null);
				pulseEvent(PmEvent.Action.CLEARED);
				log.info("All program removed");
			}
		}).execute();
	}

	/**
	 * Copies the current program under the given name and sends it; the copy becomes current only
	 * after the action succeeds. Errors while copying are shown and abort the operation.
	 */
	public void duplicate(String name) {
		FieldNotifier.setTopic(null);
		if (currentProgram == null)
			return;
		Program clone = null;
		try {
			clone = imageHelper.duplicateProgram(currentProgram, true);
			clone.setName(name);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ExceptionRenderer.display(e);
			return;
		}

		final Program p = clone;
		new ManageProgramAction(p, new CommandListenerAdapter() {
			public void commandHandled() {
				pulseEvent(PmEvent.Action.ADDED, p.getId());
				setCurrentProgram(p);
				log.info("Program duplicated: " + p.getName());
			}
		}).execute();
	}

	/**
	 * Places a copy of each selected program into the program library, keeping the same id and
	 * setting the state to NOT_READY. It always returns true, and the menu uses that result to
	 * show its confirmation.
	 */
	public boolean export() {
		FieldNotifier.setTopic(null);
		for (Program program : selection) {
			Program clone = program.duplicate(program.getId());
			clone.setState(ProgramState.NOT_READY);
			proglibManager.importFromTarget(clone);
			log.info("program exported to library: " + clone);
		}
		return true;
	}

	/**
	 * Copies a library program into the image with the IMPORTED mark and sends it. The return
	 * value reports only whether the copy could be built; the action's outcome arrives through its
	 * listener.
	 */
	public boolean importFromLib(final Program libProgram) {
		log.info(String
				.format("importing program %s from library", libProgram
						.getName()));
		FieldNotifier.setTopic(null);
		Program clone = null;
		try {
			clone = imageHelper.duplicateProgram(libProgram, true);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ExceptionRenderer.display(e);
			return false;
		}

		final Program p = clone;
		p.setModification(Modification.IMPORTED);
		new ManageProgramAction(p, new CommandListenerAdapter() {
			public void commandHandled() {
				BusEvents.pulse(new PmEvent(p.getId(), PmEvent.Action.ADDED));
				setCurrentProgram(p);
				log.info("Program imported from library: " + p.getName());
			}
		}).execute();

		return true;
	}

	/**
	 * Lets the user pick one fertilizer set for the column's valve, overwrites that set with the
	 * dosage modes, dosages and EC/pH targets of the sequence valve, and writes the set's fields
	 * to the target.
	 */
	public void exportFertset(PlanningRow prow, PlanningColumn pcol) {
		if (currentProgram == null)
			return;

		// The central flag selects which side of the sequence valve's paired values is read
		// throughout this method.
		boolean central = (prow.getCategory() == PlanningCategory.CENTRAL_FERTILIZATION);
		Collection<FertilizerSet> sets = Context.getImageHelper()
				.valve2FertSets(pcol.getValve(), central, true);
		if (sets.isEmpty()) {
			Dialogs
					.ack("There are no fertilize sets specified for this line");
			return;
		}

		ObjectsListDialog<FertilizerSet> dlg = new ObjectsListDialog<FertilizerSet>(
				sets);
		dlg.setSingleSelection();
		dlg.setShowNames(true);
		dlg.setTitle("Select fertilizer set");
		dlg.setLocation(MouseInfo.getPointerInfo().getLocation());
		dlg.setVisible(true);

		final FertilizerSet fset = dlg.getFirstSelected();
		// A dismissed dialog selects nothing, and the export stops here.
		if (fset == null)
			return;

		// update selected with last values
		SequenceValve svalve = pcol.getSvalve();
		// Copies injector indices 0 through 5 one by one, taking mode and dosage from the same
		// central or non-central side.
		for (int injector = 0; injector < 6; injector++) {
			fset.setDosageMode(injector, svalve.getFertDosageMode(injector,
					central));
			fset
					.setDosage(injector, svalve.getFertPlanned(injector,
							central));
		}
		// The boolean picks one of the two planned targets: true feeds the EC setter and false
		// feeds the pH setter.
		fset.setEcPlanned(svalve.getEcphPlanned(central, true));
		fset.setPhPlanned(svalve.getEcphPlanned(central, false));

		log.info(String.format("exporting fertset %s from program '%s' and sending to target", fset, currentProgram.getName()));

		// Every field of the set is sent, not only those changed above. These values go straight
		// to the target and do not pass through the pending changes.
		Set<ImageField> fields = Sets.newHashSet(fset.getFields().values());
		new SaveFieldsAction(fields, new CommandListenerAdapter() {
			public void commandHandled() {
				log.info("fertilization set is exported to target");
				Dialogs.ack("msg.common.SUCCESS");
			}
		}).execute();
	}

	/**
	 * Asks the sequence valve whether it refers to a fertilizer set on the side chosen by the row
	 * category.
	 */
	public boolean isUsingFertset(PlanningRow prow, PlanningColumn pcol) {
		boolean central = (prow.getCategory() == PlanningCategory.CENTRAL_FERTILIZATION);
		return (pcol.getSvalve().isUsingFertset(central));
	}

	/**
	 * Resolves the clicked planning cell to its device object and publishes it on the bus.
	 */
	public void cellSelected(PlanningRow prow, PlanningColumn pcol) {
		final DeviceObject selected = Helper
				.sequenceCell2Object(prow, pcol);
		BusEvents.pulse(selected);
	}

	// ///////////////////////////////////////////////////////////
	// Do things

	public Collection<Program> getModifiedPrograms() {
		// Collects every program in the image whose mark is anything but NONE. It returns an empty
		// list when no image is loaded.
		List<Program> ret = Lists.newArrayList();
		DeviceImage image = Context.getImage();
		if (image == null)
			return ret;
		Iterable<Program> programs = image.getObjects(Program.class);
		for (Program p : programs) {
			if (!Modification.NONE.equals(p.getModification())) {
				ret.add(p);
			}
		}
		return ret;
	}

	/**
	 * Writes all pending field edits to the target. Only after success are programs marked DELETED
	 * removed from the image and every mark reset, so a failed save keeps both the edits and the
	 * marks. A Perspective source is navigated to after success.
	 */
	public void save(final Object source) {
		busy = true;
		new SaveFieldsAction(changes.values(), new CommandListenerAdapter() {
			public void commandFailed(Exception e) {
				busy = false;
				// SELECTED is pulsed so that listeners refresh once busy is cleared.
				pulseEvent(PmEvent.Action.SELECTED);
				super.commandFailed(e);
			}

			public void commandHandled() {
				busy = false;
				changes.clear();

				// real deletion of objects in image
				DeviceImage image = Context.getImage();
				Collection<Program> deleted = Helper
						.getModifiedPrograms(Modification.DELETED);
				for (Program p : deleted) {
					image.removeObject(p);
				}
				// remove modification marks
				Iterable<Program> programs = image
						.getObjects(Program.class);
				for (Program program : programs) {
					program.setModification(Modification.NONE);
				}
				pulseEvent(PmEvent.Action.SAVED);

				if (source instanceof Perspective) {
					Context
							.getNavigator()
							.navigate((Perspective) source);
				}
			}
		}).execute();
	}

	/**
	 * Reads the pending fields back from the target to restore their stored values, then clears
	 * the edits and all marks. It does nothing when no field edits are pending, even if some
	 * programs still carry marks.
	 */
	public void undo(final Object source) {
		if (changes.isEmpty())
			return;
		if (currentProgram != null) {
			log.info(String.format("undoing program %s changes",
					currentProgram.getName()));
		}

		busy = true;
		new ReadFieldsAction(changes.values(), new CommandListenerAdapter() {
			public void commandFailed(Exception e) {
				busy = false;
				super.commandFailed(e);
			}

			public void commandHandled() {
				busy = false;
				changes.clear();
				for (Program program : getModifiedPrograms()) {
					program.setModification(Modification.NONE);
				}
				log.info("changes reverted");
				pulseEvent(PmEvent.Action.UNDONE);

				if (source instanceof Perspective) {
					Context.getNavigator().navigate((Perspective) source);
				}
			}
		}).execute();
	}

	/**
	 * Starts the selected programs in the given mode and is ignored when nothing is selected or
	 * another action is running. unit is 0 from the plain start items and a unit index from
	 * StartFromAction.
	 */
	public void start(ProgramStartMode mode, int unit) {
		if (selection.isEmpty() || busy)
			return;
		busy = true;
		new StartProgramCommand(selection , mode, unit, new CommandListenerAdapter() {
			public void commandFailed(Exception e) {
				busy = false;
				super.commandFailed(e);
			}

			public void commandHandled() {
				log.info(String.format("started %d selected programs", selection.size()));
				busy = false;
				pulseEvent(PmEvent.Action.BUSY);
			}
		}).execute();
	}

	/**
	 * Stops the selected programs, with the same guard and busy handling as start.
	 */
	public void stop() {
		if (selection.isEmpty() || busy)
			return;
		busy = true;
		new StopProgramCommand(selection, new CommandListenerAdapter() {
			public void commandFailed(Exception e) {
				busy = false;
				super.commandFailed(e);
			}

			public void commandHandled() {
				log.info(String.format("stopped %d selected programs", selection.size()));
				busy = false;
				pulseEvent(PmEvent.Action.BUSY);
			}
		}).execute();
	}

	/**
	 * Sends a skip for the whole selection, guarded the same way as start.
	 */
	public void skip() {
		if (selection.isEmpty() || busy)
			return;
		busy = true;
		new SkipProgramCommand(selection, new CommandListenerAdapter() {
			public void commandFailed(Exception e) {
				busy = false;
				super.commandFailed(e);
			}

			public void commandHandled() {
				log.info("skipped valve ok");
				busy = false;
				pulseEvent(PmEvent.Action.BUSY);
			}
		}).execute();
	}

	public void clearErrors() {
		if (selection.isEmpty() || busy)
			return;
		busy = true;
		new ClearErrorStateCommand(selection, new CommandListenerAdapter() {
			public void commandFailed(Exception e) {
				busy = false;
				super.commandFailed(e);
			}

			public void commandHandled() {
				log.info("selected programs errors are cleared");
				busy = false;
				pulseEvent(PmEvent.Action.BUSY);
			}
		}).execute();
	}

	/**
	 * The flag chooses between freezing and unfreezing; the context menu passes the inverse of
	 * isFrozen().
	 */
	public void freeze(boolean freeze) {
		if (selection.isEmpty() || busy)
			return;
		busy = true;
		new FreezeCommand(selection, freeze, null,
				new CommandListenerAdapter() {
					public void commandFailed(Exception e) {
						busy = false;
						super.commandFailed(e);
					}

					public void commandHandled() {
						log.info("freeze ok");
						busy = false;
						pulseEvent(PmEvent.Action.BUSY);
					}
				}).execute();
	}

	// ///////////////////////////////////////////////////////////
	// Utility methods

	public boolean canAdd() {
		// Adding needs an operable target, no running action and a free program index. An
		// allocated index of 0 or less disables adding.
		if (!Context.isOperable() || busy)
			return false;
		return (Context.getDevice().allocateIndexFor(ObjectType.PROGRAM) > 0);
	}

	/**
	 * Saving is possible when field edits are pending or some program is NEW, DELETED or
	 * RESTRUCTURED. MODIFIED or IMPORTED marks alone do not enable it.
	 */
	public boolean canSave() {
		if (!Context.isOperable() || busy)
			return false;
		if (!changes.isEmpty()) {
			return true;
		}
		return !Helper.getModifiedPrograms(Lists.newArrayList(
				Modification.NEW, Modification.DELETED,
				Modification.RESTRUCTURED)).isEmpty();
	}

	/**
	 * Undo is offered exactly when save is, provided the target is operable.
	 */
	public boolean canUndo() {
		if (!Context.isOperable())
			return false;
		return canSave();
	}

	/**
	 * Duplication is limited to a single selected program, a target with a free program index, and
	 * device types whose isSapir check is false.
	 */
	public boolean canDuplicate() {
		if (!Context.isOperable())
			return false;
		if (Context.getDevice().allocateIndexFor(ObjectType.PROGRAM) == 0)
			return false;
		if (Context.getDeviceType().isSapir())
			return false;
		if (selection.size() > 1)
			return false;
		return currentProgram != null && !busy;
	}

	/**
	 * Editing needs a current program and at most one selected program.
	 */
	public boolean canEdit() {
		if (!Context.isOperable())
			return false;
		if (currentProgram == null)
			return false;
		if (selection.size() > 1)
			return false;
		return currentProgram != null && !busy;
	}

	/**
	 * Removal is refused while the current program or any selected program is irrigating.
	 */
	public boolean canRemove() {
		if (!Context.isOperable())
			return false;
		if (currentProgram == null)
			return false;
		if (currentProgram.isIrrigating())
			return false;
		for (Program p : selection) {
			if (p.isIrrigating())
				return false;
		}
		return !busy;
	}

	/**
	 * Counts the programs while checking them, so an empty image also disables clearing, and any
	 * irrigating program blocks it.
	 */
	public boolean canClear() {
		if (!Context.isOperable())
			return false;
		int count = 0;
		for (Program program : Context.getImage().getIterable(Program.class)) {
			count++;
			if (program.isIrrigating())
				return false;
		}
		return !busy && count > 0;
	}

	public boolean canExport() {
		if (!Context.isOperable())
			return false;
		return currentProgram != null && !busy;
	}

	/**
	 * A dirty or missing current program blocks all run commands. With one selected program only
	 * its state decides; with several, each one must allow starting.
	 */
	public boolean canStart() {
		if (currentProgram == null || currentProgram.isDirty() || busy
				|| !Context.isOperable())
			return false;
		if (selection.size() == 1) {
			return currentProgram.getState().canStart(); 
		} else {
			for (Program p : selection) {
				if (!p.getState().canStart())
					return false;
			}
			return true;
		}
	}

	public boolean canStop() {
		if (currentProgram == null || currentProgram.isDirty() || busy
				|| !Context.isOperable())
			return false;
		if (selection.size() == 1) {
			return currentProgram.getState().canStop();
		} else {
			for (Program p : selection) {
				if (!p.getState().canStop())
					return false;
			}
			return true;
		}
	}

	public boolean canSkip() {
		if (currentProgram == null || currentProgram.isDirty() || busy
				|| !Context.isOperable())
			return false;
		if (selection.size() == 1) {
			return currentProgram.getState().canSkip();
		} else {
			for (Program p : selection) {
				if (!p.getState().canSkip())
					return false;
			}
			return true;
		}
	}

	/**
	 * Unlike the other run checks, a multi-selection qualifies when any one program is in a
	 * problem state, not all of them.
	 */
	public boolean canClearErrors() {
		if (currentProgram == null || currentProgram.isDirty() || busy
				|| !Context.isOperable())
			return false;
		if (selection.size() == 1) {
			return currentProgram.getState().isProblem();
		} else {
			for (Program p : selection) {
				if (p.getState().isProblem())
					return true;
			}
			return false;
		}
	}

	/**
	 * Also refused when the current program's device cannot be found or carries the DEVICE_FROZEN
	 * alarm. Each selected program must allow either freezing or unfreezing.
	 */
	public boolean canFreezeOrUnfreeze() {
		if (currentProgram == null || currentProgram.isDirty() || busy
				|| !Context.isOperable())
			return false;
		Dream target = Context.getDevice(currentProgram
				.getDeviceID());
		if (target == null || target.isAlarm(AlarmType.DEVICE_FROZEN))
			return false;
		if (selection.size() == 1) {
			return currentProgram.getState().canFreeze()
					|| currentProgram.getState().canUnFreeze();
		} else {
			for (Program p : selection) {
				if (!p.getState().canFreeze() && !p.getState().canUnFreeze())
					return false;
			}
			return true;
		}
	}

	/**
	 * Reports frozen only when every selected program is FROZEN. A mixed selection reads as not
	 * frozen, so the menu offers to freeze it.
	 */
	public boolean isFrozen() {
		if (currentProgram == null || currentProgram.isDirty() || busy)
			return false;
		if (selection.size() == 1) {
			return currentProgram.getState() == ProgramState.FROZEN;
		} else {
			for (Program p : selection) {
				if (p.getState() != ProgramState.FROZEN)
					return false;
			}
			return true;
		}
	}

	/**
	 * Only limits the selection size and does not require a current program.
	 */
	public boolean canDose() {
		if (selection.size() > 1)
			return false;
		return !busy && Context.isOperable();
	}

	/**
	 * A single-cycle start needs a start-capable state plus a nonzero cycles-per-start or
	 * left-cycles value. For example, 0 cycles per start with 2 left cycles still qualifies.
	 */
	public boolean canStartSingleCycle() {
		if (currentProgram == null || currentProgram.isDirty() || busy
				|| !Context.isOperable())
			return false;
		if (selection.size() == 1) {
			return (currentProgram.getCyclesPerStart() > 0 || currentProgram
					.getLeftCyclesPerStart() > 0)
					&& currentProgram.getState().canStart();
		} else {
			for (Program p : selection) {
				if (!p.getState().canStart())
					return false;
				if (p.getCyclesPerStart() == 0 && p.getLeftCyclesPerStart() == 0)
					return false;
			}
			return true;
		}
	}

	/**
	 * Starting with leftovers needs remaining water or remaining cycles in addition to a
	 * start-capable state.
	 */
	public boolean canStartWithLefts() {
		if (currentProgram == null || currentProgram.isDirty() || busy
				|| !Context.isOperable())
			return false;
		if (selection.size() == 1) {
			return currentProgram.getState().canStart()
					&& (currentProgram.hasWaterLeft() || currentProgram
							.getLeftCyclesPerStart() > 0);
		} else {
			for (Program p : selection) {
				if (!p.getState().canStart())
					return false;
				if (!p.hasWaterLeft() && p.getLeftCyclesPerStart() == 0)
					return false;
			}
			return true;
		}
	}

	/**
	 * Start-from works on one program only, because the unit list comes from the current program's
	 * sequence.
	 */
	public boolean canStartFrom() {
		return canStart() && selection.size() == 1;
	}

	/**
	 * Fertilizer sets apply only in these conditions: the column's unit differs from the program's
	 * current unit, the row category supports sets, the fert-sets option is enabled, and the
	 * column's line is connected to a fertilization site on the matching side.
	 */
	public boolean canUseFertsets(PlanningRow prow, PlanningColumn pcol) {
		if (currentProgram == null || busy || prow == null || pcol == null
				|| !Context.isOperable())
			return false;
		if (pcol.getUnit() == currentProgram.getCurrentUnit())
			return false;
		if (!prow.getCategory().canUseFertsets()
				|| !Helper.isOptionEnabled(IDD.DREAM_FERT_SETS))
			return false;
		boolean central = (prow.getCategory() == PlanningCategory.CENTRAL_FERTILIZATION);
		return Helper.isLineConnectedToFertSite(pcol.getLineID(), central);
	}

	/**
	 * Splits the sequence string at '>' into unit labels. For example, 'A>B>C' gives three entries
	 * whose positions are the unit indexes StartFromAction sends. It returns null unless there is
	 * a current program that is not dirty and no action is running.
	 */
	public String[] getSequenceUnits() {
		if (currentProgram != null && !currentProgram.isDirty() && !busy) {
			return StringUtils.split(currentProgram.getSequenceString(), ">");
		}
		return null;
	}

	public boolean isCurrentProgram(ID id) {
		if (currentProgram == null)
			return false;
		return currentProgram.getId().equals(id);
	}

	/**
	 * Returns an empty string rather than null, so the result can be concatenated into the
	 * duplicate dialog's default text.
	 */
	public String getProgramName() {
		if (currentProgram == null)
			return "";
		return currentProgram.getName();
	}

	// ///////////////////////////////////////////////////////////
	// Context menu

	public void setProglibManager(ProglibManager o) {
		proglibManager = o;
	}

	/**
	 * Passes the current program, so the setCurrentProgram call inside the overload changes
	 * nothing and a multi-selection is kept.
	 */
	public JPopupMenu createContextMenu(final Component owner,
			boolean showManagement) {
		return createContextMenu(owner, currentProgram, showManagement);
	}

	/**
	 * Makes the given program current first, which reduces the selection to that program when it
	 * differs. The items' enabled states come from the can* checks at build time.
	 */
	public JPopupMenu createContextMenu(final Component owner, Program program,
			boolean showManagement) {
		setCurrentProgram(program);

		JPopupMenu menu = new JPopupMenu();
		JMenuItem item;
		final Images images = Context.getImages();
		// Run items appear only for an operable target, and each is added even when it is
		// disabled.
		if (Context.isOperable()) {

			item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.1"));
			item.setIcon(images.getIcon("/fonts/fa-play-circle-o.16.90.90.90"));
			item.setEnabled(canStart());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					start(ProgramStartMode.NORMAL, 0);
				}
			});
			menu.add(item);

			item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.1a"));
			item.setIcon(images.getIcon("/fonts/fa-play-circle-o.16.90.90.90"));
			item.setEnabled(canStart());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					start(ProgramStartMode.NOFERT, 0);
				}
			});
			menu.add(item);

			item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.2"));
			item.setIcon(images.getIcon("/fonts/fa-play-circle-o.16.90.90.90"));
			item.setEnabled(canStartSingleCycle());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					start(ProgramStartMode.SINGLE, 0);
				}
			});
			menu.add(item);

			item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.3"));
			item.setIcon(images.getIcon("/fonts/fa-play-circle-o.16.90.90.90"));
			item.setEnabled(canStartWithLefts());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					start(ProgramStartMode.LEFTS, 0);
				}
			});
			menu.add(item);

			// units
			String[] units = getSequenceUnits();
			// Each unit item starts the program from that unit's index. The submenu is disabled
			// unless exactly one program is selected and it can start.
			if (units != null && units.length > 0) {
				JMenu submenu = new JMenu(i18n.getString("PlanIrrigationView.menu.4"));
				submenu.setEnabled(canStart() && selection.size() == 1);
				submenu
						.setIcon(images.getIcon("/fonts/fa-play-circle-o.16.90.90.90"));
				menu.add(submenu);

				for (int i = 0; i < units.length; i++) {
					item = new JMenuItem(units[i]);
					item.setIcon(images.getIcon("/fonts/fa-plug.16.90.90.90"));
					item.addActionListener(new StartFromAction(i));
					submenu.add(item);
				}
			}

			menu.addSeparator();
			item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.5"));
			item.setEnabled(canStop());
			item.setIcon(images.getIcon("/fonts/fa-stop.16.255.0.0"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					stop();
				}
			});
			menu.add(item);

			item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.6"));
			item.setEnabled(canSkip());
			item.setIcon(images.getIcon("/fonts/fa-arrow-right.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					skip();
				}
			});
			menu.add(item);

			item = new JMenuItem(i18n.getString("web.common.resetState"));
			item.setEnabled(canClearErrors());
			item.setIcon(images.getIcon("/fonts/fa-check.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					clearErrors();
				}
			});
			menu.add(item);

			// freeze or unfreeze
			final boolean frozen = isFrozen();
			item = new JMenuItem(i18n
					.getString(frozen ? "PlanIrrigationView.menu.7"
							: "PlanIrrigationView.menu.8"));
			item.setEnabled(canFreezeOrUnfreeze());
			item.setIcon(images.getIcon(frozen ? "/fonts/fa-play-circle-o.16.90.90.90"
					: "/fonts/fa-pause-circle-o.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					freeze(!frozen);
				}
			});
			menu.add(item);
		}

		// Analysis drill-downs need no connection and pass the whole selection.
		if (!selection.isEmpty()) {
			// analysis
			menu.addSeparator();
			JMenu submenu = new JMenu(i18n
					.getString("NavigationBarPanel.analysisButton.text"));
			menu.add(submenu);
			// irrigation log
			JMenuItem item1 = new JMenuItem(i18n
					.denum(AnalysisType.IrrigationLog));
			item1.setIcon(images
					.getIconFor(AnalysisType.IrrigationLog, 16));
			item1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					new DrillAction(selection).execute();
				}
			});
			submenu.add(item1);
			// event log
			item1 = new JMenuItem(i18n.denum(Perspective.EVENTLOG));
			item1
					.setIcon(images.getIconFor(Perspective.EVENTLOG, 16));
			item1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					new DrillAction(Perspective.EVENTLOG, selection).execute();
				}
			});
			submenu.add(item1);
		}

		// Management items need showManagement and an operable target. Remove and edit are left
		// out rather than disabled when they are not allowed.
		if (showManagement && Context.isOperable()) {

			menu.addSeparator();
			item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.9"));
			item.setEnabled(canDuplicate());
			item.setIcon(images.getIcon("/fonts/fa-clone.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// A cancelled dialog returns null and nothing is copied; an empty name is
					// passed on unchanged.
					String response = OptionPane.showInputDialog(owner,
							"Program name:", getProgramName() + " (copy)");
					if (response == null)
						return;
					duplicate(response);
				}
			});
			menu.add(item);

			if (canRemove()) {
				item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.10"));
				item.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						// Removal applies to the whole selection and takes effect on the target at
						// once, so confirmation is asked first.
						if (OptionPane
								.showConfirmDialog(owner, 
										"This will instantly remove program from target\nProceed?",
										"Please confirm",
										JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
							return;
						remove();
					}
				});
				menu.add(item);
			}

			item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.11"));
			item
					.setIcon(images.getIcon("/fonts/fa-external-link.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					if (export())
						OptionPane
								.showMessageDialog(owner,
										"Program copied to your library",
										"Done", JOptionPane.INFORMATION_MESSAGE);
				}
			});
			menu.add(item);

			if (canEdit()) {
				menu.addSeparator();
				item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.12"));
				item.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						edit(PageID.WELCOME);
					}
				});
				menu.add(item);
			}

		}
		return menu;
	}

	/**
	 * Builds the fertilizer-set popup for one cell: an export item, a submenu to choose among the
	 * valve's sets, and a remove entry when a set is in use. Every choice goes to the model
	 * through useFertset.
	 */
	public JPopupMenu createFertSetsMenu(final ProgramEditorModel model,
			final PlanningRow prow, final PlanningColumn pcol) {

		boolean usingFset = isUsingFertset(prow, pcol);
		boolean central = (prow.getCategory() == PlanningCategory.CENTRAL_FERTILIZATION);
		Collection<FertilizerSet> sets = Context.getImageHelper()
				.valve2FertSets(pcol.getValve(), central, false);
		SequenceValve svalve = pcol.getSvalve();

		// The set in use is the one whose position equals the valve's stored set number on the
		// chosen side. It stays null when no set matches.
		FertilizerSet current = null;
		for (FertilizerSet fset : sets) {
			if (fset.getPosition() == svalve.getFertSet(central)) {
				current = fset;
				break;
			}
		}

		JMenuItem item;
		JMenu submenu;
		final Images images = Context.getImages();
		JPopupMenu menu = new JPopupMenu();

		// export current fertset
		item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.14"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				exportFertset(prow, pcol);
			}
		});
		item.setIcon(images.getIcon("/fonts/fa-sign-out.16.90.90.90"));
		menu.add(item);

		// submenu for fertset selection
		submenu = new JMenu(i18n.getString("PlanIrrigationView.menu.16"));
		for (final FertilizerSet fset : sets) {
			item = new JMenuItem(Helper.id2dispay(fset.getId(), true));
			item.setIcon(images.getIcon("/fonts/fa-sign-out.16.90.90.90"));
			item.setToolTipText(Tooltips.tooltips2html(Tooltips.getTooltips(
					fset, central)));
			if (current != null && current.getId().equals(fset.getId())) {
				// mark current
				item.setFont(item.getFont().deriveFont(Font.BOLD));
			}
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					model.useFertset(prow, pcol, fset);
				}
			});
			submenu.add(item);
		}

		// remove fertset
		if (usingFset) {
			submenu.addSeparator();
			item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.15"));
			item.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					model.useFertset(prow, pcol, null);
				}
			});
			submenu.add(item);
		}
		menu.add(submenu);

		return menu;
	}

	// ///////////////////////////////////////////////////////////
	// support for units

	class StartFromAction implements ActionListener {
		/**
		 * Index into the array returned by getSequenceUnits, passed to start as the unit.
		 */
		int from;

		StartFromAction(int from) {
			this.from = from;
		}

		public void actionPerformed(ActionEvent e) {
			start(ProgramStartMode.NORMAL, from);
		}
	}

	public void setImageHelper(ImageHelper imageHelper) {
		this.imageHelper = imageHelper;
	}

	public void setI18n(Localizer i18n) {
		this.i18n = i18n;
	}

	public boolean isLayoutRequired() {
		return layoutRequired;
	}

	/**
	 * This setter is the only way the flag is cleared.
	 */
	public void setLayoutRequired(boolean layoutRequired) {
		this.layoutRequired = layoutRequired;
	}
	
	/**
	 * Reset applies to dosage rows with time-based water dosage where the cell is editable, and
	 * only when the program itself can be edited.
	 */
	public boolean canResetWaterByTime(PlanningRow prow, PlanningColumn pcol) {
		if (prow == null ||  pcol == null || !canEdit())
			return false;
		return prow.getCategory().equals(PlanningCategory.DOSAGE) && 
				pcol.getSvalve().getWaterDosageMode().isTimeBased() && 
				pcol.isEditable(prow.getAttribute(), prow.getAttributeIndex());
	}

	/**
	 * Builds a one-item menu that sets the related water cells of the column to 0.
	 */
	public JPopupMenu createWaterResetMenu(final ProgramEditorModel model,
			final PlanningRow prow, final PlanningColumn pcol) {
		final Images images = Context.getImages();
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem(i18n.getString("web.reset"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				List<ProgramAttribute> rows = Lists.newArrayList();
				// A mode row resets the values it governs. WATER_MODE clears planned and left
				// water, WATER_BEFORE_MODE clears the three pre-water values, and any other row
				// clears only itself.
				switch (prow.getAttribute()) {
				case WATER_MODE:
					rows.add(ProgramAttribute.WATER_PLANNED);
					rows.add(ProgramAttribute.WATER_LEFT);
					break;
				case WATER_BEFORE_MODE:
					rows.add(ProgramAttribute.WATER_BEFORE_LOCAL);
					rows.add(ProgramAttribute.WATER_BEFORE_SPECIAL);
					rows.add(ProgramAttribute.WATER_BEFORE_CENTRAL);
					break;
				default:
					rows.add(prow.getAttribute());
				}
				// Rows missing from the model, or not editable in this column, are skipped.
				for (ProgramAttribute attr : rows) {
					PlanningRow row = model.findRow(attr);
					if (row != null && pcol.isEditable(row.getAttribute(), row.getAttributeIndex())) {
						model.setValueAt(0, row.getRowNumber(), pcol.getColumnNumber());
					}
				}
			}
		});
		item.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));
		menu.add(item);
		return menu;

	}
}
