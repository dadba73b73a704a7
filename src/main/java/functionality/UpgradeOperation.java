/*
 * Reads the revision and image from the upgrade file, writes the image to the unit's firmware
 * region, and stores the revision only if that write succeeded. The static Write is shared with
 * UpdateOperation: it erases, writes in chunks and reports progress. Every path brackets the work
 * with OnStart and OnFinish.
 */
package functionality;

import common.EZUpgrade;

import harmony.Unit;
import harmony.UnitManager;

import java.io.IOException;
import java.util.Arrays;

/**
 * Writes an upgrade file's firmware to a remote.
 */
public class UpgradeOperation {
    /**
     * Bytes sent per Write call; the last chunk may be shorter.
     */
    private static final int BLOCK_SIZE = 16;

    private IOperationWatcher m_pWatcher;
    private EZUpgrade m_pFile;

    public UpgradeOperation(IOperationWatcher i_pWatcher, EZUpgrade i_pFile) {
        m_pWatcher = i_pWatcher;
        m_pFile = i_pFile;
    }

    public void UpgradeUnit(UnitManager i_pManager, Unit i_pUnit) {
        m_pWatcher.OnStart();
        byte[] Revision = null;
        byte[] Firmware = null;
        try {
            Revision = m_pFile.GetFirmwareRevision();
            Firmware = m_pFile.GetFirmware();
        } catch (IOException e) {
            m_pWatcher.OnError("FileRead");
        }
        // Null if either read failed. The revision is read first, so a bad revision also skips
        // reading the image.
        if (null != Firmware) {
            m_pWatcher.OnLogInformation("Writing firmware");
            // The revision is written last, so an interrupted upgrade leaves the old one reported.
            if (Write(m_pWatcher, i_pUnit, Unit.FIRMWARE, Firmware)) {
                try {
                    i_pUnit.Write(Unit.FIRMWARE_REVISION, 0, Revision);
                    m_pWatcher.OnLogInformation("Firmware written");
                } catch (IOException e) {
                    m_pWatcher.OnError("Device");
                }
            }
        }
        m_pWatcher.OnFinish();
    }

    /**
     * Erases the region and writes the data into it block by block, with progress from 0 to 1.
     * A failed write is reported as error "Device" and gives false.
     */
    static boolean Write(IOperationWatcher i_pWatcher, Unit i_pUnit, String i_Region, byte[] i_Data) {
        try {
            i_pUnit.Erase(i_Region);
            // Reported before the first chunk, so the display resets even when the data is empty;
            // empty data erases the region and returns true.
            i_pWatcher.OnProgress(0.0);
            for (int offset = 0; offset < i_Data.length; offset += BLOCK_SIZE) {
                // For 40 bytes the chunks are 0–16, 16–32 and 32–40, with progress 0.4, 0.8 and
                // 1.0.
                int end = Math.min(i_Data.length, offset + BLOCK_SIZE);
                i_pUnit.Write(i_Region, offset, Arrays.copyOfRange(i_Data, offset, end));
                i_pWatcher.OnProgress((double) end / i_Data.length);
            }
            return true;
        } catch (IOException e) {
            i_pWatcher.OnError("Device");
            return false;
        }
    }
}
