/*
 * Provides the steps the cart, checkout and order tests share, built on AccountFlow's waitFor and
 * idle and on Robolectric's record of started activities. Screens the app starts are only recorded
 * as intents; open() and signIn() pop the next one and build the activity from it. Each call
 * therefore consumes exactly one started intent, and calls must follow the order in which the app
 * starts screens. addGoods clears that record after each product, so intents from product pages
 * never reach a later open().
 */
package com.valvato.app.rosegal.view.activity.cart;

import static com.valvato.app.rosegal.view.activity.account.AccountFlow.idle;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.util.ClickThrottle;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;

import host.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Steps the cart, checkout and order tests share: start the app, add goods, sign in, follow started screens. */
public final class CartFlow {

    private CartFlow() {
    }

    /** Starts the app, adds each goods to the cart from its product page as a guest, then opens the cart tab. */
    public static MainActivity startWithGoods(String... goodsIds) throws Exception {
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        addGoods(goodsIds);
        // The cart tab is opened only after all goods are added, so it shows them.
        main.findViewById(R.id.main_tab_cart_layout).performClick();
        idle();
        return main;
    }

    /** Opens each goods' product page and taps "add to cart". */
    public static void addGoods(String... goodsIds) throws Exception {
        for (String id : goodsIds) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goods_id", id);
            GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
            // The private goods field is read by reflection. It is set once the product has
            // loaded, and renaming it breaks this wait.
            waitFor(() -> ReflectionHelpers.getField(detail, "goods") != null);
            detail.findViewById(R.id.add_to_cart_button).performClick();
            // The add button becomes clickable again when the add request completes, which marks
            // the goods as added.
            waitFor(() -> detail.findViewById(R.id.add_to_cart_button).isClickable());
            // Any screens started while adding are dropped, so the next open() or signIn() starts
            // from a clean queue.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
    }

    /** Signs in on the login screen the app just started; hands its result back to the screen that asked for one, if given. */
    public static void signIn(Activity parent) throws Exception {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // This takes the next started intent, so nothing may have been started between the login
        // request and this call.
        assertTrue("login started: " + started, started != null && started.getComponent().getClassName().equals(LoginActivity.class.getName()));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        ((EditText) login.findViewById(R.id.email_edittext)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.password_edittext)).setText("demo1234");
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor(login::isFinishing);
        if (parent != null) {
            // The login activity was built without a parent, so its result code and intent are
            // handed to the parent by hand, keyed by the original request intent.
            shadowOf(parent).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        }
        idle();
    }

    /** A tap a while after the last one (the app ignores taps less than a second apart). */
    public static void tap(View view) {
        // Setting the static last-click time to 0 makes the throttle treat the previous tap as
        // long past. The field is looked up by name.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        view.performClick();
        idle();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Creates the next screen the app started, which must be of the given class (waits for it). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Class<T> cls) throws Exception {
        // The intent is peeked at until one exists and only then taken. The class check fails with
        // the intent in the message when a different screen was started.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("started " + cls.getSimpleName() + ": " + next, next.getComponent().getClassName().equals(cls.getName()));
        return (T) Robolectric.buildActivity(cls, next).setup().get();
    }
}
