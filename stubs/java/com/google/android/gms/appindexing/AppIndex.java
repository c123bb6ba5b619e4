// Stand-in for Google app indexing (not available here): accepts the calls and indexes nothing.
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public final class AppIndex {
    public static final Api<Void> APP_INDEX_API = new Api<Void>();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    /**
     * The library's methods return a PendingResult of Status; these return nothing.
     */
    public static final class AppIndexApi {
        public void start(GoogleApiClient client, Action action) {
        }

        public void end(GoogleApiClient client, Action action) {
        }

        public void view(GoogleApiClient client, Activity activity, Uri appUri, String title, Uri webUrl, List<?> outLinks) {
        }

        public void viewEnd(GoogleApiClient client, Activity activity, Uri appUri) {
        }
    }
}
