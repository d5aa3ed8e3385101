// Stand-in for the host platform: whether an import validator runs before or after the import's own checks.
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    BEFORE,
    AFTER
}
