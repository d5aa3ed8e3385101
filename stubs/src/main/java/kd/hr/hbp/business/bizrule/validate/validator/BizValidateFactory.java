// Stand-in for the host platform: builds the validator of a business rule from its rule library.
package kd.hr.hbp.business.bizrule.validate.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

public final class BizValidateFactory {
    /**
     * A new validator of the library's validatorclass (a subclass of
     * AbstractHRBizRuleBaseValidator with a public no-argument constructor).
     */
    public static AbstractHRBizRuleBaseValidator getBizValidate(BizValidateContext context, DynamicObject bizRuleLibrary,
            int validateIndex) {
        String className = bizRuleLibrary.getString("validatorclass");
        AbstractHRBizRuleBaseValidator validator;
        try {
            validator = (AbstractHRBizRuleBaseValidator) Class.forName(className).newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new KDBizException(String.format("规则库“%s”的校验类“%s”不可用。", bizRuleLibrary.getString("name"), className));
        }
        validator.init(bizRuleLibrary);
        return validator;
    }
}
