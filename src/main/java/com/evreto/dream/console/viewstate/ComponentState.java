/*
 * Marker type for saved component state; it declares no methods.
 */
package com.evreto.dream.console.viewstate;

public interface ComponentState {

}
