// Stand-in for the host platform: finds extension plug-ins with java.util.ServiceLoader.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public final class HRPlugInProxyFactory {
    /**
     * The plug-ins are the implementations of the interface listed under META-INF/services.
     */
    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> type, String extPointName, Object filter) {
        List<T> plugins = new ArrayList<>();
        for (T plugin : ServiceLoader.load(type)) {
            plugins.add(plugin);
        }
        return new HRPluginProxy<>(plugins);
    }
}
