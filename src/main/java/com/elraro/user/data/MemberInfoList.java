package com.elraro.user.data;

import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.obbetia.webSDK.webservice.user.Collection.CollectionDomain;

import java.io.Serializable;
import java.util.List;

/**
 * One page of collections and the size of the whole list it was cut from.
 */
public class MemberInfoList implements Serializable {
    private static final long serialVersionUID = 1L;

    public int total;
    public List<CollectionDomain> curPage;

    public MemberInfoList(int total, List<CollectionDomain> page) {
        this.total = total;
        this.curPage = page;
    }

    public byte[] getBytes() {
        return SkyObjectByteSerialzie.toBytes(this);
    }
}
