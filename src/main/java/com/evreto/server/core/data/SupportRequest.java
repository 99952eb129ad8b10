package com.evreto.server.core.data;

import com.evreto.commons.types.ID;

import java.io.Serializable;

/**
 * A user's call to support, sent with the client's report and screen capture.
 */
public class SupportRequest implements Serializable {

	public enum SupportType {
		QUESTION,
		BUG
	}

	public enum SupportPriority {
		NORMAL,
		HIGH
	}

	private String application;
	private String revision;
	private ID currentTarget;
	private String subject;
	private String message;
	private SupportType type = SupportType.QUESTION;
	private SupportPriority priority = SupportPriority.NORMAL;

	public String getApplication() { return application; }
	public void setApplication(String application) { this.application = application; }

	public String getRevision() { return revision; }
	public void setRevision(String revision) { this.revision = revision; }

	public ID getCurrentTarget() { return currentTarget; }
	public void setCurrentTarget(ID currentTarget) { this.currentTarget = currentTarget; }

	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }

	public SupportType getType() { return type; }
	public void setType(SupportType type) { this.type = type; }

	public SupportPriority getPriority() { return priority; }
	public void setPriority(SupportPriority priority) { this.priority = priority; }
}
