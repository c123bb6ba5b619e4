// Stand-in for the Facebook SDK's ShareFeedContent: nothing is shared, so nothing is kept.
package com.facebook.share.internal;

import com.facebook.share.model.ShareContent;

public final class ShareFeedContent extends ShareContent {

    public static final class Builder {
        public Builder setLinkName(String linkName) {
            return this;
        }

        public Builder setLinkCaption(String linkCaption) {
            return this;
        }

        public Builder setPicture(String picture) {
            return this;
        }

        public Builder setLink(String link) {
            return this;
        }

        /**
         * The SDK's content returns these values from getters; this has none.
         */
        public ShareFeedContent build() {
            return new ShareFeedContent();
        }
    }
}
