package com.evreto.dream.console;

import com.evreto.commons.utils.Environment;
import com.evreto.dream.console.client.ConsoleClient;
import com.evreto.dream.console.dialogs.LanguageDialog;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.LogManager;
import com.evreto.server.core.Loader;
import com.jidesoft.plaf.LookAndFeelFactory;

import java.util.Locale;

import org.apache.commons.lang.LocaleUtils;

/**
 * Standalone entry point of the console. args[0] must be the home directory.
 */
public class ConsoleLoader implements Loader {

	@Override
	public void load(String[] args) throws Exception {
		if (args == null || args.length == 0) {
			throw new Exception("usage: home_directory");
		}
		// The JDK's look and feel with jide-oss's extension, as setupLF installs after its licensed one.
		LookAndFeelFactory.installDefaultLookAndFeelAndExtension();
		String lc = ClientPrefs.getProperty(ClientPrefs.LOCALE, null);
		if (lc == null) {
			LanguageDialog dlg = new LanguageDialog();
			dlg.setVisible(true);
			if (!dlg.isAccepted()) {
				System.exit(0);
			}
			ClientPrefs.putProperty(ClientPrefs.LOCALE, dlg.getLocale().toString());
			Locale.setDefault(dlg.getLocale());
		} else {
			Locale.setDefault(LocaleUtils.toLocale(lc));
		}
		Environment.load(args[0]);
		Environment.makeLoger(getClass().getName(), "console.log").info("console is loading from " + Environment.getHomeDirectory());
		LogManager.getInstance().initialize();
		new ConsoleClient().initialize();
	}

	@Override
	public void unload() throws Exception {
		LogManager.getInstance().terminate();
	}

	public static void main(String[] args) throws Exception {
		new ConsoleLoader().load(args);
	}
}
