/*
 * Builds a new Unit for each device that RemoteDevice.Find returns, on every call, in Find's
 * order. An empty vector means no remote is connected.
 */
package harmony;

import java.util.Vector;

import usb.RemoteDevice;

/**
 * Finds the remotes connected over USB.
 */
public class UnitManager {
    public Vector<Unit> GetUnits() {
        Vector<Unit> Units = new Vector<Unit>();
        for (RemoteDevice pDevice : RemoteDevice.Find()) {
            Units.add(new Unit(pDevice));
        }
        return Units;
    }
}
