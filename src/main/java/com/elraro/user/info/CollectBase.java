/*
 * Shared base for collect (favourite) stores that keep entries in a CollectCache keyed by rsPath.
 * Subclasses fill and change the cache, and this class answers existence checks, filters the cache
 * by provider or type, and cuts a filtered map into one page for the UI. All reads work on the
 * cache's live map, in its order: newest first.
 */
package com.elraro.user.info;

import android.text.TextUtils;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.webSDK.webservice.user.Collection.CollectionDomain;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.InfoFilter;
import com.elraro.user.data.MemberInfoList;
import com.elraro.user.data.ULog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CollectBase extends AccountInfoBase {

	protected CollectCache cache = new CollectCache();

	@Override
	public boolean update(String path,String point) {
		ULog.e("TCUser", "CollectLocal, update() 未实现");
		return false;
	}

	@Override
	public boolean isExist(String path) {
		// A bare id is found through any "id/x" key, while a path containing "/" needs an exact
		// key; see CollectCache.contains.
		return cache.contains(path);
	}

	/**
	 * Pages follow the map's order. With 25 entries, pageIndex 2 and pageSize 10, start is 20 and
	 * end is 25, so 5 items are returned. When start is at or past the size, the list is empty,
	 * but the total size is still reported.
	 */
	protected MemberInfoList conv2List(int pageIndex, int pageSize, Map<String, CollectionDomain> tmpMap) {

		List<CollectionDomain> infoList = new ArrayList<CollectionDomain>();

		int size = tmpMap.size();
		int start = pageIndex * pageSize;
		if (start < size) {
			int tmpEnd = start + pageSize;
			int end = tmpEnd < size ? tmpEnd : size;
			Object[] objs = tmpMap.keySet().toArray();
			for (int i = start; i < end; i++) {
				infoList.add(tmpMap.get(objs[i]));
			}
		}

		ULog.i("TCUser-api", "after filte, size = " + infoList.size());

		return new MemberInfoList(size, infoList);
	}

	protected Map<String, CollectionDomain> getBuffer() {
		return cache.getAll();
	}

	/**
	 * Matching is by substring of the provider argument, so a provider "x,y" keeps entries whose
	 * provider is "x" or "y". Entries with an empty provider are dropped, and type is ignored.
	 */
	private Map<String, CollectionDomain> getBufferByProvider(String provider) {

		Map<String, CollectionDomain> cBuffer = getBuffer();
		Map<String, CollectionDomain> tmpMap = new LinkedHashMap<String, CollectionDomain>();

		Set<String> keys = cBuffer.keySet();
		for (String key : keys) {
			CollectionDomain dom = cBuffer.get(key);
			if (!TextUtils.isEmpty(dom.getProvider()) && provider.contains(dom.getProvider())) {
				tmpMap.put(key, dom);
			}
		}
		return tmpMap;
	}

	/**
	 * get the data buffer by type and provider
	 *
	 * @param type
	 * @param provider
	 * @return
	 */
	protected Map<String, CollectionDomain> getBufferByType(String type, String provider) {
		ULog.i("TCUser", "getBuffer, collect, type = " + type + ", provider = " + provider);
		// For UI targets other than com.elraro.tv, an "all" type is narrowed to VIDEO. This has
		// effect only when the provider is also "all", because the provider branch ignores type.
		if (null != getUiTarget() && !getUiTarget().contains("com.elraro.tv")) {
			if (ByteUtil.isAllType(type)) {
				type = InfoFilter.InfoType.VIDEO.toString();
				SkyLogger.i("TCUser", "reset type = " + InfoFilter.InfoType.VIDEO);
			}
		}

		Map<String, CollectionDomain> tmpMap;
		// A specific provider wins over type. With both set to "all", the cache's own live map is
		// returned rather than a copy.
		if (!ByteUtil.isAllType(provider)) {
			tmpMap = getBufferByProvider(provider);
		} else {
			Map<String, CollectionDomain> cBuffer = getBuffer();
			if (ByteUtil.isAllType(type)) {
				tmpMap = cBuffer;
			} else {
				tmpMap = new LinkedHashMap<String, CollectionDomain>();
				Set<String> keys = cBuffer.keySet();
				for (String key : keys) {
					CollectionDomain dom = cBuffer.get(key);
					// Like the provider filter, this is a substring test of the type argument, and
					// it skips entries with no type.
					if (!TextUtils.isEmpty(dom.getType()) && type.contains(dom.getType())) {
						tmpMap.put(key, dom);
					}
				}
			}
		}
		return tmpMap;
	}


	protected boolean clearBuffer() {
		ULog.i("TCUser", "clearBuffer, all collect....");
		return cache.clearByType(null, null);
	}

	protected int resetPageSize(int pageIndex, int pageSize) {
		// Page 0 with a size of zero or less means everything as one page. With 37 cached entries,
		// (0, -1) gives 37, while (1, 0) stays 0.
		return (pageIndex == 0 && pageSize <= 0) ? cache.getAll().size() : pageSize;
	}
}
