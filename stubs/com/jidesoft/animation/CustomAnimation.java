// Stand-in for com.jidesoft.animation.CustomAnimation (JIDE's commercial components, which no registry serves).
package com.jidesoft.animation;

import java.awt.Rectangle;

/**
 * How a popup moves in or out: the type, effect and direction codes, the speed (ms per step),
 * the smoothness (number of steps) and the screen area it moves within.
 */
public class CustomAnimation {
	private int type, effect, direction, speed = 20, smoothness = 10;
	private Rectangle visibleBounds;

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getEffect() { return effect; }
	public void setEffect(int effect) { this.effect = effect; }
	public int getDirection() { return direction; }
	public void setDirection(int direction) { this.direction = direction; }
	public int getSpeed() { return speed; }
	public void setSpeed(int speed) { this.speed = speed; }
	public int getSmoothness() { return smoothness; }
	public void setSmoothness(int smoothness) { this.smoothness = smoothness; }
	public Rectangle getVisibleBounds() { return visibleBounds; }
	public void setVisibleBounds(Rectangle bounds) { visibleBounds = bounds; }
}
