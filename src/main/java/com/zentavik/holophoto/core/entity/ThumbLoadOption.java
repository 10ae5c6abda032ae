/*
 * Carries thumbnail parameters decoded from the Dart-side map: size, compress format and quality.
 * fromMap casts each entry straight to int, so a missing or non-integer entry throws. Format code
 * 0 selects JPEG and any other code, such as 1 or 5, selects PNG.
 */
package com.zentavik.holophoto.core.entity;

import android.graphics.Bitmap;

import java.util.Map;

public class ThumbLoadOption {
	public int width;
	public int height;
	public Bitmap.CompressFormat format;
	public int quality;

	public ThumbLoadOption(int width, int height, Bitmap.CompressFormat format, int quality) {
		this.width = width;
		this.height = height;
		this.format = format;
		this.quality = quality;
	}

	public static ThumbLoadOption fromMap(Map argument) {
		int width = (int) argument.get("width");
		int height = (int) argument.get("height");
		int format = (int) argument.get("format");
		int quality = (int) argument.get("quality");

		Bitmap.CompressFormat f;

		switch (format) {
			case 0:
				f = Bitmap.CompressFormat.JPEG;
				break;
			default:
				f = Bitmap.CompressFormat.PNG;
		}

		return new ThumbLoadOption(width, height, f, quality);
	}
}
