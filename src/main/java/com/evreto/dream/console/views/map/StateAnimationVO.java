/*
 * Value object describing one state animation: its type, two colors, a mode number, a duration and
 * a step rate. Its defaults describe an unanimated state, and three factory methods build the
 * animated kinds. The dialog reads these values to build a ColorActivity and changes them through
 * the setters.
 */
package com.evreto.dream.console.views.map;

import java.awt.Color;
import java.io.Serializable;

public class StateAnimationVO implements Serializable {

  private StateAnimationType type = StateAnimationType.NONE;

  private Color color1 = new Color(0x839DEB);

  private Color color2 = Color.WHITE;

  /**
   * The default of 3 matches glowing; the dialog sets 1 for flashing and 0 for none or steady.
   */
  private int mode = 3;

  /**
   * The default 600 shows as 6 on the dialog's slider.
   */
  private long duration = 600;

  private long step = 0;


  /**
   * Leaves mode at its default of 3; mode is only read for flashing and glowing.
   */
  public static StateAnimationVO steady(Color color) {
    StateAnimationVO state = new StateAnimationVO();
    state.setType(StateAnimationType.STEADY_BG);
    state.setColor1(color);
    return state;
  }

  public static StateAnimationVO flashing(Color color, long duration) {
    StateAnimationVO state = new StateAnimationVO();
    state.setType(StateAnimationType.FLASH_BG);
    state.setMode(1);
    state.setColor1(color);
    state.setDuration(duration);
    return state;
  }

  public static StateAnimationVO glowing(Color color1, Color color2, long duration) {
    StateAnimationVO state = new StateAnimationVO();
    state.setType(StateAnimationType.GLOW_BG);
    state.setColor1(color1);
    state.setColor2(color2);
    state.setDuration(duration);
    state.setMode(3);
    return state;
  }

  public StateAnimationType getType() {
    return type;
  }

  public void setType(StateAnimationType type) {
    this.type = type;
  }

  public Color getColor1() {
    return color1;
  }

  public void setColor1(Color color1) {
    // A null color is stored as fully transparent black rather than as null.
    this.color1 = color1 != null ? color1 : new Color(0, 0, 0, 0);
  }

  public Color getColor2() {
    return color2;
  }

  public void setColor2(Color color2) {
    this.color2 = color2 != null ? color2 : new Color(0, 0, 0, 0);
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public long getStep() {
    return step;
  }

  public void setStep(long step) {
    this.step = step;
  }
}
