package com.evreto.dream.console.dialogs;

import com.evreto.dream.console.context.Context;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * A modal message with details (such as a long list) hidden behind a toggle; showing them grows
 * the dialog. Use:
 * <code>
 * ExpandableMessageDialog dlg = new ExpandableMessageDialog(title, message, details);
 * dlg.pack();
 * dlg.setVisible(true);
 * </code>
 */
@SuppressWarnings("serial")
public class ExpandableMessageDialog extends JDialog
{
    public ExpandableMessageDialog(String title, String message, String details)
    {
        super((Frame) null, title, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JLabel messageLabel = new JLabel(message, UIManager.getIcon("OptionPane.informationIcon"), JLabel.LEADING);

        JTextArea detailsArea = new JTextArea(details, 10, 40);
        detailsArea.setEditable(false);
        final JScrollPane detailsPane = new JScrollPane(detailsArea);
        detailsPane.setVisible(false);

        final JToggleButton detailsButton = new JToggleButton(Context.getLocalizer().getString("common.DETAILS"));
        detailsButton.addActionListener(e -> {
            detailsPane.setVisible(detailsButton.isSelected());
            pack();
        });
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> dispose());

        JPanel buttons = new JPanel();
        buttons.add(detailsButton);
        buttons.add(okButton);

        JPanel top = new JPanel(new BorderLayout(10, 10));
        top.add(messageLabel, BorderLayout.CENTER);
        top.add(buttons, BorderLayout.SOUTH);

        JPanel content = new JPanel(new BorderLayout(10, 10));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(top, BorderLayout.NORTH);
        content.add(detailsPane, BorderLayout.CENTER);
        setContentPane(content);
        getRootPane().setDefaultButton(okButton);
    }
}
