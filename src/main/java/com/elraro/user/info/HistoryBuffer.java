/*
 * Stores play history for lookup by path or by resource id and serves it to the UI in pages.
 * Writes go through addList, update and remove, and each of them marks the tree stale. Readers
 * must make the page-0 call of getPage or getList before asking for later pages, because only that
 * call refreshes the derived view. getByResId and getListByTime scan the map directly. The map and
 * the list are each guarded by a lock on the object itself.
 */
package com.elraro.user.info;

import android.os.SystemClock;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.HistoryDomainList;
import com.elraro.user.data.HistorySubTree;
import com.elraro.user.data.HistoryTree;
import com.elraro.user.data.InfoFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Single history cache keyed by rsPath with its tail cut. The tree and the list are derived views:
 * the tree is rebuilt lazily when modifyTree is set, the list on every page-0 request.
 */
public class HistoryBuffer{
	private static HistoryBuffer instance;
	private Map<String, HistoryDomain> historyMap ; //key is rsPath, value is historyDomain
	private HistoryTree historyTree; //for page/line manager
	private List<HistoryDomain> historyList; //for List
	/**
	 * Starts true, so the first page-0 request of getPage builds the tree.
	 */
	private boolean modifyTree = true;
	
	private HistoryBuffer(){
		historyMap = new HashMap<String, HistoryDomain>();
		historyTree = new HistoryTree();
		historyList = new ArrayList<HistoryDomain>();
	}
	
	public static HistoryBuffer getInstance(){
		if(instance == null){
			instance = new HistoryBuffer();
		}
		return instance;
	}
	
	/**
	 * The tree is emptied directly and also marked stale, so the next page-0 request rebuilds it
	 * from the now empty map.
	 */
	public void reset(){
		modifyTree = true;
		synchronized (historyMap) {		
			historyMap.clear();
		}
		synchronized (historyList) {			
			historyList.clear();
		}
		historyTree.clear();
	}
	
	public void addList(List<HistoryDomain> list){
		 // Every entry marks the tree stale, even one the filter rejects. A later domain with
		 // the same cut key replaces the earlier one.
		 for (HistoryDomain domain : list) {
			modifyTree = true;
			boolean filterRes = AccountInfoFilter.filterHistory(domain);
			
			if(filterRes){
				synchronized (historyMap) {
					SkyLogger.i("TCUser", "addList, name = "+domain.getTitle()+", "+ domain.getRsPath()+", "+domain.getIndex());
					historyMap.put(cutRsPath(domain.getRsPath()), domain);
				}
			}
		}
	}
	
	/**
	 * Unlike addList, this rebuilds the tree at once instead of waiting for the next page-0
	 * request.
	 */
	@Deprecated
	public void updateList(List<HistoryDomain> list){
		addList(list);
		initHistoryTree();
	}
	
	/**
	 * Rebuilds the tree from every map entry while holding the map lock, then clears modifyTree.
	 */
	private void initHistoryTree(){
		long time = SystemClock.uptimeMillis();
		historyTree.clear();
		synchronized (historyMap) {
			Set<Map.Entry<String, HistoryDomain>> entrySets = historyMap.entrySet();
			
			for(Map.Entry<String, HistoryDomain> entry: entrySets){
				HistoryDomain domain = entry.getValue();
				historyTree.addDomain(domain);
				SkyLogger.i("TCUser", "init tree, "+domain.getTitle()+", "+domain.getRsPath());
			}
		}
		modifyTree = false;
		SkyLogger.i("TCUser", "init history tree = " + (SystemClock.uptimeMillis() - time));
	}
	
	/**
	 * Only index 0 rebuilds a stale tree; other indexes read the tree as it stands, even after
	 * changes.
	 */
	public HistoryTree getPage(String type, String provider, int index, int columnSize, int rowSize){
		if(index == 0 && modifyTree){
			initHistoryTree();
		}
		return historyTree.getPage(type, provider, index, columnSize, rowSize);
	}
	
	/**
	 * Reads the tree as it stands and never rebuilds it.
	 */
	public HistorySubTree getLine(String type, String provider, String date, int index, int size){	
		return historyTree.getLine(type, provider, date, index, size);
	}
	
	public HistoryDomainList getList(String type, String provider, int index, int size){
		InfoFilter filter = new InfoFilter(type, provider);
		SkyLogger.i("TCUser", "getList, index = "+ index);
		
		// A page-0 call rebuilds the list with its filter. For index > 0 the list reflects the
		// filter from the last page-0 call, not the one passed now.
		if(index == 0){
			initHistoryList(filter);
		}
		
		List<HistoryDomain> infos = new ArrayList<HistoryDomain>();
		// Example: index 2 and size 10 give the range 20 to 30. With 25 items the end is cut to 25
		// and 5 items are returned; with 20 or fewer an empty page comes back. The total size is
		// returned in every case.
		int startIndex = index * size;
		int endIndex = startIndex + size;
		int listSize;
		synchronized (historyList) {
			listSize = historyList.size();
			SkyLogger.i("TCUser", "get list, start = "+ startIndex+", end = "+ endIndex+", size = "+ size);
			if(startIndex < listSize){
				if(endIndex > listSize){
					endIndex = listSize;
				}
				
				// Copied out of the subList view, so the page stays valid after a later rebuild of
				// the list.
				infos = new ArrayList<HistoryDomain>(historyList.subList(startIndex, endIndex));
				SkyLogger.i("TCUser", "get list, sub size = "+ infos.size());
			}
		}

		return new HistoryDomainList(listSize, infos);
	}
	
	/**
	 * Sorts the matching map entries into a set first and only then replaces the list under its
	 * lock, so getList never copies a half-built list.
	 */
	private void initHistoryList(InfoFilter filter){
		long time = SystemClock.uptimeMillis();
		Set<HistoryDomain> treeSet = generateTreeSet();
		
		synchronized (historyMap) {
			Set<Map.Entry<String, HistoryDomain>> entrySets = historyMap.entrySet();
			for(Map.Entry<String, HistoryDomain> entry: entrySets){
				HistoryDomain domain = entry.getValue();
				SkyLogger.i("TCUser", "init list, "+domain.getTitle()+", "+domain.getRsPath());
				if(filter.match(domain.getType(), domain.getProvider())){
					treeSet.add(domain);
				}		
			}
		}
		synchronized (historyList) {
			historyList.clear();
			historyList.addAll(treeSet);
		}
		SkyLogger.i("TCUser", "init history list, size = "+ historyList.size());
		SkyLogger.i("TCUser", "init history list, time = " + (SystemClock.uptimeMillis() - time));
	}
	
    private TreeSet<HistoryDomain> generateTreeSet(){   	
    	// Newest first. Entries with equal createTime are ordered by rsPath, so the TreeSet keeps
    	// both.
    	return new TreeSet<HistoryDomain>(new Comparator<HistoryDomain>(){          
            public int compare(HistoryDomain lhs, HistoryDomain rhs) {
            	if(lhs.getCreateTime() > rhs.getCreateTime()){
            		return -1;
            	}else if(lhs.getCreateTime() < rhs.getCreateTime()){
            		return 1;
            	}
            	// String.valueOf turns a null rsPath into text, so the comparison does not throw
            	// on it.
            	return String.valueOf(lhs.getRsPath()).compareTo(String.valueOf(rhs.getRsPath()));
            }
        }); 
    }
    
    /**
     * Takes the first map key, in HashMap order, that contains resId as a substring; null keys are
     * skipped. That match is kept only if its full rsPath contains provider or its provider equals
     * it. Otherwise null is returned, and no further keys are checked.
     */
    public HistoryDomain getByResId(String resId, String provider){
    	long time = SystemClock.uptimeMillis();
    	HistoryDomain domain = null;
    	synchronized (historyMap) {
	    	Set<String> keys = historyMap.keySet();
	    	for (String key : keys) {
	    		if(key == null)
	    			continue;
				if(key.contains(resId)){
					domain = historyMap.get(key);
					break;
				}
			}
    	}
    	
    	if(domain != null){
    		String tmpRsPath = domain.getRsPath();
    		String tmpProvider = domain.getProvider();
    		if((tmpRsPath != null && tmpRsPath.contains(provider)) 
    				|| (tmpProvider != null && tmpProvider.equals(provider))){
    			//ok, right 
    		}else{
    			SkyLogger.i("TCUser-api", "getByResId, >> rsPath = "+ tmpRsPath);
    			SkyLogger.i("TCUser-api", "getByResId, >> provider = "+ tmpProvider);
    			domain = null;
    		}
    	}
    	
    	SkyLogger.i("TCUser-api", "getByResId(), time = "+ (SystemClock.uptimeMillis() - time));	
		return domain;
    }

	public HistoryDomain get(String rsPath){
		synchronized (historyMap) {
			return historyMap.get(cutRsPath(rsPath));
		}	
	}
	
	public boolean isExist(String rsPath){	
		return get(rsPath) != null;
	}
	
	/**
	 * Inserts or replaces the entry by its cut key and returns the previous domain, or null.
	 */
	public HistoryDomain update(HistoryDomain domain){
		modifyTree = true;
		synchronized (historyMap) {
			return historyMap.put(cutRsPath(domain.getRsPath()), domain);
		}	
	}
	
	/**
	 * Returns 0 when no entry exists for the cut path.
	 */
	public long getHidByRsPath(String rsPath){	
		long hid = 0;
		HistoryDomain domain;
		synchronized (historyMap) {
			domain = historyMap.get(cutRsPath(rsPath));
		}
		if(domain != null){
			hid = domain.getHistoryId();
		}
		
		return hid;
	}
	
	//更新播放进度时，更新时间
	public HistoryDomain update(String rsPath, String point){
		// Setting createTime to now moves the entry to the front of the list at its next rebuild.
		// If the path has no entry, null is returned, but the tree is still marked stale.
		modifyTree = true;
		HistoryDomain domain ;	
		
		synchronized (historyMap) {
			String cutRsPath = cutRsPath(rsPath);
			domain = historyMap.get(cutRsPath);
			if(domain != null){
				domain.setPoint(point);
				domain.setCreateTime(System.currentTimeMillis());
				historyMap.put(cutRsPath, domain);
			}
		}
		
		return domain;
	}
	
	public boolean remove(String rsPath){
		// Returns true only if the map held the entry; the tree entry is removed by the same cut
		// key either way.
		modifyTree = true;
		boolean result;
		String cutRsPath = cutRsPath(rsPath);
		synchronized (historyMap) {
			if(historyMap.remove(cutRsPath)!= null){
				result = true;
			}else{
				result = false;
			}
		}
		historyTree.remove(cutRsPath);
		return result;
	}

	//cut rsPath tail
	private String cutRsPath(String rsPath){
		return ByteUtil.cutRsPathTail(rsPath);
	}

	/**
	 * Returns the distinct createTime values at or after timestamp in ascending order; entries
	 * that share a time appear once.
	 */
	public List<Long> getListByTime(long timestamp) {
		Set<Long> set = new TreeSet<Long>();
		synchronized (historyMap) {
			Set<Map.Entry<String, HistoryDomain>> entrySets = historyMap.entrySet();
			
			for(Map.Entry<String, HistoryDomain> entry: entrySets){
				HistoryDomain domain = entry.getValue();
				if(domain.getCreateTime() >= timestamp){
					set.add(domain.getCreateTime());
				}
			}
		}
		
		return new ArrayList<Long>(set);
	}
}
