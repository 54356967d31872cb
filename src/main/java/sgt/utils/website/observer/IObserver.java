/*
 * Contract for every observer here: it names the API it targets, supplies an optional query bundle
 * and accepts response bundles through dispatch.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

public interface IObserver
{
    String getApiName();
    void dispatch(Bundle bundle);
    Bundle createBundle();
}
