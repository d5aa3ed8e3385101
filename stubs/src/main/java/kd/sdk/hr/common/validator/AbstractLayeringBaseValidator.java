// Stand-in for the host platform: base of the layered (per operation step) validators of the HR apps.
package kd.sdk.hr.common.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractLayeringBaseValidator extends AbstractValidator {
}
