/*
 * Shows saved reports as rows of a seven-column table with per-cell styles, tooltips and
 * filtering. setData turns each Report from a ReportStore into a ModelItem, which works out its
 * display strings, icon styles and tooltips once, when it is built. getValueAt, getCellStyleAt and
 * getTooltip then only read those cached values by row index. getWizardPageId maps a clicked
 * column to the wizard page that edits it. No rows appear until setData has been called.
 */
package com.evreto.dream.console.views.analysis.reports;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.DeliveryType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.OptionsBag.Key;
import com.evreto.commons.types.Rate;
import com.evreto.commons.utils.Environment;
import com.evreto.commons.utils.Utils;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.FilterableModel;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.views.analysis.reports.wizard.ReportPageId;
import com.evreto.server.core.Report;
import com.evreto.server.reports.ReportUtils;

import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.quartz.CronExpression;

public class ReportsModel extends AbstractTableModel implements StyleModel, FilterableModel {

	/**
	 * Kept in the same order as store.getReports(), so a list index is the table row index;
	 * setData replaces the whole list.
	 */
	private final List<ModelItem> data = Lists.newArrayList();
	private final Localizer i18n;
	private final CellStyle style;
	private final Logger log;
		
	/**
	 * The beans come from Context, so the application context must be ready before this model is
	 * built.
	 */
	public ReportsModel() {
		this.i18n = Context.getBean(Localizer.class);
		this.style = Context.getBean(CellStyles.class).getDefaultStyle();
		this.log = Logger.getLogger(getClass());
		
		// Copies the client preference into Environment under the same key, so code reading
		// "com.evreto.server.reports.delay" sees the client's value. It is 0 when the preference
		// is unset.
		int delay = ClientPrefs.getGlobalInt("com.evreto.server.reports.delay", 0);
		Environment.setString("com.evreto.server.reports.delay", Integer.toString(delay));
	}

	/**
	 * Each ModelItem works out its strings when it is built, so the rows show each report's state
	 * at this call; later changes to a Report only appear after another setData. A
	 * structure-changed event is fired rather than a data-changed one, so the table rebuilds its
	 * columns too.
	 */
	public void setData(final ReportStore store) {
		data.clear();
		for (Report report : store.getReports()) 
			data.add(new ModelItem(report, store));
		
		fireTableStructureChanged();
	}
	
	
	/**
	 * Does a linear search with Report.equals and returns -1 when the report is not in the current
	 * data.
	 */
	public int getRow(Report report) {
		for (int idx=0; idx<data.size(); idx++)
			if (data.get(idx).getReport().equals(report)) return idx;
		return -1;
	}
	
	public Report getReport(int row) {
		return data.get(row).getReport();
	}
	
	
	/**
	 * Columns 3 to 5 (schedule rate, last run, next run) all open the SCHEDULE page; any column
	 * outside 0 to 6 throws.
	 */
	public ReportPageId getWizardPageId(int col) {
		switch (col) {
			case 0: return ReportPageId.TARGET;
			case 1: return ReportPageId.NAME;
			case 2: return ReportPageId.TYPE;
			case 3: return ReportPageId.SCHEDULE;
			case 4: return ReportPageId.SCHEDULE;
			case 5: return ReportPageId.SCHEDULE;
			case 6: return ReportPageId.DELIVERY;
		}
		throw new IllegalArgumentException();
	}
	
	/**
	 * Only the type column (2) has tooltips; every other column returns null, so callers must
	 * handle null.
	 */
	public List<Tooltip> getTooltip(int row, int col) {
		if (col == 2) return data.get(row).getObjectsTip();
		return null;
	}
	

	//----------------------------------------------------------------------------------------------
	// AbstractTableModel
	
	@Override public int getRowCount() {
		return data.size();
	}

	@Override public int getColumnCount() {
		// Must stay in step with the cases in getValueAt and getWizardPageId and with the header
		// keys DataReportsView.th.0 to th.6.
		return 7;
	}

	@Override public String getColumnName(int col) {
		// The header key is built from the index, for example column 3 gives
		// "DataReportsView.th.3".
		return i18n.getString("DataReportsView.th." + col);
	}

	/**
	 * The name in column 1 is read live from the Report; the other columns use values cached when
	 * the ModelItem was built.
	 */
	@Override public Object getValueAt(int rowIndex, int col) {
		ModelItem item = data.get(rowIndex);
		switch (col) {
			case 0: return item.getTargets();
			case 1: return item.getName();
			case 2: return item.getType();
			case 3: return item.getSchedule();
			case 4: return item.getLastJob();
			case 5: return item.getNextJob();
			case 6: return item.getDelivery();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * The delivery column (6) is left out, so it cannot be filtered.
	 */
	@Override public Collection<Integer> getFiltrerableColumns() {
		return Lists.newArrayList(0, 1, 2, 3, 4, 5);
	}

	//----------------------------------------------------------------------------------------------
	// StyleModel
	
	@Override public boolean isCellStyleOn() {
		return true;
	}
	
	/**
	 * Column 0 (targets) gets the icon chosen from the report type and column 6 gets the delivery
	 * icon; all other cells share one default style instance.
	 */
	@Override public CellStyle getCellStyleAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
			case 0: return data.get(rowIndex).getTypeStyle();
			case 6: return data.get(rowIndex).getDeliveryStyle();
		}
		return style;
	}
	
	//----------------------------------------------------------------------------------------------
	class ModelItem {
		private final Report report;
		private final String targets;
		private final String type;
		private final CellStyle typeStyle;
		private final List<Tooltip> objectsTip;
		private String lastJob, nextJob; 
		private String delivery; 
		private CellStyle deliveryStyle; 
		
		/**
		 * The report field must be set first, because getTime, getNextJob, getRateString and
		 * getConsumptionsType read this.report rather than a parameter.
		 */
		public ModelItem(final Report report, final ReportStore store) {
			this.report = report;
			this.targets = getTargets(report);
			this.type = getType(report);
			this.typeStyle = getTypeStyle(report);
			this.objectsTip = getObjectsTip(report, store);
			this.lastJob = getTime(report.getSchedule().getLastRun());
			this.nextJob = getNextJob(report.getSchedule().getNextRun());
			this.delivery = getDelivery(report);
			this.deliveryStyle = getDeliveryStyle(report);
		}
		
		public Report getReport() {
			return report;
		}
		
		public String getName() {
			return report.getName();
		}
		
		public String getTargets() {
			return targets;
		}
		
		public String getType() {
			return type;
		}
		
		public List<Tooltip> getObjectsTip() {
			return objectsTip;
		}
		
		public CellStyle getTypeStyle() {
			return typeStyle;
		}
		
		public String getLastJob() {
			return lastJob;
		}
		
		public String getNextJob() {
			return nextJob;
		}
		
		public String getDelivery() {
			return delivery;
		}
		
		public CellStyle getDeliveryStyle() {
			return deliveryStyle;
		}

		/**
		 * A report that is not scheduled, or a time of 0 (no run recorded), gives an empty cell;
		 * otherwise the time is formatted in the schedule's own time zone.
		 */
		private String getTime(long time) {
			if (!report.getSchedule().isScheduled() || time==0) return "";
			return Utils.time2string("DD MMM YYYY hh:mm", time, report.getSchedule().getTimeZone());
		}
		
		/**
		 * Unscheduled reports show nothing; a stored next-run time other than 0 is used as it is.
		 */
		private String getNextJob(long time) {
			if (!report.getSchedule().isScheduled()) return "";
			if (time != 0) return getTime(time);
			
			// Report was never executed. Use CRON and calculations to find next execution time
			try {
				CronExpression cron = new CronExpression(ReportUtils.report2Cron(report));
				// The time zone is set before the next time is computed, so the cron fields are
				// read in the schedule's zone and not the client's.
				cron.setTimeZone(report.getSchedule().getTimeZone());
				Date d = cron.getNextValidTimeAfter(new Date());
				return getTime(d.getTime());
			} catch (ParseException e) {
				log.error(e.getMessage(), e);
				return "";
			}
		}
		
		/**
		 * Device IDs are joined with a comma and no space, for example two devices give "A,B"; a
		 * report with no devices gives an empty string.
		 */
		private String getTargets(Report report) {
			List<String> list = Lists.newArrayList();
			for (ID id : report.getDeviceIDs()) 
				list.add(Helper.id2dispay(id, true));
			return StringUtils.join(list, ",");
		}
		
		/**
		 * Only CONSUMPTIONS reports get detail, formatted as "<type> (<object kind> <rate>)";
		 * every other type shows just its localized name.
		 */
		private String getType(Report report) {
			switch (report.getType()) {
				case CONSUMPTIONS:
					return String.format("%s (%s %s)", i18n.denum(report.getType()), getConsumptionsType(), getRateString());
				default:
					return i18n.denum(report.getType());
			}
		}
		
		/**
		 * Aggregated reports, and reports with no rate parameter, show no rate; otherwise the
		 * stored Rate name is localized and lower-cased.
		 */
		private String getRateString() {
			if (report.isAggregated()) return "";
			String s = report.getParams().getString(Key.rate, null);
			if (s == null) return "";
			return i18n.denum(Rate.valueOf(s)).toLowerCase();
		}
		
		/**
		 * A missing objectType parameter falls back to the name "UNKNOWN". Each of the five known
		 * kinds picks its aggregated or plain resource key, and any other type shows "???".
		 */
		private String getConsumptionsType() {
			ObjectType type = ObjectType.valueOf(report.getParams().getString(Key.objectType, "UNKNOWN"));
			switch (type) {
				case VALVE:
					return i18n.getString(report.isAggregated() ? 
							"ReportsModel.ReportType.Consumptions.Valves.Aggregated" : "ReportsModel.ReportType.Consumptions.Valves");
				case VALVEGROUP:
					return i18n.getString(report.isAggregated() ? 
							"ReportsModel.ReportType.Consumptions.Groups.Aggregated" : "ReportsModel.ReportType.Consumptions.Groups");
				case WATERMETER:
					return i18n.getString(report.isAggregated() ? 
							"ReportsModel.ReportType.Consumptions.WaterMeters.Aggregated" : "ReportsModel.ReportType.Consumptions.WaterMeters");
				case CROP:
					return i18n.getString(report.isAggregated() ? 
							"ReportsModel.ReportType.Consumptions.Crops.Aggregated" : "ReportsModel.ReportType.Consumptions.Crops");
				case PLOT:
					return i18n.getString(report.isAggregated() ? 
							"ReportsModel.ReportType.Consumptions.Plots.Aggregated" : "ReportsModel.ReportType.Consumptions.Plots");
			}
			return "???";
		}
		
		private String getSchedule() {
			// Rate.None means no repeat and shows as an empty cell.
			if (report.getSchedule().getRate().equals(Rate.None)) return "";
			return i18n.denum(report.getSchedule().getRate());
		}
		
		private CellStyle getTypeStyle(Report report) {
			CellStyles styles = Context.getBean(CellStyles.class);
			Images images = Context.getImages();
			
			// The default style is cloned so that setting this row's icon does not change the
			// style shared by the other cells.
			CellStyle style = styles.cloneStyle(styles.getDefaultStyle());
			// Aggregated reports get one icon whatever their type. Otherwise the icon follows the
			// type, and a type not listed throws, which stops setData.
			if (report.isAggregated()) {
				style.setIcon(images.getIcon("/fonts/ion4-ios-apps.16.90.90.90"));
			} else {
				switch (report.getType()) {
					case CONSUMPTIONS: style.setIcon(images.getIcon("/fonts/fa-bar-chart.16.90.90.90")); break;
					case RAWDATA: style.setIcon(images.getIcon("/fonts/ion4-ios-pulse.16.90.90.90")); break;
					case LOGS: style.setIcon(images.getIcon("/fonts/fa-navicon.16.90.90.90")); break;
					case ACCUMULATIONS: style.setIcon(images.getIcon("/fonts/ion4-ios-flask.16.90.90.90")); break;
					case ILOG: style.setIcon(images.getIcon("/fonts/fa-tint.16.90.90.90")); break;
					default: throw new IllegalArgumentException();
				}
			}
			style.setHorizontalAlignment(SwingConstants.LEFT);
			return style;
		}
		
		private List<Tooltip> getObjectsTip(Report report, ReportStore store) {
			List<Tooltip> tooltips = Lists.newArrayList();
			if (report.isAggregated()) {
				// IDs here are actually report IDs
				for (String name : store.reportIds2Names(report.getParams().getStrings(Key.ids)))
					tooltips.add(Tooltip.makeTooltip(Report.class.getSimpleName(), name, true));
			} else {
				// Null IDs are skipped, as are IDs whose getIddContainer() is above 100.
				List<ID> ids = report.getParams().getIDs(Key.ids);
				for (ID id : ids) {
					if (id==null || id.getIddContainer() > 100) continue;
					tooltips.add(Tooltip.makeTooltip(Context.getLocalizer().denum(id.getType()), Helper.id2dispay(id, true), false));
				}
			}
			return tooltips;
		}
		
		private String getDelivery(Report report) {
			return i18n.denum(report.getSchedule().getDeliveryType());
		}

		/**
		 * Only an EMAIL delivery with at least one entry under Key.users gets the first icon; all
		 * other deliveries get the second.
		 */
		private CellStyle getDeliveryStyle(Report report) {
			CellStyles styles = Context.getBean(CellStyles.class);
			Images images = Context.getImages();

			CellStyle style = styles.cloneStyle(styles.getDefaultStyle());
			if (report.getSchedule().getDeliveryType().equals(DeliveryType.EMAIL) && 
			    !report.getSchedule().getDeliveryOptions().getStrings(Key.users).isEmpty()) 
					style.setIcon(images.getIcon("/fonts/ion4-ios-contacts.16.90.90.90"));
			else 
				style.setIcon(images.getIcon("/fonts/ion4-ios-contact.16.180.180.180"));
			
			style.setHorizontalAlignment(SwingConstants.LEFT);
			return style;
		}
	}
}
