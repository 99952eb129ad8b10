/*
 * Turns a FilterSite's planned flushing schedule into Piccolo nodes for display: a site title,
 * then either a no-flushing note or a diagram. For a null site build returns an empty list;
 * otherwise processSite stacks three things. At the top is a two-headed arrow labeled with the
 * total cycle time. Below it is a row of boxes: an optional pre-dwell, then each filter followed
 * by a dwell gap when a pause is set. Last comes an intercycle interval label.
 * buildFilterCycleNode sizes boxes to the largest label, then TimeCoeficients scales their widths
 * so longer phases draw wider. Bounds-change listeners keep each box's HTML label centered.
 */
package com.evreto.dream.console.views.plan.flush;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.CellStyle;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Filter;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.HourMinuteConverter;
import com.evreto.dream.console.converters.MinuteSecConverter;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.map.HtmlView;
import com.evreto.dream.console.views.map.MapUtils;
import com.evreto.dream.console.views.status.filters.Columns;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JLabel;

public class FlushingProgramVisualModel {
	private FilterSite site;
	/**
	 * Looked up from the application Context once per instance; supplies every localized caption
	 * used below.
	 */
	private Localizer i18n = Context.getBean(Localizer.class);
	public static final int LABEL_2_FILTERS_OFFSET = 10;
	public static final int DIAGRAM_OFFSET_X = 10;
	public static final int DIAGRAM_OFFSET_Y = 10;
	public static final int MAX_FILTER_NUMBER = 6;
	public static final int MIN_FILTER_WIDTH = 100;
	public static final int MIN_FILTER_HEIGHT = 100;
	public static final int ARROW_LABEL_HEIGHT = 50;
	public static final int TITLE_Y_OFFSET = 20;
	/**
	 * Vertical gap between the row of boxes and the downstream valve rectangle drawn beneath it.
	 */
	public static final int SUSTAINING_VALVE_OFFSET = 3;
	/**
	 * Distance below the title at which the "no flushing" note is centered.
	 */
	public static final int TITLE_Y_OFFSET_NO_FLUSH_NOTE = 60;
	public static final int INTERVAL_LABEL_PAD = 40;
	/**
	 * Horizontal padding added on each side of a label when it is measured for box sizing.
	 */
	public static final int LABEL_PAD = 5;

	public static final Font NOTE_FONT = new Font("Dialog", Font.PLAIN, 44);
	public static final Color NOTE_COLOR = Color.BLACK;
	public static final Font TITLE_FONT = new Font("Dialog", Font.PLAIN, 34);
	public static final Color TITLE_COLOR = Color.BLACK;
	public static final Font ELEMENT_FONT = new Font("Dialog", Font.PLAIN, 22);
	public static final Color ELEMENT_COLOR = Color.BLACK;

	public FlushingProgramVisualModel(FilterSite site) {
		this.site = site;
	}
	
	public FilterSite getFilterSite() {
		return site;
	}

	/**
	 * Safe to call repeatedly; each call builds a fresh set of nodes from the current site.
	 */
	public List<PNode> build(){
		if(site == null){
			return Lists.<PNode>newArrayList();
		}
		return processSite();
	}
	
	/**
	 * Factory method for filter cycle composite node
	 */
	private FilterCompositeNode buildFilterCycleNode(PBounds minSingleFilterBounds){
		// Turns the three planned times into width ratios of 1, 1.5 or 2, so a longer phase gets a
		// wider box.
		long preDwell = site.getPreDwellPlanned();
		long pause = site.getPausePlanned();
		long flushTime = site.getFlushTimePlanned();

		TimeCoeficients tk = new TimeCoeficients(preDwell, pause, flushTime);
		float preDwellK = tk.getPreDwellRatio();
		float pauseK = tk.getPauseRatio();
		float flushTimeK = tk.getFlushRatio();

		List<PNode> filtersNodes = Lists.newArrayList();
		List<Filter> filters = site.getFilters();
		PBounds maxBounds = new PBounds(0, 0, MIN_FILTER_WIDTH, MIN_FILTER_HEIGHT);
		// Start from at least 100x100, widened so the filters together span the cycle label.
		// Example: a 600-wide label over 3 filters gives 200 per filter, so the start is 200 wide.
		maxBounds = getBoundsWithHigherWidthAndHeight(new PBounds(0,
				0, minSingleFilterBounds.getWidth() / filters.size(),
				minSingleFilterBounds.getHeight()), maxBounds);

		// Every box is created at the default size and only gets its final size in the loop below,
		// once the largest label is known.
		PBounds defaultBounds = new PBounds(0, 0, MIN_FILTER_WIDTH,
				MIN_FILTER_HEIGHT);

		// A pre-dwell box appears only when the site has a downstream valve, matching how
		// calculateFlushingCycle counts pre-dwell.
		if(hasDownstreamValve()){
			PredwellNode node = new PredwellNode(buildFilterLabel(
					i18n.getString("FlushingProgramVisualModel.Pre_Dwell"),
					longToString(preDwell, MinuteSecConverter.CONTEXT)), defaultBounds);
			node.setPaint(getColorForColumn(Columns.PREDWELL_PLANNED));
			filtersNodes.add(node);
			maxBounds = getBoundsWithHigherWidthAndHeight(node.getLabelBounds(),
					maxBounds);
		}

		for (Filter filter : filters) {
			FilterNode filterNode = new FilterNode(buildFilterLabel(Helper.object2dispay(filter, false),longToString(flushTime, MinuteSecConverter.CONTEXT)), defaultBounds);
			filterNode.setPaint(getColorForColumn(Columns.TIME_PLANNED));
			filtersNodes.add(filterNode);
			maxBounds = getBoundsWithHigherWidthAndHeight(filterNode.getLabelBounds(), maxBounds);
			// With a non-zero pause, a dwell gap follows every filter, including the last one.
			if(pause != 0){
				DwellNode dwellNode = new DwellNode(buildFilterLabel(i18n.getString("FlushingProgramVisualModel.Dwell"), longToString(pause, MinuteSecConverter.CONTEXT)), defaultBounds);
				dwellNode.setPaint(getColorForColumn(Columns.PAUSE_PLANNED));
				filtersNodes.add(dwellNode);
				maxBounds = getBoundsWithHigherWidthAndHeight(dwellNode.getLabelBounds(), maxBounds);
			}
		}

		// Because && binds tighter than ||, this reads (more than one node and a pause) or a
		// pre-dwell. A non-zero pre-dwell alone turns proportions on even with no pause.
		boolean applyProportions = filtersNodes.size() > 1 && pause != 0 || preDwell != 0;
		for (PNode node : filtersNodes) {
			PBounds nodeBounds = node.getBounds();
			float k;
			if(node instanceof PredwellNode){
				k = preDwellK;
			}else if(node instanceof DwellNode){
				k = pauseK;
			}else{
				k = flushTimeK;
			}
			if(applyProportions){
				// Example: a largest width of 200 and a flush ratio of 2 make each filter box 400
				// wide; every box keeps the same height.
				node.setBounds(nodeBounds.getX(),nodeBounds.getY(), maxBounds.getWidth() * k, maxBounds.getHeight());
			}else{
				node.setBounds(nodeBounds.getX(),nodeBounds.getY(), maxBounds.getWidth(), maxBounds.getHeight());
			}
		}

		// The valve rectangle below the row shows the whole cycle duration in hour-minute form;
		// null tells the composite to draw no rectangle.
		String sustainingValve = hasDownstreamValve() ? buildLabel(i18n.denum(ObjectType.DOWNSTREAMVALVE), longToString(calculateFlushingCycle(), HourMinuteConverter.CONTEXT)) : null;
		FilterCompositeNode filterCompositeNode = new FilterCompositeNode(filtersNodes, sustainingValve);
		filterCompositeNode.setPaint(getColorForColumn(Columns.PREDWELL_PLANNED));
		return filterCompositeNode;
	}

	/**
	 * Build of flush program
	 */
	private List<PNode> processSite(){
		// The title always comes first in the returned list, and an early return leaves only the
		// title and the note.
		List<PNode> nodes = Lists.newArrayList();

		HtmlView title = new HtmlView(buildSiteTitle());
		nodes.add(title);

		if(site.getFlushTimePlanned() == 0){
			HtmlView note = new HtmlView(buildNoteTitle(i18n.getString("FlushingProgramVisualModel.No_flushing_programmed")));
			note.centerBoundsOnPoint(title.getFullBounds().getCenterX(), (int)(DIAGRAM_OFFSET_Y + title.getBounds().getHeight() + TITLE_Y_OFFSET_NO_FLUSH_NOTE));
			nodes.add(note);

			return nodes;
		}

		// Computed only when flushing is programmed. The same total labels both the arrow and the
		// valve rectangle.
		long flushingCycle = calculateFlushingCycle();

		String flushingCycleString = buildLabel(i18n.getString("FlushingProgramVisualModel.Flushing_cycle"), longToString(flushingCycle, HourMinuteConverter.CONTEXT));
		// The label's rendered size sets the minimum width of the box row, so the arrow text never
		// exceeds the diagram.
		PBounds labelBounds = getHtmlStringBounds(flushingCycleString);
		FilterCompositeNode filterComposite = buildFilterCycleNode(labelBounds);
		// The arrow takes the composite's full width, so its two heads mark the start and end of
		// the whole cycle.
		ArrowWithLabel labelNode = new ArrowWithLabel(flushingCycleString,
				new PBounds(0, 0, filterComposite.getFullBounds().getWidth(),
						ARROW_LABEL_HEIGHT));

		nodes.add(labelNode);
		nodes.add(filterComposite);

		// The arrow sits below the title, and the box row below the arrow's full height, labels
		// included, plus a fixed gap.
		int yOffsetWithTitle = (int)(DIAGRAM_OFFSET_Y + title.getBounds().getHeight() + TITLE_Y_OFFSET);
		labelNode.offset(DIAGRAM_OFFSET_X,
						yOffsetWithTitle);
		filterComposite.offset(DIAGRAM_OFFSET_X,
				yOffsetWithTitle + labelNode.getFullBounds().getHeight() + LABEL_2_FILTERS_OFFSET);

		String intervalLabelString = buildIntercycleInterval();
		HtmlView intervalLabelNode = new HtmlView(intervalLabelString);
		PBounds intervalLabelNodeBounds = getHtmlStringBounds(intervalLabelString);


		nodes.add(intervalLabelNode);
		// The center sits one label height below the row's bottom edge, leaving half a label
		// height of space above the text.
		intervalLabelNode.centerBoundsOnPoint(labelNode
				.getFullBounds().getCenterX(), filterComposite.getFullBounds()
				.getY()
				+ filterComposite.getFullBounds().getHeight() + intervalLabelNodeBounds.getHeight());

		/*
		 * Center the site's title over the diagram
		 */
		title.centerBoundsOnPoint(labelNode.getFullBounds().getCenterX(),
				DIAGRAM_OFFSET_Y);

		return nodes;
	}

	/**
	 * Example: with a valve, pre-dwell 30, 3 filters, flush 60 and pause 10 give 30 + 180 + 30 =
	 * 240 in the site's time units.
	 */
	private long calculateFlushingCycle() {
		return (site.getDownstreamValve() != null ? site.getPreDwellPlanned() : 0) + site.getFilters().size() * site.getFlushTimePlanned() + site.getFilters().size() * site.getPausePlanned();
	}

	private PBounds getHtmlStringBounds(String data){
		// Uses a Swing JLabel's preferred size to measure how large the HTML text will render.
		JLabel label = new JLabel(data);
		return new PBounds(0, 0,label.getPreferredSize().getWidth(), label.getPreferredSize().getHeight());
	}

	private String longToString(Long value, ConverterContext ctx){
		// Looks up the JIDE converter registered for Long in the given context, so the same value
		// can be shown as minute-second or hour-minute.
		ObjectConverter converter = ObjectConverterManager.getConverter(Long.class, ctx);
		return converter.toString(value, ctx);
	}

	private Color getColorForColumn(Columns column){
		CellStyles cs = Context.getBean(CellStyles.class);
		// Reuses the background color of the matching status table column, so diagram phases match
		// the table's coloring.
		CellStyle style = cs.getStyle(column);
		return style.getBackground();
	}

	private String buildFilterLabel(String title, String time){
		// The title and time go on two lines inside the box; buildLabel keeps them on one line.
		return MapUtils.getStyledDivStringFormat(ELEMENT_FONT, ELEMENT_COLOR,String.format("%s<br/>%s", title, time));
	}

	private String buildLabel(String title, String time){
		return MapUtils.getStyledDivStringFormat(ELEMENT_FONT, ELEMENT_COLOR,String.format("%s %s", title, time));
	}

	private String buildSiteTitle(){
		return MapUtils.getStyledDivStringFormat(TITLE_FONT, TITLE_COLOR, Helper.object2dispay(site,true));
	}

	private String buildNoteTitle(String note){
		return MapUtils.getStyledDivStringFormat(NOTE_FONT, NOTE_COLOR, note);
	}

	private String buildIntercycleInterval(){
		// A zero interval shows a localized "not programmed" message instead of a time.
		if(site.getIntervalPlanned() != 0){
			return buildLabel(i18n.getString("FlushingProgramVisualModel.Intercycle_interval"), longToString(site.getIntervalPlanned(), HourMinuteConverter.CONTEXT));
		}
		return MapUtils.getStyledDivStringFormat(ELEMENT_FONT, ELEMENT_COLOR,i18n.getString("FlushingProgramVisualModel.Intercycle_interval_not_programmed"));
	}

	private PBounds getBoundsWithHigherWidthAndHeight(PBounds first, PBounds second){
		// Component-wise maximum anchored at the origin. Example: 120x80 and 100x100 give 120x100.
		return new PBounds(0,0,Math.max(first.getWidth(),second.getWidth()), Math.max(first.getHeight(),second.getHeight()));
	}

	/**
	 * Filter cycled composite flexible node
	 *
	 */
	class FilterCompositeNode extends PPath{
		/**
		 * Each following node starts one unit left of the previous one's right edge, so
		 * neighboring borders overlap into a single line.
		 */
		public static final float DEFAULT_LINE_LAYOUT_OFFSET = -1;
		private HtmlView label;

		public FilterCompositeNode(List<PNode> nodes, String sustainingValveText){
			// Children are added before being offset, so their full bounds are read in this node's
			// coordinates during layout.
			addChildren(nodes);
			Point2D nextStart = new Point2D.Double(0,0);
			for (PNode node : nodes) {
				node.offset(nextStart.getX(), nextStart.getY());
				nextStart.setLocation(nextStart.getX() + node.getFullBounds().getWidth() + DEFAULT_LINE_LAYOUT_OFFSET, nextStart.getY());
			}
			if(sustainingValveText != null){
				// The union of the laid-out children, shrunk by 1 on each side, sets the size of
				// the valve rectangle.
				PBounds fullBounds = getFullBounds();
				fullBounds.inset(1, 1);
				setStroke(new BasicStroke(2.0f));
				// The rectangle copies the row's width and height but sits just below it.
				setPathToRectangle(
		                (float) (fullBounds.getX()),
		                (float) (fullBounds.getY()+fullBounds.getHeight()+SUSTAINING_VALVE_OFFSET),
		                (float) fullBounds.getWidth(),
		                (float) fullBounds.getHeight()
		                );
				label = new HtmlView(sustainingValveText);
				addChild(label);
				// The node's own bounds now follow the rectangle path, so the valve label lands in
				// the middle of the lower rectangle.
				label.centerBoundsOnPoint(getBounds().getCenterX(), getBounds().getCenterY());
			}
		}
	}

	/**
	 * Base for the three phase boxes: holds one HTML label as a child, and its padded label bounds
	 * drive box sizing.
	 */
	class PathWithLabel extends PPath{
		private HtmlView label;

		public PathWithLabel(String text, PBounds bounds){
			label = new HtmlView(text);
			addChild(label);
			setBounds(bounds);
		}

		public PBounds getLabelBounds(){
			if(label != null){
				// A negative inset widens the label by LABEL_PAD on each side. When there is no
				// label, the empty bounds add nothing to the maximum.
				return label.getBounds().inset(-LABEL_PAD, 0);
			}
			return new PBounds();
		}

		HtmlView getLabel(){
			return label;
		}
	}

	class FilterNode extends PathWithLabel{
		public FilterNode(String text, PBounds bounds){
			super(text, bounds);
			setPathToRectangle(
                (float) bounds.getX(),
                (float) bounds.getY(),
                (float) bounds.getWidth(),
                (float) bounds.getHeight()
                );
			setStroke(new BasicStroke(2.0f));
			// Re-centers the label whenever the box is resized, including the proportional resize
			// in buildFilterCycleNode.
			addPropertyChangeListener(PNode.PROPERTY_BOUNDS, new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					PBounds b = getBounds();
					getLabel().centerBoundsOnPoint(b.getCenterX(), b.getCenterY());
				}
			});
			setBounds(bounds);
		}
	}

	/**
	 * Draws an open U shape: left side, bottom and right side, with no top edge, so dwell gaps
	 * read differently from filter boxes.
	 */
	class DwellNode extends PathWithLabel{
		public DwellNode(String text, PBounds bounds){
			super(text, bounds);
			setStroke(new BasicStroke(2.0f));
			moveTo((float) bounds.getX(), (float) bounds.getY());
			lineTo((float) bounds.getX(), (float) bounds.getY() + (float)bounds.getHeight());
			lineTo((float) bounds.getX() + (float)bounds.getWidth() , (float) bounds.getY() + (float)bounds.getHeight());
			lineTo((float) bounds.getX() + (float)bounds.getWidth() , (float) bounds.getY());
			addPropertyChangeListener(PNode.PROPERTY_BOUNDS, new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					PBounds b = getBounds();
					getLabel().centerBoundsOnPoint(b.getCenterX(), b.getCenterY());
				}
			});
			setBounds(bounds);
		}
	}

	/**
	 * Draws the same bordered rectangle as FilterNode and is told apart from it only by type when
	 * width ratios are chosen.
	 */
	class PredwellNode extends PathWithLabel{
		public PredwellNode(String text, PBounds bounds){
			super(text, bounds);
			setStroke(new BasicStroke(2.0f));
			setPathToRectangle(
                (float) bounds.getX(),
                (float) bounds.getY(),
                (float) bounds.getWidth(),
                (float) bounds.getHeight()
                );
			addPropertyChangeListener(PNode.PROPERTY_BOUNDS, new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					PBounds b = getBounds();
					getLabel().centerBoundsOnPoint(b.getCenterX(), b.getCenterY());
				}
			});
			setBounds(bounds);
		}
	}

	/**
	 * Draws a horizontal double-headed dimension arrow with vertical end marks and a label above
	 * the arrow line.
	 */
	class ArrowWithLabel extends PPath{
		private HtmlView label;
		private static final float arrowLength = 10;
		private static final float arrowAngle = 20;
		private static final float labelOffset = 10;
		private String text;

		public ArrowWithLabel(String text, PBounds bounds){
			this.text = text;
			buildArrow(this.text, bounds);
			addPropertyChangeListener(PPath.PROPERTY_BOUNDS, new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					PBounds b = getBounds();
					// Puts the label's bottom edge labelOffset above the arrow line, which sits at
					// one third of the height. Example: height 50 puts the line near 16.7 and the
					// label bottom near 6.7.
					label.centerBoundsOnPoint(b.getCenterX(), b.getHeight() / 3 - labelOffset - label.getBounds().getHeight() / 2);
				}
			});
			setBounds(bounds);
		}

		private void buildArrow(String text, PBounds bounds){
			// Clears any earlier path segments and label first, so building again does not stack
			// drawings.
			reset();
			if(label != null){
				removeChild(label);
				label = null;
			}

            moveTo((float) bounds.getX(), (float) bounds.getY());
            lineTo((float) bounds.getX(), (float) bounds.getY() + (float)bounds.getHeight());

            // The horizontal shaft runs at one third of the height, between the two full-height
            // end marks.
            float arrowLevel = (float)bounds.getHeight() / 3;

            moveTo((float) bounds.getX(), (float) bounds.getY() + arrowLevel);
            lineTo((float) bounds.getX() + (float)bounds.getWidth(), (float) bounds.getY() + arrowLevel);

            moveTo((float) bounds.getX() + (float)bounds.getWidth(), (float) bounds.getY());
            lineTo((float) bounds.getX() + (float)bounds.getWidth(), (float) bounds.getY() + (float)bounds.getHeight());

            // Each arrowhead barb spreads about 3.6 units from the shaft over its 10-unit length,
            // since tan(20 degrees) is about 0.36.
            double arrowHeight = arrowLength * Math.tan(Math.toRadians(arrowAngle));

            moveTo((float) bounds.getX(), (float) bounds.getY() + arrowLevel);
            lineTo((float) (bounds.getX() + arrowLength), (float) (bounds.getY() + arrowLevel - arrowHeight));

            moveTo((float) bounds.getX(), (float) bounds.getY() + arrowLevel);
            lineTo((float) (bounds.getX() + arrowLength), (float) (bounds.getY() + arrowLevel + arrowHeight));

            moveTo((float) bounds.getX() + (float) bounds.getWidth(), (float) bounds.getY() + arrowLevel);
            lineTo((float) bounds.getX() + (float) bounds.getWidth() - arrowLength, (float) (bounds.getY() + arrowLevel - arrowHeight));

            moveTo((float) bounds.getX() + (float) bounds.getWidth(), (float) bounds.getY() + arrowLevel);
            lineTo((float) bounds.getX() + (float) bounds.getWidth() - arrowLength, (float) (bounds.getY() + arrowLevel + arrowHeight));

			label = new HtmlView(text);
			addChild(label);
		}

	}

	/*
	Time ratio calculation: non-zero times are ranked in ascending order,
	equal times share a rank, and ranks map to 1 : 1.5 : 2.
	Zero times get the lowest ratio.
	*/
	enum RangeType{PRE_DWELL, PAUSE, FLUSH};

	/**
	 * Ranks the three planned times so that box widths reflect their relative lengths rather than
	 * their exact values.
	 */
	class TimeCoeficients{
		private static final float LOW_RATIO = 1;
		private static final float MID_RATIO = 1.5f;
		private static final float HIGH_RATIO = 2f;

		/**
		 * Exactly one holder per RangeType, so a lookup in getRatio always finds one; their order
		 * changes once sorting is done.
		 */
		private List<Holder> holders;
		private List<Float> ratios;

		class Holder{
			private long value;
			private RangeType rangeType;
			private float ratio;

			public Holder(long value, RangeType rangeType){
				this.value = value;
				this.rangeType = rangeType;
				ratio = LOW_RATIO;
			}

			public long getValue() {
				return value;
			}

			public void setValue(long value) {
				this.value = value;
			}

			public RangeType getRangeType() {
				return rangeType;
			}

			public void setRangeType(RangeType rangeType) {
				this.rangeType = rangeType;
			}

			public float getRatio() {
				return ratio;
			}

			public void setRatio(float ratio) {
				this.ratio = ratio;
			}
		}

		public TimeCoeficients(long preDwell, long pause, long flush){
			holders = Lists.newArrayList(new Holder(preDwell, RangeType.PRE_DWELL), new Holder(pause, RangeType.PAUSE), new Holder(flush, RangeType.FLUSH));
			ratios = Lists.newArrayList(LOW_RATIO, MID_RATIO, HIGH_RATIO);
			initApproximate();
		}

		private void initApproximate(){
			// Ascending order puts zero times first, so they take the lowest ratio before ranking
			// of non-zero values starts.
			Collections.sort(holders, new Comparator<Holder>() {
				@Override
				public int compare(Holder x, Holder y) {
					long diff = x.getValue() - y.getValue();
					if (diff < 0) {
						return -1;
					}
					if (diff > 0) {
						return 1;
					}
					return 0;
				}
			});
			// The rank rises only when a non-zero value differs from the previous non-zero one.
			// Example: 0, 10, 60 give 1, 1, 1.5; 10, 30, 60 give 1, 1.5, 2; 0, 60, 60 give 1, 1,
			// 1.
			int rank = 0;
			long prevValue = 0;
			for (Holder holder : holders) {
				if(holder.getValue() == 0){
					holder.setRatio(ratios.get(0));
				}else{
					if(prevValue != holder.getValue() && prevValue != 0){
						rank++;
					}
					prevValue = holder.getValue();
					holder.setRatio(ratios.get(rank));
				}
			}
		}

		public float getPreDwellRatio(){
			return getRatio(RangeType.PRE_DWELL);
		}

		public float getPauseRatio(){
			return getRatio(RangeType.PAUSE);
		}

		public float getFlushRatio(){
			return getRatio(RangeType.FLUSH);
		}

		/**
		 * Linear search over the three holders, needed because sorting has lost their original
		 * order.
		 */
		private float getRatio(RangeType rangeType){
			for (Holder holder : holders) {
				if(holder.getRangeType().equals(rangeType)){
					return holder.getRatio();
				}
			}
			throw new IllegalArgumentException();
		}

	}

	/**
	 * Decides whether the pre-dwell box and the valve rectangle with its cycle-time label are
	 * drawn.
	 */
	private boolean hasDownstreamValve(){
		return site.getDownstreamValve() != null;
	}
}
