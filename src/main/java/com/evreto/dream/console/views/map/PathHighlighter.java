/*
 * Draws an animated dashed outline over a node's shape. highlightObject adds a non-pickable PPath
 * child in the given colour and schedules a root activity that cycles its stroke through ten
 * precomputed dash phases. It also resets the outline to the stored shape whenever the node's
 * bounds change. Passing isHighlight false removes the outline, the bounds listener and the
 * activity; each instance tracks one outline, and a new highlight replaces the previous one.
 */
package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.activities.PActivity;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.util.PUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * To create a Highlight visual for path
 *
 */
public class PathHighlighter {
			
	private transient PPath highlight;
	
    final static transient int NUM_STROKES = 10;
    final static transient int DASH_WIDTH = 5;
    
    private transient Stroke[] strokes = null;
	private transient PActivity highlightActivity;
	private transient float strokeNum = 0;
	private transient PropertyChangeListener boundsListener; 
	private transient Shape highlightShape;
	
	public PathHighlighter() {
		this.strokes = new Stroke[NUM_STROKES];
		float[] dash = new float[2];
        dash[0] = DASH_WIDTH;
        dash[1] = DASH_WIDTH;
        // Every stroke uses the same 5-wide dash pattern with dash phase i, so stepping through
        // strokes[0..9] makes the dashes crawl along the path.
        for (int i = 0; i < NUM_STROKES; i++) {
            this.strokes[i] = new BasicStroke(DASH_WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, dash, i);
        }		
	}
	
	/**
	 * A wrapper function to provide the proper shape to the PPath
	 */
	public void highlightObject(PNode node, final Shape shape, boolean isHighlight, Color color) {		
		if (isHighlight) {						
			// The previous outline and activity are discarded first so repeated calls do not stack
			// outlines or animations.
			if (this.highlight != null) {
				this.highlight.removeFromParent();
			}
			this.highlight = new PPath(shape);
			this.highlight.setPickable(false);			
			this.highlight.setPaint(null);
			this.highlight.setStrokePaint(color);
			this.highlight.setStroke(this.strokes[0]);
			if (this.highlightActivity != null) {
				node.getRoot().getActivityScheduler().removeActivity(this.highlightActivity);
			}
			// A negative duration keeps the activity stepping until it is removed from the
			// scheduler.
			this.highlightActivity = new PActivity(-1, PUtil.DEFAULT_ACTIVITY_STEP_RATE) {
				protected void activityStep(long elapsedTime) {
					animateHighlight();
				}			
			};
			node.getRoot().getActivityScheduler().addActivity(this.highlightActivity);							
			node.addChild(this.highlight);
			this.highlightShape = shape;
			// Created once; it reads the shape of the latest call.
			if (this.boundsListener == null) {
				this.boundsListener = new PropertyChangeListener(){
					public void propertyChange(PropertyChangeEvent evt) {
						if (PathHighlighter.this.highlight == null) {
							return;
						}						
						PathHighlighter.this.highlight.setPathTo(PathHighlighter.this.highlightShape);
					}						
				};			
			}
			node.addPropertyChangeListener(PNode.PROPERTY_BOUNDS, this.boundsListener);
		} else {
			node.removePropertyChangeListener(PNode.PROPERTY_BOUNDS, this.boundsListener);
			if (this.highlight != null) {
				node.removeChild(this.highlight);
				highlight = null;
			}
			if (this.highlightActivity != null) {
				node.getRoot().getActivityScheduler().removeActivity(this.highlightActivity);
			}
		}		
	}
	
	/**
	 * The smooth animation implementation with dashes
	 * increment the stroke by atomic fraction 
	 */
	private void animateHighlight() {
		if (this.highlight != null) {
			float origStrokeNum = this.strokeNum;
			// Advancing by 0.5 changes the visible stroke only every second step: 0 to 0.5 keeps
			// strokes[0], 0.5 to 1.0 switches to strokes[1], and 9.5 wraps to 0.0 and strokes[0].
			this.strokeNum =  (this.strokeNum + 0.5f) % NUM_STROKES;
			if ((int) this.strokeNum != ((int) origStrokeNum)) {
				this.highlight.setStroke(this.strokes[(int) this.strokeNum]);
			}			
		}

	}
}
