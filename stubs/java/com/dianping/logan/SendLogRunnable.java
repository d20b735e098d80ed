/* Stand-in for Logan (com.dianping.logan), Meituan-Dianping's log library: only the members this app calls. */
package com.dianping.logan;

import java.io.File;

/** Sends one day's log file; Logan.s(dates, runnable) hands it each file that exists. */
public abstract class SendLogRunnable {
    public abstract void sendLog(File logFile);
}
