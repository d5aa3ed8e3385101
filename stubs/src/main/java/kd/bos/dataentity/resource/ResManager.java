// Stand-in for the host platform: localized texts; one language here, so the given text is returned.
package kd.bos.dataentity.resource;

public class ResManager {

    /** Returns text, formatted with args (String.format) only when args are given and text has %s. */
    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args != null && args.length > 0 && text.contains("%s")) {
            return String.format(text, args);
        }
        return text;
    }
}
