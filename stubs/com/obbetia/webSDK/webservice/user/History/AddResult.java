/* Stand-in for the web SDK's answer to adding a history record: the record's id. */
package com.obbetia.webSDK.webservice.user.History;

public class AddResult {
    private final long hid;

    public AddResult(long hid) {
        this.hid = hid;
    }

    public long getHid() {
        return hid;
    }
}
