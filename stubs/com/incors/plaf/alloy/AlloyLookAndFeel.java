// Stand-in for com.incors.plaf.alloy.AlloyLookAndFeel (a commercial look and feel no registry serves),
// over the JDK's Metal look and feel.
package com.incors.plaf.alloy;

import java.util.Properties;

import javax.swing.plaf.metal.MetalLookAndFeel;

/** The JDK's Metal look and feel under the name callers install; it verifies no licence code, so it refuses to be installed. */
public class AlloyLookAndFeel extends MetalLookAndFeel {
	private static final Properties PROPERTIES = new Properties();

	/** Keeps a setting (such as the licence code); no code verifies. */
	public static void setProperty(String key, String value) {
		PROPERTIES.setProperty(key, value);
	}

	/** No licence code verifies, so {@code UIManager.setLookAndFeel} refuses this look and feel. */
	@Override
	public boolean isSupportedLookAndFeel() {
		return false;
	}

	@Override
	public String getName() {
		return "Alloy";
	}

	@Override
	public String getID() {
		return "Alloy";
	}

	@Override
	public String getDescription() {
		return "Metal look and feel standing in for Alloy";
	}
}
