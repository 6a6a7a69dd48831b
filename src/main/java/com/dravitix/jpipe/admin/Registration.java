/*
 * Exposes licence and usage state kept by native code through static native methods. stats prints
 * all of them except installKey to a caller-given stream, one labelled line each.
 */
package com.dravitix.jpipe.admin;

import java.io.PrintStream;

public class Registration {
	/**
	 * Each native resolves against a native library already loaded into the JVM, so calling any of
	 * them before that throws UnsatisfiedLinkError.
	 */
	public static native boolean isLicensed();
	public static native boolean isRegistered();
	public static native boolean isEvaluationVersion();
	public static native String getFingerprint();
	public static native boolean installKey(String keyName, String keyValue);
	public static native String getLicensedUsername();
	public static native String getKey();
	public static native int getUsageCount();
	public static native int getUsesLeft();
	public static native int getDaysInstalled();
	public static native int getDaysLeft();
	public static native boolean isFirstRun();
	public static native String getDateLastRun();
	public static native String getDateKeyCreated();
	
	/**
	 * Calls each getter once, in the order printed, with a blank line before and after the block.
	 * A null String result prints as null, and installKey is never called here.
	 */
	public static void stats(PrintStream out) {
		out.println();
		out.println("Registration Info:");
		out.println("          isLicensed(): " + isLicensed());
		out.println("        isRegistered(): " + isRegistered());
		out.println(" isEvaluationVersion(): " + isEvaluationVersion());
		out.println("      getFingerprint(): " + getFingerprint());
		out.println(" getLicensedUsername(): " + getLicensedUsername());
		out.println("              getKey(): " + getKey());
		out.println("       getUsageCount(): " + getUsageCount());
		out.println("         getUsesLeft(): " + getUsesLeft());
		out.println("    getDaysInstalled(): " + getDaysInstalled());
		out.println("         getDaysLeft(): " + getDaysLeft());
		out.println("          isFirstRun(): " + isFirstRun());
		out.println("      getDateLastRun(): " + getDateLastRun());
		out.println("   getDateKeyCreated(): " + getDateKeyCreated());
		out.println();
	}
}
