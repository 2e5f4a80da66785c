package com.renvozo.meipaimv.util.bitmapfun.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * JPEG keeps no alpha channel, so bitmaps compressed with this format lose any transparency.
 */
public class ImageCache {
	/**
	 * Fragment that is retained across configuration changes.
	 */
	public static class RetainFragment extends Fragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Make sure this Fragment is retained over a configuration change
			// 保持该Fragment在配置更改时保留
			setRetainInstance(true);
		}
	}

	/**
	 * Compression format
	 */
	private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
}
