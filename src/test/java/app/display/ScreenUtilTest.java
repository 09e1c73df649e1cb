/*
 * Fixes ScreenUtil's results at chosen points: the value for each width band, the weighting of two
 * ratings and the country-code lookup.
 */
package app.display;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScreenUtilTest {

    @Test
    public void stakeBandsByRating() {
        // 899 and 900 fall on either side of a band boundary.
        assertEquals(140f, ScreenUtil.spacingForWidth(899), 0f);
        assertEquals(80f, ScreenUtil.spacingForWidth(900), 0f);
        assertEquals(40f, ScreenUtil.spacingForWidth(1100), 0f);
        assertEquals(25f, ScreenUtil.spacingForWidth(1400), 0f);
    }

    @Test
    public void winChanceIsHalfAtEqualRatingsAndFallsAbove() {
        assertEquals(0.5f, ScreenUtil.sigmoidWeight(12000, 12000), 1e-6f);
        // When the first argument is 4000 above the second, the weight falls to about 0.0909.
        assertEquals(1f / 11f, ScreenUtil.sigmoidWeight(16000, 12000), 1e-4f);
        assertEquals(0.005f, ScreenUtil.sigmoidWeight(30000, 0), 0f);
    }

    @Test
    public void countryCodes() {
        assertEquals(222, ScreenUtil.countryCodeToId("us"));
        assertEquals(94, ScreenUtil.countryCodeToId("IS"));
        // Unknown codes and null both give 0; lowercase us and uppercase IS both resolve.
        assertEquals(0, ScreenUtil.countryCodeToId("ZZ"));
        assertEquals(0, ScreenUtil.countryCodeToId(null));
    }
}
