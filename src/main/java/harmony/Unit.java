/*
 * Wraps one RemoteDevice and names by string the regions the rest of the program reads and writes.
 * GetVersionData reads two regions; Erase, Write and Learn pass straight through to the device.
 * The constructor is package-private, so units are created by UnitManager.
 */
package harmony;

import ioprotocol1.VersionData;

import java.io.IOException;
import java.io.UncheckedIOException;

import usb.RemoteDevice;

/**
 * One connected remote and the requests it answers.
 */
public class Unit {
    // The remote's memory regions.
    private static final String HARDWARE_REVISION = "hardware";
    public static final String FIRMWARE_REVISION = "firmware";
    public static final String FIRMWARE = "flash";
    public static final String MEMORY = "memory";
    /**
     * Read only by Learn, and not exposed like the public region names.
     */
    private static final String SIGNAL = "signal";

    private RemoteDevice m_pDevice;

    Unit(RemoteDevice i_pDevice) {
        m_pDevice = i_pDevice;
    }

    public VersionData GetVersionData() {
        try {
            // The IOException is rethrown as an UncheckedIOException because this method declares
            // none. Callers such as VersionHelper get a runtime exception if the read fails.
            return new VersionData(m_pDevice.Read(HARDWARE_REVISION), m_pDevice.Read(FIRMWARE_REVISION));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void Erase(String i_Region) throws IOException {
        m_pDevice.Erase(i_Region);
    }

    public void Write(String i_Region, int i_Offset, byte[] i_Data) throws IOException {
        m_pDevice.Write(i_Region, i_Offset, i_Data);
    }

    /**
     * In learning mode: the infrared signal the remote receives now, empty while there is none.
     */
    public byte[] Learn() throws IOException {
        return m_pDevice.Read(SIGNAL);
    }
}
