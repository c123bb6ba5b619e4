/*
 * Two attachment kinds, photo and video, as plain constants with no extra data.
 */
package com.valvato.app.rosegal.constants;

/**
 * What the review screen lets the user attach.
 */
public enum UploadType {
    UPLOAD_PHOTO, UPLOAD_VIDEO
}
