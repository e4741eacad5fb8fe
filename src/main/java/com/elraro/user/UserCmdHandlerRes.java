/*
 * Result of a command handler: a handled flag plus optional response bytes.
 */
package com.elraro.user;

public class UserCmdHandlerRes {
	public boolean handled = false;
	public byte[] resBytes = null;
}
