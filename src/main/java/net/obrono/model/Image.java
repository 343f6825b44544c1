package net.obrono.model;

import android.graphics.Bitmap;

/**
 * The player's blurred background behind the song cover.
 */
public class Image {

	/**
	 * A blurred copy of the bitmap: a box blur of the given radius, in rows then columns, on a copy
	 * scaled down so that large covers stay cheap.
	 */
	public static Bitmap blur(Bitmap source, int radius) {
		int scale = Math.max(1, Math.max(source.getWidth(), source.getHeight()) / 100);
		int w = Math.max(1, source.getWidth() / scale);
		int h = Math.max(1, source.getHeight() / scale);
		int r = Math.max(1, radius / scale);
		Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] rows = new int[w * h];
		for (int y = 0; y < h; y++) {
			boxLine(pixels, rows, y * w, 1, w, r);
		}
		for (int x = 0; x < w; x++) {
			boxLine(rows, pixels, x, w, h, r);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Averages each of n pixels, step apart from start, with its neighbours up to r away. */
	private static void boxLine(int[] in, int[] out, int start, int step, int n, int r) {
		for (int i = 0; i < n; i++) {
			int from = Math.max(0, i - r), to = Math.min(n - 1, i + r), count = to - from + 1;
			long a = 0, red = 0, green = 0, blue = 0;
			for (int j = from; j <= to; j++) {
				int c = in[start + j * step];
				a += c >>> 24;
				red += (c >> 16) & 0xFF;
				green += (c >> 8) & 0xFF;
				blue += c & 0xFF;
			}
			out[start + i * step] = (int) (a / count) << 24 | (int) (red / count) << 16
					| (int) (green / count) << 8 | (int) (blue / count);
		}
	}
}
