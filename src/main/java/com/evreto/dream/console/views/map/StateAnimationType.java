package com.evreto.dream.console.views.map;

/**
 * None, <br>
 * Steady fill with a user selectable color <br>
 * Flash between white and a user selectable color <br>
 * Glow between two user selectable colors <br>
 *
 */
public enum StateAnimationType {

  /**
   * Enums serialize by name, so renaming a constant breaks serialized StateAnimationVO instances.
   */
  NONE, STEADY_BG, FLASH_BG, GLOW_BG

}
