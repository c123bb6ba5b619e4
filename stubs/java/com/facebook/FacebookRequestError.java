// Stand-in for the Facebook SDK's FacebookRequestError (the type GraphResponse.getError returns).
package com.facebook;

public final class FacebookRequestError {
}
