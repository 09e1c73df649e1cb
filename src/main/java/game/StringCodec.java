/*
 * Passes each key through unchanged, so a caller gets back exactly the string it passed, or null
 * for null.
 */
package game;

/**
 * Looks up the game's hidden strings. The codec is not part of the first commit, and no decoder
 * is written: lookup hands back the key it is given.
 */
public class StringCodec {
    public static String lookup(String key) {
        return key;
    }
}
