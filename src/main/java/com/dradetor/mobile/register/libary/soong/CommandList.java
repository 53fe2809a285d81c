package com.dradetor.mobile.register.libary.soong;

/**
 * Settings of the soong build that every screen reads.
 */
public class CommandList {
	/**
	 * The Flurry API key each screen starts its analytics session with. This build carries a
	 * placeholder: Flurry runs, and nothing it sends is taken by a real project.
	 */
	public final static String FlurryID = "SOONGCLINICFLURRY000";
}
