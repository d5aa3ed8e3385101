/*
 * Checks the license count for the quit handle entity against the number of entities in the batch.
 * When the helper reports the FORBIDDEN prompt type, the helper's message is added to every entity
 * as a fatal error.
 */
package kd.hr.htm.opplugin.validate.layering.revoke;

import java.util.Arrays;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;

/**
 * 单据许可数量校验器
 */
@Deprecated
public class LicenseValidator extends AbstractQuitLayeringBaseValidator {

    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities.length < 1) {
            return;
        }
        Map<String, String> verifyCertCountResult = HRCertCommonHelper.verifyCertCount("1WTT6K3V3TD/", "htm_quithandle",
                dataEntities.length);
        // Any other info type returned by the helper adds no message here.
        if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertCountResult.get("infoType"))) {

            Arrays.stream(dataEntities).forEach(dataEntity -> addFatalErrorMessage(dataEntity,
                    verifyCertCountResult.get("message")));
        }
    }

}
