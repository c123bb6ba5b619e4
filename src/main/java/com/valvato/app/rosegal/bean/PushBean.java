/*
 * Holds one user's push preferences as strings, together with a row id and creation and update
 * times taken from the table row; only the user, the email and the two preference fields can be
 * read back.
 */
package com.valvato.app.rosegal.bean;

/**
 * One row of the push settings table: which pushes (order messages, promotions) a user gets,
 * "YES" or "NO".
 */
public class PushBean {

    private long id;

    private String userId;

    private String email;

    /**
     * The choice is kept as the text itself, so callers compare strings rather than a boolean.
     */
    private String orderMessages;

    private String promotions;

    /**
     * Timestamps are kept as text exactly as given; nothing here parses them.
     */
    private String createDateTime;

    private String updateDateTime;

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOrderMessages() {
        return orderMessages;
    }

    public void setOrderMessages(String orderMessages) {
        this.orderMessages = orderMessages;
    }

    public String getPromotions() {
        return promotions;
    }

    public void setPromotions(String promotions) {
        this.promotions = promotions;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }
}
