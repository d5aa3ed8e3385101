// Stand-in for the host platform: import event before the validators are set up.
package kd.hr.impt.common.plugin;

import java.util.EnumMap;
import java.util.Map;

import kd.hr.impt.common.dto.ImportContext;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * Keeps the import context and one validator per slot; setting a slot again replaces it.
 */
public class BeforeInitValidatorEventArgs {
    private final ImportContext context;
    private final Map<ValidatorEnum, AbstractValidateHandler> validators = new EnumMap<>(ValidatorEnum.class);

    public BeforeInitValidatorEventArgs(ImportContext context) {
        this.context = context;
    }

    public ImportContext getContext() {
        return context;
    }

    public void setValidator(ValidatorEnum slot, AbstractValidateHandler validator) {
        validators.put(slot, validator);
    }

    public AbstractValidateHandler getValidator(ValidatorEnum slot) {
        return validators.get(slot);
    }
}
