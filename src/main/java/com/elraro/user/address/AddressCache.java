/*
 * Keeps the process-wide in-memory copy of the user's address list. The manager replaces it
 * wholesale from the JSON text of a list fetch, then patches it after each successful add, update,
 * delete or default change. Mutators lock on the single instance so the list and its separate
 * count change together, and getBytes serializes the current copy for list reads.
 */
package com.elraro.user.address;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.user.api.address.SkyAddressData;
import com.elraro.user.api.address.SkyAddressList;

public class AddressCache {
	private static AddressCache instance;
	private SkyAddressList cache = new SkyAddressList();

	private AddressCache() {

	}

	public static synchronized AddressCache getInstance() {
		if (instance == null) {
			instance = new AddressCache();
		}
		return instance;
	}

	public void init(String jsonStr) {
		synchronized (this) {
			cache = new SkyAddressList(jsonStr);
		}
	}

	/**
	 * we get a new state, just add it in local.
	 */
	public void addAddress(SkyAddressData data) {
		synchronized (this) {
			// The count is kept by hand next to the list, so every add or remove must touch both;
			// isEmpty reads only the count.
			cache.count++;
			cache.list.add(data);
		}
	}

	/**
	 * we get a new updated state, just update the local data.
	 */
	public void updateAddress(SkyAddressData data) {
		synchronized (this) {
			for (int i = 0; i < cache.list.size(); i++) {
				SkyAddressData tmpData = cache.list.get(i);
				// Ids are compared by value and the loop does not stop at the first hit, so every
				// entry with this id is replaced at the same position; an unknown id changes
				// nothing.
				if (data.addressId == tmpData.addressId) {
					cache.list.remove(i);
					cache.list.add(i, data);
				}
			}
		}
	}

	/**
	 * we get a new deleted state, just remove it from local.
	 */
	public SkyAddressData removeAddress(long addressId) {
		synchronized (this) {
			for (int i = 0; i < cache.list.size(); i++) {
				SkyAddressData tmpData = cache.list.get(i);
				if (addressId == tmpData.addressId) {
					cache.count--;
					// Only the first matching entry is removed; the returned entry lets the caller
					// check whether it was the default.
					return cache.list.remove(i);
				}
			}
			return null;
		}
	}

	public void setDefault(long addressId) {
		synchronized (this) {
			for (int i = 0; i < cache.list.size(); i++) {
				SkyAddressData tmpData = cache.list.get(i);
				if (tmpData.isDefault == 1 && addressId != tmpData.addressId) {
					tmpData.isDefault = 0;
				} else if (addressId == tmpData.addressId) {
					// Moving the match to the front keeps the default first. Removing at i and
					// inserting at 0 shifts only entries already visited, so the loop still sees
					// each later entry once. Example: [A default, B, C] with C's id becomes [C, A,
					// B], with A cleared.
					cache.list.remove(i);
					tmpData.isDefault = 1;
					cache.list.add(0, tmpData);
				}
			}
		}

	}

	public boolean isEmpty() {
		return cache.count <= 0;
	}

	public SkyAddressData getItemByIndex(int index) {
		synchronized (this) {
			SkyAddressData resData = null;
			try {
				// An out-of-range index, including any index on an empty list, is logged and
				// yields null instead of throwing.
				resData = cache.list.get(index);
			} catch (Exception e) {
				SkyLogger.e("TCUser", " exception = " + e.getMessage());
			}
			return resData;
		}
	}

	public byte[] getBytes() {
		synchronized (this) {
			return cache.getBytes();
		}
	}

	@Override
	public String toString(){
		String string = "";
		for (int i = 0; i < cache.list.size(); i++) {
			string = string + ">>" + i + ", " + String.valueOf(cache.list.get(i));
			string = string + "\n";
		}
		return string;
	}
}
