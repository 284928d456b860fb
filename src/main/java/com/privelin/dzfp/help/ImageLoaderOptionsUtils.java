/*
 * Builds Universal Image Loader display options that cache images in memory and on disk, with a
 * RoundedBitmapDisplayer at radius 0.
 */
package com.privelin.dzfp.help;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderOptionsUtils {

	public DisplayImageOptions init() {
		DisplayImageOptions  options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(0)).build();
		return options;
	}
}
