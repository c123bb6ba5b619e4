// Stand-in for LeanCloud's AVQuery: searches the objects saved in this process's memory.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public class AVQuery<T extends AVObject> {
    private final String className;
    private final Map<String, Object> conditions = new HashMap<String, Object>();

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public void getFirstInBackground(GetCallback<T> callback) {
        T first = null;
        synchronized (AVObject.saved) {
            for (AVObject object : AVObject.saved) {
                if (first == null && className.equals(object.className)
                        && object.data.entrySet().containsAll(conditions.entrySet())) {
                    first = (T) object;
                }
            }
        }
        // Calls back at once on the calling thread, whereas LeanCloud's query runs in the
        // background.
        callback.done(first, null);
    }
}
