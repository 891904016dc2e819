package android.util;

/**
 * Stand-in for android.util.Log on a desktop JVM, where android-all's Log needs Robolectric's
 * native runtime. Only for the desktop tools: it is kept off the test classpath. Writes to stderr.
 */
public final class Log {

	/**
	 * Returns 0 here, unlike Android, which returns bytes written.
	 */
	public static int d(String tag, String msg) {
		System.err.println("D/" + tag + ": " + msg);
		return 0;
	}
}
