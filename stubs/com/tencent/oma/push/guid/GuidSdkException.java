/* Stand-in for the GUID SDK's checked error. */
package com.tencent.oma.push.guid;

public class GuidSdkException extends Exception {
    private static final long serialVersionUID = 1L;

    public GuidSdkException(String message) {
        super(message);
    }
}
