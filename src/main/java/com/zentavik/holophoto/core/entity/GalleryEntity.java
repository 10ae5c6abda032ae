package com.zentavik.holophoto.core.entity;

/**
 * An album: its bucket id and name, and how many assets it holds.
 */
public class GalleryEntity {
	public String id;
	public String name;
	public int length;
	public int typeInt;
	public boolean isAll;

	public GalleryEntity(String id, String name, int length, int typeInt, boolean isAll) {
		this.id = id;
		this.name = name;
		this.length = length;
		this.typeInt = typeInt;
		this.isAll = isAll;
	}
}
