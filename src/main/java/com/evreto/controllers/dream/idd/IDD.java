/*
 * Gathers integer ids and request strings into separate groups: command ids, container ids for
 * object kinds, and one group of property ids per container kind. It also builds five index
 * strings from two of those groups and lists the request names as plain strings. No state is kept
 * and nothing runs except the one-time formatting of the index strings when the interface is
 * initialized. Container ids and property ids are separate number spaces. Property ids start over
 * near 100 in almost every group, so a property id names a property only together with its
 * container; 100 is CARD_TYPE among card properties and LINE_SECOND_INDEX among line properties.
 */
package com.evreto.controllers.dream.idd;

/**
 * Every field of an interface is implicitly public, static and final, so each name here is a
 * constant reachable as IDD.NAME or unqualified inside any implementing class. All int fields and
 * the RQ_ strings are compile-time constants, which the compiler copies into each class that reads
 * them. A changed value therefore reaches only the classes recompiled afterwards.
 */
public interface IDD {
    //
    // Command Ids
    //
    static final int CMD_PROGRAM_START = 1;
    /**
     * Command ids fall into two blocks, 1 to 19 and 1000 to 1002, and 7 and 8 carry no name. A
     * switch over these values has no case for 7 or 8, and they fall to its default.
     */
    static final int CMD_PROGRAM_STOP = 2;
    static final int CMD_FREEZE = 3;
    static final int CMD_RELEASE = 4;
    static final int CMD_FLUSH_START = 5;
    static final int CMD_FLUSH_STOP = 6;
    /**
     * The first block resumes at 9 after the unassigned 7 and 8, and continues without gaps up to
     * CMD_CANCEL_ERROR at 19.
     */
    static final int CMD_OUTPUT_OPEN = 9;
    static final int CMD_OUTPUT_CLOSE = 10;
    static final int CMD_SYSTEM_TIME = 11;
    static final int CMD_CANCEL_ALARM = 12;
    static final int CMD_OBJECT_CREATE = 13;
    static final int CMD_OBJECT_DELETE = 14;
    static final int CMD_RESET_ACCUMULATIONS = 15;
    static final int CMD_SKIP = 16;
    static final int CMD_RELEASE_TERMINATE = 17;
    static final int CMD_RF_TEST = 18;
    static final int CMD_CANCEL_ERROR = 19;
    /**
     * The 1000 block reuses numbers found in other groups: 1000 is also CONTAINER_CROP,
     * DREAM_ALARM_SUBSCRIPTION and DP_CURRENT. A value read with no record of its group cannot be
     * matched back to a single name.
     */
    static final int CMD_SYNC = 1000;
    static final int CMD_OPEN_OUTPUT_FOR = 1001;
    static final int CMD_TELNET_SMS_CALLBACK = 1002;

    /* Dealer containers */
    static final int OFFSET = 100;
    /**
     * Container ids start with ROOT at 0 and DEVICE at 1, and 2 and 3 are unassigned. OFFSET sits
     * in this block but is not a container id. Its value 100 equals DREAM_DEALER_GROUPS and the
     * first id of most property groups further down.
     */
    static final int CONTAINER_ROOT = 0;
    /**
     * CONTAINER_DEVICE is the container number built into every DREAM_*_INDEX string below, so
     * changing it changes all five of them.
     */
    static final int CONTAINER_DEVICE = 1;
    static final int CONTAINER_LINE = 4;
    static final int CONTAINER_MV = 5;
    static final int CONTAINER_WM = 6;
    static final int CONTAINER_SRC = 7;
    static final int CONTAINER_PUMP = 8;
    static final int CONTAINER_SRC_PROG = 9;
    static final int CONTAINER_STAGE = 10;

    /**
     * Ids 11 to 15 run without gaps. Their names match the VALVE_, FILTERSITE_, FILTER_, DS_ and
     * DP_ property groups further down, and that name match is the only link between them in this
     * interface.
     */
    static final int CONTAINER_VALVE = 11;
    static final int CONTAINER_FILTERSITE = 12;
    static final int CONTAINER_FILTER = 13;
    static final int CONTAINER_DS = 14;
    static final int CONTAINER_DP = 15;

    /**
     * Ids 16 to 23 run without gaps. Their names line up with the FERTSITE_, FERT_, FM_, BOOSTER_,
     * AGITATOR_, ECPH_, PM_ and FSET_ property prefixes, though the groups below do not appear in
     * this order.
     */
    static final int CONTAINER_FERTSITE = 16;
    static final int CONTAINER_FERT = 17;
    static final int CONTAINER_FM = 18;
    static final int CONTAINER_BOOST = 19;
    static final int CONTAINER_AGIT = 20;
    static final int CONTAINER_ECPH = 21;
    static final int CONTAINER_PM = 22;
    static final int CONTAINER_FSET = 23;

    static final int CONTAINER_GROUP = 24;

    static final int CONTAINER_VWM = 25;
    static final int CONTAINER_CARD = 26;
    static final int CONTAINER_CONDITION = 27;
    static final int CONTAINER_SATTELITE = 28;
    static final int CONTAINER_AOUT = 29;
    static final int CONTAINER_REPORT = 30;
    static final int CONTAINER_ANALOG = 31;
    static final int CONTAINER_PROGRAM = 32;
    static final int CONTAINER_SEQUENCE = 33;
    static final int CONTAINER_DAVIS = 34;
    static final int CONTAINER_CONTACT = 35;
    static final int CONTAINER_USER = 36;
    static final int CONTAINER_BATTERY = 37;
    /**
     * After BATTERY at 37 the ids jump: 38 to 42 and 44 carry no name, and numbering then resumes
     * at 43 and 45.
     */
    static final int CONTAINER_RSET = 43;
    static final int CONTAINER_RTU = 45;
    static final int CONTAINER_ALARM = 46;
    static final int CONTAINER_DRAINAGESITE = 47;
    static final int CONTAINER_INFLUENCE = 48;
    static final int CONTAINER_AVALUE = 49;
    static final int CONTAINER_MODBUS = 50;
    static final int CONTAINER_PLUGIN = 51;
    static final int CONTAINER_MODBUSDEV = 52;

    /**
     * A second block starts at 1000 and runs to 1007. Numbers 53 to 999 carry no container name,
     * so a lookup table sized by the largest id would need more than 1000 slots.
     */
    static final int CONTAINER_CROP = 1000;
    static final int CONTAINER_PLOT = 1001;
    static final int CONTAINER_SENSOR_SITE = 1002;
    static final int CONTAINER_FERT_RECIPE = 1003;
    static final int CONTAINER_PIPE = 1004;
    static final int CONTAINER_POLYGON = 1005;
    static final int CONTAINER_MODEM = 1006;
    static final int CONTAINER_BAG = 1007;
    /* end of Dealer containers */

    /* Dealer properties */
    static final int DREAM_DEALER_GROUPS = 100;
    /**
     * Device-level property ids run from 100 to 139 without gaps, then jump to 146. The bulk of
     * the group then continues from 150 to 304 with scattered holes, and the last two ids sit at
     * 1000 and 1001.
     */
    static final int DREAM_DEALER_PROGS = 101;
    static final int DREAM_DEALER_WATER_JOBS = 102;
    static final int DREAM_DEALER_FERT_JOBS = 103;
    static final int DREAM_REPORTS = 104;
    static final int DREAM_TOTAL_LINES = 105;
    static final int DREAM_TOTAL_PUMPS = 106;
    static final int DREAM_TOTAL_FERTSITES = 107;
    static final int DREAM_TOTAL_VALVES = 108;
    static final int DREAM_TOTAL_FERTS = 109;
    static final int DREAM_TOTAL_MAIN_VALVES = 110;
    static final int DREAM_TOTAL_FILTERSITES = 111;
    static final int DREAM_TOTAL_FILTERS = 112;
    static final int DREAM_TOTAL_CONTACTS = 113;
    static final int DREAM_TOTAL_SATELLITES = 114;
    static final int DREAM_TOTAL_WATERMETERS = 115;
    static final int DREAM_TOTAL_FERTMETERS = 116;
    static final int DREAM_TOTAL_PRESSMETERS = 117;
    static final int DREAM_TOTAL_BOOSTERS = 118;
    static final int DREAM_TOTAL_WATERSOURCES = 119;
    static final int DREAM_TOTAL_CARDS = 120;
    static final int DREAM_TOTAL_DPS = 121;
    static final int DREAM_TOTAL_DS = 122;
    static final int DREAM_TOTAL_CONDITIONS = 123;
    static final int DREAM_TOTAL_ALARMS = 124;
    static final int DREAM_TOTAL_VWM = 125;
    static final int DREAM_TOTAL_SRC_PROGRAMS = 126;
    static final int DREAM_TOTAL_ANALOG_INPUTS = 127;
    static final int DREAM_TOTAL_ANALOG_OUTPUTS = 128;
    static final int DREAM_TOTAL_FERT_SETS = 129;
    static final int DREAM_TOTAL_GEN_OUTS = 130;
    static final int DREAM_TOTAL_AGITATORS = 131;
    static final int DREAM_MAX_LINK_CELLS = 132;
    static final int DREAM_TOTAL_AVALUES = 133;
    static final int DREAM_TOTAL_MODBUSES = 134;
    static final int DREAM_VWM_SIZE = 135;
    static final int DREAM_TOTAL_ECPH_UNITS = 136;
    static final int DREAM_TOTAL_SMS_RECIPEINTS = 137;
    static final int DREAM_TOTAL_WEATHER_STATIONS = 138;
    static final int DREAM_TOTAL_RSETS = 139;
    /**
     * 140 to 145 and 147 to 149 have no name. Numbering resumes with DREAM_CYCLES at 150.
     */
    static final int DREAM_TOTAL_MODBUSDEVS = 146;
    static final int DREAM_CYCLES = 150;
    static final int DREAM_PRIORITY = 151;
    static final int DREAM_CONDITIONS = 152;
    static final int DREAM_UNNAMED_GROUPS = 153;
    static final int DREAM_NAMED_GROUPS = 154;
    static final int DREAM_TOGETHER = 155;
    static final int DREAM_DOSAGE_PER_AREA = 156;
    static final int DREAM_EVAPORATION_ENABLED = 157;
    static final int DREAM_SPECIAL_WATER = 158;
    static final int DREAM_SAME_VALVE = 159;
    static final int DREAM_FERT_SETS = 160;
    static final int DREAM_FERT_LIMITS = 161;
    static final int DREAM_PARALLEL_PROG = 162;
    static final int DREAM_HALT_FLOW = 163;
    static final int DREAM_DP_FILL_CONTROL = 164;
    static final int DREAM_FROST_PROTECTION = 165;
    static final int DREAM_RAIN_DELAY = 166;
    static final int DREAM_ALARM_SOUND = 167;
    static final int DREAM_GRADUAL_DELAY = 168;
    static final int DREAM_LOCAL_FERT_VV = 169;
    static final int DREAM_LOCALFERT_TT = 170;
    static final int DREAM_LOCAL_FERT_TV = 171;
    static final int DREAM_LOCAL_FERT_VT = 172;
    static final int DREAM_LOCAL_FERT_PROP = 173;
    static final int DREAM_LOCAL_FERT_TBULK = 174;
    static final int DREAM_LOCAL_FERT_VBULK = 175;
    static final int DREAM_CENTRAL_FERT_VV = 176;
    static final int DREAM_CENTRAL_FERT_TT = 177;
    static final int DREAM_CENTRAL_FERT_TV = 178;
    static final int DREAM_CENTRAL_FERT_VT = 179;
    static final int DREAM_CENTRAL_FERT_PROP = 180;
    static final int DREAM_CENTRAL_FERT_TBULK = 181;
    static final int DREAM_CENTRAL_FERT_VBULK = 182;
    static final int DREAM_AGITATOR_MODE = 183;
    static final int DREAM_AGITATOR_ON = 184;
    static final int DREAM_AGITATOR_OFF = 185;
    static final int DREAM_WATER_PULSE_BEFORE = 186;
    /**
     * 187 is skipped just before this id. A separate DREAM_RESET_TIME2 exists at 246, and
     * DREAM_RESET_TIME_INDEX is built from that one, not from 188.
     */
    static final int DREAM_RESET_TIME = 188;
    static final int DREAM_NO_PRESS_DELAY = 189;
    static final int DREAM_FERT_LEAK_LIMIT = 190;
    static final int DREAM_COMMON_FACTOR = 191;
    static final int DREAM_MIN_FLOW_DIVIATION = 192;
    static final int DREAM_MAX_FLOW_DIVIATION = 193;
    static final int DREAM_FILL_TIME = 194;
    static final int DREAM_USA_UNITS = 195;
    static final int DREAM_VERSION = 196;
    static final int DREAM_REVISION = 197;
    /**
     * DREAM_CONFIG_TIME at 245 is a different id from this one, and DREAM_CONFIG_TIME_INDEX is
     * formatted from 245.
     */
    static final int DREAM_LAST_CONF_TIME = 198;
    static final int DREAM_EVAPORATION = 199;
    static final int DREAM_NOM_FLOW_DEFAULT = 200;
    static final int DREAM_LOGGER_SAMPLING = 201;
    static final int DREAM_DREAM_NAME = 202;
    static final int DREAM_SOURCE_SEQ_OPTION = 203;
    /**
     * Numbering jumps from 203 to 210, leaving 204 to 209 without a name. DREAM_CURR_TIME_INDEX
     * embeds this id, giving "1:0.210:0".
     */
    static final int DREAM_CURRENT_TIME = 210;
    static final int DREAM_BATTERY_VOLTAGE = 211;
    static final int DREAM_ALARM_FROZEN = 212;
    /**
     * The DREAM_ALARM_ ids form an unbroken run from DREAM_ALARM_FROZEN at 212 to
     * DREAM_ALARM_FROST at 235. DREAM_ALARM_DEAD_VALVE (257) and DREAM_ALARM_SUBSCRIPTION (1000)
     * share the prefix but lie outside it, so a range test of 212 to 235 misses both.
     */
    static final int DREAM_ALARM_LOWBATT = 213;
    static final int DREAM_ALARM_SHORT_CIRCUIT = 214;
    static final int DREAM_ALARM_COMM_PEREPH = 215;
    static final int DREAM_ALARM_COMM_RTU = 216;
    static final int DREAM_ALARM_NO_PRESSURE = 217;
    static final int DREAM_ALARM_WATER_BURST = 218;
    static final int DREAM_ALARM_FERT_BURST = 219;
    static final int DREAM_ALARM_DP_LOOP = 220;
    static final int DREAM_ALARM_NO_FERT = 221;
    static final int DREAM_ALARM_HIGHFLOW = 222;
    static final int DREAM_ALARM_LOWFLOW = 223;
    static final int DREAM_ALARM_RTU_OVERLOAD = 224;
    static final int DREAM_ALARM_NO_PC = 225;
    static final int DREAM_ALARM_NO_PERIPH_AC = 226;
    static final int DREAM_ALARM_NET_PROTECT = 227;
    static final int DREAM_ALARM_WRONG_PERIPH = 228;
    static final int DREAM_ALARM_EC = 229;
    static final int DREAM_ALARM_PH = 230;
    static final int DREAM_ALARM_ECPH = 231;
    static final int DREAM_ALARM_RPT_FLOW = 232;
    static final int DREAM_ALARM_RTU_LOWBATT = 233;
    static final int DREAM_ALARM_RAIN_DELAY = 234;
    static final int DREAM_ALARM_FROST = 235;
    /**
     * Numbering continues without gaps after the alarm run, from 236 up to 276.
     */
    static final int DREAM_DOSAGE_MODE = 236;
    static final int DREAM_AREA_UNITS = 237;
    static final int DREAM_PROGRAM_STOP_TIME = 238;
    static final int DREAM_PUMP_FAIL_DETECT = 239;
    static final int DREAM_SMS_ENABLED = 240;
    static final int DREAM_SMS_OFF_PERIOD = 241;
    static final int DREAM_MODEM_STATE = 242;
    static final int DREAM_LOG_RATE_BAT = 243;
    static final int DREAM_LOG_RATE_ACC = 244;
    /**
     * DREAM_CONFIG_TIME_INDEX is built from this id (245), which gives "1:0.245:0".
     */
    static final int DREAM_CONFIG_TIME = 245;
    /**
     * DREAM_RESET_TIME_INDEX is built from this id (246), which gives "1:0.246:0".
     */
    static final int DREAM_RESET_TIME2 = 246;
    static final int DREAM_RLIST_CURR_DAY = 247;
    static final int DREAM_RLIST_SIZE = 248;
    /**
     * DREAM_SERIAL_NUMBER_INDEX is built from this id (249), which gives "1:0.249:0".
     */
    static final int DREAM_SERIAL_NUMBER = 249;
    static final int DREAM_DEFAULT_FERT_MODE = 250;
    static final int DREAM_SYSTEM_LANG = 251;
    /**
     * DREAM_TZ_INDEX is built from this id (252), which gives "1:0.252:0".
     */
    static final int DREAM_TIME_ZONE = 252;
    static final int DREAM_LONG_GROUPS = 253;
    static final int DREAM_SHOW_IO_COMM_ERRORS = 254;
    static final int DREAM_SEQUENTIAL_FERT = 255;
    static final int DREAM_VALVE_CTRL_DELAY = 256;
    /**
     * This id shares the DREAM_ALARM_ prefix but sits apart from the 212 to 235 run, between two
     * unrelated ids.
     */
    static final int DREAM_ALARM_DEAD_VALVE = 257;
    static final int DREAM_VALVE_CTRL_ENABLED = 258;
    static final int DREAM_ACC_RADIATION_ENABLED = 259;
    static final int DREAM_RADIATION_LOG_PERIOD = 260;
    static final int DREAM_WATER_ACC_UNITS = 261;
    static final int DREAM_LOG_HYST = 262;
    static final int DREAM_COMM_LOG_ENABLED = 263;
    static final int DREAM_APP_TYPE = 264;
    static final int DREAM_SENSORS_LOG_HYST = 265;
    static final int DREAM_FLUSH_FROM_LAST = 266;
    static final int DREAM_TIME_ACC_ENABLED = 267;
    static final int DREAM_FREEZE_REASON = 268;
    static final int DREAM_NO_FERT_DELAY = 269;
    static final int DREAM_SUBVERSION = 270;
    static final int DREAM_RTU_LOG = 271;
    static final int DREAM_BOOSTER_MODE = 272;
    static final int DREAM_STOP_WITH_FERT = 273;
    static final int DREAM_LINE_FILL_CONTROL = 274;
    static final int DREAM_SEQUENTIAL_MODE = 275;
    static final int DREAM_RESET_LEAK_DAILY = 276;
    /**
     * After 276 the ids turn sparse. 277 to 279, 281, 283, 285, 286, 288, 296, 297 and 299 to 303
     * have no name, up to DREAM_RSSI at 304.
     */
    static final int DREAM_FERT_BOOSTER_DELAY = 280;
    static final int DREAM_DAILY_RAIN_HISTORY = 282;
    static final int DREAM_DIFF_MAIN_VALVE_DELAY = 284;
    static final int DREAM_AREA_RESOLUTION_EXT = 287;
    static final int DREAM_SUBTYPE = 289;
    static final int DREAM_USE_USER_DEFINED_ID = 290;
    static final int DREAM_SPECIAL_WATER_ADD = 291;
    static final int DREAM_BOOTLOADER_VERSION = 292;
    static final int DREAM_NO_FLUSH_ON_MAN_OPEN = 293;
    static final int DREAM_CURR_ET_VALUE = 294;
    static final int DREAM_ADD_CRC = 295;
    static final int DREAM_SUPPORTS_NET_ID = 298;
    static final int DREAM_RSSI = 304;
    /**
     * The last two ids leave the 100 to 304 span. 1000 is the same number as CMD_SYNC and
     * CONTAINER_CROP, which belong to other groups.
     */
    static final int DREAM_ALARM_SUBSCRIPTION = 1000;
    static final int DREAM_EVENT_SUBSCRIPTION = 1001;

    /**
     * Each string fills "%d:0.%d:0" with a container id and a property id and leaves both 0 parts
     * fixed. Here CONTAINER_DEVICE (1) and DREAM_CURRENT_TIME (210) give "1:0.210:0". Because the
     * value comes from a method call, it is not a compile-time constant. It is computed once when
     * IDD is initialized, it is not copied into reading classes, and it cannot serve as a switch
     * case label.
     */
    static final String DREAM_CURR_TIME_INDEX = String.format("%d:0.%d:0", CONTAINER_DEVICE, DREAM_CURRENT_TIME);
    /**
     * DREAM_CONFIG_TIME (245) is formatted here rather than DREAM_LAST_CONF_TIME (198), so the
     * result is "1:0.245:0".
     */
    static final String DREAM_CONFIG_TIME_INDEX = String.format("%d:0.%d:0", CONTAINER_DEVICE, DREAM_CONFIG_TIME);
    /**
     * DREAM_RESET_TIME2 (246) is formatted here rather than DREAM_RESET_TIME (188), so the result
     * is "1:0.246:0".
     */
    static final String DREAM_RESET_TIME_INDEX = String.format("%d:0.%d:0", CONTAINER_DEVICE, DREAM_RESET_TIME2);
    static final String DREAM_SERIAL_NUMBER_INDEX = String.format("%d:0.%d:0", CONTAINER_DEVICE, DREAM_SERIAL_NUMBER);
    /**
     * The time-zone id 252 gives "1:0.252:0". An index for any other device property follows the
     * same pattern; DREAM_SERIAL_NUMBER (249) on the line above gives "1:0.249:0".
     */
    static final String DREAM_TZ_INDEX = String.format("%d:0.%d:0", CONTAINER_DEVICE, DREAM_TIME_ZONE);
    /* end of Dealer properties */

    /* Line properties */
    static final int LINE_SECOND_INDEX = 100;
    /**
     * Line property ids run from 100 to 117 without gaps. No card, RTU or plug-number ids appear
     * in this group.
     */
    static final int LINE_NOF_VALVES = 101;
    static final int LINE_MAIN_VALVE = 102;
    static final int LINE_CENTRAL_FERTSITE = 103;
    static final int LINE_CENTRAL_FILTERSITE = 104;
    static final int LINE_LOW_FLOW_OPT = 105;
    static final int LINE_HIGH_FLOW_OPT = 106;
    static final int LINE_LOW_FLOW_RESP = 107;
    static final int LINE_HIGH_FLOW_RESP = 108;
    static final int LINE_BURST_LIMIT = 109;
    static final int LINE_DEFAULT_WATER_SOURCE = 110;
    static final int LINE_ALIAS = 111;
    static final int LINE_STATE = 112;
    static final int LINE_WM = 113;
    static final int LINE_PM = 114;
    static final int LINE_LOCAL_FERTSITE = 115;
    static final int LINE_LOCAL_FILTERSITE = 116;
    static final int LINE_FREEZE_REASON = 117;
    /* end of Line properties */

    /* MainValve properties */
    static final int MV_CARD = 201;
    /**
     * This group mixes two ranges. The 201, 202, 203 and 205 ids sit beside the 100 to 105 ids,
     * and 204 is absent. Listing order here does not follow numeric order, so a numeric scan meets
     * MV_MODE first.
     */
    static final int MV_RTU = 202;
    static final int MV_OUT = 203;
    static final int MV_PLUG_NUM = 205;
    static final int MV_MODE = 100;
    static final int MV_DELAY = 101;
    static final int MV_ALIAS = 102;
    static final int MV_STATE = 103;
    static final int MV_CLOSE_MODE = 104;
    static final int MV_CLOSE_DELAY = 105;
    /* end of MainValve properties */

    /* WaterMeter properties */
    static final int WM_CARD = 201;
    /**
     * Card, RTU and plug number use 201, 202 and 205 as in most groups that carry them. The other
     * ids run from 100 to 111 with 108 skipped.
     */
    static final int WM_RTU = 202;
    static final int WM_OUT = 204;
    static final int WM_PLUG_NUM = 205;
    static final int WM_RATIO = 100;
    static final int WM_TYPE = 101;
    static final int WM_ALIAS = 102;
    static final int WM_STATE = 103;
    static final int WM_ACCUMULATION = 104;
    static final int WM_FLOW = 105;
    static final int WM_LINE = 106;
    static final int WM_DAQ_RATE = 107;
    static final int WM_SENSOR_ID = 109;
    static final int WM_MAX_FLOW = 110;
    static final int WM_USER_DEFINED_ID = 111;
    /* end of WaterMeter properties */

    /* WaterSource properties */
    static final int WS_MODE = 100;
    /**
     * Water-source property ids run from 100 to 112 without gaps. WS_WM (103) and WS_MASK (104)
     * share their numbers with WS_STAGE_MAP and WS_STAGE_HIGH_LIMIT in the next-but-one group,
     * despite the shared WS_ prefix.
     */
    static final int WS_POWER = 101;
    static final int WS_NOF_PUMPS = 102;
    static final int WS_WM = 103;
    static final int WS_MASK = 104;
    static final int WS_DELAY = 105;
    static final int WS_ALAIS = 106;
    static final int WS_STATE = 107;
    static final int WS_PROGRAM = 108;
    static final int WS_FIRST_PUMP = 109;
    static final int WS_CLOSE_DELAY = 110;
    static final int WS_OPEN_MODE = 111;
    static final int WS_CLOSE_MODE = 112;
    /* end of WaterSource properties */

    /* Pump properties */
    static final int PUMP_CARD = 201;
    /**
     * The pump group pairs the usual 201, 202, 203 and 205 ids with state, alias and two position
     * ids at 100 to 103.
     */
    static final int PUMP_RTU = 202;
    static final int PUMP_OUT = 203;
    static final int PUMP_PLUG_NUM = 205;
    static final int PUMP_STATE = 100;
    static final int PUMP_ALIAS = 101;
    static final int PUMP_SOURCE_INDEX = 102;
    static final int PUMP_POSITION_IN_SOURCE = 103;
    /* end of Pump properties */

    /* WaterSource program properties */
    static final int WS_PROGRAM_HIGH_DELAY = 100;
    /**
     * The ids run from 100 to 104. WS_STAGE_MAP and WS_STAGE_HIGH_LIMIT drop the PROGRAM_ infix
     * yet belong to this group by placement, and their values collide with WS_WM and WS_MASK
     * above. Only the container id tells the two groups apart.
     */
    static final int WS_PROGRAM_LOW_DELAY = 101;
    static final int WS_PROGRAM_CURRENT_STAGE = 102;
    static final int WS_STAGE_MAP = 103;
    static final int WS_STAGE_HIGH_LIMIT = 104;
    /* end of WaterSource program properties */

    /* Valve properties */
    static final int VALVE_CARD = 201;
    /**
     * Valve properties run from 100 to 125 without gaps, the longest continuous group after the
     * device group. The location ids 201, 202, 203 and 205 sit beside them.
     */
    static final int VALVE_RTU = 202;
    static final int VALVE_OUT = 203;
    static final int VALVE_PLUG_NUM = 205;
    static final int VALVE_MIN_FLOW = 100;
    static final int VALVE_MAX_FLOW = 101;
    static final int VALVE_FILL_DELAY = 102;
    static final int VALVE_DOSAGE_METHOD = 103;
    static final int VALVE_AREA = 104;
    static final int VALVE_FACTOR = 105;
    static final int VALVE_ACCUMULATION = 106;
    static final int VALVE_ACCUMULATION_TIME = 107;
    static final int VALVE_CENTRAL_FERT_ACC = 108;
    static final int VALVE_LOCAL_FERT_ACC = 109;
    static final int VALVE_CENTRAL_FERT_LIMITS = 110;
    static final int VALVE_LOCAL_FERT_LIMITS = 111;
    static final int VALVE_LINE = 112;
    static final int VALVE_ALIAS = 113;
    static final int VALVE_STATE = 114;
    static final int VALVE_NOMINAL_FLOW = 115;
    static final int VALVE_POSITION_IN_LINE = 116;
    static final int VALVE_LAST_ACCUMULATION = 117;
    static final int VALVE_LAST_ACCUMULATION_TIME = 118;
    static final int VALVE_LAST_CF_ACCUMULATION = 119;
    static final int VALVE_LAST_LF_ACCUMULATION = 120;
    static final int VALVE_CONTROL_CONTACT = 121;
    static final int VALVE_SPECIAL_FUNC = 122;
    static final int VALVE_DRAINAGESITE = 123;
    static final int VALVE_USER_DEFINED_ID = 124;
    static final int VALVE_NOMINAL_PRESSURE = 125;
    /* end of Valve properties */

    /* FilterSite properties */
    static final int FILTERSITE_NOF_FILTERS = 100;
    /**
     * Filter-site ids run from 100 to 123 without gaps and include no card or RTU ids.
     * FILTERSITE_DS and FILTERSITE_DP share their names with the DS and DP containers but are
     * plain property ids.
     */
    static final int FILTERSITE_ID = 101;
    static final int FILTERSITE_MODE = 102;
    static final int FILTERSITE_DP_DELAY = 103;
    static final int FILTERSITE_LOOP_LIMITS = 104;
    static final int FILTERSITE_BETWEEN_TIME = 105;
    static final int FILTERSITE_FLUSH_TIME = 106;
    static final int FILTERSITE_PAUSE_TIME = 107;
    static final int FILTERSITE_PREDWELL_TIME = 108;
    static final int FILTERSITE_SPECIAL_TIME = 109;
    static final int FILTERSITE_BETWEEN_VOLUME = 110;
    static final int FILTERSITE_ALIAS = 111;
    static final int FILTERSITE_STATE = 112;
    static final int FILTERSITE_BETWEEN_LEFT = 113;
    static final int FILTERSITE_FLUSH_LEFT = 114;
    static final int FILTERSITE_PAUSE_LEFT = 115;
    static final int FILTERSITE_ACC_TIME = 116;
    static final int FILTERSITE_ACC_DP = 117;
    static final int FILTERSITE_CURR_FILTER = 118;
    static final int FILTERSITE_DS = 119;
    static final int FILTERSITE_DP = 120;
    static final int FILTERSITE_PREDWELL_LEFT = 121;
    static final int FILTERSITE_DP_COUNT = 122;
    static final int FILTERSITE_SATID = 123;
    /* end of FilterSite properties */

    /* Filter properties */
    static final int FILTER_CARD = 201;
    /**
     * Filter ids run from 100 to 104, beside the usual 201, 202, 203 and 205 location ids.
     */
    static final int FILTER_RTU = 202;
    static final int FILTER_OUT = 203;
    static final int FILTER_PLUG_NUM = 205;
    static final int FILTER_STATE = 100;
    static final int FILTER_ALIAS = 101;
    static final int FILTER_SITE = 102;
    static final int FILTER_SITE_POSITION = 103;
    static final int FILTER_INDIVIDUAL_TIME = 104;
    /* end of Filter properties */

    /* DS properties */
    static final int DS_CARD = 201;
    /**
     * DS ids 100 to 102 mirror the filter group's state, alias and site layout.
     */
    static final int DS_RTU = 202;
    static final int DS_OUT = 203;
    static final int DS_PLUG_NUM = 205;
    static final int DS_STATE = 100;
    static final int DS_ALIAS = 101;
    static final int DS_SITE = 102;
    /* end of DS properties */

    /* DP properties */
    static final int DP_CARD = 201;
    /**
     * Besides 100 to 104, this group uses 204 where output groups use 203, and it adds DP_CURRENT
     * at 1000, far outside its other ids.
     */
    static final int DP_RTU = 202;
    static final int DP_INP = 204;
    static final int DP_PLUG_NUM = 205;
    static final int DP_STATE = 100;
    static final int DP_ALIAS = 101;
    static final int DP_SITE = 102;
    static final int DP_SENSOR_ID = 103;
    static final int DP_LEVEL = 104;
    static final int DP_CURRENT = 1000;
    /* end of DP properties */

    /* FertSite properties */
    static final int FERTSITE_NOF_FERTS = 100;
    /**
     * Fert-site ids run from 100 to 107 without gaps, with no location ids.
     */
    static final int FERTSITE_NO_FERT_OPT = 101;
    static final int FERTSITE_ALIAS = 102;
    static final int FERTSITE_STATE = 103;
    static final int FERTSITE_BOOSTER = 104;
    static final int FERTSITE_ECPH = 105;
    static final int FERTSITE_BOOSTER_MAP = 106;
    static final int FERTSITE_FM_MAP = 107;
    /* end of FertSite properties */

    /* Fert properties */
    static final int FERT_CARD = 201;
    /**
     * Fert ids run from 100 to 110, then 114 and 116; 111 to 113 and 115 carry no name.
     */
    static final int FERT_RTU = 202;
    static final int FERT_OUT = 203;
    static final int FERT_PLUG_NUM = 205;
    static final int FERT_STATE = 100;
    static final int FERT_ALIAS = 101;
    static final int FERT_ACCUMULATION = 102;
    static final int FERT_SHORTEST_PULSE = 103;
    static final int FERT_RATIO = 104;
    static final int FERT_FLOW = 105;
    static final int FERT_SITE = 106;
    static final int FERT_FM = 107;
    static final int FERT_AGITATOR = 108;
    static final int FERT_SITE_POSITION = 109;
    static final int FERT_DAQ_RATE = 110;
    static final int FERT_MAX_FLOW = 114;
    static final int FERT_USER_DEFINED_ID = 116;
    /* end of Fert properties */

    /* Booster properties */
    static final int BOOSTER_CARD = 201;
    /**
     * The booster group has state, alias and site at 100 to 102, next to the 201, 202, 203 and 205
     * location ids.
     */
    static final int BOOSTER_RTU = 202;
    static final int BOOSTER_OUT = 203;
    static final int BOOSTER_PLUG_NUM = 205;
    static final int BOOSTER_STATE = 100;
    static final int BOOSTER_ALIAS = 101;
    static final int BOOSTER_SITE = 102;
    /* end of Booster properties */

    /* Agitator properties */
    static final int AGITATOR_CARD = 201;
    /**
     * The agitator group has only state and alias at 100 and 101 besides its location ids.
     */
    static final int AGITATOR_RTU = 202;
    static final int AGITATOR_OUT = 203;
    static final int AGITATOR_PLUG_NUM = 205;
    static final int AGITATOR_STATE = 100;
    static final int AGITATOR_ALIAS = 101;
    /* end of Agitator properties */

    /* FertMeter properties */
    static final int FM_CARD = 201;
    /**
     * STATE does not sit at one fixed id across groups: it is 101 here, 100 for pumps and 114 for
     * valves. Code that reads state must use the constant for the matching container.
     */
    static final int FM_RTU = 202;
    static final int FM_INP = 204;
    static final int FM_PLUG_NUM = 205;
    static final int FM_ALIAS = 100;
    static final int FM_STATE = 101;
    static final int FM_FERT = 102;
    static final int FM_SENSOR_ID = 103;
    static final int FM_FLOW = 104;
    /* end of FertMeter properties */

    /* ECPH properties */
    static final int ECPH_CARD = 201;
    /**
     * Apart from ECPH_CARD at 201, ids run from 101 to 125 without gaps, and 100 is unused in this
     * group.
     */
    static final int ECPH_LOW_VALUE = 101;
    static final int ECPH_LOW_DELAY = 102;
    static final int ECPH_LOW_ALARM = 103;
    static final int ECPH_HIGH_VALUE = 104;
    static final int ECPH_HIGH_DELAY = 105;
    static final int ECPH_HIGH_ALARM = 106;
    static final int ECPH_INJECTOR_MODE = 107;
    static final int ECPH_NOMINAL_FLOW = 108;
    static final int ECPH_TARGET_EC = 109;
    static final int ECPH_TARGET_PH = 110;
    static final int ECPH_BASIS = 111;
    static final int ECPH_CURRENT_EC = 112;
    static final int ECPH_AVERAGE_EC = 113;
    static final int ECPH_CURRENT_PH = 114;
    static final int ECPH_AVERAGE_PH = 115;
    static final int ECPH_TEMPERATURE = 116;
    static final int ECPH_ALARM_FLAGS = 117;
    static final int ECPH_STATE_EC = 118;
    static final int ECPH_STATE_PH = 119;
    static final int ECPH_ALIAS = 120;
    static final int ECPH_WATER = 121;
    static final int ECPH_CONTROL = 122;
    static final int ECPH_CONCENTRATION_LOW = 123;
    static final int ECPH_CONCENTRATION_HIGH = 124;
    static final int ECPH_DAQ_RATE = 125;
    /* end of ECPH properties */

    /* PressureMeter properties */
    static final int PM_CARD = 201;
    /**
     * The pressure-meter group uses 204 for its input beside 201, 202 and 205, and its own ids run
     * from 100 to 103.
     */
    static final int PM_RTU = 202;
    static final int PM_INPUT = 204;
    static final int PM_PLUG_NUM = 205;
    static final int PM_STATE = 100;
    static final int PM_ALIAS = 101;
    static final int PM_SENSOR_ID = 102;
    static final int PM_LEVEL = 103;
    /* end of PressureMeter properties */

    /* Fert Set properties */
    static final int FSET_MODE = 100;
    /**
     * Fert-set ids run from 100 to 104, with no location ids.
     */
    static final int FSET_DOSAGE = 101;
    static final int FSET_TARGET_EC = 102;
    static final int FSET_TARGET_PH = 103;
    static final int FSET_ALIAS = 104;
    /* end of Fert Set properties */

    /* Valve group properties */
    static final int GROUP_VALVES = 100;
    /**
     * The valve-group container has two properties, the valve list at 100 and the alias at 101.
     */
    static final int GROUP_ALIAS = 101;
    /* end of Valve group properties */

    /* Virtual Water Meter properties */
    static final int VWM_RATIO = 100;
    /**
     * Virtual water meter ids run from 100 to 111 without gaps, with no location ids.
     */
    static final int VWM_LINE = 101;
    static final int VWM_FUNC = 102;
    static final int VWM_OUT_TYPE = 103;
    static final int VWM_OUT_INDEX = 104;
    static final int VWM_RESPONSE = 105;
    static final int VWM_ACCUMULATION = 106;
    static final int VWM_ALIAS = 107;
    static final int VWM_FLOW = 108;
    static final int VWM_FORMULA = 109;
    static final int VWM_DAQ_RATE = 110;
    static final int VWM_USER_DEFINED_ID = 111;
    /* end of Virtual Water Meter properties */

    /* Card properties */
    static final int CARD_TYPE = 100;
    /**
     * Card ids run from 100 to 112, skip 113, then continue at 114 and 115.
     */
    static final int CARD_ADDRESS = 101;
    static final int CARD_PARAM = 102;
    static final int CARD_ALIAS = 103;
    static final int CARD_STATE = 104;
    static final int CARD_RTU_MAP = 105;
    static final int CARD_ERR_MAP = 106;
    static final int CARD_PROBLEM_MAP = 107;
    static final int CARD_MODE = 108;
    static final int CARD_ERROR_COUNT = 109;
    static final int CARD_PARAM2 = 110;
    static final int CARD_DISABLED_MAP = 111;
    static final int CARD_FIRMWARE = 112;
    static final int CARD_SIGNATURE = 114;
    static final int CARD_NET_ID = 115;
    /* end of Card properties */

    /* Condition properties */
    static final int COND_TYPE = 100;
    /**
     * Condition ids run from 100 to 111 without gaps.
     */
    static final int COND_TARGET_INDEX = 101;
    static final int COND_ACTIVE_STATE = 102;
    static final int COND_REACTION_TIME = 103;
    static final int COND_ENABLED = 104;
    static final int COND_VALUE = 105;
    static final int COND_STATE = 106;
    static final int COND_EXPRESSION = 107;
    static final int COND_ALIAS = 108;
    static final int COND_TIME_RANGE_FROM = 109;
    static final int COND_TIME_RANGE_UNTIL = 110;
    static final int COND_PRODUCE_EVENTS = 111;
    /* end of Condition properties */

    /* Satellite properties */
    static final int SAT_CARD = 201;
    /**
     * The satellite group adds SAT_MBU_NUM at 206 to the usual 201, 202, 203 and 205 location ids.
     * Its own ids run from 100 to 103.
     */
    static final int SAT_RTU = 202;
    static final int SAT_OUT = 203;
    static final int SAT_PLUG_NUM = 205;
    static final int SAT_MBU_NUM = 206;
    static final int SAT_STATE = 100;
    static final int SAT_ALIAS = 101;
    static final int SAT_OBJECTS = 102;
    static final int SAT_MODBUSDEV_ID = 103;
    /* end of Satellite properties */

    /* AnalogOutput properties */
    static final int AOUT_CARD = 201;
    /**
     * Analog-output ids run from 100 to 114 without gaps, beside the usual 201, 202, 203 and 205.
     */
    static final int AOUT_RTU = 202;
    static final int AOUT_OUT = 203;
    static final int AOUT_PLUG_NUM = 205;
    static final int AOUT_NO_POWER = 100;
    static final int AOUT_IO_COMM = 101;
    static final int AOUT_SHORT = 102;
    static final int AOUT_RTU_COMM = 103;
    static final int AOUT_NO_PRESSURE = 104;
    static final int AOUT_WATER_BURST = 105;
    static final int AOUT_FERT_BURST = 106;
    static final int AOUT_FILTER_LOOP = 107;
    static final int AOUT_NO_FERT_FLOW = 108;
    static final int AOUT_WATER_OVERFLOW = 109;
    static final int AOUT_WATER_LOW_FLOW = 110;
    static final int AOUT_PUMP_FAILURE = 111;
    static final int AOUT_MODE = 112;
    static final int AOUT_STATE = 113;
    static final int AOUT_ALIAS = 114;
    /* end of AnalogOutput properties */

    /* Report properties */
    static final int REPORT_CODE = 100;
    /**
     * Report ids run from 100 to 104 without gaps.
     */
    static final int REPORT_ID1 = 101;
    static final int REPORT_ID2 = 102;
    static final int REPORT_VALUE = 103;
    static final int REPORT_TIME = 104;
    /* end of Report properties */

    /* AnalogInput properties */
    static final int ANALOG_CARD = 201;
    /**
     * Analog-input ids run from 100 to 120, skip 121, then take 122 to 124. Location ids are 201,
     * 202, 204, 205 and 206.
     */
    static final int ANALOG_RTU = 202;
    static final int ANALOG_INP = 204;
    static final int ANALOG_PLUG_NUM = 205;
    static final int ANALOG_MBU_NUM = 206;
    static final int ANALOG_TYPE = 100;
    static final int ANALOG_UNITS = 101;
    static final int ANALOG_BASE = 102;
    static final int ANALOG_MIN = 103;
    static final int ANALOG_MAX = 104;
    static final int ANALOG_VALUE = 105;
    static final int ANALOG_STATE = 106;
    static final int ANALOG_ALIAS = 107;
    static final int ANALOG_DAQ_RATE = 108;
    static final int ANALOG_METEO = 109;
    static final int ANALOG_MANTISSA = 110;
    static final int ANALOG_TH_LOW = 111;
    static final int ANALOG_TH_HIGH = 112;
    static final int ANALOG_MEASUREMENT_DELAY = 113;
    static final int ANALOG_MEASUREMENT_RATE = 114;
    static final int ANALOG_DATA_SOURCE= 115;
    static final int ANALOG_OVERSAMPLING = 116;
    static final int ANALOG_CALC_TYPE = 117;
    static final int ANALOG_BASE_SENSORS = 118;
    static final int ANALOG_UNITS_DESCR = 119;
    static final int ANALOG_VALUE_TS = 120;
    static final int ANALOG_MODBUSDEV_ID = 122;
    static final int ANALOG_VALUE_SIZE = 123;
    static final int ANALOG_CONVERSION_TYPE = 124;

    /* end of AnalogInput properties */

    /* WaterSource Program properties */
    static final int PROGRAM_PRIORITY = 100;
    /**
     * This group uses the PROGRAM_ prefix, not WS_PROGRAM_. Its ids run from 100 to 110, then 113,
     * 115 to 132 and 135 to 138, with two more at 200 and 201; 111, 112, 114, 133 and 134 carry no
     * name.
     */
    static final int PROGRAM_COND_START = 101;
    static final int PROGRAM_COND_STOP = 102;
    static final int PROGRAM_COND_ENABLE = 103;
    static final int PROGRAM_COND_DISABLE = 104;
    static final int PROGRAM_TIME_START = 105;
    static final int PROGRAM_TIME_STOP = 106;
    static final int PROGRAM_CYCLES_PER_START = 107;
    static final int PROGRAM_TIME_BETWEEN_CYCLES = 108;
    static final int PROGRAM_DAYS_CYCLE = 109;
    static final int PROGRAM_LEFT_DAY = 110;
    static final int PROGRAM_RUN_LIST = 113;
    static final int PROGRAM_STATE = 115;
    static final int PROGRAM_CURRENT_UNIT = 116;
    static final int PROGRAM_CURRENT_DAY_CYCLE = 117;
    static final int PROGRAM_LEFT_BETW_CYCLE = 118;
    static final int PROGRAM_LEFT_CYCLES = 119;
    static final int PROGRAM_ALIAS = 120;
    static final int PROGRAM_SEQUENCE = 121;
    static final int PROGRAM_COMPLETION = 122;
    static final int PROGRAM_WAIT_REASON = 123;
    static final int PROGRAM_CYCLING_MODE = 124;
    static final int PROGRAM_RADSET = 125;
    static final int PROGRAM_TIME_SINCE_CYCLE_START = 126;
    static final int PROGRAM_RAD_ACC = 127;
    static final int PROGRAM_LAST_STOP = 128;
    static final int PROGRAM_NEXT_RUN = 129;
    static final int PROGRAM_LAST_STATE = 130;
    static final int PROGRAM_START_REASON = 131;
    static final int PROGRAM_STOP_REASON = 132;
    static final int PROGRAM_RAD_THRESHOLD = 135;
    static final int PROGRAM_EC_CALC = 136;
    static final int PROGRAM_LOG_OPTION = 137;
    static final int PROGRAM_LAST_RUN = 138;
    static final int PROGRAM_MODIFICATION = 200;
    static final int PROGRAM_SCHEDULE_TYPE = 201;
    /* end of WaterSource Program properties */

    /* Sequence properties */
    static final int SEQ_STATE = 100;
    /**
     * Sequence ids start with SEQ_STATE at 100, leave 101 to 103 unnamed, and then run from 104 to
     * 137 without gaps.
     */
    static final int SEQ_SOURCE = 104;
    static final int SEQ_WATER_MODE = 105;
    static final int SEQ_WATER_PLANNED = 106;
    static final int SEQ_WATER_CALC = 107;
    static final int SEQ_WATER_LEFT = 108;
    static final int SEQ_WATER_BEFOR_LOCAL = 109;
    static final int SEQ_WATER_BEFOR_SPECIAL = 110;
    static final int SEQ_WATER_BEFOR_CENTRAL = 111;
    static final int SEQ_WATER_AFTER = 112;
    static final int SEQ_LF_MODE = 113;
    static final int SEQ_LF_PLANNED = 114;
    static final int SEQ_LF_LEFT = 115;
    static final int SEQ_LF_SCALE = 116;
    static final int SEQ_CF_MODE = 117;
    static final int SEQ_CF_PLANNED = 118;
    static final int SEQ_CF_LEFT = 119;
    static final int SEQ_CF_SCALE = 120;
    static final int SEQ_EC_LOCAL_PLANNED = 121;
    static final int SEQ_EC_LOCAL_LAST = 122;
    static final int SEQ_EC_LOCAL_AVG = 123;
    static final int SEQ_PH_LOCAL_PLANNED = 124;
    static final int SEQ_PH_LOCAL_LAST = 125;
    static final int SEQ_PH_LOCAL_AVG = 126;
    static final int SEQ_EC_CENTRAL_PLANNED = 127;
    static final int SEQ_EC_CENTRAL_LAST = 128;
    static final int SEQ_EC_CENTRAL_AVG = 129;
    static final int SEQ_PH_CENTRAL_PLANNED = 130;
    static final int SEQ_PH_CENTRAL_LAST = 131;
    static final int SEQ_PH_CENTRAL_AVG = 132;
    static final int SEQ_FLOW = 133;
    static final int SEQ_FSET_LOCAL = 134;
    static final int SEQ_FSET_CENTRAL = 135;
    static final int SEQ_WATER_BEFORE_MODE = 136;
    static final int SEQ_WATER_BEFOR_SPECIAL_ADD = 137;
    /* end of Sequence properties */

    /* Weather properties */
    static final int WEATHER_RAIN_LIMIT = 100;
    /**
     * Weather ids run from 100 to 115 without gaps.
     */
    static final int WEATHER_RAIN_DELAY = 101;
    static final int WEATHER_RAIN_DELAY_LEFT = 102;
    static final int WEATHER_RAIN_DAYS = 103;
    static final int WEATHER_RAIN_SENSOR = 104;
    static final int WEATHER_RAIN_CONTACT = 105;
    static final int WEATHER_FROST_PROGRAM_TYPE = 106;
    static final int WEATHER_FROST_HYST = 107;
    static final int WEATHER_FROST_PROGRAM_ID = 108;
    static final int WEATHER_FROST_CONTACT = 109;
    static final int WEATHER_FROST_ON_TEMP = 110;
    static final int WEATHER_FROST_OFF_TEMP = 111;
    static final int WEATHER_FROST_COUNT = 112;
    static final int WEATHER_TEMP_SENSOR = 113;
    static final int WEATHER_DEW_SENSOR = 114;
    static final int WEATHER_EVAPO_RAIN_DEDUCTION = 115;
    /* end of Weather properties */

    /* Contact properties */
    static final int CONTACT_CARD = 201;
    /**
     * Contact location ids are 201, 202, 204, 205 and 206. Its own ids skip 103: 100 to 102, then
     * 104 to 106.
     */
    static final int CONTACT_RTU = 202;
    static final int CONTACT_INP = 204;
    static final int CONTACT_PLUG_NUM = 205;
    static final int CONTACT_MBU_NUM = 206;
    static final int CONTACT_STATE = 100;
    static final int CONTACT_ALIAS = 101;
    static final int CONTACT_FUNCTION = 102;
    static final int CONTACT_SENSOR_ID = 104;
    static final int CONTACT_LEVEL = 105;
    static final int CONTACT_MODBUSDEV_ID = 106;
    /* end of Contact properties */

    /* User properties */
    static final int USER_NAME = 100;
    /**
     * User ids run from 100 to 108 without gaps.
     */
    static final int USER_TELEPHONE = 101;
    static final int USER_USE_SMS = 102;
    static final int USER_SV_MESSAGE = 103;
    static final int USER_SUBSCRIPTION_LIST = 104;
    static final int USER_SV_TIME = 105;
    static final int USER_SV_PERIOD = 106;
    static final int USER_EMAIL = 107;
    static final int USER_USE_EMAILS = 108;
    /* end of User properties */

    /* Battery properties */
    static final int BATTERY_VOLTAGE = 100;
    /**
     * The battery group has two properties, voltage at 100 and state at 101.
     */
    static final int BATTERY_STATE = 101;
    /* end of Battery properties */

    /* Radiation SET properties */
    static final int RSET_START_TIME = 100;
    /**
     * Radiation-set ids run from 100 to 106 without gaps.
     */
    static final int RSET_STOP_TIME = 101;
    static final int RSET_MIN_TIME = 102;
    static final int RSET_MAX_TIME = 103;
    static final int RSET_THRESHOLD = 104;
    static final int RSET_SENSOR = 105;
    static final int RSET_COEFFICIENT = 106;
    /* end of Radiation SET properties */

    /* RTU properties */
    static final int RTU_CARD = 100;
    /**
     * Here the card id is RTU_CARD at 100, not 201 as in the device groups above. Numbers from one
     * group's layout cannot stand in for another's.
     */
    static final int RTU_INDEX = 101;
    static final int RTU_TYPE = 102;
    static final int RTU_STATE = 103;
    static final int RTU_PLUG_TYPE = 104;
    /* end of RTU properties */

    static final int ALARM_DESCRIPTOR = 100;

    /* DrainageSite properties */
    static final int DRAINAGESITE_STYPE = 100;
    /**
     * Drainage-site ids run from 100 to 107, skip 108, then take 109 to 112.
     */
    static final int DRAINAGESITE_DIV_COEF = 101;
    static final int DRAINAGESITE_ON_DELAY = 102;
    static final int DRAINAGESITE_OFF_DELAY = 103;
    static final int DRAINAGESITE_WM = 104;
    static final int DRAINAGESITE_EC_SENSOR = 105;
    static final int DRAINAGESITE_PH_SENSOR = 106;
    static final int DRAINAGESITE_ALIAS = 107;
    static final int DRAINAGESITE_PERCENT = 109;
    static final int DRAINAGESITE_VWM = 110;
    static final int DRAINAGESITE_DAY_PERCENT = 111;
    static final int DRAINAGESITE_DAY_WATER_ACC_CALC = 112;
    /* end of DrainageSite properties */

    /* Influence properties */
    static final int INFLUENCE_ITYPE = 100;
    /**
     * Influence ids run from 100 to 105 without gaps.
     */
    static final int INFLUENCE_PVAL = 101;
    static final int INFLUENCE_TVAL = 102;
    static final int INFLUENCE_ALIAS = 103;
    static final int INFLUENCE_CONDES = 104;
    static final int INFLUENCE_BASE = 105;
    /* end of Influence properties */

    /* Analog value properties */
    static final int AVALUE_CARD = 201;
    /**
     * Analog-value ids run from 100 to 115 without gaps, beside location ids 201, 202, 203, 205
     * and 206.
     */
    static final int AVALUE_RTU = 202;
    static final int AVALUE_OUT = 203;
    static final int AVALUE_PLUG_NUM = 205;
    static final int AVALUE_MBU_NUM = 206;
    static final int AVALUE_STATE = 100;
    static final int AVALUE_ALIAS = 101;
    static final int AVALUE_TYPE = 102;
    static final int AVALUE_UNITS = 103;
    static final int AVALUE_DAQ_RATE = 104;
    static final int AVALUE_VALUE = 105;
    static final int AVALUE_EXPRESSION = 106;
    static final int AVALUE_MIN = 107;
    static final int AVALUE_MAX = 108;
    static final int AVALUE_HYST = 109;
    static final int AVALUE_TH_LOW = 110;
    static final int AVALUE_TH_HIGH = 111;
    static final int AVALUE_MODBUSDEV_ID = 112;
    static final int AVALUE_UNIT_DESC = 113;
    static final int AVALUE_VALUE_SIZE = 114;
    static final int AVALUE_CONVERSION_TYPE = 115;
    /* end of Analog value properties */

    static final int MODBUS_IO_TYPE = 100;
    /**
     * Modbus ids run from 100 to 105, leave 106 unnamed, then take 107 to 109. This group and the
     * two after it have no heading comment.
     */
    static final int MODBUS_IO_INDEX = 101;
    static final int MODBUS_ELEMENT_ADDRESS = 102;
    static final int MODBUS_ELEMENT_TYPE = 103;
    static final int MODBUS_ELEMENT_BIT_INDEX = 104;
    static final int MODBUS_MBU_NUMBER = 105;
    static final int MODBUS_ASSOC_TYPE = 107;
    static final int MODBUS_ASSOC_INDEX = 108;
    static final int MODBUS_ASSOC_LEAF = 109;

    /**
     * The plugin group puts its card and RTU ids at 101 and 102 inside the low range, not at 201
     * and 202.
     */
    static final int PLUGIN_STATE = 100;
    static final int PLUGIN_CARD = 101;
    static final int PLUGIN_RTU = 102;
    static final int PLUGIN_INDEX = 103;
    static final int PLUGIN_TYPE = 104;
    static final int PLUGIN_SIGNATURE = 105;
    static final int PLUGIN_PARAM = 106;

    /**
     * The modbus-device group also places card, RTU and plug number in the low range, at 101, 102
     * and 111, with ids running from 100 to 111 without gaps.
     */
    static final int MODBUSDEV_TYPE = 100;
    static final int MODBUSDEV_CARD = 101;
    static final int MODBUSDEV_RTU = 102;
    static final int MODBUSDEV_MBU = 103;
    static final int MODBUSDEV_STATE = 104;
    static final int MODBUSDEV_ALIAS = 105;
    static final int MODBUSDEV_DESC = 106;
    static final int MODBUSDEV_ASSOC_TYPE = 107;
    static final int MODBUSDEV_ASSOC_INDEX = 108;
    static final int MODBUSDEV_FUNC = 109;
    static final int MODBUSDEV_ANAOUT = 110;
    static final int MODBUSDEV_PLUG_NUM = 111;

    /**
     * The request names are compile-time string constants, so they can serve as switch case
     * labels, and equals checks against them are exact and case-sensitive. A constant's name and
     * its text do not always match: RQ_READLOG holds "readLogger", so matching must use the value.
     */
    static final String RQ_GETIMAGE = "getImage";
    static final String RQ_GETDATA = "getData";
    static final String RQ_GETDELTA = "getDelta";
    static final String RQ_GETINFO = "getInfo";
    static final String RQ_GETPROPS = "getProps";
    static final String RQ_PUTPROPS = "putProps";
    static final String RQ_PUTDATA = "putData";
    static final String RQ_RESTORE = "restore";
    static final String RQ_READLOG = "readLogger";
    static final String RQ_EXEC = "exec";
    static final String RQ_UPLOAD = "upload";
}
