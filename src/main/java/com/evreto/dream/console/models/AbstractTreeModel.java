/*
 * Binds TreeModelSupport to Swing's TreeModel without implementing any TreeModel method, so
 * concrete subclasses supply every tree query.
 */
package com.evreto.dream.console.models;

import javax.swing.tree.TreeModel;

public abstract class AbstractTreeModel extends TreeModelSupport implements TreeModel {
	
}
