/*
 * Reads the configuration bytes, then erases and writes the unit's memory region through
 * UpgradeOperation.Write, which reports progress and device errors. If the file can't be read, the
 * error is FileRead and the unit is left untouched.
 */
package functionality;

import common.EZHex;

import harmony.Unit;
import harmony.UnitManager;

import java.io.IOException;

/**
 * Writes a configuration file's data to a remote's memory.
 */
public class UpdateOperation {
    private IOperationWatcher m_pWatcher;
    private EZHex m_pFile;

    public UpdateOperation(IOperationWatcher i_pWatcher, EZHex i_pFile) {
        m_pWatcher = i_pWatcher;
        m_pFile = i_pFile;
    }

    public void UpdateUnit(UnitManager i_pManager, Unit i_pUnit) {
        m_pWatcher.OnStart();
        byte[] Data = null;
        try {
            Data = m_pFile.GetConfiguration();
        } catch (IOException e) {
            m_pWatcher.OnError("FileRead");
        }
        // Null only when reading failed, so memory is never erased when there is nothing to write.
        if (null != Data) {
            m_pWatcher.OnLogInformation("Writing configuration");
            if (UpgradeOperation.Write(m_pWatcher, i_pUnit, Unit.MEMORY, Data)) {
                m_pWatcher.OnLogInformation("Configuration written");
            }
        }
        m_pWatcher.OnFinish();
    }
}
