/*
 * Defines the image editing service: creating an image from a device type (with or without a
 * subtype), from a stream or from a file, applying and saving it, validating it, and reporting its
 * device, model, origin file, standalone mode and unsaved state.
 */
package com.evreto.dream.imagemaker;

import com.evreto.commons.types.DeviceSubtype;
import com.evreto.commons.types.DeviceType;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.dream.imagemaker.models.ImageModel;
import com.evreto.server.core.Initializable;

import java.io.File;
import java.io.InputStream;

public interface ImageEditor extends Initializable {

	void create(DeviceType deviceType, DeviceSubtype subType) throws Exception;

	void create(DeviceType deviceType) throws Exception;

	void create(InputStream inputStream) throws Exception;

	void create(File file) throws Exception;

	void apply() throws Exception;

	void save() throws Exception;

	void save(File file) throws Exception;

	boolean validate();

	Dream getDevice();

	DeviceType getDeviceType();

	ImageModel getModel();

	boolean isStandalone();

	File getOriginFile();

  boolean isDirty();

}
