/*
 * Runs the quick-resignation "submit and take effect" operation on quit-apply bills. It first
 * registers the fields that later steps read. When the operation key is "submiteffect" and the
 * first bill comes from the quick-change data source, it adds business-rule validators. Inside the
 * transaction it fills defaults, marks every bill with status "C" and the quick apply type, adds
 * termination info, and pre-occupies staffing. onAddValidators sets entityNumber, operateKey and
 * bizValidateContext, and getBizRuleList reads them, so it only works after onAddValidators has
 * run. Staffing failures are rethrown as KDBizException with a localized message.
 */
package kd.hr.htm.opplugin.apply;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.bizrule.reposity.ValidateBizRuleService;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.bizrule.validate.validator.BizValidateContext;
import kd.hr.hbp.business.bizrule.validate.validator.BizValidateFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.sdk.hr.hpfs.common.enums.InitDataSourceEnum;
import kd.sdk.hr.htm.common.enums.QuitApplyTypeEnum;

/**
 * @description 快速离职生效操作
 */
public final class QuitApplySubmitEffectOp extends HRDataBaseOp {
    private static final Log LOGGER = LogFactory.getLog(QuitApplySubmitEffectOp.class);
    /**
     * Bill entity name, set in onAddValidators; getBizRuleList uses it to load rules and to check
     * each rule library's entity id against it.
     */
    private String entityNumber;
    private String operateKey;
    private String operateType;
    /**
     * Created anew only when rule validators are being added, and handed to every validator
     * BizValidateFactory builds in that pass, so they all share one context.
     */
    private BizValidateContext bizValidateContext;

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // The list is filled in place, so these fields are loaded onto the data entities that the
        // validators and beginOperationTransaction later read.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("bb_em_tid");
        fieldKeys.add("affaction");
        fieldKeys.add("affrecord");
        fieldKeys.add("bb_em_tid.name");
        fieldKeys.add("applytype");
        fieldKeys.add("contractenddate");
        fieldKeys.add("billstatus");
        fieldKeys.add("jobhis");
        fieldKeys.add("joblevel");
        fieldKeys.add("ba_e_laborreltype");
        fieldKeys.add("ba_e_laborrelstatus");
        // 联系信息tab
        fieldKeys.add("b_effectivedate");
        // 工作信息tab字段
        fieldKeys.add("ba_e_startdate");
        // 行政组织信息分录
        fieldKeys.add("bb_a_startdate");
        fieldKeys.add("bb_po_tid");
        fieldKeys.add("bb_po_position");
        fieldKeys.add("bb_po_adminorg");
        // 离职信息tab
        fieldKeys.add("quitreasondetail");
        fieldKeys.add("lastworkdate");
        fieldKeys.add("whereabouts");
        fieldKeys.add("quittype");

        // The staff admin-org key comes from the bill entity's own properties and is added only
        // when the service returns a non-empty key.
        String staffAdminorgKey = IQuitStaffService.getInstance().getStaffAdminorgKey(billEntityType.getProperties());
        if(!HRStringUtils.isEmpty(staffAdminorgKey)){
            fieldKeys.add(staffAdminorgKey);
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 快速离职 生效 并且是快速变动数据源的增加校验器
        String initDataSource = Optional.ofNullable(args.getDataEntities()).filter(it -> it.length > 0).map(it -> it[0])
                .map(it -> it.getString("initdatasource")).orElse(null);

        // initDataSource comes from the first data entity only; it stays null when the array is
        // null or empty, and then the check below never passes.
        entityNumber = this.billEntityType.getName();
        operateKey = (String) this.operateMeta.get("key");
        operateType = (String) this.operateMeta.get("type");
        // Both conditions must hold: for example key "submit", or a bill whose initdatasource is
        // not the quick-change value, adds no rule validators.
        if("submiteffect".equals(operateKey) && InitDataSourceEnum.QUICK_CHANGE.getValue().equals(initDataSource)) {
            bizValidateContext = new BizValidateContext();
            // Holds the class names of validators already registered. A rule whose validator class
            // is already present is skipped, and so is a second rule that maps to the same class.
            Set<String> validateSet = args.getValidators().stream().map(it -> it.getClass().getName()).collect(Collectors.toSet());
            getBizRuleList().forEach(bizruleBaseValidator -> {
                if(validateSet.contains(bizruleBaseValidator.getClass().getName())) return;
                args.addValidator(bizruleBaseValidator);
                validateSet.add(bizruleBaseValidator.getClass().getName());
            });

            LOGGER.info("entityNumber={} and applyOperation={}, validators is ={}", entityNumber, operateKey, args.getValidators());
        }
    }

    /**
     * Builds one validator per bound business rule of entityNumber, using the shared
     * bizValidateContext; relies on both fields being set by onAddValidators first.
     */
    private List<AbstractHRBizRuleBaseValidator> getBizRuleList() {
        // 获取关联的业务规则
        List<AbstractHRBizRuleBaseValidator> bizValidateList = new ArrayList<>();
        Map<Object, DynamicObject> bizRuleMap = ValidateBizRuleService.getBizRuleList(entityNumber);
        bizRuleMap.forEach((pkId, bizRuleDy) -> {
            String applyOperation = bizRuleDy.getString("applyoperation");
            // Rules with no applyoperation are ignored rather than treated as an error.
            if(StringUtils.isEmpty(applyOperation)) return;
            // 跳过单据级的提交生效校验
            if("sumbiteffect_bill".equals(applyOperation)) return;
            DynamicObject bizRuleLibrary = bizRuleDy.getDynamicObject("bizrulelibrary");
            // A rule with no linked rule library is only logged and skipped, so the other rules
            // still get validators.
            if(bizRuleLibrary == null) {
                LOGGER.warn("bizRuleLibrary is empty, bizRule number is{}", bizRuleDy.getString("number"));
                return;
            }
            // 控制数据一致性
            if(!this.entityNumber.equals(bizRuleLibrary.getString("entity.id"))) {
                // A single mismatched rule throws and aborts adding validators for the whole
                // operation, naming both the rule and the library.
                throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”的实体与绑定的“%2$s”的实体不一致，校验不生效，请修改。",
                        "CommonValidatorOperationAction_0", "bos-ext-hr"), bizRuleDy.getString("name"), bizRuleLibrary.getString("name")));
            }
            // validateindex from the rule is passed on to the factory together with the library
            // and the shared context.
            bizValidateList.add(BizValidateFactory.getBizValidate(bizValidateContext, bizRuleLibrary, bizRuleDy.getInt("validateindex")));
        });
        return bizValidateList;
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        IQuitApplyService applyService = IQuitApplyService.getInstance();
        //设置默认值
        applyService.setDefaultValue(dataEntities);
        // Status and apply type are forced after setDefaultValue, so they override whatever
        // defaults it set, and later calls see bills already marked as quick.
        for(DynamicObject dataEntity : dataEntities) {
            //快速单据直接设置单据状态和申请类型
            dataEntity.set("billstatus", "C");
            dataEntity.set("applytype", QuitApplyTypeEnum.QUICK.getName());
        }
        ApplyUtils.addTerminationInfo(dataEntities);
        // A KDBizException whose code is "hrmp.haos.wrongParams" becomes the parameter-error
        // message. Any other code keeps its code but gets the generic staffing message. Both keep
        // the original exception as the cause.
        try {
            IQuitStaffService.getInstance().staffPreOccupy(dataEntities);
        } catch (KDBizException exception) {
            LOGGER.error(exception);
            ErrorCode errorCode = exception.getErrorCode();
            String code = errorCode.getCode();
            if (HRStringUtils.equals(code, "hrmp.haos.wrongParams")) {
                throw new KDBizException(exception, new ErrorCode(code,
                        ResManager.loadKDString("编制调用参数错误。", "QuitApplySubmitOp_0", "hr-htm-opplugin")));
            } else {
                throw new KDBizException(exception, new ErrorCode(code,
                        ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin")));
            }
        } catch (Exception exception) {
            // Non-business exceptions are only logged; the rethrown exception carries the generic
            // message without the original as its cause.
            LOGGER.error(exception);
            throw new KDBizException(ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin"));
        }
    }
}
