/*
 * Limits the chart's rubber-band zoom to drags made with Ctrl held, and lets the user abort a drag
 * by releasing Ctrl. Two flags tie the pieces together. A Ctrl drag sets active. Releasing Ctrl
 * while active sets canceled and ends the drag through mouseReleased. fireZoomIn drops the zoom
 * request while canceled is set.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.event.RubberBandZoomer;
import com.jidesoft.chart.event.ZoomOrientation;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

class AnalysisChartRubberBandZoomer extends RubberBandZoomer
{
    private boolean canceled = false;
    private boolean active = false;

    
    AnalysisChartRubberBandZoomer(Chart chart)
    {
        super(chart);
        setZoomOrientation(ZoomOrientation.BOTH);
        // The last argument makes the stroke fire when Ctrl is released rather than pressed.
        // WHEN_IN_FOCUSED_WINDOW lets it work even when the chart itself lacks keyboard focus.
        KeyStroke keyLeft = KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, 0, true);
        chart.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyLeft, "AnalysisZoomerReset");
        chart.getActionMap().put("AnalysisZoomerReset", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // An ordinary Ctrl tap with no drag does nothing here, so it cannot arm a cancel
                // that would swallow the next real zoom.
                if (active)
                {
                    canceled = true;
                    mouseReleased(null);
                }
            }
        });
    }


    @Override
    public void mouseDragged(MouseEvent e)
    {
        // Drags without Ctrl never reach the zoomer, so no rubber band is started or extended.
        if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0)
        {
            return;
        }
        active = true;
        super.mouseDragged(e);
    }


    @Override
    public void mouseReleased(MouseEvent e)
    {
        active = false;
        super.mouseReleased(e);
    }


    @Override
    protected void fireZoomIn(Rectangle paramRectangle)
    {
        if (!canceled)
        {
            super.fireZoomIn(paramRectangle);
        }
        // Reset on every call, so one cancel suppresses at most one zoom.
        canceled = false;
    }


}
