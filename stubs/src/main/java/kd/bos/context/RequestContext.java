// Stand-in for the host platform: the context of the current request, here one for the whole process.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    private volatile long currUserId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    /** Set by whoever plays the host (the example, tests). */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
