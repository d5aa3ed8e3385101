/*
 * Finds an admin organization version by loading every version of one BO and taking the first that
 * fits. With no date, a version fits when it is the current version; with a date, it fits when its
 * effective range covers that day.
 */
package kd.hr.htm.business.application.service.impl;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.business.application.service.IQueryVidService;

/**
 * 行政组织版本查询：haos_adminorghr 的各版本以 boid 归属同一组织，bsed/bsled 为版本生效/失效日期
 */
public final class QueryVidServiceImpl implements IQueryVidService {

    private static final HRBaseServiceHelper ADMINORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

    @Override
    public Long queryOrgVid(long adminOrgBoId, Date date) {
        DynamicObject[] versions = ADMINORG_HELPER.query("id,boid,bsed,bsled,iscurrentversion",
                new QFilter("boid", "=", adminOrgBoId).toArray());
        // If several versions fit, the first one the query returns wins; no sort is applied.
        return Arrays.stream(versions)
                .filter(version -> date == null ? version.getBoolean("iscurrentversion") : isValidOn(version, date))
                .map(version -> version.getLong("id"))
                .findFirst().orElse(null);
    }

    /**
     * 按天比较：生效日期不晚于 date，失效日期为空或不早于 date
     */
    private static boolean isValidOn(DynamicObject version, Date date) {
        Date bsed = version.getDate("bsed");
        Date bsled = version.getDate("bsled");
        // A version with no start date never fits, and no end date means open-ended. E.g. bsed 1
        // Jan and bsled 31 Jan cover any time on 31 Jan, because both ends compare by day.
        return bsed != null && !HRDateTimeUtils.dayAfter(bsed, date)
                && (bsled == null || !HRDateTimeUtils.dayBefore(bsled, date));
    }
}
