// Stand-in for the host platform: the level of a validation message.
package kd.bos.entity.validate;

/** FatalError and Error take the bill out of the operation; a Warning is only reported. */
public enum ErrorLevel {
    FatalError,
    Error,
    Warning
}
