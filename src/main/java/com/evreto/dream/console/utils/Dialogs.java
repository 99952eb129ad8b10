package com.evreto.dream.console.utils;

import com.google.common.collect.Lists;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.ObjectsListDialog;
import com.evreto.server.core.Device;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.springframework.util.StringUtils;

/**
 * The console's stock prompts. Methods taking a key localize it (an unknown key shows as given,
 * so plain text works too); methods ending in 2 or 5 take text that is already localized. A null
 * parent means the main window.
 */
public class Dialogs {

	/** Preference holding the folder of the last chosen file. */
	private static final String LAST_FOLDER = "com.evreto.dream.console.lastFolder";

	// ===========================================================
	// Messages
	// ===========================================================

	public static void ack() {
		ack("msg.common.SUCCESS");
	}

	public static void ack(String key) {
		ack(null, key);
	}

	public static void ack(Component parent, String key) {
		Localizer i18n = Context.getLocalizer();
		OptionPane.showMessageDialog(owner(parent), i18n.getString(key), i18n.getString("common.DONE"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	public static void nack(String key) {
		nack2(Context.getLocalizer().getString(key));
	}

	public static void nack2(String text) {
		OptionPane.showMessageDialog(owner(null), text, Context.getLocalizer().getString("msg.common.FAILURE"),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * A null or empty title key leaves the title empty.
	 */
	public static void warn(Component parent, String key, String titleKey) {
		Localizer i18n = Context.getLocalizer();
		String title = StringUtils.hasText(titleKey) ? i18n.getString(titleKey) : "";
		OptionPane.showMessageDialog(owner(parent), i18n.getString(key), title, JOptionPane.WARNING_MESSAGE);
	}

	// ===========================================================
	// Confirmations
	// ===========================================================

	public static boolean confirm() {
		return confirm(null);
	}

	public static boolean confirm(Component parent) {
		return confirm3(parent, "msg.common.CONFIRM3");
	}

	public static boolean confirm(Component parent, String text) {
		return confirm2(parent, text);
	}

	public static boolean confirm2(Component parent, String text) {
		return confirm5(parent, text, Context.getLocalizer().getString("msg.common.CONFIRM"));
	}

	public static boolean confirm3(Component parent, String key) {
		return confirm31(parent, key, JOptionPane.QUESTION_MESSAGE);
	}

	public static boolean confirm31(Component parent, String key, int messageType) {
		Localizer i18n = Context.getLocalizer();
		return OptionPane.showConfirmDialog(owner(parent), i18n.getString(key), i18n.getString("msg.common.CONFIRM"),
				JOptionPane.YES_NO_OPTION, messageType) == JOptionPane.YES_OPTION;
	}

	public static boolean confirm5(Component parent, String text, String title) {
		return OptionPane.showConfirmDialog(owner(parent), text, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}

	/**
	 * Asks what to do with unsaved changes: YES_OPTION discards them, NO_OPTION saves them first,
	 * CANCEL_OPTION (or CLOSED_OPTION) stays.
	 */
	public static int confirmDirty(Component parent) {
		Localizer i18n = Context.getLocalizer();
		String[] options = { i18n.getString("msg.common.DISCARD"), i18n.getString("common.SAVE"),
				i18n.getString("common.CANCEL") };
		return OptionPane.showOptionDialog(owner(parent), i18n.getString("msg.common.DIRTY"),
				i18n.getString("msg.common.DIRTY2"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
				null, options, options[2]);
	}

	/**
	 * Returns the index of the chosen option, or CLOSED_OPTION.
	 */
	public static int chooseOption(Component parent, String key, String titleKey, Object[] options) {
		Localizer i18n = Context.getLocalizer();
		return OptionPane.showOptionDialog(owner(parent), i18n.getString(key), i18n.getString(titleKey),
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
	}

	// ===========================================================
	// Input
	// ===========================================================

	/**
	 * Asks for a whole number between min and max (inclusive), starting at value (pulled into the
	 * range). Returns cancelValue when the user cancels.
	 */
	public static int getInput(Component parent, String message, int value, int min, int max, int cancelValue) {
		int start = Math.max(min, Math.min(max, value));
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(start, min, Math.max(min, max), 1));
		JPanel panel = new JPanel();
		panel.add(new JLabel(message));
		panel.add(spinner);
		int res = OptionPane.showConfirmDialog(owner(parent), panel, Context.getLocalizer().getString("msg.common.CONFIRM"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (res != JOptionPane.OK_OPTION) {
			return cancelValue;
		}
		return ((Number) spinner.getValue()).intValue();
	}

	/**
	 * Asks for a sensor's data source; null when cancelled.
	 */
	public static String getSensorDatasource(Component parent, String current) {
		Object value = OptionPane.showInputDialog(owner(parent), Context.getLocalizer().getString("msg.input.DATASOURCE"),
				current == null ? "" : current);
		return value == null ? null : value.toString().trim();
	}

	/**
	 * Lets the user pick one of the loaded targets; null when cancelled.
	 */
	public static Device selectDevice(boolean showNames, boolean onlineOnly) {
		Collection<Dream> devices = Lists.newArrayList();
		for (Dream device : Context.getDevices()) {
			if (!onlineOnly || device.isOnline()) {
				devices.add(device);
			}
		}
		ObjectsListDialog<Dream> dialog = new ObjectsListDialog<>(devices);
		dialog.setSingleSelection();
		dialog.setShowNames(showNames);
		dialog.setModal(true);
		dialog.setVisible(true);
		return dialog.getFirstSelected();
	}

	// ===========================================================
	// Files
	// ===========================================================

	/**
	 * Opens a file with one of the given extensions; null when cancelled.
	 */
	public static File chooseFileForInput(String description, List<String> extensions) {
		JFileChooser chooser = makeChooser();
		chooser.setFileFilter(new FileNameExtensionFilter(description, extensions.toArray(new String[0])));
		if (chooser.showOpenDialog(owner(null)) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return remember(chooser.getSelectedFile());
	}

	/**
	 * Picks a file to save to, without further checks; null when cancelled.
	 */
	public static File chooseFileForOutput(String description, String extension, String suggested) {
		JFileChooser chooser = makeChooser();
		chooser.setFileFilter(new FileNameExtensionFilter(description, extension));
		chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), suggested));
		if (chooser.showSaveDialog(owner(null)) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return remember(chooser.getSelectedFile());
	}

	public static File chooseWritableFileForOutput(String description, String extension, String suggested) {
		return chooseWritableFileForOutput(description, extension, suggested, false);
	}

	/**
	 * Picks a file that can be written: asks before overwriting and refuses read-only targets.
	 * With addExtension the extension is appended when the chosen name lacks it.
	 */
	public static File chooseWritableFileForOutput(String description, String extension, String suggested,
			boolean addExtension) {
		List<Pair<String, String>> options = Lists.newArrayList();
		options.add(new Pair<String, String>(description, extension));
		Pair<File, String> pair = chooseWritableFileForOutput(options, suggested, addExtension);
		return pair == null ? null : pair.getFirst();
	}

	/**
	 * As above, offering one filter per (description, extension) option. Returns the file and the
	 * extension of the chosen filter, or null when cancelled.
	 */
	public static Pair<File, String> chooseWritableFileForOutput(List<Pair<String, String>> options, String suggested,
			boolean addExtension) {
		Localizer i18n = Context.getLocalizer();
		JFileChooser chooser = makeChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		List<FileFilter> filters = Lists.newArrayList();
		for (Pair<String, String> option : options) {
			FileFilter filter = new FileNameExtensionFilter(option.getFirst(), option.getSecond());
			filters.add(filter);
			chooser.addChoosableFileFilter(filter);
		}
		chooser.setFileFilter(filters.get(0));
		chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), suggested));

		while (true) {
			if (chooser.showSaveDialog(owner(null)) != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			int idx = Math.max(0, filters.indexOf(chooser.getFileFilter()));
			String extension = options.get(idx).getSecond();
			File file = chooser.getSelectedFile();
			if (addExtension && !file.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
				file = new File(file.getPath() + "." + extension);
			}
			if (file.exists()) {
				if (!file.canWrite()) {
					nack2(String.format("%s: %s", i18n.getString("msg.common.FAILURE"), file.getAbsolutePath()));
					continue;
				}
				if (!confirm5(null, String.format("%s ?", file.getAbsolutePath()), i18n.getString("msg.common.EXISTS"))) {
					continue;
				}
			} else if (!Helper.canCreateFile(file.getAbsoluteFile().getParentFile())) {
				nack2(String.format("%s: %s", i18n.getString("msg.common.FAILURE"), file.getAbsoluteFile().getParent()));
				continue;
			}
			return new Pair<File, String>(remember(file), extension);
		}
	}

	// ===========================================================
	// Helpers
	// ===========================================================

	private static Component owner(Component parent) {
		return parent != null ? parent : Context.getMainWindow();
	}

	private static JFileChooser makeChooser() {
		String folder = ClientPrefs.getProperty(LAST_FOLDER, null);
		return folder != null ? new JFileChooser(folder) : new JFileChooser();
	}

	private static File remember(File file) {
		File folder = file.getAbsoluteFile().getParentFile();
		if (folder != null) {
			ClientPrefs.putProperty(LAST_FOLDER, folder.getPath());
		}
		return file;
	}
}
