package com.evreto.commons.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.filefilter.FileFileFilter;

/**
 * Lists the plain files of one directory (not its subdirectories), sorted by name, optionally
 * through a filter.
 */
public class DirectoryLister {
	private FileFilter filter;

	/**
	 * Lists every file.
	 */
	public DirectoryLister() {
		this(FileFileFilter.FILE);
	}

	public DirectoryLister(FileFilter filter) {
		this.filter = filter;
	}

	/**
	 * A missing or unreadable directory gives an empty list.
	 */
	public List<File> listFiles(String directory) {
		List<File> list = new ArrayList<File>();
		File[] files = new File(directory).listFiles(filter);
		if (files == null) return list;
		Arrays.sort(files);
		for (File file : files) {
			if (file.isFile()) list.add(file);
		}
		return list;
	}

	public List<String> listFileNames(String directory) {
		List<String> names = new ArrayList<String>();
		for (File file : listFiles(directory)) names.add(file.getName());
		return names;
	}
}
