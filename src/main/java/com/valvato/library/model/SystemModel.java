/*
 * BaseHttpRequest subclass that adds nothing; the no-argument constructor passes its simple class
 * name as the tag.
 */
package com.valvato.library.model;

import com.valvato.library.BaseHttpRequest;

public class SystemModel extends BaseHttpRequest {

    public SystemModel() {
        this(SystemModel.class.getSimpleName());
    }

    protected SystemModel(String tag) {
        super(tag);
    }
}
