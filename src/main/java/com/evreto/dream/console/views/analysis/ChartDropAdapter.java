/*
 * Accepts object IDs dragged onto a chart component, expands valve groups into their valves, skips
 * IDs already dropped and passes the new ones to a listener. The adapter keeps a list of
 * everything dropped so far, which the set, reset and remove methods keep in step with the chart.
 * Any ID left in that list is skipped by later drops.
 */
package com.evreto.dream.console.views.analysis;

import com.google.common.collect.Lists;
import com.jidesoft.range.TimeRange;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.ExceptionRenderer;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class ChartDropAdapter extends DropTargetAdapter {
	public interface ChartDropListener {
		TimeRange getSelectedTimeRange();

		void processDroppedObjects(List<ID> ids);
	}

	private ChartDropListener dropListener;
	private final List<ID> droppedObjects = Lists.newArrayList();
	private Logger log = Logger.getLogger(getClass());

	public ChartDropAdapter(Component component, ChartDropListener dropListener) {
		this.dropListener = dropListener;
		// The DropTarget registers this adapter as the drop listener on the component, and no
		// reference to it is kept.
		new DropTarget(component, DnDConstants.ACTION_COPY_OR_MOVE, this, true, null);
	}

	public List<ID> getDroppedObjects() {
		return Collections.unmodifiableList(droppedObjects);
	}

	public void setDroppedObjects(List<ID> ids) {
		droppedObjects.clear();
		droppedObjects.addAll(ids);
	}

	public void resetDroppedObjects() {
		droppedObjects.clear();
	}

	public void removeDroppedObjects(List<ID> ids) {
		droppedObjects.removeAll(ids);
	}

	public void drop(DropTargetDropEvent dtde) {
		try {
			dtde.acceptDrop(dtde.getDropAction());
			Transferable transferable = dtde.getTransferable();
			List<ID> transferedList = processTransferredList((ArrayList<ID>) transferable.getTransferData(TransferableList.FLAVOR));
			if (transferedList.isEmpty()) {
				return;
			}
			// The IDs are recorded before the listener runs, so while it runs they already count
			// as dropped.
			droppedObjects.addAll(transferedList);
			log.info(String.format("dropped objects %s, selected time range %s", AnalysisHelper.ids2String(transferedList),
					AnalysisHelper.timeRange2String(dropListener.getSelectedTimeRange())));
			dropListener.processDroppedObjects(transferedList);
			dtde.dropComplete(true);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ExceptionRenderer.display(e);
		}
	}

	/**
	 * For example, with V1 already dropped, a transfer of [V1, group(V1, V2)] yields [V2].
	 * Non-group IDs are checked only against earlier drops, not against the rest of the same
	 * batch.
	 */
	private List<ID> processTransferredList(List<ID> transferredList) {
		List<ID> ids = Lists.newArrayList();
		for (ID id : transferredList) {
			if (droppedObjects.contains(id)) {
				continue;
			}
			if (ObjectType.VALVEGROUP.equals(id.getType())) {
				ValveGroup group = (ValveGroup) Context.getObject(id);
				for (ID vid : group.getValveIDs()) {
					if (!droppedObjects.contains(vid) && !ids.contains(vid)) {
						ids.add(vid);
					}
				}
			} else {
				ids.add(id);
			}
		}

		return ids;
	}
}
