// Stand-in for the host platform: base of the validators built from business rules.
package kd.hr.hbp.business.bizrule.validate.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractHRBizRuleBaseValidator extends AbstractValidator {
    private BizValidateContext bizValidateContext;
    private DynamicObject bizRuleLibrary;
    private int validateIndex;

    void init(BizValidateContext bizValidateContext, DynamicObject bizRuleLibrary, int validateIndex) {
        this.bizValidateContext = bizValidateContext;
        this.bizRuleLibrary = bizRuleLibrary;
        this.validateIndex = validateIndex;
    }

    public BizValidateContext getBizValidateContext() {
        return bizValidateContext;
    }

    /**
     * The rule library (hbp_bizrulelibrary) this validator checks.
     */
    public DynamicObject getBizRuleLibrary() {
        return bizRuleLibrary;
    }

    public int getValidateIndex() {
        return validateIndex;
    }
}
