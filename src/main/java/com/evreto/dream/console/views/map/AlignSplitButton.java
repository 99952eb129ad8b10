/*
 * Split button that lets the user pick one of eight alignment options from its drop-down menu and
 * shows the chosen option's icon on the button. init loads one icon per option into an EnumMap and
 * adds one menu item per option with localized text; the constructor then selects Bottom. Picking
 * an item stores the option, swaps the button icon and fires an action event on the button, so
 * listeners read the choice through getSelectedAlignment.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Maps;
import com.jidesoft.swing.JideSplitButton;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class AlignSplitButton extends JideSplitButton {
	
	/**
	 * Each constant is the key into icons and the argument to i18n.denum for its menu text. A new
	 * constant needs both an icon and a menu item in init, otherwise selecting it sets a null
	 * icon, because EnumMap.get returns null for an absent key.
	 */
	public static enum AlignmentOption { 
		Bottom,
		Center,
		Left,
		Middle,
		Right,
		Top,
		SpaceH,
		SpaceV}
	
	private Localizer i18n = Context.getLocalizer();

	/**
	 * Filled in init with one icon for each of the eight constants; read by setSelectedAlignment
	 * and by the menu items.
	 */
	private EnumMap<AlignmentOption, ImageIcon> icons = Maps.newEnumMap(AlignmentOption.class);
	
	private AlignmentOption selectedAlignment;

	/**
	 * init must run before the default selection, because setSelectedAlignment looks the icon up
	 * in the map that init fills.
	 */
	public AlignSplitButton() {
		super();
		init();
		setSelectedAlignment(AlignmentOption.Bottom);
	}
	
	public AlignmentOption getSelectedAlignment() {
		return selectedAlignment;
	}

	/**
	 * The button icon follows the stored value, but calling this directly fires no action event;
	 * only the menu items fire one.
	 */
	public void setSelectedAlignment(AlignmentOption alignment) {
		this.selectedAlignment = alignment;
		this.setIcon(this.icons.get(this.selectedAlignment));
	}
	
	private void init() {
		icons.put(AlignmentOption.Bottom, new ImageIcon(this.getClass().getResource("/icons/map/alignbottom.gif")));
		icons.put(AlignmentOption.Center, new ImageIcon(this.getClass().getResource("/icons/map/aligncenter.gif")));
		icons.put(AlignmentOption.Left, new ImageIcon(this.getClass().getResource("/icons/map/alignleft.gif")));
		icons.put(AlignmentOption.Middle, new ImageIcon(this.getClass().getResource("/icons/map/alignmiddle.gif")));
		icons.put(AlignmentOption.Right, new ImageIcon(this.getClass().getResource("/icons/map/alignright.gif")));
		icons.put(AlignmentOption.Top, new ImageIcon(this.getClass().getResource("/icons/map/aligntop.gif")));
		icons.put(AlignmentOption.SpaceH, new ImageIcon(this.getClass().getResource("/icons/map/alignh.png")));
		icons.put(AlignmentOption.SpaceV, new ImageIcon(this.getClass().getResource("/icons/map/alignv.png")));
		
		// The button caption stays fixed, and only its icon changes with the selection.
		setText(Context.getLocalizer().getString("AlignSplitButton.title"));

		// The eight items below differ only in the constant they use and appear in the menu in the
		// order they are added.
		JMenuItem menuItem = new JMenuItem();
		menuItem.setText(i18n.denum(AlignmentOption.Bottom));
		menuItem.setIcon(icons.get(AlignmentOption.Bottom));
		// The listener stores the option before firing through the button's fireActionPerformed,
		// so listeners added to this button already see the new value when they are notified.
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { setSelectedAlignment(AlignmentOption.Bottom); ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""); fireActionPerformed(ae); } });
		add(menuItem);

		menuItem = new JMenuItem();
		menuItem.setText(i18n.denum(AlignmentOption.Center));
		menuItem.setIcon(icons.get(AlignmentOption.Center));
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { setSelectedAlignment(AlignmentOption.Center); ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""); fireActionPerformed(ae); } });
		add(menuItem);

		menuItem = new JMenuItem();
		menuItem.setText(i18n.denum(AlignmentOption.Left));
		menuItem.setIcon(icons.get(AlignmentOption.Left));
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { setSelectedAlignment(AlignmentOption.Left); ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""); fireActionPerformed(ae); } });
		add(menuItem);

		menuItem = new JMenuItem();
		menuItem.setText(i18n.denum(AlignmentOption.Middle));
		menuItem.setIcon(icons.get(AlignmentOption.Middle));
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { setSelectedAlignment(AlignmentOption.Middle); ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""); fireActionPerformed(ae); } });
		add(menuItem);

		menuItem = new JMenuItem();
		menuItem.setText(i18n.denum(AlignmentOption.Right));
		menuItem.setIcon(icons.get(AlignmentOption.Right));
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { setSelectedAlignment(AlignmentOption.Right); ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""); fireActionPerformed(ae); } });
		add(menuItem);

		menuItem = new JMenuItem();
		menuItem.setText(i18n.denum(AlignmentOption.Top));
		menuItem.setIcon(icons.get(AlignmentOption.Top));
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { setSelectedAlignment(AlignmentOption.Top); ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""); fireActionPerformed(ae); } });
		add(menuItem);

		menuItem = new JMenuItem();
		menuItem.setText(i18n.denum(AlignmentOption.SpaceH));
		menuItem.setIcon(icons.get(AlignmentOption.SpaceH));
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { setSelectedAlignment(AlignmentOption.SpaceH); ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""); fireActionPerformed(ae); } });
		add(menuItem);

		menuItem = new JMenuItem();
		menuItem.setText(i18n.denum(AlignmentOption.SpaceV));
		menuItem.setIcon(icons.get(AlignmentOption.SpaceV));
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { setSelectedAlignment(AlignmentOption.SpaceV); ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""); fireActionPerformed(ae); } });
		add(menuItem);
	}
	
}
