// Stand-in for the host platform: the operation engine running an operation's plug-ins and validators on bills.
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityOperation;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.sdk.hr.hpfs.utils.ChgRecordOpHelper;

/**
 * Runs the operation registered under the key on the bills' entity: plug-ins are created and told the entity, the
 * operation key and type and the option; onPreparePropertys; onAddValidators (the registered validators are already
 * in the list); every validator runs on every bill, then bills with a fatal or error message, or taken out through
 * HPFSLayeringServiceHelper.removeIds, are dropped; beforeExecuteOperationTransaction (a cancel stops here); the
 * type's state change (submit B, unsubmit A, audit C); beginOperationTransaction; the type's store (every type but
 * donothing saves the bills); endOperationTransaction; the change records held in ChgRecordOpHelper saved and
 * cleared (the transaction ends here); workflow (submit starts an instance per bill still at B, audit and unsubmit end it);
 * afterExecuteOperationTransaction. An exception ends the call as failed with its message; the store is put back as
 * it was at the start when the exception comes before the transaction ended.
 */
public class OperationServiceImpl {

    private static final Log LOGGER = LogFactory.getLog(OperationServiceImpl.class);

    /** The bill status each operation type sets; other types change none. */
    private static final Map<String, String> STATUS_BY_TYPE = new HashMap<>();

    static {
        STATUS_BY_TYPE.put("submit", "B");
        STATUS_BY_TYPE.put("unsubmit", "A");
        STATUS_BY_TYPE.put("audit", "C");
    }

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] bills, OperateOption option) {
        OperationResult result = new OperationResult();
        MainEntityType billType = bills[0].getDataEntityType();
        EntityOperation operation = billType.getOperation(operationKey);
        Object snapshot = MemoryStore.snapshot();
        boolean committed = false;
        try {
            Map<String, Object> operateMeta = new HashMap<>();
            operateMeta.put("key", operationKey);
            operateMeta.put("type", operation.getType());
            List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
            for (String className : operation.getPlugins()) {
                AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) newInstance(className);
                plugin.initialize(billType, operateMeta, option);
                plugins.add(plugin);
            }
            PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.onPreparePropertys(prepareArgs);
            }

            List<AbstractValidator> validators = new ArrayList<>();
            for (String className : operation.getValidators()) {
                validators.add((AbstractValidator) newInstance(className));
            }
            AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs(bills, validators);
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.onAddValidators(validatorArgs);
            }
            DynamicObject[] dataEntities = validate(billType, bills, validators, option, result);
            if (dataEntities.length == 0) {
                return finish(result);
            }

            BeforeOperationArgs beforeArgs = new BeforeOperationArgs(dataEntities);
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.beforeExecuteOperationTransaction(beforeArgs);
            }
            if (beforeArgs.isCancel()) {
                result.setSuccess(false);
                result.setMessage("操作已取消。");
                return result;
            }
            String status = STATUS_BY_TYPE.get(operation.getType());
            if (status != null && billType.getAllFields().containsKey("billstatus")) {
                for (DynamicObject bill : dataEntities) {
                    bill.set("billstatus", status);
                }
            }
            BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(dataEntities);
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.beginOperationTransaction(beginArgs);
            }
            if (!"donothing".equals(operation.getType())) {
                MemoryStore.save(dataEntities);
            }
            EndOperationTransactionArgs endArgs = new EndOperationTransactionArgs(dataEntities);
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.endOperationTransaction(endArgs);
            }
            Map<Long, DynamicObject> chgRecords = ChgRecordOpHelper.getChgRecords();
            if (!chgRecords.isEmpty()) {
                MemoryStore.save(chgRecords.values().toArray(new DynamicObject[0]));
            }
            ChgRecordOpHelper.setChgRecords(null);
            committed = true;

            for (DynamicObject bill : dataEntities) {
                String businessKey = String.valueOf(bill.getPkValue());
                if ("submit".equals(operation.getType()) && "B".equals(bill.getString("billstatus"))) {
                    WorkflowServiceHelper.startProcessInstance(businessKey);
                } else if ("audit".equals(operation.getType()) || "unsubmit".equals(operation.getType())) {
                    WorkflowServiceHelper.endProcessInstance(businessKey);
                }
            }
            AfterOperationArgs afterArgs = new AfterOperationArgs(dataEntities);
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.afterExecuteOperationTransaction(afterArgs);
            }
            for (DynamicObject bill : dataEntities) {
                result.getSuccessPkIds().add(bill.getPkValue());
            }
            return finish(result);
        } catch (Exception e) {
            LOGGER.error("Operation " + operationKey + " on " + billType.getName() + " failed", e);
            if (!committed) {
                MemoryStore.restore(snapshot);
                ChgRecordOpHelper.setChgRecords(null);
            }
            result.getSuccessPkIds().clear();
            result.setSuccess(false);
            result.setMessage(e.getMessage() != null ? e.getMessage() : e.toString());
            return result;
        }
    }

    /** Runs every validator on every bill, keeps their messages and returns the bills not taken out. */
    private static DynamicObject[] validate(MainEntityType billType, DynamicObject[] bills, List<AbstractValidator> validators,
                                            OperateOption option, OperationResult result) {
        ExtendedDataEntity[] extended = new ExtendedDataEntity[bills.length];
        for (int i = 0; i < bills.length; i++) {
            extended[i] = new ExtendedDataEntity(bills[i]);
        }
        ValidateContext context = new ValidateContext(billType);
        for (AbstractValidator validator : validators) {
            validator.initialize(context, option, extended.clone());
            validator.preparePropertys();
            validator.validate();
            result.getAllErrorOrValidateInfo().addAll(validator.getValidateResult());
        }
        List<DynamicObject> kept = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : extended) {
            if (!dataEntity.isRemoved()) {
                kept.add(dataEntity.getDataEntity());
            }
        }
        return kept.toArray(new DynamicObject[0]);
    }

    /** Success unless a fatal or error message was given; the message lists those messages. */
    private static OperationResult finish(OperationResult result) {
        Set<String> errors = new LinkedHashSet<>();
        for (OperateErrorInfo info : result.getAllErrorOrValidateInfo()) {
            if (info.getLevel() != ErrorLevel.Warning) {
                errors.add(info.getMessage());
            }
        }
        result.setSuccess(errors.isEmpty());
        if (!errors.isEmpty()) {
            result.setMessage(String.join("\n", errors));
        }
        return result;
    }

    private static Object newInstance(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
