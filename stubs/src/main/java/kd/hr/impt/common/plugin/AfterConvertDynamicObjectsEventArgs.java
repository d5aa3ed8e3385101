// Stand-in for the host platform: import event after the rows became bill objects.
package kd.hr.impt.common.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.impt.common.dto.ImportBillData;

public class AfterConvertDynamicObjectsEventArgs {
    private final Map<String, DynamicObject[]> dynamicObjects;
    private final List<ImportBillData> importBillDatas;

    /**
     * @param dynamicObjects the bills by entity, the i-th bill made from the i-th row
     */
    public AfterConvertDynamicObjectsEventArgs(Map<String, DynamicObject[]> dynamicObjects, List<ImportBillData> importBillDatas) {
        this.dynamicObjects = dynamicObjects;
        this.importBillDatas = importBillDatas;
    }

    public Map<String, DynamicObject[]> getDynamicObjects() {
        return dynamicObjects;
    }

    public List<ImportBillData> getImportBillDatas() {
        return importBillDatas;
    }
}
