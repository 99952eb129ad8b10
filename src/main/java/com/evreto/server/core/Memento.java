package com.evreto.server.core;

import com.evreto.commons.utils.IMemento;

/** Something that saves its settings into a memento node and loads them back. */
public interface Memento {
	public void save(IMemento parent);
	public void load(IMemento parent);
}
