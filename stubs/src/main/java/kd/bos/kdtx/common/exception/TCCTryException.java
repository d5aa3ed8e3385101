// Stand-in for the host platform: failure of the try phase of a distributed transaction.
package kd.bos.kdtx.common.exception;

public class TCCTryException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TCCTryException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
