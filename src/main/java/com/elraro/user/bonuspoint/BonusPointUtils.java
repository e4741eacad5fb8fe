/*
 * Turns add parameters into the flat map that is sent as JSON, adjusting fields to the request
 * format the server uses.
 */
package com.elraro.user.bonuspoint;

import com.elraro.user.api.bonuspoint.BonusPointParams;
import com.elraro.user.util.SkyUserUtil;

import java.util.Map;

public class BonusPointUtils {

	public static Map<String, Object> convParams2Map(BonusPointParams params) {
		Map<String, Object> bpMap = SkyUserUtil.attr2Map(params);

		//clean up
		bpMap.remove("serialVersionUID");
		// A single value field is sent as both coins and points; for value 10 the map gets
		// coins=10 and points=10.
		Object v = bpMap.remove("value");
		if (v != null) {
			bpMap.put("coins", v);
			bpMap.put("points", v);
		}
		
		//custom specify
		if (params.extraData != null) {
			// Applied last, so extraData entries replace same-named keys, including coins and
			// points.
			bpMap.putAll(params.extraData);
		}
		
		return bpMap;
	}
	
	
}
