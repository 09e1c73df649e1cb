/*
 * Holds deal numbers in a public array that is empty until refresh fills it with consecutive
 * numbers.
 */
package app.audio;

/**
 * The table of deal numbers that a winnable deal is drawn from.
 */
public class IntTable {
    public int[] values = new int[0];

    /**
     * The first commit carries no list of deals; the table holds deal numbers 1 to 1000.
     */
    public void refresh() {
        // Each refresh builds a new array; values[0] is 1 and values[999] is 1000.
        values = new int[1000];
        for (int i = 0; i < values.length; i++) {
            values[i] = i + 1;
        }
    }
}
