/*
 * Runs the quit-certificate operation. Before the operation, it tells the framework to load every
 * field defined on htm_quitassignment. It then registers QuitApplyCertifyValidator, so each
 * selected bill is checked before the certificate is issued.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.opplugin.validate.QuitApplyCertifyValidator;

/**
 * 描述：“开具离职证明”按钮
 *
 */
public final class QuitEmployeeCertifyOp extends HRDataBaseOp {

    private static final Log LOGGER = LogFactory.getLog(QuitEmployeeCertifyOp.class);

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("htm_quitassignment");
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        // The key list comes from the htm_quitassignment metadata, not from the entity being
        // operated on. That key set is appended to the keys the framework already asks for.
        fieldKeys.addAll(allFields.keySet());
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		args.addValidator(new QuitApplyCertifyValidator());
	}

}
