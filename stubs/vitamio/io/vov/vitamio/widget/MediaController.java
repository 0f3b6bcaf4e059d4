// A small stand-in for the Vitamio library, written for this project: it holds only what the app calls.
package io.vov.vitamio.widget;

import android.content.Context;

/**
 * Android 自带的播放控制条
 */
public class MediaController extends android.widget.MediaController {
	public MediaController(Context context) {
		super(context);
	}
}
