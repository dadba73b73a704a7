/*
 * Turns the unit's two-byte revisions into "major.minor" text. The version data is fetched once,
 * in the constructor.
 */
package functionality;

import harmony.Unit;

import ioprotocol1.VersionData;

/**
 * A unit's revisions as a person reads them, such as "1.2".
 */
public class VersionHelper {
    private VersionData m_Data;

    public VersionHelper(Unit i_pUnit) {
        m_Data = i_pUnit.GetVersionData();
    }

    public String getFriendlyHardwareRevision() {
        return Friendly(m_Data.GetHardwareRevision());
    }

    public String getFriendlyFirmwareRevision() {
        return Friendly(m_Data.GetFirmwareRevision());
    }

    private static String Friendly(byte[] i_Revision) {
        // The & 0xFF turns a signed byte into 0..255, so 0xFF shows as 255 rather than -1, and {1,
        // 2} gives "1.2". At least two bytes are needed.
        return (i_Revision[0] & 0xFF) + "." + (i_Revision[1] & 0xFF);
    }
}
