/*
 * Collects the string and number constants that other classes read for setup: keys for finding the
 * home folder, folder paths and file names under it, dotted property keys grouped by subsystem,
 * cookie and header names, default values and logging context keys. The one piece of behavior,
 * isSensitiveHttpHeader, matches a header or cookie name against the API-key and session names
 * defined here, ignoring case. Fields whose initializers use only literals and arithmetic are
 * compile-time constants that Java copies into each class that reads them, so that code must be
 * recompiled after such a value changes. The folder paths built with File.separator are not
 * constant expressions and are read at run time.
 */
package com.evreto.commons.types;

import java.io.File;

/**
 * Every member is static, so callers read values as CfgConstants.NAME and call the method without
 * creating an instance.
 */
public class CfgConstants {
   public static final String ENV_HOME = "DREAM_HOME";
   /**
    * A second home key beside ENV_HOME, in a different style: one is upper case with an underscore
    * and the other is dotted, so each must be looked up under its own exact string.
    */
   public static final String HOME = "evreto.home";
   /**
    * A relative path that resolves against the process working directory, so a working directory
    * of /opt/app/bin gives /opt/app.
    */
   public static final String HOME_DEFAULT = "..";
   public static final int SIMSERIAL = 10000;
   public static final String DB_SQL = "hibernate";
   public static final String DB_NOSQL = "mongo";
   // folders
   public static final String DIR_CONF = File.separator + "conf";
   /**
    * Each folder path starts with the platform separator and has none at the end, so it is
    * appended straight to a home path that has no trailing separator. For example, /opt/app plus
    * this gives /opt/app/temp on Unix-like systems. A home path that already ends in a separator
    * would give /opt/app//temp.
    */
   public static final String DIR_TEMP = File.separator + "temp";
   public static final String DIR_DB = File.separator + "db";
   public static final String DIR_DBBACKUP = File.separator + "dbbackup";
   public static final String DIR_UPGRADE = File.separator + "upgrade";
   public static final String DIR_LOG = File.separator + "log";
   /**
    * A two-level path under a shared exchange folder, /exchange/images when the separator is '/'.
    * The three constants below share the same parent.
    */
   public static final String DIR_IMAGES = File.separator + "exchange" + File.separator + "images";
   public static final String DIR_IMAGES_BACKUP = File.separator + "exchange" + File.separator + "backup";
   public static final String DIR_COLLECTION = File.separator + "exchange" + File.separator + "data";
   public static final String DIR_COLLECTION_ARCHIVE = File.separator + "exchange" + File.separator + "archive";
   /**
    * The leading dot makes this a hidden folder on Unix-like systems, so plain directory listings
    * there do not show it.
    */
   public static final String DIR_INSTALLER = File.separator + ".install4j";
   // files
   public static final String FILE_LOGS = "tds.log";
   /**
    * Unlike the folder constants, file names carry no separator, so joining one to a folder path
    * needs File.separator between them.
    */
   public static final String FILE_ENVIRONMENT = "environment.properties";
   public static final String FILE_MONGO = "mongo.properties";
   public static final String FILE_LOG4J_PROPS = "log4j.properties";
   public static final String FILE_REALM_PROPS = "realm.properties";
   public static final String FILE_INSTALLER_RESPONSE = "response.varfile";
   public static final String FILE_SSL_STORE = "tds.store";
   public static final String FILE_PESSL_CONF = "pessl.properties";
   public static final String FILE_TILES_CONF = "tiles.json";
   /**
    * Holds the same string as FILE_INSTALLER_RESPONSE, but the two are separate fields, so
    * changing one value leaves the other unchanged.
    */
   public static final String FILE_I4J_VARFILE = "response.varfile";
   public static final String VERSIONS_CONF = "versions.properties";
   // maps
   public static final String DIR_MAP = File.separator + "maps";
   /**
    * The extension keeps its leading dot, so it is appended directly to a base name: north becomes
    * north.tgmap.
    */
   public static final String MAP_FILE_EXTENSION = ".tgmap";
   // FCM
   public static final String FILE_FCM_CONF = "service-account.json";
   
   // ----------------------------------------------------
   // Property keys
   // Common
   public static final String PROP_DATABASE_TYPE = "com.evreto.database";
   /**
    * Property keys from here down are full dotted names whose middle parts differ between groups,
    * such as dream, server, comm and update. A key must match its configuration entry character
    * for character, so renaming a key leaves existing entries under the old name unmatched.
    */
   public static final String PROP_LOG_SERVER_ENABLED = "com.evreto.dream.logServerEnabled";
   public static final String PROP_LOG_SERVER_HOST = "com.evreto.dream.logServerHost";
   public static final String PROP_LOG_SERVER_PORT = "com.evreto.dream.logServerPort";
   public static final String PROP_LOG_SERVLET = "com.evreto.dream.logServlet";
   public static final String PROP_LOG_SERVER_LEVEL = "com.evreto.dream.logServerLevel";
   public static final String PROP_LOG_SERVER_APP = "com.evreto.dream.logServerApp";
   public static final String PROP_LOG_WEBTRACE = "com.evreto.server.web.trace";
   public static final String PROP_DB_IMAGES = "com.evreto.dream.dbImages";
   // Communication
   public static final String PROP_COMM_MAX_ERRORS = "com.evreto.dream.maxErrors";
   /**
    * DEFAULT_POLLING_RATE1 and DEFAULT_POLLING_RATE2 further down hold 10 and 300, but this class
    * neither ties those values to these keys nor states a unit.
    */
   public static final String PROP_COMM_POLLING_RATE1 = "com.evreto.dream.pollingRate1";
   public static final String PROP_COMM_POLLING_RATE2 = "com.evreto.dream.pollingRate2";
   public static final String PROP_COMM_TARGET_PORT = "com.evreto.dream.comm.targetPort";
   public static final String PROP_COMM_SERVER_HOST = "com.evreto.dream.comm.serverHost";
   public static final String PROP_COMM_SERVER_PORT = "com.evreto.dream.comm.serverPort";
   public static final String PROP_COMM_MQTT_URL = "com.evreto.comm.mqtt.url";
   public static final String PROP_COMM_SOCK_NODELAY = "com.evreto.dream.comm.sockNoDelay";
   public static final String PROP_COMM_SOCK_KEEPALIVE = "com.evreto.dream.comm.sockKeepAlive";
   public static final String PROP_COMM_ACCEPT_THREADS = "com.evreto.dream.comm.maxAcceptors";
   public static final String PROP_COMM_SOCK_STREAM_RX = "com.evreto.dream.comm.streamingRx";
   // Update handler
   public static final String PROP_UPDATE_SITE = "com.evreto.update.url";
   public static final String PROP_UPDATE_MD5 = "com.evreto.update.md5";
   public static final String PROP_UPDATE_DESCRIPTOR = "com.evreto.update.descriptor";
   public static final String PROP_UPDATE_USER = "com.evreto.update.userName";
   public static final String PROP_UPDATE_PWD = "com.evreto.update.userPassword";
   public static final String PROP_UPDATE_SCRIPT = "com.evreto.update.script";
   // Email
   public static final String PROP_SMTP_SERVER = "com.evreto.dream.smtp.server";
   public static final String PROP_SMTP_PORT = "com.evreto.dream.smtp.port";
   public static final String PROP_SMTP_ACCOUNT = "com.evreto.dream.smtp.account";
   public static final String PROP_SMTP_PWD = "com.evreto.dream.smtp.pwd";
   public static final String PROP_SMTP_FROM = "com.evreto.dream.smtp.from";
   public static final String PROP_SMTP_SECURITY = "com.evreto.dream.smtp.security";
   public static final String PROP_SUPPORT_EMAIL = "com.evreto.dream.support.email";
   public static final String PROP_EMAIL_ENABLED = "com.evreto.dream.email.enabled";
   public static final String PROP_EMAIL_RETRY_RATE = "com.evreto.dream.email.retryRate";
   // Wrapper
   public static final String PROP_WRAPPER_CONF = "com.evreto.dream.wrapper.conf";
   // Processors
   public static final String PROP_ACCESS_MODE = "com.evreto.server.accessMode";
   public static final String PROP_COLLECT_REDUCE = "com.evreto.server.collectReduce";
   public static final String PROP_JANITOR_DEPTH = "com.evreto.server.janitorDepth";
   public static final String PROP_REPORTS_ENABLED = "com.evreto.server.reports";
   public static final String PROP_REPORTS_DELAY = "com.evreto.server.reports.delay";
   public static final String PROP_VERSION_DOG = "com.evreto.server.versionDog";
   // Status thread pool
   public static final String PROP_STATUS_QUEUE_SIZE = "com.evreto.server.status.queueSize";
   public static final String PROP_STATUS_MAX_THREADS = "com.evreto.server.status.maxThreads";
   public static final String PROP_STATUS_CORE_THREADS = "com.evreto.server.status.coreThreads";
   public static final String PROP_STATUS_LOG = "com.evreto.server.status.log";
   // Monitoring
   public static final String PROP_MON_THREADS = "com.evreto.monitoring.highThreadCount";
   public static final String PROP_MON_LOWMEM = "com.evreto.monitoring.lowMemoryThreshold";
   public static final String PROP_MON_LOWMEM_COUNT = "com.evreto.monitoring.lowMemoryCount";
   /**
    * Unlike every other PROP_ key in this class, these two are bare words with no com.evreto
    * prefix.
    */
   public static final String PROP_MON_SYSSTART = "systemStart";
   public static final String PROP_MON_SYSSTOP = "systemStop";
   // Cron
   public static final String PROP_CRON_HEARTBEAT = "com.evreto.cron.sysHeartBeatTrigger";
   public static final String PROP_CRON_TIMESYNC = "com.evreto.cron.timeSyncTrigger";
   public static final String PROP_CRON_IMAGEBACKUP = "com.evreto.cron.imageBackupTrigger";
   public static final String PROP_CRON_COLLECT = "com.evreto.cron.collectionTrigger";
   public static final String PROP_CRON_WEATHER = "com.evreto.cron.weatherTrigger";
   public static final String PROP_CRON_JANITOR = "com.evreto.cron.fileJanitorTrigger";
   // Unfuddle
   public static final String PROP_UNFUDDLE_TEMPLATE = "com.evreto.unfuddle.template";
   public static final String PROP_UNFUDDLE_URL = "com.evreto.unfuddle.url";
   public static final String PROP_UNFUDDLE_USER = "com.evreto.unfuddle.user";
   public static final String PROP_UNFUDDLE_PWD = "com.evreto.unfuddle.pwd";
   public static final String PROP_UNFUDDLE_SCOPE = "com.evreto.unfuddle.scope";
   // Google Maps
   public static final String PROP_GOOGLE_MAPS = "com.evreto.google.maps";
   public static final String PROP_GOOGLE_MAPS_TZ = "com.evreto.google.maps.tz";
   // Firewall
   public static final String PROP_FWALL_JAIL_TIME = "com.evreto.firewall.jailTime";
   public static final String PROP_FWALL_OFFENSE_TIME = "com.evreto.firewall.suspectTime";
   public static final String PROP_FWALL_MAX_OFFENSES = "com.evreto.firewall.maxOffenses";
   public static final String PROP_FWALL_ENABLED = "com.evreto.firewall.enabled";
   public static final String PROP_FWALL_IGNOREX = "com.evreto.firewall.ignorex";
   // SSL
   public static final String PROP_SSL_PORT = "com.evreto.dream.comm.ssl.port";
   public static final String PROP_SSL_STORE = "com.evreto.dream.comm.ssl.store";
   public static final String PROP_SSL_PASS = "com.evreto.dream.comm.ssl.pass";
   // Jetty HTTP Handler
   public static final String PROP_JETTY_THREADS = "com.evreto.server.jetty.maxThreads";
   public static final String PROP_JETTY_ACCEPTORS = "com.evreto.server.jetty.nofAcceptors";
   public static final String PROP_JETTY_SELECTORS = "com.evreto.server.jetty.nofSelectors";
   // FCM
   public static final String PROP_FCM_ENABLED = "com.evreto.fcm.enabled";
   public static final String PROP_FCM_URL = "com.evreto.fcm.url";
   public static final String PROP_FCM_KEY = "com.evreto.fcm.key";
   public static final String PROP_FCM_POOLSIZE = "com.evreto.fcm.poolsize";
   public static final String PROP_FCM_RETRIES = "com.evreto.fcm.retries";

   /**
    * The v1 flag and URL are keys of their own, separate from the enabled flag and URL above, so
    * each pair is configured independently.
    */
   public static final String PROP_FCM_V1_ENABLED = "com.evreto.fcm.v1.enabled";
   public static final String PROP_FCM_URL_V1 = "com.evreto.fcm.v1.url";
   // Cluster
   public static final String PROP_CLUSTER_MODE = "com.evreto.server.cluster.mode";
   public static final String PROP_CLUSTER_NODES = "com.evreto.server.cluster.nodes";
   public static final String PROP_CLUSTER_HEARTBEAT = "com.evreto.server.cluster.heartbeat";
   // Data Log
   public static final String PROP_DLOG_TTL = "com.evreto.datalog.ttl";
   public static final String PROP_DLOG_MONTHS = "com.evreto.datalog.months";
   public static final String PROP_DLOG_INDEX_E = "com.evreto.datalog.index.events";
   public static final String PROP_DLOG_INDEX_O = "com.evreto.datalog.index.obs";
   public static final String PROP_DLOG_INDEX_IRR = "com.evreto.datalog.index.irr";
   public static final String PROP_DLOG_QUERY_LIMIT = "com.evreto.datalog.queryLimit";
   // Rest Query Limit
   public static final String PROP_REST_QUERY_LIMIT = "com.evreto.rest.queryLimit";
   // Aggregated Report Limit
   public static final String PROP_REPORT_AGGR_LIMIT = "com.evreto.report.aggrLimit";
   // Excel Limit
   public static final String PROP_REPORT_XLSX_PACK_LIMIT = "com.evreto.report.xlsxPackLimit";
   // Report Rendering Limit
   public static final String PROP_REPORT_RENDER_LIMIT = "com.evreto.report.renderLimit";
   // Report Rate Hourly Range Limit
   public static final String PROP_REPORT_RATE_HOURLY_RANGE_LIMIT =
         "com.evreto.report.rateHourlyRangeLimit";
   // Report Rate Daily Range Limit
   public static final String PROP_REPORT_RATE_DAILY_RANGE_LIMIT =
         "com.evreto.report.rateDailyRangeLimit";
   // Report Rate Weekly Range Limit
   public static final String PROP_REPORT_RATE_WEEKLY_RANGE_LIMIT =
         "com.evreto.report.rateWeeklyRangeLimit";
   // Data Log Rate Intervals
   public static final String PROP_DLOG_RATE_NONE_LEFT_RANGE =
         "com.evreto.datalog.rateNoneLeftRange";
   /**
    * Each rate from none through yearly has one left and one right range key, twelve keys in all.
    * The keys differ only in the rate word and in Left or Right.
    */
   public static final String PROP_DLOG_RATE_HOURLY_LEFT_RANGE =
         "com.evreto.datalog.rateHourlyLeftRange";
   public static final String PROP_DLOG_RATE_DAILY_LEFT_RANGE =
         "com.evreto.datalog.rateDailyLeftRange";
   public static final String PROP_DLOG_RATE_WEEKLY_LEFT_RANGE =
         "com.evreto.datalog.rateWeeklyLeftRange";
   public static final String PROP_DLOG_RATE_MONTHLY_LEFT_RANGE =
         "com.evreto.datalog.rateMonthlyLeftRange";
   public static final String PROP_DLOG_RATE_YEARLY_LEFT_RANGE =
         "com.evreto.datalog.rateYearlyLeftRange";
   public static final String PROP_DLOG_RATE_NONE_RIGHT_RANGE =
         "com.evreto.datalog.rateNoneRightRange";
   public static final String PROP_DLOG_RATE_HOURLY_RIGHT_RANGE =
         "com.evreto.datalog.rateHourlyRightRange";
   public static final String PROP_DLOG_RATE_DAILY_RIGHT_RANGE =
         "com.evreto.datalog.rateDailyRightRange";
   public static final String PROP_DLOG_RATE_WEEKLY_RIGHT_RANGE =
         "com.evreto.datalog.rateWeeklyRightRange";
   public static final String PROP_DLOG_RATE_MONTHLY_RIGHT_RANGE =
         "com.evreto.datalog.rateMonthlyRightRange";
   public static final String PROP_DLOG_RATE_YEARLY_RIGHT_RANGE =
         "com.evreto.datalog.rateYearlyRightRange";
   // GIS
   public static final String PROP_GIS_INDEX = "com.evreto.gis.index";
   public static final String PROP_GIS_IPRESOLVER = "com.evreto.gis.ipresolver";
   // Validation
   public static final String PROP_EMAIL_VALIDATION_MODE = "com.evreto.server.validation.mode.email";
   public static final String PROP_PHONE_VALIDATION_MODE = "com.evreto.server.validation.mode.phone";
   // Sensitive Parameters
   public static final String PROP_SENSITIVE_PARAMETERS = "com.evreto.server.web.sensitiveParameters";
   // Targets abbreviation
   public static final String PROP_ABBREVIATION_ENABLED = "com.evreto.server.web.abbreviationEnabled";
   // Remove Targets Limit
   public static final String PROP_REMOVE_TARGETS_LIMIT = "com.evreto.server.admin.removeTargetsLimit";
   // User Targets Limit
   public static final String PROP_USER_TARGETS_LIMIT = "com.evreto.server.admin.userTargetsLimit";
   // Rest Targets Limit
   public static final String PROP_REST_TARGETS_LIMIT = "com.evreto.server.web.rest.targetsLimit";
   // Rest Valves Limit
   public static final String PROP_REST_VALVES_LIMIT = "com.evreto.server.web.rest.valvesLimit";
   // Rest Rate None Range Limit
   public static final String PROP_REST_RATE_NONE_RANGE_LIMIT =
         "com.evreto.server.web.rest.rateNoneRangeLimit";
   // Rest Rate Hourly Range Limit
   public static final String PROP_REST_RATE_HOURLY_RANGE_LIMIT =
         "com.evreto.server.web.rest.rateHourlyRangeLimit";
   // Rest Rate Daily Range Limit
   public static final String PROP_REST_RATE_DAILY_RANGE_LIMIT =
         "com.evreto.server.web.rest.rateDailyRangeLimit";
   // Rest Rate Weekly Range Limit
   public static final String PROP_REST_RATE_WEEKLY_RANGE_LIMIT =
         "com.evreto.server.web.rest.rateWeeklyRangeLimit";
   // Rest Rate Monthly Range Limit
   public static final String PROP_REST_RATE_MONTHLY_RANGE_LIMIT =
         "com.evreto.server.web.rest.rateMonthlyRangeLimit";
   // Rest Rate Yearly Range Limit
   public static final String PROP_REST_RATE_YEARLY_RANGE_LIMIT =
         "com.evreto.server.web.rest.rateYearlyRangeLimit";
   // Live Post Batch Modify Interval
   public static final String PROP_LIVE_POST_BATCH_MODIFY_INTERVAL = "com.evreto.server.web.rest.livePostBatchModifyInterval";
   // Live Post Modify Interval
   public static final String PROP_LIVE_POST_MODIFY_INTERVAL = "com.evreto.server.web.rest.livePostModifyInterval";
   // Live Post Interval
   public static final String PROP_LIVE_POST_INTERVAL = "com.evreto.server.web.rest.livePostInterval";
   // Live Get Interval
   public static final String PROP_LIVE_GET_INTERVAL = "com.evreto.server.web.rest.liveGetInterval";
   // DB Event Log Interval
   public static final String PROP_DB_EVENT_LOG_INTERVAL = "com.evreto.server.web.rest.dbEventLogInterval";
   // DB Program Log Interval
   public static final String PROP_DB_PROGRAM_LOG_INTERVAL = "com.evreto.server.web.rest.dbProgramLogInterval";
   // DB Log Interval
   public static final String PROP_DB_LOG_INTERVAL = "com.evreto.server.web.rest.dbLogInterval";
   // DB WC Interval
   public static final String PROP_DB_WC_INTERVAL = "com.evreto.server.web.rest.dbWcInterval";
   // DB FC Interval
   public static final String PROP_DB_FC_INTERVAL = "com.evreto.server.web.rest.dbFcInterval";
   // Interval Deviation
   public static final String PROP_INTERVAL_DEVIATION = "com.evreto.server.web.rest.deviation";
   
   // ----------------------------------------------------
   // Cookies, Headers
   public static final String COOKIE_SPOT = "spot-sid";
   public static final String COOKIE_ADMIN = "admin-sid";
   public static final String COOKIE_REST = "rest-sid";
   /**
    * Header names are written in lower case, and isSensitiveHttpHeader compares them ignoring
    * case, in line with HTTP, where header names are case-insensitive.
    */
   public static final String HEADER_API_KEY = "tlg-api-key";
   /**
    * Holds the same string as COOKIE_SPOT, so spot-sid matches both constants whether it arrives
    * as a cookie name or as a header name.
    */
   public static final String HEADER_SID = "spot-sid";
   public static final String HEADER_VERSION = "tlg-app-ver";
   
   // ----------------------------------------------------
   // default values
   // Common
   public static final String DEFAULT_SERVER_HOST = "srv.vendor.example";
   public static final String DEFAULT_UPDATE_SITE = "http://update.vendor.example/updates/tds";
   public static final String DEFAULT_LOG_SERVLET = "http://lfs.vendor.example:8050/receivers/spot";
   public static final String DEFAULT_USER = "";
   public static final String DEFAULT_PWD = "";
   public static final String DEFAULT_LOG_SERVER_HOST = "lfs.vendor.example";
   /**
    * Lies within the 0 to 65535 range of a network port.
    */
   public static final int DEFAULT_LOG_SERVER_PORT = 55200;
   // Communication
   public static final int DEFAULT_READ_TIMEOUT = 30;
   public static final int DEFAULT_POLLING_RATE1 = 10;
   /**
    * Written as a product, which the compiler folds to 300.
    */
   public static final int DEFAULT_POLLING_RATE2 = 5 * 60;
   public static final int DEFAULT_COMM_ERRORS = 2;
   // Queries
   public static final int DEFAULT_MAX_QUERY = 65 * 1000;
   public static final int DEFAULT_MAX_REST_QUERY = 10 * 1000;
   // MDC keys
   public static final String MDC_USER = "user";
   public static final String MDC_SESSION_ID = "sessionID";
   public static final String MDC_TARGET_ID = "targetID";
   public static final double HOME_LATITUDE = 32.8773721;
   public static final double HOME_LONGITUDE = 35.0959113;

   /**
    * Returns true when the name equals one of the API-key, session cookie or session header
    * constants, ignoring case. The five constants hold only four distinct strings, because
    * COOKIE_SPOT and HEADER_SID are equal. Spot-SID and TLG-API-KEY both return true. Cookie
    * returns false, because only these specific names are matched and not the general cookie
    * header.
    */
   public static boolean isSensitiveHttpHeader(final String name) {
      // Needed because each check below calls equalsIgnoreCase on name itself, which would throw
      // NullPointerException on null. A null name is treated as not sensitive.
      if (name == null) {
         return false;
      }
      // The comparisons use the whole string, with no trimming or prefix matching, so tlg-api-key
      // with a trailing space or x-tlg-api-key returns false. The checks stop at the first match,
      // and their order does not change the result.
      return name.equalsIgnoreCase(CfgConstants.HEADER_API_KEY)
            || name.equalsIgnoreCase(CfgConstants.COOKIE_SPOT)
            || name.equalsIgnoreCase(CfgConstants.HEADER_SID)
            || name.equalsIgnoreCase(CfgConstants.COOKIE_ADMIN)
            || name.equalsIgnoreCase(CfgConstants.COOKIE_REST);
   }
}
