// Stand-in for Tapjoy's action tracker under its shortened name com.tapjoy.n: accepts the actions and reports nothing.
package com.tapjoy;

public class n {
    private static final n INSTANCE = new n();

    public static n a() {
        return INSTANCE;
    }

    public void a(String actionId) {
    }
}
