/*
 * Lets a caller stop an operation before its transaction begins by setting an operate option
 * variable. The base class hook runs first, then the variable is read, and a cancellation is
 * logged.
 */
package kd.hr.htm.opplugin.web;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @description 操作选项 isopcancel 为 1 时取消操作
 */
public final class BatchCommonOp extends HRDataBaseOp {

    private static final Log LOGGER = LogFactory.getLog(BatchCommonOp.class);

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        OperateOption option = this.getOption();
        // The default is null when the variable is absent, and only the exact string "1" cancels.
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if (HRStringUtils.equals(isOpCancel, "1")) {
            args.setCancel(true);
            LOGGER.info("beforeExecuteOperationTransaction setCancel");
        }
    }
}
