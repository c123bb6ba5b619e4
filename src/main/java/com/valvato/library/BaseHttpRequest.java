/*
 * Gives request participants a TagLogger tag by passing it up unchanged, and adds nothing else.
 */
package com.valvato.library;

import android.support.annotation.NonNull;

import com.valvato.library.util.base.TagLogger;

/**
 * Base of the models, presenters and callbacks that take part in requests.
 */
public class BaseHttpRequest extends TagLogger {

    /**
     * Protected, so only subclasses create instances.
     */
    protected BaseHttpRequest(@NonNull String tag) {
        super(tag);
    }
}
