/*
 * Preferences dialog for one device's analysis settings, with five pages in a fixed order:
 * seasons, crops, plots, fertilizer recipes and sensors. The constructor builds the pages for the
 * device behind the given ID, opens the page that matches the ID's object type and asks that page
 * to select the object. While the dialog is open it is registered on the event bus, and on
 * "SEASON_CHANGED" it replaces the crop, plot and fertilizer pages at positions 1 to 3 with newly
 * built ones. dispose removes the registration.
 */
package com.evreto.dream.console.prefs;

import com.jidesoft.dialog.PageList;
import com.jidesoft.swing.JideSwingUtilities;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.dream.console.SelectableObject;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class AnalysisPreferencesDialog extends PreferencesDialog
{
	private Logger log = Logger.getLogger(this.getClass());
	private Localizer i18n = Context.getBean(Localizer.class);
	private Images images = Context.getImages();
	private PageList pages = new PageList();
	private ID did;
	
	public AnalysisPreferencesDialog(ObjectType type)
	{
		// Builds the dialog on the current target first, then switches to the page for type. A
		// type not listed in setCurrentPage opens page 0.
		this(Context.getCurrentTarget());
		setCurrentPage(type);
	}
	
	public AnalysisPreferencesDialog(ID oid)
	{
		// Pages are built for the device that the ID belongs to, whatever object oid names.
		did = oid.getDeviceID();
		
		// Registers the annotated handler so that "SEASON_CHANGED" reaches this dialog. dispose
		// undoes the registration.
		AnnotationProcessor.process(this);
		FieldNotifier.setTopic(null);
		setStyle(3);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		pages.append(getSeasonsPage(did));
		pages.append(getCropsPage(did));
		pages.append(getPlotsPage(did));
		pages.append(getFertsPage(did));
		pages.append(getSensorsPage(did));
		setPageList(pages);

		pack();
		JideSwingUtilities.globalCenterWindow(this);
		
		// This must follow setPageList, because the selection looks pages up by index in that
		// list.
		selectObject(oid);

		// Resets the shared flag that panels such as ContactsModel raise when they change device
		// preferences.
		ClientPrefs.setGlobalVar("dirty.device.prefs", false);
		this.setTitle(String.format(i18n.getString("prefs.PREFERENCES.ANALYSIS"), Helper.id2dispay(did, true)));

		log.info(String.format("preferences opened on page '%s'", getCurrentPage().getName()));
	}

	@Override
	public void dispose()
	{	
		// Unregisters before disposing, so a later "SEASON_CHANGED" event is no longer delivered
		// to this dialog.
		AnnotationProcessor.unprocess(this);	
		super.dispose();
	}

	
	//------ EVENTS 
	
	// rebuilds the season dependent pages
	@EventTopicSubscriber(topic = "SEASON_CHANGED")
	public void handleDatabaseCounters(String topic, Object event)
	{
		// Each removal is followed by an insert at the same index. Indices 1 to 3 keep meaning
		// crops, plots and fertilizers, and the seasons and sensors pages stay at 0 and 4.
		pages.removeElementAt(1);
		pages.insertElementAt(getCropsPage(did), 1);
		pages.removeElementAt(2);
		pages.insertElementAt(getPlotsPage(did), 2);
		pages.removeElementAt(3);
		pages.insertElementAt(getFertsPage(did), 3);
	}

	//------ PRIVATE
	
	private int setCurrentPage(ObjectType type)
	{
		// The mapping follows the append order in the constructor: crop 1, plot 2, fertilizer
		// recipe 3, sensor 4, and anything else 0, the seasons page.
		int page = 0;
		switch (type)
		{
			case PLOT: page = 2; break;
			case CROP: page = 1; break;
			case FERTRECIPE: page = 3; break;
			case SENSOR: page = 4; break;
			default:
				break;
		}
		setCurrentPage(pages.getPage(page));
		return page;
	}
	
	private void selectObject(ID oid)
	{
		if (oid != null)
		{
			int page = setCurrentPage(oid.getType());
			// The cast holds because every page built here is a BasicDialogPage, which passes the
			// selection on to its panel.
			SelectableObject selectable = (SelectableObject)pages.getPage(page);
			selectable.selectObject(oid);
		}
	}

	private BasicDialogPage getSeasonsPage(ID deviceID)
	{
		SeasonsPanel panel = new SeasonsPanel();
		panel.setTarget(deviceID);
		return new BasicDialogPage(panel, i18n.getString("prefs.PREFERENCES.ANALYSIS.SEASONS"), images.getIcon("/fonts/fa-clock-o.16.90.90.90", 32));
	}

	private BasicDialogPage getCropsPage(ID deviceID)
	{
		SeasonedIrrigationPanel panel = new SeasonedIrrigationPanel(deviceID, ObjectType.CROP);
		return new BasicDialogPage(panel, i18n.getString("prefs.PREFERENCES.ANALYSIS.CROPS"), images.getIcon("/fonts/ion4-ios-nutrition.16.90.90.90", 32, Colors.ICON_PLAIN));
	}

	private BasicDialogPage getPlotsPage(ID deviceID)
	{
		SeasonedIrrigationPanel panel = new SeasonedIrrigationPanel(deviceID, ObjectType.PLOT);
		return new BasicDialogPage(panel, i18n.getString("prefs.PREFERENCES.ANALYSIS.PLOTS"), images.getIcon("/fonts/fa-object-ungroup.16.90.90.90", 32, Colors.ICON_PLAIN));
	}

	private BasicDialogPage getFertsPage(ID deviceID)
	{
		SeasonedIrrigationPanel panel = new SeasonedIrrigationPanel(deviceID, ObjectType.FERTRECIPE);
		return new BasicDialogPage(panel, i18n.getString("prefs.PREFERENCES.ANALYSIS.FERTILIZERS"), images.getIcon("/fonts/fa-flask.16.90.90.90", 32, Colors.ICON_PLAIN));
	}

	private BasicDialogPage getSensorsPage(ID deviceID)
	{
		SensorsPanel panel = new SensorsPanel();
		panel.setTarget(deviceID);
		return new BasicDialogPage(panel, i18n.getString("prefs.PREFERENCES.ANALYSIS.SENSORS"), images.getIconFor(ObjectType.SENSOR, 32));
	}

}
