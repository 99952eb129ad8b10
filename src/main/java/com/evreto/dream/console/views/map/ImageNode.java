/*
 * Loads a node's picture from a file inside the map bundle and persists the node's settings
 * through mementos. init resolves the given path against the bundle and records it as the imageUrl
 * attribute with node style image. load restores attributes, transparency and pickability, then
 * reruns init with the stored path and current bounds. save writes the node, its transparency when
 * that differs from 1.0, and its pickability.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.utils.IMemento;
import com.evreto.server.core.Memento;

import edu.umd.cs.piccolo.nodes.PImage;
import edu.umd.cs.piccolo.util.PBounds;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Extension to the PImage class to hold an image with a unique id to be extracted from the
 * map bundle rather than from the JVM class path.
 */
@SuppressWarnings("serial")
public class ImageNode extends PImage implements Memento {

    public void init(String imageFilePath) {
        init(imageFilePath, null);
    }

    private void init(String imageFilePath, PBounds bounds) {
        // The relative path is resolved through the map bundle NodeHelper finds for this node; the
        // relative form, not the resolved one, is what gets stored as imageUrl below.
        String path = NodeHelper.getMapBundle(this).getResourcePath(imageFilePath);

        // A missing or unreadable file is only logged; the attributes and bounds are still set,
        // and the node gets no new image.
        if (!new File(path).exists()) {
            Logger.getLogger(getClass()).error(String.format("Image file '%s' does not exist in the bundle", path));
        } else {
            try {
                setImage(ImageIO.read(new File(path)));
            } catch (IOException e) {
                Logger.getLogger(getClass()).error(String.format("Failed to load image file '%s'", path), e);
            }
        }

        // Keep the image ID
        addAttribute("imageUrl", imageFilePath);
        addAttribute("nodeStyle", "image");

        if (bounds != null) {
            setBounds(bounds);
        }
    }

    @Override
    public void load(IMemento parent) {
        NodeHelper.loadNode(this, parent);

        String imagePath = (String) getAttribute("imageUrl");

        try {
            String attr = (String) getAttribute("transparency");
            if (attr != null) {
                // Float.valueOf throws NumberFormatException on malformed text, which the catch
                // below logs before skipping the value.
                Float transparency = Float.valueOf(attr);

                if (transparency != null) {
                    setTransparency(transparency);
                } else {
                    Logger.getLogger(getClass()).error("Failed to parse transparency attribute");
                }
            }
        } catch (NumberFormatException ex) {
            Logger.getLogger(getClass()).error("Failed to parse transparency attribute", ex);
        }

        String pickableAttr = (String) getAttribute("pickable");
        if (pickableAttr != null) {
            // Boolean.valueOf yields true only for the text true, in any letter case, so any other
            // value makes the node unpickable.
            Boolean pickable = Boolean.valueOf(pickableAttr);

            setPickable(pickable);
        }

        // Fetch the bounds too
        init(imagePath, getBounds());
    }

    @Override
    public void save(IMemento parent) {
        IMemento memento = NodeHelper.saveNode(this, parent, "node");

        float transparency = getTransparency();
        // Fully opaque is the default, so it is not written; load then leaves transparency
        // untouched when the attribute is absent.
        if (transparency != 1.0f) {
            memento.putFloat("transparency", transparency);
        }

        memento.putBoolean("pickable", getPickable());
    }
}
