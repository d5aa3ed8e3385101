// Stand-in for the host platform: function versions read from stored hpfs_functionversion rows.
package kd.hr.hpfs.business.application.service.config.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hpfs.business.application.service.config.IFunctionVersionApplicationService;

public final class FunctionVersionApplicationServiceImpl implements IFunctionVersionApplicationService {
    public static final FunctionVersionApplicationServiceImpl INSTANCE = new FunctionVersionApplicationServiceImpl();

    @Override
    public String getCurrentEffectVersion(String entityNumber) {
        QFilter filter = new QFilter("entitynumber", "=", entityNumber).and("effectdate", "<=", new Date());
        DynamicObject[] rows = new HRBaseServiceHelper("hpfs_functionversion")
                .query("version,effectdate", new QFilter[]{filter});
        DynamicObject current = null;
        for (DynamicObject row : rows) {
            if (current == null || !row.getDate("effectdate").before(current.getDate("effectdate"))) {
                current = row;
            }
        }
        return current == null ? null : current.getString("version");
    }
}
