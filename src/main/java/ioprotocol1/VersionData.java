/*
 * Keeps the two revision arrays exactly as given, with no copy or length check. The getters return
 * the same arrays, so a caller's changes show through.
 */
package ioprotocol1;

/**
 * The hardware and firmware revisions as the remote reports them: two bytes each, major then
 * minor.
 */
public class VersionData {
    private byte[] m_HardwareRevision;
    private byte[] m_FirmwareRevision;

    public VersionData(byte[] i_HardwareRevision, byte[] i_FirmwareRevision) {
        m_HardwareRevision = i_HardwareRevision;
        m_FirmwareRevision = i_FirmwareRevision;
    }

    public byte[] GetHardwareRevision() {
        return m_HardwareRevision;
    }

    public byte[] GetFirmwareRevision() {
        return m_FirmwareRevision;
    }
}
