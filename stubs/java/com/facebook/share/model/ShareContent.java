// Stand-in for the Facebook SDK's ShareContent (the type ShareDialog takes).
package com.facebook.share.model;

public abstract class ShareContent {
}
