// A small stand-in for the Vitamio library's R, written for this project: it holds only what the app calls.
package io.vov.vitamio;

public final class R {
	public static final class color {
		/** the app's id: com.ralnonia.ui.R.color.transparent, as a literal so it stays a compile-time constant */
		public static final int transparent = 0x7f060000;
	}
}
