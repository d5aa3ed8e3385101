// Stand-in for the host platform: distributed-transaction entry, run in process.
package kd.bos.kdtx.sdk.session;

import kd.bos.kdtx.common.exception.KdtxException;
import kd.bos.kdtx.common.exception.TCCTryException;

public final class KdtxSession {
    /**
     * Runs the try phase of a business action; a failure reaches the caller as TCCTryException
     * caused by KdtxException caused by the original exception.
     */
    public static void tccTry(String bizName, Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            throw new TCCTryException(new KdtxException(e));
        }
    }
}
