// Stand-in for com.jidesoft.utils.Lm (JIDE's licence check; the stand-ins are no licensed product).
package com.jidesoft.utils;

/** The licence check of the component library: the stand-ins hold no licence, so no key verifies. */
public class Lm {
	/** Refuses every key, as a refused licence fails. */
	public static void verifyLicense(String companyName, String projectName, String licenseKey) {
		throw new SecurityException("JIDE licence refused for " + companyName + " / " + projectName
				+ ": the stand-ins hold no licence, so no key verifies");
	}
}
