/*
 * Handles the revoke of a quit application. Every field of the base quit-application bill is
 * loaded. Inside the transaction, a JSON string passed in the returnData operation variable is
 * parsed into a map and handed, together with the bills, to the quit-apply service. A false result
 * aborts the operation with the message the service returned.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.common.utils.ObjectUtils;

/**
 * 离职申请撤回
 */

public final class QuitApplyRollbackOp extends HRDataBaseOp {

    private static final Log LOGGER = LogFactory.getLog(QuitApplyRollbackOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // 加载离职申请基础单据的全部字段
        List<String> fieldKeys = args.getFieldKeys();
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("htm_quitapplybasebill");
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        fieldKeys.addAll(allFields.keySet());

    }

    /**
     * Adds no validators of its own, so only those registered by the base class apply.
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // A null or empty batch returns before returnData is read or the service is called.
        if (HRArrayUtils.isEmpty(dataEntities)) {
            return;
        }
        // 获取操作参数
        OperateOption option = this.getOption();
        // 获取传入的returnData数据包
        String returnData = option.getVariableValue("returnData", null);
        LOGGER.info("returnData:{}", returnData);
        Map<String, Object> returnDataMap = ObjectUtils.getObjectFromJSONStr(returnData, Map.class);
        final Tuple<Boolean, String> termResult = IQuitApplyService.getInstance().handleRevokeWithDataModel(dataEntities, returnDataMap);
        // item1 carries success and item2 the error text; because of Boolean.FALSE.equals, a null
        // item1 lets the operation continue.
        if (Boolean.FALSE.equals(termResult.item1)) {
            throw new KDBizException(termResult.item2);
        }
    }


}
