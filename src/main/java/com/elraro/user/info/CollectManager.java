/*
 * Keeps the account's collection list in step with a network service and a local store. Items of
 * DTV type go to CollectLocal, and all others live in the cache inherited from CollectBase. A full
 * sync pulls up to four pages from the network, moves the DTV items into the local store and
 * clears them on the server, then lets the local store sync and filters the buffer. Non-DTV adds
 * run on a background thread and act as a toggle. Page reads answer from the buffer and may start
 * a background refetch of page 0 that pushes an updated page to the UI.
 */
package com.elraro.user.info;

import com.obbetia.webSDK.webservice.user.Collection.CollectionDomain;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.MemberInfoList;
import com.elraro.user.data.ULog;
import com.elraro.user.data.UserOprateResult;
import com.elraro.user.util.CmdSender;
import com.elraro.user.util.SkyUserUtil;
import com.elraro.user.util.UserCommunication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectManager extends CollectBase {
	/**
	 * Page index of the latest getByPage call; getAsync rebuilds and sends this page when its
	 * fetch brings new data.
	 */
	private int lastIndex;
	/**
	 * Set by copyDataToBuf only when a fetched page is full; syncNet reads it to decide whether to
	 * fetch another page.
	 */
	private boolean hasMore = false;
	/**
	 * rsPath of the non-DTV add currently running, empty when none; cleared again by addInThread
	 * or delete.
	 */
	private String lastRsPath = "";
	/**
	 * DTV items gathered during a network sync, held until sync2Local moves them into the local
	 * store.
	 */
	private List<CollectionDomain> dtvLocals = new ArrayList<CollectionDomain>();
	private AccountCollectNet netImpl;
	private CollectLocal local;
	public CollectManager(){
		netImpl = AccountCollectNet.getInstance();
		local = new CollectLocal();		
		// The local store works on the same cache object as this manager.
		local.setCache(cache);
	}
	
	/**
	 * Only with deleteServer set are network data pulled and DTV items moved to local; the local
	 * sync and the filter run in both cases. Returns false on every path.
	 */
	@Override
	public boolean sync(boolean deleteServer) {
		long time = System.currentTimeMillis();
		
		if(deleteServer){
			// Emptied first so that items from an earlier sync are not pushed to the local store
			// again.
			dtvLocals.clear();
			syncNet();
			sync2Local();
		}
		
		local.sync(deleteServer);
		AccountInfoFilter.filterCollection(getBuffer());
		ULog.i("TCUser", "sync collect, time = "+(System.currentTimeMillis() - time));
		ULog.i("TCUser", "after sync collect, size = "+ getBuffer().size());
		return false;
	}

	/**
	 * Fetches pages 0 to 3 of all types, with up to three attempts per page, 300 ms apart. hasMore
	 * is reset before each page, so a short page, an empty page or three failed attempts end the
	 * loop; at most four full pages are read.
	 */
	private void syncNet() {
		List<CollectionDomain> resultList;
		int pageIndex = 0;
		hasMore = true;
		while(hasMore && pageIndex < 4){
			hasMore = false;
			final int tPageIndex = pageIndex;
			resultList = null;
			int retryCount = 0;
			while(retryCount < 3){
				// Each attempt runs the request through UserCommunication with TIME_OUT; a null
				// result counts as a failed attempt and leads to a retry.
				UserCommunication communication = new UserCommunication(TIME_OUT) {	
					@Override
					public Object communicate() {
						ULog.i("TCUser", "getCollect, pageIndex = "+ tPageIndex);
						return netImpl.getList(TYPE_ALL, TYPE_ALL, tPageIndex, PAGE_SIZE);
					}
				};
				communication.start();
				Object result = communication.getResult();
				if(result != null){
					resultList = (List<CollectionDomain>) result;
					if(resultList != null){
						break;
					}
				}	
				
				retryCount++;
				SkyUserUtil.sleep(300);
			}
			// resultList is still null here if all three attempts failed; copyDataToBuf then does
			// nothing and hasMore stays false.
			copyDataToBuf(resultList);
			pageIndex++;
		}
	}
	
	/**
	 * DTV items go straight to the local store, and its result is returned. Others are handled on
	 * a thread, so for them the method returns false whatever the network later reports.
	 */
	@Override
	public boolean add(Object obj) {
		CollectionDomain info = (CollectionDomain) obj;
		boolean add;
		
		if(ByteUtil.isDTV(info.getType())){
			add = local.add(info);
		}else{
			add = false;
			// Locking on this keeps two callers from both passing the rsPath check at once.
			synchronized (this) {
				// A request for the rsPath the worker thread is currently handling is dropped. The
				// marker is set here, before the worker starts.
				if(info.getRsPath().equals(lastRsPath)){
					ULog.e("TCUser", "add collect, lastRsPath = "+ lastRsPath);
					return add;
				}else{
					lastRsPath = info.getRsPath();
					addInThread(info);
				}
			}
		}
		
		return add;
	}

	/**
	 * Runs on a new thread. A path already in the cache is removed through delete. Otherwise it is
	 * added on the network and, on success, cached with the id from getLastId. Both branches
	 * report the outcome, ask the UI to refresh and clear lastRsPath, so the same path can be sent
	 * again.
	 */
	private void addInThread(final CollectionDomain info) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(isExist(info.getRsPath())){
					delete(info.getRsPath());
				}else{	
					UserOprateResult opResult = UserOprateResult.COLLECT_FAILED;
					boolean result = netImpl.add(info);
					ULog.i("TCUser", "add collect, path = "+ info.getRsPath()+", result = "+result);
					if(result){	
						// The cached entry needs the server id, because delete later looks the id
						// up by rsPath.
						long cid = netImpl.getLastId();
						info.setCollectionId(cid);
						cache.add(info.getRsPath(), info);
						opResult = UserOprateResult.COLLECT_SUCCESS;
					}
					CmdSender.sendUserResult(opResult);
					CmdSender.sendCmd(getUiTarget(), "com.elraro.user.refresh_collect", null);
					lastRsPath = "";
				}			
			}
		}).start();
	}
	
	/**
	 * With no cached id above zero, no network call is made and a failure is reported. The cache
	 * entry is removed only when the server call succeeds. Returns true even on failure; the real
	 * outcome goes out through CmdSender.
	 */
	@Override
	public boolean delete(final String rsPath) {
		boolean result = false;
		UserOprateResult opResult = UserOprateResult.UNCOLLECT_FAILED;
		long id = cache.getIdByRsPath(rsPath);
		if(id > 0){
			result = netImpl.delete(id);
		}
		ULog.i("TCUser", "delete collect, path = "+ rsPath+", result = "+result);	
		if(result){	
			opResult = UserOprateResult.UNCOLLECT_SUCCESS;
			cache.remove(rsPath);
		}
		CmdSender.sendUserResult(opResult);
		CmdSender.sendCmd(getUiTarget(), "com.elraro.user.refresh_collect", null);	
		// Releases the add guard, since addInThread also removes entries through this method.
		lastRsPath = "";
		return true;
	}

	/**
	 * For DTV providers only the local store is cleared. Otherwise the server is cleared, and the
	 * cache only if that call succeeds. A result notice and a UI refresh are sent only on the
	 * network path.
	 */
	@Override
	public boolean clearByType(String type, String provider) {	
		boolean result;
		
		if(ByteUtil.isDTV(provider)){
			result = local.clearByType(type, provider);
		}else{
			UserOprateResult opResult = UserOprateResult.CLEAR_COLLECT_FAILED;
			result = netImpl.clearByType(type, provider);
			ULog.e("TCUser", "clearByType, collect type = "+ type+", provider = "+provider+", result = "+result);
			
			if(result){						
				cache.clearByType(type, provider);
				opResult = UserOprateResult.CLEAR_COLLECT_SUCCESS;
			}
			CmdSender.sendUserResult(opResult);
			notifyUiRefresh("com.elraro.user.refresh_collect", "all", getUiTarget());
		}
		
		return result;
	}
	
	/**
	 * Walks the page from last to first, putting DTV items into dtvLocals and the rest into the
	 * cache by rsPath. Only a page of exactly PAGE_SIZE items sets hasMore; a null or empty page
	 * changes nothing.
	 */
	private void copyDataToBuf(List<CollectionDomain> resultList) {
		if(resultList == null || resultList.isEmpty()){
			
		}else{
			ULog.i("TCUser", "collect, size = "+resultList.size()+" PAGE_SIZE = 50");
			for(int i = resultList.size() - 1; i >= 0; i--){
				CollectionDomain domain = resultList.get(i);	
				if(ByteUtil.isDTV(domain.getType())){
					dtvLocals.add(domain);
				}else{
					cache.add(domain.getRsPath(), domain);
				}
			}
			if(resultList.size() == PAGE_SIZE){
				hasMore = true;
			}
		}
	}
	
	/**
	 * Answers at once from the buffer, using the page size that resetPageSize returns. For non-DTV
	 * providers, a request for page 0 or below also starts getAsync when needSyncAsync allows it,
	 * and that may later push a newer page for lastIndex.
	 */
	public MemberInfoList getByPage(String type, String provider, int pageIndex, int pageSize) {	
		ULog.i("TCUser", "getByFilter, collect, type = "+ type+", provider = "+provider+", index = "+ pageIndex);
		lastIndex = pageIndex;
		int resetPageSize;
		Map<String, CollectionDomain> tmpMap;
		
		if(ByteUtil.isDTV(provider)){
			resetPageSize = local.resetPageSize(pageIndex, pageSize);
			tmpMap = local.getBufferByType(type, provider);
		}else{
			resetPageSize = resetPageSize(pageIndex, pageSize);
			tmpMap = getBufferByType(type, provider);	
			if(pageIndex < 1 && needSyncAsync()){
				getAsync(type, provider, pageIndex, resetPageSize);
			}
		}	
		
		return conv2List(pageIndex, resetPageSize, tmpMap);
	}
	
	public boolean clearBufferAll() {
		ULog.i("TCUser", "clearBuffer, all collect....");
		local.clearBuffer();
		return clearBuffer();
	}
	
	/**
	 * The server is asked to clear only after the local store accepts the DTV items. It clears by
	 * the type of the first gathered item, with a null provider.
	 */
	private void sync2Local() {
		if(dtvLocals == null || dtvLocals.isEmpty()){
			
		}else{
			boolean result = local.addList(dtvLocals);
			if(result){
				String type = dtvLocals.get(0).getType();
				ULog.i("TCUser", "sync2Local, clear type = "+type );
				//delete collect by type
				result = netImpl.clearByType(type, null);
				ULog.i("TCUser", "sync2Local, clear result = "+ result);
			}
		}
	}
	
	/**
	 * Fetches page 0 on a new thread, filters it, puts database collects in front and compares the
	 * result with the buffered first page. If they differ, the buffer is refilled and the page at
	 * lastIndex is rebuilt and sent to the UI. An empty fetch or an equal list leaves everything
	 * as it was.
	 */
	private void getAsync(final String type, final String provider, final int pageIndex, final int pageSize){
		new Thread(new Runnable() {	
			@Override
			public void run() {
				long time = System.currentTimeMillis();	
				List<CollectionDomain> resultList = netImpl.getList(TYPE_ALL, TYPE_ALL, 0, PAGE_SIZE);
				AccountInfoFilter.filterCollection(resultList);
				if(resultList == null || resultList.isEmpty()){
					
				}else{
					boolean more = false;
					// A full page means more items exist on the server, so the buffered entries
					// beyond the first page must be kept.
					if(resultList.size() >= PAGE_SIZE){
						more = true;
					}
					
					if(AccountInfoBase.getDBHandler()){
						//prepend collects stored in db
						List<CollectionDomain> dbList = AccountInfoBase.dbHandler.getCollects(AccountInfoDB.NEW_COLLECT, null);
						if(dbList != null && !dbList.isEmpty()){
							resultList.addAll(0, dbList);
						}
					}
					
					// The buffered first page, built the same way the UI receives it, is the
					// baseline for the comparison.
					MemberInfoList tmpList = conv2List(0, PAGE_SIZE, getBuffer());
					boolean isSame = isSameList(resultList, tmpList.curPage);
					ULog.i("TCUser", "getCollectAsync, isSame = "+ isSame);
					
					if(!isSame){
						//clear buf
						if(!more){
							//change to new if data < PAGE_SIZE
							clearBufferAll();
						}else{
							// Only the buffered first page is replaced; later pages stay.
							for (CollectionDomain domain : tmpList.curPage) {
								if(domain != null){
									cache.remove(domain.getRsPath());
								}
							}
						}
						
						// Added from last to first, in the same order copyDataToBuf uses.
						for(int i = resultList.size() - 1; i >= 0; i--){
							CollectionDomain domain = resultList.get(i);
							cache.add(domain.getRsPath(), domain);
						}
						
						Map<String, CollectionDomain> tmpMap = getBufferByType(type, provider);
						// lastIndex is read only now, so the page sent is the one most recently
						// asked for, which may differ from the page that started this thread.
						MemberInfoList list = conv2List(lastIndex, pageSize, tmpMap);
						CmdSender.sendCmd(getUiTarget(), "com.elraro.user.refresh_collect_page", list.getBytes());
					}
				}
				
				ULog.d("TCUser", "getCollectAsync, time = "+ (System.currentTimeMillis() - time));
			}
		}).start();
	}
	
	//size和顺序都相同...
	private boolean isSameList(List<CollectionDomain> newList, List<CollectionDomain> oldList) {	
		// Lists of different length differ at once; otherwise the first position where isSame
		// fails decides.
		if (newList.size() == oldList.size()) {
			for (int i = 0; i < newList.size(); i++) {
				if (!newList.get(i).isSame(oldList.get(i))) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}
}
