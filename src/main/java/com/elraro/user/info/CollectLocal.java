/*
 * Collect store backed by the local user database, with the inherited cache kept as an in-memory
 * copy. sync loads stored rows into the cache. add toggles an entry: it deletes one that exists
 * and inserts one that does not. delete and clearByType change both cache and database and report
 * to the UI through CmdSender. clearByType also walks every other user's directory, then switches
 * the database handler back to the current uid.
 */
package com.elraro.user.info;

import android.text.TextUtils;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.obbetia.webSDK.webservice.user.Collection.CollectionDomain;
import com.elraro.user.UserConstants;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.UserOprateResult;
import com.elraro.user.manager.SkyUserDB;
import com.elraro.user.util.CmdSender;
import com.elraro.user.util.SkyUserUtil;

import java.io.File;
import java.util.List;

public class CollectLocal extends CollectBase {

	@Override
	public boolean sync(boolean needful) {
		// Loads only entries of this stored sign into the cache, and always returns false.
		String sign = "56";
		List<CollectionDomain> list = null;
		// Each row goes into the cache under its rsPath. Because CollectCache.add puts entries at
		// the front, the cache ends up in the reverse of the list order.
		if(getDBHandler()){
			list = dbHandler.getCollects(sign, null);
		}
		if (null != list && !list.isEmpty()) {
			SkyLogger.d("TCUser", "local dtv favorite size = " + list.size());
			for (CollectionDomain collectionDomain : list) {
				cache.add(collectionDomain.getRsPath(), collectionDomain);
			}
		}
		return false;
	}

	@Override
	public boolean add(Object obj) {
		// obj must be a CollectionDomain; anything else fails the cast.
		CollectionDomain dom = (CollectionDomain) obj;
		boolean isExist = isExist(dom.getRsPath());
		SkyLogger.i("TCUser", "add collect, path = " + dom.getRsPath() + ", isExist = " + isExist);
		// Toggle: an existing path is removed through delete, which sends its own result and
		// refresh, and that outcome is returned.
		boolean result = isExist ? delete(dom.getRsPath()) : false;
		if (!isExist) { // add collect
			result = false;
			UserOprateResult resultNo = UserOprateResult.COLLECT_FAILED;

			// The cache and database change only when a handler is available, but the UI is told
			// the result either way.
			if(getDBHandler()){
				result = true;
				resultNo = UserOprateResult.COLLECT_SUCCESS;
				cache.add(dom.getRsPath(), dom);
				dbHandler.addRecord(AccountInfoDB.OLD_COLLECT, dom);
			}
			// tell the ui the user action's result
			CmdSender.sendUserResult(resultNo);
			SkyLogger.i("TCUser", "add collect, result = " + result);
			CmdSender.sendCmd(getUiTarget(), "com.elraro.user.refresh_collect", ByteUtil.getByteFromBool(result));
		}
		return result;
	}

	@Override
	public boolean delete(String rsPath) {
		boolean result = false;
		UserOprateResult resultNo = UserOprateResult.UNCOLLECT_FAILED;
		SkyLogger.i("TCUser", "delete collect, path = " + rsPath);

		// The cache entry is removed before the database row, and both happen only with a handler.
		if (getDBHandler()) {
			result = true;
			resultNo = UserOprateResult.UNCOLLECT_SUCCESS;
			cache.remove(rsPath);
			dbHandler.deleteRecord(rsPath);
		}
		// tell ui result
		CmdSender.sendUserResult(resultNo);
		SkyLogger.i("TCUser", "delete collect, result = " + result);
		CmdSender.sendCmd(getUiTarget(), "com.elraro.user.refresh_collect", ByteUtil.getByteFromBool(result));
		return result;
	}


	@Override
	public boolean clearByType(String type, String provider) {
		boolean result = false;
		SkyLogger.i("TCUser", "clearByType, type = " + type + ",  provider = " + provider);
		// The returned result reflects only the current user's clear. Failures for other users do
		// not change it.
		if (getDBHandler()) {
			result = true;
			cache.clearByType(type, provider);
			dbHandler.clearCollect(type, provider);
		}

		/************************* clear other's user favorite data **************************/
		SkyLogger.i("TCUser", "clear other's user data, " + System.currentTimeMillis());
		File pFile = new File(SkyUserDB.getSkyUser().getUserParentPath());
		String[] fileStrs = pFile.list();
		if (fileStrs != null && fileStrs.length > 0) {
			for (String tmpUid : fileStrs) {
				// Directory names under the user parent path are uids, and the current user's
				// directory was already cleared above.
				if (!TextUtils.equals(tmpUid, UserConstants.uid)) {
					SkyUserDB.getSkyUser().setUserDirPath(tmpUid);
					// The handler is dropped before each getDBHandler call so that it is asked for
					// afresh after setUserDirPath.
					dbHandler = null;
					if (getDBHandler()) {
						dbHandler.clearCollect(type, provider);
					}
				}
			}
		}
		SkyLogger.i("TCUser", "clear other's user data, " + System.currentTimeMillis());
		/************************* clear other's user data end **************************/

		// set the current user dir
		SkyLogger.i("TCUser", "after clear data, cur uid = " + UserConstants.uid);
		// This restores the current user's database, because the loop left the handler pointing at
		// the last other user.
		SkyUserUtil.initDBHandler(UserConstants.uid);
		dbHandler = null;
		getDBHandler();
		return result;
	}

	/**
	 * Writes to the database only and leaves the cache untouched. It returns true whenever a
	 * handler exists, even for an empty list; domList must be non-null.
	 */
	public boolean addList(List<CollectionDomain> domList) {
		boolean result = false;
		if(getDBHandler()){
			result = true;
			for (CollectionDomain domain : domList) {
				SkyLogger.i("TCUser", "addList, domain = " + SkyJSONUtil.getInstance().compile(domain));
				dbHandler.addRecord(AccountInfoDB.OLD_COLLECT, domain);
			}
		}
		return result;
	}

	public void setCache(CollectCache cache) {
		// Later existence checks, adds and clears all act on this cache.
		this.cache = cache;
	}
}
