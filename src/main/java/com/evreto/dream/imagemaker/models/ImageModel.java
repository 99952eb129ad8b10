/*
 * Builds an editable model of a controller's configuration from a DeviceImage, then lets callers
 * add, remove and resize its parts. setImage walks the image's cards, sensors, water sources,
 * fertilizer and filter sites, lines and the remaining object types, and turns each I/O object
 * into an IOModel tied to a CardModel found by card address. The mutator methods then edit the
 * shared lists (sources, sites, lines, cards, sensors, weather stations and the per-type others
 * map). They keep cross references consistent, such as a line's 1-based water source and main
 * valve numbers and its site links. Capacity checks take their limits from the device type and
 * recount the current inputs and outputs through getInputs and getOutputs. Those two methods also
 * relabel every IOModel they list, so a label reflects list positions at the time of the call.
 */
package com.evreto.dream.imagemaker.models;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.types.DeviceSubtype;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.SiteType;
import com.evreto.commons.types.Units;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.Filter;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.IO;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.controllers.dream.types.InterfaceType;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.models.PesslSensorModel;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Mutable configuration model. The getters return the live lists, so a caller that changes a
 * returned list changes this model.
 */
public class ImageModel {

	private Logger log = Logger.getLogger(getClass());
	
	private DeviceImage image;
	
	/**
	 * Water sources in order. Position s is shown as letter wsSymbols[s+1], and lines refer to a
	 * source by its 1-based position, with 0 meaning no source.
	 */
	private List<SourceModel> sources = Lists.newArrayList();
	/**
	 * Holds central and local fert sites in one list. Lines hold direct references to these sites,
	 * and an ECPH card's parameter is a 1-based index into this list.
	 */
	private List<FertSiteModel> fertSites = Lists.newArrayList();
	/**
	 * Holds central and local filter sites in one list, referenced directly by lines.
	 */
	private List<FilterSiteModel> filterSites = Lists.newArrayList();
	private List<LineModel> lines = Lists.newArrayList();
	private List<CardModel> cards = Lists.newArrayList();
	/**
	 * Holds only stand-alone wired analog sensors. Virtual and Davis sensors live inside
	 * weatherStations instead.
	 */
	private List<SensorModel> sensors = Lists.newArrayList();
	private List<WeatherStationModel> weatherStations = Lists.newArrayList();
	/**
	 * Maps other object types to their lists, where list position plus one is the object's number
	 * (main valve numbers, contact indexes). setImage fills every key that getInputs and
	 * getOutputs read with others.get.
	 */
	private Map<ObjectType,List<IOModel>> others = Maps.newHashMap(); 
	
	/**
	 * True once any valve is linked to a flow control contact. setFlowControl can only switch it
	 * on.
	 */
	private boolean flowControl;
	
	/**
	 * Index 0 means no source, and indexes 1 to 6 are source letters, so at most six sources can
	 * exist (see addWaterSource).
	 */
	public static final String[] wsSymbols = new String[]{"-","A", "B", "C", "D", "E", "F"};
	
	public ImageModel() {
	}

	public ImageModel(DeviceImage image) {
		setImage(image);
	}
	
	public DeviceImage getImage() {
		return image;
	}

	/**
	 * Returns UNKNOWN when no image is set. Otherwise it reads the type from the image's device.
	 */
	public DeviceType getDeviceType() {
		return image!=null?image.getDevice().getType():DeviceType.UNKNOWN;
	}

	public DeviceSubtype getDeviceSubtype() {
		return image!=null?image.getDevice().getSubtype():DeviceSubtype.UNKNOWN;
	}
	
	/**
	 * Rebuilds every list from the image. A null image only clears the reference and leaves the
	 * previous lists in place. The order of steps matters: createIOModel needs cards, analog links
	 * need sensors, and valves need contacts.
	 */
	public void setImage(DeviceImage image) {
		this.image = image;
		if (image==null) return;
		
		weatherStations.clear();
		sensors.clear();
		sources.clear();
		fertSites.clear();
		filterSites.clear();
		lines.clear();
		cards.clear();
		others.clear();
		flowControl = false;
		
		// interface cards
		for (Interface card : image.getIterable(Interface.class)){
			// Cards are built first because createIOModel finds a CardModel by the address of the
			// image interface.
			cards.add(new CardModel(card.getType(), card.getAddress(), card.getSetupParameter()));
		}
		
		// analog sensors
		createAnalogSensors();
		
		// create extra contacts before anything else
		// because lines may require flow control contacts
		createOthers(ObjectType.CONTACT);
		
		// water sources
		for (WaterSource source :image.getIterable(WaterSource.class)){
			// Pumps are kept in image order. The meter is null when the source has none, because
			// createIOModel returns null for null input.
			SourceModel sourceModel = new SourceModel();
			for (WaterPump pump : source.getPumps()) {
				sourceModel.getPumps().add(createIOModel(pump));
			}
			sourceModel.setWm(createIOModel(source.getWaterMeter()));
			sources.add(sourceModel);
		}
		
		// central fert sites
		for (FertSite site : image.getIterable(FertSite.class)){
			createFertSiteModel(site);
		}
		
		// central filter sites
		for (FilterSite site : image.getIterable(FilterSite.class)){
			createFilterSiteModel(site);
		}
		
		// lines
		for (Line line : image.getIterable(Line.class)){
			LineModel lineModel = new LineModel();
			lineModel.setWaterMeter(createIOModel(line.getWaterMeter()));
			lineModel.setPressureMeter(createIOModel(line.getPressureMeter()));
			// Copied as-is: a 1-based position in sources, with 0 meaning none.
			lineModel.setWaterSource(line.getDefaultWaterSource());
			// Stored as a number. getMainValve later resolves it as a 1-based position in the
			// MAINVALVE list, which createOthers builds after this loop.
			if (line.getMainValve()!=null) lineModel.setMainValve(line.getMainValve().getId().getIddIndex());
			// valves
			List<IOModel> valves = lineModel.getValves();
			// This is the CONTACT list built before the loop. The control contact index is
			// 1-based: with five contacts, cc=3 links mcontacts.get(2), while 0 or anything above
			// 5 leaves the valve unlinked.
			List<IOModel> mcontacts = getOtherObjects(ObjectType.CONTACT);
			for (Valve valve : line.getValves()){
				IOModel vmodel = createIOModel(valve);
				// link flow control contact
				int cc = valve.getControlContactIndex();
				if (cc>0 && cc<=mcontacts.size()) vmodel.setContact(mcontacts.get(cc-1));
				valves.add(vmodel);
			}
			if (line.getCentralFertSite()!=null){
				// The idd index is taken as the 1-based position in fertSites, which was filled in
				// image order just above. Index 2 picks getFertSites().get(1). Local and central
				// sites are looked up in the same list.
				int i = line.getCentralFertSite().getId().getIddIndex()-1;
				lineModel.setCentralFertSite(getFertSites().get(i));
			}
			if (line.getLocalFertSite()!=null){
				int i = line.getLocalFertSite().getId().getIddIndex()-1;
				lineModel.setLocalFertSite(getFertSites().get(i));
			}
			// Filter sites are resolved the same way, by 1-based idd index into filterSites.
			if (line.getCentralFilterSite()!=null){
				int i = line.getCentralFilterSite().getId().getIddIndex()-1;
				lineModel.setCentralFilterSite(getFilterSites().get(i));
			}
			if (line.getLocalFilterSite()!=null){
				int i = line.getLocalFilterSite().getId().getIddIndex()-1;
				lineModel.setLocalFilterSite(getFilterSites().get(i));
			}
			lines.add(lineModel);
		}
		
		// flow control is on if any valve has a contact
		for (LineModel line : lines){
			for (IOModel valve:line.getValves()){
				if (valve.getContact()!=null){
					flowControl = true;
					break;
				}
			}
		}
		
		// other types
		createOthers(ObjectType.MAINVALVE);
		createOthers(ObjectType.VIRTWATERMETER);
		createOthers(ObjectType.SATELLITE);
		createOthers(ObjectType.AOUT);
		createOthers(ObjectType.VALVEGROUP);
		createOthers(ObjectType.CONDITION);
		createOthers(ObjectType.RADIATIONSET);
		createFreeWaterMeters();
	}
	
	/**
	 * Returns null for null input. It finds the image interface by container card number, then the
	 * CardModel at that interface's address. Without an interface, the IOModel carries only its
	 * type. An analog I/O that is not itself a sensor is linked to the stand-alone sensor with its
	 * analog sensor index; when none matches, getSensor returns null and no sensor is linked.
	 */
	protected IOModel createIOModel(IO io) {
		if (io==null) return null;
		Interface intf = (Interface) image.getObject(IDD.CONTAINER_CARD, io.getInterfaceNumber());
		ObjectType type = io.getId().getType();
		CardModel card = intf!=null?getCard(intf.getAddress()):null;
		IOModel model = intf!=null?new IOModel(type, card, io.getRtuNumber(), io.getIoNumber()):new IOModel(type);
		if (io.isAnalog() && !io.getId().isTypeOf(ObjectType.SENSOR)) { 
			SensorModel sm = getSensor(io.getAnalogSensorIndex());			
			model.setSensor(sm);
		}
		return model;
	}
	
	/**
	 * Objects that are not IO still get a bare IOModel of the type, so list positions keep
	 * matching object numbers. Any earlier list for the type is replaced.
	 */
	protected void createOthers(ObjectType type) {
		List<IOModel> list = Lists.newArrayList();
		for (DeviceObject object : image.getObjects(type)){
			list.add(object instanceof IO?createIOModel((IO)object):new IOModel(type));
		}	
		others.put(type, list);
	}
	
	/**
	 * Only meters whose type is free are listed here. Line and source meters are reached through
	 * their owners.
	 */
	protected void createFreeWaterMeters(){
		List<IOModel> list = Lists.newArrayList();
		for (WaterMeter wm : image.getObjects(WaterMeter.class)){
			if (wm.getType().isFree()) list.add(createIOModel(wm));
		}
		others.put(ObjectType.WATERMETER, list);
	}
	
	/**
	 * Wired sensors go to sensors. Virtual and Davis sensors are grouped into one station per
	 * datasource id. Every sensor gets a wiring IOModel. The order of stations follows the
	 * HashMap's values, so it is not defined.
	 */
	protected void createAnalogSensors(){
		Map<String,WeatherStationModel> stations = Maps.newHashMap();
		for (Sensor sensor : image.getObjects(Sensor.class)){
			SensorModel sm = new SensorModel(sensor);
			sm.setWiring(createIOModel(sensor));
			if (!sensor.isVirtual() && !sensor.isDavis()) { 
				sensors.add(sm);
			} else {
				WeatherStationModel station = stations.get(sensor.getDatasourceID());
				if (station==null){
					station = new WeatherStationModel(sensor.getSiteType(), sensor.getDatasourceID());
					stations.put(station.getId(),station);
				}
				station.addSensor(sm);
			}
		}
		weatherStations.addAll(stations.values());
	}
	
	/**
	 * Every site loaded here is flagged central. Null fertilizer entries are skipped, so the ferts
	 * list closes up around them.
	 */
	protected void createFertSiteModel(FertSite site) {
		if (site==null) return;
		FertSiteModel siteModel = new FertSiteModel();
		siteModel.setCentral(true);
		siteModel.setBooster(createIOModel(site.getBooster()));
		for (Fertilizer fert : site.getFertilizers()){
			if (fert==null) continue;
			FertModel fmodel = new FertModel(siteModel,fert.hasBooster());
			fmodel.setInjector(createIOModel(fert));
			fmodel.setFertMeter(createIOModel(fert.getFertMeter()));
			fmodel.setAgitator(createIOModel(fert.getAgitator()));
			fmodel.setBooster(fert.hasBooster());
			siteModel.getFerts().add(fmodel);
		}
		fertSites.add(siteModel);
	}
	
	/**
	 * Flagged central like fert sites. It takes the downstream valve, DP sensor and filters in
	 * image order.
	 */
	protected void createFilterSiteModel(FilterSite site) {
		if (site==null) return;
		FilterSiteModel siteModel = new FilterSiteModel();
		siteModel.setCentral(true);
		siteModel.setDs(createIOModel(site.getDownstreamValve()));
		siteModel.setDp(createIOModel(site.getDpSensor()));
		for (Filter filter : site.getFilters()){
			siteModel.getFilters().add(createIOModel(filter));
		}
		filterSites.add(siteModel);
	}

	/**
	 * Ignored once six sources exist, because each source needs a letter in wsSymbols.
	 */
	public void addWaterSource(int nofPumps, boolean wm){
		if (sources.size()<(wsSymbols.length-1)) sources.add(new SourceModel(nofPumps, wm));
	}
	
	/**
	 * Rows are 0-based table rows, turned into 1-based positions and removed from highest to
	 * lowest; duplicate rows collapse in the map. Example: rows 0 and 2 give positions 3 then 1. A
	 * line on source 4 first becomes 3, then becomes 2.
	 */
	public void removeWaterSources(int[] rows) {
		Map<Integer,SourceModel> remove = Maps.newHashMap();
		for (int row : rows){
			remove.put(row+1, sources.get(row));
		}
		for (int position : Sets.newTreeSet(remove.keySet()).descendingSet()){
			SourceModel source = remove.get(position);
			removeSource(source, position);
		}
	}
	
	/**
	 * Makes the same highest-first pass over every position. Sources loaded from the image are
	 * kept, because removeSource skips sources that are not flagged added.
	 */
	public void removeAllWaterSources() {
		Map<Integer,SourceModel> remove = Maps.newHashMap();
		for (int i=0; i < sources.size(); i++){
			remove.put(i+1, sources.get(i));
		}
		for (int position : Sets.newTreeSet(remove.keySet()).descendingSet()){
			SourceModel source = remove.get(position);
			removeSource(source, position);
		}
	}
	
	/**
	 * Only sources flagged added are removed. Lines on the removed position drop to 0, and lines
	 * on higher positions move down by one.
	 */
	public void removeSource(SourceModel source, int position) {
		if (!source.isAdded()) return;
		sources.remove(source);
		for (LineModel line : lines){
			// go through lines and update default water source
			if (line.getWaterSource()==position) line.setWaterSource(0);
			else if (line.getWaterSource()>position) line.setWaterSource(line.getWaterSource()-1);
		}
	}
	
	/**
	 * Both an unknown letter and "-" give 0, meaning no source.
	 */
	public int getWaterSourceIndex(String letter){
		for (int i=0;i<wsSymbols.length;i++){
			if (wsSymbols[i].equals(letter)) return i;
		}
		return 0;
	}
	
	/**
	 * Builds a line flagged added. A main valve is appended to the MAINVALVE list and its 1-based
	 * number is the list size: with two main valves the new one becomes 3. Local sites start with
	 * one fertilizer or filter.
	 */
	public LineModel addLine(int nofValves, boolean mv, boolean localFert, boolean localFilter, boolean wm, boolean pm){
		LineModel line = new LineModel();
		line.setAdded(true);
		line.setWaterMeter(wm);
		line.setPressMeter(pm);
		if (mv) { 
			IOModel io = new IOModel(ObjectType.MAINVALVE, true);
			List<IOModel> list = others.get(ObjectType.MAINVALVE);
			if (list==null) list = Lists.newArrayList();
			list.add(io);			
			line.setMainValve(list.size()); // use next natural number 
		}
		if (localFert){
			FertSiteModel site = addFertSite(false, 1, false, false);
			line.setLocalFertSite(site);
		}
		if (localFilter){
			FilterSiteModel site = addFilterSite(false, 1, false, false);
			line.setLocalFilterSite(site);
		}
		lines.add(line);
		// setNofValves looks the line up by index, so the line must already be in lines.
		setNofValves(lines.indexOf(line), nofValves);
		return line;
	}
	
	/**
	 * Only lines flagged added can be removed, and their local sites go only if those sites were
	 * added too. When no remaining line uses the main valve, the other lines renumber past it and
	 * the MAINVALVE list shrinks to the count of lines that still have one.
	 */
	public void removeLine(LineModel line){
		if (!line.isAdded()) return;
		FertSiteModel site = line.getLocalFertSite();
		if (site!=null && site.isAdded()) fertSites.remove(site);
		FilterSiteModel fsite = line.getLocalFilterSite();
		if (fsite!=null && fsite.isAdded()) filterSites.remove(fsite);
		lines.remove(line);
		int mv = line.getMainValve();
		if (mv > 0 && !isMainValveUsed(mv)){
			// main valve no longer used: shift references and drop it
			for (LineModel ln : lines) ln.shiftRemovedMainValve(mv);
			setNofObjects(ObjectType.MAINVALVE, getNofUsedMainValves());
		}
	}
	
	/**
	 * Counts lines, not distinct valves, so two lines sharing main valve 1 count as two.
	 */
	public int getNofUsedMainValves() {
		int nofUsedMainValves = 0;
		for (LineModel ln : lines) if (ln.getMainValve() > 0) nofUsedMainValves++;
		return nofUsedMainValves;
	}

	/**
	 * 0 means no main valve and is never reported as used.
	 */
	public boolean isMainValveUsed(int mv) {
		if (mv==0) return false;
		for (LineModel ln : lines) if (ln.getMainValve() == mv) return true;
		return false;
	}

	/**
	 * Resizes one line's valves and keeps the CONTACT list in step with the valves' flow contacts.
	 * Example with 30 of 32 outputs used: growing from 2 to 6 valves gives capOutputs(4) = 32-30-4
	 * = -2, so the line gets 4 valves.
	 */
	public void setNofValves(int lineIndex, int nofValves){
		// check line index
		if (lineIndex < 0 || lineIndex >= lines.size()) return;
		// empty sets are forbidden
		if (nofValves == 0) return;
		LineModel line = lines.get(lineIndex);
		// Direction is taken before capping, and it decides below whether affected contacts are
		// added or removed.
		boolean add = (nofValves - line.getNofValves()) > 0;
		// cap outputs
		nofValves += capOutputs(nofValves - line.getNofValves());
		// Returns the valves added or dropped. Their contacts are then added to the model's
		// contacts or removed from them.
		List<IOModel> affected = line.setNofValves(nofValves, isFlowControl());
		List<IOModel> contacts = getOtherObjects(ObjectType.CONTACT);
		// find new contacts if any
		for (IOModel valve : affected){
			IOModel fcontact = valve.getContact(); 
			if (fcontact!=null && !contacts.contains(fcontact) && add){
				contacts.add(fcontact);
			}
			if (fcontact!=null && contacts.contains(fcontact) && !add){
				contacts.remove(fcontact);
			}
		}			
	}
	
	/**
	 * Builds a site flagged added. A booster is set only if an output is free. The fertilizer
	 * count is capped by outputs, counted before this site joins fertSites. New ferts get
	 * agitators when any existing fert has one. Each fert meter needs a free digital input. A null
	 * result from addFert is skipped.
	 */
	public FertSiteModel addFertSite(boolean central, int nofFerts, boolean fm, boolean booster){
		FertSiteModel site =  new FertSiteModel();
		site.setCentral(central);
		site.setAdded(true);
		if (booster && canAddOutput()) {
			site.setBooster(booster);
		}
		// cap outputs
		nofFerts += capOutputs(nofFerts - site.getFerts().size());
		for (int i=0; i<nofFerts; i++){ 
			FertModel fert = site.addFert(hasAgitators());
			if (fert!=null){
				fert.setInjector(new IOModel(ObjectType.FERT, true));
				if (fm && canAddInput(false)) fert.setFertMeter(new IOModel(ObjectType.FERTMETER, true));
			}
		}
		fertSites.add(site);
		return site;
	}

	/**
	 * Setting creates a local site with one fertilizer only when the line has none. Clearing
	 * removes only sites flagged added.
	 */
	public void setFertSite(LineModel line, boolean set){
		if (set){
			if (line.getLocalFertSite() != null) return; 
			line.setLocalFertSite(addFertSite(false, 1, false, false));
		} else {
			FertSiteModel siteModel = line.getLocalFertSite();
			if (siteModel==null || !siteModel.isAdded()) return;
			line.setLocalFertSite(null);
			fertSites.remove(siteModel);
		}
	}

	/**
	 * Clears every line's central or local reference to the site before dropping it. Sites not
	 * flagged added are left alone.
	 */
	public void removeFertSite(FertSiteModel siteModel){
		if (!siteModel.isAdded()) return;
		for (LineModel line : lines){
			// go through lines and clear references to the site
			if (siteModel.equals(line.getCentralFertSite())) line.setCentralFertSite(null);
			if (siteModel.equals(line.getLocalFertSite())) line.setLocalFertSite(null);
		}
		fertSites.remove(siteModel);
	}
	
	/**
	 * Builds a site flagged added with a capped filter count. The downstream valve and DP sensor
	 * are assigned inside the loop whenever capacity allows. Each pass replaces the previous one,
	 * so the site ends with one of each at most.
	 */
	public FilterSiteModel addFilterSite(boolean central, int nofFilters, boolean ds, boolean dp){
		FilterSiteModel site =  new FilterSiteModel();
		site.setAdded(true);
		site.setCentral(central);
		// cap outputs
		nofFilters += capOutputs(nofFilters - site.getNofFilters());
		// add filters
		for (int i=0; i<nofFilters; i++){ 
			IOModel filter = new IOModel(ObjectType.FILTER, true);
			site.getFilters().add(filter);
			if (ds && canAddOutput()) site.setDs(new IOModel(ObjectType.DOWNSTREAMVALVE, true));
			if (dp && canAddInput(false)) site.setDp(new IOModel(ObjectType.DP, true));
		}
		filterSites.add(site);
		return site;
	}
	
	/**
	 * Setting adds a local site with one filter only when the line has none. Clearing removes only
	 * sites flagged added.
	 */
	public void setFilterSite(LineModel line, boolean set){
		FilterSiteModel site = line.getLocalFilterSite();
		if (set){
			if (site != null) return; 
			line.setLocalFilterSite(addFilterSite(false, 1, false, false));
		} else {
			if (site==null || !site.isAdded()) return;
			line.setLocalFilterSite(null);
			filterSites.remove(site);
		}
	}

	/**
	 * Clears every line's reference to the site first, so no line keeps a removed site. Sites
	 * loaded from the image stay.
	 */
	public void removeFilterSite(FilterSiteModel siteModel){
		if (!siteModel.isAdded()) return;
		for (LineModel line : lines){
			// go through lines and clear references to the site
			if (siteModel.equals(line.getCentralFilterSite())) line.setCentralFilterSite(null);
			if (siteModel.equals(line.getLocalFilterSite())) line.setLocalFilterSite(null);
		}
		filterSites.remove(siteModel);
	}
	
	/**
	 * Zero becomes one. Only growth is capped: with 31 of 32 outputs used, going from 2 to 5
	 * filters gives capOutputs(3) = -2, so the site ends with 3.
	 */
	public void setNofFilters(FilterSiteModel site, int nofFilters) {
		if (nofFilters==0) nofFilters = 1;	// filter site cannot have no filters
		if (nofFilters>site.getNofFilters()) nofFilters += capOutputs(nofFilters-site.getNofFilters());
		site.setNofFilters(nofFilters);
	}

	/**
	 * Switching off always works. Switching on succeeds only when capOutputs(1) is 0, meaning one
	 * more output fits.
	 */
	public void setDS(FilterSiteModel site, boolean ds){
		if (ds!=site.hasDs()){
			site.setDs(ds && capOutputs(1)==0);
		}
	}
	
	/**
	 * The new card is DC at address 0. Callers such as addWeatherStation set the real address and
	 * type afterwards.
	 */
	public CardModel addCard(){
		CardModel card = new CardModel(InterfaceType.DC, 0, 0);
		card.setAdded(true);
		card.setParam(getInitParam(card));
		cards.add(card);
		log.info("added interface card");
		return card;
	}

	public CardModel newCard(InterfaceType type) {
		CardModel card = new CardModel(type, 0, 0);
		card.setAddress(makeCardAddress(card));
		card.setAdded(true);
		card.setParam(getInitParam(card));
		cards.add(card);
		log.info("added interface card");
		return card;
	}

	/**
	 * Tries the last card's address plus one (1 when no cards exist). The candidate is stored on
	 * the card first because isVirtualCard reads it. Example: cards at 1, 2, 5 give 6. If the last
	 * card is at 59, candidate 60 is virtual, so the first free address is used; get(0) throws
	 * when none is free.
	 */
	private int makeCardAddress(CardModel card) {
		// radio card on sapir2 mini uses a fixed address
		if (getDeviceType().isSapir() && getDeviceSubtype().isSapir2Mini() && card.isRadio()) return 99;
		// candidate address
		int address = cards.isEmpty()?1:(cards.get(cards.size()-1).getAddress()+1); 
		card.setAddress(address);
		// address is available if real card not found
		if (getCard(address)==null && !isVirtualCard(card)) return address;
		// take first available
		return getAvailableCardAddresses(card).get(0);
	}

	/**
	 * 2 for an ACDC card on a Sapir2 Mini, otherwise 0.
	 */
	private int getInitParam(CardModel card) {
		return getDeviceSubtype().isSapir2Mini() && card.isACDC()?2:0;
	}

	/**
	 * Addresses from 60 up count as virtual, except a Sapir ACDC card at 98 and a Sapir radio card
	 * at 99.
	 */
	public boolean isVirtualCard(CardModel card) {
		if (getDeviceType().isSapir() && card.isACDC() && card.getAddress()==98) return false;
		if (getDeviceType().isSapir() && card.isRadio() && card.getAddress()==99) return false;
		return card.getAddress()>=60;
	}

	/**
	 * Cards not flagged added cannot be removed. Removing an ECPH card first drops its EC/pH
	 * sensors. Afterwards any input or output still bound to the card is unbound; both lists are
	 * empty while no image is set.
	 */
	public void removeCard(CardModel card){
		if (card==null || !card.isAdded()) return;
		// protected sapir card at address 1
		if (getDeviceType().isSapir() && card.getAddress()==1) return;
		// davis card while a davis station exists
		if (card.isDavis() && hasDavis()) return;
		// ecph removal
		if (card.isECPH()) handleEcphSensors(card, false);
		// free card
		cards.remove(card);
		for (IOModel io : getInputs()){
			if (card.equals(io.getCard())) io.setCard(null);
		}
		for (IOModel io : getOutputs()){
			if (card.equals(io.getCard())) io.setCard(null);
		}
		log.info("removed interface card");
	}
	
	public CardModel getCard(int address){
		for (CardModel card : cards){
			if (card.getAddress() == address) return card;
		}
		return null;
	}
	
	/**
	 * The card parameter is a 1-based index into fertSites. A central site returns its position
	 * among central sites, and a local site returns its line number. With sites [C1, L1, C2],
	 * param 3 gives 2. A bad parameter such as 0 throws, is caught, and gives -1.
	 */
	public int getFertSitePosition(CardModel card){
		try {
			FertSiteModel site = fertSites.get(card.getParam()-1);
			if (site.isCentral()) return getFertSites(true).indexOf(site)+1;
			// local site
			for (LineModel line : lines){
				if (site.equals(line.getLocalFertSite())) return lines.indexOf(line)+1; 
			}
		} catch (Exception e) {};
		return -1;
	}
	
	/**
	 * Returns false when the parameter points to no site.
	 */
	public boolean isCentralEcph(CardModel card){
		try {
			FertSiteModel site = fertSites.get(card.getParam()-1);
			return site.isCentral();
		} catch (Exception e) {};
		return false;
	}
	
	/**
	 * Inverse of getFertSitePosition(CardModel): it stores the site's 1-based index in fertSites.
	 * An out-of-range position throws and leaves the parameter unchanged. A line without a local
	 * site gives indexOf(null) = -1, so the parameter becomes 0.
	 */
	public void setEcphParameter(CardModel card, boolean central, int position) {
		try {
			FertSiteModel site = null;
			if (central){
				site = getFertSites(central).get(position-1);
			} else {
				site = lines.get(position-1).getLocalFertSite();
			}
			int param = fertSites.indexOf(site) + 1;
			card.setParam(param);
		} catch (Exception e) {};
	}
	
	/**
	 * Lists inputs in a fixed order and relabels each one. The order is source meters, line
	 * meters, free meters, fert meters, filter DP sensors, line pressure meters, contacts,
	 * stand-alone analog wiring, then Davis wiring. The list is also used for input counts.
	 */
	public List<IOModel> getInputs(){
		List<IOModel> list = Lists.newArrayList();

		if (image==null) return list;
		
		// water meters
		for (int s=0; s<sources.size();s++){
			SourceModel source = sources.get(s);
			if (source.isWm()) {
				IOModel io = source.getWm();
				// Source s is shown by letter s+1, so the first source is "A".
				io.setDisplay(String.format("Water meter source %s", wsSymbols[s+1]));
				list.add(source.getWm());
			}
		}
		for (int l=0; l<lines.size();l++){
			IOModel io = lines.get(l).getWaterMeter();
			if (io!=null) {
				io.setDisplay(String.format("Water meter line %d", l+1));
				list.add(io);
			}
		}
		List<IOModel> ios = others.get(ObjectType.WATERMETER);
		for (int w=0; w<ios.size();w++){
			IOModel io = ios.get(w);
			if (io!=null) {
				io.setDisplay(String.format("Water meter free %d", w+1));
				list.add(io);
			}
		}

		// fertilizer meters
		populateFertInputs(true, list);
		populateFertInputs(false, list);
		
		// filter sites
		populateFilterInputs(true, list);
		populateFilterInputs(false, list);
		
		// pressure meters
		for (int l=0; l<lines.size();l++){
			IOModel io = lines.get(l).getPressureMeter();
			if (io!=null) {
				io.setDisplay(String.format("Press meter line %d", l+1));
				list.add(io);
			}
		}

		// contacts
		ios = others.get(ObjectType.CONTACT);
		for (int c=0; c<ios.size();c++){
			IOModel io = ios.get(c);
			makeContactDisplay(io, c);
			list.add(io);
		}
		
		// analog inputs
		for (SensorModel sm : sensors){
			list.add(sm.getWiring());			
		}
		
		// davis inputs
		for (SensorModel sm : getWeatherSensors()){
			if (sm.getStation().isDavis()) list.add(sm.getWiring());			
		}
		
		return list;
	}
	
	public List<IOModel> getOutputs(){
		List<IOModel> list = Lists.newArrayList();

		if (image==null) return list;
		
		// pumps
		for (int s=0; s<sources.size();s++){
			SourceModel source = sources.get(s);
			for (int p=0;p<source.getPumps().size();p++){
				IOModel io = source.getPumps().get(p);
				if (io != null){
					io.setDisplay(String.format("Water source %s pump %d", wsSymbols[s+1], p+1));
					list.add(io);
				}
			}
		}

		// main valves
		List<IOModel> ios = others.get(ObjectType.MAINVALVE);
		for (int m=0; m<ios.size();m++){
			IOModel io = ios.get(m);
			if (io!=null) {
				io.setDisplay(String.format("Main valve %d", m+1));
				list.add(io);
			}
		}

		// valves
		for (int l=0; l<lines.size();l++){
			List<IOModel> valves = lines.get(l).getValves();
			for (int v=0; v<valves.size();v++){
				IOModel io = valves.get(v);
				if (io!=null) {
					io.setDisplay(String.format("Line %d valve %d", l+1, v+1));
					list.add(io);
				}
			}
		}

		// ferts
		populateFertOuts(true, list);
		populateFertOuts(false, list);
		
		// filters
		populateFilterOuts(true, list);
		populateFilterOuts(false, list);							
				
		// alarms
		ios = others.get(ObjectType.AOUT);
		for (int a=0; a<ios.size();a++){
			IOModel io = ios.get(a);
			if (io!=null) {
				io.setDisplay(String.format("Alarm %d", a+1));
				list.add(io);
			}
		}

		// satellites
		ios = others.get(ObjectType.SATELLITE);
		for (int s=0; s<ios.size();s++){
			IOModel io = ios.get(s);
			if (io!=null) {
				io.setDisplay(String.format("Satellite %d", s+1));
				list.add(io);
			}
		}

		return list;
	}
	
	/**
	 * Sites come in position order, central or local. Each lists its booster, then every injector
	 * followed by its agitator. An agitator is listed only when its injector exists.
	 */
	protected void populateFertOuts(boolean central, List<IOModel> list) {
		for (FertSiteModel site : getFertSitesSorted(central)){
			if (central != site.isCentral()) continue;
			int sitePosition = getFertSitePosition(site);
			IOModel io = site.getBooster();
			if (io!=null) {
				io.setDisplay(central, true, sitePosition, "booster");
				list.add(io);
			}
			List<FertModel> ferts = site.getFerts();
			for (int f=0; f<ferts.size();f++){
				FertModel fert = ferts.get(f);
				io = fert.getInjector();
				if (io!=null){
					io.setDisplay(central, true, sitePosition, f+1, "injector");
					list.add(io);
					io = fert.getAgitator();
					if (io!=null) {
						io.setDisplay(central, true, sitePosition, f+1, "agitator");
						list.add(io);
					}
				}
			}
		}
	}
	
	/**
	 * Only fert meters count as inputs here; site and fertilizer numbers match populateFertOuts.
	 */
	protected void populateFertInputs(boolean central, List<IOModel> list) {
		for (FertSiteModel site : getFertSitesSorted(central)){
			if (central != site.isCentral()) continue;
			int sitePosition = getFertSitePosition(site);
			List<FertModel> ferts = site.getFerts();
			for (int f=0; f<ferts.size();f++){
				FertModel fert = ferts.get(f);
				IOModel io = fert.getFertMeter();
				if (io!=null) {
					io.setDisplay(central, true, sitePosition, f+1, "fert meter");
					list.add(io);
				}
			}
		}
	}
	
	/**
	 * Loops to getNofFilters() rather than the list size, so the filters list must hold at least
	 * that many entries. The downstream valve follows the filters.
	 */
	protected void populateFilterOuts(boolean central, List<IOModel> list) {
		for (FilterSiteModel site : getFilterSitesSorted(central)){
			if (central != site.isCentral()) continue;
			int sitePosition = getFilterSitePosition(site);
			List<IOModel> filters = site.getFilters();
			for (int f=0; f<site.getNofFilters();f++){
				IOModel io = filters.get(f);
				if (io!=null) {
					io.setDisplay(central, false, sitePosition, f+1, "filter");
					list.add(io);
				}
			}
			IOModel io = site.getDs();
			if (io!=null) {
				io.setDisplay(central, false, sitePosition, "downstream valve");
				list.add(io);
			}
		}
	}
	
	/**
	 * Each filter site contributes at most its DP sensor.
	 */
	protected void populateFilterInputs(boolean central, List<IOModel> list) {
		for (FilterSiteModel site : getFilterSitesSorted(central)){
			if (central != site.isCentral()) continue;
			int sitePosition = getFilterSitePosition(site);
			IOModel io = site.getDp();
			if (io!=null) {
				io.setDisplay(central, false, sitePosition, "DP sensor");
				list.add(io);
			}
		}
	}

	public List<SourceModel> getSources() {
		return sources;
	}


	public void setSources(List<SourceModel> sources) {
		this.sources = sources;
	}


	public List<FertSiteModel> getFertSites() {
		return fertSites;
	}


	public void setFertSites(List<FertSiteModel> fertSites) {
		this.fertSites = fertSites;
	}

	/**
	 * Returns a new filtered list, so changing it does not change fertSites.
	 */
	public List<FertSiteModel> getFertSites(boolean central) {
		List<FertSiteModel> ret = Lists.newArrayList();
		for (FertSiteModel model : fertSites){
			if (model.isCentral()==central) ret.add(model);
		}
		return ret; 
	}

	/**
	 * Sorts by getFertSitePosition: local sites by line number, central sites by their order. A
	 * local site that no line references gets 0 and sorts first.
	 */
	public List<FertSiteModel> getFertSitesSorted(final boolean central) {
		List<FertSiteModel> sites = getFertSites(central);
		Collections.sort(sites, new Comparator<FertSiteModel>() {
			@Override
			public int compare(FertSiteModel m1, FertSiteModel m2) {
				return ComparisonChain.start().compare(getFertSitePosition(m1), getFertSitePosition(m2)).result();
			}
		});
		return sites;
	}

	public int getFertSitePosition(FertModel fert){
		if (fert == null) return 0;
		return getFertSitePosition(fert.getSite());
	}

	/**
	 * For a local site, returns the 1-based index of the first line that references it, or 0. For
	 * a central site, returns its 1-based rank among central sites in fertSites order.
	 */
	public int getFertSitePosition(FertSiteModel site){
		if (site == null) return 0;
		if (!site.isCentral()){
			for (int i=0; i<lines.size();i++){
				LineModel lineModel =lines.get(i);
				if (site.equals(lineModel.getLocalFertSite())) return i+1;
			}
			return 0;
		} else {
			int position = 1;
			for (FertSiteModel model : getFertSites(true)){
				if (model.equals(site)) return position;
				position++;
			} 			
		}
		return 0;
	}
	
	public List<FilterSiteModel> getFilterSites() {
		return filterSites;
	}

	/**
	 * Uses the same numbering as getFertSitePosition, applied to filter sites.
	 */
	public int getFilterSitePosition(FilterSiteModel site){
		if (site == null) return 0;
		if (!site.isCentral()){
			for (int i=0; i<lines.size();i++){
				LineModel lineModel =lines.get(i);
				if (site.equals(lineModel.getLocalFilterSite())) return i+1;
			}
			return 0;
		} else {
			int position = 1;
			for (FilterSiteModel model : getFilterSites(true)){
				if (model.equals(site)) return position;
				position++;
			} 			
		}
		return 0;
	}
	
	public List<FilterSiteModel> getFilterSites(boolean central) {
		List<FilterSiteModel> ret = Lists.newArrayList();
		for (FilterSiteModel model : filterSites){
			if (model.isCentral()==central) ret.add(model);
		}
		return ret; 
	}

	/**
	 * Sorted the same way as getFertSitesSorted, with positions from getFilterSitePosition.
	 */
	public List<FilterSiteModel> getFilterSitesSorted(boolean central) {
		List<FilterSiteModel> sites = getFilterSites(central);
		Collections.sort(sites, new Comparator<FilterSiteModel>() {
			@Override
			public int compare(FilterSiteModel m1, FilterSiteModel m2) {
				return ComparisonChain.start().compare(getFilterSitePosition(m1), getFilterSitePosition(m2)).result();
			}
		});
		return sites;
	}

	public List<LineModel> getLines() {
		return lines;
	}


	public void setLines(List<LineModel> lines) {
		this.lines = lines;
	}


	public List<CardModel> getCards() {
		return cards;
	}

	public void setCards(List<CardModel> cards) {
		this.cards = cards;
	}

	/**
	 * Returns free addresses 1 to 63 in ascending order. A Sapir also offers 98 for an ACDC card
	 * and 99 for a radio card when they are free.
	 */
	public List<Integer> getAvailableCardAddresses(CardModel forCard){
		Set<Integer> used = Sets.newHashSet();
		for (CardModel card : cards) used.add(card.getAddress());
		List<Integer> list = Lists.newArrayList();
		for (int i = 1; i < 64; i++) {
			if (!used.contains(i)) list.add(i);
		}
		if (getDeviceType().isSapir() && forCard.isACDC() && !used.contains(98)) list.add(98);
		if (getDeviceType().isSapir() && forCard.isRadio() && !used.contains(99)) list.add(99);
		return list;
	}

	/**
	 * Lists the card types that may still be added to this device, using the device type and
	 * subtype and the cards already present.
	 */
	public List<InterfaceType> getSupportedInterfaces(){
		List<InterfaceType> list = Lists.newArrayList();
		for (InterfaceType type : InterfaceType.values()){
			switch (type) {
			case NONE: break;
			case ECPH: 
				// && binds tighter than ||. So ECPH is dropped on a Sapir that is a Mini or
				// already has ECPH, and on any device without fert sites.
				if (getDeviceType().isSapir() && (getDeviceSubtype().isSapir2Mini() || hasCard(InterfaceType.ECPH)) || getFertSites().isEmpty()) break;
				list.add(type);
				break;
			case RF:case RFG5:case TWO_WIRE:
				// Two-wire is dropped on a Sapir2 Mini. A Sapir allows only one card among RF,
				// RFG5 and two-wire.
				if ((getDeviceSubtype().isSapir2Mini() && type.equals(InterfaceType.TWO_WIRE) ||
					getDeviceType().isSapir() && (hasCard(InterfaceType.RF) || hasCard(InterfaceType.RFG5) || hasCard(InterfaceType.TWO_WIRE)))) 
				{
					break;
				}
				list.add(type);
				break;
			case FOUR_WIRE:
				if (getDeviceType().isSapir()) break; // no 4 wire in sapir 
			// FOUR_WIRE falls through to here when the device is not a Sapir. This case adds types
			// unless the subtype is Sapir2 Mini.
			default:
				if (!getDeviceSubtype().isSapir2Mini()) list.add(type);
				break;
			}
		}
		return list;
	}

	public void setAgitators(boolean present){
		for (FertSiteModel site : fertSites){
			for (FertModel fert : site.getFerts()){
				fert.setAgitator(present);
			}
		}
	}

	public boolean hasAgitators(){
		for (FertSiteModel site : fertSites){
			for (FertModel fert : site.getFerts()){
				if (fert.getAgitator()!=null) return true;
			}
		}
		return false;
	}
	
	public int getNofFerts(){
		int count = 0;
		for (FertSiteModel site : fertSites){
			count += site.getFerts().size();
		}
		return count;
	}
	
	public int getNofValves(){
		int count = 0;
		for (LineModel line : lines){
			count += line.getNofValves();
		}
		return count;
	}
	
	/**
	 * A Dream always can. Otherwise one more output per fertilizer must fit: 28 outputs plus 4
	 * ferts is 32, which is within a Sapir's limit.
	 */
	public boolean canAddAgitators(){
		if (getDeviceType().isDream()) return true;
		return getOutputs().size() + getNofFerts() <= getMaxOutputs();
	}

	public boolean canAddFlowControl(){
		return getDeviceType().isDream(); 
	}
	
	public boolean isFlowControl() {
		return flowControl;
	}

	/**
	 * On switch-on, each valve's setContact(true) may return a contact, which is added to CONTACT
	 * unless already there. Calling with false while off leaves the flag false and still calls
	 * setContact(false) on each valve.
	 */
	public void setFlowControl(boolean set) {
		// flow control can only be switched on; once set it stays set
		if (flowControl) return;
		flowControl = set;
		List<IOModel> contacts = getOtherObjects(ObjectType.CONTACT);
		for (LineModel line : lines){
			for (IOModel valve : line.getValves()){
				IOModel fc = valve.setContact(flowControl); 
				if (flowControl && fc!=null && !contacts.contains(fc)) contacts.add(fc);
			}
		}			
	}
	
	private void makeContactDisplay(IOModel contact, int index){
		contact.setDisplay(String.format("Contact %d", index+1));
		if (!flowControl) return;
		// find parent
		for (int l=0; l<lines.size();l++){
			List<IOModel> valves = lines.get(l).getValves();
			for (int v=0; v<valves.size();v++){
				IOModel valve = valves.get(v);
				if (contact.equals(valve.getContact())){
					contact.setDisplay(String.format("Contact %d (flow control for valve %d.%d)", index+1, l+1, v+1));
					return;
				}
			}
		}		
	}
	
	/**
	 * Returns the 0-based position in the CONTACT list. This differs from the 1-based control
	 * contact index read in setImage. Returns -1 when there is no valve or no contact.
	 */
	public int getValveFlowContactIndex(IOModel valve){
		if (valve==null) return -1;
		IOModel fc = valve.getContact();
		if (fc==null) return -1;
		List<IOModel> mcontacts = getOtherObjects(ObjectType.CONTACT);
		return mcontacts!=null?mcontacts.indexOf(fc):-1;
	}

	public int getNofObjects(ObjectType type){
		return others.containsKey(type)?others.get(type).size():0;
	}

	/**
	 * For a missing type it returns a new empty list that is not stored, so adding to it does not
	 * change the model.
	 */
	public List<IOModel> getOtherObjects(ObjectType type){
		if (others.containsKey(type)) return others.get(type);
		return Lists.newArrayList();
	}
	
	/**
	 * Growing appends entries flagged added. Shrinking removes only added entries, taken from the
	 * front, so image-loaded ones survive and the list can stay above amount. For main valves,
	 * lines numbered beyond the new size drop to 0. The type must already be in others.
	 */
	public void setNofObjects(ObjectType type, int amount){
		List<IOModel> list = others.get(type);
		int nof = list.size();
		if (amount > nof){
			for (int i=0; i < amount-nof;i++){
				IOModel io = new IOModel(type, true);
				list.add(io);
			}
			others.put(type, list);
		} else {
			int toremove = nof - amount;
			if (toremove > 0){
				List<IOModel> remove = Lists.newArrayList();
				for (IOModel io : list){
					if (io.isAdded()) remove.add(io);
					if (remove.size()==toremove) break;
				}
				list.removeAll(remove);
			}
			if (ObjectType.MAINVALVE.equals(type)){
				for (LineModel line : lines){
					if (line.getMainValve() > list.size()) line.setMainValve(0);
				}
			}
		}
	}
	
	/**
	 * Capped at 32 valve groups.
	 */
	public void setNofValveGroups(int amount){
		amount = Math.min(amount, 32); // dream mask
		setNofObjects(ObjectType.VALVEGROUP, amount);
	}

	/**
	 * Growth is trimmed by capOutputs. Shrinking passes through unchanged.
	 */
	public void setNofSatellites(int amount){
		amount += capOutputs(amount-others.get(ObjectType.SATELLITE).size());
		setNofObjects(ObjectType.SATELLITE, amount);
	}
	
	/**
	 * A Sapir allows at most 16 contacts, trimmed by free digital inputs. A Dream without flow
	 * control sets any amount; with flow control contacts can only grow.
	 */
	public void setNofContacts(int amount){
		int nofContacts = getOtherObjects(ObjectType.CONTACT).size();
		if (getDeviceType().isSapir()){
			amount = Math.min(amount, 16); // sapir plus limit
			amount += capInputs(false, amount-nofContacts);
			setNofObjects(ObjectType.CONTACT, amount);
		} else if (!isFlowControl()){
			setNofObjects(ObjectType.CONTACT, amount);
		} else if (amount > nofContacts){
			setNofObjects(ObjectType.CONTACT, amount);
		}
	}
	
	/**
	 * A Sapir holds 8 meters in all: with 3 line meters at most 5 free ones, then trimmed by free
	 * digital inputs.
	 */
	public void setNofFreeWM(int amount){
		if (getDeviceType().isSapir()){
			amount = Math.min(amount, 8-getNofLineWaterMeters()); // sapir plus limit
			amount += capInputs(false, amount-getNofObjects(ObjectType.WATERMETER));
		}
		setNofObjects(ObjectType.WATERMETER, amount);
	}
	
	public int getNofLineWaterMeters(){
		int count = 0;
		for (LineModel line : lines){
			if (line.getWaterMeter()!=null) count++;
		}
		return count;
	}
	
	/**
	 * Needs a free digital input. A Sapir also needs fewer than 8 free meters.
	 */
	public boolean canAddWaterMeter(){
		if (!canAddInput(false)) return false;
		if (getDeviceType().isSapir()) return getNofObjects(ObjectType.WATERMETER) < 8;
		return true;
	}
	
	/**
	 * Caps the target at the sensor maximum minus weather sensors. Shrinking removes only added,
	 * non-ECPH sensors from the front, so the count can stay above the target. Growing appends
	 * blank added sensors. Both paths end by renumbering.
	 */
	public void setNofStandaloneSensors(int amount){
		int nofSensors = sensors.size();
		amount = Math.min(amount, getMaxSensors()-getWeatherSensors().size());
		if (amount<=nofSensors)
		{
			// delete sensors that are not ecph and are added
			for (SensorModel sm : Lists.newArrayList(sensors)){
				if (sensors.size()==amount) break;
				if (sm.isAdded() && !sm.isECPH()) sensors.remove(sm);
			}
		} 
		else 
		{
			// add as many as needed
			for (int i=0; i<amount-nofSensors; i++){
				SensorModel sm = new SensorModel();
				sm.setAdded(true);
				sensors.add(sm);
			}					
		}
		alignSensors();
	}

	public List<SensorModel> getSensors(boolean all) {
		List<SensorModel> list = Lists.newArrayList(sensors);
		if (all) list.addAll(getWeatherSensors());
		return list;
	}
	
	/**
	 * Searches stand-alone sensors only, never weather stations. Returns null when nothing
	 * matches.
	 */
	public SensorModel getSensor(int iddIndex) {
		for (SensorModel sm : sensors){
			if (sm.getIddIndex() == iddIndex) return sm;
		}
		return null;
	}

	/**
	 * Image sensors are put in front, each inserted at 0 so their order reverses, and keep their
	 * index. Added sensors get their position plus one. With 2 image and 3 added sensors, the
	 * added ones become 3, 4 and 5.
	 */
	private void alignSensors() {
		List<SensorModel> list = Lists.newArrayList();
		for (SensorModel sm : getSensors(true)){
			if (!sm.isAdded()) {
				list.add(0, sm);
			}else{
				list.add(sm);
			}
		}
		for (SensorModel sm : list){
			if (sm.isAdded()) sm.setIddIndex(list.indexOf(sm)+1);
		}			
	}
	
	public IOModel getMainValve(int number){
		List<IOModel> list = others.get(ObjectType.MAINVALVE);
		if (list == null) return null;
		if (number > 0 && number <= list.size()){
			return list.get(number-1);
		}
		return null;
	}
	
	/**
	 * A duplicate id is ignored. Davis creates an analog card at the first free address with
	 * parameter 1, plus one sensor per Davis-related type wired to it. Pessl makes one sensor per
	 * entry and is dropped when there are none. Sensors are renumbered afterwards.
	 */
	public void addWeatherStation(SiteType type, String id, List<PesslSensorModel> pessls){
		for (WeatherStationModel station : weatherStations){
			if (station.getId().equals(id)) return;
		}
		WeatherStationModel station = new WeatherStationModel(type, id);
		station.setAdded(true);
		switch (type) {
		case DAVIS:
			CardModel card = addCard();
			card.setType(InterfaceType.ANALOG);
			card.setAddress(getAvailableCardAddresses(card).get(0));
			card.setParam(1);
			station.setCard(card);
			for (SensorType stype : SensorType.toDavisRelated()){
				station.newSensor(stype, card);			
			}
			break;
		case PESSL:
			for (PesslSensorModel psm : pessls){
				station.newSensor(psm);			
			}
			if (station.getSensors().isEmpty()) return;
			break;
		default:
			break;
		}
		weatherStations.add(station);
		alignSensors();
		log.info(String.format("added weather station %s", type));
	}

	/**
	 * The station leaves the list before removeCard. This lets hasDavis, which guards Davis card
	 * removal, stop counting it. A null card is ignored by removeCard.
	 */
	public void removeWeatherStation(WeatherStationModel station){
		if (!station.isAdded()) return;
		weatherStations.remove(station);
		removeCard(station.getCard());
		alignSensors();
		log.info(String.format("removed weather station %s", station.getType()));
	}

	/**
	 * Sensors are matched by moniker. Those missing from the new list are removed, matches get the
	 * mapped type, and new monikers become new sensors. Indexes are then renumbered.
	 */
	public void updateWeatherStation(WeatherStationModel station, List<PesslSensorModel> pessls) {
		// first find sensors to remove
		for (SensorModel sm : Lists.newArrayList(station.getSensors())){
			// flag for moniker found in new list
			boolean found = false;
			for (PesslSensorModel psm : pessls){
				if (psm.getMoniker().equals(sm.getMoniker())) { 
					found = true;
					break;
				}
			}
			if (!found) station.removeSensor(sm);
		}
		// add new or update
		for (PesslSensorModel psm : pessls){
			// find old
			SensorModel sm = station.getSensor(psm.getMoniker());
			if (sm!=null){
				// update existing
				sm.setMoniker(psm.getMoniker());
				sm.setType(psm.getMappedType());
			} else {
				// add as new
				station.newSensor(psm);
			}
		}
		alignSensors();
		log.info(String.format("updated weather station %s", station.getId()));
	}

	public List<WeatherStationModel> getWeatherStations() {
		return weatherStations;
	}

	public boolean hasDavis() {
		for (WeatherStationModel ws : weatherStations){
			if (ws.getType()==SiteType.DAVIS) return true;
		}
		return false;
	}

	public WeatherStationModel getDavis() {
		for (WeatherStationModel ws : weatherStations){
			if (ws.getType()==SiteType.DAVIS) return ws;
		}
		return null;
	}

	/**
	 * Gathers every station's sensors, sorted by idd index ascending.
	 */
	public List<SensorModel> getWeatherSensors(){
		List<SensorModel> list = Lists.newArrayList();
		for (WeatherStationModel wsm : getWeatherStations()){
			list.addAll(wsm.getSensors());
		}
		Collections.sort(list, new Comparator<SensorModel>(){
			@Override
			public int compare(SensorModel m1, SensorModel m2) {
				return m1.getIddIndex()-m2.getIddIndex();
			}
		});
		return list;
	}
	
	public boolean canAddSensors(int addon){
		return getSensors(true).size() + addon <= getMaxSensors();
	}

	/**
	 * 48 on a Sapir, otherwise 999.
	 */
	public int getMaxSensors(){
		return getDeviceType().isSapir()?48:999;
	}

	public int getMaxOutputs(){
		return getDeviceType().isSapir()?32:Integer.MAX_VALUE-1;
	}

	/**
	 * Other device types get 0.
	 */
	public int getMaxInputs(boolean analog){
		switch (getDeviceType()) {
		case SAPIR: return analog?48:30; // 48 sensors, 30 digital inputs
		case DREAM: return Integer.MAX_VALUE-1;
		default: return 0;
		}
	}

	/**
	 * null counts all inputs, true counts every sensor including weather ones, and false counts
	 * inputs minus stand-alone and Davis wiring.
	 */
	public int getNofInputs(Boolean analog){
		if (analog==null) return getInputs().size();
		// Digital inputs are all inputs minus the wired analog sensors.
		return analog?getSensors(true).size():getInputs().size()-sensors.size()-getNofDavisSensors();
	}

	private int getNofDavisSensors(){
		int count = 0;
		for (SensorModel sm : getWeatherSensors()){
			if (sm.getStation().isDavis()) count++;
		}
		return count;
	}

	/**
	 * Returns 0 when addon is not positive or fits, otherwise a negative trim to add to the
	 * request. With max 32, 30 outputs and addon 5, it returns -3, so only 2 are added. Each call
	 * relabels outputs through getOutputs.
	 */
	public int capOutputs(int addon){
		if (addon<=0) return 0;
		int max = getMaxOutputs();
		if (getOutputs().size() + addon <= max) return 0;
		return  max - getOutputs().size() - addon;
	}

	/**
	 * Same trim for inputs: a Sapir with 28 of 30 digital inputs and addon 4 gives -2.
	 */
	public int capInputs(boolean analog, int addon){
		if (addon<=0) return 0;
		int max = getMaxInputs(analog);
		int current = getNofInputs(analog);
		if (current + addon <= max) return 0;
		return  max - current - addon;
	}
	
	/**
	 * Only a Sapir is limited; other device types always accept.
	 */
	public boolean canAddInput(boolean analog){
		if (getDeviceType().isSapir()) return getNofInputs(analog) < getMaxInputs(analog);
		return true;
	}
	
	public boolean canAddOutput(){
		return getOutputs().size()+1 <= getMaxOutputs();
	}
	
	/**
	 * Needs a free output. A Dream allows up to 6 ferts per site, a Sapir up to 4, and other
	 * device types none.
	 */
	public boolean canAddFert(FertSiteModel site){
		if (!canAddOutput()) return false;
		if (getDeviceType().isDream() && site.getFerts().size() < 6) return true;
		if (getDeviceType().isSapir() && site.getFerts().size() < 4) return true;
		return false;
	}
	
	public boolean hasCard(InterfaceType type) {
		for (CardModel card : cards){
			if (card.getType().equals(type)) return true;
		}
		return false;
	}
	
	/**
	 * A Dream has no card limit; any other device allows fewer than 4.
	 */
	public boolean canAddCards(){
		return getDeviceType().isDream()?true:cards.size()<4;
	}

	/**
	 * The type becomes ECPH only when fert sites exist, with parameter 1 selecting the first site.
	 * EC/pH sensors are added in both cases. Leaving ECPH removes those sensors first, while the
	 * card is still ECPH.
	 */
	public void changeCard(CardModel card, InterfaceType type) {
		if (card.getType()==type) return;
		switch (type) {
		case ECPH: 
			// ecph is allowed if there are fertilizer sites
			List<FertSiteModel> sites = getFertSites();
			if (!sites.isEmpty()) {
				card.setType(type);
				card.setParam(1);
			}
			handleEcphSensors(card, true);
			break;
		default:
			if (card.isAdded() && card.isECPH()) handleEcphSensors(card, false);
			card.setType(type);
			card.setParam(getInitParam(card));
			break;
		}
	}

	/**
	 * Adding does nothing when an added sensor is already wired to the card; otherwise one EC
	 * sensor (mS/cm) and one pH sensor are wired to it. Removing drops every added sensor wired to
	 * the card.
	 */
	public void handleEcphSensors(CardModel card, boolean add) {
		if (add){
			// add compulsory ecph sensors and wire them
			// check if a sensor is already wired to this card
			for (SensorModel sm : sensors){
				if (sm.isAdded() && sm.isWiredTo(card)) {
					return;
				}
			}
			// add new ec sensor
			SensorModel ec = new SensorModel();
			ec.setType(SensorType.EC);
			ec.setUnits(Units.MSIMENSCM);
			ec.setAdded(true);
			ec.getWiring().setCard(card);
			sensors.add(ec);
			// add new ph sensor
			SensorModel ph = new SensorModel();
			ph.setType(SensorType.PH);
			ph.setUnits(Units.PH);
			ph.setAdded(true);
			ph.getWiring().setCard(card);
			sensors.add(ph);
		} else {
			// delete all compulsory ecph sensors associated with this card
			for (SensorModel sm : Lists.newArrayList(sensors)){
				if (sm.isAdded() && sm.isWiredTo(card)) {
					sensors.remove(sm);
				}
			}
		}
		alignSensors();
	}

	/**
	 * Each ECPH card needs a non-zero parameter that no other ECPH card uses: params 1 and 1 give
	 * false.
	 */
	public boolean checkEcphParameters() {
		Set<Integer> used = Sets.newHashSet();
		for (CardModel card : getCards()){
			if (!card.isECPH()) continue;
			if (card.getParam()==0 || used.contains(card.getParam())){
				return false;
			} else {
				used.add(card.getParam());
			}
		}
		return true;
	}	
}
