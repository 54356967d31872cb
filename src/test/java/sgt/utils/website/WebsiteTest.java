/*
 * Checks three things about a value set on WebsiteFacade. It reads back as set, it is stored in
 * the model's urls entry as a JSON object keyed by the flag written in decimal, and an unset flag
 * reads as null.
 */
package sgt.utils.website;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
    @Before
    public void setUp() throws Exception {
        ModelHelper.getModel(RuntimeEnvironment.getApplication());
        Website.init(true, RuntimeEnvironment.getApplication());
    }

    @Test
    public void valuesAreKeptAsJsonUnderTheFlagInDecimal() throws Exception {
        WebsiteFacade website = WebsiteFacade.getInstance();
        website.setValue(12, "http://cdn.example/");

        assertEquals("http://cdn.example/", website.getValue(12));
        // Reloads the model, so the JSON read on the next line is what was stored and not only
        // what was kept in memory.
        ModelHelper.getLoadedModel();
        assertEquals("http://cdn.example/", new JSONObject(ModelHelper.getString(GlobalModel.Website.urls)).getString("12"));
        assertNull(website.getValue(9876));
    }
}
