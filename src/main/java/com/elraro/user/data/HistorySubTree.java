/*
 * One day's bucket in HistoryTree: the yyyy-MM-dd date key, its label (dateTap) and weekday name,
 * the number of records, and the records. In a page or line cut from the tree, resCount is the
 * day's full match count, so it can exceed resList's size when only some records are carried.
 */
package com.elraro.user.data;

import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One day of history: its date, the count of its records and (some of) those records, newest
 * first.
 */
public class HistorySubTree implements Serializable {
    private static final long serialVersionUID = 1L;

    public String date, dateTap, dateWeek;
    public int resCount;
    public List<HistoryDomain> resList = new ArrayList<HistoryDomain>();

    public HistorySubTree() {
    }

    public HistorySubTree(String date, String dateTap, String dateWeek, int resCount) {
        this.date = date;
        this.dateTap = dateTap;
        this.dateWeek = dateWeek;
        this.resCount = resCount;
    }

    /**
     * Appends in the given order; HistoryTree passes lists already sorted newest first, so the
     * order holds.
     */
    public void addLine(List<HistoryDomain> line) {
        resList.addAll(line);
    }

    public void print() {
        ULog.i("TCUser", "subTree, date = " + date + ", count = " + resCount + ", size = " + resList.size());
    }

    public byte[] getBytes() {
        return SkyObjectByteSerialzie.toBytes(this);
    }
}
