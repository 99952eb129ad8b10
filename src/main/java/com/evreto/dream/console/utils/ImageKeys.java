/*
 * Holds the string keys the console uses to ask for icons; each constant is a resource-style path,
 * and its prefix decides how it is read. Keys under /fonts/ name a glyph and then carry size and
 * RGB colour as dot-separated fields, so the same glyph can appear at another size or colour just
 * by changing those fields. Keys under /icons/ are plain image file paths with an extension and
 * carry no size or colour. Images takes these strings as its key or name argument, so a key must
 * match character for character. Many constants share one string and so give the same icon.
 */
package com.evreto.dream.console.utils;

/**
 * Fields in an interface are implicitly public static final, so the modifiers below are redundant,
 * and a class that implements ImageKeys can use the names unqualified. Each value is a
 * compile-time constant, so Java inlines it into every class that reads it; after changing a
 * string, recompile those callers or they keep the old text.
 */
public interface ImageKeys {

	// Font icon keys: name.size.red.green.blue
	public static final	String HOME		   		="/fonts/fa-home.16.90.90.90";
	public static final	String MONITORING   	="/fonts/fa-desktop.16.90.90.90";
	public static final	String PLANNING     	="/fonts/fa-calendar.16.90.90.90";
	public static final	String ANALYSIS    		="/fonts/fa-area-chart.16.90.90.90";
	public static final	String CONFIG   	    ="/fonts/fa-gears.16.90.90.90";
	/**
	 * Glyph names in this file start with one of three prefixes, fa-, ion4- or wi-; the prefix is
	 * part of the name field, so keep it when editing a key.
	 */
	public static final	String TOOLS   	        ="/fonts/ion4-ios-construct.16.90.90.90";  
	
	public static final	String MORE   	        ="/fonts/fa-ellipsis-h.16.90.90.90";

	public static final	String PAUSE	        ="/fonts/fa-pause-circle-o.16.90.90.90";
	public static final	String RESUME	        ="/fonts/fa-play-circle-o.16.90.90.90";
	/**
	 * LEAKGREEN and LEAKBLUE share the glyph fa-tint and differ only in the colour fields, 0.255.0
	 * against 0.0.255; IRRIGATION uses the same glyph in the usual grey.
	 */
	public static final	String LEAKGREEN	    ="/fonts/fa-tint.16.0.255.0";
	public static final	String LEAKBLUE	        ="/fonts/fa-tint.16.0.0.255";

	public static final	String BOOKMARK	         ="/fonts/fa-bookmark.16.90.90.90";
	public static final	String ACK	             ="/fonts/fa-check.16.90.90.90";
	public static final	String TOOLTIP	         ="/fonts/fa-comment.16.90.90.90";
	public static final	String ARRANGE	         ="/fonts/ion4-ios-apps.16.90.90.90";
	
	public static final	String LINK	             ="/fonts/fa-link.16.90.90.90";
	public static final	String LOCK	             ="/fonts/fa-lock.16.90.90.90";

	public static final	String REFRESH	         ="/fonts/fa-refresh.16.90.90.90";
	public static final	String DEBUG	         ="/fonts/fa-bug.16.90.90.90";	
	public static final	String HELP	             ="/fonts/fa-info-circle.16.90.90.90";
	
	public static final	String ADD	             ="/fonts/fa-plus.16.90.90.90";
	public static final	String DELETE	         ="/fonts/fa-trash-o.16.90.90.90";
	public static final	String CANCEL	         ="/fonts/fa-remove.16.90.90.90";
	public static final	String EDIT	             ="/fonts/fa-edit.16.90.90.90";
	
	public static final	String OPEN	             ="/fonts/fa-folder-open-o.16.90.90.90";
	/**
	 * PACKCOLUMNS and ARRH hold exactly the same string, so both give one icon.
	 */
	public static final	String PACKCOLUMNS 	     ="/fonts/fa-arrows-h.16.90.90.90";
	public static final	String EXPAND	         ="/fonts/fa-plus-square-o.16.90.90.90";
	public static final	String COLLAPSE	         ="/fonts/fa-minus-square-o.16.90.90.90";
	public static final	String COPY	             ="/fonts/fa-clone.16.90.90.90";


	public static final	String PREFS	         ="/fonts/fa-book.16.90.90.90";
	public static final	String SAVE	             ="/fonts/fa-save.16.90.90.90";	
	public static final	String UNDO  	         ="/fonts/fa-undo.16.90.90.90";	
	public static final	String REDO  	         ="/fonts/fa-rotate-right.16.90.90.90";	
	
	/**
	 * Identical to PACKCOLUMNS, so changing one of them without the other splits the two icons.
	 */
	public static final	String ARRH  	         ="/fonts/fa-arrows-h.16.90.90.90";	
	public static final	String ARRV  	         ="/fonts/fa-arrows-v.16.90.90.90";	
	public static final	String CASCADE	         ="/fonts/fa-window-restore.16.90.90.90";	
	public static final	String RESTORE	         ="/fonts/fa-window-maximize.16.90.90.90";	

	public static final	String FILL  	         ="/fonts/ion4-ios-color-fill.16.90.90.90";	
	public static final	String FOREGROUND	     ="/fonts/fa-paint-brush.16.90.90.90";	
	public static final	String FONT	        	 ="/fonts/fa-font.16.90.90.90";	

	public static final	String PENCIL	         ="/fonts/fa-pencil.16.90.90.90";	

	public static final	String STATUS	   	     ="/fonts/fa-flag-checkered.16.90.90.90";
	
	public static final	String IO	             ="/fonts/ion4-ios-git-compare.16.90.90.90";

	public static final	String WEATHER	         ="/fonts/ion4-ios-partly-sunny.16.90.90.90";

	public static final	String MYDEVICES	     ="/fonts/fa-hdd-o.16.90.90.90";
	public static final	String MAP	             ="/fonts/fa-map-marker.16.90.90.90";
	public static final	String LOCATION	         ="/fonts/fa-location-arrow.16.90.90.90";
	public static final	String IRRIGATION	     ="/fonts/fa-tint.16.90.90.90";					

	public static final	String EVAPORATION	     ="/fonts/ion4-ios-cloud-upload.16.90.90.90";

	public static final	String UP   	         ="/fonts/fa-arrow-up.16.90.90.90";	
	public static final	String RIGHT  	         ="/fonts/fa-arrow-right.16.90.90.90";	
	public static final	String LEFT   	         ="/fonts/fa-arrow-left.16.90.90.90";	
	public static final	String DOWN   	         ="/fonts/fa-arrow-down.16.90.90.90";	

	/**
	 * START is the same string as RESUME, so both show the same glyph.
	 */
	public static final	String START  	         ="/fonts/fa-play-circle-o.16.90.90.90";		
	public static final	String RUN  		 	 ="/fonts/fa-play.16.90.90.90";		
	/**
	 * 255.0.0 makes this glyph pure red; ERROR, ALARM_ON and ATTENTION use the same colour fields.
	 */
	public static final	String STOP  		 	 ="/fonts/fa-stop.16.255.0.0";		

	public static final	String VALVEGROUP  		 ="/fonts/fa-sliders.16.90.90.90";	

	public static final	String LIBS  			 ="/fonts/fa-suitcase.16.90.90.90";	

	public static final	String CONDLIB  		 ="/fonts/fa-dot-circle-o.16.90.90.90";	
	public static final	String PROGLIB  		 ="/fonts/fa-thumb-tack.16.90.90.90";	

	public static final	String RADIATIONS  		 ="/fonts/wi-day-sunny.16.90.90.90";
	
	public static final	String FERTLIB  		 ="/fonts/fa-leaf.16.90.90.90";
	
	public static final	String FERTLIMITS  		 ="/fonts/fa-bookmark-o.16.90.90.90";
	
	/**
	 * ALARM and ALARM_OFF are identical strings; ALARM_ON differs in both glyph (fa-bell rather
	 * than fa-bell-o) and colour (255.0.0).
	 */
	public static final	String ALARM  			 ="/fonts/fa-bell-o.16.90.90.90";
	public static final	String ALARM_ON  		 ="/fonts/fa-bell.16.255.0.0";
	public static final	String ALARM_OFF  		 ="/fonts/fa-bell-o.16.90.90.90";

	public static final	String EVENTS   		 ="/fonts/fa-navicon.16.90.90.90";
	
	public static final	String TELNET   		 ="/fonts/fa-terminal.16.90.90.90";
	
	public static final	String PROJECT  		 ="/fonts/fa-vcard-o.16.90.90.90";	

	public static final	String REPORTS  		 ="/fonts/wi-humidity.16.90.90.90";	
	/**
	 * REPORT is the same string as ARRANGE, while REPORTS uses an unrelated glyph.
	 */
	public static final	String REPORT  		     ="/fonts/ion4-ios-apps.16.90.90.90";		
	
	/**
	 * DASHBOARD and GRID hold the same key.
	 */
	public static final	String DASHBOARD  		 ="/fonts/fa-th.16.90.90.90";	
	public static final	String GRID  		     ="/fonts/fa-th.16.90.90.90";		

	public static final	String CONSUMPTIONS  	 ="/fonts/fa-bar-chart.16.90.90.90";		
	
	public static final	String WATERBALANCE  	 ="/fonts/fa-balance-scale.16.90.90.90";		
	
	/**
	 * Same string as PLANNING.
	 */
	public static final	String ILOG   	 		 ="/fonts/fa-calendar.16.90.90.90";	
	
	/**
	 * Same string as DEBUG.
	 */
	public static final	String RAWDATA  		 ="/fonts/fa-bug.16.90.90.90";	
	
	public static final	String CONSTANT   		 ="/fonts/fa-tasks.16.90.90.90";	

	public static final	String DEALER  	     	 ="/fonts/fa-user-circle-o.16.90.90.90";	
	public static final	String SYSTEM  	     	 ="/fonts/fa-wrench.16.90.90.90";	
	public static final	String NAMES  	     	 ="/fonts/fa-tags.16.90.90.90";	
	
	/**
	 * Same string as MAP.
	 */
	public static final	String GIS  	     	 ="/fonts/fa-map-marker.16.90.90.90";		

	public static final	String MAXIMIZE  	     ="/fonts/ion4-ios-expand.16.90.90.90";	

	public static final	String USERS   	     	 ="/fonts/ion4-ios-contacts.16.90.90.90";	
	public static final	String USER   	     	 ="/fonts/ion4-ios-contact.16.90.90.90";	
	/**
	 * Same glyph as USER but with colour 180.180.180, a lighter grey than the usual 90.90.90.
	 */
	public static final	String USEROFF   	     ="/fonts/ion4-ios-contact.16.180.180.180";	

	public static final	String CONNECTION  			="/fonts/fa-plug.16.90.90.90";	
	public static final	String DISCONNECTION  		="/fonts/fa-chain-broken.16.90.90.90";


	public static final	String WARN  	     	 ="/fonts/fa-warning.16.90.90.90";			

	/**
	 * INFORMATION uses fa-info, while INFO is fa-info-circle and so matches HELP exactly.
	 */
	public static final	String INFORMATION  	 ="/fonts/fa-info.16.90.90.90";			
	public static final	String INFO             ="/fonts/fa-info-circle.16.90.90.90";			

	public static final	String ERROR  	     	 ="/fonts/fa-exclamation-circle.16.255.0.0";			

	public static final	String OPTION  	     ="/fonts/fa-toggle-down.16.90.90.90";	 			

	public static final	String CLOSE  	     ="/fonts/fa-close.16.90.90.90";	 			
	public static final	String CLEAR  	     ="/fonts/fa-eraser.16.90.90.90";		
	
	public static final	String DATABASE  	     ="/fonts/fa-database.16.90.90.90";	
	
	public static final	String SEARCH  	     	 ="/fonts/fa-search.16.90.90.90"; 

	public static final	String CLOCK  	     	 ="/fonts/fa-clock-o.16.90.90.90"; 

	public static final	String SETUP  	     	 ="/fonts/fa-cog.16.90.90.90"; 

	public static final	String CONSOLE  	     ="/fonts/fa-laptop.16.90.90.90"; 

	public static final	String PICTURE  	     ="/fonts/fa-picture-o.16.90.90.90"; 

	public static final	String SUPPORT  	     ="/fonts/fa-bullhorn.16.90.90.90"; 

	public static final	String UPDATES  	     ="/fonts/fa-history.16.90.90.90";  
	

	public static final	String ACCUMULATION  	 ="/fonts/ion4-ios-flask.16.90.90.90";  

	public static final	String TARGET  	     ="/fonts/fa-bullseye.16.90.90.90";  

	public static final	String EXPORT  	     ="/fonts/fa-external-link.16.90.90.90";  
	
	public static final	String THUMBSUP  	     ="/fonts/fa-thumbs-o-up.16.90.90.90";  

	public static final	String IMPORT  	     ="/fonts/fa-download.16.90.90.90";  
	
	public static final	String DOWNLOAD  	 ="/fonts/fa-cloud-download.16.90.90.90";  
	
	/**
	 * Same string as LEAKBLUE: fa-tint, size 16, colour 0.0.255.
	 */
	public static final	String WATER  	     ="/fonts/fa-tint.16.0.0.255";  

	public static final	String CONSUMER  	 ="/fonts/ion4-ios-water.16.90.90.90";  

	/**
	 * Green through its colour fields 0.255.0, the same colour as LEAKGREEN but with a different
	 * glyph.
	 */
	public static final	String FERTIGATION  	 ="/fonts/wi-raindrops.16.0.255.0";  

	public static final	String FERTILIZATION     ="/fonts/fa-pagelines.16.90.90.90";  
		
	public static final	String FROST  	     ="/fonts/fa-snowflake-o.16.90.90.90";  

	public static final	String RAIN  	     ="/fonts/ion4-md-rainy.16.90.90.90";  

	public static final	String SUN  	     ="/fonts/ion4-ios-sunny.16.90.90.90";  

	public static final	String FAVORITES  	 ="/fonts/fa-star.16.90.90.90";  

	public static final	String REPORT_TEMPLATE ="/fonts/fa-file-zip-o.16.90.90.90";  

	public static final	String ATTENTION  	 ="/fonts/fa-exclamation-triangle.16.255.0.0";  

	public static final	String FLAG  	     ="/fonts/fa-flag.16.90.90.90";  

	public static final	String SEND  	     ="/fonts/fa-send.16.90.90.90";  

	public static final	String WIZARD  	     ="/fonts/ion4-ios-color-wand.16.90.90.90";  

	/**
	 * Same string as FOREGROUND.
	 */
	public static final	String IMAGEMAKER  	 ="/fonts/fa-paint-brush.16.90.90.90";  

	public static final	String HIDE  	     ="/fonts/fa-eye-slash.16.90.90.90";  

	public static final	String WATERSOURCE	 ="/fonts/ion4-ios-radio-button-on.16.90.90.90";  

	/**
	 * PUMP, FERT, DS, BOOSTER and AGITATOR all hold the string "/fonts/fa-sign-out.16.90.90.90",
	 * so these five show one icon.
	 */
	public static final	String PUMP  	     ="/fonts/fa-sign-out.16.90.90.90";  

	public static final	String BATTERY  	 ="/fonts/fa-battery-4.16.90.90.90";  

	public static final	String CONTACT  	 ="/fonts/ion4-ios-git-pull-request.16.90.90.90";  

	public static final	String SENSOR  		 ="/fonts/ion4-ios-pulse.16.90.90.90";  

	public static final	String RTU  		 ="/fonts/ion4-ios-radio.16.90.90.90";  

	public static final	String WATERMETER  	 ="/fonts/wi-barometer.16.90.90.90";  

	/**
	 * Same string as WATERMETER.
	 */
	public static final	String VWM  	  	 ="/fonts/wi-barometer.16.90.90.90";  

	/**
	 * Same glyph as CLOCK and PM, set apart only by colour 0.100.0, a darker green than the
	 * 0.255.0 used elsewhere.
	 */
	public static final	String FERTMETER  	 ="/fonts/fa-clock-o.16.0.100.0";  

	public static final	String CROP  		 ="/fonts/ion4-ios-nutrition.16.90.90.90";  

	public static final	String PLOT  	     ="/fonts/fa-object-ungroup.16.90.90.90";  

	public static final	String FERTRECIPE  	 ="/fonts/fa-flask.16.90.90.90";  

	/**
	 * Same string as CONDLIB.
	 */
	public static final	String CONDITION  	 ="/fonts/fa-dot-circle-o.16.90.90.90";  

	public static final	String PROGRAM  	 ="/fonts/ion4-ios-color-filter.16.90.90.90";  

	public static final	String SATELLITE  	 ="/fonts/ion4-ios-link.16.90.90.90";  

	public static final	String FILTERSITE    ="/fonts/ion4-ios-today.16.90.90.90";  

	/**
	 * Same string as FILTERSITE.
	 */
	public static final	String FERTSITE      ="/fonts/ion4-ios-today.16.90.90.90";  

	public static final	String FILTER        ="/fonts/fa-filter.16.90.90.90";  

	public static final	String FERT    		 ="/fonts/fa-sign-out.16.90.90.90";  

	public static final	String INTERFACE    ="/fonts/fa-usb.16.90.90.90";  

	public static final	String AOUT         ="/fonts/wi-small-craft-advisory.16.90.90.90";  

	public static final	String LINE       	="/fonts/ion4-ios-reorder.16.90.90.90";  

	public static final	String VALVE       	="/fonts/wi-raindrop.16.90.90.90";  

	/**
	 * Size field 18 here, where every other font key in this file uses 16; the glyph fa-tint is
	 * the same as IRRIGATION's.
	 */
	public static final	String MV           ="/fonts/fa-tint.18.90.90.90";  

	public static final	String DS        	="/fonts/fa-sign-out.16.90.90.90";  
	
	public static final	String BOOSTER        	="/fonts/fa-sign-out.16.90.90.90";  

	public static final	String AGITATOR     ="/fonts/fa-sign-out.16.90.90.90";  

	public static final	String PM           ="/fonts/fa-clock-o.16.90.90.90";  

	public static final	String DP           ="/fonts/ion4-ios-timer.16.90.90.90";  

	public static final	String PIPE         ="/fonts/ion4-ios-git-branch.16.90.90.90";  

	public static final	String POLYGON      ="/fonts/ion4-ios-qr-scanner.16.90.90.90";  

	public static final	String OBJECTSITE	 ="/fonts/ion4-ios-keypad.16.90.90.90";   

	public static final	String DAVIS	   	 ="/fonts/wi-day-hail.16.90.90.90"; 
	
	public static final	String GAUGE	   	 ="/fonts/fa-dashboard.16.90.90.90";  



	/**
	 * Icon Keys
	 */
	public static final	String ANIM 	         ="/icons/anim.gif";
	/**
	 * The red leak marker is an image file, unlike LEAKGREEN and LEAKBLUE above, which are font
	 * keys with colour fields.
	 */
	public static final	String LEAKRED 	         ="/icons/leak-red.png";

	public static final	String LOGO_SMALL        ="/icons/logo32.png";
	public static final	String LOGO_SMALL_BW     ="/icons/logo32.bw.png";
	public static final	String LOGO_BIG 	     ="/icons/logo.png";

	public static final	String PESSL16 	     ="/icons/pessl-16.png";
	public static final	String SPLASH  	     ="/icons/splash.png";
	public static final	String SPLASH2  	     ="/icons/splash2.png";
	
	/**
	 * The number in each constant name matches the number in its file name, so pick DREAM16,
	 * DREAM32 or DREAM64 (and likewise the SAPIR keys) by that number.
	 */
	public static final	String DREAM16  	     ="/icons/dream-16.png";
	public static final	String DREAM32  	     ="/icons/dream-32.png";
	public static final	String DREAM64  	     ="/icons/dream-64.png";
	
	public static final	String SAPIR16  	     ="/icons/sapir-16.png";
	public static final	String SAPIR32  	     ="/icons/sapir-32.png";
	public static final	String SAPIR64  	     ="/icons/sapir-64.png";
	
	
	// ==========================
	//    Flag icons
	// ==========================
	public static final	String ENGLAND        ="/icons/flag_great_britain.png";
	/**
	 * Each flag constant points to a flag_ file; the names need not match, since ENGLAND points at
	 * flag_great_britain.png.
	 */
	public static final	String GERMANY        ="/icons/flag_germany.png";
	public static final	String FRANCE         ="/icons/flag_france.png";
	public static final	String CHINA          ="/icons/flag_china.png";
	public static final	String GREECE         ="/icons/flag_greece.png";
	public static final	String ISRAEL         ="/icons/flag_israel.png";
	public static final	String ITALY          ="/icons/flag_italy.png";
	public static final	String PORTUGAL       ="/icons/flag_portugal.png";
	public static final	String TURKEY         ="/icons/flag_turkey.png";
	public static final	String SPAIN          ="/icons/flag_spain.png";
	public static final	String RUSSIA         ="/icons/flag_russia.png";
	public static final	String JAPAN          ="/icons/flag_japan.png";
	public static final	String ARABIC         ="/icons/flag_arabic.png";
	public static final	String GEORGIA        ="/icons/flag_georgia.png";
	public static final	String NETHERLANDS    ="/icons/flag_netherlands.png";
	
}
