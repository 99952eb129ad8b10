/*
 * Adapts one FilterSite to a table row: each method maps a column index through Columns.toColumns
 * and answers that column's type, editability, converter, editor, value or write. Pre-dwell
 * columns depend on a downstream valve, and the level column depends on an analog DP sensor.
 * Writes to planned values just set the site. Writes to remaining-time values also produce a field
 * that is saved at once.
 */
package com.evreto.dream.console.views.status.filters;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.EditorContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.model.DpSensor;
import com.evreto.controllers.dream.model.Filter;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.converters.HourMinuteConverter;
import com.evreto.dream.console.converters.HourMinuteSecConverter;
import com.evreto.dream.console.converters.MinuteSecConverter;
import com.evreto.dream.console.editors.HmEditor;
import com.evreto.dream.console.editors.HmsEditor;
import com.evreto.dream.console.editors.MsEditor;
import com.evreto.dream.console.utils.Helper;

public class FilterSitesRow {
	
	private FilterSite site;
	
	public FilterSitesRow(FilterSite site) {
		this.site = site;
	}
	
	/**
	 * Returns null for columns not listed, such as the status columns, SITE_ID and NOF_FILTERS.
	 */
	public Class<?> getCellClassAt(int col) {
		switch (Columns.toColumns(col)) {
		case SITE_NAME: return String.class;
		case INTERVAL_PLANNED:
		case INTERVAL_LEFT:
		case TIME_PLANNED:
		case TIME_LEFT:
		case PAUSE_PLANNED:
		case PAUSE_LEFT:
		case ACC_TIME:
		case ACC_DP:
		case DP_COUNTER: return Long.class;
		case LEVEL: return Float.class;
		case PREDWELL_PLANNED:
		// Without a downstream valve these cells hold the text "-", so the class follows the same
		// test as getValueAt.
		case PREDWELL_LEFT: return (site.getDownstreamValve() != null ? Long.class : String.class);
		default:
		}
		return null;
	}
	
	public boolean isCellEditable(int col) {
		switch (Columns.toColumns(col)) {
		case SITE_NAME:
		case INTERVAL_PLANNED:
		case INTERVAL_LEFT:
		case TIME_PLANNED:
		case TIME_LEFT:
		case PAUSE_PLANNED:
		case PAUSE_LEFT:
		case ACC_TIME:
		case ACC_DP: return true;
		// Only an analog DP sensor has an editable level; a digital sensor or no sensor keeps the
		// cell read-only.
		case LEVEL: {
				DpSensor dp = site.getDpSensor();
				return (dp != null && dp.isAnalog());
			}
		case PREDWELL_PLANNED:
		case PREDWELL_LEFT: return site.getDownstreamValve() != null;
		}
		return false;
	}
	
	/**
	 * Interval planned is shown as hours and minutes and interval left as hours, minutes and
	 * seconds; the shorter durations use minutes and seconds.
	 */
	public ConverterContext getConverter(int col) {
		switch (Columns.toColumns(col)) {
		case INTERVAL_PLANNED: return HourMinuteConverter.CONTEXT;
		case INTERVAL_LEFT: return HourMinuteSecConverter.CONTEXT;
		case TIME_PLANNED:
		case TIME_LEFT:		
		case PAUSE_PLANNED:
		case PAUSE_LEFT:
		case PREDWELL_PLANNED:
		case PREDWELL_LEFT: return MinuteSecConverter.CONTEXT;
		case LEVEL: return FloatConverter.CONTEXT;
		}
		return null;
	}
	
	public EditorContext getEditor(int col) {
		switch (Columns.toColumns(col)) {
		case INTERVAL_PLANNED: return HmEditor.CONTEXT;
		case INTERVAL_LEFT: return HmsEditor.CONTEXT;
		case TIME_PLANNED:		
		case TIME_LEFT:
		case PAUSE_PLANNED:
		case PAUSE_LEFT:
		case PREDWELL_PLANNED:
		case PREDWELL_LEFT: return MsEditor.CONTEXT;
		}
		return null;
	}
	
	public Object getValueAt(int col) {
		switch (Columns.toColumns(col)) {
		case SITE_NAME: return site.getName();
		case INTERVAL_PLANNED: return site.getIntervalPlanned();
		case INTERVAL_LEFT: return site.getIntervalLeft();
		case TIME_PLANNED: return site.getFlushTimePlanned();
		case TIME_LEFT: return site.getFlushTimeLeft(); 
		case PAUSE_PLANNED: return site.getPausePlanned();
		case PAUSE_LEFT: return site.getPauseLeft();
		case ACC_TIME: return site.getAccumulationByTime();
		case ACC_DP: return site.getAccumulationByDp();
		case DP_COUNTER: return site.getDpCounter();
		// Returns "" when the site has no DP sensor and "-" for a digital one, so only analog
		// sensors show a number.
		case LEVEL: {
				DpSensor dp = site.getDpSensor();
				if (dp == null) return "";
				return (dp.isAnalog() ? dp.getLevel() : "-");
			}
		case PREDWELL_PLANNED: return site.getDownstreamValve() != null ? site.getPreDwellPlanned() : "-";
		case PREDWELL_LEFT: return site.getDownstreamValve() != null ? site.getPreDwellLeft() : "-";
			
		case SITE_ID: return Helper.id2dispay(site.getId(), false);
		case NOF_FILTERS: return site.getFilters().size(); 
		case STATUS_SITE: return site.getState().toString();
		case STATUS_FILTER: {
				Filter filter = site.getCurrentFilter();
				return filter != null ? filter.getId().getSid() : null;
			}
		// A digital sensor reports its state; an analog one reports its sensor's current value, or
		// "" when it has no sensor attached.
		case STATUS_DP: {
				DpSensor dp = site.getDpSensor();
				if (dp == null) return "";
				if (!dp.isAnalog()){
					return dp.getState();
				}
				Sensor sensor = dp.getAnalogSensor();
				return sensor != null ? sensor.getCurrentValue() : "";
			}
		}
		return "";
	}
	
	public boolean setValueAt(Object value, int col, boolean notify) {
		ImageField field = null;
		// The topic is set before the switch and applies to the planned-value writes; the
		// remaining-time cases replace it with null before calling their setter.
		FieldNotifier.setTopic(Topics.FLUSHING_CHANGED.name());
		
		switch (Columns.toColumns(col)) {
		case SITE_NAME: {
				site.setName((String)value);
				break;
			}
		case INTERVAL_PLANNED: {
				// The value must be a Long here and in the other time columns, and a Float for
				// LEVEL; any other type throws ClassCastException.
				site.setIntervalPlanned((Long)value);
				break;
			}
		case INTERVAL_LEFT: {
				// intentional write to device
				FieldNotifier.setTopic(null);
				field = site.setIntervalLeft((Long)value, true);
				break;
			}
		case TIME_PLANNED: {
				site.setFlushTimePlanned((Long)value);
				break;
			}
		case TIME_LEFT: {
				// intentional write to device
				FieldNotifier.setTopic(null);
				field = site.setFlushTimeLeft((Long)value, true);
				break;
			}
		case PAUSE_PLANNED: {
				site.setPausePlanned((Long)value);
				break;
			}
		case PAUSE_LEFT: {
				// intentional write to device
				FieldNotifier.setTopic(null);
				field = site.setPauseLeft((Long)value, true);
				break;
			}
		case ACC_TIME: {
				site.setAccumulationByTime((Long)value);
				break;
			}
		case ACC_DP: {
				site.setAccumulationByDp((Long)value);
				break;
			}
		case LEVEL: {
				DpSensor dp = site.getDpSensor();
				if (dp != null) {
					dp.setLevel((Float)value);
				}
				break;
			}
		case PREDWELL_PLANNED: {
			site.setPreDwellPlanned((Long)value);
			break;	
		}
		case PREDWELL_LEFT: {
			FieldNotifier.setTopic(null);
			field = site.setPreDwellLeft((Long)value, true);
			break;	
		}
		default:
			break;
		}

		// Only the remaining-time setters return a field. That field is saved immediately and the
		// method returns false; every other column, including non-editable ones, returns true.
		if (field != null) {
			new SaveFieldsAction(field, null).execute();
			return false;
		}
		return true;
	}
	
	public FilterSite getSite() {
		return site;
	}
}
