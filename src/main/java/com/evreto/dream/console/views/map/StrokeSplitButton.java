/*
 * A split button whose drop-down lists line widths drawn as sample lines, ending in a "..." entry
 * that prompts, with localized messages, for a custom width. A pick in the list goes through the
 * list selection listener into the popup panel's selected object and then to the button's item
 * listener. That listener closes the menu, stores the width, shows it as the button text and fires
 * an action event. setSelectedStroke pushes a width the other way, into the list, with the item
 * listener detached.
 */
package com.evreto.dream.console.views.map;

import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideSplitButton;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The stroke split button widget
 * 
 */
public class StrokeSplitButton extends JideSplitButton {

    /**
     * Popup content added to the button; holds the width list and is the item source the button
     * listens to.
     */
    private StrokeChooserPanel strokeChooserPanel;
    private ItemListener itemListener;
    private int selectedStroke;
    private Localizer i18n = Context.getLocalizer();

    public StrokeSplitButton() {
        super();
        strokeChooserPanel = createStrokeChooserPanel();
        add(strokeChooserPanel);

        itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED item events act; any other state change is ignored.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    hideMenu();
                    // Items are width strings such as "5"; parsing gives the int stored and shown
                    // on the button.
                    setSelectedStroke(Integer.valueOf((String)e.getItem()));
                    ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
                    // Fired through the button's own fireActionPerformed so code listening on the
                    // button learns that the width changed.
                    StrokeSplitButton.this.fireActionPerformed(ae);
                }
            }
        };
        strokeChooserPanel.addItemListener(itemListener);
        
        setSelectedStroke(1);
        setIcon(new ImageIcon(getClass().getResource("/icons/map/line-style.gif")));
    }

    public int getSelectedStroke() {
        return selectedStroke;
    }

    public void setSelectedStroke(int stroke) {
        selectedStroke = stroke;
        // The item listener is detached while the list is updated, so setting a width from code
        // does not close the menu or fire an action event; it is re-added afterwards.
        strokeChooserPanel.removeItemListener(itemListener);
        strokeChooserPanel.setSelectedStroke(selectedStroke);
        strokeChooserPanel.addItemListener(itemListener);
        // A char plus a string concatenates, so width 5 gives the text " 5", a space before the
        // number.
        setText(' ' + String.valueOf(selectedStroke));
    }

    private StrokeChooserPanel createStrokeChooserPanel() {
        StrokeChooserPanel panel = new StrokeChooserPanel() {
            // Re-applies the menu background after each look-and-feel update, which may replace
            // it.
            public void updateUI() {
                super.updateUI();
                setBackground(UIDefaultsLookup.getColor("MenuItem.background"));
            }
        };

        panel.setBackground(UIDefaultsLookup.getColor("MenuItem.background"));

        return panel;
    }

    /**
     * Draws a black antialiased line lineWidth thick across an 80-pixel-wide transparent image,
     * inset 3 pixels at each end; the height is lineWidth plus 6, so width 2 yields an
     * 8-pixel-high image with the line at y 4.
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

    /**
     * Last list entry; selecting it opens the width prompt, and the renderer shows it as text
     * only.
     */
    public static final String MORE_STRING = "...";

    /**
     * Loops until a positive int is entered or the dialog is cancelled (null). Non-numeric or
     * out-of-int-range text shows the localized number message, zero or a negative shows the
     * positive-number message, and then the prompt repeats.
     */
    private Integer getInteger(Component c) {
        while (true) {
            String value = OptionPane.showInputDialog(c, i18n.getString("msg.input.lineWidth"), "");
            if (value == null) {
                return null;
            }
            try {
                Integer integerValue = Integer.valueOf(value);
                if (integerValue <= 0) {
                    OptionPane.showMessageDialog(c, i18n.getString("msg.input.positiveNumber"));
                } else {
                    return integerValue;
                }
            } catch (NumberFormatException ex) {
                OptionPane.showMessageDialog(c, i18n.getString("msg.input.number"));
            }
        }
    }

    class StrokeChooserPanel extends PopupPanel implements ItemListener {
        JList list;

        DefaultListModel listModel = new DefaultListModel();

        public StrokeChooserPanel() {
            init();
            this.addItemListener(this);
        }

        public void itemStateChanged(ItemEvent e) {

        }

        /**
         * Falls back to 1 when nothing is selected in the list.
         */
        public int getSelectedStroke() {
            if (list.getSelectedValue() != null) {
                return Integer.valueOf( (String)list.getSelectedValue());
            }

            return 1;
        }

        /**
         * Selects the matching string in the list and scrolls to it, then passes whatever the list
         * now has selected to the popup panel's selected object.
         */
        public void setSelectedStroke(int stroke) {
            list.setSelectedValue(String.valueOf(stroke), true);
            setSelectedObject(list.getSelectedValue());
        }

        private void init() {
            this.setLayout(new BorderLayout());

            list = new JList();
            list.setBackground(UIDefaultsLookup.getColor("MenuItem.background"));

            // Set the Cell Renderer
            list.setCellRenderer(new DefaultListCellRenderer() {
                private Map<Integer, ImageIcon> imageCache = new HashMap<Integer, ImageIcon>();

                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                        boolean cellHasFocus) {
                    JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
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

            // Built-in widths as strings; custom ones are inserted before MORE_STRING, which keeps
            // it last.
            listModel.addElement("1");
            listModel.addElement("2");
            listModel.addElement("3");
            listModel.addElement("5");
            listModel.addElement("10");
            listModel.addElement("15");
            listModel.addElement("20");
            listModel.addElement(MORE_STRING);

            list.setModel(listModel);

            list.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    if (e.getValueIsAdjusting()) {
                        return;
                    }
                    Component c = (Component) e.getSource();
                    int idx = list.getSelectedIndex();
                    // Picking "..." prompts. A new value such as 7 goes at the index of "...", so
                    // the list reads 1,2,3,5,10,15,20,7,"...", while an existing one such as "05",
                    // parsed to "5", is only selected.
                    if (MORE_STRING.equals(listModel.getElementAt(idx))) {
                        Integer value = getInteger(c);
                        if (value != null) {
                            String stringValue = value.toString();
                            if (listModel.indexOf(stringValue) < 0) {
                                listModel.insertElementAt(stringValue, listModel.indexOf(MORE_STRING));
                            }
                            list.setSelectedValue(stringValue, true);
                        } else {
                            // Cancel returns to the first width, "1", instead of leaving "..."
                            // selected.
                            list.setSelectedIndex(0);
                        }
                    }
                    // Whatever is now selected, whether chosen directly or through the prompt, is
                    // parsed and handed to the panel's own setSelectedStroke, which is what this
                    // unqualified call resolves to inside the panel.
                    final Integer stroke = Integer.valueOf((String)list.getSelectedValue());
                    setSelectedStroke(stroke);
                }
            });

            list.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    boolean adjust = e.getValueIsAdjusting();
                    if (!adjust) {
                        list.getSelectedValue().toString();
                    }
                }
            });

            add(list, BorderLayout.CENTER);
            setRequestFocusEnabled(true);
            setFocusable(true);
        }

    }
}
