/*
 * Keeps one process-wide stack of activities. pushactivity appends to the top, currentactivity
 * reads the top, and the pop methods finish an activity and take it off the stack.
 */
package talvanix.babyteacher.base;

import android.app.Activity;

import java.util.Stack;

public class ScreenManger {
	/**
	 * Created only in getScreenManger, so the instance must come from there before any other
	 * method runs.
	 */
	private static Stack activitystack;
	private static ScreenManger intance;

	/**
	 * The first call creates the one instance and its stack; later calls return the same.
	 */
	public static ScreenManger getScreenManger() {
		if (intance == null) {
			intance = new ScreenManger();
			activitystack = new Stack();
		}
		return intance;
	}

	/**
	 * remove drops the first matching entry, so an activity pushed twice stays listed once more.
	 */
	public void popactivity(Activity activity) {
		activity.finish();
		activitystack.remove(activity);
	}

	/**
	 * Returns null when the stack is empty, which is what ends the pop loops.
	 */
	public Activity currentactivity() {
		Activity activity = null;
		if (!activitystack.empty())
			activity = (Activity) activitystack.lastElement();
		return activity;
	}

	public void pushactivity(Activity activity) {
		activitystack.add(activity);
	}

	/**
	 * Despite the name, finishes every tracked activity from the top down until the stack is
	 * empty; e.g. [A, B, C] finishes C, then B, then A.
	 */
	public void popallactivityexceptone() {
		boolean exit = false;
		while (!exit) {

			Activity activity = currentactivity();
			if (activity != null) {
				exit = false;
				popactivity(activity);
			} else {
				exit = true;
			}
		}
	}
	
	/**
	 * Runs the same loop as popallactivityexceptone.
	 */
	public void popallactivityexceptone1() {
		boolean exit = false;
		while (!exit) {

			Activity activity = currentactivity();
			if (activity != null) {
				exit = false;
				popactivity(activity);
			} else {
				exit = true;
			}
		}
	}
}
