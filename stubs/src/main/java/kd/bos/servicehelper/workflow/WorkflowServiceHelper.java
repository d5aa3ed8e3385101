// Stand-in for the host platform: workflow process instances, by business key (the bill id as text), in process.
package kd.bos.servicehelper.workflow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.ORM;

/** The operation engine starts an instance on submit and ends it on audit and unsubmit; abandon ends it too. */
public class WorkflowServiceHelper {

    private static final Map<String, Long> RUNNING = new ConcurrentHashMap<>();

    /** The running instance of the business key, or null. */
    public static Long getProcessInstanceIdByBusinessKey(String businessKey) {
        return RUNNING.get(businessKey);
    }

    public static boolean inProcess(String businessKey) {
        return RUNNING.containsKey(businessKey);
    }

    public static void abandon(Long processInstanceId) {
        RUNNING.values().remove(processInstanceId);
    }

    public static Long startProcessInstance(String businessKey) {
        Long instanceId = ORM.create().genLongId("wf_processinstance");
        RUNNING.put(businessKey, instanceId);
        return instanceId;
    }

    public static void endProcessInstance(String businessKey) {
        RUNNING.remove(businessKey);
    }
}
