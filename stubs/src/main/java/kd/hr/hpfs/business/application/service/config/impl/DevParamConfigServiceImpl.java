// Stand-in for the host platform: development parameters read from stored hpfs_devparam rows.
package kd.hr.hpfs.business.application.service.config.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hpfs.business.application.service.config.IDevParamConfigService;

public final class DevParamConfigServiceImpl implements IDevParamConfigService {
    public static final DevParamConfigServiceImpl INSTANCE = new DevParamConfigServiceImpl();

    @Override
    public String queryBusinessValueByBusinessKey(String businessKey) {
        DynamicObject row = new HRBaseServiceHelper("hpfs_devparam")
                .queryOne("businessvalue", new QFilter[]{new QFilter("businesskey", "=", businessKey)});
        return row == null ? null : row.getString("businessvalue");
    }
}
