// Stand-in for the host platform: what the rule validators of one operation share.
package kd.hr.hbp.business.bizrule.validate.validator;

public class BizValidateContext {
}
