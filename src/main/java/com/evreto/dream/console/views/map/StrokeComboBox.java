/*
 * A combo box of line widths held as decimal strings, followed by a "..." entry. A renderer draws
 * each width as a sample black line, and an action listener turns a pick of "..." into a prompt
 * for a custom width. Custom widths go just before "...", so that entry stays last.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.evreto.dream.console.utils.OptionPane;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The line width combo box 
 * 
 */
public class StrokeComboBox extends JComboBox {

    /**
     * Marker item that opens the width prompt instead of naming a width; the renderer shows it as
     * plain text and getSelectedStrokeWidth maps it to -1.
     */
    public static final String MORE_STRING = "...";

    /**
     * Create a default combo box
     */
    public StrokeComboBox() {
        this(Lists.newArrayList(1,2,3,5,10,15,20));
    }
    
    /**
     * Creates a combo box 
     * @param strokes the predefined strokes list
     */
    public StrokeComboBox(List<Integer> strokes) {
        super();
        // Widths are stored as strings, so every lookup, renderer parse and selection compares
        // strings such as "5", not Integer values.
        for (Integer i : strokes) {
            addItem(i.toString());
        }
        addItem(MORE_STRING);
        setRenderer(new DefaultListCellRenderer() {
            // One icon per width, built on first render and reused afterwards.
            private Map<Integer, ImageIcon> imageCache = new HashMap<Integer, ImageIcon>();

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // "..." has no number to parse, so it keeps only its text.
                if (MORE_STRING.equals(value)) {
                    return label;
                }
                Integer strokeWidth = Integer.valueOf(value.toString());
                ImageIcon icon = imageCache.get(strokeWidth);
                if (icon == null) {
                    icon = new ImageIcon(createStrokeImage(strokeWidth));
                    imageCache.put(strokeWidth, icon);
                }
                label.setIcon(icon);
                label.setHorizontalTextPosition(SwingConstants.LEFT);
                label.setHorizontalAlignment(SwingConstants.CENTER);
                return label;
            }
        });
        // add action listener in order to add new numbers if ... is selected
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final Component c = (Component) e.getSource();
                // Deferred to a later event so that the selection change that fired this action
                // finishes before a modal dialog opens.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (MORE_STRING.equals(getModel().getSelectedItem())) {
                            Integer value = getInteger(c);
                            if (value != null) {
                                String stringValue = value.toString();
                                // Entering "05" yields "5", which already exists, so it is only
                                // selected; entering 7 inserts at the index of "...", giving
                                // 1,2,3,5,10,15,20,7,"...".
                                if (getIndexOf(stringValue) < 0) {
                                    insertItemAt(stringValue, getIndexOf(MORE_STRING));
                                }
                                // This selection fires another action event, but the selected item
                                // is then no longer "...", so the deferred check does nothing.
                                setSelectedItem(stringValue);
                            } else {
                                // Cancelling the prompt falls back to the first item, so "..."
                                // does not stay selected.
                                setSelectedItem(getModel().getElementAt(0));
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * The selected stroke
     * @return the selected stroke or -1 if no selected stroke
     */
    public int getSelectedStrokeWidth() {
        // -1 can also be seen between picking "..." and the deferred prompt resolving.
        if (MORE_STRING.equals(getModel().getSelectedItem())) {
            return -1;
        }
        return Integer.valueOf((String)getSelectedItem());
    }
    
    private int getIndexOf(Object value) {
        if (value == null) {
            return -1;
        }
        int num = getItemCount();
        for (int i = 0; i < num; i++) {
            if (value.equals(getItemAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Prompts until the input parses as a positive int or the dialog is cancelled, which returns
     * null. "abc" and out-of-range text such as "99999999999" raise NumberFormatException and
     * re-prompt; "0" or "-3" re-prompt with a positive-number message.
     */
    private Integer getInteger(Component c) {
        while (true) {
            String value = OptionPane.showInputDialog(c, "Line Width:", "");
            if (value == null) {
                return null;
            }
            try {
                Integer integerValue = Integer.valueOf(value);
                if (integerValue <= 0) {
                    OptionPane.showMessageDialog(c, "Please enter a positive number");
                } else {
                    return integerValue;
                }
            } catch (NumberFormatException ex) {
                OptionPane.showMessageDialog(c, "Please enter a number");
            }
        }
    }

    /**
     * Draws a black antialiased horizontal line lineWidth thick on a transparent 80-pixel-wide
     * image, inset 3 pixels at each end. The height leaves 3 pixels above and below, so width 10
     * gives a 16-pixel-high image with the line at y 8.
     */
    private BufferedImage createStrokeImage(float lineWidth) {
        int offset = 3;
        int imageWidth = 80;
        int imageHeight = (int) lineWidth + 2 * offset;
        BufferedImage bimage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);

        // Draw on the image.
        Graphics2D g2d = bimage.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(Color.BLACK);
        g2d.setStroke(new BasicStroke(lineWidth));
        g2d.drawLine(offset, imageHeight / 2, imageWidth - offset, imageHeight / 2);
        g2d.dispose();
        return bimage;
    }

}
