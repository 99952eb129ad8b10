// Stand-in for Period of the JIDE gantt/scale library (commercial, not served here).
package com.jidesoft.scale;

/**
 * A unit of a time scale (an hour, a day, ...); a {@link ScaleModel} knows how to step by it.
 */
public interface Period {
}
