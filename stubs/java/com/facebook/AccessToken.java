// Stand-in for the Facebook SDK's AccessToken: carries the /me data of the account a test signed in.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    final JSONObject me;

    public AccessToken(JSONObject me) {
        this.me = me;
    }
}
