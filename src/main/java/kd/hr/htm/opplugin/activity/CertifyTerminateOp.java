/*
 * Before the terminate transaction runs, collects the ids of all selected entities. It reloads
 * those htm_certify records with their proof-apply and handling fields in one query. It then
 * passes them together to the quit activity service's terminateProofApply.
 */
package kd.hr.htm.opplugin.activity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.service.quit.IQuitActivityGenerateService;

/**
 * 离职活动-离职证明终止操作 执行器
 */
public final class CertifyTerminateOp extends HRDataBaseOp {
    private final static Log LOG = LogFactory.getLog(CertifyTerminateOp.class);
    private final static HRBaseServiceHelper CERTIFY_SERVICE_HELPER = new HRBaseServiceHelper("htm_certify");

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // Reads the first entity's id for the log entry, so an empty array would fail before
        // anything else runs.
        LOG.error("终止离职证明申请开始：" + e.getDataEntities()[0].get("id"));
        super.beforeExecuteOperationTransaction(e);
        final DynamicObject[] dataEntities = e.getDataEntities();
        // Unlike submit, every selected entity is handled, not just the first.
        List<Long> ids = Arrays.stream(dataEntities).map(entity -> entity.getLong("id")).collect(Collectors.toList());
        // The "in" filter fetches all records at once rather than one query per id.
        DynamicObject[] dynamicObjects = CERTIFY_SERVICE_HELPER.load("id,proofapplyid,dealuser,dealtime,bizbillid", new QFilter("id", "in", ids).toArray());
        IQuitActivityGenerateService.getInstance().terminateProofApply(dynamicObjects);
    }
}
