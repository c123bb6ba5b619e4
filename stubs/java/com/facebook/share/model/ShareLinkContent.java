// Stand-in for the Facebook SDK's ShareLinkContent: nothing is shared, so nothing is kept.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {

    public static final class Builder {
        public Builder setContentTitle(String contentTitle) {
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        /**
         * The SDK's content returns these from getters; this has none.
         */
        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
