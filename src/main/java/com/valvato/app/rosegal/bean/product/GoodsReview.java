/*
 * Holds one review as text fields set once through the constructor; only the like flag and like
 * count can change later, through their setters. Counts and the like flag stay strings exactly as
 * given, so any arithmetic on them needs parsing first. The Drawable travels with the review, so
 * each review can carry its own placeholder.
 */
package com.valvato.app.rosegal.bean.product;

import android.graphics.drawable.Drawable;

/**
 * One review of get_goods_review. pic, video, user and image_size stay JSON texts; the screen
 * parses them when it shows the review.
 */
public class GoodsReview {

    private String curPage;

    private String totalPage;

    private String nickname;

    private String subject;

    private String content;

    private String date;

    private String goodsId;

    private String reviewId;

    private String isLike;

    private String replyNum;

    private String likeNum;

    private String pic;

    private String video;

    private String user;

    private String imageSize;

    /**
     * Shown while the review's pictures load.
     */
    private Drawable placeholder;

    /**
     * All arguments except the Drawable are positional Strings, so swapping two of them still
     * compiles; the order must match the fields the caller means to fill.
     */
    public GoodsReview(String curPage, String totalPage, String nickname, String subject,
                       String content, String date, String goodsId, String reviewId,
                       String isLike, String replyNum, String likeNum, String pic, String video,
                       String user, String imageSize, Drawable placeholder) {
        this.curPage = curPage;
        this.totalPage = totalPage;
        this.nickname = nickname;
        this.subject = subject;
        this.content = content;
        this.date = date;
        this.goodsId = goodsId;
        this.reviewId = reviewId;
        this.isLike = isLike;
        this.replyNum = replyNum;
        this.likeNum = likeNum;
        this.pic = pic;
        this.video = video;
        this.user = user;
        this.imageSize = imageSize;
        this.placeholder = placeholder;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getReviewId() {
        return reviewId;
    }

    public String getIsLike() {
        return isLike;
    }

    /**
     * isLike and likeNum are the only fields a review can change after construction; everything
     * else is fixed by the constructor.
     */
    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getPic() {
        return pic;
    }

    public String getVideo() {
        return video;
    }

    public String getUser() {
        return user;
    }

    public String getImageSize() {
        return imageSize;
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }
}
