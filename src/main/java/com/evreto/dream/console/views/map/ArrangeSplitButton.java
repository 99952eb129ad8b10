/*
 * Split button offering four arrangement choices in a drop-down and showing the chosen one's icon
 * on the button. init loads one icon per constant and adds a menu item for each; picking an item
 * stores the choice, updates the icon and fires an action event on the button. The constructor
 * selects Front once init has filled the icon map.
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

public class ArrangeSplitButton extends JideSplitButton {
	
	/**
	 * Each constant is the key into icons and the argument to i18n.denum for its menu item text,
	 * so adding one needs an icon and a menu item in init.
	 */
	public static enum Arrangement {
		Front,
		Forward,
		Back,
		Backward
	}
	
	private EnumMap<Arrangement, ImageIcon> icons = Maps.newEnumMap(Arrangement.class);
	private Arrangement selectedArrangement;
	private Localizer i18n = Context.getLocalizer();
	
	/**
	 * init runs first, so the icon for Front is already in the map when it is selected.
	 */
	public ArrangeSplitButton() {
		super();
		init();
		setSelectedArrangement(Arrangement.Front);
	}
	
	public Arrangement getSelectedArrangement() {
		return selectedArrangement;
	}
	
	/**
	 * Sets only the state and the icon; unlike a menu pick, it fires no action event.
	 */
	public void setSelectedArrangement(Arrangement alignment) {
		this.selectedArrangement = alignment;
		this.setIcon(this.icons.get(this.selectedArrangement));
	}
	
	private void init() {
		icons.put(Arrangement.Front, new ImageIcon(this.getClass().getResource("/icons/map/bringtofront16.png")));
		icons.put(Arrangement.Forward, new ImageIcon(this.getClass().getResource("/icons/map/bringforward16.png")));
		icons.put(Arrangement.Back, new ImageIcon(this.getClass().getResource("/icons/map/sendtoback16.png")));
		icons.put(Arrangement.Backward, new ImageIcon(this.getClass().getResource("/icons/map/sendbackward16.png")));
		
		setText(Context.getLocalizer().getString("ArrangeSplitButton.title"));
		
		JMenuItem menuItem = new JMenuItem();
		menuItem.setText(i18n.denum(Arrangement.Front));
		menuItem.setIcon(icons.get(Arrangement.Front));
		// Storing the choice before fireActionPerformed lets listeners on the button read the new
		// value with getSelectedArrangement.
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { setSelectedArrangement(Arrangement.Front); ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""); fireActionPerformed(ae); } });
		add(menuItem);

		menuItem = new JMenuItem();
		menuItem.setText(i18n.denum(Arrangement.Forward));
		menuItem.setIcon(icons.get(Arrangement.Forward));
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { setSelectedArrangement(Arrangement.Forward); ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""); fireActionPerformed(ae); } });
		add(menuItem);

		menuItem = new JMenuItem();
		menuItem.setText(i18n.denum(Arrangement.Back));
		menuItem.setIcon(icons.get(Arrangement.Back));
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { setSelectedArrangement(Arrangement.Back); ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""); fireActionPerformed(ae); } });
		add(menuItem);

		menuItem = new JMenuItem();
		menuItem.setText(i18n.denum(Arrangement.Backward));
		menuItem.setIcon(icons.get(Arrangement.Backward));
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { setSelectedArrangement(Arrangement.Backward); ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""); fireActionPerformed(ae); } });
		add(menuItem);
	}
}
