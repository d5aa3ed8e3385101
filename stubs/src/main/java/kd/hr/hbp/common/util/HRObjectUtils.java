// Stand-in for the host platform: object helpers of the HR apps.
package kd.hr.hbp.common.util;

public class HRObjectUtils {

    /** Null or an empty string is empty. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        return value instanceof CharSequence && ((CharSequence) value).length() == 0;
    }
}
