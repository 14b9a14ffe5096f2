/*
 * Groups the project's identity and service settings as public static strings that any class can
 * read or reassign.
 */
package de.daltatra.genericbase;

public class BswParams {
	public static String PROJECT_NAME="KingdomBuilder";
	public static String PROJECT_GROUP="de.daltatra.kingdombuilder";
	public static String PROJECT_VERSION="4.1.1";
		public static String GOOGLE_PUBLIC_KEY="";
		public static String ASYNC_LOCALHOST="localhost";
		public static String GOOGLE_GCM_ID="";
}
