package com.evreto.commons.types;

/**
 * The different valid mode options for the API, derived from the <code>API</code> and <code>API_Read</code> flags.
 */
public enum ApiMode {

    UPDATED_ONE, SELECTED_ONE, ALL
    ;

    /** API mode according to configuration table flags <code>API</code> and <code>API_Read</code>. */
    public static ApiMode fromBooleans(boolean apiActive, boolean apiReadActive) {
        // API_Read off decides on its own. The pair (apiActive=true, apiReadActive=false) also
        // gives UPDATED_ONE, and that mode writes API back as false.
        if (!apiReadActive)
            return UPDATED_ONE;

        if (!apiActive)
            return SELECTED_ONE;

        return ALL;
    }

    /** API mode from its display string; unknown strings give ALL. */
    public static ApiMode fromString(String name) {
        // Names must match the toString output exactly, case included. A null name throws
        // NullPointerException from the string switch.
        switch (name) {
            case "API Updated One":
                return UPDATED_ONE;
            case "API Selected One":
                return SELECTED_ONE;
            case "API Active All":
                return ALL;
            default:
                return ALL;
        }
    }

    public boolean isUpdatedOne() {
        return this.equals(UPDATED_ONE);
    }

    public boolean isSelectedOne() {
        return this.equals(SELECTED_ONE);
    }

    public boolean isAll() {
        return this.equals(ALL);
    }

    /** API value to save in the <code>API</code> flag in config table. */
    public boolean isApiActive() {
        return this == ALL;
    }

    /** API value to save in the <code>API_Read</code> flag in config table. */
    public boolean isApiReadActive() {
        return this != UPDATED_ONE;
    }

    @Override
    public String toString() {
        switch (this) {
            case UPDATED_ONE:
                return "API Updated One";
            case SELECTED_ONE:
                return "API Selected One";
            case ALL:
                return "API Active All";
            default:
                return "API Updated One";
        }
    }
}
