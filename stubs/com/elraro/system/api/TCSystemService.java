/* Stand-in for the platform's system service handle. */
package com.elraro.system.api;

import android.content.Context;

/**
 * One shared instance, created on first call; the context argument is ignored.
 */
public class TCSystemService {
    private static TCSystemService instance;

    public static synchronized TCSystemService getInstance(Context context) {
        if (instance == null) {
            instance = new TCSystemService();
        }
        return instance;
    }
}
