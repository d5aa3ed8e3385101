/*
 * Server plugin that loads every field of the htm_quithandle entity for the operation's bills. It
 * registers QuitApplyCertifyValidator, so that validator's checks apply before the transaction.
 * beginOperationTransaction adds nothing beyond the parent behaviour.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.opplugin.validate.QuitApplyCertifyValidator;

/**
 * @Description 服务端插件（kd.hr.htm.opplugin.apply.QuitApplyCertifyOp）<br>
 */
public final class QuitApplyCertifyOp extends HRDataBaseOp {

    private static final Log LOGGER = LogFactory.getLog(QuitApplyCertifyOp.class);

    /**
     * onPreparePropertys
     *
     * @param args Event object for delegate method.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        //获取离职办理实体的全部字段
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("htm_quithandle");
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        fieldKeys.addAll(allFields.keySet());
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new QuitApplyCertifyValidator());
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
    }
}
