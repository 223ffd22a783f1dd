/*
 * Wraps one pooled CentraSite connection with an in-use flag and an optional idle timer. The
 * manager sets the flag and switches the timer. turnTimerOn schedules a ConnectionTimerTask that
 * closes the connection and drops it from the manager's pool; turnTimerOff cancels that task.
 */
package com.zallador.metadata.api.centrasite;

import com.centrasite.jaxr.CentraSiteConnection;

import java.util.Timer;
import java.util.TimerTask;

public class CentraSiteConnectionInfo
{
    private Timer timer;
    private TimerTask timerTask;
    private boolean inUse = false;
    private CentraSiteConnection ccConn;
    private CentraSiteConnectionManager ccMgr;
    
    CentraSiteConnectionInfo(CentraSiteConnection conn, CentraSiteConnectionManager mgr)
    {
        this.ccConn = conn;
        this.ccMgr = mgr;
    }

    void turnTimerOff()
    {
        if (timerTask != null)
        {
            timerTask.cancel();
           timer.purge();
            timerTask = null;
            timer = null;
        }
    }

    void turnTimerOn()
    {
        // The guard keeps at most one pending task per connection, so a second call while one is
        // scheduled does nothing.
        if (timerTask == null)
        {
             timerTask = new ConnectionTimerTask();
             ((ConnectionTimerTask) timerTask).setConnection(ccConn, ccMgr);
             timer = new Timer();
             // 10 * 60 * 1000 = 600000 ms, a single run ten minutes after scheduling.
             timer.schedule(timerTask, 10L * 60L * 1000L);
        }
    }

    boolean isInUse()
    {
        return inUse;
    }

    void setInUse(boolean inUse)
    {
        this.inUse = inUse;
    }

    public String toString()
    {
        return ccConn + ", " + inUse;
    }
}
