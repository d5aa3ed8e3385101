// Stand-in for the host platform: base of the validators the operation engine runs before an operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {

    private ValidateContext validateContext;
    private OperateOption option;
    private ExtendedDataEntity[] dataEntities;
    private final List<OperateErrorInfo> validateResult = new ArrayList<>();

    /** Called by the operation engine before preparePropertys and validate. */
    public void initialize(ValidateContext validateContext, OperateOption option, ExtendedDataEntity[] dataEntities) {
        this.validateContext = validateContext;
        this.option = option;
        this.dataEntities = dataEntities;
    }

    /** Fields the validator reads; every field is always loaded here, so the set only gathers names. */
    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.FatalError);
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Warning);
    }

    /** A fatal or error message takes the bill out of the operation. */
    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        validateResult.add(new OperateErrorInfo(dataEntity.getDataEntity().getPkValue(), message, level));
        if (level != ErrorLevel.Warning) {
            dataEntity.markRemoved();
        }
    }

    /** The messages this validator added. */
    public List<OperateErrorInfo> getValidateResult() {
        return validateResult;
    }
}
