/*
 * Lists every row kind of the program planning grid; PlanningRow decides each constant's category,
 * editability, urgency and cell merging, so a new constant needs matching cases there or it gets a
 * null category, stays read-only and never spans.
 */
package com.evreto.dream.console.views.plan.program;

public enum ProgramAttribute {
    VALVE_STATUS,
    VALVE_FLOW,
    WATER_MODE,
    WATER_BEFORE_MODE,
    WATER_PLANNED,
    WATER_LEFT,
    WATER_CALC,
    WATER_BEFORE_LOCAL,
    WATER_BEFORE_SPECIAL,
    WATER_BEFORE_SPECIAL_ADD,
    WATER_BEFORE_CENTRAL,
    WATER_AFTER,
    EC_LOCAL_PLANNED,
    EC_LOCAL_LAST,
    EC_LOCAL_AVERAGE,
    EC_LOCAL_SCALED,
    EC_CENTRAL_PLANNED,
    EC_CENTRAL_LAST,
    EC_CENTRAL_AVERAGE,
    EC_CENTRAL_SCALED,
    PH_LOCAL_PLANNED,
    PH_LOCAL_LAST,
    PH_LOCAL_AVERAGE,
    PH_LOCAL_SCALED,
    PH_CENTRAL_PLANNED,
    PH_CENTRAL_LAST,
    PH_CENTRAL_AVERAGE,
    PH_CENTRAL_SCALED,
    FERT_LOCAL_MODE,
    FERT_LOCAL_PLANNED,
    FERT_LOCAL_LEFT,
    FERT_CENTRAL_MODE,
    FERT_CENTRAL_PLANNED,
    FERT_CENTRAL_LEFT
}
