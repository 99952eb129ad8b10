// Stand-in for com.jidesoft.utils.Lm (JIDE's licence registration call; the stand-ins are no licensed product).
package com.jidesoft.utils;

/** The licence registration of the component library: nothing here is licensed or checks a licence. */
public class Lm {
	/** Grants nothing; no stand-in asks for a licence. */
	public static void verifyLicense(String companyName, String projectName, String licenseKey) {
	}
}
