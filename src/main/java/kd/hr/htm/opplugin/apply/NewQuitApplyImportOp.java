/*
 * Customises the quit-application import. It installs a custom row validator tied to the template
 * number and limits the affaction lookup to enabled actions whose bill sources include
 * htm_quitapplybasebill. It also marks the called operation as a batch import and hides whichever
 * import template does not match the active function version of htm_quitapply.
 */
package kd.hr.htm.opplugin.apply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.orm.query.QFilter;
import kd.hr.hpfs.business.application.service.config.IFunctionVersionApplicationService;
import kd.hr.htm.opplugin.validate.NewQuitApplyImportValidator;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeShowTemplateSelectListEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

public class NewQuitApplyImportOp implements HRImportPlugin {

	/**
	 * A new validator is built for each import, using the selected template's number.
	 */
	public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
		args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR,
				new NewQuitApplyImportValidator(args.getContext().getTplNumber()));
	}

	@Override
	public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
		HRImportPlugin.super.beforeQueryRefBd(args);
		String fieldId = args.getFieldId();
		if ("affaction".equals(fieldId)) {
			// The framework's filters are copied into an ArrayList before a new one is appended,
			// because Arrays.asList returns a fixed-size list. Reference fields other than
			// affaction keep their filters unchanged.
			List<QFilter> sourceQFilters = Arrays.asList(args.getFilters());
			List<QFilter> filters = new ArrayList<>(sourceQFilters);
			// The bill-source condition and the enable = "1" condition are joined with and into
			// one filter, which is appended to the existing ones.
			QFilter qFilter = new QFilter("mulbillsource.fbasedataid", "=", "htm_quitapplybasebill");
			qFilter.and(new QFilter("enable", "=", "1"));
			filters.add(qFilter);
			args.setFilters(filters.toArray(new QFilter[filters.size()]));
		}
	}

	@Override
	public void beforeCallOperation(BeforeCallOperationEventArgs args) {
		HRImportPlugin.super.beforeCallOperation(args);
		List<ImportBillData> rowdatas = args.getImportBillDatas();
		// Operate options are keyed by main entity id, and the first row's id is used for all
		// rows.
		String mainEntityId = rowdatas.get(0).getMainEntityId();
		OperateOption option = (OperateOption) args.getOperateOptions().get(mainEntityId);
		// Setting batchimport to "true" on that option makes the flag readable by the operation
		// the import calls.
		option.setVariableValue("batchimport", "true");
	}

	public void beforeShowTemplateSelectList(BeforeShowTemplateSelectListEventArgs args) {
		List<QFilter> qFilterList = new LinkedList<QFilter>();
		String version = IFunctionVersionApplicationService.getInstance()
				.getCurrentEffectVersion("htm_quitapply");
		// 按当前生效版本隐藏另一版本的导入模板
		if ("0".equals(version)) {
			qFilterList.add(new QFilter("number", "not in",
					new Object[] { "htm_quitapplybill_newv2_impttpl" }));
		} else {
			qFilterList.add(new QFilter("number", "not in",
					new Object[] { "htm_quitapplybill_new_impttpl" }));
		}
		args.setqFilterList(qFilterList);
	}

}
