// Stand-in for AdWords conversion tracking: the referrer is not reported.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;

public class AdWordsConversionReporter {

    public static void registerReferrer(Context context, Uri uri) {
    }
}
