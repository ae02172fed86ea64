/*
 * Serves one private file, temp_photo.jpg in the app's files directory, as an image for the camera
 * to write and the crop screen to read when there is no external storage. Every URI maps to that
 * same file, whatever its path. Only openFile and getType do real work; query, insert, delete and
 * update return null or 0.
 */
package com.teltetro.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

/**
 * 无外部存储时，拍照的输出文件：把应用私有目录下的 temp_photo.jpg 以 CONTENT_URI 提供给相机写入，
 * 裁剪界面再从该文件读取。
 */
public class InternalStorageContentProvider extends ContentProvider {

	public static final String AUTHORITY = "sm.xue.internalstorage";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");
	/** 与 UserEditActivity 的临时文件同名 */
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	@Override
	public boolean onCreate() {
		return true;
	}

	private File getTempFile() {
		// getFilesDir is the app's internal directory, so the file needs no storage permission.
		return new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = getTempFile();
		try {
			// Creating an empty file first lets a read-only open succeed before any photo has been
			// written.
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			// Wrapped because openFile may only throw FileNotFoundException.
			throw new FileNotFoundException("cannot create " + file.getPath() + ": " + e.getMessage());
		}
		int fileMode;
		// For example, "r" opens read-only, "w" or "rw" opens read-write with create, and "rwt"
		// also truncates; a null mode is read-only.
		if (mode != null && (mode.contains("w") || mode.contains("t"))) {
			fileMode = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
			if (mode.contains("t")) {
				fileMode |= ParcelFileDescriptor.MODE_TRUNCATE;
			}
		} else {
			fileMode = ParcelFileDescriptor.MODE_READ_ONLY;
		}
		return ParcelFileDescriptor.open(file, fileMode);
	}

	@Override
	public String getType(Uri uri) {
		// Fixed for every URI, since only a JPEG is ever served.
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
