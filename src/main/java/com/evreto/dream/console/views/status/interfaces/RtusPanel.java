/*
 * Shows one button per RTU of an interface card in a left-aligned flow, colored by RTU state and
 * labeled with its position, plus its error counter in error counting mode. The constructor builds
 * the buttons once from the card's RTUs and keys them by position. update() later refreshes labels
 * and colors in place, only for positions that already have a button. A shared mouse adapter maps
 * a button back to the card's RTU: a click pulses it on the event bus, and a right-button release
 * opens its context menu.
 */
package com.evreto.dream.console.views.status.interfaces;

import com.google.common.collect.Maps;
import com.jgoodies.forms.factories.Borders;
import com.jidesoft.swing.JideButton;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.RTU;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Menus;
import com.evreto.dream.console.utils.Tooltips;

import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Cell panel for RTU buttons.
 */
public class RtusPanel extends JPanel {
	/**
	 * Card whose state colors the panel and whose RTU list is re-read on every update and button
	 * lookup.
	 */
	private Interface  card;
	private ThisMouseAdapter mouse;
	/**
	 * Keyed by RTU position. A later RTU with the same position replaces the earlier map entry,
	 * but both buttons stay in the panel.
	 */
	private Map<Integer, JideButton> buttons;
	
	/**
	 * Ctor.
	 * @param card associated card image
	 */
	public RtusPanel(Interface card) {
		this.card = card;
		this.mouse = new ThisMouseAdapter();
		this.buttons = Maps.newHashMap();
		initComponents();
		CellStyles styles = Context.getBean(CellStyles.class);
		setBackground(styles.getStyle(card.getState()).getBackground());
		for (RTU rtu : card.getRtus()) {
			addRtu(rtu);
		}
	}
	
	public boolean hasRtus() {
		return !buttons.isEmpty();
	}
	
	/**
	 * Uses one arbitrary button (HashMap order) as the size of all of them. Returns 0 when there
	 * are no buttons or when that button has not been laid out yet and has zero size.
	 */
	public int estimateRowHightFor(int columnWidth) {
		if (!hasRtus())
			return 0;
		
		JideButton first = buttons.values().iterator().next();
		if (first == null || first.getWidth() == 0 || first.getHeight() == 0)
			return 0;
		
		// Note: calculation is far from ideal...
		int rows = 1 + first.getWidth()*buttons.size()/columnWidth;
		// E.g. ten 40px-wide buttons in a 150px column give 1 + 400/150 = 3 rows, so three button
		// heights.
		return rows*first.getHeight();
	}
	
	private void addRtu(RTU rtu) {
		if (rtu == null)
			return;
		
		JideButton button = new JideButton();
		button.setText(makeLabel(rtu.getPosition()));
		button.setBackground(RtuColors.getRTUColor(rtu.getState()));
		button.setToolTipText(Tooltips.getTooltips(rtu));
		button.setBorder(Borders.createEmptyBorder("4px, 5px, 4px, 5px"));
		button.setAlwaysShowHyperlink(true);
		button.setOpaque(true);
		button.setFocusable(false);
		button.setFocusPainted(false);
		button.addMouseListener(mouse);		
		add(button);
		buttons.put(rtu.getPosition(), button);
	}
	
	/**
	 * Counters are 0-based against 1-based positions: position 3 with counter 7 gives "03 (07)".
	 * Any exception while reading the counter yields plain "03".
	 */
	private String makeLabel(int index) {
		if (card.isErrorCountingMode()) {
			try {
				int count = card.getErrorCounters().get(index-1);
				return String.format("%02d (%02d)", index, count);
			} catch (Exception e) {
				// no counter for this RTU: fall back to the plain label
			}
		} 
		return String.format("%02d", index);		
	}

	/**
	 * Matches the event source by identity, then returns the card's current RTU at that position.
	 * Returns null if the source is not one of these buttons or no RTU is there now.
	 */
	private RTU button2rtu(Object o) {
		for (int key : buttons.keySet()) {
			JideButton b = buttons.get(key);
			if (o==b) {
				for (RTU rtu : card.getRtus()) {
					if (rtu!=null && rtu.getPosition()==key)
						return rtu;
				}
			}			
		}		
		return null;
	}
	
	/**
	 * Buttons whose position is no longer on the card keep their last label and color.
	 */
	public void update()  {
		CellStyles styles = Context.getBean(CellStyles.class);
		setBackground(styles.getStyle(card.getState()).getBackground());
		for (RTU rtu : card.getRtus()) {
			if (rtu == null)	
				continue;
			int index = rtu.getPosition();
			JideButton button = buttons.get(index);			
			if (button != null) {
				button.setText(makeLabel(index));
				button.setBackground(RtuColors.getRTUColor(rtu.getState()));
			}
		}
	}
	
	/**
	 * RTU button click handler.
	 */
	class ThisMouseAdapter extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// An already consumed event is skipped, and this one is consumed after pulsing, so one
			// click is pulsed once.
			if (e.isConsumed())
				return;
			
			RTU rtu = button2rtu(e.getSource());
			
			BusEvents.pulse(rtu);
			
			e.consume();
		}
		
		@Override
		public void mouseReleased(MouseEvent e) {
			// Nothing opens when the button no longer maps to an RTU.
			if (Helper.isRightClick(e)) {
				RTU rtu = button2rtu(e.getSource());
				if (rtu == null)
					return;
				
				JPopupMenu menu = Menus.createContextMenu(rtu.getId());
				menu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	
	/**
	 * Zero gaps, matching the row-height estimate, which counts only button widths.
	 */
	private void initComponents() {	
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	}
}
