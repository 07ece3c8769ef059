package com.jallevan.grandtheftenergy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GalleryImageSaver {

	/**
	 * A null bitmap does nothing. Otherwise the image is saved as JPEG in
	 * Pictures/<folder>/img_<millis>.jpg, the media scanner is told of it and the message is shown.
	 * A write failure is only logged, the file is closed and no message is shown.
	 */
	public static void saveImageToGallery(Context context, int folderId, int messageId,
			Bitmap bitmap) {
		if (bitmap != null) {
			File directory = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
							+ "/" + context.getString(folderId) + "/");
			directory.mkdirs();
			// A later picture in the same millisecond gets the next free name.
			long time = System.currentTimeMillis();
			File imageFile = new File(directory, "img_" + time + ".jpg");
			while (imageFile.exists()) {
				imageFile = new File(directory, "img_" + (++time) + ".jpg");
			}

			OutputStream fout = null;
			try {
				fout = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
				fout.flush();
				fout.close();
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(imageFile)));
				Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					fout.close();
				} catch (IOException e1) {
				}
			}
		}
	}
}
