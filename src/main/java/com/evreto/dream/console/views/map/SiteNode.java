/*
 * A Piccolo map node that draws a rounded, outlined box around its own direct children and shows
 * an HTML label beneath it. Its bounds are worked out from those children each time they are asked
 * for, using a cached list of children that leaves out the label and handles; the same list is
 * used when saving. Listeners registered through NodeHelper refresh the label, the state-driven
 * background animation and the highlight paint. load restores the attributes, calls init, then
 * restores the label style and creates and loads each child node from its own memento.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.IMemento;
import com.evreto.server.core.Memento;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.activities.PColorActivity;
import edu.umd.cs.piccolo.nodes.PHtmlView;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PNodeFilter;
import edu.umd.cs.piccolo.util.PPaintContext;
import edu.umd.cs.piccolox.handles.PHandle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

public class SiteNode extends PNode implements Memento {

	private PHtmlView label;

	/**
	 * Copy of the bounds last returned by getBoundsReference; validateFullBounds compares freshly
	 * computed children bounds against it.
	 */
	PBounds cachedChildBounds = new PBounds();
	PBounds comparisonBounds = new PBounds();
	PCamera camera;

	Color strokePaint;
	private Stroke stroke;
	private StateAnimationVO stateAnimation;
	private ColorActivity activity;
	private Paint oldPaint;
	/**
	 * Set by load before it calls init, so the parent listener leaves the label where the memento
	 * placed it and does not look up the camera.
	 */
	private boolean isLoaded = false;

	public SiteNode() {
		addAttribute("nodeStyle", "siteObject");

		strokePaint = MapConsts.DEFAULT_SITE_COLOR;
		setPaint(MapConsts.DEFAULT_SITE_BG_COLOR);

		stroke = new BasicStroke(5);

		// Any change to the child list drops the cached site children, so the next bounds or save
		// call rebuilds the list.
		addPropertyChangeListener(PNode.PROPERTY_CHILDREN, new PropertyChangeListener() {

			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				cachedSiteChildren = null;
			}
		});

		NodeHelper.registerMapConfigListener(this,
				new NodeHelper.MapConfigListener() {

					@Override
					public void labelFormatChanged() {
						updateLabel();
					}

					@Override
					public void labelVisibilityChanged() {
						updateLabel();
					}

					@Override
					public void animationEnableChanged() {
						animate();
					}
				});

		NodeHelper.registerDreamModelListener(this, new NodeHelper.MapStateListener() {

			@Override
			public void objectStateChanged() {
				updateObjectState();
			}

			@Override
			public void sensorConfigChanged() {
			}

			@Override
			public void constsChanged() {
			}
		});

		NodeHelper.registerHighlightListener(this, new NodeHelper.MapHightlightListener() {

			@Override
			public void highlight(boolean isHighlight) {
				highlightObject(isHighlight);
			}
		});
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}

	public Color getStrokePaint() {
		return strokePaint;
	}

	public void setStrokePaint(Color strokePaint) {
		this.strokePaint = strokePaint;
	}

	/**
	 * The ID is stored as the "dreamId" attribute so save and load can carry it. Here the label's
	 * visibility follows the map config only; the per-node hidden flag is applied later by
	 * updateLabel.
	 */
	public void init(ID id) {
		addAttribute("dreamId", IDUtils.toString(id));
		NodeHelper.setDreamNodeModel(this, new DefaultDreamNodeModel(id));

		label = new PHtmlView(MapUtils.buildLabel(id, NodeHelper.getMapConfig(this).getLabelFormat()));
		label.setVisible(NodeHelper.getMapConfig(this).isLabelVisible());
		addChild(label);

		NodeHelper.registerLabelListener(this, new NodeHelper.MapLabelListener() {

			@Override
			public void hideLabel(final boolean hide) {
				SiteNode.this.updateLabel();
			}
		});

		// When the node first gets a parent, the label is centred under it. For example, bounds
		// centred at x 100 and a label 40 wide give label x 60, and label y is the bottom edge of
		// the node's bounds.
		addPropertyChangeListener("parent", new PropertyChangeListener() {

			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				if (!isLoaded) {
					camera = MapUtils.findCamera(SiteNode.this);

					label.setX(getBounds().getCenterX() - label.getBounds().width / 2);
					label.setY(getBounds().getMaxY());
				}
			}
		});
	}

	@Override
	public void load(final IMemento parent) {
		NodeHelper.loadNode(this, parent);

		// Reads the ID back from the attribute restored by loadNode, so loadNode must run before
		// this line.
		ID id = IDUtils.fromString(getAttribute("dreamId").toString());
		isLoaded = true;
		init(id);

		IMemento memento = parent.getChild("label");
		NodeHelper.loadNode(label, memento);
		// getRGB in save includes alpha, and the true flag keeps it when the colour is rebuilt.
		label.setTextColor(new Color(memento.getInteger("rgb"), true));
		IMemento fontMemento = memento.getChild("font");
		label.setFont(new Font(fontMemento.getString("name"), fontMemento.getInteger("style"),
				fontMemento.getInteger("size")));

		List<PNode> nodes = Lists.newArrayList();
		IMemento[] dreamMementos = parent.getChildren("node");
		for (IMemento dreamMemento : dreamMementos) {
			PNode node = MapSerializer.createNode(dreamMemento, NodeHelper.getMapConfig(this), NodeHelper
					.getMapBundle(this), NodeHelper.getSensorConfig(this));
			((Memento) node).load(dreamMemento);
			nodes.add(node);
		}
		// The children are added together only after every one has been loaded.
		addChildren(nodes);
	}

	@Override
	public void save(final IMemento parent) {
		IMemento memento = NodeHelper.saveNode(this, parent, "node");
		IMemento labelMemento = NodeHelper.saveNode(label, memento, "label");
		labelMemento.putInteger("rgb", label.getTextColor().getRGB());
		IMemento fontMemento = labelMemento.createChild("font");
		Font font = label.getFont();
		fontMemento.putString("name", font.getName());
		fontMemento.putInteger("size", font.getSize());
		fontMemento.putInteger("style", font.getStyle());

		// Only DreamNode children write themselves under this node's memento; other site children
		// are skipped.
		List<PNode> nodes = getSiteChildren();
		for (PNode n : nodes) {
			if (n instanceof DreamNode) {
				DreamNode dreamNode = (DreamNode) n;
				dreamNode.save(memento);
			}
		}
	}

	@Override
	public PBounds getBoundsReference() {
		// Overwrites the node's own bounds with the children bounds on every call, so a value set
		// through setBounds does not last.
		PBounds bds = super.getBoundsReference();
		bds.setRect(getChildrenBounds());

		cachedChildBounds.setRect(bds);
		return bds;
	}

	@Override
	public boolean validateFullBounds() {
		comparisonBounds = getChildrenBounds();
		// A repaint is requested when the children have moved or resized since getBoundsReference
		// last ran.
		if (!cachedChildBounds.equals(comparisonBounds)) {
			setPaintInvalid(true);
		}
		return super.validateFullBounds();
	}

	@Override
	protected void paint(final PPaintContext paintContext) {
		final Paint p = getPaint();
		final Graphics2D g2 = paintContext.getGraphics();
		final PBounds bounds = getBoundsReference();

		// The box is drawn 3.5 units inside the bounds on each side. For example, bounds
		// 0,0,100,60 become 3.5,3.5,93,53, and the int casts draw at 3,3 with size 93 by 53.
		float insetAdjustment = 3.5f;
		bounds.inset(insetAdjustment, insetAdjustment);

		if (p != null) {
			g2.setPaint(p);
			g2.fillRoundRect((int) bounds.x, (int) bounds.y, (int) bounds.width, (int) bounds.height, 20, 20);
		}

		// The outline is drawn only when both a stroke and a stroke colour are set; both shapes
		// use 20 by 20 corner arcs.
		if (stroke != null && strokePaint != null) {
			g2.setPaint(strokePaint);
			g2.setStroke(stroke);
			g2.drawRoundRect((int) bounds.x, (int) bounds.y, (int) bounds.width, (int) bounds.height, 20, 20);
		}
	}

	/**
	 * Returns the union of the site children's full bounds, grown on every
	 * side by the indent.
	 */
	private PBounds getChildrenBounds() {
		PBounds resultBounds = new PBounds();

		List<PNode> nodes = getSiteChildren();
		for (PNode node : nodes) {
			resultBounds.add(node.getFullBoundsReference());
		}

		double scaledIndent = getIndent();
		// A negative inset enlarges the rectangle, so a child union of 0,0,50,50 with indent d
		// becomes -d,-d and 50+2d wide.
		resultBounds.inset(-scaledIndent, -scaledIndent);

		return resultBounds;
	}

	/**
	 * Only direct children other than the label and handles count. The list is cached and rebuilt
	 * after the children change or updateObjectState clears it.
	 */
	@SuppressWarnings("unchecked")
	private List<PNode> getSiteChildren() {
		if (cachedSiteChildren == null) {
			cachedSiteChildren = Lists.newArrayList();
			// acceptChildrenOf lets the traversal descend only from this node, so grandchildren
			// are never collected. accept drops this node and the label; the check below also
			// drops handles.
			Iterator it = getAllNodes(new NodeFilter(), null).iterator();

			while (it.hasNext()) {
				PNode node = (PNode) it.next();
				if (node != this && !(node instanceof PHandle)) {
					cachedSiteChildren.add(node);
				}
			}
		}
		return cachedSiteChildren;
	}

	List<PNode> cachedSiteChildren = null;

	private double getIndent() {
		return MapConsts.DEFAULT_SITE_INSET;
	}

	private boolean isLabelVisible() {
		// Requires both the map-wide setting and this node not being individually hidden.
		return NodeHelper.getMapConfig(this).isLabelVisible() && !NodeHelper.isNodeLabelHidden(this);
	}

	public void updateLabel() {
		label.setVisible(isLabelVisible());
		// The text is rebuilt only while the label is shown, so a hidden label keeps its old text
		// until it becomes visible again.
		if (label.getVisible()) {
			label.setText(MapUtils.buildLabel(NodeHelper.getID(this), NodeHelper.getMapConfig(this).getLabelFormat()));
		}
	}

	public void updateObjectState() {
		// Forces the child list to be rebuilt before the new state is read and the animation
		// restarts.
		cachedSiteChildren = null;
		getSiteChildren();

		stateAnimation = NodeHelper.getDreamNodeModel(this).getStateAnimation();

		updateLabel();

		animate();
	}

	private void animate() {
		// Removes the running activity first, so repeated state or config changes do not stack
		// animations.
		if (activity != null) {
			getRoot().getActivityScheduler().removeActivity(activity);
		}

		if (stateAnimation == null) {
			return;
		}

		// A STEADY_BG tint uses alpha 75 of 255. FLASH_BG and GLOW_BG animate only when the map
		// config enables animation, and otherwise fall back to the same steady tint.
		switch (stateAnimation.getType()) {
		case NONE:
			setPaint(null);
			break;
		case STEADY_BG:
			Color c = stateAnimation.getColor1();
			setPaint(new Color(c.getRed(), c.getGreen(), c.getBlue(), 75));
			break;

		case FLASH_BG:
		case GLOW_BG:
			if (NodeHelper.getMapConfig(this).isAnimationEnabled()) {
				setPaint(new Color(255, 255, 255, 0));
				activity = new ColorActivity();
				getRoot().getActivityScheduler().addActivity(activity);
			} else {
				c = stateAnimation.getColor1();
				setPaint(new Color(c.getRed(), c.getGreen(), c.getBlue(), 75));
			}
			break;
		}
	}

	private void highlightObject(final boolean isHighlight) {
		if (isHighlight) {
			// Keeps the current paint so that unhighlighting restores it.
			oldPaint = getPaint();
			setPaint(MapConsts.HIGHLIGHT_COLOR);
		} else {
			setPaint(oldPaint);
		}
	}

	class ColorActivity extends PColorActivity {
		public ColorActivity() {
			// A loop count of Integer.MAX_VALUE keeps the activity running until animate removes
			// it. Duration, step and mode are read from stateAnimation when the activity is
			// constructed.
			super(stateAnimation.getDuration(), stateAnimation.getStep(), Integer.MAX_VALUE, stateAnimation.getMode(),
					new ThisTarget(), stateAnimation.getColor1());
		}
	}

	class ThisTarget implements PColorActivity.Target {

		@Override
		public Color getColor() {
			// For GLOW_BG the activity starts from color2 and moves toward color1. Otherwise it
			// starts from the current paint, which is transparent white when animate begins.
			if (stateAnimation.getType() == StateAnimationType.GLOW_BG) {
				return stateAnimation.getColor2();
			}
			return (Color) getPaint();
		}

		@Override
		public void setColor(final Color color) {
			setPaint(color);
		}
	}

	/**
	 * Used by getSiteChildren to visit only this node's direct children, leaving out the label.
	 */
	private class NodeFilter implements PNodeFilter {
		@Override
		public boolean accept(final PNode aNode) {
			return aNode != SiteNode.this && aNode != label;
		}

		@Override
		public boolean acceptChildrenOf(final PNode aNode) {
			return aNode == SiteNode.this;
		}
	}
}
