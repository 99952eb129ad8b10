package com.evreto.commons.updates;

import com.evreto.commons.types.CfgConstants;
import com.evreto.commons.utils.Environment;
import com.evreto.commons.utils.Revision;
import com.evreto.server.core.ProgressMonitor;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * Finds and downloads software updates. The settings name the update site
 * (com.evreto.update.url) and its credentials (com.evreto.update.userName, .userPassword); without a
 * site nothing is checked. The site holds one descriptor per product, PRODUCT.properties
 * (PRODUCT-beta.properties for beta releases), with the keys revision, minRevision, file (relative
 * to the site), size and md5.
 */
public class Installer {
	private static Logger log = Logger.getLogger(Installer.class);
	private static Installer instance = new Installer();

	public static Installer getInstance() {
		return instance;
	}

	/**
	 * The latest release of the product, or null when no update site is set.
	 */
	public UpdateInfo getUpdateInfo(String product, boolean beta) throws Exception {
		String site = Environment.getString(CfgConstants.PROP_UPDATE_SITE, null);
		if (site == null) return null;
		if (!site.endsWith("/")) site += "/";
		URL url = new URL(new URL(site), product + (beta ? "-beta" : "") + ".properties");
		log.info(String.format("checking updates at %s", url));

		Properties p = new Properties();
		p.load(new StringReader(new Downloader().read(url, getUser(), getPassword())));
		return new UpdateInfo(
				Revision.parse(p.getProperty("revision")),
				Revision.parse(p.getProperty("minRevision")),
				new URL(url, p.getProperty("file")),
				Long.parseLong(p.getProperty("size", "0").trim()),
				p.getProperty("md5"));
	}

	/**
	 * Downloads the release's installer into the temporary directory, checking its size and MD5.
	 */
	public File downloadUpdates(UpdateInfo info, ProgressMonitor monitor) throws Exception {
		File file = new File(Environment.getTempDirectory(), FilenameUtils.getName(info.getUrl().getPath()));
		new Downloader().download(info.getUrl(), getUser(), getPassword(), file, info.getFileSize(), info.getMd5(), monitor);
		return file;
	}

	private String getUser() {
		return Environment.getString(CfgConstants.PROP_UPDATE_USER, null);
	}

	private String getPassword() {
		return Environment.getString(CfgConstants.PROP_UPDATE_PWD, null);
	}
}
