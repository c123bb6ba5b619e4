/*
 * Immutable holder of one account message; only the picture, content, title and issue time can be
 * read back, while the id, add time and view flag are only stored.
 */
package com.valvato.app.rosegal.bean.account;

/**
 * One entry of the account message list (app_users_msg). Times are Unix seconds as text.
 */
public class AccountMessage {

    private String picture;

    private String content;

    private String id;

    private String title;

    private String addTime;

    private String issueTime;

    private String isView;

    /**
     * Seven string arguments in field order; a swapped pair compiles without error.
     */
    public AccountMessage(String picture, String content, String id, String title,
                          String addTime, String issueTime, String isView) {
        this.picture = picture;
        this.content = content;
        this.id = id;
        this.title = title;
        this.addTime = addTime;
        this.issueTime = issueTime;
        this.isView = isView;
    }

    public String getPicture() {
        return picture;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getIssueTime() {
        return issueTime;
    }
}
