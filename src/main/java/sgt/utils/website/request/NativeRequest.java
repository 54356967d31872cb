package sgt.utils.website.request;

/**
 * Base for requests whose results go either to a Java listener or to native code.
 */
public abstract class NativeRequest {

    private boolean isNative = false;

    protected NativeRequest(boolean isNative) {
        this.isNative = isNative;
    }

    /**
     * Hands the result to native code or to the Java listener.
     */
    protected final void notifyListener() {
        // isNative is fixed at construction. In native mode any Throwable is printed and
        // swallowed, so it never reaches the network callback that called notifyListener.
        if(isNative) {
            try {
                responseNative();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        else {
            parserAndTellListener();
        }
    }

    private native void responseNative();

    protected abstract void parserAndTellListener();

}
