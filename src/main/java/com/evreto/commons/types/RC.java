package com.evreto.commons.types;

// Dream Server RC (Response Code) specification
public interface RC
{
	// OK
	public final static int OK = 0;
	
	// permanent errors
	public final static int INVALID_FORMAT = 101;
	public final static int INVALID_MODE = 102;
	public final static int INVALID_DATA = 103;
	public final static int INVALID_INDEX = 104;
	public final static int INVALID_ARGUMENT = 105;
	public final static int INVALID_COMMAND = 106;
	public final static int INVALID_STATUS = 107;
	/**
	 * 108 and 109 are unassigned; the permanent range jumps from 107 to 110.
	 */
	public final static int INVALID_PARAM = 110;
	public final static int INVALID_OPERATION = 111;
	
	// access errors
	public final static int ACCESS_DENIED = 1000;
	/**
	 * Access errors run 1000-1005, and each value must stay unique.
	 */
	public final static int ACCESS_CREDENITIALS = 1001;
	public final static int ACCESS_MULTIPLE = 1002;   // 1002 - multiple login not allowed
	public final static int ACCESS_AUTHORIZATION = 1003;  // 1003 - authorization failed or missing
	public final static int ACCESS_COOKIE = 1004; 		// 1004 - cookie expired or doesnt exist
	public final static int ACCESS_NOADMIN = 1005;		// 1005 - no admin !
	
	// query errors
    public static final int INVALID_RESPONSE = 1100;
    /**
     * Query errors run 1100-1109 and continue with 1110-1113 below.
     */
    public static final int NO_TARGET_CONNECTION = 1101;	
    public static final int NO_SERVER_CONNECTION = 1102;	
    public static final int SERVER_CONNECTION_REFUSED = 1103;
    public static final int PERMANENT_FAILUE = 1104;
    public static final int NO_OBJECT = 1105;
    public static final int INVALID_USER_INPUT = 1106;
    public static final int BAD_TARGET_CONNECTION = 1107;
    public static final int INVALID_SESSION = 1108;
    public static final int NETWORK_ERROR = 1109;
   
    // DB errors 
    public static final int DATABASE_ERROR = 1110;

    // file access errors
    public static final int FILES_ACCESS_ERROR = 1111;
    
    // Incompatible SW version
    public static final int COMPATIBILITY_ERROR = 1112;

    // Exported report result is too large
    public static final int REPORT_LIMIT_EXCEEDED = 1113;
    
    /**
     * Outside the numbered ranges; it equals the HTTP status code 429 Too Many Requests.
     */
    public static final int TOO_MANY_REQUESTS = 429;
}
