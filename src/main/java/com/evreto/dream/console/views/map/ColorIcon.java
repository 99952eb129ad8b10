/*
 * Icon that paints an optional wrapped icon and then a 4-pixel strip along its bottom edge, filled
 * in the set color or outlined in black when no color is set. Without a wrapped icon it reports a
 * size of 16 by 16.
 */
package com.evreto.dream.console.views.map;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class ColorIcon
        implements Icon {

   private Icon _icon;
   private Color _color;

   public ColorIcon() {
   }

   public ColorIcon(Icon icon) {
      _icon = icon;
   }

   public ColorIcon(Icon icon, Color color) {
      _icon = icon;
      _color = color;
   }

   public Icon getIcon() {
      return _icon;
   }

   public void setIcon(Icon icon) {
      _icon = icon;
   }

   public Color getColor() {
      return _color;
   }

   public void setColor(Color color) {
      _color = color;
   }

   public int getIconHeight() {
      return _icon != null ? _icon.getIconHeight() : 16;
   }

   public int getIconWidth() {
      return _icon != null ? _icon.getIconWidth() : 16;
   }

   public void paintIcon(Component c, Graphics g, int x, int y) {
      if (_icon != null) {
         _icon.paintIcon(c, g, x, y);
      }

      if (getColor() == null) {
         g.setColor(Color.BLACK);
         // For a 16-pixel-high icon drawn at y, the strip spans y+12 to y+16.
         g.drawRect(x, y + getIconHeight() - 4, getIconWidth(), 4);
      }
      else {
         g.setColor(getColor());
         g.fillRect(x, y + getIconHeight() - 4, getIconWidth(), 4);
      }
   }
}
