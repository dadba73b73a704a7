/*
 * Gives one caller at a time the first connected remote. AcquireUnit waits while another caller
 * holds it, and ReleaseUnit wakes the waiters. Both synchronize on the holder, so the flag, wait
 * and notifyAll share one monitor.
 */
package ui;

import harmony.Unit;
import harmony.UnitManager;

import java.util.Vector;

/**
 * Holds the UnitManager and hands the connected remote to one user at a time.
 */
public class UnitManagerHolder {
    private UnitManager m_UnitManager = new UnitManager();
    private boolean m_IsAcquired = false;

    public UnitManager GetUnitManager() {
        return m_UnitManager;
    }

    /**
     * Waits while another user holds the remote; null when none is connected.
     */
    public synchronized Unit AcquireUnit() {
        while (m_IsAcquired) {
            try {
                wait();
            } catch (InterruptedException ie) {}
        }
        Vector<Unit> Units = m_UnitManager.GetUnits();
        // With nothing connected the flag stays clear; ReleaseUnit ignores null, so this result
        // can be passed back unchanged.
        if (Units.isEmpty()) {
            return null;
        }
        m_IsAcquired = true;
        // Always the first unit in the list.
        return Units.get(0);
    }

    public synchronized void ReleaseUnit(Unit i_pUnit) {
        if (null != i_pUnit) {
            m_IsAcquired = false;
            notifyAll();
        }
    }
}
