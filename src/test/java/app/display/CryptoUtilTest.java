/*
 * Checks that CryptoUtil's encryption under a key round-trips a string, and checks the format of
 * its SHA-256 hex digest.
 */
package app.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CryptoUtilTest {

    @Test
    public void decryptsWhatItEncryptedWithTheSameKeyOnly() throws Exception {
        String sealed = CryptoUtil.encrypt("key-one", "{\"iWin\":3}");
        assertNotEquals("{\"iWin\":3}", sealed);
        assertEquals("{\"iWin\":3}", CryptoUtil.decrypt("key-one", sealed));
        // A different key may either throw, which the catch accepts, or decrypt to other text; the
        // test fails only if it gives back the original.
        try {
            String other = CryptoUtil.decrypt("key-two", sealed);
            assertNotEquals("{\"iWin\":3}", other);
        } catch (Exception expected) {
            // a wrong key usually breaks the padding
        }
    }

    @Test
    public void sha256HexIsLowercaseAndPadded() throws Exception {
        // The expected digest is 64 lowercase hex digits, with every byte written as two digits.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CryptoUtil.sha256Hex("abc"));
    }
}
