/*
 * Lists categories whose display text is a localized string, reusing the keys of tab titles and
 * other enums.
 */
package com.evreto.dream.console.views.config;

import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

public enum DaqCategory {
	SENSORS, WMF, VWMF, FF, ECPH, BATTERY, ACCUM;

	@Override
	public String toString() {
		Localizer i18n = Context.getLocalizer();
		// Looked up on each call, so the text follows the localizer's current locale; the empty
		// default is not reached by any listed constant.
		switch (this) {
		case SENSORS:
			return i18n.getString("enums.AnalysisType.Analog");
		case WMF:
			return i18n.getString("tabs.WMS");
		case VWMF:
			return i18n.getString("ImageModelBuilder.VWM");
		case FF:
			return i18n.getString("tabs.FERTS");
		case ECPH:
			return i18n.getString("tabs.PHEC");
		case BATTERY:
			return i18n.getString("ImageModelBuilder.BATTERY");
		case ACCUM:
			return i18n.getString("enums.Perspective.ACCUMULATIONS");
		default:
			return "";
		}
	}
}
