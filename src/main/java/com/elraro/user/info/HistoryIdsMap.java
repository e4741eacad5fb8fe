/*
 * Maps history paths to ids for the whole process. Both maps use the rsPath with its tail cut as
 * key. ids holds the id, and childIds holds the full rsPath last passed to put for that key. Every
 * lookup cuts the incoming path the same way, so all variants of a path reach the same entry.
 */
package com.elraro.user.info;

import android.text.TextUtils;

import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.ULog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HistoryIdsMap {
    
    private static HistoryIdsMap instance;
    private Map<String, String> ids;
    private Map<String, String> childIds;
    
    private HistoryIdsMap(){
    	//thread safe
        ids = Collections.synchronizedMap(new HashMap<String, String>());
        childIds = Collections.synchronizedMap(new HashMap<String, String>());
    }
    
    public static HistoryIdsMap getInstance(){
        if(instance==null) instance = new HistoryIdsMap();
        return instance;
    }
    
    /**
     * Overwrites both maps for the cut key and returns the previous id, or null.
     */
    public String put(String rsPath, String id){
    	String tmpRsPath = cutRsPathTail(rsPath);
    	String result;
		synchronized (ids) {
			result = ids.put(tmpRsPath, id);
		}	
		childIds.put(tmpRsPath, rsPath);	
		return result;
    }
    
    public String remove(String rsPath){
    	String tmpRsPath = cutRsPathTail(rsPath);
    	String id;
    	synchronized (ids) {
    		id = ids.remove(tmpRsPath);
		}
    	childIds.remove(tmpRsPath);
    	return id;
    }
    
    public String get(String rsPath){
    	String tmpRsPath = cutRsPathTail(rsPath);	
    	synchronized (ids) {
        	return ids.get(tmpRsPath);
		}       
    }
    
	public String getChildId(String rsPath) {		
    	String tmpRsPath = cutRsPathTail(rsPath);
    	synchronized (childIds) {
    		return childIds.get(tmpRsPath);
		}   
	}
    
    //find the rsPath key mapped to the given id
    public String getByValue(String id){
    	String result = null;
    	// A null or empty id returns null; otherwise the first key in HashMap order that holds the
    	// id wins.
    	if(!TextUtils.isEmpty(id)){
    		// Iterating the key set of a synchronized map requires holding the map's lock.
    		synchronized (ids) {
    			Set<String> keys = ids.keySet();
        		for (String key : keys) {
					if(id.equals(ids.get(key))){
						result = key;
						break;
					}
				}
    		}
    	}

    	return result;
    }
    
    public boolean containsKey(String rsPath){
    	String tmpRsPath = cutRsPathTail(rsPath);
    	boolean result;
    	ULog.i("TCUser", "ids contains = "+ rsPath);
    	synchronized (ids) {
    		result = ids.containsKey(tmpRsPath);
		}
    	
    	return result;
    }
    
    public boolean containsValue(String id){
    	boolean result;
    	synchronized (ids) {
    		result = ids.containsValue(id);
		}
    	
    	return result;
    }
    
    private String cutRsPathTail(String rsPath) {
		return ByteUtil.cutRsPathTail(rsPath);
	}
    
    public void clear(){
    	synchronized (ids) {
    		ids.clear();
		}
    	childIds.clear();
    }
    
    public boolean isEmpty(){
    	return ids.isEmpty();
    }
    
	/**
	 * With an empty removeList, everything is cleared only when both type and provider are the
	 * all-types value; otherwise nothing changes. Entries of removeList are used as keys
	 * unchanged, so they must already be in cut form to match.
	 */
	public void clearByType(String type, String provider, List<String> removeList) {		
		if(removeList.isEmpty()){
			if(ByteUtil.isAllType(type) && ByteUtil.isAllType(provider)){
				clear();
			}
		}else{
			synchronized (ids) {
				for (String rsPath : removeList) {
					ids.remove(rsPath);
					childIds.remove(rsPath);
				}
			}		
		}
	}
}
