// Stand-in for Chart of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart;

import com.jidesoft.chart.annotation.AutoPositionedLabel;
import com.jidesoft.chart.annotation.ChartLabel;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.axis.Tick;
import com.jidesoft.chart.event.PointDescriptor;
import com.jidesoft.chart.event.PointSelection;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.model.Highlightable;
import com.jidesoft.chart.render.AbstractRenderer;
import com.jidesoft.chart.render.DefaultLineRenderer;
import com.jidesoft.chart.render.DefaultPointRenderer;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.CategoryRange;
import com.jidesoft.range.Positionable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

/**
 * Plots chart models on an x axis and one or more y axes: each model's bars, line and points in
 * its style (a highlighted point in the style of its highlight), its labels, the drawables
 * behind and in front of the models, the axes with their ticks, grid lines and the title. It
 * maps user points to pixels and back and finds the point or bar under the mouse. Fires the
 * property changes "Model" and "ChartStyle".
 */
public class Chart extends JPanel {

	private static final Color[] COLORS = { Color.BLUE, Color.RED, new Color(0, 150, 0), Color.ORANGE, Color.MAGENTA, Color.CYAN };
	private static final Graphics SCRATCH = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();

	private Axis xAxis = new NumericAxis();
	private final List<Axis> yAxes = new ArrayList<Axis>();
	private final List<ChartModel> models = new ArrayList<ChartModel>();
	private final Map<ChartModel, ChartStyle> styles = new IdentityHashMap<ChartModel, ChartStyle>();
	private final Map<ChartModel, Axis> modelAxes = new IdentityHashMap<ChartModel, Axis>();
	private final Map<ChartModel, DefaultPointRenderer> pointRenderers = new IdentityHashMap<ChartModel, DefaultPointRenderer>();
	private final Map<Highlight, ChartStyle> highlightStyles = new HashMap<Highlight, ChartStyle>();
	private final List<Drawable> drawables = new ArrayList<Drawable>();
	private final ChangeListener modelListener = e -> repaint();
	private DefaultPointRenderer pointRenderer = new DefaultPointRenderer();
	private DefaultLineRenderer lineRenderer = new DefaultLineRenderer(this);
	private final AbstractRenderer barRenderer = new AbstractRenderer() {
	};
	private AutoPositionedLabel title;
	private boolean titleVisible = true;
	private Border chartBorder;
	private boolean shadowVisible, animateOnShow;
	private boolean verticalGridLinesVisible = true, horizontalGridLinesVisible = true, horizontalMinorGridLinesVisible;
	private int barGap = 4, barGroupGap;
	private boolean barsGrouped;

	public Chart() {
		super(null);	// components added on the chart are placed by their owners
		yAxes.add(new NumericAxis());
		setBackground(Color.WHITE);
	}

	// ---- models and styles

	public void addModel(ChartModel model) {
		addModel(model, new ChartStyle(COLORS[models.size() % COLORS.length]).withPoints());
	}

	public void addModel(ChartModel model, ChartStyle style) {
		addModel(model, getYAxis(), style);
	}

	public void addModel(ChartModel model, Axis axis, ChartStyle style) {
		models.add(model);
		styles.put(model, style);
		if (axis != null)
			modelAxes.put(model, axis);
		if (model instanceof DefaultChartModel)
			((DefaultChartModel) model).addChangeListener(modelListener);
		firePropertyChange("Model", null, model);
		repaint();
	}

	public void removeModel(ChartModel model) {
		if (!models.remove(model))
			return;
		styles.remove(model);
		modelAxes.remove(model);
		pointRenderers.remove(model);
		if (model instanceof DefaultChartModel)
			((DefaultChartModel) model).removeChangeListener(modelListener);
		firePropertyChange("Model", model, null);
		repaint();
	}

	public void removeModels() {
		for (ChartModel model : new ArrayList<ChartModel>(models))
			removeModel(model);
	}

	public List<ChartModel> getModels() {
		return new ArrayList<ChartModel>(models);
	}

	public int modelCount() {
		return models.size();
	}

	/** The first model, or null. */
	public ChartModel getModel() {
		return models.isEmpty() ? null : models.get(0);
	}

	public ChartModel getModel(String name) {
		for (ChartModel model : models) {
			if (name != null && name.equals(model.getName()))
				return model;
		}
		return null;
	}

	public ChartStyle getStyle(ChartModel model) {
		return styles.get(model);
	}

	public void setStyle(ChartModel model, ChartStyle style) {
		ChartStyle old = styles.put(model, style);
		firePropertyChange("ChartStyle", old, style);
		repaint();
	}

	public ChartStyle getHighlightStyle(Highlight highlight) {
		return highlight == null ? null : highlightStyles.get(highlight);
	}

	public void setHighlightStyle(Highlight highlight, ChartStyle style) {
		ChartStyle old = highlightStyles.put(highlight, style);
		firePropertyChange("ChartStyle", old, style);
		repaint();
	}

	private ChartStyle highlightStyleOf(Chartable point) {
		return point instanceof Highlightable ? getHighlightStyle(((Highlightable) point).getHighlight()) : null;
	}

	// ---- renderers and look

	public void setPointRenderer(DefaultPointRenderer renderer) {
		pointRenderer = renderer;
		repaint();
	}

	public void setPointRenderer(ChartModel model, DefaultPointRenderer renderer) {
		pointRenderers.put(model, renderer);
		repaint();
	}

	public void setLineRenderer(DefaultLineRenderer renderer) {
		lineRenderer = renderer;
		repaint();
	}

	/** The renderer whose outline settings the bars use. */
	public AbstractRenderer getBarRenderer() {
		return barRenderer;
	}

	/** Pixels between the bars of neighbouring x values. */
	public void setBarGap(int barGap) {
		this.barGap = barGap;
		repaint();
	}

	/** Pixels between the bars of one x value when bars are grouped. */
	public void setBarGroupGap(int barGroupGap) {
		this.barGroupGap = barGroupGap;
		repaint();
	}

	/** Whether the bars of several models at one x stand side by side (else over each other). */
	public void setBarsGrouped(boolean barsGrouped) {
		this.barsGrouped = barsGrouped;
		repaint();
	}

	public AutoPositionedLabel getTitle() {
		return title;
	}

	public void setTitle(AutoPositionedLabel title) {
		this.title = title;
		repaint();
	}

	public void setTitleVisible(boolean titleVisible) {
		this.titleVisible = titleVisible;
		repaint();
	}

	/** The border drawn around the plot area. */
	public void setChartBorder(Border chartBorder) {
		this.chartBorder = chartBorder;
		repaint();
	}

	/** A shadow under the plot area. */
	public void setShadowVisible(boolean shadowVisible) {
		this.shadowVisible = shadowVisible;
		repaint();
	}

	/** Kept for the callers; this chart always shows its models at once, without animation. */
	public void setAnimateOnShow(boolean animateOnShow) {
		this.animateOnShow = animateOnShow;
	}

	public void setVerticalGridLinesVisible(boolean visible) {
		verticalGridLinesVisible = visible;
		repaint();
	}

	public void setHorizontalGridLinesVisible(boolean visible) {
		horizontalGridLinesVisible = visible;
		repaint();
	}

	/** Fainter lines halfway between the horizontal grid lines. */
	public void setHorizontalMinorGridLinesVisible(boolean visible) {
		horizontalMinorGridLinesVisible = visible;
		repaint();
	}

	/** Lays out and repaints the chart after its models or axes changed. */
	public void update() {
		revalidate();
		repaint();
	}

	// ---- drawables

	public void addDrawable(Drawable drawable) {
		drawables.add(drawable);
		repaint();
	}

	public void removeDrawable(Drawable drawable) {
		drawables.remove(drawable);
		repaint();
	}

	public List<Drawable> getDrawables() {
		return new ArrayList<Drawable>(drawables);
	}

	// ---- axes

	public Axis getXAxis() {
		return xAxis;
	}

	public void setXAxis(Axis xAxis) {
		this.xAxis = xAxis;
		repaint();
	}

	/** The primary y axis. */
	public Axis getYAxis() {
		return yAxes.isEmpty() ? null : yAxes.get(0);
	}

	/** Makes the axis the only y axis; models of removed axes go to it. */
	public void setYAxis(Axis yAxis) {
		yAxes.clear();
		yAxes.add(yAxis);
		repaint();
	}

	public void addYAxis(Axis yAxis) {
		yAxes.add(yAxis);
		repaint();
	}

	public Axis getYAxis(int index) {
		return yAxes.get(index);
	}

	public int getYAxisCount() {
		return yAxes.size();
	}

	public void setModelAxis(ChartModel model, Axis axis) {
		modelAxes.put(model, axis);
		repaint();
	}

	/** The y axis of the model: the one set for it, if still on the chart, else the primary one. */
	public Axis getAxisForModel(ChartModel model) {
		Axis axis = modelAxes.get(model);
		return axis != null && yAxes.contains(axis) ? axis : getYAxis();
	}

	// ---- geometry

	private Graphics scratch() {
		SCRATCH.setFont(getFont());
		return SCRATCH;
	}

	/** The plot area in pixels. */
	private Rectangle plot() {
		Graphics g = scratch();
		Insets in = getInsets();
		int top = in.top + 8;
		if (titleVisible && title != null)
			top += title.getSize(g).height + 4;
		int bottom = getHeight() - in.bottom - (xAxis.isVisible() ? axisWidth(g, xAxis) : 8);
		int left = in.left + (getYAxis() != null && getYAxis().isVisible() ? axisWidth(g, getYAxis()) : 8);
		int right = getWidth() - in.right - 10;
		for (int i = 1; i < yAxes.size(); i++) {
			if (yAxes.get(i).isVisible())
				right -= axisWidth(g, yAxes.get(i));
		}
		return new Rectangle(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
	}

	/** The room an axis takes beside the plot: the height of the x axis, the width of a y axis. */
	public int axisWidth(Graphics g, Axis axis) {
		if (g == null) // callers pass getGraphics() of components not yet shown
			g = scratch();
		FontMetrics fm = g.getFontMetrics(getFont());
		int label = axis.isLabelVisible() && axis.getLabel() != null ? axis.getLabel().getSize(g).height + 4 : 0;
		if (axis == xAxis)
			return (axis.isTicksVisible() ? fm.getHeight() + 6 : 4) + label;
		int ticks = 4;
		if (axis.isTicksVisible()) {
			if (axis.getLabelWidth() > 0)
				ticks = axis.getLabelWidth();
			else {
				for (Tick t : axis.getTicks())
					ticks = Math.max(ticks, fm.stringWidth(t.getLabel()) + 8);
			}
		}
		return ticks + label;
	}

	public int getXStart() {
		return plot().x;
	}

	public int getXEnd() {
		Rectangle p = plot();
		return p.x + p.width;
	}

	/** The bottom of the plot, where the y axis starts. */
	public int getYStart() {
		Rectangle p = plot();
		return p.y + p.height;
	}

	public int getYEnd() {
		return plot().y;
	}

	public UserToPixelTransform getUserToPixelTransform() {
		return getTransformForAxis(getYAxis());
	}

	public UserToPixelTransform getTransformForModel(ChartModel model) {
		return getTransformForAxis(getAxisForModel(model));
	}

	public UserToPixelTransform getTransformForAxis(Axis yAxis) {
		return new UserToPixelTransform(xAxis, yAxis, plot());
	}

	public Point calculatePixelPoint(Point2D userPoint) {
		return calculatePixelPoint(userPoint, getUserToPixelTransform());
	}

	public Point calculatePixelPoint(Point2D userPoint, Axis yAxis) {
		return calculatePixelPoint(userPoint, getTransformForAxis(yAxis));
	}

	public Point calculatePixelPoint(Point2D userPoint, UserToPixelTransform transform) {
		Point2D p = calculatePixelPoint2D(userPoint, transform);
		return new Point((int) Math.round(p.getX()), (int) Math.round(p.getY()));
	}

	public Point2D calculatePixelPoint2D(Point2D userPoint, UserToPixelTransform transform) {
		return transform.userToPixel(userPoint);
	}

	/** The user point at the pixel, on the primary axes; null while the chart has no plot area. */
	public Point2D calculateUserPoint(Point pixel) {
		Rectangle plot = plot();
		if (pixel == null || plot.width == 0 || plot.height == 0)
			return null;
		return getUserToPixelTransform().pixelToUser(pixel);
	}

	private static double pos(Positionable p) {
		return p == null ? Double.NaN : p.position();
	}

	/** The point of the model nearest to the pixel, by pixel distance; null if none. */
	public PointSelection nearestPoint(Point pixel, ChartModel model) {
		if (pixel == null || model == null)
			return null;
		UserToPixelTransform t = getTransformForModel(model);
		Chartable best = null;
		double bestDistance = Double.MAX_VALUE;
		int bestIndex = -1;
		for (int i = 0; i < model.getPointCount(); i++) {
			Chartable c = model.getPoint(i);
			Point2D p = t.userToPixel(new Point2D.Double(pos(c.getX()), pos(c.getY())));
			double d = p.distance(pixel);
			if (d < bestDistance) {
				bestDistance = d;
				best = c;
				bestIndex = i;
			}
		}
		return best == null ? null : new PointSelection(best, bestDistance, bestIndex);
	}

	/** The model with the point nearest to the pixel; null if none. */
	public ChartModel nearestModel(Point pixel) {
		ChartModel best = null;
		double bestDistance = Double.MAX_VALUE;
		for (ChartModel model : models) {
			PointSelection s = nearestPoint(pixel, model);
			if (s != null && s.getDistance() < bestDistance) {
				bestDistance = s.getDistance();
				best = model;
			}
		}
		return best;
	}

	/** The bar under the pixel, the front one first; null if none. */
	public PointDescriptor containingBar(Point pixel) {
		List<ChartModel> bars = barModels();
		for (int k = bars.size() - 1; k >= 0; k--) {
			ChartModel model = bars.get(k);
			for (int i = 0; i < model.getPointCount(); i++) {
				Rectangle2D r = barBounds(model, model.getPoint(i), k, bars.size());
				if (r != null && r.contains(pixel) && barStyle(model, model.getPoint(i)) != null)
					return new PointDescriptor(model, model.getPoint(i));
			}
		}
		return null;
	}

	private List<ChartModel> barModels() {
		List<ChartModel> bars = new ArrayList<ChartModel>();
		for (ChartModel model : models) {
			if (styles.get(model) != null && styles.get(model).isBarsVisible())
				bars.add(model);
		}
		return bars;
	}

	/** The style the bar of the point shows in, or null if it does not show. */
	private ChartStyle barStyle(ChartModel model, Chartable point) {
		ChartStyle style = styles.get(model), highlight = highlightStyleOf(point);
		if (highlight != null)
			return highlight.isBarsVisible() ? highlight : null;
		return style.isBarsVisible() ? style : null;
	}

	/** Where the bar of the point stands: its slot at x, from zero up (or down) to y. */
	private Rectangle2D barBounds(ChartModel model, Chartable point, int index, int count) {
		UserToPixelTransform t = getTransformForModel(model);
		double x = pos(point.getX()), y = pos(point.getY());
		if (Double.isNaN(x) || Double.isNaN(y))
			return null;
		Point2D top = t.userToPixel(new Point2D.Double(x, y));
		double base = Math.max(getYEnd(), Math.min(getYStart(), t.userToPixel(new Point2D.Double(x, 0)).getY()));
		double slot;
		if (xAxis.getRange() instanceof CategoryRange) {
			slot = Math.abs(t.userToPixel(new Point2D.Double(x + 1, 0)).getX() - t.userToPixel(new Point2D.Double(x, 0)).getX());
		}
		else {
			slot = 20;
			for (int i = 1; i < model.getPointCount(); i++) {
				double gap = Math.abs(t.userToPixel(new Point2D.Double(pos(model.getPoint(i).getX()), 0)).getX()
						- t.userToPixel(new Point2D.Double(pos(model.getPoint(i - 1).getX()), 0)).getX());
				if (gap > 0)
					slot = Math.min(slot, gap);
			}
		}
		double group = Math.max(1, slot - barGap), left = top.getX() - group / 2, width = group;
		if (barsGrouped && count > 1) {
			width = Math.max(1, (group - (count - 1) * barGroupGap) / count);
			left += index * (width + barGroupGap);
		}
		return new Rectangle2D.Double(left, Math.min(top.getY(), base), width, Math.abs(base - top.getY()));
	}

	// ---- painting

	@Override
	public Dimension getPreferredSize() {
		return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(400, 300);
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Rectangle plot = plot();
		if (shadowVisible) {
			g.setColor(new Color(0, 0, 0, 40));
			g.fillRect(plot.x + 4, plot.y + 4, plot.width, plot.height);
		}
		g.setColor(getBackground());
		g.fillRect(plot.x, plot.y, plot.width, plot.height);
		if (plot.width > 0 && plot.height > 0 && getYAxis() != null) {
			paintGrid(g, plot);
			Graphics2D inPlot = (Graphics2D) g.create();
			inPlot.clip(plot);
			for (Drawable d : getDrawables()) {
				if (d instanceof Frontable && !((Frontable) d).isAtFront())
					d.draw(inPlot);
			}
			paintModels(inPlot);
			inPlot.dispose();
			paintAxes(g, plot);
		}
		if (chartBorder != null)
			chartBorder.paintBorder(this, g, plot.x - 1, plot.y - 1, plot.width + 2, plot.height + 2);
		else {
			g.setColor(Color.GRAY);
			g.drawRect(plot.x, plot.y, plot.width, plot.height);
		}
		if (titleVisible && title != null)
			title.paint(g, plot.x + plot.width / 2, getInsets().top + 4 + title.getSize(g).height / 2, 0);
		if (plot.width > 0 && plot.height > 0) {
			for (Drawable d : getDrawables()) {
				if (!(d instanceof Frontable) || ((Frontable) d).isAtFront())
					d.draw(g);
			}
		}
		g.dispose();
	}

	private void paintGrid(Graphics2D g, Rectangle plot) {
		UserToPixelTransform t = getUserToPixelTransform();
		g.setStroke(new BasicStroke(1));
		if (verticalGridLinesVisible) {
			g.setColor(new Color(225, 225, 225));
			for (Tick tick : xAxis.getTicks()) {
				int x = (int) t.userToPixel(new Point2D.Double(tick.getPosition(), 0)).getX();
				if (tick.isMajor() && x >= plot.x && x <= plot.x + plot.width)
					g.drawLine(x, plot.y, x, plot.y + plot.height);
			}
		}
		Tick[] ticks = getYAxis().getTicks();
		for (int i = 0; i < ticks.length; i++) {
			int y = (int) t.userToPixel(new Point2D.Double(0, ticks[i].getPosition())).getY();
			if (horizontalGridLinesVisible && ticks[i].isMajor() && y >= plot.y && y <= plot.y + plot.height) {
				g.setColor(new Color(225, 225, 225));
				g.drawLine(plot.x, y, plot.x + plot.width, y);
			}
			if (horizontalMinorGridLinesVisible && i + 1 < ticks.length) {
				int next = (int) t.userToPixel(new Point2D.Double(0, ticks[i + 1].getPosition())).getY();
				g.setColor(new Color(240, 240, 240));
				g.drawLine(plot.x, (y + next) / 2, plot.x + plot.width, (y + next) / 2);
			}
		}
	}

	private void paintModels(Graphics2D g) {
		List<ChartModel> bars = barModels();
		for (ChartModel model : getModels()) {
			ChartStyle style = styles.get(model);
			if (style == null)
				continue;
			UserToPixelTransform t = getTransformForModel(model);
			int n = model.getPointCount();
			double[] xs = new double[n], ys = new double[n];
			for (int i = 0; i < n; i++) {
				Chartable c = model.getPoint(i);
				Point2D p = t.userToPixel(new Point2D.Double(pos(c.getX()), pos(c.getY())));
				xs[i] = p.getX();
				ys[i] = p.getY();
			}
			if (style.isBarsVisible())
				paintBars(g, model, bars.indexOf(model), bars.size());
			if (style.isLinesVisible() && n > 0)
				lineRenderer.renderLine(g, model, xs, ys, style);
			DefaultPointRenderer renderer = pointRenderers.containsKey(model) ? pointRenderers.get(model) : pointRenderer;
			for (int i = 0; i < n; i++) {
				ChartStyle highlight = highlightStyleOf(model.getPoint(i));
				boolean show = style.isPointsVisible() && (highlight == null || highlight.isPointsVisible());
				if (show && !Double.isNaN(xs[i]) && !Double.isNaN(ys[i]) && !Double.isInfinite(ys[i]))
					renderer.renderPoint(g, this, model, model.getPoint(i), false, false, false, (int) Math.round(xs[i]), (int) Math.round(ys[i]));
			}
			if (model instanceof DefaultChartModel) {
				for (ChartLabel label : ((DefaultChartModel) model).getAnnotations()) {
					Point p = calculatePixelPoint(new Point2D.Double(label.getX(), label.getY()), t);
					label.paint(g, p.x + label.getPixelOffset().x, p.y + label.getPixelOffset().y, 0);
				}
			}
		}
	}

	private void paintBars(Graphics2D g, ChartModel model, int index, int count) {
		for (int i = 0; i < model.getPointCount(); i++) {
			Chartable point = model.getPoint(i);
			ChartStyle style = barStyle(model, point);
			Rectangle2D r = barBounds(model, point, index, count);
			if (style == null || r == null)
				continue;
			g.setPaint(style.getBarPaint());
			g.fill(r);
			if (barRenderer.isAlwaysShowOutlines()) {
				Color outline = barRenderer.getOutlineColor();
				g.setColor(outline != null ? outline : style.getBarPaint() instanceof Color ? ((Color) style.getBarPaint()).darker() : Color.DARK_GRAY);
				g.setStroke(new BasicStroke(barRenderer.getOutlineWidth()));
				g.draw(r);
			}
		}
	}

	private void paintAxes(Graphics2D g, Rectangle plot) {
		FontMetrics fm = g.getFontMetrics(getFont());
		g.setFont(getFont());
		UserToPixelTransform t = getUserToPixelTransform();
		if (xAxis.isVisible()) {
			int y = plot.y + plot.height;
			for (Tick tick : xAxis.isTicksVisible() ? xAxis.getTicks() : new Tick[0]) {
				int x = (int) Math.round(t.userToPixel(new Point2D.Double(tick.getPosition(), 0)).getX());
				if (x < plot.x || x > plot.x + plot.width)
					continue;
				g.setColor(Color.GRAY);
				g.drawLine(x, y, x, y + 4);
				g.setColor(getForeground());
				g.drawString(tick.getLabel(), x - fm.stringWidth(tick.getLabel()) / 2, y + 4 + fm.getAscent());
			}
			if (xAxis.isLabelVisible() && xAxis.getLabel() != null) {
				int h = xAxis.getLabel().getSize(g).height;
				xAxis.getLabel().paint(g, plot.x + plot.width / 2, y + axisWidth(g, xAxis) - h / 2 - 2, 0);
			}
		}
		int right = plot.x + plot.width;
		for (int i = 0; i < yAxes.size(); i++) {
			Axis axis = yAxes.get(i);
			if (!axis.isVisible())
				continue;
			UserToPixelTransform ta = getTransformForAxis(axis);
			boolean left = i == 0;
			int edge = left ? plot.x : right;
			for (Tick tick : axis.isTicksVisible() ? axis.getTicks() : new Tick[0]) {
				int y = (int) Math.round(ta.userToPixel(new Point2D.Double(0, tick.getPosition())).getY());
				if (y < plot.y || y > plot.y + plot.height)
					continue;
				g.setColor(Color.GRAY);
				g.drawLine(edge, y, left ? edge - 4 : edge + 4, y);
				g.setColor(getForeground());
				int w = fm.stringWidth(tick.getLabel());
				g.drawString(tick.getLabel(), left ? edge - 6 - w : edge + 6, y + fm.getAscent() / 2 - 1);
			}
			int width = axisWidth(g, axis);
			if (axis.isLabelVisible() && axis.getLabel() != null) {
				int h = axis.getLabel().getSize(g).height;
				int x = left ? edge - width + h / 2 : edge + width - h / 2;
				axis.getLabel().paint(g, x, plot.y + plot.height / 2, -Math.PI / 2);
			}
			if (!left)
				right += width;
		}
	}
}
