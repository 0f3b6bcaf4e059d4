// A small stand-in for the Vitamio library, written for this project: it holds only what the app calls.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	/** 这个替身用 Android 自带的播放器，没有本地库要检查 */
	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
