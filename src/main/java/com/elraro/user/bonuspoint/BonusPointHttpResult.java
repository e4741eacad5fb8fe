/*
 * Status fields shared by both response envelopes; add and query act on the payload only when
 * success is true.
 */
package com.elraro.user.bonuspoint;

public class BonusPointHttpResult {
	public String code;
	public boolean success;
	public String message;
}
