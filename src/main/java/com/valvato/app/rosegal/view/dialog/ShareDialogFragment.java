/*
 * Presents a share sheet with Pinterest, Facebook, Twitter and clipboard entries, all driven by
 * strings passed in through the fragment arguments. ShareDialogBuilder writes those strings into a
 * Bundle under fixed keys, and the private getters read them back under the same keys. A tap is
 * routed by onClick to one share path and then, if all three analytics strings are present, logged
 * as an event. Facebook results come back through onActivityResult into a CallbackManager, which
 * calls the registered callback to toast, dismiss and notify a ShareResultListener. Twitter first
 * downloads the image on a background task and then sends it straight to the Twitter activity.
 */
package com.valvato.app.rosegal.view.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.c.log.Logger;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.library.util.ResourceUtil;
import com.valvato.library.util.StringUtils;
import com.valvato.library.util.ToastUtils;
import com.valvato.library.view.dialog.base.BaseDialogBuilder;
import com.valvato.library.view.dialog.base.BaseDialogFragment;
import com.lib.nostra13.universalimageloader.utils.StorageUtils;
import com.pinterest.pinit.PinItButton;
import com.pinterest.pinit.PinItListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShareDialogFragment extends BaseDialogFragment
        implements View.OnClickListener {
    private TextView printerestText;
    private TextView facebookText;
    private TextView twitterText;
    private TextView clipboardText;

    /**
     * Host callbacks looked up through findListener; a Facebook error is reported through
     * onShareCancel as well.
     */
    public interface ShareResultListener {
        void onShareSuccess();

        void onShareCancel();
    }

    /**
     * Both are created in initShareDialog when the dialog is built, and are used later by
     * shareOnFacebook and onActivityResult.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    private String getShareTitle() {
        return getArguments().getString("SHARE_TITLE");
    }

    private String getShareContent() {
        return getArguments().getString("SHARE_CONTENT");
    }

    private String getShareImage() {
        return getArguments().getString("SHARE_IMAGE");
    }

    private String getShareUrl() {
        return getArguments().getString("SHARE_URL");
    }

    private String getShareCopyContent() {
        return getArguments().getString("SHARE_COPY_CONTENT");
    }

    private String getEventCategory() {
        return getArguments().getString("EVENT_CATEGORY");
    }

    private String getEventAction() {
        // The key "EVEN_ACTION" must stay identical to the one written by
        // ShareDialogBuilder.prepareArguments, or the action always reads as null.
        return getArguments().getString("EVEN_ACTION");
    }

    private String getEventLabel() {
        return getArguments().getString("EVENT_LABEL");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This must run before any click handler fires, because shareOnFacebook and
        // onActivityResult both use the objects it creates.
        initShareDialog();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_layout, null);
        printerestText = (TextView) view.findViewById(R.id.tv_printerest);
        facebookText = (TextView) view.findViewById(R.id.tv_facebook);
        twitterText = (TextView) view.findViewById(R.id.tv_twitter);
        clipboardText = (TextView) view.findViewById(R.id.tv_clipboard);
        bindClickListeners();
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度为全屏
        // A transparent window background lets the layout's own background show, and MATCH_PARENT
        // width stretches the dialog across the screen.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setAttributes(lp);
        return dialog;
    }

    private void initShareDialog() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // Each outcome toasts and then closes the sheet with dismissAllowingStateLoss, because the
        // callback can arrive after the fragment's state has been saved.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        ToastUtils.showToast(ResourceUtil.getString(R.string.share_to_third_part_app_success));
                        dismissAllowingStateLoss();
                        ShareResultListener listener = findListener(ShareResultListener.class);
                        if (listener != null) {
                            listener.onShareSuccess();
                        }
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.showToast(ResourceUtil.getString(R.string.share_to_third_part_app_cancel));
                        dismissAllowingStateLoss();
                        ShareResultListener listener = findListener(ShareResultListener.class);
                        if (listener != null) {
                            listener.onShareCancel();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        ToastUtils.showToast(ResourceUtil.getString(R.string.tips_failed));
                        Logger.warn("error---share", exception.getMessage());
                        dismissAllowingStateLoss();
                        ShareResultListener listener = findListener(ShareResultListener.class);
                        if (listener != null) {
                            listener.onShareCancel();
                        }
                    }
                }
        );
    }

    private void bindClickListeners() {
        facebookText.setOnClickListener(this);
        printerestText.setOnClickListener(this);
        twitterText.setOnClickListener(this);
        clipboardText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The label keeps its leading space so it can be appended directly, e.g. event label
        // "Detail" plus " Facebook" gives "Detail Facebook"; an unknown view id leaves it empty.
        String label = "";
        switch (view.getId()) {
            case R.id.tv_printerest:
                shareOnPinterest();
                label = " Printerest";
                break;
            case R.id.tv_facebook:
                shareOnFacebook();
                label = " Facebook";
                break;
            case R.id.tv_twitter:
                shareOnTwitter();
                label = " Twitter";
                break;
            case R.id.tv_clipboard:
                copyToClipboard();
                label = " Copy";
                break;
            default:
                break;
        }
        // The event is only sent when category, action and label are all non-blank, and it is sent
        // regardless of whether the share itself went through.
        if (!StringUtils.isBlank(getEventCategory()) && !StringUtils.isBlank(getEventAction()) && !StringUtils.isBlank(getEventLabel())) {
            EcommerceTracker.getInstance().trackEvent(getActivity(), getEventCategory(), getEventAction(), getEventLabel() + label);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result here is what lets the Facebook SDK invoke the callback registered
        // in initShareDialog.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void shareOnFacebook() {
        Logger.verbose("使用Facebook分享商品");
        // Null image and URL are swapped for "" because Uri.parse needs a non-null string.
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentTitle(getShareTitle())
                .setContentDescription(getShareContent())
                .setImageUrl(Uri.parse(getShareImage() != null ? getShareImage() : ""))
                .setContentUrl(Uri.parse(getShareUrl() != null ? getShareUrl() : ""))
                .build();
        // If the feed dialog cannot be shown for this content, the tap does nothing and no toast
        // appears.
        if (shareLinkContent != null && shareDialog.canShow(shareLinkContent, ShareDialog.Mode.FEED)) {
            shareDialog.show(shareLinkContent, ShareDialog.Mode.FEED);
        }
    }

    private void copyToClipboard() {
        // A blank copy text falls back to the share URL; if both are null nothing is copied, but
        // the dialog is still dismissed.
        String content = getShareCopyContent();
        if (StringUtils.isBlank(content)) {
            content = getShareUrl();
        }
        if (content != null) {
            ClipboardManager cbm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            Uri uri = Uri.parse(content);
            // The text is placed on the clipboard as a URI clip labelled "URI" rather than as
            // plain text.
            ClipData clipData = ClipData.newUri(getActivity().getContentResolver(), "URI", uri);
            cbm.setPrimaryClip(clipData);
            ToastUtils.showToast(ResourceUtil.getString(R.string.tips_copy_text_clipboard));
        }
        dismiss();
    }

    private void shareOnPinterest() {
        // With the app installed, a PinItButton is built in code and clicked programmatically to
        // start the pin flow; otherwise the store page for the app is opened.
        if (AppUtil.getInstance().isPackageInstalled(context, "com.pinterest")) {
            // 使用 Pinterest分享商品
            Logger.verbose("Pinterest is install!!");
            PinItButton.setDebugMode(true);
            PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");
            PinItButton pinitbutton = new PinItButton(context);
            pinitbutton.setImageUrl(getShareImage());
            pinitbutton.setUrl(getShareUrl());
            pinitbutton.setDescription(getShareContent());
            pinitbutton.setListener(new PinItListener() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onException(Exception exception) {
                    super.onException(exception);
                }

                @Override
                public void onComplete(boolean completed) {
                    super.onComplete(completed);
                    // Only a completed pin produces a toast; starts and exceptions are passed to
                    // the default listener behaviour.
                    if (completed) {
                        ToastUtils.showToastResource(R.string.succeed);
                    }
                }
            });
            pinitbutton.performClick();
        } else {
            Logger.verbose("Pinterest is not install!!");
            Uri uri = Uri.parse(AppUtil.getInstance().getMarketUrl(context, "com.pinterest"));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private void shareOnTwitter() {
        // When Twitter is missing, the store page is opened; otherwise the image is downloaded
        // first, because the share intent carries a local file.
        if (AppUtil.getInstance().isPackageInstalled(context, "com.twitter.android")) {
            // 使用 Twitter分享商品
            Logger.verbose("Twitter is install!!");
            new ShareImageTask(getShareImage()).execute();
        } else {
            Logger.verbose("Twitter is not install!!");
            Uri uri = Uri.parse(AppUtil.getInstance().getMarketUrl(context, "com.twitter.android"));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * share image to twitter.
     */
    class ShareImageTask extends AsyncTask<Void, Void, Integer> {

        String imageUrl;
        String shareText;
        File imageFile;
        InputStream inputStream = null;


        public ShareImageTask(String url) {
            this.imageUrl = url;
            this.shareText = "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Integer downloadImage(Void... voids) {
            // Every run writes to the same tmp.jpg in the cache directory, so each download
            // replaces the previous image.
            imageFile = new File(StorageUtils.getCacheDirectory(context), "/tmp.jpg");
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 30 seconds, and redirects are followed so a
                // redirected image URL still resolves.
                c.setConnectTimeout(30000);
                c.setReadTimeout(30000);
                c.setInstanceFollowRedirects(true);
                inputStream = c.getInputStream();
                FileOutputStream os = new FileOutputStream(imageFile);
                copyStream(inputStream, os);
                return 1;
            } catch (Exception e) {
                Logger.verbose("ImageManager ", " Error: " + e);
                return 0;
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return downloadImage(voids);
        }

        /**
         * Copies in 1024-byte chunks until read returns -1; any I/O error is rethrown unchecked
         * and becomes a 0 result in downloadImage's catch.
         */
        public void copyStream(InputStream input, OutputStream output) {
            try {
                byte[] buffer = new byte[1024]; // Adjust if you want
                int bytesRead;
                while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }

        }

        @Override
        protected void onPostExecute(Integer integer) {
            shareToTwitter(integer);
        }

        protected void shareToTwitter(Integer result) {
            super.onPostExecute(result);
            // A failed download ends here silently, with no toast and no share.
            if (result == 1) {
                List<Intent> targetedShareIntents = new ArrayList<>();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                // This lists every activity that accepts an image send; the loop then picks the
                // first whose package name contains "com.twitter".
                List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {
                        ActivityInfo activityInfo = info.activityInfo;
                        if (activityInfo.packageName != null && activityInfo.packageName.toLowerCase().contains("com.twitter")) {
                            Intent targetedShare = new Intent(Intent.ACTION_SEND);
                            targetedShare.setType("image/*");

                            if (!StringUtils.isBlank(shareText)) {
                                targetedShare.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            Uri imageUri = Uri.fromFile(imageFile);
                            targetedShare.putExtra(Intent.EXTRA_STREAM, imageUri);
                            targetedShare.setPackage(activityInfo.packageName);
                            // Setting the package and class makes the intent explicit, so it goes
                            // straight to that Twitter activity without a chooser.
                            targetedShare.setClassName(activityInfo.packageName, activityInfo.name);
                            targetedShareIntents.add(targetedShare);

                            try {
                                context.startActivity(targetedShare);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only the first matching Twitter activity is launched.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the share strings and turns them into the fragment's argument Bundle; createBuilder
     * is the entry point that ties it to ShareDialogFragment.
     */
    public static class ShareDialogBuilder extends BaseDialogBuilder {

        private String url;
        private String image;
        private String content;
        private String title;
        private String copyContent;
        private String eventCategory;
        private String eventAction;
        private String eventLabel;

        @Override
        protected BaseDialogBuilder getBuilder() {
            return self();
        }

        public ShareDialogBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ShareDialogBuilder setImage(String image) {
            this.image = image;
            return this;
        }

        public ShareDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public ShareDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareDialogBuilder setCopyContent(String copyContent) {
            this.copyContent = copyContent;
            return this;
        }

        public ShareDialogBuilder(Context context, FragmentManager manager, Class<?> cls) {
            super(context, manager, cls);
        }

        protected ShareDialogBuilder self() {
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle bundle = new Bundle();
            bundle.putString("SHARE_TITLE", title);
            bundle.putString("SHARE_URL", url);
            bundle.putString("SHARE_CONTENT", content);
            bundle.putString("SHARE_IMAGE", image);
            bundle.putString("SHARE_COPY_CONTENT", copyContent);
            bundle.putString("EVENT_CATEGORY", eventCategory);
            bundle.putString("EVEN_ACTION", eventAction);
            bundle.putString("EVENT_LABEL", eventLabel);

            // Besides the share fields, the generic title, message and button texts held by the
            // base builder are written as well.
            bundle.putString("TEXT_TITLE", textTitle);
            bundle.putCharSequence("TEXT_MESSAGE", textMessage);
            bundle.putString("TEXT_POSITIVE_BUTTON", textPositiveButton);
            bundle.putString("TEXT_NEGATIVE_BUTTON", textNegativeButton);
            bundle.putString("TEXT_NEUTRAL_BUTTON", textNeutralButton);
            return bundle;
        }
    }

    public static ShareDialogBuilder createBuilder(Context context, FragmentManager manager) {
        return new ShareDialogBuilder(context, manager, ShareDialogFragment.class);
    }
}
