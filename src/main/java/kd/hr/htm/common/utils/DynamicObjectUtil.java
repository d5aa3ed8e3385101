/*
 * Provides a required-field check that reports through a flag and a localized message instead of
 * throwing.
 */
package kd.hr.htm.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * 数据包工具
 */
public final class DynamicObjectUtil {

    /**
     * 必录校验：所列字段都有值时返回 (true, null)，否则返回 (false, 提示)，提示按所给顺序列出缺少的字段
     */
    public static Tuple<Boolean, String> mustInputValidate(DynamicObject dy, Set<String> mustInputFields) {
        List<String> emptyFields = new ArrayList<>(mustInputFields.size());
        // Iteration follows the set's own order, so an insertion-ordered set keeps the order the
        // caller listed. The message shows field keys, not captions.
        for (String field : mustInputFields) {
            // What counts as missing is decided entirely by ObjectUtils.isEmpty.
            if (ObjectUtils.isEmpty(dy.get(field))) {
                emptyFields.add(field);
            }
        }
        if (emptyFields.isEmpty()) {
            return Tuple.create(Boolean.TRUE, null);
        }
        String msg = String.format(ResManager.loadKDString("请填写必录字段：%s。", "DynamicObjectUtil_0", "hr-htm-common"),
                String.join("、", emptyFields));
        return Tuple.create(Boolean.FALSE, msg);
    }
}
