/*
 * After the submit operation's transaction, takes the id of the first submitted entity and loads
 * the htm_certify record whose bizbillid equals it. It then hands that record to the quit-certify
 * service's dealSubmit. Beforehand, onPreparePropertys widens the loaded field set to every field
 * of htm_certify.
 */
package kd.hr.htm.opplugin.activity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.service.certify.IQuitCertifyService;

/**
 * 离职活动-离职证明执行操作 执行器
 */
public final class CertifySubmitOp extends HRDataBaseOp {
    /**
     * One static helper bound to htm_certify, shared by every call of this operation.
     */
    private final static HRBaseServiceHelper CERTIFY_SERVICE_HELPER = new HRBaseServiceHelper("htm_certify");

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        final List<String> fieldKeys = args.getFieldKeys();
        final MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("htm_certify");
        final Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        // The field-key list is changed in place, which is how the extra fields reach the loaded
        // entities.
        fieldKeys.addAll(allFields.keySet());
    }
    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);

        final DynamicObject[] dataEntities = e.getDataEntities();
        // Only the first entity drives the lookup, and an empty array would fail here.
        final long id = dataEntities[0].getLong("id");
        // The match is on bizbillid, not on the record's own id, so the submitted entity's id is
        // taken as the business bill id held on the certify record.
        DynamicObject dynamicObject = CERTIFY_SERVICE_HELPER.loadOne("id,activityins,billno,bizbillid,bizbillnumber,billstatus,proofapplyid,dealuser,dealtime", new QFilter("bizbillid", "=", id).toArray());
        IQuitCertifyService quitCertifyService = IQuitCertifyService.getInstance();
        // 离职证明申请单据处理
        quitCertifyService.dealSubmit(dynamicObject);
    }
}
