/*
 * Runs after import rows are converted into bill objects. It copies three references from each
 * row's raw JSON onto the matching bill by id: the managing admin org, the org and the employee
 * group. Rows are matched to bills by position, so the i-th ImportBillData goes with billDys[i] in
 * every entry of the map.
 */
package kd.hr.htm.opplugin.apply;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.plugin.AfterConvertDynamicObjectsEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * 离职申请表BB部分字段赋值
 */

public class QuitApplySetBBFieldImportOp implements HRImportPlugin {

    @Override
    public void afterConvertDynamicObjects(AfterConvertDynamicObjectsEventArgs args) {
        Map<String, DynamicObject[]> dynamicObjects = args.getDynamicObjects();
        List<ImportBillData> importBillDatas= args.getImportBillDatas();
        // Nothing is done unless both the converted objects and the raw import rows are present.
        if (null != dynamicObjects&&null!= importBillDatas) {

            for(Map.Entry<String,DynamicObject[]> entry: dynamicObjects.entrySet()){
                DynamicObject[] billDys = entry.getValue();
                for(int i=0;i<importBillDatas.size();i++){
                    ImportBillData importBillData= importBillDatas.get(i);
                    JSONObject data = importBillData.getData();
                    if(data != null){
                        String mainEntityId = importBillData.getMainEntityId();//获取单据主实体标识
                        // The row's data is keyed by its main entity id; a row with no data, or
                        // without that key, leaves its bill unchanged.
                        JSONObject billImport = (JSONObject)data.get(mainEntityId);//获取主实体数据
                        if(billImport != null){

                            JSONObject bb_a_manageadminorg = (JSONObject)billImport.get("bb_a_manageadminorg");
                            if (bb_a_manageadminorg != null) {
                                Long bb_a_manageadminorg_id = (Long)bb_a_manageadminorg.get("id");
                                // An id of 0 is treated as unset, so the bill keeps whatever value
                                // conversion already gave it; bb_a_org and bb_a_empgroup below
                                // follow the same rule.
                                if(bb_a_manageadminorg_id != 0){
                                    billDys[i].set("bb_a_manageadminorg_id",bb_a_manageadminorg_id);
                                }
                            }
                            JSONObject bb_a_org = (JSONObject)billImport.get("bb_a_org");
                            if (bb_a_org != null) {
                                Long bb_a_org_id = (Long)bb_a_org.get("id");
                                if(bb_a_org_id != 0){
                                    billDys[i].set("bb_a_org_id",bb_a_org_id);
                                }
                            }
                            JSONObject bb_a_empgroup = (JSONObject)billImport.get("bb_a_empgroup");
                            if (bb_a_empgroup != null) {
                                Long bb_a_empgroup_id = (Long)bb_a_empgroup.get("id");
                                if(bb_a_empgroup_id != 0){
                                    billDys[i].set("bb_a_empgroup_id",bb_a_empgroup_id);
                                }
                            }
                        }

                    }
                }

            }
        }
    }
}
