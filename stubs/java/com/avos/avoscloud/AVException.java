// Stand-in for LeanCloud's AVException.
package com.avos.avoscloud;

public class AVException extends Exception {
    public AVException(int code, String message) {
        // The code is dropped here, whereas LeanCloud's AVException keeps it for getCode.
        super(message);
    }
}
