/*
 * Response envelope for the add call, filled by parsing the server's JSON into the shared status
 * fields plus a BonusPointAddResult payload. The main method builds a sample payload with fixed
 * numbers and prints its JSON form, showing the shape that add() expects to parse.
 */
package com.elraro.user.bonuspoint;

import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.elraro.user.api.bonuspoint.BonusPointAddResult;
import com.elraro.user.api.bonuspoint.BonusPointItem;
import com.elraro.user.api.bonuspoint.BonusPointItemInfo;

public class BonusPointAddResPack extends BonusPointHttpResult {
	public BonusPointAddResult data;
	
	public static void main(String[] args) {
		BonusPointAddResult data = new BonusPointAddResult();
		
		BonusPointItemInfo itemInfo = new BonusPointItemInfo();
		itemInfo.itemName = "应用圈";
		itemInfo.itemTag = "APPSTORE";
		
		BonusPointItem thisChange = new BonusPointItem();
		thisChange.clientName = "TV";
		thisChange.coins = 33;
		thisChange.points = 65;
		
		data.itemInfo = itemInfo;
		data.thisChange = thisChange;
		
		BonusPointItem total = new BonusPointItem();
		total.coins = 312;
		total.points = 332;
		total.clientName = "1";
		data.total = total;
		
		// The envelope is marked successful with non-null data, which are the same conditions
		// add() checks before caching and broadcasting a result.
		BonusPointAddResPack addResPack = new BonusPointAddResPack();
		addResPack.data = data;
		addResPack.success = true;
		addResPack.code = "0";
		addResPack.message = "success";
		
		System.out.println(SkyJSONUtil.getInstance().compile(addResPack));
	}
}
