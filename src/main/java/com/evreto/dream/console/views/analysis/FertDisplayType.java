package com.evreto.dream.console.views.analysis;

/**
 * The fertilization display type selected for analysis.
 */
public enum FertDisplayType {
    /**
     * Display fertilization volume
     */
    BY_VOLUME,
    /**
     * Display NPK values
     */
    BY_NPK,
    /**
     * Display target elements values
     */
    BY_ELEMENTS;

    /**
     * True only for BY_VOLUME. Both NPK and element display give false.
     */
    public boolean isVolume() {
        return this.equals(BY_VOLUME);
    }
}
