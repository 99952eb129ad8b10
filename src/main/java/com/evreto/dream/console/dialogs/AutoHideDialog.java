/*
 * Modal confirmation dialog that accepts itself after a countdown unless the user answers first.
 * The constructor resolves the title, message and button texts through a localizer and picks the
 * standard option-pane icon for the message type. Each time the dialog is shown, a Swing timer
 * ticks once a second, lowering the count shown on the OK button and pressing OK when it reaches
 * zero. OK, Cancel, terminate and the countdown all end in dispose, which stops the timer; the
 * caller then reads isAccepted after the modal show returns.
 */
package com.evreto.dream.console.dialogs;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.dream.console.utils.Localizer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Auto-hiding dialog. Use:
 * <code>
 * AutoHideDialog dlg = new AutoHideDialog(...);
 * dlg.setVisible(true);
 * if (dlg.isAccepted()) { ... }
 * </code>
 */
public class AutoHideDialog extends JDialog
{
    /**
     * Seconds left before the automatic accept; each timer tick lowers it by one.
     */
    private int timeOut;
    /**
     * Created anew on each show, so it is null until the dialog is first displayed.
     */
    private Timer timer;
    /**
     * Defaults to false, the result reported after Cancel or terminate(false).
     */
    private boolean accepted;
    private Localizer i18n = Localizer.makeShallowCopy();

    /**
     * Ctor
     *
     * @param owner           parent
     * @param titleKey        title
     * @param detailsKey      message
     * @param okKey           ok button
     * @param cancelKey       cancel button
     * @param timeOutSeconds  time out, in seconds, before automatically accepting
     * @param messageType     message type
     */
    public AutoHideDialog(Frame owner,
                          String titleKey,
                          final String detailsKey,
                          final String okKey,
                          String cancelKey,
                          int timeOutSeconds,
                          int messageType)
    {
        super(owner);
        initComponents();
        this.timeOut = timeOutSeconds;

        // Setup
        detailsLabel.setText(i18n.getString(detailsKey));
        setTitle(i18n.getString(titleKey));
        // Only these four message types replace the icon; any other value, such as PLAIN_MESSAGE,
        // keeps the logo set in initComponents.
        switch (messageType)
        {
            case JOptionPane.ERROR_MESSAGE:
                iconLabel.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
                break;
            case JOptionPane.INFORMATION_MESSAGE:
                iconLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
                break;
            case JOptionPane.WARNING_MESSAGE:
                iconLabel.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
                break;
            case JOptionPane.QUESTION_MESSAGE:
                iconLabel.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
                break;
        }
        // Shows the remaining seconds, e.g. with key text OK and a timeout of 5 the button reads
        // "OK (5)".
        okButton.setText(String.format("%s (%d)", i18n.getString(okKey), timeOut));
        cancelButton.setText(i18n.getString(cancelKey));

        // Start time-out action
        addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentShown(ComponentEvent e)
            {
                // Fires every 1000 ms on the event thread. With timeOutSeconds 3 the ticks show
                // "(2)", then "(1)", and the third tick accepts; with zero or less the count drops
                // below zero without ever equalling it, so no automatic accept happens.
                timer = new Timer(1000, new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        timeOut--;
                        if (timeOut == 0)
                        {
                            // The event argument is unused, so null is passed.
                            okButtonActionPerformed(null);
                        }
                        else
                        {
                            okButton.setText(String.format("%s (%d)", i18n.getString(okKey), timeOut));
                        }
                    }
                });
                timer.start();
            }

            @Override
            public void componentHidden(ComponentEvent e)
            {
                // The close box only hides the dialog; showing it again starts a new countdown.
                timer.stop();
            }
        });

        // Done!
        setModal(true);
        // Packed again now that the real texts and icon are set, since the pack in initComponents
        // measured placeholder text.
        pack();
    }

    public boolean isAccepted()
    {
        return accepted;
    }

    @Override
    public void dispose()
    {
        // OK, Cancel, terminate and the countdown all dispose the dialog, so the countdown ends
        // with it. A dialog disposed before it was shown has no timer yet.
        if (timer != null)
            timer.stop();
        super.dispose();
    }

    /**
     * Dismiss dialog
     *
     * @param accept was it accepted by the user?
     */
    public void terminate(boolean accept)
    {
        // Lets other code close the dialog with a chosen result; like the buttons it goes through
        // dispose and so stops the countdown.
        this.accepted = accept;
        dispose();
    }

    private void okButtonActionPerformed(ActionEvent e)
    {
        this.accepted = true;
        dispose();
    }

    private void cancelButtonActionPerformed(ActionEvent e)
    {
        this.accepted = false;
        dispose();
    }

    /**
     * Builds the layout with placeholder text and the logo icon, then packs and centres it; the
     * constructor replaces the texts afterwards.
     */
    private void initComponents()
    {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        panel1 = new JPanel();
        iconLabel = new JLabel();
        detailsLabel = new JLabel();
        buttonBar = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(Borders.DIALOG_BORDER);
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                // Row 1 and the 10dlu row 2 stay empty; panel1 with the icon and message fills the
                // growing row 3.
                contentPanel.setLayout(new FormLayout(
                        "default:grow",
                        "top:pref, top:10dlu, fill:default:grow"));

                //======== panel1 ========
                {
                    // Icon in column 2 and message in the growing column 4, separated by 10dlu,
                    // with 5dlu margins all round.
                    panel1.setLayout(new FormLayout(
                            "5dlu, default, 10dlu, default:grow, 5dlu",
                            "5dlu, default:grow, 5dlu"));

                    //---- iconLabel ----
                    iconLabel.setIcon(new ImageIcon(getClass().getResource("/icons/logo32.png")));
                    panel1.add(iconLabel, cc.xy(2, 2));

                    //---- detailsLabel ----
                    detailsLabel.setText("text");
                    panel1.add(detailsLabel, cc.xy(4, 2));
                }
                contentPanel.add(panel1, cc.xy(1, 3));
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
                // A gap, an empty default column and glue push the two buttons right into columns
                // 4 and 5; rows 1 and 2 are 5dlu spacers and the buttons fill the fixed 35px row
                // 3.
                buttonBar.setLayout(new FormLayout(
                        "$lcgap, default, $glue, 2*($button)",
                        "2*(5dlu), fill:35px, $rgap"));

                //---- okButton ----
                okButton.setText("OK");
                okButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        okButtonActionPerformed(e);
                    }
                });
                buttonBar.add(okButton, cc.xy(4, 3));

                //---- cancelButton ----
                cancelButton.setText("Cancel");
                cancelButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        cancelButtonActionPerformed(e);
                    }
                });
                buttonBar.add(cancelButton, cc.xy(5, 3));
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(getOwner());
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel dialogPane;
    private JPanel contentPanel;
    private JPanel panel1;
    private JLabel iconLabel;
    private JLabel detailsLabel;
    private JPanel buttonBar;
    private JButton okButton;
    private JButton cancelButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
