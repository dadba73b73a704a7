/*
 * Reads a file of key=value lines in java.util.Properties format and turns one value into bytes by
 * parsing it as hex. GetBytes reloads the whole file on every call, so it sees edits made since
 * the last read. A missing key or bad hex becomes an IOException that names the path.
 */
package common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HexFormat;
import java.util.Properties;

/**
 * A file handed out by the web service: a properties text file whose values are hex bytes.
 */
public class EZFile extends File {
    public EZFile(String i_Filename) {
        super(i_Filename);
    }

    /**
     * Opens a fresh stream on each call, so a missing file fails here with the stream's
     * IOException.
     */
    protected Properties Load() throws IOException {
        Properties pValues = new Properties();
        try (InputStream in = new FileInputStream(this)) {
            pValues.load(in);
        }
        return pValues;
    }

    /**
     * The bytes stored under the key; a file that is missing or holds no valid hex there fails.
     */
    protected byte[] GetBytes(String i_Key) throws IOException {
        String value = Load().getProperty(i_Key);
        if (null == value) {
            throw new IOException(getPath() + " has no " + i_Key);
        }
        try {
            // trim drops surrounding whitespace; "0A1b" gives {0x0A, 0x1B}, while an odd number of
            // digits throws.
            return HexFormat.of().parseHex(value.trim());
        } catch (IllegalArgumentException e) {
            throw new IOException(getPath() + ": " + e.getMessage());
        }
    }
}
