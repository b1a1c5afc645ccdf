package org.egret.egretframeworknative.versionController;

/**
 * Stand-in for the Egret runtime's version controller: it gives the address that an update
 * request is posted to, which here is the address it is given.
 */
public class VersionController {

	public static String b(String url) {
		return url;
	}
}
