/*
 * Groups filter settings. The inner DataCond holds an ignore flag and a minMs/maxMs pair.
 */
package com.zentavik.holophoto.core.entity;

public class FilterOption {
	class DataCond {
		boolean ignore;
		long minMs;
		long maxMs;
	}
}
