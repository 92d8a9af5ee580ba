package z.tool.util;

/**
 * 工具类
 */
public final class ZUtils {

	private ZUtils() {
	}
	/**
	 * isEmpty
	 * @param string
	 * @return true when null or of length 0
	 */
	public static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}
	/**
	 * trimStringNull
	 * @param string
	 * @return the trimmed string, or null when null or blank
	 */
	public static String trimStringNull(String string) {
		if (string == null) {
			return null;
		}
		// Whitespace-only input trims to length 0 and becomes null; for example, "  " gives null.
		string = string.trim();
		return string.length() == 0 ? null : string;
	}
	/**
	 * getNotEmptyString
	 * @param string
	 * @param defaultValue	默认值
	 * @return string, or defaultValue when string is empty
	 */
	public static String getNotEmptyString(String string, String defaultValue) {
		// Unlike trimStringNull, a blank " " is returned as it is.
		return isEmpty(string) ? defaultValue : string;
	}
}
