/*
 * Holds MediaStore helpers shared by the DB utility subclasses. One builds the media-type part of
 * a query selection together with its bound arguments. Another maps the current cursor row to an
 * AssetEntity. A third builds the content URI for an image id.
 */
package com.zentavik.holophoto.core.utils;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.zentavik.holophoto.core.entity.AssetEntity;
import com.zentavik.holophoto.core.entity.FilterOption;

import java.util.ArrayList;

public abstract class AbsDBUtils {
	/**
	 * Appends one argument to args per ? placeholder, in the same order the placeholders appear.
	 * For example, type 0 yields "AND ( (media_type = ?  )OR(media_type = ?  ) )" with args
	 * [MEDIA_TYPE_IMAGE, MEDIA_TYPE_VIDEO]. Type 1 yields only the image clause. Callers must put
	 * a condition before the returned text because it begins with AND.
	 */
	public String getCondFromType(int type, FilterOption option, ArrayList<String> args) {
		StringBuilder sb = new StringBuilder();

		final boolean containImage = RequestTypeUtils.containsImage(type);
		final boolean containsVideo = RequestTypeUtils.containsVideo(type);

		if (containImage) {
			args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
			sb.append("(" + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?  )");
		}

		if (containsVideo) {
			args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
			if (sb.length() > 0) {
				sb.append("OR");
			}

			sb.append("(" + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?  )");
		}

		return "AND ( " + sb.toString() + " )";
	}

	public int getColumnIndex(Cursor cursor, String columnName) {
		return cursor.getColumnIndex(columnName);
	}

	public AssetEntity convertCursorToAssetEntity(Cursor cs) {
		// Columns are looked up by name, so the cursor's projection must include every column read
		// here. A column missing from the projection gives index -1.
		String id = cs.getString(getColumnIndex(cs, MediaStore.Images.Media._ID));
		String path = cs.getString(cs.getColumnIndex(MediaStore.Images.Media.DATA));
		long time = cs.getLong(cs.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
		int width = cs.getInt(getColumnIndex(cs, MediaStore.Images.Media.WIDTH));
		int height = cs.getInt(getColumnIndex(cs, MediaStore.Images.Media.HEIGHT));
		String title = cs.getString(getColumnIndex(cs, MediaStore.Images.Media.DISPLAY_NAME));
		// The RELATIVE_PATH column exists only from Android Q. On older versions the entity gets
		// an empty relative path.
		String relativePath = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				? cs.getString(getColumnIndex(cs, MediaStore.MediaColumns.RELATIVE_PATH)) : "";

		return new AssetEntity(id, path, time, width, height, title, relativePath);
	}

	/**
	 * The URI is always built in the images collection. MediaStore.setRequireOriginal only exists
	 * from Android Q, and the resulting URI asks for the original bytes without metadata
	 * redaction.
	 */
	public Uri getUri(String id, boolean isOriginal) {
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		if (isOriginal) {
			uri = MediaStore.setRequireOriginal(uri);
		}

		return uri;
	}
}
