/*
 * Looks up subjects by name to add or remove observers and to pass change notices, after init has
 * registered them.
 */
package sgt.utils.website.internal;

import android.os.Bundle;

import sgt.utils.website.observer.IObserver;

public interface SubjectManager {
    /**
    在Subject需要做第一次初始化的時候呼叫. 會把各Subject加進SubjectManager.
    */
    void init();
    void notifySubject(String subjectName, Bundle arguments);
    void addObserver(String subjectName, IObserver observer, Bundle arguments);
    void removeObserver(String subjectName, IObserver observer, Bundle arguments);
}
