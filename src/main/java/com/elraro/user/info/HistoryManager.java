/*
 * Keeps the play history in the shared HistoryBuffer singleton and mirrors each change either to a
 * local database through dbHandler or to a server through AccountHistoryNet. isLocal picks the
 * route for each record: no network, an APP type, or a scene that is not normal sends it to the
 * database, and anything else goes to the server. sync fills the buffer from server pages and then
 * from database rows, and getByPage can start a background check of the newest server records.
 * Server writes run on new threads that read lastHid, lastPageIndex and lastLineIndex, which
 * callers set just before.
 */
package com.elraro.user.info;

import android.os.SystemClock;
import android.text.TextUtils;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;
import com.elraro.framework.player.api.external.SkyPlayerApi;
import com.elraro.user.UserConstants;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.HistoryDomainList;
import com.elraro.user.data.HistorySubTree;
import com.elraro.user.data.HistoryTree;
import com.elraro.user.data.InfoFilter;
import com.elraro.user.data.ULog;
import com.elraro.user.data.UserOprateResult;
import com.elraro.user.manager.SkySceneManager;
import com.elraro.user.manager.SkyUserManager;
import com.elraro.user.util.CmdSender;
import com.elraro.user.util.SkyUserUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryManager extends AccountInfoBase {
	private static final String TAG = "TCUser";
	/**
	 * ASYNC_SIZE is how many of the newest server records getAsync fetches for its quick
	 * comparison.
	 */
	private static final int ASYNC_SIZE = 10, LINE_SIZE = 6 * 5;
	
	private AccountHistoryNet netImpl;
	/**
	 * These hold the latest page and line index asked for; getAsync reads them from its thread to
	 * see whether the user is still at the very start.
	 */
	private int lastPageIndex, lastLineIndex;
	/**
	 * Holds the rsPath of a server delete while it runs, and null otherwise.
	 */
	private String lastRsPath = null;
	/**
	 * Holds the server id that the buffer had for the rsPath of the record add is handling, read
	 * before the buffer changes.
	 */
	private long lastHid; 
	
	public HistoryManager() {
		netImpl = AccountHistoryNet.getInstance();
	}
	
	@Override
	public boolean sync(boolean hasNet) {
		if (hasNet) {
			syncNetNew();
		}
		syncLocal();
		lastSyncTime = System.currentTimeMillis();
		notifyUiRefresh("com.elraro.user.refresh_record", "all", null);
		return true;
	}
	
	/**
	 * Returns the buffer's page at once. For index 0 or below, and only when needSyncAsync()
	 * agrees, it resets the line index and starts getAsync, so the returned page never includes
	 * that check's result.
	 */
	public HistoryTree getByPage(String type, String provider, int index, int columnSize,
			int rowSize) {
		lastPageIndex = index;
		SkyLogger.i(TAG, "type = "+type+", provider = "+provider+", index = "+index
				+", column = "+columnSize + ", rowSize = "+rowSize);
		HistoryTree oldTree = getBuffer().getPage(type, provider, index, columnSize, rowSize);
		if (index < 1) {
			if (needSyncAsync()) {
				lastLineIndex = 0; 
				getAsync();
			}
		}
		return oldTree;
	}
	

	/**
	 * Storing the index lets getAsync skip its merge once the user has moved off the first line.
	 */
	public HistorySubTree getByLine(String type, String provider, int index, int size,
			String date) {
		lastLineIndex = index; 
		SkyLogger.i(TAG, "type = "+type+", provider = "+provider+", index = "+index
				+", size = "+size + ", date = "+date);
		return getBuffer().getLine(type, provider, date, index, size);
	}
	
	public HistoryDomainList getList(String type, String provider, int index, int size) {
		SkyLogger.i(TAG, "getList(), type = "+type+", provider = "+provider+", index = "+index +", size = "+size);
		return getBuffer().getList(type, provider, index, size);
	}
	
	public HistoryDomain getByResId(String resId, String provider) {
		ULog.i(TAG, "getByResId(), resId = "+resId + ", provider = "+provider);
		return getBuffer().getByResId(resId, provider);
	}
	
	@Override
	public boolean add(Object obj) {
		final HistoryDomain domain = (HistoryDomain) obj;
		if (domain == null || TextUtils.isEmpty(domain.getRsPath())) {
			SkyLogger.e(TAG, "info or id is null");
			return true;
		} 
		checkTotalTime(domain);
		setLastHid(domain);
		boolean isLocal = isLocal(domain.getType());
		SkyLogger.i(TAG, "add history, isLocal = "+isLocal);
		if (isLocal) {
			boolean sceneRes = SkySceneManager.checkScene();
			SkyLogger.i(TAG, "add history, check scese = "+sceneRes);
			if (sceneRes) {
				// update hands back the record previously buffered, and its database row is
				// deleted before the new one is added, so one rsPath keeps one row.
				HistoryDomain oldDomain = getBuffer().update(domain);
				if (getDBHandler()) {
					SkyLogger.i(TAG, "add history, old = "+SkyJSONUtil.getInstance().compile(oldDomain));
					if (oldDomain != null) {
						dbHandler.deleteRecord(oldDomain.getRsPath());
					}
					dbHandler.addRecord(AccountInfoDB.NEW_RECORD, domain);
				}
			} else if(SkySceneManager.isPlayerNormal() && !TextUtils.isEmpty(UserConstants.uid)) {
				// The previous server copy is deleted and the new one is added without writing
				// back to the buffer (bufferFlag false). The thread keeps this record's hid.
				final long hid = lastHid;
				new Thread(
						new Runnable() {
							@Override
							public void run() {
								SkyLogger.e(TAG, ">>. add history to net");
								if (hid > 0) {
									deleteById(hid, false);
								}
								addHistory(domain, false);
							}
						}).start();
			} else {					
				// The record is written through the handler obtained after initTmpDBHandler.
				// dbHandler is nulled after each init call, then the regular handler for the same
				// uid is set up again.
				SkyUserUtil.initTmpDBHandler(UserConstants.uid);
				dbHandler = null;
				if (getDBHandler()) {
					dbHandler.replaceRecord(domain);
				}
				SkyUserUtil.initDBHandler(UserConstants.uid);
				dbHandler = null;
				getDBHandler();
			}
		} else {
			// Server-bound records are compared with the buffered copy on a new thread, so this
			// returns before the network call.
			addNetRecord(domain, false);
		}
		return true;
	}
	
	private void setLastHid(HistoryDomain domain) {
		// The reset comes first, so a null domain leaves 0 rather than the previous record's id.
		lastHid = 0;
		if (domain != null) {
			lastHid = getBuffer().getHidByRsPath(domain.getRsPath());
		}
	}
	
	private boolean addHistory(HistoryDomain domain) {
		return addHistory(domain, true);
	}
	
	/**
	 * After a successful add with bufferFlag, the server's last id is stored in the domain and the
	 * buffer, so later point updates and deletes can find the hid. Without the flag the buffer is
	 * left as it was.
	 */
	private boolean addHistory(HistoryDomain domain, boolean bufferFlag) {
		boolean result = netImpl.add(domain);
		if (result && bufferFlag) {
			long id = netImpl.getLastId();
			domain.setHistoryId(id);
			getBuffer().update(domain);
		}
		return result;
	}

	/**
	 * Three outcomes exist. No buffered record under this rsPath means a plain add. When
	 * needReSubmit reports changes, the old record is deleted without a toast and the new one is
	 * added. Otherwise only the play point is sent.
	 */
	private void addNetRecord(final HistoryDomain domain, boolean changeScene) {
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						HistoryDomain oldDomain = getBuffer().get(domain.getRsPath());
						if (oldDomain == null) {
							addHistory(domain);
						} else {
							if (needReSubmit(domain, oldDomain)) {
								delete(oldDomain.getRsPath(), false);
								addHistory(domain);
							} else {
								update(domain.getRsPath(), domain.getPoint());
							}
						}
					}
				}).start();
	}
	
	@Override
	public boolean update(String rsPath, String point) {
		boolean update;
		if (hasNet) {
    		long id = getBuffer().getHidByRsPath(rsPath);
    		SkyLogger.i(TAG, "update history, rePath = "+rsPath
    				+", point = "+point+", id = "+id);
    		if (update = update(id, point)) {
    			getBuffer().update(rsPath, point);
    		}
		} else {
			HistoryDomain domain = getBuffer().update(rsPath, point);
			if (domain != null && getDBHandler()) {
				dbHandler.deleteRecord(domain.getRsPath());
				dbHandler.addRecord(AccountInfoDB.NEW_RECORD, domain);
			}
			update = true;
		}
		return update;
	}
	
	public boolean update(long id, String point) {
		boolean result;
		// A record with no server id gives 0 here, so the method returns false without a network
		// call.
		if (id <= 0) {
			SkyLogger.e(TAG, "update, hid error = "+id);
			result = false;
		} else {
			result = netImpl.update(id, point);
			SkyLogger.i(TAG, "update point, id = "+id+", point = "+point
					+", result = "+result);
		}
		return result;
	}


	@Override
	public boolean delete(String rsPath) {
		return delete(rsPath, true);
	}
	
	/**
	 * isLocal gets the rsPath here, so no network, a path containing APP's name, or a scene that
	 * is not normal takes the local branch. That branch always returns true, even when the buffer
	 * held nothing. On the server branch the buffer entry is removed only after the server
	 * confirms.
	 */
	public boolean delete(String rsPath, boolean needToast) {
		SkyLogger.i(TAG, "delete, rsPath = "+rsPath+", toast = "+needToast);
		boolean result;
		if (isLocal(rsPath)) {//app
			result = getBuffer().remove(rsPath);
			SkyLogger.i(TAG, "rm app, pkgName = "+rsPath+", rsPath = "+rsPath);
			if (result && !TextUtils.isEmpty(rsPath)) {
				if (getDBHandler()) {
					dbHandler.deleteRecord(rsPath);
				}
			}
			notifyUiRefresh("com.elraro.user.refresh_record",
					SINGLE + rsPath, getUiTarget());
			if (needToast) {
				CmdSender.sendUserResult(UserOprateResult.DEL_RECORD_SUCCESS);
			}
			result = true;
		} else {
			result = false;
			SkyLogger.i(TAG, "delete, lastRsPath = "+lastRsPath);
			// While a delete of this rsPath is running, another call for the same rsPath is
			// refused. The marker is cleared when that delete ends.
			if (!rsPath.equals(lastRsPath)) {
				lastRsPath = rsPath;
				long id = getBuffer().getHidByRsPath(rsPath);
				result = deleteById(id, needToast);
				if (result) {
					notifyUiRefresh("com.elraro.user.refresh_record",
							SINGLE + rsPath, getUiTarget());
					getBuffer().remove(rsPath);
				}
				lastRsPath = null;
			} else {
				SkyLogger.e(TAG, "delete history, rsPath is same...");
			}
		}
		return result;
	}

	/**
	 * The server is called for any id. With needToast the user sees success or failure to match
	 * the result.
	 */
	public boolean deleteById(long id, boolean needToast) {
		UserOprateResult opResult = UserOprateResult.DEL_RECORD_FAILED;
		SkyLogger.i(TAG, "deleteById, hid = "+id);
		boolean result = netImpl.delete(id);
		if (result) {
			opResult = UserOprateResult.DEL_RECORD_SUCCESS;
		}
		if (needToast) {
			CmdSender.sendUserResult(opResult);
		}
		return result;
	}

	@Override
	public boolean clearByType(final String type, final String provider) {
		SkyLogger.i(TAG, "clearByType, type = "+type+", provider = "+provider);
		if (!SkyUserManager.getInstance().hasLogin()) {
			SkyLogger.i(TAG, "clearByType, account not login, clear local data");
			clearLocal(type, provider);
		} else {
			clearByTypeInThread(type, provider);
		}
		return true;
	}
	
	private void clearByTypeInThread(final String type, final String provider) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = netImpl.clear(type, provider);
				SkyLogger.e(TAG, "after net, result = "+result);
				if (result) {
					clearLocal(type, provider);
				} else {
					CmdSender.sendUserResult(UserOprateResult.CLEAR_RECORD_FAILED);
				}
			}
		}).start();
	}

	/**
	 * The database is cleared for this type and provider, and the reset buffer is loaded again
	 * from what is left.
	 */
	private void clearLocal(String type, String provider) {
		clearBuffer();
		clearDbData(type, provider);
		// sync sends its own "all" refresh, so a second one follows below.
		sync(hasNet);
		CmdSender.sendUserResult(UserOprateResult.CLEAR_RECORD_SUCCESS);
		notifyUiRefresh("com.elraro.user.refresh_record",
				"all", getUiTarget());
	}

	public boolean clearBuffer() {
		SkyLogger.i(TAG, "HistoryManager, clearByType, ALL... ");
		getBuffer().reset();
		return true;
	}
	
	private HistoryBuffer getBuffer() {
		return HistoryBuffer.getInstance();
	}
	
	@Override
	public boolean isExist(String rsPath) {
		return getBuffer().isExist(rsPath);
	}
	
	private void syncLocal() {
		SkyLogger.e(TAG, "---- syncLocal, = ");
		if (getDBHandler()) {
			List<HistoryDomain> appList = dbHandler.getRecords();
			if (appList != null && !appList.isEmpty()) {
				// without network, keep at most 200 local records
				if (!hasNet && appList.size() > RECORD_MAX) {
					SkyLogger.e(TAG, "delete local record: "+(appList.size() - RECORD_MAX));
					for (int j = appList.size() - 1; j >= RECORD_MAX; j--) {
						dbHandler.deleteRecord(appList.remove(j).getRsPath());
					}
				}
				HistoryBuffer.getInstance().addList(appList);
			} else {
                SkyLogger.e(TAG, "syncLocal, appList is Empty...");
			}
		}
	}
	
	/**
	 * A page that returns a list advances pageIndex and breaks the retry loop. Three nulls in a
	 * row leave resultSize at 0, and an empty page does the same, so the outer loop ends. Pages
	 * fetched before the failure are still added. Three full pages stop at pageIndex 3 with 90
	 * records.
	 */
	private void syncNetNew() {
		long time0 = System.currentTimeMillis();
		int pageIndex = 0, resultSize, retryTime;
		List<HistoryDomain> totalList = new ArrayList<HistoryDomain>();
		// up to 3 pages of 30 records, each page retried up to 3 times
    	do {
			retryTime = 0;
			do {
    			SkyLogger.i(TAG, "getpage, index = "+pageIndex+", retry = "+retryTime);
    			resultSize = 0;
    			retryTime ++;
    			List<HistoryDomain> list = netImpl.getByList(TYPE_ALL, pageIndex, 30);
				if (list != null) {
					pageIndex ++;
					resultSize = list.size();
    				totalList.addAll(list);
    				break;
    			} else {
    				SkyUserUtil.sleep(300);
    			}
    		} while (retryTime < 3);
      } while (resultSize > 0 && pageIndex < 3);
    	HistoryBuffer.getInstance().addList(totalList);
    	SkyLogger.i(TAG, "sync net history, time = "+(System.currentTimeMillis() - time0));
    }
    
    private boolean isLocal(String type) {
		SkyLogger.i(TAG, "isLocal, hasNet = "+hasNet+", type = "+type);
    	// hasNet comes from the base class; contains matches APP's name anywhere in the string.
    	return !hasNet || (type != null&& type.contains(InfoFilter.InfoType.APP.toString())) || !SkySceneManager.isNormal();
    }
    
    private boolean clearDbData(String type, String provider) {
    	boolean result = false;
		if (getDBHandler()) {
			result = dbHandler.clearHistoryByType(type, provider);
		}
		return result;
    }
    
    /**
     * Before deciding, it copies the old icon and total length onto the new record where the new
     * one lacks them. Same index with an empty new icon and an old icon thus copies the icon,
     * finds it equal, and returns false unless only the new record has a length.
     */
    private boolean needReSubmit(HistoryDomain newDomain, HistoryDomain oldDomain) {
    	boolean needSubmit = false;
		if (oldDomain != null) {
			if (TextUtils.isEmpty(newDomain.getIconUrl())) {
				if (!TextUtils.isEmpty(oldDomain.getIconUrl())) {
					newDomain.setIconUrl(oldDomain.getIconUrl());
				}
			}
			if (TextUtils.isEmpty(newDomain.getTotalLength())) {
				if (!TextUtils.isEmpty(oldDomain.getTotalLength())) {
					newDomain.setTotalLength(oldDomain.getTotalLength());
				}
			}
			if (newDomain.getIndex() != oldDomain.getIndex()) {
				SkyLogger.i(TAG, "index, "+oldDomain.getIndex()+" -> "+newDomain.getIndex());
				needSubmit = true;
			} else {
				if (!TextUtils.isEmpty(newDomain.getIconUrl())
						&& !TextUtils.equals(newDomain.getIconUrl(), oldDomain.getIconUrl())) {
					SkyLogger.i(TAG, " old icon url = "+oldDomain.getIconUrl());
					needSubmit = true;
				} else if(!TextUtils.isEmpty(newDomain.getTotalLength())
						&& TextUtils.isEmpty(oldDomain.getTotalLength())) {
					SkyLogger.i(TAG, " old total len = "+oldDomain.getTotalLength());
					needSubmit = true;
				}
			}
		}
		return needSubmit;
    }
    
	/**
	 * Only a point past the total triggers a fix. With total 100 and point 150, a player duration
	 * of 200 sets "200". A duration of 120 leaves the record unchanged.
	 */
	private boolean checkTotalTime(HistoryDomain domain) {
    	int total = ByteUtil.parseInt(domain.getTotalLength());
    	int point = ByteUtil.parseInt(domain.getPoint());
    	if (total < point) {
    		total = (int) (SkyPlayerApi.getInstance().getDuration());
    		SkyLogger.i(TAG, "checkTime, total = "+total+", point = "+point);
    		if (total > 0 && total >= point) {
    			domain.setTotalLength(String.valueOf(total));
    		}
    	}
    	return true;
    }
    
    /**
     * The merge happens only while both indexes are still 0. The buffer's creation times from the
     * oldest fetched record onward must match the fetched ones in reverse order: entry i of
     * netList against entry size-1-i of curList. A size difference or any mismatch adds the
     * fetched list to the buffer.
     */
    private void getAsync() {
    	new Thread(
    			new Runnable() {
    				@Override
    				public void run() {
    					long time = SystemClock.uptimeMillis();
    					List<HistoryDomain> netList = netImpl.getByList(TYPE_ALL, 0, ASYNC_SIZE);
    					AccountInfoFilter.filterHistory(netList);
    					if (netList != null && !netList.isEmpty()) {
    						SkyLogger.i(TAG, "async, net size = "+netList.size());
    	    				
    	    				SkyLogger.i(TAG, "getAsync, lastPageIndex = "+lastPageIndex);
    	    				SkyLogger.i(TAG, "getAsync, lastLineIndex = "+lastLineIndex);
    	    				if (lastPageIndex == 0 && lastLineIndex == 0) {
    	    					long timestamp = netList.get(netList.size() - 1).getCreateTime();
    	    					List<Long> curList = getBuffer().getListByTime(timestamp);
    	    					SkyLogger.i(TAG, "async, cur = "+SkyJSONUtil.getInstance().compile(curList));
    	    					boolean compareRes = true;
    	    					if (netList.size() == curList.size()) {
    	    						final int LIST_SIZE = curList.size();
    	    						for (int i = 0; i < LIST_SIZE; i++) {
    	    							HistoryDomain netDomain = netList.get(i);
    	    							SkyLogger.i(TAG, i+" = "+netDomain.getTitle()+", "+netDomain.getCreateTime());
    	    							if (netDomain.getCreateTime() != curList.get(LIST_SIZE - 1 - i)) {
    	    								compareRes = false;
    	    								break;
    	    							}
    	    						}
    	    					} else {
    	    						SkyLogger.i(TAG, "async, size not equals");
    	    						compareRes = false;
    	    					}
    	    					SkyLogger.i(TAG, "getAsync, compareRes = "+compareRes);
    	    					if (!compareRes) {
    	    						getBuffer().addList(netList);
    	    					}
    	    				}
    	    				SkyLogger.i(TAG, "getAsync, time = "+(SystemClock.uptimeMillis() - time));
    					}
    				}
    			}
    			).start();
    }
   

}
