/*
 * Appends taught signals to a properties file, storing one hex string for each command name.
 */
package common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HexFormat;
import java.util.Properties;

/**
 * The infrared signals taught to the remote, each under its command's name.
 */
public class EZTut extends EZFile {
    public EZTut(String i_Filename) {
        super(i_Filename);
    }

    /**
     * Loads the existing entries first so earlier commands survive, then rewrites the whole file.
     * A command taught again replaces its old signal, and {0x1F, 0x02} is stored as "1f02".
     */
    public void AddCommand(String i_Command, byte[] i_Signal) throws IOException {
        Properties pValues = exists() ? Load() : new Properties();
        pValues.setProperty(i_Command, HexFormat.of().formatHex(i_Signal));
        try (OutputStream out = new FileOutputStream(this)) {
            pValues.store(out, null);
        }
    }
}
