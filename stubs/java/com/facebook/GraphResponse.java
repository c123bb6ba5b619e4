// Stand-in for the Facebook SDK's GraphResponse: a successful answer.
package com.facebook;

public class GraphResponse {

    public FacebookRequestError getError() {
        return null;
    }
}
