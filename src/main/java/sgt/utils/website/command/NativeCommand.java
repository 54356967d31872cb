/*
 * Routes a command's result either to native code over JNI or to the Java parserAndTellListener,
 * with the choice fixed at construction.
 */
package sgt.utils.website.command;

/**
 * 透過此命令，將操作結果通知native或listener。
 * <p/>
 * 繼承此類別後，在得到結果後，呼叫{@link #notifyResult()}即可，
 * 內部將根據{@link #useNative}的值，執行{@link #parserAndTellListener()}
 * 或透過JNI呼叫native code。
 */
public abstract class NativeCommand {

    private boolean useNative;

    protected NativeCommand(boolean useNative) {
        this.useNative = useNative;
    }

    /**
     * 子類別取得結果後呼叫此method來通知listener或native
     */
    protected final void notifyResult() {
        if (useNative) {
            // Any Throwable from the JNI call, such as UnsatisfiedLinkError when no native
            // implementation is bound, is printed and not rethrown to the caller.
            try {
                responseNative();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            parserAndTellListener();
        }
    }

    /**
     * 透過JNI通知native。
     */
    private native void responseNative();

    /**
     * 解析結果，並呼叫適當的callback。
     */
    protected abstract void parserAndTellListener();
}
