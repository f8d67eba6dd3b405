/*
 * Loads images and raw bytes from application resources and produces resized or blurred copies of
 * MIDP images. Resources are found through getResourceAsStream on a Class object cached in
 * loaderClass on first use. readBytes, loadImageData and openResource read a whole resource into a
 * buffer. Each then swaps a run of leading bytes with a run near the end before handing the bytes
 * on: as raw bytes, as a decoded Image or as a stream. The resize and blur methods work on ARGB
 * arrays from getRGB and build their results with createRGBImage, with alpha processing on.
 */
package TelviNex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageUtils
{
	/**
	 * Filled lazily with the Class object for java.lang.Class; only its getResourceAsStream is
	 * ever called.
	 */
	static Class loaderClass;

	public static Image scaleImage(Image btm, int targetWidth, int targetHeight)
	{
		float scaleX = (float)targetWidth / btm.getWidth();
		float scaleY = (float)targetHeight / btm.getHeight();

		int w = btm.getWidth();
		int h = btm.getHeight();

		int[] inPixels = new int[w * h];
		// Output size is the truncated product of source size and scale factor, the same values
		// later recomputed as dstWidth and passed as the height to createRGBImage.
		int[] outPixels = new int[(int)(w * scaleX) * (int)(h * scaleY)];

		btm.getRGB(inPixels, 0, w, 0, 0, w, h);

		int dstWidth = (int)(w * scaleX);
		int srcWidth = w;
		int[] srcPixels = inPixels;
		int[] dstPixels = outPixels;

		// Row counts come back from array length over width, so srcHeight equals h and dstHeight
		// equals (int)(h * scaleY).
		int srcHeight = srcPixels.length / srcWidth;
		int dstHeight = dstPixels.length / dstWidth;

		// nearest-neighbour sampling, rounding to the closest source pixel
		for (int x = 0; x < dstWidth; x++)
		{
			for (int y = 0; y < dstHeight; y++)
			{
				int srcX = 0;
				// Maps columns linearly so column 0 hits source column 0 and the last column hits
				// the last source column; shrinking 100 to 50 wide gives fx = x * 99 / 49, so x =
				// 1 is 2.02, rounded to 2, and x = 49 is exactly 99.
				float fx = (float)x * (srcWidth - 1) / (dstWidth - 1);

				// A fraction of exactly 0.5 takes the floor and anything above it takes the
				// ceiling.
				if (fx - Math.floor(fx) > 0.5D) {
					srcX = (int)Math.ceil(fx);
				} else {
					srcX = (int)Math.floor(fx);
				}

				int srcY = 0;
				float fy = (float)y * (srcHeight - 1) / (dstHeight - 1);

				if (fy - Math.floor(fy) > 0.5D) {
					srcY = (int)Math.ceil(fy);
				} else {
					srcY = (int)Math.floor(fy);
				}

				dstPixels[x + y * dstWidth] = srcPixels[srcX + srcY * srcWidth];
			}
		}

		// The true flag keeps the alpha byte of every sampled pixel.
		btm = Image.createRGBImage(outPixels, (int)(w * scaleX),
				(int)(h * scaleY), true);
		System.gc();
		return btm;
	}

	public static Image loadImage(String name, boolean flag) {
		try
		{
			InputStream is = (loaderClass != null ? loaderClass : (loaderClass = loadClass("java.lang.Class"))).getResourceAsStream(name);
			// The finally block closes the stream whether createImage succeeds or throws.
			try
			{
				return Image.createImage(is);
			}
			finally
			{
				is.close();
			}
		}
		catch (IOException thrown)
		{
			// The IOException leaves unchanged without being declared, because rethrow hides the
			// checked type.
			throw rethrow(thrown);
		}
	}

	public static Image loadImage(String name) {
		return loadImage(name, true);
	}

	public static byte[] readBytes(String path) throws IOException {
		InputStream is = (loaderClass != null ? loaderClass : (loaderClass = loadClass("java.lang.Class"))).getResourceAsStream(path);
		DataInputStream dis = new DataInputStream(is);
		// The buffer is sized from available() and filled by a single read call.
		byte[] data = new byte[dis.available()];
		dis.read(data, 0, data.length);
		dis.close();
		int swapCount;

		if (data.length < 100) {
			// This count subtracts the remainder where loadImageData and openResource add it; for
			// 57 bytes it is 10 - 7 = 3.
			swapCount = 10 - (data.length % 10);
		} else if (data.length < 200) {
			swapCount = 50 - (data.length % 20);
		} else
		if (data.length < 300) {
			swapCount = 80 - (data.length % 20);
		} else {
			swapCount = 100 - (data.length % 50);
		}

		// swap the leading bytes with the ones before the tail to restore the stored data
		for (int i = 0; i < swapCount; i++)
		{
			// Index i pairs with length - i - swapCount; for 57 bytes and 3 swaps, bytes 0, 1 and
			// 2 change places with bytes 54, 53 and 52.
			byte b = data[i];
			data[i] = data[data.length - i - swapCount];
			data[data.length - i - swapCount] = b;
		}

		return data;
	}

	static Class loadClass(String className) {
		try
		{
			// Any Throwable, including ClassNotFoundException, is passed on unchanged through
			// rethrow.
			return Class.forName(className);
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	public static Image loadImageData(String path, boolean flag)
	{
		try
		{
			InputStream is = (loaderClass != null ? loaderClass : (loaderClass = loadClass("java.lang.Class"))).getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(is);
			byte[] data = new byte[dis.available()];
			dis.read(data, 0, data.length);
			dis.close();
			int swapCount;

			if (data.length < 100) {
				// The count is the band base plus the remainder: 57 bytes give 10 + 7 = 17, and
				// 250 bytes give 80 + 10 = 90.
				swapCount = 10 + (data.length % 10);
			} else if (data.length < 200) {
				swapCount = 50 + (data.length % 20);
			} else if (data.length < 300) {
				swapCount = 80 + (data.length % 20);
			} else {
				swapCount = 100 + (data.length % 50);
			}

			// swap the leading bytes with the ones before the tail to restore the stored data
			for (int i = 0; i < swapCount; i++)
			{
				// For 57 bytes and 17 swaps, byte 0 trades with byte 40 and byte 16 with byte 24;
				// for 250 bytes and 90 swaps the ranges 0..89 and 71..160 overlap, so later swaps
				// move bytes already moved and the loop order matters.
				byte b = data[i];
				data[i] = data[data.length - i - swapCount];
				data[data.length - i - swapCount] = b;
			}

			// The restored bytes must be in an image format that createImage can decode.
			Image image = Image.createImage(data, 0, data.length);
			System.gc();
			return image;
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	public static Image resampleImage(Image btm, int targetWidth, int targetHeight)
	{
		int[] rgba = new int[btm.getWidth() * btm.getHeight()];
		btm.getRGB(rgba, 0, btm.getWidth(), 0, 0, btm.getWidth(), btm.getHeight());

		int w0 = btm.getWidth();
		int h0 = btm.getHeight();
		int[] outPixels = new int[targetWidth * targetHeight];

		for (int y = 0; y < targetHeight; y++)
		{
			// Integer floor of y * h0 / targetHeight; shrinking 10 rows to 4 picks source rows 0,
			// 2, 5 and 7, and columns are chosen the same way.
			int y0 = (y * h0) / targetHeight;

			for (int x = 0; x < targetWidth; x++)
			{
				int x0 = (x * w0) / targetWidth;
				outPixels[x + targetWidth * y] = rgba[x0 + w0 * y0];
			}
		}

		btm = Image.createRGBImage(outPixels, targetWidth, targetHeight, true);

		return btm;
	}

	public static Image smoothImage(Image image, boolean smooth) {
		// When smooth is false, the same Image object comes back untouched.
		if (smooth)
		{
			int w = image.getWidth();
			int h = image.getHeight();
			int[] inPixels = new int[w * h];
			image.getRGB(inPixels, 0, w, 0, 0, w, h);
			int[] outPixels = new int[w * h];

			// 3x3 box blur of the colour channels, alpha kept from the centre pixel
			for (int i = w + 1; i < outPixels.length - 1 - w; i++)
			{
				// i is a flat pixel index; pixels before w+1 and from length-1-w on are never
				// written and stay 0, fully transparent
				int a = inPixels[i] >>> 24;
				int tlR = (inPixels[i - 1 - w] >> 16) & 0xFF;
				int tlG = (inPixels[i - 1 - w] >> 8) & 0xFF;
				int tlB = inPixels[i - 1 - w] & 0xFF;
				int tR = (inPixels[i - w] >> 16) & 0xFF;
				int tG = (inPixels[i - w] >> 8) & 0xFF;
				int tB = inPixels[i - w] & 0xFF;
				int trR = (inPixels[i + 1 - w] >> 16) & 0xFF;
				int trG = (inPixels[i + 1 - w] >> 8) & 0xFF;
				int trB = inPixels[i + 1 - w] & 0xFF;
				int lR = (inPixels[i - 1] >> 16) & 0xFF;
				int lG = (inPixels[i - 1] >> 8) & 0xFF;
				int lB = inPixels[i - 1] & 0xFF;
				int cR = (inPixels[i] >> 16) & 0xFF;
				int cG = (inPixels[i] >> 8) & 0xFF;
				int cB = inPixels[i] & 0xFF;
				int rR = (inPixels[i + 1] >> 16) & 0xFF;
				int rG = (inPixels[i + 1] >> 8) & 0xFF;
				int rB = inPixels[i + 1] & 0xFF;
				int dlR = (inPixels[i - 1 + w] >> 16) & 0xFF;
				int dlG = (inPixels[i - 1 + w] >> 8) & 0xFF;
				int dlB = inPixels[i - 1 + w] & 0xFF;
				int bR = (inPixels[i + w] >> 16) & 0xFF;
				int bG = (inPixels[i + w] >> 8) & 0xFF;
				int bB = inPixels[i + w] & 0xFF;
				int drR = (inPixels[i + 1 + w] >> 16) & 0xFF;
				int drG = (inPixels[i + 1 + w] >> 8) & 0xFF;
				int drB = inPixels[i + 1 + w] & 0xFF;

				// Alpha comes from >>> 24, so 0xFF stays 255 and is not sign-extended; division
				// binds tighter than the shift, so each nine-pixel channel sum is averaged before
				// being moved into place, e.g. eight reds of 255 and one of 0 give 2040 / 9 = 226.
				outPixels[i] = (a << 24) |
						             ((tlR + tR + trR + lR + cR + rR + dlR + bR + drR) /
								              9 << 16) |
						             ((tlG + tG + trG + lG + cG + rG + dlG + bG + drG) /
								              9 << 8) |
						             ((tlB + tB + trB + lB + cB + rB + dlB + bB + drB) /
								              9);
			}

			image = Image.createRGBImage(outPixels, w, h, true);
		}
		return image;
	}

	public static InputStream openResource(String path) throws IOException {
		InputStream is = (loaderClass != null ? loaderClass : (loaderClass = loadClass("java.lang.Class"))).getResourceAsStream(path);
		DataInputStream dis = new DataInputStream(is);
		byte[] data = new byte[dis.available()];
		dis.read(data, 0, data.length);
		dis.close();
		int swapCount;

		if (data.length < 100) {
			// Same count as loadImageData: the base for the length band plus the remainder.
			swapCount = 10 + (data.length % 10);
		} else if (data.length < 200) {
			swapCount = 50 + (data.length % 20);
		} else if (data.length < 300) {
			swapCount = 80 + (data.length % 20);
		} else {
			swapCount = 100 + (data.length % 50);
		}

		// swap the leading bytes with the ones before the tail to restore the stored data
		for (int i = 0; i < swapCount; i++)
		{
			byte t = data[i];
			data[i] = data[data.length - i - swapCount];
			data[data.length - i - swapCount] = t;
		}

		// Wraps the restored buffer; the resource stream itself is already closed at this point.
		return new ByteArrayInputStream(data, 0, data.length);
	}

	// rethrows any throwable unchanged without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T lets a checked exception escape without a throws clause; callers
		// write throw rethrow(x) so the compiler treats the call as ending the method.
		throw (T)thrown;
	}
}
