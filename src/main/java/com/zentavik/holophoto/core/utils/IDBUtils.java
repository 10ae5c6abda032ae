package com.zentavik.holophoto.core.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.zentavik.holophoto.core.entity.AssetEntity;
import com.zentavik.holophoto.core.entity.FilterOption;
import com.zentavik.holophoto.core.entity.GalleryEntity;

import java.util.List;

/**
 * Reads albums and assets from the MediaStore; DBUtils before Android Q, AndroidQDBUtils from Q
 * on.
 */
public interface IDBUtils {
	/** The external files collection, holding images and videos alike. */
	Uri allUri = MediaStore.Files.getContentUri("external");

	/** The columns convertCursorToAssetEntity reads; RELATIVE_PATH exists from Android Q on. */
	String[] storeImageKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
			? new String[]{
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DATE_ADDED,
			MediaStore.Images.Media.WIDTH,
			MediaStore.Images.Media.HEIGHT,
			MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.MediaColumns.RELATIVE_PATH}
			: new String[]{
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DATE_ADDED,
			MediaStore.Images.Media.WIDTH,
			MediaStore.Images.Media.HEIGHT,
			MediaStore.Images.Media.DISPLAY_NAME};

	/** Bucket id, bucket name and the bucket's count, read as columns 0, 1 and 2. */
	String[] storeBucketKeys = new String[]{
			MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			"count(1)"};

	List<GalleryEntity> getGalleryList(Context context, int type, FilterOption option);

	List<AssetEntity> getAssetFromGalleryId(Context context, String galleryId, int type, int page, int pageSize, FilterOption option);

	AssetEntity getAssetEntity(Context context, String id);

	String getFilePath(Context context, String id, boolean isOrigin);

	Uri getThumbUri(Context context, String id, int width, int height);
}
