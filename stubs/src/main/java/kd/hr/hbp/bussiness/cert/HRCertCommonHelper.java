// Stand-in for the host platform: licence server; it always refuses, whatever is asked.
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

public final class HRCertCommonHelper {
    /**
     * Always answers FORBIDDEN: no licence is available here.
     */
    public static Map<String, String> verifyCertCount(String appId, String entityNumber, int count) {
        Map<String, String> result = new HashMap<>(2);
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        result.put("message", String.format("没有可用的许可，无法处理“%s”的 %d 条数据，请联系管理员。", entityNumber, count));
        return result;
    }
}
