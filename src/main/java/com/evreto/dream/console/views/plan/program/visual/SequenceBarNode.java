/*
 * Draws one bar of the sequence diagram as a filled rectangle at the bar's bounds, holding the
 * given cell nodes as children and a title along its bottom edge. The title text comes from the
 * bar's unit or valve; buildTitle first tries it in the standard title font, then abbreviates and
 * shrinks it, adding it only when it lies wholly inside the rectangle. Active bars get a different
 * title color and, when room allows, an animated icon beside the title.
 */
package com.evreto.dream.console.views.plan.program.visual;

import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.views.map.HtmlView;
import com.evreto.dream.console.views.map.MapUtils;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolox.pswing.PSwing;

import java.awt.BasicStroke;
import java.awt.Font;
import java.util.List;

import javax.swing.JLabel;

import org.apache.commons.lang.StringUtils;

public class SequenceBarNode extends PPath {

	private SequenceBar sequenceBar;
	
	private boolean showNames;
	
	@SuppressWarnings("static-access")
	public SequenceBarNode(SequenceBar sequenceBar, List<PNode> cells, boolean showNames) {
		super();
		this.sequenceBar = sequenceBar;
		this.showNames = showNames;
		PBounds bounds = sequenceBar.getBounds();
		this.setPathToRectangle((float) bounds.getX(), (float) bounds.getY(), 
				(float) bounds.getWidth(), (float) bounds.getHeight());
		this.setStroke(new BasicStroke(2.0f));
		// The rectangle is set before buildTitle, which centers on and tests against this node's
		// bounds.
		this.addChildren(cells);
		this.buildTitle();
		this.setPaint(SequenceDiagramSettings.getSequenceCellColor());
	}


	/**
	 * Builds current sequence unit title.
	 */
	private void buildTitle() {
		String unitString = null;

		SequenceUnit unit = sequenceBar.getSequenceUnit();
		// Working-together units with one valve show that valve's name when names are on; with
		// several valves the unit's own text is used either way; otherwise the bar's valve is
		// shown, by its valve's name or its own text.
		if (unit.isWorkingTogether()) {
			if (unit.getValves().size() == 1) {
				SequenceValve sv = unit.getValves().get(0);
				unitString = showNames ? sv.getName() : unit.toString();
			}
			else {
				unitString = unit.toString();
			}
		}
		else {
			unitString = showNames ?
					sequenceBar.getSequenceValve().getValve().getName() : sequenceBar.getSequenceValve().toString();
		}

		String title = MapUtils.getStyledDivStringFormat(SequenceDiagramSettings.BAR_TITLE_FONT,
				sequenceBar.isActive() ? SequenceDiagramSettings.ACTIVE_BAR_TITLE_COLOR : SequenceDiagramSettings.BAR_TITLE_COLOR,
				unitString);
		HtmlView barTitle = new HtmlView(title);
		// Centered horizontally, with its bottom on the bar's bottom edge.
		barTitle.centerBoundsOnPoint(this.getBounds().getCenterX(),
				this.getBounds().getMaxY() - barTitle.getBounds().getHeight() / 2.0);
		// The title is added only when its bounds lie wholly inside the bar; otherwise the
		// fallback below retries.
		if (this.getBounds().contains(barTitle.getBounds())) {
			this.addChild(barTitle);
			if (sequenceBar.isActive()) {
				// Need to display active indication
				JLabel label = new JLabel(Context.getImages().getAnimatedIcon("/icons/anim.gif"));
				PSwing pSwing = new PSwing(label);
				// Places the icon just right of the title, vertically centered on it, and keeps it
				// only when it lies inside the bar.
				pSwing.offset(barTitle.getBounds().getMaxX(), barTitle.getBounds().getCenterY() - pSwing.getBounds().getHeight() / 2.0);
				if (this.getBounds().contains(pSwing.getGlobalBounds())) {
					barTitle.addChild(pSwing);
				}
			}
		}
		// else, there's no viable location or the title is just not fit
		else {
			// Abbreviate the title if it is wider than the bar
			if (!containsWidth(this.getBounds(), barTitle.getBounds())) {
				// Abbreviating to a maximum width of 4 keeps one character plus an ellipsis, so
				// "Valve12" becomes "V..."; texts of four characters or fewer stay as they are.
				unitString = StringUtils.abbreviate(unitString, 4);
			}
			title = MapUtils.getStyledDivStringFormat(SequenceDiagramSettings.BAR_TITLE_FONT,
					sequenceBar.isActive() ? SequenceDiagramSettings.ACTIVE_BAR_TITLE_COLOR : SequenceDiagramSettings.BAR_TITLE_COLOR,
					unitString);
			// The shrunk font decides the final title, which is added only if it now fits;
			// otherwise the bar gets no title.
			Font font = deriveFont(unitString, this.getBounds());
			title = MapUtils.getStyledDivStringFormat(font,
					sequenceBar.isActive() ? SequenceDiagramSettings.ACTIVE_BAR_TITLE_COLOR : SequenceDiagramSettings.BAR_TITLE_COLOR,
					unitString);
			barTitle = new HtmlView(title);
			barTitle.centerBoundsOnPoint(this.getBounds().getCenterX(),
					this.getBounds().getMaxY() - barTitle.getBounds().getHeight() / 2.0);
			// Check whether putting it is viable
			if (this.getBounds().contains(barTitle.getBounds())) {
				this.addChild(barTitle);
			}
		}
	}
	
	/**
	 * Checks horizontal containment only and ignores height, so abbreviation depends on width
	 * alone.
	 */
	private boolean containsWidth(PBounds bar, PBounds title) {
		return title.getX() >= bar.getX() && (title.getX() + title.getWidth()) <= (bar.getX() + bar.getWidth());
	}
	
	private Font deriveFont(String title, PBounds bounds) {
		Font font = SequenceDiagramSettings.BAR_TITLE_FONT;
		int fontSize = SequenceDiagramSettings.BAR_TITLE_FONT.getSize();
		// Lowers the size one point at a time until the measured text is strictly smaller than the
		// bar in both width and height, or the minimum size is reached, in which case that size is
		// used even if the text still doesn't fit.
		while (true) {
			PBounds testBounds = this.getSequenceStringBounds(title, font);
			if ((testBounds.getHeight() < bounds.getHeight() &&
					testBounds.getWidth() < bounds.getWidth()) ||
					fontSize == SequenceDiagramSettings.BAR_TITLE_MIN_FONT_SIZE
				) {
				break;
			}
			fontSize--;
			font = new Font(SequenceDiagramSettings.BAR_TITLE_FONT.getFamily(),
					SequenceDiagramSettings.BAR_TITLE_FONT.getStyle(), fontSize);
		}
		return font;
	}
	
	/**
	 * Measures the text by building a throwaway HtmlView in the given font.
	 */
	private PBounds getSequenceStringBounds(String title, Font font) {
		HtmlView sequenceUnitTitle =
				new HtmlView(MapUtils.getStyledDivStringFormat(font, SequenceDiagramSettings.TITLE_COLOR, title));
		return sequenceUnitTitle.getBounds();
	}
}
