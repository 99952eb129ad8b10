/*
 * Holds the program library list for the current target device, loaded from a ProgramLibrary and
 * written back on save, plus one selected program that the menu actions work on. activate
 * registers the event bus subscribers, which reload the list when the target changes or connects
 * and raise a layout flag when some options change. Edit, add, duplicate and remove change the
 * in-memory list and pulse LIBRARY_VIEW_UPDATE so views redraw; remove and clear also save at
 * once. The library, image helper, program manager and localizer setters must be called before
 * activate, since activate reads the library. Fertilizer-set methods attach sets to sequence cells
 * or copy cell dosages into a set on the target.
 */
package com.evreto.dream.console.views.plan.proglib;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.model.FertilizerSet;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.ObjectsListDialog;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.views.plan.program.PlanningCategory;
import com.evreto.dream.console.views.plan.program.PlanningColumn;
import com.evreto.dream.console.views.plan.program.PlanningRow;
import com.evreto.dream.console.views.plan.program.ProgramManager;
import com.evreto.dream.console.views.plan.wizard.PageID;
import com.evreto.dream.console.views.plan.wizard.ProgramWizard;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.ProgramLibrary;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class ProglibManager {
	private Logger log = Logger.getLogger(getClass());
	private ImageHelper imageHelper;
	private ProgramManager programManager;
	/**
	 * Program that edit, remove, duplicate, export and the fertilizer-set methods act on; when
	 * null, those methods return without doing anything.
	 */
	private Program currentProgram;
	private ProgramLibrary library;
	/**
	 * Replaced with a new list by prepareFor and undo, so a list obtained earlier from getPrograms
	 * no longer tracks later changes.
	 */
	private List<Program> programs = Lists.newArrayList();
	private Localizer i18n;
	/**
	 * Set by handleOptionsChange and never cleared here; it stays true until a caller resets it
	 * through setLayoutRequired.
	 */
	private boolean layoutRequired;

	/**
	 * Deactivating only unregisters the subscribers; the loaded list and the selection are kept.
	 */
	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
			prepareFor(Context.getCurrentTarget());
			setCurrentProgram(null);
		} else {
			AnnotationProcessor.unprocess(this);
		}
	}

	public Program getCurrentProgram() {
		return currentProgram;
	}

	public void setCurrentProgram(Program currentProgram) {
		this.currentProgram = currentProgram;
	}

	public void prepareFor(ID did) {
		programs = library.getPrograms(did);
	}

	@EventTopicSubscriber(topic = "DEALER_DEF_CHANGED")
	public void handleOptionsChange(String topic, ImageField field) {
		// A null field is ignored, so the flag only changes for a real field.
		if (field == null) return;
		// if layout-related field was changed refresh layout
		if (field.getIndex() == IDD.DREAM_CYCLES ||
			field.getIndex() == IDD.DREAM_PRIORITY ||
			field.getIndex() == IDD.DREAM_CONDITIONS)
		{
			layoutRequired = true;
		}
	}

	@EventTopicSubscriber(topic = "TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
		// Connection events for other targets are ignored. For the current one the list is
		// reloaded, the selection is dropped and LIBRARY_SAVED is pulsed, as undo does.
		if (!event.isFor(Context.getCurrentTarget())) return;
		prepareFor(Context.getCurrentTarget());
		setCurrentProgram(null);
		BusEvents.pulse(Topics.LIBRARY_SAVED);
	}

	@EventTopicSubscriber(topic = "CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID id) {
		// Loads the list for the given id rather than for Context.getCurrentTarget().
		prepareFor(id);
		setCurrentProgram(null);
		BusEvents.pulse(Topics.LIBRARY_VIEW_UPDATE);
	}

	@EventTopicSubscriber(topic = "LIBRARY_CHANGED")
	public void handleProgramChange(String topic, ImageField field) {
		// Changes are forwarded only while a program is selected; otherwise nothing is pulsed or
		// logged.
		if (field == null || currentProgram == null) return;
		BusEvents.pulse(Topics.LIBRARY_VIEW_UPDATE, currentProgram);
		log.info(String.format("field %s (%s) changed in %s", field.toIddFormat(), i18n.getFieldName(field), Context.getDeviceName()));
	}

	public void edit(PageID page) {
		if (currentProgram == null) return;
		// The wizard edits a duplicate with the same id, so cancelling leaves the library program
		// untouched.
		Program clone = currentProgram.duplicate(currentProgram.getId());
		ProgramWizard wizard = new ProgramWizard(clone);
		// Clears the notifier topic that useFertset may have set to LIBRARY_CHANGED before the
		// wizard edits the clone.
		FieldNotifier.setTopic(null);
		wizard.setTitle(i18n.getString("ProgramWizard.EDIT") + " - " + clone.getDisplayString());
		wizard.setCurrentPage(page);
		wizard.setVisible(true);
		if (!wizard.isAccepted()) return;
		// The difference is taken from the original before it is replaced, then recorded on the
		// clone.
		Modification modification = currentProgram.compare(clone);
		// replace with clone
		int position = programs.indexOf(currentProgram);
		programs.remove(currentProgram);
		currentProgram = clone;
		programs.add(position, currentProgram);
		currentProgram.setModification(modification);
		BusEvents.pulse(Topics.LIBRARY_VIEW_UPDATE, currentProgram);
		BusEvents.pulse(Topics.LIBRARY_SELECTED, currentProgram);
	}

	public void add() {
		Program program = null;
		try {
			ID deviceID = Context.getCurrentTarget();
			// The id is allocated before the wizard opens; if the wizard is cancelled nothing is
			// added, and the next call allocates the same index again.
			program = imageHelper.createLibraryProgram(deviceID, allocateProgramID().getIddIndex());
		} catch(DreamException e) {
			// Creation failure is logged, shown to the user, and aborts before any wizard opens.
			log.error(e.getMessage(), e);
			ExceptionRenderer.display(e);
			return;
		}
		ProgramWizard wizard = new ProgramWizard(program);
		wizard.setTitle(i18n.getString("ProgramWizard.NEW"));
		wizard.setVisible(true);
		if (wizard.isAccepted()) {
			programs.add(program);
			currentProgram = program;
			BusEvents.pulse(Topics.LIBRARY_VIEW_UPDATE, currentProgram);
			log.info("New program added to library: " + currentProgram);
		}
	}

	public void remove() {
		if (currentProgram == null) return;
		// The removal is saved at once. The first remaining program becomes current, so the log
		// line names that new selection and not the removed program.
		programs.remove(currentProgram);
		save();
		currentProgram = programs.isEmpty() ? null : programs.get(0);
		log.info("program removed: " + currentProgram);
		BusEvents.pulse(Topics.LIBRARY_VIEW_UPDATE, currentProgram);
	}

	public void clear() {
		// Saves the empty list at once, which clears the whole library for the current target.
		programs.clear();
		save();
		currentProgram = null;
		BusEvents.pulse(Topics.LIBRARY_VIEW_UPDATE);
		log.info("all programs removed");
	}

	public void duplicate(String name) {
		if (currentProgram == null) return;
		// The copy gets a fresh id, is marked NEW, is appended and becomes current; it is not
		// saved until save is called.
		currentProgram = currentProgram.duplicate(allocateProgramID());
		currentProgram.setModification(Modification.NEW);
		currentProgram.setName(name);
		programs.add(currentProgram);
		BusEvents.pulse(Topics.LIBRARY_VIEW_UPDATE, currentProgram);
	}

	/**
	 * Sorts the list in place with Program's natural order and returns the last program's index
	 * plus one. For example, if the last sorted program has index 5, the new ID uses 6; an empty
	 * list gives 1. The sort also reorders what views show.
	 */
	private ID allocateProgramID() {
		int index = 0;
		if (!programs.isEmpty()) {
			Collections.sort(programs);
			index = programs.get(programs.size()-1).getId().getIddIndex();
		}
		return new ID(Context.getCurrentTarget(), 32, index+1);
	}

	public boolean export() {
		// Hands the selected program to the program manager. canExport only allows this for a
		// program with no unsaved changes.
		if (currentProgram == null) return false;
		log.info("exporting to target: " + currentProgram);
		programManager.importFromLib(currentProgram);
		return true;
	}

	public boolean importFromTarget(Program program) {
		// Reloads the list for the program's device before appending, which discards unsaved
		// edits. The following save writes to Context.getCurrentTarget(), not to the program's
		// device.
		prepareFor(program.getDeviceID());
		programs.add(program);
		BusEvents.pulse(Topics.LIBRARY_VIEW_UPDATE, program);
		save();
		log.info("program imported from target: " + program);
		return true;
	}

	public boolean save() {
		log.info("saving changes to library");
		try {
			// Modification flags are reset only after savePrograms returns. Any exception is
			// logged and shown, returns false and leaves every flag as it was.
			library.savePrograms(Context.getCurrentTarget(), programs);
			for (Program program : programs) {
				program.setModification(Modification.NONE);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ExceptionRenderer.display(e);
			return false;
		}
		BusEvents.pulse(Topics.LIBRARY_SAVED, currentProgram);
		return true;
	}

	public void undo() {
		// Reloading from the library throws away all unsaved edits and the selection.
		programs = library.getPrograms(Context.getCurrentTarget());
		setCurrentProgram(null);
		BusEvents.pulse(Topics.LIBRARY_SAVED);
	}

	/**
	 * Copies this sequence valve's dosage modes and planned dosages into a fertilizer set chosen
	 * by the user, then writes that set's fields to the target. The success message comes from the
	 * command callback.
	 */
	public void exportFertset(PlanningRow prow, PlanningColumn pcol) {
		if (currentProgram == null) return;
		boolean central = prow.getCategory() == PlanningCategory.CENTRAL_FERTILIZATION;
		// get collection of fertset
		Collection<FertilizerSet> sets = Context.getImageHelper().valve2FertSets(pcol.getValve(), central, true);
		// if empty nothing to do
		if (sets.isEmpty()) {
			Dialogs.ack("There are no fertilize sets specified for this line");
			return;
		}
		// require user to select fertset
		ObjectsListDialog<FertilizerSet> dlg = new ObjectsListDialog<FertilizerSet>(sets);
		dlg.setSingleSelection();
		dlg.setShowNames(true);
		dlg.setTitle("Select fertilizer set");
		dlg.setLocation(MouseInfo.getPointerInfo().getLocation());
		dlg.setVisible(true);
		FertilizerSet fset = dlg.getFirstSelected();
		if (fset == null) return;
		// export
		SequenceValve svalve = pcol.getSvalve();
		// Injectors 0 through 5 are copied; the loop count is fixed at six.
		for (int injector=0; injector<6; injector++) {
			fset.setDosageMode(injector, svalve.getFertDosageMode(injector, central));
			fset.setDosage(injector, svalve.getFertPlanned(injector, central));
		}
		// All of the set's fields are sent, not only the dosage fields changed by the loop above.
		Set<ImageField> fields = Sets.newHashSet(fset.getFields().values());
		new SaveFieldsAction(fields, new CommandListenerAdapter() {
			@Override
			public void commandHandled() {
				log.info("fertilization set is exported to target");
				Dialogs.ack("msg.common.SUCCESS");
			}
		}).execute();
	}

	public void useFertset(PlanningRow prow, PlanningColumn pcol, boolean use) {
		if (currentProgram == null) return;
		// The notifier topic is set before any valve change, so the edits below are published as
		// LIBRARY_CHANGED.
		FieldNotifier.setTopic(Topics.LIBRARY_CHANGED.name());
		SequenceValve svalve = pcol.getSvalve();
		boolean central = prow.getCategory() == PlanningCategory.CENTRAL_FERTILIZATION;
		// Turning use off detaches any set from the valve directly, without a dialog or a check
		// for available sets.
		if (!use) {
			svalve.useFertSet(null, central);
			return;
		}
		// get collection of fertset
		Collection<FertilizerSet> sets = Context.getImageHelper().valve2FertSets(pcol.getValve(), central, false);
		// if empty nothing to do
		if (sets.isEmpty()) {
			Dialogs.ack("There are no fertilize sets specified for this line");
			return;
		}
		// require user to select fertset
		ObjectsListDialog<FertilizerSet> dlg = new ObjectsListDialog<FertilizerSet>(sets);
		dlg.setSingleSelection();
		dlg.setShowNames(true);
		dlg.setTitle("Select fertilizer set");
		dlg.setLocation(MouseInfo.getPointerInfo().getLocation());
		dlg.setVisible(true);
		FertilizerSet fset = dlg.getFirstSelected();
		if (fset == null) return;
		// use
		svalve.useFertSet(fset, central);
	}

	public boolean canSave() {
		// In read-only mode this is always false. Otherwise it is true when any program is dirty;
		// an empty list gives false.
		if (Context.isReadOnly()) return false;
		for (Program program : programs) {
			if (program.isDirty()) return true;
		}
		return false;
	}

	public boolean canUndo() {
		// Undo is offered exactly when there is something to save.
		return canSave();
	}

	public boolean canDuplicate() {
		if (Context.isReadOnly()) return false;
		// Besides read-only mode, duplication is blocked for Sapir devices and for a selected
		// program with unsaved changes.
		if (Context.getDeviceType().isSapir()) return false;
		return currentProgram != null && !currentProgram.isDirty();
	}

	public boolean canRemove() {
		if (Context.isReadOnly()) return false;
		return currentProgram != null;
	}

	public boolean canClear() {
		if (Context.isReadOnly()) return false;
		return !programs.isEmpty();
	}

	public boolean canExport() {
		if (Context.isReadOnly()) return false;
		return currentProgram != null && !currentProgram.isDirty();
	}

	public boolean canCreate() {
		return !Context.isReadOnly();
	}

	public boolean isCurrentProgram(ID id) {
		if (currentProgram == null) return false;
		return currentProgram.getId().equals(id);
	}

	public String getProgramName() {
		if (currentProgram == null) return "";
		return currentProgram.getName();
	}

	public List<Program> getPrograms() {
		return programs;
	}

	public boolean canUseFertsets(PlanningRow prow, PlanningColumn pcol) {
		// Needs a selection, a row category that allows fertilizer sets, the DREAM_FERT_SETS
		// option, and a line connected to a central or local fertilization site, as the row
		// category decides.
		if (currentProgram == null || prow == null || pcol == null) return false;
		// check that row and options allow fertilization
		if (!prow.getCategory().canUseFertsets() || !Helper.isOptionEnabled(IDD.DREAM_FERT_SETS)) return false;
		// check that line is connected to a fertilization site
		boolean central = prow.getCategory() == PlanningCategory.CENTRAL_FERTILIZATION;
		return Helper.isLineConnectedToFertSite(pcol.getLineID(), central);
	}

	public boolean isUsingFertset(PlanningRow prow, PlanningColumn pcol) {
		// Has no null checks, so prow, pcol and the column's sequence valve must be present.
		boolean central = prow.getCategory() == PlanningCategory.CENTRAL_FERTILIZATION;
		return pcol.getSvalve().isUsingFertset(central);
	}

	// pulse cell's DeviceObject
	public void cellSelected(PlanningRow prow, PlanningColumn pcol) {
		// Maps the clicked cell to its device object and pulses it so other views can select it.
		DeviceObject selected = Helper.sequenceCell2Object(prow, pcol);
		BusEvents.pulse(selected);
	}

	// pulse valve to track it
	public void track(int col) {
		if (currentProgram == null) return;
		if (log.isTraceEnabled()) {
			log.trace(String.format("tracking valve %d in %s", col, currentProgram.getSequenceString()));
		}
		// col indexes the current program's sequence; a column without a sequence valve is
		// ignored.
		SequenceValve svalve = currentProgram.getSequenceValve(col);
		if (svalve == null) return;
		BusEvents.pulse(svalve.getValve());
	}

	public JPopupMenu createContextMenu(final Component owner, Program program) {
		// Building the menu also selects the given program, so every action in it and the
		// enablement check below apply to that program.
		setCurrentProgram(program);
		final Images images = Context.getImages();
		// create menu items
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.9"));
		// Only the duplicate item is enabled or disabled here; the other items rely on their
		// methods returning early when nothing is selected.
		item.setEnabled(canDuplicate());
		item.setIcon(images.getIcon("/fonts/fa-clone.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Suggests the current name with " (copy)" added; cancelling the dialog returns
				// null and nothing is duplicated.
				String response = OptionPane.showInputDialog(owner, "Program name:", getProgramName() + " (copy)");
	    		if (response == null) return;
	    		duplicate(response);
			}
		});
		menu.add(item);
		item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.10"));
		item.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				remove();
			}
		});
		menu.add(item);
		item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.13"));
		item.setIcon(images.getIcon("/fonts/fa-download.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The confirmation is shown only when export returns true, which requires a
				// selected program.
				if (export()) {
					OptionPane.showMessageDialog(owner, "Program copied to target", "Done", 1);
				}
			}
		});
		menu.add(item);
		menu.addSeparator();
		item = new JMenuItem(i18n.getString("PlanIrrigationView.menu.12"));
		item.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Opens the wizard on its welcome page for the selected program.
				edit(PageID.WELCOME);
			}
		});
		menu.add(item);
		
		return menu;
	}

	public void setProgramManager(ProgramManager programManager) {
		this.programManager = programManager;
	}

	public void setLibrary(ProgramLibrary library) {
		this.library = library;
	}

	public void setImageHelper(ImageHelper imageHelper) {
		this.imageHelper = imageHelper;
	}

	public void setI18n(Localizer i18n) {
		this.i18n = i18n;
	}

	/**
	 * Lets the view poll whether a layout-related option changed since the flag was last reset.
	 */
	public boolean isLayoutRequired() {
		return layoutRequired;
	}

	public void setLayoutRequired(boolean layoutRequired) {
		this.layoutRequired = layoutRequired;
	}
}
