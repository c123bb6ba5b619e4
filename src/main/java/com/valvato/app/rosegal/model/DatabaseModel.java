/*
 * Passes the string "DatabaseModel" to the BaseHttpRequest constructor and adds nothing else.
 */
package com.valvato.app.rosegal.model;

import com.valvato.library.BaseHttpRequest;

public final class DatabaseModel extends BaseHttpRequest {
    public DatabaseModel() {
        super("DatabaseModel");
    }
}
