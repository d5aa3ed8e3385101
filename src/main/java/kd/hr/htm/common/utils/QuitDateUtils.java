/*
 * Truncates a date by formatting it with a pattern and parsing the text back.
 */
package kd.hr.htm.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.exception.KDBizException;

/**
 * 离职日期工具
 */
public final class QuitDateUtils {

    /**
     * 按格式截取日期，例如 "yyyy-MM-dd" 去掉时分秒；date 为空时返回 null
     */
    public static Date formateDate(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        // A new SimpleDateFormat is made on each call because the class is not thread-safe. Text
        // that cannot be parsed back surfaces as a KDBizException.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            return format.parse(format.format(date));
        } catch (ParseException e) {
            throw new KDBizException(e.getMessage());
        }
    }
}
