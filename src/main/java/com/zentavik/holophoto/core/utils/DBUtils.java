/*
 * Implements IDBUtils for the older MediaStore. Gallery rows and their counts come from grouping
 * inside the query on the images collection. Asset paging builds the same selections as
 * AndroidQDBUtils but passes no sort order. getAssetEntity, getFilePath and getThumbUri all return
 * null.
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

import java.util.ArrayList;
import java.util.List;

public class DBUtils extends AbsDBUtils implements IDBUtils {
	@Override
	public List<GalleryEntity> getGalleryList(Context context, int type, FilterOption option) {
		List<GalleryEntity> list = new ArrayList<>();
		// The loop reads columns by position: 0 as the bucket id, 1 as the name and 2 as the
		// count. storeBucketKeys must list them in that order.
		String[] columns = storeBucketKeys;
		ArrayList<String> typeArgs = new ArrayList<>();

		// The selection ends in " GROUP BY (bucket_id" with no closing parenthesis. It relies on
		// the parentheses the provider puts around the selection to close the group clause, so
		// each cursor row is one bucket.
		String sql = (
				MediaStore.Images.Media.BUCKET_ID
						+ " IS NOT NULL "
						+ getCondFromType(type, option, typeArgs)
						+ " GROUP BY (" + MediaStore.Images.Media.BUCKET_ID
		);
		// Converts the arguments collected by getCondFromType into the array that query takes, in
		// placeholder order.
		String[] args = new String[typeArgs.size()];
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, sql, typeArgs.toArray(args), null);

		// A null cursor yields an empty gallery list.
		if (cursor == null) {
			return list;
		}

		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			// A null bucket name becomes "" so that every GalleryEntity has a non-null name.
			String name = cursor.getString(1) == null ? "" : cursor.getString(1);
			int count = cursor.getInt(2);
			GalleryEntity e = new GalleryEntity(id, name, count, 0, false);
			list.add(e);
		}

		cursor.close();
		return list;
	}

	@Override
	public List<AssetEntity> getAssetFromGalleryId(Context context, String gId, int type, int page, int pageSize, FilterOption option) {

		List<AssetEntity> list = new ArrayList<>();

		String sql;
		String[] args;

		// Null or empty gId means every bucket. Type 0 (all) queries images and videos; any other
		// type exactly one media type.
		boolean isAll = (gId == null || gId.equals(""));
		boolean both = type == RequestTypeUtils.all;

		// The order of args must match the placeholders: bucket id first, then one or two media
		// types. A type other than 0 or 2 takes the image branch.
		if (!isAll) {
			if (both) {
				args = new String[]{
						gId,
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
				};
			} else if (RequestTypeUtils.containsVideo(type)) {
				args = new String[]{
						gId,
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
				};
			} else {
				args = new String[]{
						gId,
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
				};
			}
			sql = "bucket_id = ? AND ( ( media_type = ?  ) " + (both ? "OR ( media_type = ?  ) " : "") + ")";
		} else {
			if (both) {
				args = new String[]{
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
				};
			} else if (RequestTypeUtils.containsVideo(type)) {
				args = new String[]{
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
				};
			} else {
				args = new String[]{
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
				};
			}
			// For example, with no gallery and type 0 this gives "bucket_id IS NOT NULL AND ( (
			// media_type = ?  ) OR ( media_type = ?  ) )" with args [MEDIA_TYPE_IMAGE,
			// MEDIA_TYPE_VIDEO].
			sql = "bucket_id IS NOT NULL " + "AND ( ( media_type = ?  ) " + (both ? "OR ( media_type = ?  ) " : "") + ")";
		}


		String[] columns = storeImageKeys;
		Log.d("查询sql", sql + "---" + allUri);
		// An empty sort order leaves row order to the provider, unlike the date_modified
		// descending order in AndroidQDBUtils.
		Cursor cursor = context.getContentResolver().query(allUri, columns, sql, args, "");

		if (cursor != null) {
			// position the cursor just before the first row of the requested page
			cursor.moveToPosition(page * pageSize - 1);
			// Page numbers start at 0. With 25 rows, pageSize 10 and page 2, the cursor starts at
			// position 19 and reads rows 20 to 24, returning 5 entities. The remaining moveToNext
			// calls return false.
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
		return null;
	}

	@Override
	public String getFilePath(Context context, String id, boolean isOrigin) {
		return null;
	}

	@Override
	public Uri getThumbUri(Context context, String id, int width, int height) {
		return null;
	}
}
