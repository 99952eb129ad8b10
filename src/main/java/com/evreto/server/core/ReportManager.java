package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.server.reports.model.ReportModel;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import org.joda.time.Interval;

/**
 * Stores report definitions and produces their data. The locale is in its string form ("en_US").
 */
public interface ReportManager {
	List<Report> listTargetReports(String token, Collection<ID> dids) throws DreamException;
	void update(Report report) throws DreamException;
	void remove(String id) throws DreamException;
	ReportModel generate(String token, String id, Interval interval, String locale) throws DreamException;
	/**
	 * The report as a gzipped document.
	 */
	InputStream exportReport(String token, String id, Interval interval, String locale) throws DreamException;
}
