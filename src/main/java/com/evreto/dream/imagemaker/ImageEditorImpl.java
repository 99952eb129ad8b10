/*
 * Keeps one controller device image in step with an editable ImageModel: it creates a device image
 * from a type, a stream or a file, writes the model back into the image, and saves it. apply()
 * copies the model into the image in a fixed order: cards and analog sensors, then water,
 * fertilization, filtration, lines, free water meters and other objects, then positions and
 * totals. Each apply step pairs model entries with existing image objects, creates any that are
 * missing through reflection, and wires them to cards, I/O numbers and sensors. A dirty flag
 * follows the IMAGE_WIZARD events that this object both publishes and receives.
 */
package com.evreto.dream.imagemaker;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceSubtype;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.CheckInitialized;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Agitator;
import com.evreto.controllers.dream.model.Booster;
import com.evreto.controllers.dream.model.Davis;
import com.evreto.controllers.dream.model.DownstreamValve;
import com.evreto.controllers.dream.model.DpSensor;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.FertMeter;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.Filter;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.IO;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.MainValve;
import com.evreto.controllers.dream.model.PressureMeter;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.controllers.dream.types.InterfaceType;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.controllers.dream.types.WaterMeterType;
import com.evreto.dream.console.events.ImageWizardEvent;
import com.evreto.dream.imagemaker.models.CardModel;
import com.evreto.dream.imagemaker.models.FertModel;
import com.evreto.dream.imagemaker.models.FertSiteModel;
import com.evreto.dream.imagemaker.models.FilterSiteModel;
import com.evreto.dream.imagemaker.models.IOModel;
import com.evreto.dream.imagemaker.models.ImageModel;
import com.evreto.dream.imagemaker.models.LineModel;
import com.evreto.dream.imagemaker.models.SensorModel;
import com.evreto.dream.imagemaker.models.SourceModel;
import com.evreto.dream.imagemaker.models.WeatherStationModel;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.FieldFactory;
import com.evreto.server.core.ImageBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * Mutator and accessor for {@link ImageEditor}'s device image
 */
public class ImageEditorImpl implements ImageEditor {
	private Logger log = Logger.getLogger(getClass());
	
	/**
	 * Editable view of the image; replaced on each create and re-synced with setImage after a
	 * save.
	 */
	private ImageModel model;
	private Dream device;
	/**
	 * The image of device; both are set together and cleared together on a failed load or on
	 * terminate.
	 */
	private DeviceImage image;
	/**
	 * File used by save(); null for images built from a type or a stream, so save() then writes
	 * nothing.
	 */
	private File originFile;
	/**
	 * Set only by handleWizardEvent, so it changes only after IMAGE_WIZARD events are delivered to
	 * this object.
	 */
	private boolean dirty;

	/**
	 * Fields marked CheckInitialized must be set through their setters before initialize() runs
	 * its check.
	 */
	@CheckInitialized
	private boolean standalone;

	@CheckInitialized
	private FieldFactory fieldFactory;

	@CheckInitialized
	private ImageBuilder builder;

	@Override
	public boolean isStandalone() {
		return standalone;
	}

	@Override
	public ImageModel getModel() {
		return model;
	}

	/**
	 * Must run before any create call: it checks the injected fields and subscribes
	 * handleWizardEvent, without which the dirty flag never changes.
	 */
	@Override
	public void initialize() throws DreamException {
		Utils.checkFieldsInitialized(this);
		AnnotationProcessor.process(this);
		model = new ImageModel();
	}

	/**
	 * Unsubscribes from events and drops the device and image; the model object is left as it is.
	 */
	@Override
	public void terminate() throws DreamException {
		AnnotationProcessor.unprocess(this);
		device = null;
		image = null;
		dirty = false;
	}

	@Override
	public Dream getDevice() {
		return device;
	}

	/**
	 * Returns UNKNOWN while no image has been created or loaded.
	 */
	@Override
	public DeviceType getDeviceType() {
		return device != null ? device.getType() : DeviceType.UNKNOWN;
	}

	@Override
	public void create(DeviceType type) throws Exception {
		create(type, DeviceSubtype.UNKNOWN);
	}

	/**
	 * Builds a new empty image; notifier topic is cleared first, as in the other create methods.
	 */
	@Override
	public void create(DeviceType type, DeviceSubtype subtype) throws Exception {
		FieldNotifier.setTopic(null);
		// The serial is the clock in whole seconds, e.g. 12,345,678 ms gives serial 12,345, so two
		// images created within one second share a serial.
		long serial = System.currentTimeMillis() / 1000;
		device = (Dream) builder.createDevice(new ID(type, serial));
		device.setName(type.name());
		device.setSubtype(subtype);
		image = device.getImage();
		model = new ImageModel(image);

		// Object limits differ by family: 99 valve groups and 99 conditions here, 48 and 64 for
		// the Sapir branch below.
		if (getDeviceType().isDream()) {
			model.setNofObjects(ObjectType.VALVEGROUP, 99);
			model.setNofObjects(ObjectType.CONDITION, 99);
		}

		if (getDeviceType().isSapir()) {
			model.setNofObjects(ObjectType.VALVEGROUP, 48);
			model.setNofObjects(ObjectType.CONDITION, 64);
		}

		// A Sapir image starts with one line and one card at address 1, which is enough for
		// validate() to pass its line and card checks.
		if (getDeviceType().isSapir()) {
			getModel().addLine(1, false, false, false, false, false);
			getModel().addCard().setAddress(1);
		}
		originFile = null;

		// Publishing IMAGE_CREATED reaches handleWizardEvent, which clears the dirty flag.
		EventBus.publish("IMAGE_WIZARD", ImageWizardEvent.IMAGE_CREATED);
		log.info("new image is created");
	}

	/**
	 * Loads an image from a stream; the caller owns and closes the stream.
	 */
	@Override
	public void create(InputStream is) throws Exception {
		FieldNotifier.setTopic(null);
		originFile = null;
		device = (Dream) builder.createDevice(null, is);
		image = device.getImage();

		// remove alarms from the loaded image
		for (ID aid : image.getObjectIDs(ObjectType.ALARM)) {
			image.removeObject(aid);
		}

		// If the model cannot be built, device and image are cleared so the editor holds no
		// half-loaded image, and the error is rethrown; model keeps its previous value.
		try {
			model = new ImageModel(image);
		} catch (Exception e) {
			log.error("failed creating image model", e);
			device = null;
			image = null;
			throw e;
		}

		EventBus.publish("IMAGE_WIZARD", ImageWizardEvent.IMAGE_LOADED);
	}

	/**
	 * originFile is set only after create(is) succeeds; on failure it stays null from create(is),
	 * and the stream is closed either way.
	 */
	@Override
	public void create(File file) throws Exception {
		FieldNotifier.setTopic(null);
		if (file == null) {
			throw new Exception("select image file");
		}

		InputStream is = new FileInputStream(file);
		try {
			create(is);
		} finally {
			is.close();
		}
		originFile = file;
		log.info(String.format("new image is loaded from %s", file));
	}

	@Override
	public void save() throws Exception {
		save(originFile);
	}

	/**
	 * Does nothing when no image exists or no file is given.
	 */
	@Override
	public void save(File file) throws Exception {
		if (device == null || file == null) {
			return;
		}

		// apply() runs first so the file holds the current model, not the last applied state.
		apply();
		OutputStream os = new FileOutputStream(file);
		device.save(os);
		os.flush();
		os.close();
		log.info("image saved to file");

		// Rebuilds the model from the image just written, then IMAGE_SAVED clears the dirty flag.
		model.setImage(image);
		EventBus.publish("IMAGE_WIZARD", ImageWizardEvent.IMAGE_SAVED);
	}

	/**
	 * An image is valid only with at least one line, at least one card and passing EC/pH
	 * parameters.
	 */
	@Override
	public boolean validate() {
		if (image == null)
			return false;

		if (model.getLines().isEmpty())
			return false;

		if (model.getCards().isEmpty())
			return false;

		return model.checkEcphParameters();
	}

	@Override
	public File getOriginFile() {
		return originFile;
	}

	/**
	 * Order matters: analog sensors come before any wireup, which looks them up in the image by
	 * index, and fert and filter sites come before lines, which look them up by container index.
	 */
	@Override
	public void apply() throws Exception {
		applyInterfaces();
		applyAnalogSensors();
		applyDavis();
		applyWaterSources();
		applyFertilization();
		applyFiltration();
		applyLines();
		applyFreeWatermeters();
		applyOtherObjects(ObjectType.MAINVALVE, IDD.CONTAINER_MV);
		applyOtherObjects(ObjectType.SATELLITE, IDD.CONTAINER_SATTELITE);
		applyOtherObjects(ObjectType.AOUT, IDD.CONTAINER_AOUT);
		applyOtherObjects(ObjectType.CONTACT, IDD.CONTAINER_CONTACT);
		applyOtherObjects(ObjectType.VIRTWATERMETER, IDD.CONTAINER_VWM);
		applyOtherObjects(ObjectType.VALVEGROUP, IDD.CONTAINER_GROUP);
		applyOtherObjects(ObjectType.CONDITION, IDD.CONTAINER_CONDITION);
		applyOtherObjects(ObjectType.RADIATIONSET, IDD.CONTAINER_RSET);
		applyPositions();

		// Names are generated after all objects exist, so newly created objects are included.
		image.generateNames(false);

		// For the first ECPH card only: field 88 gets the total fert sites, field 89 the dealer
		// fert jobs, and total ECPH units is set to the total fert sites. Errors here are logged
		// and not rethrown, so apply() still completes.
		try {
			for (Interface intf : image.getIterable(Interface.class)) {
				if (intf.getType().equals(InterfaceType.ECPH)) {
					device.getField(88)
							.setValue(
									device.getField(IDD.DREAM_TOTAL_FERTSITES)
											.getValue());
					device.getField(89).setValue(
							device.getField(IDD.DREAM_DEALER_FERT_JOBS)
									.getValue());
					device.getField(IDD.DREAM_TOTAL_ECPH_UNITS).setValue(
							device.getField(IDD.DREAM_TOTAL_FERTSITES)
									.getValue());
					break;
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * IMAGE_CREATED, IMAGE_LOADED and IMAGE_SAVED clear the flag, IMAGE_DIRTY sets it, and any
	 * other event leaves it unchanged.
	 */
	@EventTopicSubscriber(topic = "IMAGE_WIZARD")
	public void handleWizardEvent(String topic, ImageWizardEvent event) {
		switch (event) {
		case IMAGE_CREATED:
		case IMAGE_LOADED:
		case IMAGE_SAVED:
			dirty = false;
			break;
		case IMAGE_DIRTY:
			dirty = true;
			break;
		}
	}

	/**
	 * Model card i is paired with the i-th existing Interface; extra model cards get new objects,
	 * and surplus image objects stay and are still counted by updateTotals.
	 */
	protected void applyInterfaces() throws Exception {
		List<Interface> cards = Lists.newArrayList(image
				.getObjects(Interface.class));
		List<CardModel> mcards = model.getCards();

		for (int i = 0; i < mcards.size(); i++) {
			CardModel mcard = mcards.get(i);
			Interface card = i < cards.size() ? cards.get(i)
					: (Interface) createObject(IDD.CONTAINER_CARD);
			card.setAddress(mcard.getAddress());
			card.setType(mcard.getType());
			card.setSetupParameter(mcard.getParam());
		}

		updateTotals(ObjectType.INTERFACE);
	}

	/**
	 * Sensors are paired by IDD index rather than list order: a model sensor with index 3 uses the
	 * third existing Sensor if there is one, otherwise a new object.
	 */
	protected void applyAnalogSensors() throws Exception {
		List<Sensor> sensors = Lists
				.newArrayList(image.getObjects(Sensor.class));

		for (SensorModel sm : model.getSensors(true)) {
			int id = sm.getIddIndex() - 1;
			Sensor sensor = id < sensors.size() ? sensors.get(id)
					: (Sensor) createObject(IDD.CONTAINER_ANALOG);
			wireup(sensor, sm.getWiring());
			sensor.setDatasource(sm.getDatasource());
			sensor.setDavis(sm.isDavis());
			sensor.setType(sm.getType());
			sensor.setUnits(sm.getUnits());
			sensor.setMinimum(sm.getMin());
			sensor.setMaximum(sm.getMax());
			sensor.setName(sm.getName());
		}

		updateTotals(ObjectType.SENSOR);
	}

	/**
	 * When no station is added, existing Davis objects and their total are left untouched.
	 */
	protected void applyDavis() throws Exception {
		WeatherStationModel davisModel = model.getDavis();
		if (davisModel == null || !davisModel.isAdded()) {
			return;
		}

		// When the station is added, an existing Davis object is reused, or one is created. Each
		// index field is written only when the station has that sensor type.
		List<Davis> stations = Lists.newArrayList(image.getObjects(Davis.class));
		Davis davis = !stations.isEmpty() ? stations.get(0)
				: (Davis) createObject(IDD.CONTAINER_DAVIS);

		SensorModel sensorModel = davisModel.getSensor(SensorType.DAILY_RAIN);
		if (sensorModel != null) {
			davis.getField(IDD.WEATHER_RAIN_SENSOR).setValue(
					sensorModel.getIddIndex());
		}

		sensorModel = davisModel.getSensor(SensorType.DEW_POINT);
		if (sensorModel != null) {
			davis.getField(IDD.WEATHER_DEW_SENSOR).setValue(
					sensorModel.getIddIndex());
		}

		sensorModel = davisModel.getSensor(SensorType.TEMPERATURE);
		if (sensorModel != null) {
			davis.getField(IDD.WEATHER_TEMP_SENSOR).setValue(
					sensorModel.getIddIndex());
		}

		updateTotals(ObjectType.DAVIS);
	}

	/**
	 * Sources are paired by list position. A SOURCE water meter is created only when the model has
	 * one and the source has none; an existing meter is kept.
	 */
	protected void applyWaterSources() throws Exception {
		List<WaterSource> sources = Lists.newArrayList(image
				.getObjects(WaterSource.class));
		List<SourceModel> msources = model.getSources();

		for (int i = 0; i < msources.size(); i++) {
			SourceModel smodel = msources.get(i);
			WaterSource source = i < sources.size() ? sources.get(i)
					: (WaterSource) createObject(IDD.CONTAINER_SRC);
			if (smodel.getWm() != null && source.getWaterMeter() == null) {
				WaterMeter meter = (WaterMeter) createObject(IDD.CONTAINER_WM);
				meter.setType(WaterMeterType.SOURCE);
				source.setWaterMeter(meter);
			}

			source.setNofPumps(smodel.getNofPumps());
			WaterPump pump;
			int nofPumps = smodel.getNofPumps();

			// Each pump slot up to the model count is filled with its existing pump or a new one,
			// and its position is set to the slot number.
			for (int p = 0; p < nofPumps; p++) {
				pump = source.getPump(p);
				if (pump == null) {
					pump = (WaterPump) createObject(IDD.CONTAINER_PUMP);
				}

				pump.setPosition(p);
				source.setPump(pump);
			}

			// Wiring runs after all pumps exist and expects the model pump list to have at least
			// getNofPumps() entries.
			for (int p = 0; p < source.getNofPumps(); p++) {
				wireup(source.getPumps().get(p), smodel.getPumps().get(p));
			}

			wireup(source.getWaterMeter(), smodel.getWm());
		}

		updateTotals(ObjectType.WATERSOURCE);
		updateTotals(ObjectType.PUMP);
		updateTotals(ObjectType.WATERMETER);
	}

	/**
	 * Site i in the model is paired with the i-th existing FertSite. The valve count follows the
	 * model's fertilizer list size, and boosters, agitators and meters are created only where the
	 * model has one and the image does not.
	 */
	protected void applyFertilization() throws Exception {
		List<FertSite> sites = Lists.newArrayList(image
				.getObjects(FertSite.class));
		List<FertSiteModel> msites = model.getFertSites();

		for (int i = 0; i < msites.size(); i++) {
			FertSiteModel smodel = msites.get(i);
			FertSite site = i < sites.size() ? sites.get(i)
					: (FertSite) createObject(IDD.CONTAINER_FERTSITE);
			if (smodel.getBooster() != null && site.getBooster() == null) {
				Booster booster = (Booster) createObject(IDD.CONTAINER_BOOST);
				site.setBooster(booster);
			}

			Fertilizer fert;
			FertModel mfert;
			int nofFerts = smodel.getFerts().size();
			site.setNofValves(nofFerts);

			for (int f = 0; f < nofFerts; f++) {
				mfert = smodel.getFerts().get(f);
				fert = site.getFertilizer(f);
				if (fert == null) {
					fert = (Fertilizer) createObject(IDD.CONTAINER_FERT);
				}

				fert.setPosition(f);
				site.setFertilizer(fert);
				if (mfert.getAgitator() != null && fert.getAgitator() == null) {
					Agitator agitator = (Agitator) createObject(IDD.CONTAINER_AGIT);
					fert.setAgitator(agitator);
				}

				// A newly created fert meter gets a default ratio of 0.1; existing meters keep
				// their ratio.
				if (mfert.getFertMeter() != null && fert.getFertMeter() == null) {
					FertMeter fm = (FertMeter) createObject(IDD.CONTAINER_FM);
					fert.setFertMeter(fm);
					fert.setRatio(.1f);
				}

				fert.setBooster(mfert.isBooster());
			}

			// Wiring runs in a second pass, after every object of the site exists.
			wireup(site.getBooster(), smodel.getBooster());

			for (int f = 0; f < nofFerts; f++) {
				fert = site.getFertilizer(f);
				mfert = smodel.getFerts().get(f);
				wireup(fert, mfert.getInjector());
				wireup(fert.getAgitator(), mfert.getAgitator());
				wireup(fert.getFertMeter(), mfert.getFertMeter());
			}

			// remap() is called on each site after its fertilizers and wiring are updated.
			site.remap();
		}

		updateTotals(ObjectType.FERTSITE);
		updateTotals(ObjectType.FERT);
		updateTotals(ObjectType.FERTMETER);
		updateTotals(ObjectType.BOOSTER);
		updateTotals(ObjectType.AGITATOR);
}

	/**
	 * Same pairing as fertilization: site i uses the i-th existing FilterSite, and the downstream
	 * valve and DP sensor are created only when the model asks for them and the site has none.
	 */
	protected void applyFiltration() throws Exception {
		List<FilterSite> sites = Lists.newArrayList(image
				.getObjects(FilterSite.class));
		List<FilterSiteModel> msites = model.getFilterSites();

		for (int i = 0; i < msites.size(); i++) {
			FilterSiteModel smodel = msites.get(i);
			FilterSite site = i < sites.size() ? sites.get(i)
					: (FilterSite) createObject(IDD.CONTAINER_FILTERSITE);
			if (smodel.getDs() != null && site.getDownstreamValve() == null) {
				DownstreamValve ds = (DownstreamValve) createObject(IDD.CONTAINER_DS);
				site.setDownstreamValve(ds);
			}

			if (smodel.getDp() != null && site.getDpSensor() == null) {
				DpSensor dp = (DpSensor) createObject(IDD.CONTAINER_DP);
				site.setDpSensor(dp);
			}


			Filter filter;
			int nofFilters = smodel.getFilters().size();
			site.setNofFilters(nofFilters);
			// Position is set only for new filters; existing filters keep their position.
			for (int f = 0; f < nofFilters; f++) {
				filter = site.getFilter(f);
				if (filter == null) {
					filter = (Filter) createObject(IDD.CONTAINER_FILTER);
					filter.setPosition(f);
					site.setFilter(filter);
				}
			}

			wireup(site.getDownstreamValve(), smodel.getDs());
			wireup(site.getDpSensor(), smodel.getDp());

			for (int f = 0; f < nofFilters; f++) {
				wireup(site.getFilter(f), smodel.getFilters().get(f));
			}
		}

		updateTotals(ObjectType.FILTERSITE);
		updateTotals(ObjectType.FILTER);
		updateTotals(ObjectType.DOWNSTREAMVALVE);
		updateTotals(ObjectType.DP);
	}

	/**
	 * Lines are paired by list position. Site links use the model list index plus one as the
	 * container index, so the first model fert site maps to FERTSITE 1.
	 */
	protected void applyLines() throws Exception {
		List<Line> lines = Lists.newArrayList(image.getObjects(Line.class));
		List<LineModel> mlines = model.getLines();

		for (int i = 0; i < mlines.size(); i++) {
			LineModel mline = mlines.get(i);
			Line line = i < lines.size() ? lines.get(i)
					: (Line) createObject(IDD.CONTAINER_LINE);
			line.setDefaultWaterSource(mline.getWaterSource());

			if (mline.getLocalFertSite() != null
					&& line.getLocalFertSite() == null) {
				FertSiteModel fmodel = mline.getLocalFertSite();
				// A local site is linked only when the line has none, so an existing local link is
				// never replaced.
				int index = model.getFertSites().indexOf(fmodel);
				if (index >= 0) {
					FertSite site = (FertSite) image.getObject(
							IDD.CONTAINER_FERTSITE, index + 1);
					line.setLocalFertSite(site);
				}
			}

			// The central site is cleared and then set again from the model, so removing it in the
			// model removes the link.
			line.setCentralFertSite(null);
			if (mline.getCentralFertSite() != null) {
				FertSiteModel fmodel = mline.getCentralFertSite();
				if (fmodel != null) {
					int index = model.getFertSites().indexOf(fmodel);
					if (index >= 0) {
						FertSite site = (FertSite) image.getObject(
								IDD.CONTAINER_FERTSITE, index + 1);
						line.setCentralFertSite(site);
					}
				}
			}

			if (mline.getLocalFilterSite() != null
					&& line.getLocalFilterSite() == null) {
				FilterSiteModel fmodel = mline.getLocalFilterSite();
				int index = model.getFilterSites().indexOf(fmodel);
				if (index >= 0) {
					FilterSite site = (FilterSite) image.getObject(
							IDD.CONTAINER_FILTERSITE, index + 1);
					line.setLocalFilterSite(site);
				}
			}

			line.setCentralFilterSite(null);
			if (mline.getCentralFilterSite() != null) {
				FilterSiteModel fmodel = mline.getCentralFilterSite();
				if (fmodel != null) {
					int index = model.getFilterSites().indexOf(fmodel);
					if (index >= 0) {
						FilterSite site = (FilterSite) image.getObject(
								IDD.CONTAINER_FILTERSITE, index + 1);
						line.setCentralFilterSite(site);
					}
				}
			}

			// Index 0 means no main valve. Otherwise the valve with that exact index is reused or
			// created at it, e.g. index 3 with no MV 3 creates MV 3.
			int mvIndex = mline.getMainValve();
			if (mvIndex != 0) {
				MainValve mv = (MainValve) image.getObject(
						IDD.CONTAINER_MV, mvIndex);
				if (mv == null) {
					mv = (MainValve) createObject(IDD.CONTAINER_MV,
							mvIndex);
				}
				line.setMainValve(mv);
			} else {
				line.setMainValve(null);
			}

			if (mline.getWaterMeter() != null && line.getWaterMeter() == null) {
				WaterMeter wm = (WaterMeter) createObject(IDD.CONTAINER_WM);
				wm.setType(WaterMeterType.LINE);
				line.setWaterMeter(wm);
			}

			if (mline.getPressureMeter() != null
					&& line.getPressureMeter() == null) {
				PressureMeter pm = (PressureMeter) createObject(IDD.CONTAINER_PM);
				line.setPressureMeter(pm);
			}

			int nofValves = mline.getValves().size();
			List<IOModel> mvalves = mline.getValves();
			line.setNofValves(nofValves);
			// Existing valves only get their flow contact updated. New valves take the device's
			// default nominal flow, fill time and dosage mode before being placed on the line.
			for (int v = 0; v < nofValves; v++) {
				Valve valve = line.getValves().get(v);
				IOModel mvalve = mvalves.get(v);
				if (valve != null) {
					updateFlowContact(valve, mvalve);
				} else {
					valve = (Valve) createObject(IDD.CONTAINER_VALVE);
					valve.setPosition(v);
					valve.setUserValueAt(IDD.VALVE_NOMINAL_FLOW, 0,
							Float.toString(device
									.getFloatValue(IDD.DREAM_NOM_FLOW_DEFAULT)));
					valve.setFillDelay(device
							.getIntValue(IDD.DREAM_FILL_TIME));
					valve.setDosageMode(device.getDefaultValveDosageMode());

					updateFlowContact(valve, mvalve);
					line.setValve(valve);
				}
			}

			// Wiring follows once all of the line's objects exist; the main valve is wired from
			// the model's main valve with the same index.
			wireup(line.getMainValve(), model.getMainValve(mvIndex));
			wireup(line.getWaterMeter(), mline.getWaterMeter());
			wireup(line.getPressureMeter(), mline.getPressureMeter());
			for (int v = 0; v < nofValves; v++) {
				wireup(line.getValves().get(v), mvalves.get(v));
			}
		}

		updateTotals(ObjectType.LINE);
		updateTotals(ObjectType.MAINVALVE);
		updateTotals(ObjectType.PM);
		updateTotals(ObjectType.WATERMETER);
		updateTotals(ObjectType.VALVE);
	}

	/**
	 * Stores the flow contact as a 1-based index, 0 for none: model index 2 gives 3, and -1 gives
	 * 0.
	 */
	protected void updateFlowContact(Valve valve, IOModel mvalve) {
		int cc = model.getValveFlowContactIndex(mvalve);
		valve.setControlContactIndex(cc >= 0 ? cc + 1 : 0);
	}

	/**
	 * Only central sites are numbered, 0, 1, 2 in image order; local sites keep their position.
	 * Free water meters are numbered 0 to n-1.
	 */
	protected void applyPositions() {
		int position = 0;
		for (FertSite site : image.getObjects(FertSite.class)) {
			if (site.isCentral()) {
				site.setPosition(position++);
			}
		}

		position = 0;
		for (FilterSite site : image.getObjects(FilterSite.class)) {
			if (site.isCentral()) {
				site.setPosition(position++);
			}
		}

		List<DeviceObject> free = getFreeWms();
		for (int i = 0; i < free.size(); i++) {
			free.get(i).setPosition(i);
		}
	}

	/**
	 * Model entry i is paired with the i-th existing object of the type or a new one in the given
	 * container; only IO objects are wired.
	 */
	protected void applyOtherObjects(ObjectType type, int container)
			throws Exception {
		List<IOModel> mobjects = model.getOtherObjects(type);
		List<DeviceObject> objects = Lists.newArrayList(image.getObjects(type));

		for (int i = 0; i < mobjects.size(); i++) {
			IOModel io = mobjects.get(i);
			DeviceObject object = i < objects.size() ? objects.get(i)
					: createObject(container);
			if (object instanceof IO) {
				wireup((IO) object, io);
			}
		}

		updateTotals(type);
	}

	/**
	 * Runs after sources and lines, whose meters are typed SOURCE or LINE and so are not among the
	 * free ones. Reused and new meters are both set to FREE before wiring.
	 */
	protected void applyFreeWatermeters() throws Exception {
		List<IOModel> mobjects = model.getOtherObjects(ObjectType.WATERMETER);
		List<DeviceObject> objects = getFreeWms();

		for (int i = 0; i < mobjects.size(); i++) {
			IOModel io = mobjects.get(i);
			DeviceObject object = i < objects.size() ? objects.get(i)
					: createObject(IDD.CONTAINER_WM);
			((WaterMeter) object).setType(WaterMeterType.FREE);
			wireup((IO) object, io);
		}

		updateTotals(ObjectType.WATERMETER);
	}

	/**
	 * Writes the number of image objects of the type into the device's total field for it, so it
	 * must follow any creation of that type.
	 */
	protected void updateTotals(ObjectType type) {
		int amount = image.getObjects(type).size();
		int totalField = fieldFactory.getTotalReferenceField(type.toIDD());
		device.getField(totalField).setValue(amount);
	}

	/**
	 * Creates the object at the first free index of its container class.
	 */
	protected DeviceObject createObject(int container) throws Exception {
		@SuppressWarnings("rawtypes")
		Class cls = Class.forName(fieldFactory.getContianerClass(container));
		int index = findFirstAvailableIndex(cls);
		return createObject(container, index);
	}

	/**
	 * Builds the object reflectively through its ID constructor, adds it to the image, and gives
	 * it a fresh field set with defaults for this container and index.
	 */
	protected DeviceObject createObject(int container, int index)
			throws Exception {
		@SuppressWarnings("rawtypes")
		Class cls = Class.forName(fieldFactory.getContianerClass(container));
		Class<?> partypes[] = new Class[1];
		partypes[0] = ID.class;
		@SuppressWarnings("unchecked")
		Constructor<?> ct = cls.getConstructor(partypes);
		Object[] arglist = new Object[1];
		arglist[0] = new ID(device.getDeviceID(), container, index);
		DeviceObject object = (DeviceObject) ct.newInstance(arglist);

		image.addObject(object);
		List<ImageField> fields = fieldFactory.createFields(container, index);
		fieldFactory.setDefaults(fields);
		object.setFields(fields);
		return object;
	}

	/**
	 * Walks indices in the image's iteration order and returns the first gap after a seen index.
	 * For indices 1, 2, 4 it returns 3; for 1, 2, 3 it returns 4; for none it returns 1.
	 */
	protected <T> int findFirstAvailableIndex(Class<T> type) {
		if (image == null) {
			return -1;
		}
		int previous = -1;
		int current = -1;
		for (Iterator<T> iterator = image.getIterable(type).iterator(); iterator
				.hasNext();) {
			current = ((DeviceObject) iterator.next()).getId().getIddIndex();
			if (previous > 0 && current > previous + 1) {
				// gap found: the index right after the previous one is free
				return previous + 1;
			} else {
				previous = current;
			}
		}

		return current < 0 ? 1 : current + 1;
	}

	/**
	 * Returns the 1-based position of the first model card whose address matches, or 0: for card
	 * addresses 5 and 7, an I/O at address 7 gets 2.
	 */
	protected int getCardNumber(IOModel io) {
		List<CardModel> cards = model.getCards();
		for (CardModel card : cards) {
			if (card.getAddress() == io.getAddress()) {
				return cards.indexOf(card) + 1;
			}
		}

		return 0;
	}

	/**
	 * Skipped when either side is null, so optional parts with no model or no object are left as
	 * they are.
	 */
	protected void wireup(IO io, IOModel model) {
		if (io == null || model == null) {
			return;
		}

		io.setInterfaceNumber(getCardNumber(model));
		io.setIoNumber(model.getIoNumber());
		io.setRtuNumber(model.getRtuNumber());
		// The analog sensor is looked up by the model's sensor number, so the sensors must already
		// be applied.
		Sensor sensor = (Sensor) image.getObject(IDD.CONTAINER_ANALOG,
				model.getSensorNumber());
		io.setAnalogSensor(sensor);
	}

	/**
	 * Collects water meters whose type is free, in image iteration order; used for both pairing
	 * and numbering.
	 */
	protected List<DeviceObject> getFreeWms() {
		List<DeviceObject> fwm = Lists.newArrayList();
		for (WaterMeter wm : image.getObjects(WaterMeter.class)) {
			if (wm.getType().isFree()) {
				fwm.add(wm);
			}
		}

		return fwm;
	}

	/**
	 * These setters supply the fields checked by initialize() and must be called before it.
	 */
	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}

	public void setFieldFactory(FieldFactory fieldFactory) {
		this.fieldFactory = fieldFactory;
	}

	public void setBuilder(ImageBuilder builder) {
		this.builder = builder;
	}

}
