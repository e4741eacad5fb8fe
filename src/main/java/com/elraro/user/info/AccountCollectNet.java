/*
 * Wraps the remote collection service at the address from ServerAddress.getTCServer(), passing the
 * current UserConstants.uid on every call. add keeps the id the server returns in cid, so
 * getLastId reports the outcome of the most recent add, including a non-positive value after a
 * failed one.
 */
package com.elraro.user.info;

import com.obbetia.webSDK.webservice.user.Collection.CollectionDomain;
import com.obbetia.webSDK.webservice.user.Collection.CollectionService;
import com.elraro.user.UserConstants;
import com.elraro.user.data.ULog;
import com.elraro.user.request.utils.ServerAddress;

import java.util.List;

public class AccountCollectNet {
    private static AccountCollectNet instance;

    private CollectionService collectImpl;
    
    private long cid = 0;
    
    private AccountCollectNet() {
        collectImpl = new CollectionService(ServerAddress.getTCServer());
    }
    
    public static AccountCollectNet getInstance() {
        if (instance == null) {
            instance = new AccountCollectNet();
        }
        return instance;
    }

    public List<CollectionDomain> getList(String collectType, String provider, int pageIndex,
            int pageSize) {
        return collectImpl.getCollection(UserConstants.uid, collectType, provider, pageIndex, pageSize);
    }
    
    public boolean add(CollectionDomain collect) {
        cid = collectImpl.addCollection(UserConstants.uid, collect);
        ULog.i("TCUser", "add collect, cid = " + cid);
        // Only a positive id from the server counts as success.
        return cid > 0;
    }
    
    public boolean delete(long cid) {
        int result =  collectImpl.deleteCollection(UserConstants.uid, cid);
        ULog.i("TCUser", "delete history, hid = " + cid + ", result = " + result);
        // A positive count from the service counts as a successful delete.
        return result > 0;
    }
    
    public boolean clearByType(String rsType, String provider) {
        return collectImpl.clearCollection(UserConstants.uid, rsType, provider);
    }
    
    public long getLastId() {
        return cid;
    }
}
