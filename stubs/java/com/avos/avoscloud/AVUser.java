// Stand-in for LeanCloud's AVUser: users exist only once signed up in this process (no account by default); kept in memory.
package com.avos.avoscloud;

public class AVUser extends AVObject {
    private static AVUser currentUser;

    public AVUser() {
        super("_User");
    }

    public static AVUser getCurrentUser() {
        return currentUser;
    }

    public static void logOut() {
        currentUser = null;
    }

    public String getUsername() {
        return (String) data.get("username");
    }

    public String getEmail() {
        return (String) data.get("email");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public void signUpInBackground(SignUpCallback callback) {
        AVException error = null;
        synchronized (saved) {
            for (AVObject object : saved) {
                if (!className.equals(object.className)) {
                    continue;
                }
                if (getUsername() != null && getUsername().equals(object.data.get("username"))) {
                    error = new AVException(202, "{\"code\":202,\"error\":\"Username has already been taken.\"}");
                } else if (getEmail() != null && getEmail().equals(object.data.get("email"))) {
                    error = new AVException(203, "{\"code\":203,\"error\":\"The email address has already been taken.\"}");
                }
            }
            if (error == null) {
                save();
                currentUser = this;
            }
        }
        // Signing up finishes and calls back on the calling thread, whereas LeanCloud's sign-up
        // runs in the background.
        callback.done(error);
    }

    public static void logInInBackground(String username, String password, LogInCallback<AVUser> callback) {
        AVUser found = null;
        synchronized (saved) {
            for (AVObject object : saved) {
                if (object instanceof AVUser && username.equals(object.data.get("username"))
                        && password.equals(object.data.get("password"))) {
                    found = (AVUser) object;
                    currentUser = found;
                }
            }
        }
        // Any failure gives code 211 here, a wrong password included, whereas LeanCloud answers
        // 210 for a username and password that don't match.
        callback.done(found, found == null ? new AVException(211, "Could not find user") : null);
    }
}
