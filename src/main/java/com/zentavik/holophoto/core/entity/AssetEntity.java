/*
 * Holds one MediaStore asset in public fields. ConvertUtils copies each field to the channel under
 * the same name, and getPath gives the file that getThumb decodes.
 */
package com.zentavik.holophoto.core.entity;

/**
 * One image or video of the MediaStore.
 */
public class AssetEntity {
	public String id;
	public String path;
	public long createDt;
	public int width;
	public int height;
	public String displayName;
	public String relativePath;

	public AssetEntity(String id, String path, long createDt, int width, int height, String displayName, String relativePath) {
		this.id = id;
		this.path = path;
		this.createDt = createDt;
		this.width = width;
		this.height = height;
		this.displayName = displayName;
		this.relativePath = relativePath;
	}

	public String getPath() {
		return path;
	}
}
