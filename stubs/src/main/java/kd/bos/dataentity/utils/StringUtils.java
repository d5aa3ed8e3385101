// Stand-in for the host platform: string helpers.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /** The first length characters of text (all of it when shorter; null stays null). */
    public static String left(String text, int length) {
        return text == null || text.length() <= length ? text : text.substring(0, length);
    }
}
