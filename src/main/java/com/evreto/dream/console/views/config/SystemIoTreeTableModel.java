/*
 * Builds and serves the tree of I/O-related objects for the current target device, and marks rows
 * whose wiring duplicates another I/O. setTarget runs the image model builder with SystemIoFilter,
 * turns the resulting node tree into SystemIoRow rows and installs them. runDupsCheck then fills
 * the duplicates list with the displayed row indices of clashing I/Os. Those indices depend on
 * which rows are visible, so each expand or collapse override runs the check again, and
 * getCellStyleAt reads the list to paint clashing rows.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.StyleModel;
import com.jidesoft.grid.TreeTableModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.IO;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.models.ImageFilter;
import com.evreto.dream.console.models.ImageModel;
import com.evreto.dream.console.models.ImageModelBuilder;
import com.evreto.dream.console.models.ImageNode;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;

import java.awt.Font;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;

import org.bushe.swing.event.annotation.AnnotationProcessor;

public class SystemIoTreeTableModel extends TreeTableModel<SystemIoRow> implements ConsoleModel, StyleModel, Selectable{

	private Localizer			i18n			= Context.getLocalizer();
	private CellStyles			styles;
	private CellStyle			style;
	private CellStyle			containerStyle;
	private CellStyle			dupStyle;
	/**
	 * Displayed row indices of clashing I/O rows; valid only for the current expansion state and
	 * rebuilt by runDupsCheck. The same index can appear more than once.
	 */
	private List<Integer>		duplicates		= Lists.newArrayList();
	
	
	public SystemIoTreeTableModel() {
		
		styles          = Context.getBean(CellStyles.class);
		style			= styles.cloneStyle(styles.getDefaultStyle());
		// The container and duplicate styles start from this style and differ only in what the
		// lines below set.
		containerStyle	= styles.cloneStyle(style);
		
		// Label rows with no device object use this style in the tree column: left aligned, with
		// the tree's open-folder icon.
		containerStyle.setHorizontalAlignment(SwingConstants.LEFT);
		containerStyle.setIcon(UIManager.getIcon("Tree.openIcon"));
		
		dupStyle		= styles.cloneStyle(style);
		// Duplicate rows are bold on a pink background in the interface columns.
		dupStyle.setFontStyle(Font.BOLD);
		dupStyle.setBackground(Colors.B_PINK3);
		
	}
	
	
	//********************** Console Model Interface **********************
	@Override
	public void activate(boolean activate) {
		
		if (activate) {
			AnnotationProcessor.process(this);
			setTarget(Context.getCurrentTarget());
		} else {
			AnnotationProcessor.unprocess(this);
		}
		
		
	}

	
	//********************** Event Handling **********************//
	@Override
	public void handleTargetSelection(String topic, ID deviceID) {
	}
	
	
	@Override
	public void handleStateUpdate(String topic, Object o) {
	}


	//********************** Tree Model Interface **********************//
	@Override
	public int getColumnCount() {
		return 10;
	}

	
	//********************** Selectable Interface **********************//
	@Override
	public void selectRow(int row) {
		// getRowAt resolves a displayed row; label rows have a null device object, which is
		// published as it is.
		BusEvents.pulse(getRowAt(row).getDeviceObject());		
	}

	
	//********************** StyleModel Interface **********************//
	@Override
	public CellStyle getCellStyleAt(int row, int col) {

		if (col < 1) {
			// In the tree column, label rows get containerStyle and object rows get a per-object
			// style looked up by ID.
			if (getRows().get(row).getDeviceObjectID() == null) return containerStyle;
			return styles.getStyle(getRows().get(row).getDeviceObjectID());
		} else if (col >= 5 && duplicates.contains(row)) {
			return dupStyle;
		}
		return style;
	}


	@Override
	public boolean isCellStyleOn() {
		return true;
	}


	//********************** Layer between Console Model and TreeTableModel **********************//

	public int getObjectRow(ID oid) {
		
		if (oid == null) return -1;
		
		// Searches only the displayed rows, so an object inside a collapsed parent gives -1 until
		// expandFor opens its path.
		List<SystemIoRow>	model		= getRows();
		
		for (int i = 0; i < model.size(); i++) {
			
			DeviceObject o = model.get(i).getDeviceObject();
			
			if (o != null && oid.equals(o.getId())) {
				return i;
			}
			
		}
		
		return -1;
	}
	
	
	public boolean expandFor(ID oid) {
		
		// Searches getRows(true), not the displayed list that getObjectRow uses, and opens the
		// first row whose object has this ID, along with its ancestors; oid must not be null.
		List<SystemIoRow>	model		= getRows(true);
		
		for (int i = 0; i < model.size(); i++) {
			
			DeviceObject o = model.get(i).getDeviceObject();
			
			if (o != null && oid.equals(o.getId())) {
				expand(model.get(i));
				return true;
			}
			
		}
		
		return false;
		
	}
	
		
	private void expand(ExpandableRow row) {
		
		// Each call also runs the duplicate check again through the expandRow override, once for
		// every level of the path.
		expandRow(row, true);
		Expandable parent = row.getParent();
		
		// Recurses upward until it reaches a row with no parent.
		if (parent != null) expand((ExpandableRow)parent);
		
	}
	
	
	@Override
	public String getColumnName(int col) {
		
		switch (col) {
		// The tree column has no header text.
		case 0: return "";
		case 1: return i18n.getString("common.TYPE");
		case 2: return i18n.getString("common.DIRECTION");
		case 3: return i18n.getString("common.NAME");
		case 4: return i18n.getString("common.LINES");
		case 5: return i18n.getString("common.INTERFACE");
		case 6: return i18n.getString("common.ADDRESS");
		case 7: return i18n.denum(ObjectType.RTU);
		case 8: return i18n.getString("common.PLUGNumber");
		case 9: return i18n.getString("common.IONumber");
		default : return null;
		}
		
	}
	
	
	
	@Override
	public void collapseAll() {
		// Expanding or collapsing shifts displayed row indices, so the duplicate list is rebuilt
		// after every change.
		super.collapseAll();
		runDupsCheck();
	}
	
	@Override
	public void expandAll() {
		super.expandAll();
		runDupsCheck();
	}
	
	
	@Override
	public void expandRow(ExpandableRow row, boolean expanded) {
		super.expandRow(row, expanded);
		runDupsCheck();
	}
	

	private void setTarget(ID deviceID) {

		// Old indices are dropped before the rows are replaced.
		duplicates.clear();
		
		ImageModelBuilder	builder		= Context.getBean(ImageModelBuilder.class);
		// SystemIoFilter decides which objects the builder puts in the node tree.
		ImageModel			imageModel	= new ImageModel(builder.build(new SystemIoFilter(deviceID), true, false, false));
		
		// Preorder visits each parent before its children, so dict already holds a parent's row
		// when its children arrive.
		Enumeration<?>		en			= imageModel.getRoot().preorderEnumeration();
		Map<ImageNode, SystemIoRow> dict = Maps.newHashMap();
		List<SystemIoRow>	rows		= Lists.newArrayList();
		
		DeviceImage image = Context.getImage(deviceID);
		while (en.hasMoreElements()) {
			
			ImageNode node = (ImageNode)en.nextElement();
			TreeNode parent = node.getParent();
			
			// The root node has no parent and gets no row.
			if (parent == null) continue;
			// Device nodes get no row; their children then find no parent row in dict and become
			// top-level rows.
			if (node.getObjectID() != null && node.getObjectID().isTypeOf(ObjectType.DEVICE)) continue;
			
			if (parent != null) {
				
				// Each row carries the node's label and the image object for the node's ID; a row
				// without an object shows the label.
				SystemIoRow row = new SystemIoRow(node.getLabel(), image.getObject(node.getObjectID()));
				dict.put(node, row);
				
				SystemIoRow parentRow = dict.get(parent);
				
				if (parentRow == null) {
					rows.add(row); continue;
				}
				
				parentRow.addChild(row);
				
			}
			
		}


		// Installs the built rows as the model's content, so getRows reflects them from here on.
		setOriginalRows(rows);
		
		// Duplicate marks are computed for the freshly installed rows in their initial expansion
		// state.
		runDupsCheck();
		
	}
	
	
	/**
	 * Compares one displayed I/O, at displayed index row, with each I/O in getRows(true); on the
	 * first clash it records both rows and stops.
	 */
	private void checkDuplicity(IO io, int row) {
		
		if (io == null) return;

		List<SystemIoRow>	rows		= getRows(true);
		
		for (int i = 0; i < rows.size(); i++) {
			
			if (! (rows.get(i).getDeviceObject() instanceof IO)) continue;
			
			IO mio = (IO)rows.get(i).getDeviceObject();
			
			if (mio == null) continue;
			if (io.equals(mio)) continue;
			// Another I/O with interface number 0 or I/O number 0 is never counted as a clash.
			if (mio.getInterfaceNumber() == 0) continue;
			if (mio.getIoNumber() == 0) continue;
			
			// An analog input paired with a sensor is not treated as a clash, whichever of the two
			// is the input.
			if (!mio.isOutput() && mio.isAnalog() && io.getId().isTypeOf(ObjectType.SENSOR)) continue;
			if (!io.isOutput() && io.isAnalog() && mio.getId().isTypeOf(ObjectType.SENSOR)) continue;
			
			// A clash needs all six values to match: interface number, I/O number, direction, RTU
			// number, plug number and analog flag. Two digital outputs on interface 1, RTU 0, plug
			// 0, I/O 4 clash; if one were an input they would not.
			if (mio.getInterfaceNumber() != io.getInterfaceNumber()) continue;
			if (mio.getIoNumber() != io.getIoNumber()) continue;
			if (mio.isOutput() != io.isOutput()) continue;
			if (mio.getRtuNumber() != io.getRtuNumber()) continue;
			if (mio.getPlugNumber() != io.getPlugNumber()) continue;
			if (mio.isAnalog() != io.isAnalog()) continue;
			
			// The matching row may not be displayed; getRowIndex then gives -1 and only the
			// current row is marked.
			int diplayedIndex = getRowIndex(rows.get(i));
			
			if (diplayedIndex != -1) {
				duplicates.add(getRowIndex(rows.get(i)));
			}
			
			duplicates.add(row);
			
			// Only the first clash is recorded; other rows get marked when their own turn comes in
			// runDupsCheck.
			return;
		}
		
	}
	
	
	private void runDupsCheck() {
		
		// Cleared first so indices from the previous expansion state do not linger.
		duplicates.clear();
		
		List<SystemIoRow>	model		= getRows();
		
		for (int i = 0; i < model.size(); i++) {
			
			// Only displayed rows whose object is an I/O are checked; label rows and non-I/O rows
			// are skipped.
			if (! (model.get(i).getDeviceObject() instanceof IO)) continue;
			
			checkDuplicity((IO)model.get(i).getDeviceObject(), i);
		}
		
	}
	
	
	
	//********************** Filter of the objects shown in the I/O tree **********************//
	private class SystemIoFilter implements ImageFilter {

		/**
		 * The target device; among device IDs, only this one passes the filter.
		 */
		private ID deviceID;
		
		
		public SystemIoFilter(ID deviceID) {
			this.deviceID = deviceID;
		}

		@Override
		public boolean accept(ID id) {
			if (id == null) return false;
			
			// Among device objects only the target device passes, so the tree shows one device.
			if (id.getType().equals(ObjectType.DEVICE)) return deviceID.equals(id);
			if (id.getType().equals(ObjectType.SENSOR)) {
				// Sensors need an object lookup: unknown sensors and Davis or virtual sensors are
				// left out.
				Sensor sensor = (Sensor)Context.getObject(id);
				return sensor != null ? !sensor.isDavis() && !sensor.isVirtual() : false;
			}
			
			// Any other ID is decided by its type alone.
			return accept(id.getType());
		}

		@Override
		public boolean accept(ObjectType objectType) {
			
			// List of the types the I/O tree shows; any type not listed, such as DEVICE when
			// checked by type alone, is rejected.
			switch (objectType) {
				case WATERSOURCE               : 
				case LINE                      :
				case FILTERSITE                :
				case FERTSITE                  :
				case PUMP                      :
				case MAINVALVE                 :
				case VALVE                     :
				case FERT                      :
				case BOOSTER                   :
				case AGITATOR                  :
				case FILTER                    :
				case DOWNSTREAMVALVE           :
				case AOUT                      :
				case SATELLITE                 :
				case WATERMETER                :
				case FERTMETER                 :
				case PM                        :
				case DP                        :
				case CONTACT                   :
				case SENSOR                    : return true;
				default                        : return false;
			}
		
		}
		
	}
	
	


}
