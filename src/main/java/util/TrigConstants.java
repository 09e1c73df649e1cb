/*
 * Multiply degrees by this float to get radians: 180 gives pi.
 */
package util;

public final class TrigConstants {
	public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
}
