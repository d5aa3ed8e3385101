// Stand-in for the host platform: base of import row validators.
package kd.hr.impt.core.validate;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;

public abstract class AbstractValidateHandler {

    /**
     * When the validator runs; rows it removes from the list are not imported.
     */
    public abstract ValidatorOrderEnum setValidatorRole();

    public abstract void validate(List<ImportBillData> rowdatas, ImportLog logger);
}
