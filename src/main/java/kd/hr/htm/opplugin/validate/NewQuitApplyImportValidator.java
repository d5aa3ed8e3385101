/*
 * Validates imported new quit applications after the import framework's own checks. It looks up
 * every referenced change action in one hpfs service call. It then drops rows whose change action
 * is missing or unknown, or whose apply type is the employee-application type. Rows that pass get
 * default flags and a batch-generated bill number. Rows are removed through the iterator of the
 * list passed in, so the caller keeps only the valid rows. The lookup result and the combo-name
 * map flow from validate into validateImportBillData, and the surviving rows go on to
 * generateBillNo.
 */
package kd.hr.htm.opplugin.validate;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.sdk.hr.htm.common.enums.QuitApplyTypeEnum;

/**
 * 新离职申请导入校验插件
 *
 */
public class NewQuitApplyImportValidator extends AbstractValidateHandler {
    private static final Log LOGGER = LogFactory.getLog(NewQuitApplyImportValidator.class);

    private String tplNumber;

    public NewQuitApplyImportValidator() {
    }

    public NewQuitApplyImportValidator(String tplNumber) {
        this.tplNumber = tplNumber;
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // 后校验
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<ImportBillData> rowdatas, ImportLog logger) {
        LOGGER.info("###QuitApplyImportOp.save, data size is : [{}]", rowdatas.size());
        if (CollectionUtils.isEmpty(rowdatas)) {
            return;
        }
        // Every row is read under the first row's main entity id, so the batch is expected to hold
        // one entity.
        String mainEntityId = rowdatas.get(0).getMainEntityId();
        String imptAttr = "number";
        // The result holds a success flag and, under data, a map from change-action number to its
        // record, which each row is resolved against.
        Map<String, Object> result = getResult(rowdatas, mainEntityId, imptAttr);
        LOGGER.info("QuitApplyImportOp.save query affaction end,result:", result);
        Boolean isAffactionSuccess = (Boolean)result.get("success");

        List<String> empnumberList = new ArrayList<>(rowdatas.size());
        rowdatas.forEach(row -> {
            JSONObject data = (JSONObject)row.getData().get(mainEntityId);
            JSONObject empJsonObject = data.getJSONObject("bb_em_tid");
            if (empJsonObject != null) {
                empnumberList.add(empJsonObject.getString("number"));
            }
            JSONObject applierJsonObject = data.getJSONObject("quitapplier");
            if (applierJsonObject != null) {
                empnumberList.add(applierJsonObject.getString("number"));
            }
        });
        LOGGER.info("listPrimaryErmanFilesByEmpnumbers.param={}", empnumberList);

        List<ImportBillData> quitApply = new ArrayList<>(rowdatas.size());
        Map<String, String> comboMap = getApplyTypeComboValueKey(mainEntityId);
        Iterator<ImportBillData> it = rowdatas.iterator();
        while (it.hasNext()) {
            ImportBillData importBillData = it.next();
            // When the lookup reports failure or no flag, every row is removed with a row log, so
            // nothing is imported and no numbers are generated.
            if (!Boolean.TRUE.equals(isAffactionSuccess)) {
                logger.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(),
                    importBillData.getEndIndex(), ResManager
                        .loadKDString("变动操作填写有误，请修改。", "QuitApplyImportOp_1", "hr-htm-opplugin"));
                it.remove();
                continue;
            }
            // 申请类型
            String applyType =
                    comboMap.get(importBillData.getData().getJSONObject(mainEntityId).getString("applytype"));
            // Rows that fail are removed after validateImportBillData has written their row log,
            // while passing rows keep their order for numbering.
            if (Boolean.FALSE.equals(validateImportBillData(importBillData, mainEntityId, imptAttr, logger,
                    (Map<String, DynamicObject>)result.get("data"), applyType))) {
                it.remove();
                continue;
            }
            quitApply.add(importBillData);
        }

        // Numbers are requested for htm_quitapply and handed out to the surviving rows in list
        // order.
        generateBillNo(quitApply, mainEntityId, "htm_quitapply");
    }

    /**
     * 根据员工导入的变动操作，查询变动操作数据
     *
     * @param rowDatas     导入的行数据
     * @param mainEntityId 离职申请实体
     * @param imptAttr     变动操作的匹配属性
     * @return 查询结果
     */
    private Map<String, Object> getResult(List<ImportBillData> rowDatas, String mainEntityId, String imptAttr) {
        // Collects distinct, non-null change-action numbers from all rows so one service call
        // covers the batch. Example: rows with actions A, A and none give the set {A}.
        Set<String> affactionKeySet = rowDatas.stream().map(item -> {
            JSONObject jsonObject = (JSONObject)item.getData().get(mainEntityId);
            JSONObject affactionJsonObject = jsonObject.getJSONObject("affaction");
            if (affactionJsonObject != null) {
                return affactionJsonObject.getString(imptAttr);
            } else {
                return null;
            }
        }).filter(Objects::nonNull).collect(Collectors.toSet());
        // 调用HPFS服务查询变动操作
        Map<String, Object> requestMap = new HashMap<>(16);
        requestMap.put("sign", imptAttr);
        requestMap.put("values", affactionKeySet);
        // Calls the hpfs service IHPFSPersonChgService.getChgActionByNumberOrName with sign=number
        // and the set as values, and casts the reply to a map.
        return (Map<String, Object>)HRMServiceHelper.invokeHRService("hpfs", "IHPFSPersonChgService",
                "getChgActionByNumberOrName", new Object[] {requestMap});
    }

    /**
     * 对mainEntityId中的数据进行校验
     *
     * @param importBillData 离职申请的每一行数据
     * @param mainEntityId   离职申请实体
     * @param imptattr       变动操作的匹配属性
     * @param logger         日志
     * @param affactionMap   查询变动实体后的数据
     * @param applyType      申请类型
     * @return 校验是否通过
     */
    private boolean validateImportBillData(ImportBillData importBillData, String mainEntityId, String imptattr,
        ImportLog logger, Map<String, DynamicObject> affactionMap, String applyType) {
        JSONObject jsonData = (JSONObject)importBillData.getData().get(mainEntityId);
        JSONObject affactionJson = jsonData.getJSONObject("affaction");
        // A missing affaction and an action the lookup did not return both produce the same
        // message over the row's sheet range.
        if (affactionJson == null) {
            logger.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(),
                importBillData.getEndIndex(), ResManager
                    .loadKDString("变动操作填写有误，请修改。", "QuitApplyImportOp_1", "hr-htm-opplugin"));
            return false;
        }
        DynamicObject realAffaction = affactionMap.get(affactionJson.getString(imptattr));
        if (realAffaction == null) {
            logger.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(),
                importBillData.getEndIndex(), ResManager
                    .loadKDString("变动操作填写有误，请修改。", "QuitApplyImportOp_1", "hr-htm-opplugin"));
            return false;
        }
        String errorMsg = "";
        Boolean isToBlackList = jsonData.getBoolean("istoblacklist");
        // isviewflow and istoblacklist default to false in the row JSON when absent. These edits
        // happen before the apply-type check, so a row rejected below is still modified.
        if (Objects.isNull(jsonData.getBoolean("isviewflow"))) {
            jsonData.put("isviewflow", Boolean.FALSE);
        }
        // 数据没有是否加入黑名单 则默认保存为不加入
        if (HRObjectUtils.isEmpty(isToBlackList)) {
            jsonData.put("istoblacklist", Boolean.FALSE);
        }
        // Rows whose mapped apply type equals the EMP name are rejected; otherwise errorMsg stays
        // empty and the row passes.
        if (QuitApplyTypeEnum.EMP.getName().equals(applyType)) {
            errorMsg = ResManager.loadKDString("暂不支持导入离职申请类型为“员工申请”的数据。", "QuitApplyImportOp_0", "hr-htm-opplugin");
        }

        if (!HRStringUtils.isBlank(errorMsg)) {
            logger.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(),
                importBillData.getEndIndex(), errorMsg);
            return false;
        }
        return true;
    }

    /**
     * 生成离职申请单号
     *
     * @param mainEntityId 固有键
     * @param quitApply    生成数据
     * @param entityId     实体标识
     */
    private void generateBillNo(List<ImportBillData> quitApply, String mainEntityId, String entityId) {
        if (HRCollUtil.isEmpty(quitApply)) {
            return;
        }
        // A blank htm_quitapply object is handed to the code rule, with no row values set on it.
        DynamicObject dy = new DynamicObject(MetadataServiceHelper.getDataEntityType("htm_quitapply"));
        String[] numberList = CodeRuleServiceHelper.getBatchNumber(entityId, dy, null,
            quitApply.size());
        for (int i = 0; i < numberList.length; i++) {
            // Expects one number per surviving row: the i-th number goes into the billno of the
            // i-th row in quitApply.
            quitApply.get(i).getData().getJSONObject(mainEntityId).put("billno", numberList[i]);
        }
    }

    /**
     * 获取申请类型下拉框
     *
     * @param entityId 固有键
     * @return 下拉项名称到值的映射
     */
    private static Map<String, String> getApplyTypeComboValueKey(String entityId) {
        Map<String, String> items = new HashMap<>(16);
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityId);
        IDataEntityProperty property = dataEntityType.getAllFields().get("applytype");
        // If applytype is not a combo field, the map stays empty, every name maps to null, and no
        // row is rejected for its type.
        if (property instanceof ComboProp) {
            ComboProp comboProp = (ComboProp)property;
            for (ValueMapItem item : comboProp.getComboItems()) {
                // Keys are item names in the current locale, so the sheet text must match that
                // language; duplicate names keep the last value.
                items.put(item.getName().getLocaleValue(), item.getValue());
            }
        }
        return items;
    }

}
