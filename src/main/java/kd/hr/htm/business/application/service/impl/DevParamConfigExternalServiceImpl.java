/*
 * Implements the developer parameter lookup by passing the key straight to IDevParamConfigService
 * and returning its business value without any change.
 */
package kd.hr.htm.business.application.service.impl;

import kd.hr.hpfs.business.application.service.config.IDevParamConfigService;
import kd.hr.htm.business.application.service.IDevParamConfigExternalService;

public final class DevParamConfigExternalServiceImpl implements IDevParamConfigExternalService {

    @Override
    public String getValueByKey(String key) {
        return IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey(key);
    }
}
