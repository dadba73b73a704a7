/*
 * Holds the program's version string and hands it out unchanged.
 */
package common;

/**
 * The program itself.
 */
public class ClientSoftware {
    private static final String VERSION = "1.0.0";

    public static String GetVersionAsString() {
        return VERSION;
    }
}
