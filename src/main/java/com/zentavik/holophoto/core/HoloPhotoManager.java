package com.zentavik.holophoto.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.zentavik.holophoto.core.entity.AssetEntity;
import com.zentavik.holophoto.core.entity.FilterOption;
import com.zentavik.holophoto.core.entity.GalleryEntity;
import com.zentavik.holophoto.core.entity.ThumbLoadOption;
import com.zentavik.holophoto.core.utils.AndroidQDBUtils;
import com.zentavik.holophoto.core.utils.DBUtils;
import com.zentavik.holophoto.core.utils.IDBUtils;
import com.zentavik.holophoto.utils.ResultHandler;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Reads the MediaStore for PhotoPlugin, through AndroidQDBUtils from Android Q on and DBUtils
 * before.
 */
public class HoloPhotoManager {
	private final Context context;
	private final IDBUtils dbUtils;

	public HoloPhotoManager(Context context) {
		this.context = context;
		this.dbUtils = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new AndroidQDBUtils() : new DBUtils();
	}

	public List<GalleryEntity> getGalleryList(int type, FilterOption option) {
		return dbUtils.getGalleryList(context, type, option);
	}

	public List<AssetEntity> getAssetList(String galleryId, int type, int page, int pageSize) {
		return dbUtils.getAssetFromGalleryId(context, galleryId, type, page, pageSize, null);
	}

	/**
	 * Answers the asset's image scaled to the option's size and compressed in its format and
	 * quality, or null when the asset or its image can't be read.
	 */
	public void getThumb(String id, ThumbLoadOption option, ResultHandler resultHandler) {
		AssetEntity asset = dbUtils.getAssetEntity(context, id);
		Bitmap bitmap = asset == null ? null : BitmapFactory.decodeFile(asset.getPath());
		if (bitmap == null) {
			resultHandler.success(null);
			return;
		}
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, option.width, option.height, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(option.format, option.quality, out);
		resultHandler.success(out.toByteArray());
	}

	public void getFile(String id, boolean isOrigin, ResultHandler resultHandler) {
		resultHandler.success(dbUtils.getFilePath(context, id, isOrigin));
	}
}
