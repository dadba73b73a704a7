/*
 * Helpers for the UI tests: polling a condition, walking a component tree, creating remote files
 * and reading properties back from them.
 */
package ui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Waiting, finding components and plugging in stand-in remotes for the tests.
 */
final class TestSupport {
    /**
     * Waits up to five seconds for the condition, checked on the event thread.
     */
    static void WaitFor(BooleanSupplier i_Condition) throws Exception {
        // The deadline is fixed before the first check, and the condition is always checked once
        // before the time is tested.
        long end = System.currentTimeMillis() + 5000;
        // A one-element array lets the lambda on the event thread pass its result back.
        boolean[] Met = new boolean[1];
        while (true) {
            // Evaluating on the event thread keeps reads of Swing state off the test thread.
            SwingUtilities.invokeAndWait(() -> Met[0] = i_Condition.getAsBoolean());
            if (Met[0]) {
                return;
            }
            // Fails with "timed out" once five seconds have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first, each parent before its children, in getComponents order; the tests' positional
     * lookups depend on this order.
     */
    static <T extends Component> List<T> Find(Container i_Parent, Class<T> i_Type) {
        List<T> Found = new ArrayList<T>();
        for (Component c : i_Parent.getComponents()) {
            if (i_Type.isInstance(c)) {
                Found.add(i_Type.cast(c));
            }
            if (c instanceof Container) {
                // Every Swing component is a Container, so the walk descends into all of them.
                Found.addAll(Find((Container) c, i_Type));
            }
        }
        return Found;
    }

    /**
     * Plugs in a remote made from the sample in stubs/ and points the stand-in at its folder.
     */
    static File PlugRemote(File i_Folder, String i_Name) throws IOException {
        // Sets remote.folder for the whole JVM, so later tests see it until they set their own.
        System.setProperty("remote.folder", i_Folder.getPath());
        File remote = new File(i_Folder, i_Name);
        // Files.copy fails if a file of that name already exists in the folder.
        Files.copy(new File("stubs/remote.properties").toPath(), remote.toPath());
        return remote;
    }

    static String Read(File i_File, String i_Key) throws IOException {
        Properties pValues = new Properties();
        try (InputStream in = new FileInputStream(i_File)) {
            pValues.load(in);
        }
        return pValues.getProperty(i_Key);
    }
}
