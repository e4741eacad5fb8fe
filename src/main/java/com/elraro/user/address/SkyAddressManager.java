/*
 * Entry point for address commands. It parses the command name, answers list reads at once from
 * the local cache, and hands writes to the AddressImpl queue, which later calls the matching
 * method here on its worker thread. Each write method decodes the body, checks it, calls the web
 * API, and on success patches the cache, sometimes followed by a full list refresh. init stores
 * the token and starts the first list fetch, and until that succeeds list reads return the empty
 * cache.
 */
package com.elraro.user.address;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.user.UserCmdHandlerRes;
import com.elraro.user.UserConstants;
import com.elraro.user.account.HttpResult;
import com.elraro.user.api.address.SkyAddressData;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.UserCmdDefine;
import com.elraro.user.request.utils.WebAddress;
import com.elraro.user.util.SkyUserUtil;

public class SkyAddressManager {
	private static SkyAddressManager instance;
	private WebAddress addrNet = new WebAddress();

	private SkyAddressManager() {

	}

	public static SkyAddressManager getInstance() {
		if (instance == null) {
			instance = new SkyAddressManager();
		}
		return instance;
	}

	public void init(String token) {
		SkyLogger.i("TCUser", "token set = " + (token != null));
		addrNet.init(token);
		getAddressAsync();
	}

	public UserCmdHandlerRes handleCmd(String from, String cmd,
			byte[] body) {
		UserCmdHandlerRes handlerRes = new UserCmdHandlerRes();

		UserCmdDefine.UserAddressCmd addrCmd = ByteUtil.parseEnum(
				UserCmdDefine.UserAddressCmd.class, cmd);
		// An unknown command name parses to null and the result is not marked handled.
		if (addrCmd != null) {
			handlerRes.handled = true;
			// The sender becomes the reply target for this and later queued writes; a list read
			// replies through resBytes instead.
			AddressImpl.getInstance().setTarget(from);
			switch (addrCmd) {
			case ADD_ADDRESS:
				AddressImpl.getInstance().request(new AddressAdd(body));
				break;
			case DELETE_ADDRESS:
				AddressImpl.getInstance().request(
						new AddressDelete(body));
				break;
			case UPDATE_ADDRESS:
				AddressImpl.getInstance().request(
						new AddressUpdate(body));
				break;
			case SET_DEFAULT_ADDRESS:
				AddressImpl.getInstance().request(
						new AddressSetDefault(body));
				break;
			case GET_ADDRESSES:
				handlerRes.resBytes = getInstance().getList();
				break;
			default:
				break;
			}
		}
		return handlerRes;
	}

	public byte[] getList() {
		return AddressCache.getInstance().getBytes();
	}


	public HttpResult addAddr(byte[] body) {
		HttpResult result = new HttpResult();
		SkyAddressData data = new SkyAddressData(body);

		SkyLogger.i("TCUser", "add address = " + data);
		// An address with country 0 is rejected without a network call, and the fresh empty
		// HttpResult is returned.
		if (data != null && data.country != 0) {
			// The first address added to an empty cache is sent already marked as default.
			if (AddressCache.getInstance().isEmpty()) {
				SkyLogger.i("TCUser", "add address, set default sign");
				data.isDefault = 1;
			}
			result = addrNet.add(data);
			SkyLogger.i("TCUser", "add, result = " + result);
			if (SkyUserUtil.checkHttpResult(result)) {
				AddressCache.getInstance().addAddress(data);
				// After the local append, the whole list is fetched again on this worker thread,
				// blocking until the fetch succeeds or retries run out, so the cache matches the
				// server's list.
				getAddresses();
			}
		}
		return result;
	}

	public HttpResult updateAddr(byte[] body) {
		HttpResult result = new HttpResult();
		SkyAddressData data = new SkyAddressData(body);

		SkyLogger.i("TCUser", "update address, = " + data);
		if (data != null && data.country != 0) {
			result = addrNet.update(data);
			if (SkyUserUtil.checkHttpResult(result)) {
				AddressCache.getInstance().updateAddress(data);
				// Unlike add, the refresh after an update runs on a new thread, so the reply is
				// sent without waiting for it.
				getAddressAsync();
			}
		}
		return result;
	}

	public HttpResult deleteAddr(byte[] body) {
		HttpResult result = new HttpResult();
		// The body holds only the serialized address id; zero or negative ids are refused without
		// a network call.
		long addrId = SkyObjectByteSerialzie.toObject(body, long.class);

		if (addrId > 0) {
			result = addrNet.delete(addrId);
			if (SkyUserUtil.checkHttpResult(result)) {
				SkyAddressData rmData = AddressCache.getInstance().removeAddress(addrId);
				setDefaultAuto(rmData);
			}
		}
		return result;
	}

	/**
	 * Acts only when the deleted address was the default: the address now at index 0 is made
	 * default on the server, then in the cache. If the server refuses, the cache is left with no
	 * default.
	 */
	private void setDefaultAuto(SkyAddressData rmData) {
		if (rmData != null && rmData.isDefault == 1) {
			SkyLogger.i("TCUser", "auto , addrList = " + AddressCache.getInstance().toString());
			// try to set first address as default.
			SkyAddressData tmpData = AddressCache.getInstance().getItemByIndex(0);
			// null when there is no address left.
			if (tmpData != null) {
				HttpResult result = addrNet.setDefault(tmpData.addressId);
				if (SkyUserUtil.checkHttpResult(result)) {
					AddressCache.getInstance().setDefault(tmpData.addressId);
				}
			}
		}
	}

	public HttpResult setDefaultAddr(byte[] body) {
		HttpResult result = new HttpResult();
		long addrId = SkyObjectByteSerialzie.toObject(body, long.class);

		if (addrId > 0) {
			result = addrNet.setDefault(addrId);
			if (SkyUserUtil.checkHttpResult(result)) {
				// Only the cache is reordered here; no list refresh follows.
				AddressCache.getInstance().setDefault(addrId);
			}
		}
		return result;
	}

	private void getAddressAsync() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				getAddresses();
			}
		}).start();
	}

	private void getAddresses() {
		HttpResult httpResult = null;
		int retryTimes = 0;
		boolean sign = true;

		while (sign) {
			httpResult = addrNet.getList();
			if (SkyUserUtil.checkHttpResult(httpResult)) {
				SkyLogger.i("TCUser", "address sync, result = "+ httpResult);
				// On success the cache is rebuilt from the reply's JSON text, replacing any local
				// patches.
				AddressCache.getInstance().init(httpResult.result);
				break;
			} else {
				SkyUserUtil.sleep(UserConstants.COMMUNICATION_DELAY);
				// The limit is checked after the sleep and before the increment. With a limit of
				// 3, failures leave retryTimes at 0, 1, 2, 3, 4 when checked, so the loop stops
				// after five requests, each failure followed by a sleep. Giving up leaves the
				// cache unchanged.
				if (retryTimes > UserConstants.COMMUNICATE_RETRY_TIMES) {
					sign = false;
				}
				retryTimes++;
			}
		}
	}
}
