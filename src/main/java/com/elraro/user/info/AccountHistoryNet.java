/*
 * Wraps the remote history service for the current UserConstants.uid and reshapes paged results
 * into HistoryTree and HistorySubTree objects. getPage groups a page of days into one tree, and
 * getSubTree turns each day into a subtree. getLine fetches the entries of a single date. add
 * keeps the id of the last added record in hid for getLastId, and the other calls return the
 * service result directly or as a boolean.
 */
package com.elraro.user.info;

import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.obbetia.webSDK.webservice.member.HistoryOfDay;
import com.obbetia.webSDK.webservice.member.HistoryResultList;
import com.obbetia.webSDK.webservice.user.History.AddResult;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;
import com.obbetia.webSDK.webservice.user.History.HistoryService;
import com.elraro.user.UserConstants;
import com.elraro.user.data.HistorySubTree;
import com.elraro.user.data.HistoryTree;
import com.elraro.user.data.ULog;
import com.elraro.user.request.utils.ServerAddress;

import java.util.ArrayList;
import java.util.List;

public class AccountHistoryNet {
    private static AccountHistoryNet instance;

    private HistoryService historyImpl;
    
    private long hid = 0;

    private AccountHistoryNet() {
        historyImpl = new HistoryService(ServerAddress.getTCServer());
    }

    public static AccountHistoryNet getInstance() {
        if (instance == null) {
            instance = new AccountHistoryNet();
        }
        return instance;
    }

    public List<HistoryDomain> getByList(String type, int pageIndex, int pageSize) {
        return historyImpl.getHistoryList(UserConstants.uid, type, pageIndex, pageSize);
    }

    public HistoryResultList<HistoryOfDay<HistoryDomain>> getByPage(String type, String provider,
            int pageIndex, int pageSize, int perDaySize) {
        return historyImpl.getHistoryByPage(UserConstants.uid, type, provider, pageIndex,
                    pageSize, perDaySize);
    }

    public HistoryTree getPage(String type, String provider,
            int pageIndex, int pageSize, int perDaySize) {
        HistoryTree tree =  null;
        HistoryResultList<HistoryOfDay<HistoryDomain>> result = 
                historyImpl.getHistoryByPage(UserConstants.uid, type, provider, pageIndex,
                        pageSize, perDaySize);
        // Three outcomes: null when the service returned nothing, an empty tree when total is 0,
        // and a filled tree otherwise.
        if (result != null) {
            tree = new HistoryTree();
            if (result.total > 0) {
                // total is stored as dayCount, so it is read as the number of days, not of
                // entries.
                tree.dayCount = result.total;
                if (result.result != null && !result.result.isEmpty()) {
                    List<HistorySubTree> tmpTreeList = new ArrayList<HistorySubTree>();
                    for (HistoryOfDay<HistoryDomain> val : result.result) {
                        // getSubTree returns null for a day without a resList, and that null still
                        // goes into the list.
                        HistorySubTree tmpTree = getSubTree(val);
                        tmpTreeList.add(tmpTree);
                    }
                    ULog.i("TCUser-api", "tmpTreeList size = " + tmpTreeList.size());
                    tree.addPage(tmpTreeList);
                }
            }
        }
        return tree;
    }
    
    public List<HistoryDomain> getByLine(String type, String provider,
            int pageIndex, int pageSize, String date) {
        return historyImpl.getHistoryByLine(UserConstants.uid,
                type, provider, pageIndex,
                pageSize, date);
    }
    
    public HistorySubTree getLine(String type, String provider,
            int pageIndex, int pageSize, String date) {
        HistorySubTree tree =  null;
        List<HistoryDomain> result = historyImpl.getHistoryByLine(UserConstants.uid,
                type, provider, pageIndex, pageSize, date);
        // null means the service returned nothing; an empty list gives a subtree with no date or
        // entries set.
        if (result != null) {
            tree = new HistorySubTree();
            if (!result.isEmpty()) {
                tree.date = date;
                tree.resList = result;
            }
        }
        return tree;
    }

    public boolean add(HistoryDomain info) {
        AddResult addRst = historyImpl.addHistory(UserConstants.uid, info);
        // info must be non-null, since getRsPath is called before any check.
        ULog.i("TCUser", "add history, rsPath = " + info.getRsPath() + ", result = "
                + SkyJSONUtil.getInstance().compile(addRst));
        // A positive id is kept; anything else resets hid to 0, so getLastId does not report the
        // id of an earlier add after a failed one.
        if (addRst != null && addRst.getHid() > 0) {
            hid = addRst.getHid();
            return true;
        }
        hid = 0;
        return false;
    }

    public boolean delete(long hid) {
        int result = historyImpl.deleteHistory(UserConstants.uid, hid);
        ULog.i("TCUser", "delete history, hid = " + hid + ", result = " + result);
        return result > 0;
    }

    public boolean update(long hid, String lastPoint) {
        // Only the record id and the point string are sent, with no uid.
        int result = historyImpl.updatePoint(hid, lastPoint);
        return result > 0;
    }

    public boolean clear(String type, String provider) {
        return historyImpl.clearHistory(UserConstants.uid, type, provider);
    }
    
    public long getLastId() {
        return hid;
    }
    
    private HistorySubTree getSubTree(HistoryOfDay<HistoryDomain> info) {
        HistorySubTree tree =  null;
        if (info != null && info.resList != null) {
            // Day metadata comes from the server record; its entries are then added as lines.
            tree = new HistorySubTree(info.date, info.dateTap, info.dateWeek, info.resCount);
            tree.addLine(info.resList);
        }
        return tree;
    }
}
