/*
 * Shows a FertmetersModel in a CellSpanTable below a title label. The constructor flags choose
 * whether the header is shown in a horizontal layout or removed, and whether the label is kept.
 * prepareToDisplay builds the components and model once; later calls only reactivate. activate
 * subscribes the panel, whose status-context handler updates the label, and forwards the same flag
 * to the model so both start and stop together. A click on a row pulses that row's meter onto the
 * bus.
 */
package com.evreto.dream.console.views.status.meters;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.GadgetType;
import com.evreto.dream.console.dashboard.GadgetConfig;
import com.evreto.dream.console.dashboard.GadgetView;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.StatusSelectionEvent;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Tables;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

@SuppressWarnings("serial")
public class FertmetersPanel extends ConsoleView implements GadgetView {
	private FertmetersModel model;

	private boolean horizontalLayout;
	private boolean hideTargetLabel;
	
	public FertmetersPanel() {
		this(false, false);
	}
	
	/**
	 * Builds with both layout flags false, so the header is removed and the label is kept, then
	 * styles the label as a gadget title. Because prepared is still false, prepareToDisplay does
	 * not activate anything here.
	 */
	public FertmetersPanel(GadgetConfig config) {
		prepareToDisplay();
		targetLabel.setFont(new Font("Dialog", Font.BOLD, 16));
        targetLabel.setForeground(Color.GRAY);
        targetLabel.setText(i18n.getString("tabs.FMS"));
        targetLabel.setIcon(images.getIcon("/fonts/fa-clock-o.16.0.100.0", 14));
	}

	public FertmetersPanel(boolean horizontalLayout, boolean hideTargetLabel) {
		this.horizontalLayout = horizontalLayout;
		this.hideTargetLabel = hideTargetLabel;
		prepareToDisplay();
	}

    @Override
    public void setupGadget() {
    }

    @Override
    public GadgetConfig getGadgetConfig() {
    	return new GadgetConfig(GadgetType.FM);
    }

	@Override
	public void prepareToDisplay() {
		// Components and the model are built only once; every later call just reactivates them.
		if (prepared) {
			activate(true);
			return;
		}
		initComponents();
		
		model = new FertmetersModel();
		table.setModel(model);
		table.addMouseListener(new TableMouseAdapter());

		if (hideTargetLabel) {
			remove(targetLabel);
		}
		if (horizontalLayout) {
			table.setNestedTableHeader(true);
			table.getTableHeader().setReorderingAllowed(false);
			table.setRowHeight(30);
			// The header gets the same height as the rows, and its width is the total width of the
			// columns.
			table.getTableHeader().setPreferredSize(
					new Dimension(table.getColumnModel()
							.getTotalColumnWidth(), 30));
		} else {
			// Without the horizontal layout, the table has no header at all.
			table.setTableHeader(null);
		}

		Tables.packHeadlessTable(table, 1);

		prepared = true;

	}

	@Override
	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
		}
		// The model is subscribed or unsubscribed together with the panel.
		model.activate(activate);
	}

	@Override
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
	}

	@EventTopicSubscriber(topic = "CHANGE_STATUS_CONTEXT")
	public void handleSelectionEvent(String topic, StatusSelectionEvent event) {
		// The label shows the event device's display id, or is blank when the event is null.
		targetLabel.setText((event != null) ? Helper.id2dispay(event.getDeviceID(), true) : "");
	}

	public void setShowNames(boolean showNames) {
		model.setShowNames(showNames);

	}

	class TableMouseAdapter extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.isConsumed())
				return;

			// rowAtPoint gives -1 outside any row, and getSelectedObject then returns null, which
			// is what gets pulsed.
			int row = table.rowAtPoint(e.getPoint());
			BusEvents.pulse(model.getSelectedObject(row));
			// Consuming the event makes the check at the top of this method skip it if it arrives
			// again.
			e.consume();
		}
	}

	private void initComponents() {
	    targetLabel = new JLabel();
	    scrollPane = new JScrollPane();
	    table = new CellSpanTable();
	    
	    CellConstraints cc = new CellConstraints();
	    
	    // The middle column grows between 5dlu margins. The label sits in row 2, and row 4 grows
	    // to fill the remaining height with the scroll pane.
	    setLayout(new FormLayout(
	    "5dlu, default:grow, 5dlu",
	    "2dlu, default, 2dlu, fill:default:grow, 5dlu"));
	    
	    
	    targetLabel.setText("  ");
	    add(targetLabel, cc.xy(2, 2));
	    
	    scrollPane.setViewportView(table);
	    add(scrollPane, cc.xy(2, 4));
	}
	
    private JLabel targetLabel;
    private JScrollPane scrollPane;
    private CellSpanTable table;

}
