/*
 * Exercises reviewing bought goods for points. The flow runs from the account page's
 * awaiting-review strip to the choice screen it opens (photo review, video review or product
 * page), then to the review form with its photo picker, image viewer and size spinners, and
 * finally to the standalone goods picker. The class seeds the stub server with one paid order
 * holding goods 1006 and 1008 by appending an orders field to the shared data file. It writes the
 * result under target and restarts the server from that file after every test, so each test again
 * sees two unreviewed goods. Helpers build photo files, return them as picker results and read the
 * stored spinner choices.
 */
package com.valvato.app.rosegal.view.activity.account;

import static com.valvato.app.rosegal.view.activity.account.AccountFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.product.ReviewSizeBean;
import com.valvato.app.rosegal.constants.UploadType;
import com.valvato.app.rosegal.view.activity.community.ReviewImgViewerActivity;
import com.valvato.app.rosegal.view.activity.community.ReviewSelectGoodsActivity;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.activity.product.WriteReviewActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;

import host.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReviewForPointsJobTest {

    /**
     * These are the five size spinners. The first test selects index 1 in each and later expects
     * ReviewSizeBean position 2 on the next form, so the spinner index and the bean's position
     * differ here.
     */
    private static final int[] SPINNERS = {R.id.write_review_height_spinner, R.id.write_review_bust_spinner,
            R.id.write_review_body_shape_spinner, R.id.write_review_overall_fit_spinner, R.id.write_review_typical_size_spinner};

    /** The demo user has a paid order of the jeans (1006) and the sneakers (1008), neither reviewed yet. */
    @BeforeClass
    public static void server() throws Exception {
        // The file is read whole and trimmed so that its last character is the top-level object's
        // closing brace. Cutting that brace off lets the orders array be appended as one more
        // field before a new brace. This works only while the file is a single JSON object with at
        // least one field.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/shopserver/data.json"))).trim();
        data = data.substring(0, data.length() - 1) + ", \"orders\": [{\"order_id\": \"900\", \"order_sn\": \"RG900\","
                + " \"user_id\": \"1\", \"add_time\": 1700000000, \"order_status\": 1, \"order_amount\": \"63.90\","
                + " \"order_goods\": [{\"goods_id\": \"1006\"}, {\"goods_id\": \"1008\"}]}]}";
        // The seeded copy goes under target, so the shared data file stays as it is for other test
        // classes.
        Files.write(Paths.get("target/data-review.json"), data.getBytes());
        AppHost.startServer("target/data-review.json");
    }

    /** Each test starts from that state: the server restarts with it. */
    @After
    public void end() throws Exception {
        // A submitted review removes goods from the strip (2 becomes 1), so without this restart
        // the next test would find only one unreviewed item.
        AppHost.startServer("target/data-review.json");
    }

    /**
     * Writes a 40 by 30 solid-colour PNG into the app's cache dir and returns its file Uri. The
     * name alone decides the path, so reusing a name overwrites the earlier photo.
     */
    private static Uri photo(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Taps add-image and checks that the app asked for content with ACTION_GET_CONTENT. It then
     * delivers the photo Uri as that request's OK result, the way a picker app would. The idle
     * call lets the form take in the photo before the next step.
     */
    private static void addPhoto(WriteReviewActivity review, Uri photo) {
        click(review, R.id.write_review_add_image_text_view);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(review).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
    }

    /**
     * Returns the selected ReviewSizeBean's own position field, not the spinner's selected index.
     */
    private static int chosen(Activity a, int spinner) {
        return ((ReviewSizeBean) ((Spinner) a.findViewById(spinner)).getSelectedItem()).getPosition();
    }

    /** Taps an item of the account page's awaiting-review strip, then a choice on the screen that opens. */
    private static void reviewFromStrip(MainActivity main, int item, int choice) throws Exception {
        Gallery strip = (Gallery) main.findViewById(R.id.no_review_goods_gallery);
        // Position and id are both the item index; no child view is passed.
        strip.performItemClick(null, item, item);
        EditGoodsForPointsActivity choose = open(EditGoodsForPointsActivity.class);
        click(choose, choice);
        // Making a choice must close the choice screen.
        assertTrue(choose.isFinishing());
    }

    @Test
    public void reviewABoughtItemWithPhotosForPoints() throws Exception {
        MainActivity main = startSignedIn();
        Gallery strip = (Gallery) main.findViewById(R.id.no_review_goods_gallery);
        // The strip fills from the server. Two items means both goods of the seeded order await
        // review, which also shows the get-more-points panel.
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.get_more_points_layout).getVisibility());

        reviewFromStrip(main, 0, R.id.photo_imageview);
        WriteReviewActivity review = open(WriteReviewActivity.class);
        assertEquals("1006", review.getIntent().getStringExtra("GOODS_ID"));
        // The size section appears only after the form has loaded its data. Waiting for it keeps
        // the later spinner settings from being overwritten by that load.
        waitFor(() -> review.findViewById(R.id.write_review_size_layout).getVisibility() == View.VISIBLE);
        // An empty form is refused with a toast and stays open.
        click(review, R.id.top_bar_right_button);
        assertEquals("Please write your review", ShadowToast.getTextOfLatestToast());

        addPhoto(review, photo("a.png", Color.RED));
        addPhoto(review, photo("b.png", Color.BLUE));
        assertEquals(View.VISIBLE, review.findViewById(R.id.write_review_image_1).getVisibility());
        // The first thumbnail opens the viewer at "1/2". Deleting there and confirming the alert
        // leaves "1/1", and back on the form the second image slot is hidden again.
        click(review, R.id.write_review_image_0);
        ReviewImgViewerActivity viewer = open(ReviewImgViewerActivity.class);
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.tv_top_bar_title)).getText().toString());
        click(viewer, R.id.iv_top_bar_filter);
        ok(alert());
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tv_top_bar_title)).getText().toString());
        click(viewer, R.id.top_bar_left_image_view);
        returnTo(review, viewer);
        assertEquals(View.GONE, review.findViewById(R.id.write_review_image_1).getVisibility());

        ((RatingBar) review.findViewById(R.id.write_review_rating_bar)).setRating(4);
        ((EditText) review.findViewById(R.id.write_review_weight_edit_text)).setText("58");
        for (int id : SPINNERS) {
            ((Spinner) review.findViewById(id)).setSelection(1);
        }
        ((EditText) review.findViewById(R.id.write_review_subject_edit_text)).setText("Great jeans");
        ((EditText) review.findViewById(R.id.write_review_content_edit_text)).setText("Stretchy and warm.");
        click(review, R.id.top_bar_right_button);
        // Finishing, the thank-you toast and RESULT_OK together show the server accepted the
        // review. The strip then reloads with one item.
        waitFor(review::isFinishing);
        assertEquals("Submitted, thank you", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        waitFor(() -> strip.getAdapter().getCount() == 1);

        // Position 0 now holds 1008, since 1006 was just reviewed.
        reviewFromStrip(main, 0, R.id.photo_imageview);
        WriteReviewActivity next = open(WriteReviewActivity.class);
        assertEquals("1008", next.getIntent().getStringExtra("GOODS_ID"));
        waitFor(() -> next.findViewById(R.id.write_review_size_layout).getVisibility() == View.VISIBLE);
        // The weight and size answers given for 1006 come back prefilled on the form for 1008.
        assertEquals("58", ((EditText) next.findViewById(R.id.write_review_weight_edit_text)).getText().toString());
        for (int id : SPINNERS) {
            assertEquals(2, chosen(next, id));
        }
    }

    @Test
    public void productDetailVideoReviewAndThePhotoItemPicker() throws Exception {
        MainActivity main = startSignedIn();
        Gallery strip = (Gallery) main.findViewById(R.id.no_review_goods_gallery);
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 2);
        reviewFromStrip(main, 0, R.id.goods_detail_imageview);
        // The product-page choice only records a started GoodsDetailActivity intent. It is taken
        // off the queue here and never built, so later open() calls see the review form.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1006", detail.getStringExtra("goods_id"));

        // Item 1 is still there because the product-page choice submitted nothing.
        reviewFromStrip(main, 1, R.id.video_imageview);
        WriteReviewActivity video = open(WriteReviewActivity.class);
        assertEquals("1008", video.getIntent().getStringExtra("GOODS_ID"));
        // In video mode the photo section is hidden, and content without a video link is refused
        // with a toast.
        assertEquals(View.GONE, video.findViewById(R.id.write_review_photo_layout).getVisibility());
        ((EditText) video.findViewById(R.id.write_review_content_edit_text)).setText("See how they fit.");
        click(video, R.id.top_bar_right_button);
        assertEquals("Please enter the video link", ShadowToast.getTextOfLatestToast());
        ((EditText) video.findViewById(R.id.write_review_video_url_edit_text)).setText("https://video.example/fit");
        click(video, R.id.top_bar_right_button);
        waitFor(video::isFinishing);
        assertEquals("Submitted, thank you", ShadowToast.getTextOfLatestToast());
        waitFor(() -> strip.getAdapter().getCount() == 1);

        // The picker is built directly rather than from the strip. After the video review, only
        // 1006 remains as a tile.
        ReviewSelectGoodsActivity picker = Robolectric.buildActivity(ReviewSelectGoodsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReviewSelectGoodsActivity.class)).setup().get();
        ViewGroup tiles = (ViewGroup) picker.findViewById(R.id.layout_horizontal_scroll);
        waitFor(() -> tiles.getChildCount() == 1);
        // Pressing next without a chosen tile only shows a toast.
        click(picker, R.id.btn_nextstep);
        assertEquals("Please choose an item first", ShadowToast.getTextOfLatestToast());
        tiles.getChildAt(0).performClick();
        click(picker, R.id.btn_nextstep);
        WriteReviewActivity photos = open(WriteReviewActivity.class);
        // The picker opens the form in photo mode for the chosen goods and finishes once that form
        // returns.
        assertEquals(UploadType.UPLOAD_PHOTO, photos.getIntent().getSerializableExtra("UPLOAD_TYPE"));
        assertEquals("1006", photos.getIntent().getStringExtra("GOODS_ID"));
        returnTo(picker, photos);
        assertTrue(picker.isFinishing());
    }
}
