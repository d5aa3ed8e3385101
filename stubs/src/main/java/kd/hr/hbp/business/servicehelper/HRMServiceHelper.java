// Stand-in for the host platform: calls into other HR apps, dispatched by name to their in-process stand-ins.
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.hr.haos.business.service.staff.StaffExternalService;
import kd.hr.hpfs.business.service.HPFSPersonChgService;
import kd.hr.wtc.business.service.WTCCustomValidateService;

public final class HRMServiceHelper {
    /**
     * Services by "appId/serviceName".
     */
    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("haos/IStaffExternalService", new StaffExternalService());
        SERVICES.put("hpfs/IHPFSPersonChgService", new HPFSPersonChgService());
        SERVICES.put("wtp/WTCCustomValidateService", new WTCCustomValidateService());
    }

    private HRMServiceHelper() {
    }

    public static Object invokeHRService(String appId, String serviceName, String methodName, Object[] params) {
        return invoke(appId, serviceName, methodName, params);
    }

    /**
     * The cloud id is ignored in this stub, and only the app id and service name pick the service,
     * whereas the platform passes the cloud id on to route the call.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object[] params) {
        return invoke(appId, serviceName, methodName, params);
    }

    private static Object invoke(String appId, String serviceName, String methodName, Object[] params) {
        Object service = SERVICES.get(appId + "/" + serviceName);
        if (service == null) {
            throw new IllegalArgumentException("No service " + serviceName + " in app " + appId + ".");
        }
        Object[] args = params == null ? new Object[0] : params;
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw new IllegalStateException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No method " + methodName + " in service " + serviceName + " of app " + appId + ".");
    }
}
