// Stand-in for the host platform: attachments, stored as rows of bos_attachment.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class AttachmentServiceHelper {
    private static final String ENTITY = "bos_attachment";

    /**
     * The attachments of one bill's attachment panel, each a map with "id", "name" and "url".
     */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        QFilter filter = new QFilter("formid", "=", formId)
                .and("pkid", "=", String.valueOf(pkId))
                .and("attachkey", "=", attachKey);
        DynamicObject[] rows = new HRBaseServiceHelper(ENTITY).loadDynamicObjectArray(new QFilter[]{filter});
        List<Map<String, Object>> attachments = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            Map<String, Object> attachment = new HashMap<>(4);
            attachment.put("id", row.getPkValue());
            attachment.put("name", row.getString("name"));
            attachment.put("url", row.getString("url"));
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * Adds the given attachments (maps with "name" and "url") to the bill's attachment panel.
     */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        DynamicObject[] rows = new DynamicObject[attachments.size()];
        for (int i = 0; i < rows.length; i++) {
            Map<String, Object> attachment = attachments.get(i);
            DynamicObject row = helper.generateEmptyDynamicObject();
            row.set("formid", formId);
            row.set("pkid", String.valueOf(pkId));
            row.set("attachkey", attachKey);
            row.set("name", attachment.get("name") == null ? null : String.valueOf(attachment.get("name")));
            row.set("url", attachment.get("url") == null ? null : String.valueOf(attachment.get("url")));
            rows[i] = row;
        }
        helper.save(rows);
    }
}
