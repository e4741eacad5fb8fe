/*
 * Entry point and state holder for bonus points: it routes incoming commands to the worker in
 * BonusPointImpl, and performs the actual add and query calls those requests make. Each call
 * builds a parameter map, adds the access token, sends it through WebBonusPoint, and parses the
 * JSON reply into a response envelope. A successful add is cached and broadcast; a successful
 * query replaces the cached item list. init must be called first to set the token that every later
 * request carries.
 */
package com.elraro.user.bonuspoint;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.user.UserCmdHandlerRes;
import com.elraro.user.account.HttpResult;
import com.elraro.user.api.bonuspoint.BonusPointAddResult;
import com.elraro.user.api.bonuspoint.BonusPointItem;
import com.elraro.user.api.bonuspoint.BonusPointParams;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.UserCmdDefine;
import com.elraro.user.util.CmdSender;
import com.elraro.user.util.SkyUserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BonusPointManager {

	private static BonusPointManager instance;
	
	private BonusPointAddResult addResult;
	
	private final String KEY_TOKEN = "accessToken"; //api 请求token
	private final String KEY_TOTAL = "total";
	/**
	 * Replaced by init; any request sent before init carries this initial value.
	 */
	private String accessToken = "YOUR_ACCESS_TOKEN";
	
	@SuppressWarnings("unused")
	private List<BonusPointItem> bpDatas;
	
	private WebBonusPoint webImpl;
	
	private BonusPointManager() {
		webImpl = WebBonusPoint.getInstance();
	}

	public static BonusPointManager getInstance() {
		if (instance == null) {
			instance = new BonusPointManager();
		}

		return instance;
	}
	
	/**
	 * Stores the token, then runs a total query on a new thread so the cached list fills without
	 * blocking the caller.
	 */
	public void init(String token) {
		SkyLogger.i("TCUser", "BonusPoint token set, empty = " + (token == null || token.isEmpty()));
		accessToken = token;
		new Thread(new Runnable() {
			public void run() {
				query(true);
			}
		}).start();
	}
	
	/**
	 * An unknown command name returns with handled left false; a known one sets the reply target
	 * and queues the request, returning before the HTTP call runs.
	 */
	public UserCmdHandlerRes handleCmd(String from, String cmd, byte[] body) {
		UserCmdHandlerRes res = new UserCmdHandlerRes();

		UserCmdDefine.BonusPointCmd bonusPointCmd = ByteUtil.parseEnum(UserCmdDefine.BonusPointCmd.class, cmd);

		if (bonusPointCmd == null) {
			return res;
		} else {
			res.handled = true;
			// Must come before request(), which reads the target when queuing.
			BonusPointImpl.getInstance().setTarget(from);
		}

		switch (bonusPointCmd) {
		case BONUS_POINT_ADD:
			BonusPointImpl.getInstance().request(new BonusPointAdd(body));
			break;
		case BONUS_POINT_GET:
			BonusPointImpl.getInstance().request(new BonusPointQuery(body));
			break;
		default:
			break;
		}

		return res;
	}

	public HttpResult add(byte[] body) {
		BonusPointParams bpParams = new BonusPointParams(body);
		Map<String, Object> params = BonusPointUtils.convParams2Map(bpParams);
		
		// Put after conversion, so it overrides any accessToken key supplied through extraData.
		params.put(KEY_TOKEN, accessToken);
		HttpResult result = webImpl.add(params);
		
		if (SkyUserUtil.checkHttpResult(result)) {
			SkyLogger.i("TCUser", "result = " + result.result);
			// Parsing happens only after checkHttpResult passes; a failed parse or success false
			// leaves addResult as it was.
			BonusPointAddResPack res = SkyJSONUtil.getInstance().parseObject(result.result, new TypeReference<BonusPointAddResPack>(){});
			
			SkyLogger.i("TCUser", ">parse, " + SkyJSONUtil.getInstance().compile(res));
			if (res != null && res.success && res.data != null) {
				addResult = res.data;
				SkyLogger.i("TCUser", ">parse, addRes = " + SkyJSONUtil.getInstance().compile(addResult));
				// Other components learn of the new totals through this broadcast, sent as
				// serialized bytes of the add result.
				CmdSender.sendStdBC("com.elraro.user.bonuspoint.add", SkyObjectByteSerialzie.toBytes(addResult));
			}
		}
		
		// The raw HTTP result is returned whether or not parsing succeeded, and it becomes the
		// worker's reply body.
		return result;
	}

	public HttpResult query(byte[] body) {
		// The body is a serialized boolean that becomes the total flag sent to the server.
		boolean total = SkyObjectByteSerialzie.toObject(body, boolean.class);
		return query(total);
	}

	private HttpResult query(boolean total) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(KEY_TOTAL, total);
		params.put(KEY_TOKEN, accessToken);
		
		HttpResult result = webImpl.query(params);
		if (SkyUserUtil.checkHttpResult(result)) {
			BonusPointQueryResPack res = SkyJSONUtil.getInstance().parseObject(result.result, new TypeReference<BonusPointQueryResPack>(){});
			SkyLogger.i("TCUser", ">parse, " + SkyJSONUtil.getInstance().compile(res));
			
			if (res != null && res.success && res.data != null) {
				SkyLogger.i("TCUser", ">parse, " + res.code + ", " + res.success);
				bpDatas = res.data;
			}
		}
		
		return result;
	}
}
