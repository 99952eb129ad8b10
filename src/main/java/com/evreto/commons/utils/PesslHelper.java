package com.evreto.commons.utils;

import com.evreto.commons.types.Units;
import com.evreto.controllers.dream.types.SensorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Reads the station and sensor maps of a Pessl weather-station listing (parsed JSON).
 */
public class PesslHelper {

	/**
	 * "ID, custom name" for a station whose "name" holds "original" and "custom"; the ID alone
	 * when there is no custom name. The ID always comes first, followed by a comma.
	 */
	public static String getStationLabel(Map<?, ?> station) {
		Object name = station.get("name");
		if (!(name instanceof Map)) return String.format("%s,", name);
		Map<?, ?> names = (Map<?, ?>) name;
		Object custom = names.get("custom");
		return String.format("%s, %s", names.get("original"), custom != null ? custom : "");
	}

	/**
	 * The aggregations a sensor reports ("avg", "min", "max", "sum"...), from its "aggr" entry,
	 * which is either a list of names or a map keyed by them. Empty when there is none.
	 */
	public static List<String> getSensorAggregations(Map<?, ?> sensor) {
		List<String> list = new ArrayList<String>();
		Object aggr = sensor.get("aggr");
		Collection<?> names = aggr instanceof Map ? ((Map<?, ?>) aggr).keySet() : aggr instanceof Collection ? (Collection<?>) aggr : null;
		if (names != null) {
			for (Object o : names) list.add(o.toString());
		}
		return list;
	}

	/**
	 * The sensor type told by the sensor's name; UNKNOWN when the name says nothing known.
	 */
	public static SensorType getSensorType(Map<?, ?> sensor) {
		String name = String.valueOf(sensor.get("name")).toLowerCase();
		if (name.contains("dew")) return SensorType.DEW_POINT;
		if (name.contains("leaf wetness")) return SensorType.LEAF_WETNESS;
		if (name.contains("soil temp")) return SensorType.SOIL_TEMPERATURE;
		if (name.contains("temperature")) return SensorType.TEMPERATURE;
		if (name.contains("humidity")) return SensorType.HUMIDITY;
		if (name.contains("precipitation") || name.contains("rain")) return SensorType.PRECIPITATION;
		if (name.contains("wind speed")) return SensorType.WIND_SPEED;
		if (name.contains("wind dir")) return SensorType.WIND_DIR;
		if (name.contains("radiation")) return SensorType.RADIATION;
		if (name.contains("soil moisture") || name.contains("water content")) return SensorType.SOIL_MOISTURE;
		if (name.contains("pressure")) return SensorType.ATM_PRESSURE;
		if (name.contains("evapo") || name.contains("et0")) return SensorType.EVAPOTRANSPIRATION;
		return SensorType.UNKNOWN;
	}

	/**
	 * The units told by the sensor's "unit" text, e.g. "°C" or "m/s"; NONE when unknown.
	 */
	public static Units getSensorUnits(Map<?, ?> sensor) {
		String unit = String.valueOf(sensor.get("unit")).trim().toLowerCase();
		switch (unit) {
			case "°c": case "c": return Units.GRADC;
			case "°f": case "f": return Units.GRADF;
			case "%": return Units.PERCENT;
			case "mm": return Units.MM;
			case "in": case "inch": return Units.INCH;
			case "m/s": return Units.MS;
			case "km/h": return Units.KMH;
			case "mph": return Units.MPH;
			case "w/m2": case "w/m²": return Units.WM2;
			case "hpa": return Units.HPA;
			case "mbar": return Units.MILLIBAR;
			case "kpa": return Units.KPA;
			case "cbar": case "cb": return Units.CENTIBAR;
			case "deg": case "°": return Units.GRAD;
			case "v": return Units.V;
			case "mv": return Units.MV;
			case "lux": return Units.LUX;
			case "min": return Units.MIN;
			case "ms/cm": return Units.MSIMENSCM;
			case "ppm": return Units.PPM;
			default: return Units.NONE;
		}
	}
}
