package com.evreto.server.core;

/**
 * Receives the progress of a long task; the task polls isCanceled to stop early.
 */
public interface ProgressMonitor {
	void subtask(String name);
	void worked(int worked);
	void done();
	boolean isCanceled();
}
