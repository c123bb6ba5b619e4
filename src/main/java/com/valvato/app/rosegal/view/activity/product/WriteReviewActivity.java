/*
 * Collects a product review for the GOODS_ID extra and sends it through CommonBusinessUtil, in one
 * of two modes fixed at start by the UPLOAD_TYPE extra. initView binds the views and, in photo
 * mode only, requests the size options, which showSizeInfo turns into five spinners prefilled with
 * any saved values and review id. Picked photo URIs live in images; onActivityResult adds or
 * removes them and showImages redraws the three slots. submit validates, then either posts the
 * video fields or decodes the photos to Base64 and posts them with rating and sizes.
 * SubmitCallback closes the screen only on a "success" status.
 */
package com.valvato.app.rosegal.view.activity.product;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.common.ReviewSizeAdapter;
import com.valvato.app.rosegal.bean.product.ReviewSizeBean;
import com.valvato.app.rosegal.constants.UploadType;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.CommonBusinessUtil;
import com.valvato.app.rosegal.util.ImageUtil;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.app.rosegal.view.activity.community.ReviewImgViewerActivity;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Review of GOODS_ID: a video link (write_review) for UPLOAD_VIDEO, or up to three photos, a
 * rating and the reviewer's measurements (write_review with review_size) for UPLOAD_PHOTO.
 */
public class WriteReviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell a picked image apart from the viewer's list
     * of deleted images.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    private static final int VIEW_IMAGES_REQUEST = 2;
    /** Keys of get_review_size_info's option lists and saved values, in spinner order. */
    private static final String[] SIZE_KEYS = {"Height", "Bust", "Body_Shape", "Overall_Fit", "typical_size"};

    private String goodsId;
    private boolean isVideo;
    /**
     * Sent back with a photo review; it is replaced only when the size info response carries
     * options, since showSizeInfo returns before reading review_id otherwise.
     */
    private String reviewId = "";
    /** Picked image URIs, at most three. */
    private final ArrayList<String> images = new ArrayList<>();

    private EditText subjectEdit, contentEdit, videoTitleEdit, videoUrlEdit, weightEdit;
    private RatingBar ratingBar;
    private RadioGroup weightUnitGroup;
    private CheckBox saveSizeCheck;
    /**
     * Its length of three is both the cap on picked photos and the size of the encoded array in
     * submit.
     */
    private ImageView[] imageViews;
    private View addImageView;
    /**
     * Index i pairs with SIZE_KEYS[i], both when filling the spinners and when reading them in
     * submit.
     */
    private Spinner[] sizeSpinners;

    @Override
    public int getLayoutId() {
        return R.layout.activity_write_review;
    }

    @Override
    public void initView(@NonNull Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        goodsId = getIntent().getStringExtra("GOODS_ID");
        // Photo mode is the fallback: a missing extra, or any other upload type, compares unequal
        // to UPLOAD_VIDEO.
        isVideo = getIntent().getSerializableExtra("UPLOAD_TYPE") == UploadType.UPLOAD_VIDEO;

        ((TextView) findViewById(R.id.top_bar_module_name_text_view)).setText("Write a Review");
        Button submitButton = (Button) findViewById(R.id.top_bar_right_button);
        submitButton.setText("Submit");
        submitButton.setOnClickListener(this);
        findViewById(R.id.top_bar_left_image_view).setOnClickListener(this);

        subjectEdit = (EditText) findViewById(R.id.write_review_subject_edit_text);
        contentEdit = (EditText) findViewById(R.id.write_review_content_edit_text);
        videoTitleEdit = (EditText) findViewById(R.id.write_review_video_title_edit_text);
        videoUrlEdit = (EditText) findViewById(R.id.write_review_video_url_edit_text);
        weightEdit = (EditText) findViewById(R.id.write_review_weight_edit_text);
        ratingBar = (RatingBar) findViewById(R.id.write_review_rating_bar);
        weightUnitGroup = (RadioGroup) findViewById(R.id.write_review_weight_unit_radio_group);
        saveSizeCheck = (CheckBox) findViewById(R.id.write_review_save_size_check_box);
        imageViews = new ImageView[]{(ImageView) findViewById(R.id.write_review_image_0),
                (ImageView) findViewById(R.id.write_review_image_1), (ImageView) findViewById(R.id.write_review_image_2)};
        sizeSpinners = new Spinner[]{(Spinner) findViewById(R.id.write_review_height_spinner),
                (Spinner) findViewById(R.id.write_review_bust_spinner), (Spinner) findViewById(R.id.write_review_body_shape_spinner),
                (Spinner) findViewById(R.id.write_review_overall_fit_spinner), (Spinner) findViewById(R.id.write_review_typical_size_spinner)};
        addImageView = findViewById(R.id.write_review_add_image_text_view);
        addImageView.setOnClickListener(this);
        // Slot taps fall to onClick's default branch, which finds the tapped slot by identity.
        for (ImageView imageView : imageViews) {
            imageView.setOnClickListener(this);
        }

        // Only one input layout is ever visible; size options are fetched only for photos because
        // the video submit never reads the spinners.
        findViewById(R.id.write_review_video_layout).setVisibility(isVideo ? View.VISIBLE : View.GONE);
        findViewById(R.id.write_review_photo_layout).setVisibility(isVideo ? View.GONE : View.VISIBLE);
        if (!isVideo) {
            loadSizeInfo();
        }
    }

    private void loadSizeInfo() {
        try {
            // A failed request or an unparseable response is ignored, so the size layout keeps
            // whatever visibility the layout file gives it; the outer catch covers exceptions
            // thrown while starting the request.
            CommonBusinessUtil.getInstance().getReviewSizeInfo(goodsId, new ParsedResponseCallback<String>() {
                @Override
                public void onParsedSuccess(String url, String request, int statusCode, String response) {
                    try {
                        showSizeInfo(new JSONObject(response));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onParsedError(String url, String request, int statusCode, String errorMessage, String response) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSizeInfo(JSONObject json) {
        JSONObject options = json.optJSONObject("options");
        // Without options nothing is prefilled: weight, unit and reviewId keep their current
        // values.
        if (options == null) {
            return;
        }
        // The saved measurements, if any, come back under the keys write_review sends them with.
        reviewId = json.optString("review_id");
        weightEdit.setText(json.optString("Weight"));
        // Any weight_unit other than exactly "lbs", including a missing one, checks kg.
        weightUnitGroup.check("lbs".equals(json.optString("weight_unit"))
                ? R.id.write_review_lbs_radio_button : R.id.write_review_kg_radio_button);
        for (int i = 0; i < SIZE_KEYS.length; i++) {
            JSONArray labels = options.optJSONArray(SIZE_KEYS[i]);
            List<ReviewSizeBean> items = new ArrayList<>();
            for (int j = 0; labels != null && j < labels.length(); j++) {
                // Positions are 1-based, so label j is stored with value j + 1 and 0 stays free
                // for "not chosen".
                items.add(new ReviewSizeBean(j + 1, labels.optString(j)));
            }
            // The adapter hides the last entry, so the "not chosen" value 0 goes last and shows
            // only as the initial selection.
            items.add(new ReviewSizeBean(0, "Select"));
            ReviewSizeAdapter adapter = new ReviewSizeAdapter(appContext);
            adapter.setItems(items);
            sizeSpinners[i].setAdapter(adapter);
            int value = json.optInt(SIZE_KEYS[i]);
            // Index value - 1 holds the label with that value. With three labels items has four
            // entries: a saved 2 selects index 1, while 0 (optInt's result for a missing key) or 5
            // selects index 3, the "Select" entry.
            sizeSpinners[i].setSelection(value > 0 && value < items.size() ? value - 1 : items.size() - 1);
        }
        findViewById(R.id.write_review_size_layout).setVisibility(View.VISIBLE);
    }

    private void showImages() {
        // Slot i shows images[i]; slots beyond the list are hidden, so the slots never show a gap.
        for (int i = 0; i < imageViews.length; i++) {
            if (i < images.size()) {
                imageViews[i].setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(images.get(i), imageViews[i]);
            } else {
                imageViews[i].setVisibility(View.GONE);
            }
        }
        // The add button disappears once three photos are picked and returns after a deletion.
        addImageView.setVisibility(images.size() < imageViews.length ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_image_view:
                finish();
                break;
            case R.id.top_bar_right_button:
                submit();
                break;
            case R.id.write_review_add_image_text_view:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE_REQUEST);
                break;
            default:
                for (int i = 0; i < imageViews.length; i++) {
                    if (v == imageViews[i]) {
                        Intent viewer = new Intent(this, ReviewImgViewerActivity.class);
                        // The viewer gets a copy of the list plus the tapped index; it reports
                        // removals back as deletedImages rather than editing this list.
                        viewer.putStringArrayListExtra("images", new ArrayList<>(images));
                        viewer.putExtra("position", i);
                        startActivityForResult(viewer, VIEW_IMAGES_REQUEST);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the list and the slots untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // A pick arriving when three photos are already held is dropped, though the slots are
        // still redrawn.
        if (requestCode == PICK_IMAGE_REQUEST && data.getData() != null && images.size() < imageViews.length) {
            images.add(data.getData().toString());
        } else if (requestCode == VIEW_IMAGES_REQUEST && data.getStringArrayListExtra("deletedImages") != null) {
            // removeAll drops every entry equal to a returned string, so a URI picked twice goes
            // in one step.
            images.removeAll(data.getStringArrayListExtra("deletedImages"));
        }
        showImages();
    }

    private void submit() {
        String subject = subjectEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        String videoUrl = videoUrlEdit.getText().toString().trim();
        // Checks run in order: content, then the video link in video mode, then the network; the
        // subject may be empty.
        if (StringUtils.isBlank(content)) {
            toaster.show("Please write your review");
            return;
        }
        if (isVideo && StringUtils.isBlank(videoUrl)) {
            toaster.show("Please enter the video link");
            return;
        }
        if (!NetworkUtil.isNetworkConnected(appContext)) {
            toaster.show(R.string.text_network_require);
            return;
        }
        // The keyboard is hidden before the loading indicator appears.
        AppUtil.hideKeyboard(appContext, contentEdit);
        showLoading();
        try {
            if (isVideo) {
                CommonBusinessUtil.getInstance().writeReview(goodsId, subject, content,
                        videoTitleEdit.getText().toString().trim(), videoUrl, new SubmitCallback());
                return;
            }
            // Slots past the number of picked photos stay null and are passed on as null.
            String[] encoded = new String[imageViews.length];
            for (int i = 0; i < images.size(); i++) {
                // Each photo is decoded with 800 by 800 bounds before Base64 encoding; a decoding
                // failure throws into the catch below.
                encoded[i] = ImageUtil.bitmapToBase64(ImageUtil.decodeBitmapFromUri(appContext, Uri.parse(images.get(i)), 800, 800));
            }
            int[] sizes = new int[SIZE_KEYS.length];
            boolean sizeValid = true;
            for (int i = 0; i < SIZE_KEYS.length; i++) {
                Object item = sizeSpinners[i].getSelectedItem();
                sizes[i] = item != null ? ((ReviewSizeBean) item).getPosition() : 0;
                // sizeValid stays true only if all five spinners have a real choice; one left on
                // "Select" (value 0) or with no selection makes it false.
                sizeValid &= sizes[i] > 0;
            }
            String weightUnit = weightUnitGroup.getCheckedRadioButtonId() == R.id.write_review_lbs_radio_button ? "lbs" : "kg";
            // The rating is cut to an int, so 3.5 stars is sent as 3; the save-size box becomes 1
            // or 0.
            CommonBusinessUtil.getInstance().writeReviewWithSize(goodsId, new UserPresenter().getUser().getNickName(),
                    subject, content, encoded[0], encoded[1], encoded[2], "app", (int) ratingBar.getRating(),
                    sizeValid, saveSizeCheck.isChecked() ? 1 : 0, weightEdit.getText().toString().trim(), weightUnit,
                    sizes[0], sizes[1], sizes[2], sizes[3], sizes[4], reviewId, new SubmitCallback());
        } catch (Exception e) {
            // Any exception while building the request ends here; loading is hidden so the screen
            // is not left blocked.
            e.printStackTrace();
            hideLoading();
            toaster.show(R.string.tips_submit_failed);
        }
    }

    /**
     * Shared by both modes, so the video and photo submits end the same way.
     */
    private class SubmitCallback extends ParsedResponseCallback<String> {
        @Override
        public void onParsedSuccess(String url, String request, int statusCode, String response) {
            // Loading is hidden first, on every path through the response.
            hideLoading();
            try {
                JSONObject json = new JSONObject(response);
                // Only the exact status "success" broadcasts the review, returns RESULT_OK and
                // closes the screen.
                if ("success".equals(json.optString("status"))) {
                    toaster.show(R.string.tips_submit_success);
                    BroadcastSender.getInstance().sendReviewGoods(appContext);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The server's msg is shown when present, otherwise the generic failure text.
                    toaster.show(StringUtils.isBlank(json.optString("msg")) ? getString(R.string.tips_submit_failed) : json.optString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                toaster.show(R.string.tips_submit_failed);
            }
        }

        @Override
        public void onParsedError(String url, String request, int statusCode, String errorMessage, String response) {
            hideLoading();
            toaster.show(R.string.tips_submit_failed);
        }
    }
}
