// Stand-in for the Pinterest SDK's PinItButton: a click starts a pin that doesn't complete, since pinning is not available here.
package com.pinterest.pinit;

import android.content.Context;
import android.widget.ImageView;

public class PinItButton extends ImageView {
    private PinItListener listener;

    public PinItButton(Context context) {
        super(context);
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void setPartnerId(String partnerId) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setDescription(String description) {
    }

    public void setListener(PinItListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        if (listener != null) {
            listener.onStart();
            listener.onComplete(false);
        }
        return super.performClick();
    }
}
