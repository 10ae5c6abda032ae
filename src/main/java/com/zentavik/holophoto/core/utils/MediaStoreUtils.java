/*
 * Maps request type codes to MediaStore targets. Type 1 (image) uses the images collection and
 * every other type uses the shared allUri. getDeleteUri appends the asset id to that collection.
 * convertTypeToMediaType gives MEDIA_TYPE_IMAGE for type 1 and 0 for everything else.
 */
package com.zentavik.holophoto.core.utils;

import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreUtils {
	public static Uri getInsertUri(int type) {
		Uri uri = IDBUtils.allUri;
		if (type == RequestTypeUtils.typeImage) {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}

		return uri;
	}

	public static Uri getDeleteUri(String assetId, int type) {
		Uri uri = getInsertUri(type);
		return Uri.withAppendedPath(uri, assetId);
	}

	public static int convertTypeToMediaType(int type) {
		int mediaType = 0;

		if (type == RequestTypeUtils.typeImage) {
			mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
		}

		return mediaType;
	}
}
