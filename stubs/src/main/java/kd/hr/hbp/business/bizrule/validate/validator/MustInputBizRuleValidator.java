// Stand-in for the host platform: rule validator requiring the rule library's field (fieldkey) to be filled.
package kd.hr.hbp.business.bizrule.validate.validator;

import java.math.BigDecimal;

import kd.bos.entity.ExtendedDataEntity;

public class MustInputBizRuleValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public void validate() {
        String fieldKey = getBizRuleLibrary().getString("fieldkey");
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            Object value = dataEntity.getDataEntity().get(fieldKey);
            boolean empty = value == null || "".equals(value)
                    || value instanceof Number && new BigDecimal(value.toString()).signum() == 0;
            if (empty) {
                addErrorMessage(dataEntity, String.format("%s：“%s”必须填写。", getBizRuleLibrary().getString("name"), fieldKey));
            }
        }
    }
}
