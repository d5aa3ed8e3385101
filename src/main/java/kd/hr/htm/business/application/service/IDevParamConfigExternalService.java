/*
 * Exposes a lookup of developer parameter values by key. getInstance builds a new
 * DevParamConfigExternalServiceImpl on each call.
 */
package kd.hr.htm.business.application.service;

import kd.hr.htm.business.application.service.impl.DevParamConfigExternalServiceImpl;

/**
 * 开发参数：读取核心人事基础服务中配置的开发参数
 */
public interface IDevParamConfigExternalService {

    static IDevParamConfigExternalService getInstance() {
        return new DevParamConfigExternalServiceImpl();
    }

    /**
     * 参数 key 的业务值，未配置时为 null
     */
    String getValueByKey(String key);
}
