/*
 * STAND-IN for the USB driver and the remote behind it, a device we don't have. It is the one
 * place through which the harmony package reaches a device.
 *
 * The system property "remote.folder" names a folder; each file in it is one plugged-in remote,
 * so adding or removing a file plugs or unplugs one. The file is a properties text file whose
 * values are hex bytes, one value a memory region of the remote: "hardware" and "firmware" (the
 * revisions, two bytes each), "flash" (the firmware image), "memory" (the configuration) and
 * "signal" (an infrared signal pointed at the remote). Reads and writes go to the file itself.
 */
package usb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Properties;
import java.util.Vector;

public class RemoteDevice {
    private File m_File;

    private RemoteDevice(File i_File) {
        m_File = i_File;
    }

    /**
     * The remotes plugged in now: one for each file in the folder, in name order.
     */
    public static Vector<RemoteDevice> Find() {
        Vector<RemoteDevice> Devices = new Vector<RemoteDevice>();
        String folder = System.getProperty("remote.folder");
        File[] Files = (null == folder) ? null : new File(folder).listFiles(File::isFile);
        if (null != Files) {
            Arrays.sort(Files);
            for (File file : Files) {
                Devices.add(new RemoteDevice(file));
            }
        }
        return Devices;
    }

    /**
     * The bytes of a region; empty when the region holds nothing.
     */
    public byte[] Read(String i_Region) throws IOException {
        return HexFormat.of().parseHex(Load().getProperty(i_Region, "").trim());
    }

    /**
     * Writes the bytes into a region at the offset, growing the region as needed.
     */
    public void Write(String i_Region, int i_Offset, byte[] i_Data) throws IOException {
        Properties pValues = Load();
        byte[] Region = HexFormat.of().parseHex(pValues.getProperty(i_Region, "").trim());
        Region = Arrays.copyOf(Region, Math.max(Region.length, i_Offset + i_Data.length));
        System.arraycopy(i_Data, 0, Region, i_Offset, i_Data.length);
        pValues.setProperty(i_Region, HexFormat.of().formatHex(Region));
        Store(pValues);
    }

    public void Erase(String i_Region) throws IOException {
        Properties pValues = Load();
        pValues.remove(i_Region);
        Store(pValues);
    }

    private Properties Load() throws IOException {
        Properties pValues = new Properties();
        try (InputStream in = new FileInputStream(m_File)) {
            pValues.load(in);
        }
        return pValues;
    }

    private void Store(Properties i_Values) throws IOException {
        try (OutputStream out = new FileOutputStream(m_File)) {
            i_Values.store(out, "Stand-in remote");
        }
    }
}
