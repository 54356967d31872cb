/*
 * Checks ModelHelper storage across a reload by getLoadedModel. environmentDomain keeps its value,
 * while networkState is held in memory only and reads 0 after the reload. A key set with setInt
 * and read with getLong gives -1.
 */
package sgt.utils.website.model;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalModelTest {
    @Test
    public void persistedKeysSurviveAReloadAndMemoryKeysFallBack() {
        ModelHelper.getModel(RuntimeEnvironment.getApplication());
        ModelHelper.setInt(GlobalModel.CacheSettings.environmentDomain, 3);
        ModelHelper.setInt(GlobalModel.CacheSettings.networkState, 5);

        // Reloads the model from storage, dropping values that were only in memory.
        ModelHelper.getLoadedModel();

        assertEquals(3, ModelHelper.getInt(GlobalModel.CacheSettings.environmentDomain));
        assertEquals(0, ModelHelper.getInt(GlobalModel.CacheSettings.networkState));
        // a value is read with the getter of the type it was put with; another getter gives -1
        ModelHelper.setInt(GlobalModel.CacheSettings.networkState, 7);
        assertEquals(-1, ModelHelper.getLong(GlobalModel.CacheSettings.networkState));
    }
}
