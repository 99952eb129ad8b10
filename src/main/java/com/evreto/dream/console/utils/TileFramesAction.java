package com.evreto.dream.console.utils;

import com.evreto.dream.console.context.Context;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Lays out, or closes, all internal frames of one desktop pane according to a fixed
 * WindowArrangement.
 */
public class TileFramesAction extends AbstractAction {

    private JDesktopPane	   desktopPane;
    private WindowArrangement windowArrangement;

    public TileFramesAction(WindowArrangement windowArrangement, JDesktopPane desktopPane) {

        super();

        this.desktopPane = desktopPane;
        this.windowArrangement = windowArrangement;

        Images images = Context.getImages();
        Localizer i18n = Context.getLocalizer();

        // The action name is the localized enum value, and the icon is picked per arrangement.
        putValue(AbstractAction.NAME, i18n.denum(this.windowArrangement));

        switch (this.windowArrangement) {
        case TileHorizontally:
            putValue(AbstractAction.SMALL_ICON, images.getIcon("/fonts/fa-arrows-h.16.90.90.90"));
            break;

        case TileVertically:
            putValue(AbstractAction.SMALL_ICON, images.getIcon("/fonts/fa-arrows-v.16.90.90.90"));
            break;

        case Cascade:
            putValue(AbstractAction.SMALL_ICON, images.getIcon("/fonts/fa-window-restore.16.90.90.90"));
            break;

        case Arrange:
            putValue(AbstractAction.SMALL_ICON, images.getIcon("/fonts/fa-window-maximize.16.90.90.90"));
            break;

        case CloseAll:
            putValue(AbstractAction.SMALL_ICON, images.getIcon("/fonts/fa-close.16.90.90.90"));
            break;

        default:
            break;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        tileFrames(windowArrangement);
    }

    private void deiconifyDemaximize(JInternalFrame f) {
        try {
            // A vetoed change is printed, and the frame is then laid out in whatever state it is
            // in.
            if (!f.isClosed() && f.isIcon())
                f.setIcon(false);
            if (f.isMaximum())
                f.setMaximum(false);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consolidate and arrange all existing internal frames according to the layout style.
     *
     * @param style
     *            One of the {@link WindowArrangement} values
     */
    private void tileFrames(WindowArrangement style) {
        int deskWidth, deskHeight;
        int frameWidth, frameHeight;
        int xpos = 0;
        int ypos = 0;

        // Sizes are read at invocation, so the layout fits the desktop as it is now.
        Dimension deskDim = desktopPane.getSize();
        deskWidth = deskDim.width;
        deskHeight = deskDim.height;

        JInternalFrame[] frames = desktopPane.getAllFrames();

        frameWidth = 0;
        frameHeight = 0;

        double scale = 0.6;
        int spacer = 30;

        switch (style) {

        case TileHorizontally:
            for (JInternalFrame f : frames) {
                // Iconified or maximized window will not cooperate.
                deiconifyDemaximize(f);

                // Divide the desktop into "n" horizontal rows.
                frameWidth = deskWidth;
                // Integer division: 3 frames on a 600-pixel-high desktop get 200 each, and
                // leftover pixels stay empty at the bottom. Frames are reshaped even when not
                // resizable. An empty desktop skips the loop, so there is no division by zero.
                frameHeight = deskHeight / frames.length;

                // size the frame
                f.reshape(xpos, ypos, frameWidth, frameHeight);

                // and move down for next frame
                ypos += frameHeight;
                f.moveToFront();
            }
            break;

        case TileVertically:
            for (JInternalFrame f : frames) {
                // Iconified or maximized window will not cooperate.
                deiconifyDemaximize(f);

                // Divide the desktop into "n" vertical columns.
                frameWidth = deskWidth / frames.length;
                frameHeight = deskHeight;

                // size the frame
                if (f.isResizable())
                    f.reshape(xpos, ypos, frameWidth, frameHeight);
                else
                    f.setLocation(xpos, ypos);

                // and move right for next frame
                xpos += frameWidth;
                f.moveToFront();
            }
            break;

        case Cascade:
            for (JInternalFrame f : frames) {
                // Iconified or maximized window will not cooperate.
                deiconifyDemaximize(f);

                // set frame size (scaled to desktop)
                frameWidth = (int) (deskWidth * scale);
                // Each cascaded frame is 60% of the desktop size and sits 30 pixels down and right
                // of the previous one.
                frameHeight = (int) (deskHeight * scale);

                // size frame
                if (f.isResizable())
                    f.reshape(xpos, ypos, frameWidth, frameHeight);
                else
                    f.setLocation(xpos, ypos);

                // move to front for next
                f.moveToFront();

                // next frame comes from spacer amount
                xpos += spacer;
                ypos += spacer;

                // start over on diagonal
                if (((xpos + frameWidth) > deskWidth) || ((ypos + frameHeight) > (deskHeight - 50))) {
                    xpos = 0;
                    ypos = 0;
                }
            }
            break;

        case Arrange:
            // Number of rows (rounded square root of the frame count)
            int row = Long.valueOf(Math.round(Math.sqrt( Integer.valueOf(frames.length).doubleValue()))).intValue();

            if (row == 0)
                break;

            int col =  frames.length / row;

            if (col == 0)
                break;

            int rem = frames.length % row;
            int rowCount = 1;

            // set common frame width and height
            frameWidth = deskWidth / col;
            frameHeight = deskHeight / row;

            for (JInternalFrame f : frames) {
                // Iconified or maximized window will not cooperate.
                deiconifyDemaximize(f);

                // The first row - rem rows hold col frames; later rows use slots deskWidth / (col
                // + 1) wide. For 5 frames on 1000x600: two 500x300 frames on top, three 333x300
                // below.
                if (rowCount <= row - rem) {

                    // size and set new location
                    if (f.isResizable())
                        f.reshape(xpos, ypos, frameWidth, frameHeight);
                    else
                        f.setLocation(xpos, ypos);

                    // Wraps when the next slot would not fit; the 10-pixel margin absorbs rounding
                    // from the integer width.
                    if (xpos + 10 < (deskWidth - frameWidth)) {
                        // increment to next column
                        xpos += frameWidth;
                    } else {
                        // increment to next row, reset to first column
                        ypos += frameHeight;
                        xpos = 0;
                        rowCount++;
                    }
                } else {
                    // recalculate the frame width
                    frameWidth = deskWidth / (col + 1);

                    // size and set new location with new width
                    if (f.isResizable())
                        f.reshape(xpos, ypos, frameWidth, frameHeight);
                    else
                        f.setLocation(xpos, ypos);

                    if (xpos + 10 < (deskWidth - frameWidth)) {
                        // increment to next column
                        xpos += frameWidth;
                    } else {
                        // increment to next row, reset to first column

                        ypos += frameHeight;
                        xpos = 0;
                    }
                }
            }
            break;

        case CloseAll:
            for (JInternalFrame f : frames) {
                desktopPane.getDesktopManager().closeFrame(f);
            }
            break;

        }
    }

}
