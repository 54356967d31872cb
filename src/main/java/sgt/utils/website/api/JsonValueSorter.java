/*
 * Returns every value of a JSON object as a string, ordered by the natural String order of their
 * keys. The output order therefore does not depend on the object's own key order.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonValueSorter {

    public static final List<String> sortedValues(JSONObject obj) throws JSONException {
        List<String> list = new ArrayList<String>();
        Iterator<String> iterator = obj.keys();

        List<String> keyList = new ArrayList<String>();
        while (iterator.hasNext()) {
            keyList.add(iterator.next());
        }  //以上3行取得JSONObject使用key排序

        // compareTo orders by UTF-16 code unit, so uppercase sorts first. For example, "Amount"
        // comes before "amount", and "B" comes before "a".
        Collections.sort(keyList, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return compareKeys(a, b);
            }

            public int compareKeys(String key1, String key2) {
                return key1.compareTo(key2);
            }
        });  //以上排序

        for (int keyIndex = 0; keyIndex < keyList.size(); keyIndex++) {
            String key = keyList.get(keyIndex);
            // Only values are returned and the keys are dropped. A position in the list has
            // meaning only given the sorted key order.
            list.add(obj.getString(key));
        }

        return list;
    }

}
