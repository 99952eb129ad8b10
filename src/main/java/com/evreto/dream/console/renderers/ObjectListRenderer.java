/*
 * Shows many kinds of list values as labels. Device objects and IDs share one path: it formats the
 * id according to the mode, optionally with location and name, grays offline Dream controllers and
 * picks the icon by id. Users, projects, seasoned items, seasons, sites, strings and artefacts
 * each set their own text (and most an icon) and return early. Any other value is passed to the
 * localizer's denum. The mode and icon use are fixed at construction, and the images and localizer
 * come from the shared Context.
 */
package com.evreto.dream.console.renderers;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.ObjectSite;
import com.evreto.server.core.Project;
import com.evreto.server.core.Season;
import com.evreto.server.core.Seasoned;
import com.evreto.server.core.User;
import com.evreto.server.core.data.Artefact;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

@SuppressWarnings("serial")
public class ObjectListRenderer extends DefaultListCellRenderer {

	/**
	 * Display modes for device objects and IDs: SHOW_ID shows the id alone, SHOW_BOTH passes true
	 * to Helper.id2dispay, and SHOW_LOCATION shows location, sid and name.
	 */
	public static int SHOW_ID = 1;
	public static int SHOW_BOTH = 2;
	public static int SHOW_LOCATION = 3;
	
	/**
	 * The no-argument constructor keeps these defaults: id only, with icons.
	 */
	private int mode = SHOW_ID;
	private boolean useIcons = true;
	
	private Images images;
	private Localizer i18n;
	
	// ===========================================================
	// Construction
	// ===========================================================
	
	public ObjectListRenderer() {
		images = Context.getImages();
		i18n = Context.getLocalizer();
	}
	
	public ObjectListRenderer(int mode_, boolean useIcons_) {
		// Calling this() first makes sure images and i18n are set before the mode is applied.
		this();
		mode = mode_;
		useIcons = useIcons_;
	}

	// ===========================================================
	// Overrides
	// ===========================================================

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean hasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
				isSelected, hasFocus);

		ID id = null;
		DeviceObject object = null;
		
		if (value instanceof DeviceObject) {
			
			object = (DeviceObject) value;
			id = object.getId();
			
		} else if (value instanceof ID) {
			
			id = (ID) value;
			// An ID is resolved through the context. The object stays null when the id is unknown,
			// and then only the id-based text and icon are used.
			object = Context.getObject(id);
		
		} else if (value instanceof User) {
	
			User user = (User) value;
			label.setText(String.format("%s - %s", user.getUsername(), user.getRole()));
			label.setIcon(images.getIconFor(user));
			return label;
		
		} else if (value instanceof Project) {
			
			Project project = (Project) value;
			label.setText(project.getName());
			label.setIcon(null);
			return label;
			
		} else if (value instanceof Seasoned) {
			
			// Seasoned is tested before Season, so a value that is both is shown with its seasoned
			// type's icon.
			Seasoned seasoned = (Seasoned) value;
			label.setText(seasoned.getName());
			label.setIcon(images.getIconFor(seasoned.getType()));
			return label;
			
		} else if (value instanceof Season) {
			
			Season season = (Season) value;
			label.setText(season.getName());
			// Seasons always use the water meter icon.
			label.setIcon(images.getIconFor(ObjectType.WATERMETER));
			return label;
		} else if (value instanceof ObjectSite) {
			
			ObjectSite site = (ObjectSite) value;
			label.setText(site.getName());
			label.setIcon(images.getIconFor(site.getType()));
			return label;
			
		} else if (value instanceof String) {
		
			label.setText(value.toString());
			return label;
		} else if (value instanceof Artefact) {
			
			label.setText(((Artefact) value).getName());
			return label;
		} else {
			label.setText(i18n.denum(value));
			return label;
		}
		
		// SHOW_LOCATION without a resolved object falls back to the plain id text. For example,
		// mode 3 with an unknown ID calls Helper.id2dispay(id, false).
		if (mode == SHOW_LOCATION && object != null)
			label.setText(String.format("%s  %s (%s)", i18n.getLocation(object), 
					object.getId().getSid(), object.getName()));
		else
			label.setText(Helper.id2dispay(id, mode == SHOW_BOTH));
		
		// Only Dream objects are grayed when offline. Other objects keep the default foreground.
		if (object instanceof Dream)
			label.setForeground(((Dream) object).isOnline() ? Color.BLACK : 
				Color.GRAY);
		
		// The icon is looked up by id rather than by object, so unresolved IDs still get an icon.
		if (useIcons)
			label.setIcon(images.getIconFor(id));
		
		return label;
	}
}
