/*
 * Holds a split pane's saved layout as plain fields. The constructor and setters require non-null
 * divider locations and an orientation of 0 or 1, while proportions are not checked and may be
 * null.
 */
package com.evreto.dream.console.viewstate;

public class JideSplitPaneState implements ComponentState {

    private int[] dividerLocations;
    /**
     * Defaults to 1, so a state built with the no-argument constructor, or read from JSON that
     * lacks this field, still holds an accepted orientation.
     */
    private int orientation = 1;
    private boolean isProportionalLayout;
    private double[] proportions;

    // only orientations 1 and 0 are accepted
    private void checkOrientation(int orientation) {
        if (orientation != 1 && orientation != 0) {
            throw new IllegalArgumentException("invalid orientation");
        }
    }

    /**
     * Leaves both arrays null. Gson can build instances through this constructor and then fill the
     * fields directly, which skips the checks in the setters.
     */
    public JideSplitPaneState() {
    }

    public JideSplitPaneState(int[] dividerLocations,
            int orientation,
            boolean isProportionalLayout,
            double[] proportions) {
        checkOrientation(orientation);
        if (dividerLocations == null) {
            throw new IllegalArgumentException("invalid dividerLocations");
        }
        // The arrays are kept by reference, so later changes to the caller's arrays show through
        // in this state.
        this.dividerLocations = dividerLocations;
        this.orientation = orientation;
        this.isProportionalLayout = isProportionalLayout;
        this.proportions = proportions;
    }

    public int[] getDividerLocations() {
        return dividerLocations;
    }

    public void setDividerLocations(int[] dividerLocations) {
        if (dividerLocations == null) {
            throw new IllegalArgumentException("invalid dividerLocations");
        }
        this.dividerLocations = dividerLocations;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        checkOrientation(orientation);
        this.orientation = orientation;
    }

    public boolean isProportionalLayout() {
        return isProportionalLayout;
    }

    public void setProportionalLayout(boolean isProportionalLayout) {
        this.isProportionalLayout = isProportionalLayout;
    }

    public double[] getProportions() {
        return proportions;
    }

    public void setProportions(double[] proportions) {
        this.proportions = proportions;
    }

}
