/*
 * Pairs a zoomed x range with the object that raised the zoom; both are set once in the
 * constructor and only read afterwards.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.range.Range;

class ChartZoomEvent {
    private Range<?> xRange;
    private Object source;

    
    public ChartZoomEvent(Range<?> xRange, Object source)
    {
        this.xRange = xRange;
        this.source = source;
    }
    
    
    public Range<?> getxRange()
    {
        return xRange;
    }

    
    public Object getSource()
    {
        return source;
    }
    
    
}
