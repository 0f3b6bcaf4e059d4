// A small stand-in for the kobjects library (shipped with ksoap2), written for this project: it holds only what the app calls.
package org.kobjects.base64;

public class Base64 {
	/** 标准 Base64，不换行 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
