/*
 * Reads an upgrade file's revision and image as hex bytes from the keys "firmware" and "image".
 */
package common;

import java.io.IOException;

/**
 * A firmware upgrade: the firmware revision it carries and the firmware image.
 */
public class EZUpgrade extends EZFile {
    public EZUpgrade(String i_Filename) {
        super(i_Filename);
    }

    public byte[] GetFirmwareRevision() throws IOException {
        byte[] Revision = GetBytes("firmware");
        // The revision must be exactly major then minor, so "0204" gives {2, 4}.
        if (2 != Revision.length) {
            throw new IOException(getPath() + ": the firmware revision is not two bytes");
        }
        return Revision;
    }

    public byte[] GetFirmware() throws IOException {
        return GetBytes("image");
    }
}
