package com.evreto.commons.updates;

import com.evreto.commons.utils.Revision;

import java.io.Serializable;
import java.net.URL;

/**
 * A published release of a product: its revision, where its installer is, the installer's size
 * and MD5, and the lowest installed revision that may update to it directly.
 */
public class UpdateInfo implements Serializable {
	private Revision revision;
	private Revision minRevision;
	private URL url;
	private long fileSize;
	private String md5;

	public UpdateInfo(Revision revision, Revision minRevision, URL url, long fileSize, String md5) {
		this.revision = revision;
		this.minRevision = minRevision;
		this.url = url;
		this.fileSize = fileSize;
		this.md5 = md5;
	}

	public Revision getRevision() {
		return revision;
	}

	public URL getUrl() {
		return url;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getMd5() {
		return md5;
	}

	/**
	 * The release is newer than the running client.
	 */
	public boolean isNewer() {
		return revision.compareTo(Revision.getRevision()) > 0;
	}

	/**
	 * The running client is recent enough to update to this release directly.
	 */
	public boolean isEligible() {
		return Revision.getRevision().compareTo(minRevision) >= 0;
	}
}
