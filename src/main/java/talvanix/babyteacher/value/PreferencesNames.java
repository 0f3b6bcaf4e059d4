/*
 * Holds one constant, LOGIN_INFO, a preferences name for login data.
 */
package talvanix.babyteacher.value;

public class PreferencesNames {
	public static final String LOGIN_INFO="logindate";
}
