/*
 * Callbacks that receive drag offsets, fling start and velocity, and scale factor with its focus
 * point.
 */
package talvanix.babyteacher.viewimage;

public interface OnGestureListener {
	void onDrag(float dx, float dy);
	void onFling(float startX, float startY, float velocityX, float velocityY);
	void onScale(float scaleFactor, float focusX, float focusY);
}
