/*
 * Starts the standalone image editor through main or the Loader contract. load checks that a home
 * directory argument is present, registers the JIDE license, installs the look and feel, and fixes
 * the default locale from saved preferences or a language dialog. It then loads the environment,
 * sets up logging, and initializes the ImageMaker singleton. unload shuts down the log manager and
 * then ImageMaker.
 */
package com.evreto.dream.imagemaker;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.swing.PartialLineBorder;
import com.jidesoft.utils.Lm;
import com.evreto.commons.utils.Environment;
import com.evreto.dream.console.dialogs.LanguageDialog;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.LogManager;
import com.evreto.server.core.Loader;

import java.awt.Color;
import java.awt.Font;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.ColorUIResource;

import org.apache.commons.lang.LocaleUtils;
import org.apache.log4j.Logger;

public class ImageMakerLoader implements Loader {
	private String[] args;
	private Logger log;

	@Override
	public void load(String[] args) throws Exception {
		this.args = args;
		if (this.args == null || this.args.length == 0) {
			// args[0] is used below as the home directory, so a missing argument stops loading
			// here.
			throw new Exception("usage: home_directory");
		}
		Lm.verifyLicense("Example Company Ltd", "ExampleProject", "JIDE_LICENSE_KEY_PLACEHOLDER");
		// The look and feel is installed before the language dialog appears, so that dialog
		// already uses it.
		setupLF();
		String lc = ClientPrefs.getProperty(ClientPrefs.LOCALE, null);
		if (lc == null) {
			LanguageDialog dlg = new LanguageDialog();
			dlg.setVisible(true);
			if (!dlg.isAccepted()) {
				// Declining the language choice ends the process, and no locale is stored.
				System.exit(0);
			}
			ClientPrefs.putProperty(ClientPrefs.LOCALE, dlg.getLocale().toString());
			// The chosen locale is saved, so later starts skip the dialog and take the else
			// branch.
			Locale.setDefault(dlg.getLocale());
		} else {
			Locale.setDefault(LocaleUtils.toLocale(lc));
		}
		Environment.load(args[0]);
		// The log field stays null until this point, so nothing earlier in load can log.
		log = Environment.makeLoger(getClass().getName(), "imagemaker.log");
		LogManager.getInstance().initialize();
		log.info("image maker is loading from " + Environment.getHomeDirectory());
		ImageMaker.getInstance().initialize();
	}

	@Override
	public void unload() throws Exception {
		try {
			// Exceptions from either shutdown step are ignored, and if the log manager fails,
			// ImageMaker.terminate is skipped.
			LogManager.getInstance().terminate();
			ImageMaker.getInstance().terminate();
		} catch (Exception e) {
		} // ignore
	}

	public void reload() throws Exception {
	}

	public void setupLF() {
		try {
			System.setProperty("usecp", "false");
			System.setProperty("swing.defaultlaf", "com.incors.plaf.alloy.AlloyLookAndFeel");
			AlloyLookAndFeel.setProperty("alloy.licenseCode", "ALLOY_LICENSE_CODE_PLACEHOLDER");
			UIManager.setLookAndFeel(new AlloyLookAndFeel());
			LookAndFeelFactory.setDefaultStyle(5);
			LookAndFeelFactory.installDefaultLookAndFeelAndExtension();
			UIDefaults defaults = UIManager.getLookAndFeel().getDefaults();
			Font font = (Font) defaults.get("Menu.font");
			// This keeps the menu font's family and size but removes bold or italic; the same font
			// is used for menu items.
			Font newFont = font.deriveFont(Font.PLAIN, font.getSize());
			UIManager.put("Menu.font", newFont);
			UIManager.put("MenuItem.font", newFont);
			UIManager.put("ToolTip.border", new CompoundBorder(new PartialLineBorder(Color.black, 1, true, 10), BorderFactory.createEmptyBorder(6, 6, 6, 6)));
			UIManager.put("ToolTip.background", new ColorUIResource(248, 246, 179));
		} catch (Throwable e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Sorry, we can't run on your computer...\n\nIf you see this message, you should update your\nJava runtime (JRE) to at least 1.6 update 10");
		}
	}
	
	public static void main(String[] args) throws Exception {
	  new ImageMakerLoader().load(args);
	}
}
