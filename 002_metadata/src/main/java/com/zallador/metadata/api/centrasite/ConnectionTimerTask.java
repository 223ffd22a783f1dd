/*
 * Timer task run once by a CentraSiteConnectionInfo timer: it closes its connection if still open
 * and asks the manager to drop it from the pool. setConnection must be called before scheduling,
 * since run uses both fields.
 */
package com.zallador.metadata.api.centrasite;

import com.centrasite.jaxr.CentraSiteConnection;

import java.util.TimerTask;

import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;

public class ConnectionTimerTask extends TimerTask
{
    private Connection ccConnection;
    private CentraSiteConnectionManager ccMgr;

    public void setConnection(Connection cc, CentraSiteConnectionManager mgr)
    {
        this.ccConnection = cc;
        this.ccMgr = mgr;
    }

    public void run()
    {
        System.out.println("closing connection " + ccConnection);
        try
        {
            if (!ccConnection.isClosed())
                ccConnection.close();
        }
        catch (JAXRException e)
        {
            e.printStackTrace();
        }
        // Removal runs even when close threw.
        this.ccMgr.removeConnection((CentraSiteConnection) ccConnection);
    }
}
