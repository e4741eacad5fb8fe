package com.elraro.user.api.collect;

import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a typed collect table: the entries' contents and the table's size.
 */
public class CollectList implements Serializable {
    private static final long serialVersionUID = 1L;

    public int totalSize;
    public List<byte[]> curPage = new ArrayList<byte[]>();

    public byte[] getBytes() {
        return SkyObjectByteSerialzie.toBytes(this);
    }
}
