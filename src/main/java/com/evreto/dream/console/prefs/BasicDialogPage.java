/*
 * Wraps a panel as a dialog page with a title and icon. The panel is added only when the page is
 * first initialized, and object selection is passed to the panel when the panel supports it.
 */
package com.evreto.dream.console.prefs;

import com.jidesoft.dialog.AbstractDialogPage;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.SelectableObject;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jdesktop.swingx.border.DropShadowBorder;

public class BasicDialogPage extends AbstractDialogPage implements SelectableObject
{
	private JComponent content;
	
	public BasicDialogPage(JComponent content, String title, Icon icon)
	{
		this.content = content;
		setTitle(title);
		setIcon(icon);
	}
	
	@Override
	public void lazyInitialize()
	{
		setLayout(new BorderLayout());
		setBorder(new DropShadowBorder(Color.black, 8, 0.25f, 20, true, true, true, true));
		// The content is added here instead of in the constructor, so it joins the page only when
		// the framework first initializes it.
		add(content);
	}

	
	@Override
	public void selectObject(ID oid)
	{
		// A panel that isn't selectable ignores the request.
		if (content instanceof SelectableObject)
			((SelectableObject)content).selectObject(oid);
	}

	
}
