/*
 * Reads the configuration bytes from the hex value under the key "data"; read and parse failures
 * propagate as IOException.
 */
package common;

import java.io.IOException;

/**
 * A configuration for the remote's memory.
 */
public class EZHex extends EZFile {
    public EZHex(String i_Filename) {
        super(i_Filename);
    }

    public byte[] GetConfiguration() throws IOException {
        return GetBytes("data");
    }
}
