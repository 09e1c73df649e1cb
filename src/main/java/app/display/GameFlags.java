/*
 * Holds game settings as static fields shared across the app; defaultLevel starts at 1.
 */
package app.display;

public class GameFlags {
    public static int levelIndex;
    public static int moveIndex;
    public static int hintIndex;
    public static int defaultLevel = 1;
    public static boolean onlineMatch;
}
