package com.evreto.server.core.data;

/**
 * Keys for storage query parameters. Each constant's comment names the value type its reader
 * expects. The enum only names the key, so nothing here checks that a value has that type. When
 * TIME_INTERVAL is set, it may take the place of FROM_TIME and TO_TIME. CONTEXT_SUBCONTEXT_MATCH
 * only needs to be present.
 */
public enum QueryParam {

	// sorting order in storage query
	// value: Boolean
	DESC_ORDER,

	// start time in storage query
	// value: Number
	// note: may be overridden by TIME_INTERVAL
	FROM_TIME,

	// end time in storage query
	// value: Number
	// note: may be overridden by TIME_INTERVAL
	TO_TIME,

	// device ID to query for
	// value: ID
	DEVICE_ID,

	// object ID to match in the object log
	// value: ID
	OBJECT_ID_MATCH,

	// object ID set to match in the object log
	// value: Collection<ID>
	OBJECT_IDS_MATCH,

	// event type ordinal to match in the event log
	// value: EventType
	EVENT_TYPE,

	// event severity ordinal to match in the event log
	// value: Severity
	EVENT_SEVERITY,

	// event facility ordinal to match in the event log
	// value: Facility
	EVENT_FACILITY,

	// substring to match in the event log
	// value: String
	EVENT_MESSAGE_MATCH,

	// observation type to match in the observation log
	// value: ObservationType
	OBSERVATION_TYPE,

	// observation types to match in the observation log
	// value: Collection<ObservationType>
	OBSERVATION_TYPES,

	// substring to match in the bookmark log
	// value: String
	BOOKMARK_TEXT_MATCH,

	// context to match in the bookmark log
	// value: String
	CONTEXT_MATCH,

	// subcontext to match in the bookmark log
	// value: String
	SUBCONTEXT_MATCH,

	// builds an expression '<context>$<subcontext>' to match in the bookmark log
	// value: set to anything
	CONTEXT_SUBCONTEXT_MATCH,

	// when quering with 'seek before', ensure the first element is after this time
	// value: Number
	ENSURE_EDGES,

	// run state of the scenarios (running or not)
	// value: Boolean
	STATE,
	
	// scenario start reason search
	// value: Boolean
	START_REASON,
	
	// scenario stop reason search
	// value: Boolean
	STOP_REASON,

	// precalculated time interval to search over
	// value: Interval
	TIME_INTERVAL,


}
