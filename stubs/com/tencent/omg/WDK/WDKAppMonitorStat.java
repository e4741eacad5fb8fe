/* Stand-in for the stat SDK wrapper's app monitor record (nothing in the project builds one). */
package com.tencent.omg.WDK;

public class WDKAppMonitorStat {
}
