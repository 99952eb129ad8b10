/*
 * Turns one SequenceCell into a Piccolo shape for the sequence diagram: a water-coloured rectangle
 * fitted inside the cell's bounds, with hatched strips for the water before and after, and one or
 * more fertilizer bars on top. Everything is built once in the constructor. It reads the cell's
 * bounds, water positions, dosage mode, flow and local flag, and takes sizes and paints from
 * SequenceDiagramSettings. The two private builders share the same steps: they skip the water
 * strips, use the padded vertical offset and pick a colour by the local flag.
 */
package com.evreto.dream.console.views.plan.program.visual;

import com.google.common.collect.Lists;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.dream.console.views.map.MapUtils;

import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.Color;
import java.util.List;

public class SequenceCellNode extends PPath {
	/**
	 * Source cell for every shape built here. It is set before the builders run, because they read
	 * its water positions and fertilizer flow.
	 */
	private SequenceCell sequenceCell;

	public SequenceCell getSequenceCell() {
		return sequenceCell;
	}

	public SequenceCellNode(
			SequenceCell sequenceCell,
			boolean topCell,
			boolean bottomCell,
			int cellIdx,
			float fertBarPadding) {
		this.sequenceCell = sequenceCell;

		Color color = SequenceDiagramSettings.getSequenceCellColor();
		PBounds inBounds = sequenceCell.getBounds();

		// (BAR_STROKE_WIDTH * 2) / 2 equals one stroke width, so with a stroke of 2 a 50-wide cell
		// becomes 48 wide.
		float cellWidth = (float) (inBounds.getWidth() - ((SequenceDiagramSettings.BAR_STROKE_WIDTH * 2) / 2));
		float cellHeight = (float) inBounds.getHeight();
		float yOffset = 0;

		// A top cell is shifted down and shortened by half a stroke (1 unit). A bottom cell is
		// shortened by another half stroke, so a 40-high cell that is both becomes 38 high and
		// starts 1 unit lower.
		if (topCell) {
			yOffset += SequenceDiagramSettings.BAR_STROKE_WIDTH / 2;
			cellHeight -= SequenceDiagramSettings.BAR_STROKE_WIDTH / 2;
		}

		if (bottomCell) {
			cellHeight -= SequenceDiagramSettings.BAR_STROKE_WIDTH / 2;
		}

		// The left edge moves right by half a stroke. Every child shape below is placed relative
		// to these bounds, not the raw cell bounds.
		PBounds bounds =
				new PBounds(
						inBounds.getX() + (SequenceDiagramSettings.BAR_STROKE_WIDTH / 2),
						inBounds.getY() + yOffset,
						cellWidth,
						cellHeight);

		MapUtils.setPathToBounds(this, bounds);

		setPaint(color);
		// A null stroke paint leaves only the fill drawn.
		setStrokePaint(null);

		// A position of 0 means there is no water-before strip. Otherwise the strip runs from the
		// left edge to that position, e.g. x 101 and position 121 give a 20-wide strip.
		if (sequenceCell.getWaterBeforePosition() > 0) {
			PPath waterBefore = new PPath();

			float waterBeforeWidth = (float) (sequenceCell.getWaterBeforePosition() - bounds.getX());

			// Capped so the strip never extends past the cell's width.
			if (waterBeforeWidth > cellWidth) {
				waterBeforeWidth = cellWidth;
			}

			waterBefore.setPathToRectangle(
					(float) bounds.getX(),
					(float) bounds.getY(),
					waterBeforeWidth,
					(float) bounds.getHeight());
			// Hatched texture over the same water colour. The settings cache this paint after the
			// first call.
			waterBefore.setPaint(SequenceDiagramSettings.getTexturePaint(color, Color.BLACK));
			waterBefore.setStrokePaint(null);

			this.addChild(waterBefore);
		}

		// The water-after strip runs from the given position to the right edge, e.g. maxX 149 and
		// position 139 give a 10-wide strip, capped at the cell width.
		if (sequenceCell.getWaterAfterPosition() > 0) {
			PPath waterAfter = new PPath();

			float waterAfterWidth = (float) (bounds.getMaxX() - sequenceCell.getWaterAfterPosition());

			if (waterAfterWidth > cellWidth) {
				waterAfterWidth = cellWidth;
			}

			waterAfter.setPathToRectangle(
					sequenceCell.getWaterAfterPosition(),
					(float) bounds.getY(),
					waterAfterWidth,
					(float) bounds.getHeight());
			waterAfter.setPaint(SequenceDiagramSettings.getTexturePaint(color, Color.BLACK));
			waterAfter.setStrokePaint(null);

			this.addChild(waterAfter);
		}

		if (sequenceCell.getFertDosageMode() != FertDosageMode.NONE) {
			// Fertilizer is drawn only if its flow, used as bar height, is smaller than the cell
			// height minus half a stroke, e.g. below 37 for a 38-high cell.
			if ((bounds.getHeight() - SequenceDiagramSettings.BAR_STROKE_WIDTH / 2) > sequenceCell
					.getFertFlow()) {
				PPath fert = null;

				// Continuous dosage gives one solid bar. Any other mode gives the segmented bars
				// from buildConcentrationFert.
				if (sequenceCell.getFertDosageMode().isContinuous()) {
					fert = buildBulkFert(bounds, fertBarPadding);
					this.addChild(fert);
				}

				else {
					List<PPath> ferts = buildConcentrationFert(bounds, fertBarPadding);
					this.addChildren(ferts);
				}
			}
		}

	}

	/**
	 * Builds one bar spanning the gap between the water strips, with its height equal to the
	 * fertilizer flow.
	 */
	private PPath buildBulkFert(PBounds bounds, float fertBarPadding) {
		PPath fert = new PPath();

		float waterAfterWidth = (float) (bounds.getMaxX() - sequenceCell.getWaterAfterPosition());

		// A zero position means no strip, so nothing is subtracted. Without this check the raw
		// difference would shrink the bar.
		if (sequenceCell.getWaterAfterPosition() == 0) {
			waterAfterWidth = 0;
		}

		float waterBeforeWidth = (float) (sequenceCell.getWaterBeforePosition() - bounds.getX());

		if (sequenceCell.getWaterBeforePosition() == 0) {
			waterBeforeWidth = 0;
		}

		float yOffset = (float) bounds.getY() + fertBarPadding;

		// If the padding would start the bar below the cell's bottom, the bar starts at the top
		// edge instead.
		if (yOffset > bounds.getY() + bounds.getHeight()) {
			yOffset = (float) bounds.getY();
		}

		// Example: x 101, width 48, water before 20 and after 10 give a bar at x 121 that is 18
		// wide.
		PBounds fertBounds =
				new PBounds(
						(float) (bounds.getX() + waterBeforeWidth + SequenceDiagramSettings.FERT_BAR_X_PADDING),
						yOffset,
						(float) (bounds.getWidth() - waterAfterWidth - waterBeforeWidth - SequenceDiagramSettings.FERT_BAR_X_PADDING),
						sequenceCell.getFertFlow());

		MapUtils.setPathToBounds(fert, fertBounds);

		if (sequenceCell.isLocal()) {
			fert.setPaint(SequenceDiagramSettings.getLocalFertColor());
		}
		else {
			fert.setPaint(SequenceDiagramSettings.getCentralFertColor());
		}

		fert.setStrokePaint(null);

		return fert;
	}

	/**
	 * Splits the same span as buildBulkFert into equal segments with fixed gaps, coloured the same
	 * way.
	 */
	private List<PPath> buildConcentrationFert(PBounds bounds, float fertBarPadding) {
		List<PPath> fertSegment = Lists.newArrayList();

		float waterAfterWidth = (float) (bounds.getMaxX() - sequenceCell.getWaterAfterPosition());

		if (sequenceCell.getWaterAfterPosition() == 0) {
			waterAfterWidth = 0;
		}

		float waterBeforeWidth = (float) (sequenceCell.getWaterBeforePosition() - bounds.getX());

		if (sequenceCell.getWaterBeforePosition() == 0) {
			waterBeforeWidth = 0;
		}

		float totalFertWidth =
				(float) (bounds.getWidth() - waterAfterWidth - waterBeforeWidth - SequenceDiagramSettings.FERT_BAR_X_PADDING);

		// With 3 segments and a gap of 10, a span of 90 gives (90 - 20) / 3 ≈ 23.3 per segment.
		float singleFertWidth =
				(totalFertWidth - (SequenceDiagramSettings.FERT_BY_CONCENTRATION_CELL_OFFSET * (SequenceDiagramSettings.FERT_BY_CONCENTRATION_CELL_NUMBER - 1f))) / SequenceDiagramSettings.FERT_BY_CONCENTRATION_CELL_NUMBER;

		float fertX = (float) (bounds.getX() + waterBeforeWidth + SequenceDiagramSettings.FERT_BAR_X_PADDING);

		float yOffset = (float) (bounds.getY() + fertBarPadding);

		if (yOffset > bounds.getY() + bounds.getHeight()) {
			yOffset = (float) bounds.getY();
		}

		for (int idx = 0; idx < SequenceDiagramSettings.FERT_BY_CONCENTRATION_CELL_NUMBER; idx++) {
			PPath fert = new PPath();
			fert.setPathToRectangle(fertX, yOffset, singleFertWidth, sequenceCell.getFertFlow());

			// Each segment starts one segment width plus one gap after the previous one: 0, 33.3
			// and 66.7 in the example above.
			fertX += singleFertWidth + SequenceDiagramSettings.FERT_BY_CONCENTRATION_CELL_OFFSET;

			if (sequenceCell.isLocal()) {
				fert.setPaint(SequenceDiagramSettings.getLocalFertColor());
			}
			else {
				fert.setPaint(SequenceDiagramSettings.getCentralFertColor());
			}

			fert.setStrokePaint(null);
			fertSegment.add(fert);
		}

		return fertSegment;
	}

}
