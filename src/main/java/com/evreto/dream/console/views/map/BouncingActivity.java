/*
 * Piccolo activity that drops a node from offset units above its starting position back down to
 * it, with a bouncing ease-out curve over the given duration. The start position is captured in
 * the constructor, activityStarted lifts the node, and each step maps the interpolated fraction
 * through easeOut to a vertical offset.
 */
package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.activities.PInterpolatingActivity;

import java.awt.geom.Point2D;

public class BouncingActivity
        extends PInterpolatingActivity { 

   private PNode node;
   private double offset;
   Point2D original;

   public BouncingActivity(PNode node, double offset, long duration) {
      super(duration);

      this.node = node;
      this.offset = offset;
      this.original = node.getOffset();
      
      // Linear timing is kept because easeOut supplies the curve.
      setSlowInSlowOut(false);
   }
   
   public PNode getNode() {
      return node;
   }

   protected void activityStarted() {
      super.activityStarted();
      node.setOffset(original.getX(), original.getY() - offset);
   }

   public void setRelativeTargetValue(float value) {
      // Example: with original y 100 and offset 20, value 0 puts the node at y 80 and value 1 puts
      // it back at y 100.
      node.setOffset(original.getX(), original.getY() - offset + value * offset);
   }
   
   protected final void setRelativeTargetValueAdjustingForMode(float zeroToOne) {
      double newZeroToOne = zeroToOne;
      // mode 2: destination to source, mode 3: source to destination and back
      if (getMode() == 2) {
         newZeroToOne = 1 - zeroToOne;
      }
      else if (getMode() == 3) {
         if (zeroToOne <= 0.5f) {
            newZeroToOne = zeroToOne * 2.0f;
         }
         else {
            // In mode 3 the fraction rises to 1 at the halfway point and then falls back, so 0.75
            // gives 0.5.
            newZeroToOne = 1.0f - (zeroToOne - 0.5f) * 2.0f;
         }
      }

      float newZeroToOneFloat = easeOut(newZeroToOne).floatValue();
      setRelativeTargetValue(newZeroToOneFloat);
   }
   
    /**
     * Piecewise quadratic bounce: 0 maps to 0, and 1 maps to 0.984375 + 7.5625 × (0.125/2.75)² =
     * 1, so the node ends exactly at its original position.
     */
    protected final Double easeOut(Double value) {
        if (value < (1 / 2.75)) {
            return value * value * 7.5625;
        } else if (value < (2 / 2.75)) {
            value -= (1.5 / 2.75);
            return value * value * 7.5625 + .75;
        } else if (value < (2.5 / 2.75)) {
            value -= (2.25 / 2.75);
            return value * value * 7.5625 + .9375;
        } else {
            value -= (2.625 / 2.75);
            return value * value * 7.5625 + .984375;
        }
    }
}
