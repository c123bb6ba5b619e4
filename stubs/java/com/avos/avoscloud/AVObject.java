// Stand-in for LeanCloud's AVObject: saving keeps the object in this process's memory, where AVQuery finds it.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVObject {
    static final List<AVObject> saved = new ArrayList<AVObject>();

    final String className;
    final Map<String, Object> data = new HashMap<String, Object>();
    private String objectId;
    private Date createdAt;
    private Date updatedAt;

    AVObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void saveInBackground(SaveCallback callback) {
        // Saves and calls back at once on the calling thread, whereas LeanCloud's saveInBackground
        // saves on a background thread.
        save();
        callback.done(null);
    }

    void save() {
        synchronized (saved) {
            updatedAt = new Date();
            if (objectId == null) {
                objectId = UUID.randomUUID().toString();
                createdAt = updatedAt;
                saved.add(this);
            }
        }
    }
}
