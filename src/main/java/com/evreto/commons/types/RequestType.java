/*
 * Classifies an incoming REST request into live or database kinds by HTTP method and URI
 * substrings. toType decides the kind, and toDefaultInterval reads an Environment key for that
 * kind with 0 passed as default.
 */
package com.evreto.commons.types;

import com.evreto.commons.utils.Environment;

// request type mapping gateway to dream
public enum RequestType
{
	LIVE_POST,
	LIVE_POST_MODIFY,
	LIVE_POST_BATCH_MODIFY,
	LIVE_GET,
	DB_LOG,
	DB_EVENT_LOG,
	DB_PROGRAM_LOG,
	DB_WC,
	DB_FC;

	/**
	 * The method is compared case-sensitively, so it must not be null, and uri must not be null
	 * for POST or GET. Any other method, such as "get" or "OPTIONS", gives LIVE_GET.
	 */
	public static RequestType toType(String uri, String method)
	{
		if (method.equals("POST"))
		{
			// discover /modifyFields & /modifyMany using the url
			if (uri.contains("/modifyFields") || uri.contains("/modifyMany")) return LIVE_POST_BATCH_MODIFY;
			
			else if (uri.contains("/modify")) return LIVE_POST_MODIFY;

			else return LIVE_POST;
		}
		else if (method.equals("GET"))
		{
			////////////////////////
			// /db/ operations
			////////////////////////
			if (uri.contains("/eventlog"))
			{
				return DB_EVENT_LOG;
			}
			// Log LM
			else if (uri.contains("/log"))
			{
				// Program LM
				if (uri.contains("/program") || uri.contains("/programs"))
				{
					// Matching is by substring anywhere, so "/db/log/programs/4" lands here, while
					// a "/log" URI without "/program" falls to DB_LOG.
					return DB_PROGRAM_LOG;
				}
				else
				{
					return DB_LOG;
				}
			}
			else if (uri.contains("/wc"))
			{
				return DB_WC;
			}
			else if (uri.contains("/fc"))
			{
				return DB_FC;
			}
			
			////////////////////////
			// default is LM for all lists and objects
			////////////////////////
			else
			{
				return LIVE_GET;
			}
		}
		
		// any other type is LM (options, etc..)
		return LIVE_GET;
	}
	
	public long toDefaultInterval()
	{
		switch (this)
		{
		case LIVE_POST:return Environment.getLong("com.evreto.server.web.rest.livePostInterval", 0);
		case LIVE_POST_MODIFY: return Environment.getLong("com.evreto.server.web.rest.livePostModifyInterval", 0);
		case LIVE_POST_BATCH_MODIFY: return Environment.getLong("com.evreto.server.web.rest.livePostBatchModifyInterval", 0);
		case LIVE_GET: return Environment.getLong("com.evreto.server.web.rest.liveGetInterval", 0);
		case DB_WC: return Environment.getLong("com.evreto.server.web.rest.dbWcInterval", 0);
		case DB_FC: return Environment.getLong("com.evreto.server.web.rest.dbFcInterval", 0);
		case DB_LOG: return Environment.getLong("com.evreto.server.web.rest.dbLogInterval", 0);
		case DB_PROGRAM_LOG: return Environment.getLong("com.evreto.server.web.rest.dbProgramLogInterval", 0);
		case DB_EVENT_LOG: return Environment.getLong("com.evreto.server.web.rest.dbEventLogInterval", 0);
		default: return 0;
		}
	}
}
