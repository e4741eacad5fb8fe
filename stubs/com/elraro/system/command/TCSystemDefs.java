/* Stand-in for the platform's system broadcast command names. */
package com.elraro.system.command;

public class TCSystemDefs {
    public enum TCSystemBroadcast {
        TC_SYSTEM_BROADCAST_NOTIFY_ENV_CHANCHED
    }
}
