// Stand-in for LeanCloud's SignUpCallback.
package com.avos.avoscloud;

public abstract class SignUpCallback {

    public abstract void done(AVException e);
}
