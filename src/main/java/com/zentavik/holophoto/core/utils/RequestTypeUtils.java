/*
 * Defines the request type codes 0 to 3 and tests for membership. Code 0 (all) counts as both
 * image and video, while audio (3) counts as neither.
 */
package com.zentavik.holophoto.core.utils;

class RequestTypeUtils {
	public static final int all = 0;

	public static final int typeImage = 1;

	public static final int typeVideo = 2;

	public static final int typeAudio = 3;

	public static boolean containsImage(int type) {
		return type == typeImage || type == all;
	}

	public static boolean containsVideo(int type) {
		return type == typeVideo || type == all;
	}
}
