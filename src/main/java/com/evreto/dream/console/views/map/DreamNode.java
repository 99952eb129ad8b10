package com.evreto.dream.console.views.map;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.IMemento;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.Memento;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolox.pswing.PSwing;

import java.awt.Font;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * A controller object on the map: its symbol (or, for sensors and meters, its gauge) with its
 * label below. The symbol glows in the colour of the object's state; a gauge shows its value.
 */
public class DreamNode extends PNode implements Memento {
	private PNode image;
	private HtmlView label;
	private SensorProxy sensor;
	private StateAnimationVO stateAnimation;

	public DreamNode() {
		addAttribute("nodeStyle", "dreamObject");

		NodeHelper.registerMapConfigListener(this, new NodeHelper.MapConfigListener() {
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
				buildImage();
				updateObjectState();
			}

			@Override
			public void constsChanged() {
				if (sensor != null) {
					sensor.setMinMax(NodeHelper.getDreamNodeModel(DreamNode.this).getMinMax());
				}
				updateObjectState();
			}
		});

		NodeHelper.registerLabelListener(this, new NodeHelper.MapLabelListener() {
			@Override
			public void hideLabel(boolean hide) {
				updateLabel();
			}
		});
	}

	/**
	 * Builds the symbol and the label of the object; the map config must be set before.
	 */
	public void init(ID id) {
		addAttribute("dreamId", IDUtils.toString(id));
		NodeHelper.setDreamNodeModel(this, new DefaultDreamNodeModel(id));

		buildImage();
		label = new HtmlView(MapUtils.buildLabel(id, NodeHelper.getMapConfig(this).getLabelFormat()));
		addChild(label);
		// The label is centred under the symbol.
		label.setX(image.getFullBounds().getCenterX() - label.getBounds().getWidth() / 2);
		label.setY(image.getFullBounds().getMaxY());
		updateLabel();
		updateObjectState();
	}

	/**
	 * The node that edges and handles attach to: the symbol or the gauge.
	 */
	public PNode getImage() {
		return image;
	}

	/**
	 * Shows the symbol of another object type instead of the object's own.
	 */
	public void setImageAsType(ObjectType type) {
		addAttribute("imageType", type.name());
		if (image instanceof ExtendedImage) {
			((ExtendedImage) image).setImage(Context.getImages().getSymbolFor(type).getImage());
		}
	}

	/**
	 * Stops the animation and the gauge before the node leaves the map.
	 */
	public void deactivate() {
		if (image instanceof ExtendedImage) {
			((ExtendedImage) image).setGlow(null, false, false, 0);
		}
		if (sensor != null) {
			sensor.deactivate();
		}
	}

	private void buildImage() {
		ID id = NodeHelper.getID(this);
		PNode old = image;
		JComponent gauge = SensorMaker.make(id, NodeHelper.getSensorConfig(this));
		if (gauge != null) {
			sensor = new SensorProxy(gauge);
			sensor.setMinMax(NodeHelper.getDreamNodeModel(this).getMinMax());
			image = new PSwing(gauge);
		} else {
			sensor = null;
			String type = (String) getAttribute("imageType");
			Image symbol = (type != null ? Context.getImages().getSymbolFor(ObjectType.valueOf(type))
					: Context.getImages().getSymbolFor(id)).getImage();
			image = new ExtendedImage();
			((ExtendedImage) image).setImage(symbol);
		}
		if (old != null) {
			image.setBounds(old.getBounds());
			image.setTransform(old.getTransform());
			removeChild(old);
		}
		addChild(0, image);
	}

	private void updateLabel() {
		if (label == null) {
			return;
		}
		label.setVisible(NodeHelper.getMapConfig(this).isLabelVisible() && !NodeHelper.isNodeLabelHidden(this));
		if (label.getVisible()) {
			label.setText(MapUtils.buildLabel(NodeHelper.getID(this), NodeHelper.getMapConfig(this).getLabelFormat()));
		}
	}

	private void updateObjectState() {
		DreamNodeModel model = NodeHelper.getDreamNodeModel(this);
		if (model == null || image == null) {
			return;
		}
		stateAnimation = model.getStateAnimation();
		updateLabel();
		if (sensor != null) {
			sensor.setValue(model.getCurrentValue(), model.getState(), model.getThresholds());
		}
		animate();
	}

	private void animate() {
		if (!(image instanceof ExtendedImage)) {
			return;
		}
		if (stateAnimation == null) {
			((ExtendedImage) image).setGlow(null, false, false, 0);
			return;
		}
		StateAnimationType type = stateAnimation.getType();
		boolean moving = (type == StateAnimationType.FLASH_BG || type == StateAnimationType.GLOW_BG)
				&& NodeHelper.getMapConfig(this).isAnimationEnabled();
		((ExtendedImage) image).setGlow(stateAnimation.getColor1(), type != StateAnimationType.NONE, moving,
				stateAnimation.getDuration());
	}

	@Override
	public void load(IMemento parent) {
		NodeHelper.loadNode(this, parent);
		init(IDUtils.fromString(getAttribute("dreamId").toString()));

		IMemento imageMemento = parent.getChild("image");
		if (imageMemento != null) {
			image.setBounds(NodeHelper.loadPBounds(imageMemento));
			image.setTransform(NodeHelper.loadTransform(imageMemento));
		}
		IMemento labelMemento = parent.getChild("label");
		if (labelMemento != null) {
			label.setBounds(NodeHelper.loadPBounds(labelMemento));
			label.setTransform(NodeHelper.loadTransform(labelMemento));
			IMemento fontMemento = labelMemento.getChild("font");
			if (fontMemento != null) {
				label.setFont(new Font(fontMemento.getString("name"), fontMemento.getInteger("style"),
						fontMemento.getInteger("size")));
			}
		}
	}

	@Override
	public void save(IMemento parent) {
		IMemento memento = NodeHelper.saveNode(this, parent, "node");
		if (getAttribute("imageType") != null) {
			memento.putString("imageType", (String) getAttribute("imageType"));
		}
		NodeHelper.saveNode(image, memento, "image");
		IMemento labelMemento = NodeHelper.saveNode(label, memento, "label");
		IMemento fontMemento = labelMemento.createChild("font");
		Font font = label.getFont();
		fontMemento.putString("name", font.getName());
		fontMemento.putInteger("size", font.getSize());
		fontMemento.putInteger("style", font.getStyle());
	}
}
