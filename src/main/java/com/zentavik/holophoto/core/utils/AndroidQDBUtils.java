/*
 * Implements IDBUtils by querying the shared allUri collection through the ContentResolver.
 * Galleries are built by reading every matching row and counting rows per bucket id in memory.
 * Asset pages are sorted by date_modified descending, and the cursor skips to page * pageSize.
 * getAssetEntity looks up one row by _ID, and getFilePath returns that row's path. getThumbUri
 * returns null.
 */
package com.zentavik.holophoto.core.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.zentavik.holophoto.core.entity.AssetEntity;
import com.zentavik.holophoto.core.entity.FilterOption;
import com.zentavik.holophoto.core.entity.GalleryEntity;
import com.zentavik.holophoto.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidQDBUtils extends AbsDBUtils implements IDBUtils {
	/**
	 * Column order matters: getGalleryList reads index 0 as the bucket id and index 1 as the
	 * display name.
	 */
	private String[] galleryKeys = new String[]{
			MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME
	};

	@Override
	public List<GalleryEntity> getGalleryList(Context context, int type, FilterOption option) {
		List<GalleryEntity> list = new ArrayList<>();
		ArrayList<String> args = new ArrayList<>();

		String sql = getCondFromType(type, null, args);
		String[] strs = new String[args.size()];

		Log.d("查询sql", sql + "  " + args.toArray(strs) + "  " + MediaStore.Images.Media.BUCKET_ID + " IS NOT NULL " + "AND ( ( " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?  ) )" + "---" + allUri);
		// The selection works because getCondFromType returns text starting with AND. For type 1
		// it becomes "bucket_id IS NOT NULL AND ( (media_type = ?  ) )" with args
		// [MEDIA_TYPE_IMAGE].
		Cursor cursor = context.getContentResolver().query(allUri, galleryKeys, "bucket_id IS NOT NULL " + sql, args.toArray(strs), "");
		LogUtils.logCursor(cursor);
		// A null cursor yields an empty gallery list.
		if (cursor == null) {
			return list;
		}
		// bucket id -> display name, and bucket id -> number of rows in that bucket
		Map<String, String> bucketIds = new HashMap<>();
		Map<String, Integer> bucketCounts = new HashMap<>();

		// Counts rows per bucket. For example, rows in buckets A, B, A give A a count of 2 and B a
		// count of 1. A null display name is stored as "".
		while (cursor.moveToNext()) {
			String bucketId = cursor.getString(0);
			if (bucketIds.containsKey(bucketId) && bucketIds.get(bucketId) != null) {
				int count = bucketCounts.get(bucketId);
				bucketCounts.put(bucketId, count + 1);
			} else {
				String bucketName = cursor.getString(1) == null ? "" : cursor.getString(1);
				bucketIds.put(bucketId, bucketName);
				bucketCounts.put(bucketId, 1);
			}
		}

		// The list follows HashMap iteration order, so galleries come back in no particular order.
		for (String bucketId : bucketIds.keySet()) {
			list.add(new GalleryEntity(bucketId, bucketIds.get(bucketId), bucketCounts.get(bucketId), 0, false));
		}

		cursor.close();
		return list;
	}

	@Override
	public List<AssetEntity> getAssetFromGalleryId(Context context, String galleryId, int type, int page, int pageSize, FilterOption option) {
		List<AssetEntity> list = new ArrayList<>();
		String[] keyArgs;

		boolean isAll = galleryId == null || galleryId.equals("");

		String sql = "";
		// Type 0 (all) queries images and videos; any other type exactly one media type.
		boolean both = type == RequestTypeUtils.all;
		// A type other than 0 or 2, audio's 3 included, takes the image branch. The order of
		// keyArgs must match the placeholders: bucket id first, then one or two media types.
		if (!isAll) {
			if (both) {
				keyArgs = new String[]{
						galleryId,
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
				};
			} else if (RequestTypeUtils.containsVideo(type)) {
				keyArgs = new String[]{
						galleryId,
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
				};
			} else {
				keyArgs = new String[]{
						galleryId,
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
				};
			}
			// For example, galleryId "123" with type 2 gives "bucket_id = ? AND ( ( media_type = ?
			// ) )" with args ["123", MEDIA_TYPE_VIDEO].
			sql = "bucket_id = ? AND ( ( media_type = ?  ) " + (both ? "OR ( media_type = ?  ) " : "") + ")";
		} else {
			if (both) {
				keyArgs = new String[]{
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
				};
			} else if (RequestTypeUtils.containsVideo(type)) {
				keyArgs = new String[]{
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
				};
			} else {
				keyArgs = new String[]{
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
				};
			}
			// Without a gallery id, every row that has a bucket is eligible, and only the
			// media-type placeholders remain.
			sql = "bucket_id IS NOT NULL " + "AND ( ( media_type = ?  ) " + (both ? "OR ( media_type = ?  ) " : "") + ")";
		}


		String[] columns = storeImageKeys;
		Log.d("查询sql", sql + "---" + allUri);
		// Sorting newest-modified first keeps the page order stable between calls.
		Cursor cursor = context.getContentResolver().query(allUri, columns, sql, keyArgs, "date_modified" + " desc");

		if (cursor != null) {
			// position the cursor just before the first row of the requested page
			cursor.moveToPosition(page * pageSize - 1);
			// Page numbers start at 0. Page 2 with pageSize 20 starts at position 39, so the first
			// moveToNext reads row 40. A last page can be short, and a page past the end gives an
			// empty list.
			for (int i = 0; i < pageSize; i++) {
				boolean result = cursor.moveToNext();
				if (result) {
					AssetEntity entity = convertCursorToAssetEntity(cursor);
					list.add(entity);
				}
			}
			cursor.close();
		}
		return list;
	}

	@Override
	public AssetEntity getAssetEntity(Context context, String id) {
		String[] columns = storeImageKeys;
		// Looks the id up across the whole shared collection. Only the first matching row is used.
		String sql = MediaStore.Images.Media._ID + " = ?";
		String[] args = new String[]{id};
		Cursor cursor = context.getContentResolver().query(allUri, columns, sql, args, null);

		if (cursor != null && cursor.moveToNext()) {
			AssetEntity e = convertCursorToAssetEntity(cursor);
			cursor.close();
			return e;
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}

	@Override
	public String getFilePath(Context context, String id, boolean isOrigin) {
		// An unknown or deleted id has no path.
		AssetEntity asset = getAssetEntity(context, id);
		return asset == null ? null : asset.getPath();
	}

	@Override
	public Uri getThumbUri(Context context, String id, int width, int height) {
		return null;
	}
}
