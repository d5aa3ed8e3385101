// Stand-in for the host platform: base of the validators built from business rules.
package kd.hr.hbp.business.bizrule.validate.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractHRBizRuleBaseValidator extends AbstractValidator {
    private DynamicObject bizRuleLibrary;

    void init(DynamicObject bizRuleLibrary) {
        this.bizRuleLibrary = bizRuleLibrary;
    }

    /**
     * The rule library (hbp_bizrulelibrary) this validator checks.
     */
    public DynamicObject getBizRuleLibrary() {
        return bizRuleLibrary;
    }
}
