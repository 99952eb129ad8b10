/*
 * Loads an XML description of system events per device type and answers severity, facility,
 * urgency, context and message queries for a device and event. The setters must supply the
 * resource name and localizer before initialize runs. initialize reads the document into root and
 * indexes each device/event element into eventMap; the record getters, select and toJSON need this
 * to have run first. Lookups send a device for which isDreamOrSapir() is true to the DREAM
 * section. An event with no entry falls back to an ERROR, SYSTEM default instead of failing.
 */
package com.evreto.commons.idd;

import com.google.common.collect.Maps;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.utils.CheckInitialized;
import com.evreto.commons.utils.JsonBag;
import com.evreto.commons.utils.SystemLocalizer;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.types.SystemEventFacility;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Initializable;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Element;
import org.springframework.util.StringUtils;

/**
 * This is the system events resource wrapper class.
 * It loads the resource during init time, and provides methods
 * to query the loaded resource.
 * 
 */
public class SystemEventsTemplate implements Initializable {

	// Once loaded, the DOM structure is kept here.
	private Element root;
	
	// The name of the resource file from which the DOM would be loaded.
	@CheckInitialized
	private String resource;
	
	// The localizer to get the message of the event from.
	@CheckInitialized
	private SystemLocalizer localizer;

	/**
	 * Keyed by device type name, a dot and the decimal event id as written in the XML, e.g.
	 * "OASIS.1000". Filled once by initialize and only read afterwards.
	 */
	private Map<String, EventRecord> eventMap;

	/* (non-Javadoc)
	 * @see com.evreto.server.core.Initializable#initialize()
	 */
	@Override
	public void initialize() throws DreamException {
		Utils.checkFieldsInitialized(this);
		try {
			// Any failure here is wrapped in a DreamException, whether it comes from reading the
			// document or from a bad severity or facility name in buildEventsMap. In that case
			// eventMap is left unset.
			root = Utils.readResourceDocument(resource);
			eventMap = buildEventsMap();
		} catch (Exception e) {
			throw new DreamException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.evreto.server.core.Initializable#terminate()
	 */
	@Override
	public void terminate() throws DreamException {
		// do nothing
	}

	public SystemEventSeverity getSeverity(DeviceType device, SystemEventType type) {
		return getRecord(device, type).getSeverity();
	}

	public SystemEventFacility getFacility(DeviceType device, SystemEventType type) {
		return getRecord(device, type).getFacility();
	}

	public int getUrgency(DeviceType device, SystemEventType type) {
		return getRecord(device, type).getUrgency();
	}

	public String getContext(DeviceType device, SystemEventType type, boolean context) {
		// true picks the record's context and false its subcontext. Either may be null when the
		// XML attribute was missing or blank.
		return context ? getRecord(device, type).getContext() : getRecord(device, type).getSubcontext();
	}

	public String getMessage(DeviceType device, SystemEventType type, Locale locale) {
		// The key uses the decimal code, e.g. VALVE_OPENED on OASIS gives "osysevent.msg.29".
		// Unlike getRecord, this does no DREAM/SAPIR folding, and every non-OASIS device uses the
		// "sysevent" prefix.
		String key = String.format("%s.msg.%d", getPrefix(device), type.toIDD());
		return localizer.get(key, locale);
	}

	public Element select(DeviceType device, SystemEventType type) {
		// Folds devices where isDreamOrSapir() holds onto the DREAM section, matching the keys
		// used by getRecord. selectSingleNode gives null when no element matches.
		String xpath = String.format("device[@type='%s']/event[@id='%d']",
			device.isDreamOrSapir() ? DeviceType.DREAM.name() : device.name(), 
			type.toIDD());
		return (Element) root.selectSingleNode(xpath);
	}
	
	public JsonBag toJSON() {
		JsonBag ret = new JsonBag();
		// Walks the same elements as buildEventsMap and builds the same keys. Severity and
		// facility are copied as raw attribute text, and urgency is left out.
		for (Element de : (List<Element>) root.selectNodes("device")) {
			String dtype = de.attributeValue("type");
			for (Element ee : (List<Element>) de.selectNodes("event")) {
				JsonBag ebag = new JsonBag()
					.append("severity", ee.attributeValue("severity"))
					.append("facility", ee.attributeValue("facility"))
					;
				String temp = ee.attributeValue("context", "");
				// Takes the number between the first braces, e.g. "{3}" gives 3. A missing context or
				// subcontext attribute is read as empty and skipped.
				int from = temp.indexOf("{");
				int to = temp.indexOf("}");
				if (from >= 0 && to >= 0) {
					ebag.append("context", Integer.parseInt(temp.substring(from + 1, to)));
				}
				temp = ee.attributeValue("subcontext", "");
				from = temp.indexOf("{");
				to = temp.indexOf("}");
				if (from >= 0 && to >= 0) {
					ebag.append("subcontext", Integer.parseInt(temp.substring(from + 1, to)));
				}
				ret.put(String.format("%s.%s", dtype, ee.attributeValue("id")), ebag);
			}
		}
		return ret;
	}

	private String getPrefix(DeviceType device) {
		switch (device) {
		case DREAM:
			return "sysevent";
		case OASIS:
			return "osysevent";
		}
		return "sysevent";
	}

	/**
	 * @param resource the resource to set
	 */
	public void setResource(String resource) {
		this.resource = resource;
	}

	/**
	 * @param localizer the localizer to set
	 */
	public void setLocalizer(SystemLocalizer localizer) {
		this.localizer = localizer;
	}

	private Map<String, EventRecord> buildEventsMap() {
		Map<String, EventRecord> map = Maps.newHashMap();
		for (Element de : (List<Element>) root.selectNodes("device")) {
			String dtype = de.attributeValue("type");
			for (Element ee : (List<Element>) de.selectNodes("event")) {
				// valueOf throws on an unknown or missing name, which aborts initialize for the
				// whole resource, not just this event.
				SystemEventSeverity severity = SystemEventSeverity.valueOf(ee.attributeValue("severity"));
				SystemEventFacility facility = SystemEventFacility.valueOf(ee.attributeValue("facility"));
				String context = ee.attributeValue("context");
				String subcontext = ee.attributeValue("subcontext");
				String urgency = ee.attributeValue("urgency");
				// A blank context or subcontext becomes null. A missing or non-numeric urgency,
				// such as "high", becomes 0.
				EventRecord record = new EventRecord(severity, facility,
						StringUtils.hasText(context) ? context : null, 
						StringUtils.hasText(subcontext) ? subcontext : null,
						urgency != null ? tryParseInt(urgency, 0) : 0
				);
				String key = dtype + "." + ee.attributeValue("id");
				// A repeated device/id pair replaces the earlier entry.
				map.put(key, record);
			}
		}
		return map;
	}

	private EventRecord getRecord(DeviceType device, SystemEventType type) {
		String key = (device.isDreamOrSapir() ? DeviceType.DREAM.name() : device.name()) + "." + type.toIDD();
		EventRecord record = eventMap.get(key);
		// Returns a fresh default record on every miss: ERROR severity, SYSTEM facility, no
		// context and urgency 0. UNKNOWN looks up id 0 and usually lands here.
		return record != null ? record : new EventRecord(SystemEventSeverity.ERROR, SystemEventFacility.SYSTEM, null, null, 0);
	}
	

	private int tryParseInt(String value, int defaultVal) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultVal;
		}
	}

	
	
	/**
	 * Holds the attributes of one event element; its fields are set only by the constructor.
	 */
	class EventRecord {
		
		private SystemEventSeverity severity;
		private SystemEventFacility facility;
		private String context;
		private String subcontext;
		private int urgency;
		
		public EventRecord(SystemEventSeverity severity, 
				SystemEventFacility facility,
				String context, 
				String subcontext,
				int urgency) {
			this.severity = severity;
			this.facility = facility;
			this.context = context;
			this.subcontext = subcontext;
			this.urgency = urgency;
		}

		/**
		 * @return the severity
		 */
		public SystemEventSeverity getSeverity() {
			return severity;
		}

		/**
		 * @return the facility
		 */
		public SystemEventFacility getFacility() {
			return facility;
		}

		/**
		 * @return the context
		 */
		public String getContext() {
			return context;
		}

		/**
		 * @return the subcontext
		 */
		public String getSubcontext() {
			return subcontext;
		}
		
		/**
		 * @return the urgency
		 */
		public int getUrgency() {
			return urgency;
		}
		
	}
	
}
