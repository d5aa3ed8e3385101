// Stand-in for the host platform: import event before the import calls the bills' operation.
package kd.hr.impt.common.plugin;

import java.util.List;
import java.util.Map;

import kd.hr.impt.common.dto.ImportBillData;

public class BeforeCallOperationEventArgs {
    private final List<ImportBillData> importBillDatas;
    /**
     * The operate option (kd.bos.dataentity.OperateOption) of each main entity id.
     */
    private final Map<String, Object> operateOptions;

    public BeforeCallOperationEventArgs(List<ImportBillData> importBillDatas, Map<String, Object> operateOptions) {
        this.importBillDatas = importBillDatas;
        this.operateOptions = operateOptions;
    }

    public List<ImportBillData> getImportBillDatas() {
        return importBillDatas;
    }

    public Map<String, Object> getOperateOptions() {
        return operateOptions;
    }
}
