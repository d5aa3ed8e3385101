/*
 * After a quit rollback, sends each bill's quit-termination message through IQuitStaffService at
 * the start of the operation transaction. Every field of htm_quitapplybasebill is loaded, because
 * the message service receives the whole bill. When there are no bills, the method returns early.
 */
package kd.hr.htm.opplugin.apply;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;

/**
* @Description:离职回滚后OP：发送离职终止消息
*/
public final class QuitAfterRollbackOp extends HRDataBaseOp {

    private static final Log LOGGER = LogFactory.getLog(QuitAfterRollbackOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        List<String> fieldKeys = evt.getFieldKeys();
        // Field keys come from the htm_quitapplybasebill metadata, and every field name in it is
        // appended to the load list.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("htm_quitapplybasebill");
        Map<String,IDataEntityProperty> allFields = dataEntityType.getAllFields();
        fieldKeys.addAll(allFields.keySet());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args){
        LOGGER.info("QuitAfterRollbackOp beginOperationTransaction start");
        DynamicObject[] dataEntities = args.getDataEntities();
        // With no bills, the method returns after the start log and before the end log.
        if(HRArrayUtils.isEmpty(dataEntities)){
            return;
        }

        // Messages are sent one bill at a time, and an exception from one call stops the remaining
        // sends.
        Arrays.stream(dataEntities).forEach(quitApply -> {
            IQuitStaffService.getInstance().sendQuitTermMsg(quitApply);
        });
        LOGGER.info("QuitAfterRollbackOp beginOperationTransaction end");
    }
}
