/*
 * Query response envelope whose data is the list of bonus point items.
 */
package com.elraro.user.bonuspoint;

import com.elraro.user.api.bonuspoint.BonusPointItem;

import java.util.List;

public class BonusPointQueryResPack  extends BonusPointHttpResult {
	public List<BonusPointItem> data;
}
