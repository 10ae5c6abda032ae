/*
 * Builds the channel answers for albums and assets. Each entity becomes a HashMap keyed by its
 * field names, so key order isn't kept. The list is wrapped under "data", and an empty list gives
 * {"data": []}.
 */
package com.zentavik.holophoto.core.utils;

import com.zentavik.holophoto.core.entity.AssetEntity;
import com.zentavik.holophoto.core.entity.GalleryEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns entities into the plain maps and lists the channel answers with: {"data": [...]}.
 */
public class ConvertUtils {
	/**
	 * A null list throws at the loop. For example, one album "Camera" holding 12 assets gives
	 * {"data": [{"id": ..., "name": "Camera", "length": 12, ...}]}.
	 */
	public static Map<String, Object> convertToGalleryResult(List<GalleryEntity> list) {
		List<Map<String, Object>> data = new ArrayList<>();
		for (GalleryEntity entity : list) {
			Map<String, Object> item = new HashMap<>();
			item.put("id", entity.id);
			item.put("name", entity.name);
			item.put("length", entity.length);
			item.put("typeInt", entity.typeInt);
			item.put("isAll", entity.isAll);
			data.add(item);
		}
		return result(data);
	}

	/**
	 * createDt goes out as a long, and width and height as ints. Null path or relativePath values
	 * are kept as null entries.
	 */
	public static Map<String, Object> convertToAssetResult(List<AssetEntity> list) {
		List<Map<String, Object>> data = new ArrayList<>();
		for (AssetEntity entity : list) {
			Map<String, Object> item = new HashMap<>();
			item.put("id", entity.id);
			item.put("path", entity.path);
			item.put("createDt", entity.createDt);
			item.put("width", entity.width);
			item.put("height", entity.height);
			item.put("displayName", entity.displayName);
			item.put("relativePath", entity.relativePath);
			data.add(item);
		}
		return result(data);
	}

	private static Map<String, Object> result(List<Map<String, Object>> data) {
		Map<String, Object> result = new HashMap<>();
		result.put("data", data);
		return result;
	}
}
