/*
 * Thin static wrappers: fastjson parsing that skips blank text, and an emptiness check delegated
 * to HRObjectUtils.
 */
package kd.hr.htm.common.utils;

import com.alibaba.fastjson.JSON;

import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 对象工具：JSON 文本转对象、判空
 */
public final class ObjectUtils {

    /**
     * JSON 文本转为指定类型的对象；文本为空时返回 null
     */
    public static <T> T getObjectFromJSONStr(String jsonStr, Class<T> clazz) {
        // trim() makes whitespace-only text count as blank too, so fastjson is never given it.
        if (jsonStr == null || jsonStr.trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(jsonStr, clazz);
    }

    /**
     * null 及空文本为空
     */
    public static boolean isEmpty(Object obj) {
        return HRObjectUtils.isEmpty(obj);
    }
}
