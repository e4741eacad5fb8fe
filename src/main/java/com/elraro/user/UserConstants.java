/*
 * Holds the log tag, fixed retry, delay and toast timing values, and public mutable static fields
 * for the current user's identity, session and a data-sync flag that starts true.
 */
package com.elraro.user;

public class UserConstants 
{
	public static final String TAG = "TCUser";
	public static final int COMMUNICATE_RETRY_TIMES = 3;
	public static final int COMMUNICATION_DELAY = 300;
	public final static String OPEN_ID = "open_id";
	public final static int TOAST_SHOW_LONG = 5000;
	public final static int TOAST_SHOW_SHORT = 3000;
	
	public static String adminId = null;
	public static String uid = null;
	public static String nickName = null;
	public static String loginName = null;
	public static String session = null;
	
	public static boolean needSyncData = true;

}
