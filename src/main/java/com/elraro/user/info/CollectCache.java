/*
 * In-memory store of CollectionDomain records keyed by rsPath, kept in insertion order with the
 * newest first. Every method is synchronized on the cache instance over a synchronized
 * LinkedHashMap. Removal loops work on a copy of the key set so that they can remove while
 * iterating.
 */
package com.elraro.user.info;

import com.obbetia.webSDK.webservice.user.Collection.CollectionDomain;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.InfoFilter;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CollectCache {

	private Map<String, CollectionDomain> buffer = Collections.synchronizedMap(new LinkedHashMap<String, CollectionDomain>());

	/**
	 * Puts the new entry at the front by copying the map, clearing it, inserting the new key and
	 * then re-adding the copy. A key that is already present moves to the front but keeps its old
	 * value, because putAll writes the copied entry back over it.
	 */
	public synchronized CollectionDomain add(String key, CollectionDomain collect) {
		if (buffer.isEmpty()) {
			buffer.put(key, collect);
		} else {
			Map<String, CollectionDomain> tmpBuf = new LinkedHashMap<String, CollectionDomain>(buffer);
			buffer.clear();
			buffer.put(key, collect);
			buffer.putAll(tmpBuf);
		}
		return null;
	}

	public synchronized CollectionDomain remove(String key) {
		return buffer.remove(key);
	}

	/**
	 * Needs an exact key and returns 0 when the path is not cached.
	 */
	public synchronized long getIdByRsPath(String rsPath) {
		long id = 0;
		CollectionDomain dom = buffer.get(rsPath);
		if (null != dom) {
			id = dom.getCollectionId();
		}
		return id;
	}

	/**
	 * clear collectable data in cache by type and provider
	 * 
	 * @param type
	 * @param provider
	 * @return
	 */
	public synchronized boolean clearByType(String type, String provider) {
		if (ByteUtil.isAllType(type) && ByteUtil.isAllType(provider)) {
			buffer.clear();
		} else {
			InfoFilter filter = new InfoFilter(type, provider);
			// Null values are removed along with every entry that InfoFilter matches on type and
			// provider.
			Set<String> keys = new HashSet<String>(buffer.keySet());
			for (String key : keys) {
				CollectionDomain value = buffer.get(key);
				if (null == value || filter.match(value.getType(), value.getProvider())) {
					buffer.remove(key);
				}
			}
		}
		return true;
	}

	/**
	 * Matches by exact equality of type and/or provider, and each "all" side is left out of the
	 * test.
	 */
	public synchronized boolean clearByType0(String type, String provider) {
		boolean isAllType = ByteUtil.isAllType(type);
		boolean isAllProvider = ByteUtil.isAllType(provider);

		Set<String> keys = new HashSet<String>(buffer.keySet());
		if (isAllType && isAllProvider) {
			buffer.clear();
		} else if (isAllType && !isAllProvider) {
			for (String key : keys) {
				CollectionDomain value = buffer.get(key);
				if (provider.equals(value.getProvider())) {
					buffer.remove(key);
				}
			}
		} else if (!isAllType && isAllProvider) {
			for (String key : keys) {
				CollectionDomain value = buffer.get(key);
				if (type.equals(value.getType())) {
					buffer.remove(key);
				}
			}
		} else {
			for (String key : keys) {
				CollectionDomain value = buffer.get(key);
				if (type.equals(value.getType()) && provider.equals(value.getProvider())) {
					buffer.remove(key);
				}
			}
		}
		return true;
	}

	/**
	 * A path containing "/" must match a key exactly. A bare id matches any single-slash key whose
	 * id part it is, so "12" matches "12/tv" but not "12/tv/3" or "112/tv".
	 */
	public synchronized boolean contains(String rsPath) {
		boolean isExist = true;
		// rsPath must be non-null.
		if (!rsPath.contains("/")) {
			isExist = false;
			Set<String> keys = buffer.keySet();
			for (String key : keys) {
				if (key.startsWith(rsPath + "/") && ByteUtil.getSlashCount(key) == 1) {
					isExist = true;
					break;
				}
			}
		} else {
			isExist = buffer.containsKey(rsPath);
		}
		return isExist;
	}

	/**
	 * Returns the live map itself, so the caller sees later changes, and writes through it change
	 * the cache.
	 */
	public synchronized Map<String, CollectionDomain> getAll() {
		return buffer;
	}
}
