// Stand-in for the simple-crop-image library (not served); small working replacement: a crop
// screen that crops at once, without asking: the image at IMAGE_PATH is cut to the centre
// ASPECT_X:ASPECT_Y part (and, with SCALE, shrunk to at most 1024 px a side), written back to the
// same path, and the path returned.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Result: RESULT_OK with extra "image-path" (the same file), or RESULT_CANCELED when the path is
 * missing, is no image or cannot be written.
 */
public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	private static final int MAX_SIDE = 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra(IMAGE_PATH);
		if (path != null && new File(path).isFile()
				&& crop(path, intent.getIntExtra(ASPECT_X, 0), intent.getIntExtra(ASPECT_Y, 0),
						intent.getBooleanExtra(SCALE, false))) {
			setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** Crops (and scales) the image file in place; false when it is no image or cannot be saved. */
	private boolean crop(String path, int aspectX, int aspectY, boolean scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return false;
		}
		int sample = 1;
		while (scale && Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		boolean aspect = aspectX > 0 && aspectY > 0;
		if (sample == 1 && (!aspect
				|| (long) options.outWidth * aspectY == (long) options.outHeight * aspectX)) {
			return true;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap image = BitmapFactory.decodeFile(path, options);
		if (image == null) {
			return false;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int cropW = w;
		int cropH = h;
		if (aspect) {
			if ((long) w * aspectY > (long) h * aspectX) {
				cropW = (int) ((long) h * aspectX / aspectY);
			} else {
				cropH = (int) ((long) w * aspectY / aspectX);
			}
		}
		Bitmap cropped = Bitmap.createBitmap(image, (w - cropW) / 2, (h - cropH) / 2,
				Math.max(1, cropW), Math.max(1, cropH));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// the result was already decided
				}
			}
		}
	}
}
