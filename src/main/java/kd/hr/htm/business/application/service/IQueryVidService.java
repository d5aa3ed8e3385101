/*
 * Declares the lookup of the admin organization version valid on a date. getInstance returns a new
 * QueryVidServiceImpl each time.
 */
package kd.hr.htm.business.application.service;

import java.util.Date;

import kd.hr.htm.business.application.service.impl.QueryVidServiceImpl;

/**
 * 查询组织版本：按行政组织BO与日期取当日有效的版本
 */
public interface IQueryVidService {

    static IQueryVidService getInstance() {
        return new QueryVidServiceImpl();
    }

    /**
     * 行政组织 adminOrgBoId 在 date 当天有效的版本ID；date 为空时取当前版本；没有时返回 null
     */
    Long queryOrgVid(long adminOrgBoId, Date date);
}
