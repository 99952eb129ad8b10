/*
 * Contract for models that react to status selection events and to state updates, each delivered
 * together with its topic.
 */
package com.evreto.dream.console.models;

import com.evreto.dream.console.events.StatusSelectionEvent;

public interface StatusContextModel {

    public void handleSelection(String topic, StatusSelectionEvent e);
    public void handleStateUpdate(String topic, Object o);

}
