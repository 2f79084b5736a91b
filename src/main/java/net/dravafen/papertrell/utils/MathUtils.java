/*
 * Small numeric helpers: a rounded random integer from 0 to iMax, and scaling a value by the
 * smaller-to-larger ratio of two widths.
 */
package net.dravafen.papertrell.utils;

public final class MathUtils {

	/* returns a random integer between 0 and iMax, both inclusive */
	public static final int getRandomNumber(int iMax) {
		double dRandom = Math.random();
		long lRandomNumber = Math.round(dRandom * iMax);
		return (int) (lRandomNumber);
	}

	public static int getRatioOf(int val, int deviceWidth,
			int ratioCalculatedFor) {
		// The order of the widths does not matter: val 100 with 720 and 1080 gives 100 × 0.666…,
		// truncated to 66.
		float ratio = (float) Math.min(deviceWidth, ratioCalculatedFor)
				/ Math.max(deviceWidth, ratioCalculatedFor);
		int width = (int) (val * ratio);
		return width;
	}

}
