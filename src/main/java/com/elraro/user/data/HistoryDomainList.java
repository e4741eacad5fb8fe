package com.elraro.user.data;

import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;

import java.io.Serializable;
import java.util.List;

/**
 * One page of history and the size of the whole filtered list it was cut from.
 */
public class HistoryDomainList implements Serializable {
    private static final long serialVersionUID = 1L;

    public int total;
    public List<HistoryDomain> curPage;

    public HistoryDomainList(int total, List<HistoryDomain> page) {
        this.total = total;
        this.curPage = page;
    }

    public byte[] getBytes() {
        return SkyObjectByteSerialzie.toBytes(this);
    }
}
