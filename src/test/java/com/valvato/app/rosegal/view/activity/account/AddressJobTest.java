/*
 * Drives the address book as a signed-in user against the server's seeded addresses. It covers
 * adding an address from the account page, the edit form's field rules, the country picker's
 * pinned order, choosing a default in select mode, and editing and deleting in normal mode.
 * Screens are opened from started intents with AccountFlow.open or built directly from an intent,
 * and results go back to the list screen through returnTo. Addresses arrive from the server, so
 * each list check waits for the adapter's count or text instead of reading it at once.
 */
package com.valvato.app.rosegal.view.activity.account;

import static com.valvato.app.rosegal.view.activity.account.AccountFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.account.DetailAddressBean;
import com.valvato.app.rosegal.constants.AddressSelectStatus;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.view.activity.system.MainActivity;

import host.AppHost;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /** Each test starts from the seeded addresses. */
    @After
    public void end() throws Exception {
        AppHost.startServer();
    }

    /**
     * The view is cast to TextView, so the same helper fills both text views and edit fields.
     */
    private static void fill(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Each row is built through getView with a null convertView, so every row gets a fresh view.
     * Rows are joined with newlines, and each address's own text already has \r\n between the
     * name, street and remaining lines.
     */
    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_exists_address)).getText()).append('\n');
        }
        return b.toString();
    }

    @Test
    public void addAnAddressFromTheAccountPage() throws Exception {
        MainActivity main = startSignedIn();
        click(main, R.id.shipping_address_text_view);
        AddressSelectionActivity book = open(AddressSelectionActivity.class);
        ListView list = (ListView) book.findViewById(R.id.lv_address_list);
        // The seeded data holds one address for the demo user.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Demo,User,\r\n1 Main Street,\r\nSan Jose,California,United States,95112,4085550100\n", rows(list));

        click(book, R.id.btn_add_new_address);
        EditAdressActivity edit = open(EditAdressActivity.class);
        TextView country = (TextView) edit.findViewById(R.id.tv_country);
        // The country is filled in after the screen opens, so the test waits for it and then
        // expects the default, United States.
        waitFor(() -> country.getText().length() > 0);
        assertEquals("United States", country.getText().toString());
        // Saving an empty form stops at the first-name check: the screen shows the toast and stays
        // open.
        click(edit, R.id.top_bar_right_button);
        assertEquals("Please enter first name.", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        click(edit, R.id.et_state_province_region);
        AlertDialog states = alert();
        // The United States state list begins with Alabama, and picking index 3 gives the New York
        // seen in the later row.
        assertEquals("Alabama", states.getListView().getAdapter().getItem(0));
        pick(states, 3);
        fill(edit, R.id.et_first_name, "Jane");
        fill(edit, R.id.et_last_name, "Doe");
        fill(edit, R.id.et_first_address, "Ocean Drive");
        fill(edit, R.id.et_city, "Miami");
        fill(edit, R.id.et_zip_code, "33139");
        fill(edit, R.id.et_phone_number, "3055550199");
        click(edit, R.id.top_bar_right_button);
        waitFor(edit::isFinishing);
        // The edit screen's result is handed back to the book, which then loads the new address,
        // raising the count to 2.
        returnTo(book, edit);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // endsWith is used because the new address is the last row.
        assertTrue(rows(list), rows(list).endsWith("Jane,Doe,\r\nOcean Drive,\r\nMiami,New York,United States,33139,3055550199\n"));
    }

    @Test
    public void formRulesCountryPickerDefaultAndDelete() throws Exception {
        startSignedIn();
        // An explicit null BUNDLE_ADDRESS extra opens the form for a new address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditAdressActivity.class)
                .putExtra("BUNDLE_ADDRESS", (Parcelable) null);
        EditAdressActivity edit = Robolectric.buildActivity(EditAdressActivity.class, intent).setup().get();
        TextView country = (TextView) edit.findViewById(R.id.tv_country);
        waitFor(() -> country.getText().length() > 0);
        // Each case holds the first name, last name, street, phone and expected toast; city and
        // zip code are fixed valid values. Case one has a one-letter name, case two a digit in the
        // name, and case three a six-digit phone, while its street starting with digits passes.
        String[][] cases = {{"J", "Doe", "Ocean Drive", "3055550199", "Enter at least 2 characters."},
                {"Jane2", "Doe", "Ocean Drive", "3055550199", "Can not contain numbers."},
                {"Jane", "Doe", "12 Ocean Drive", "305555", "Your phone number should be at least 7 characters long."}};
        for (String[] c : cases) {
            fill(edit, R.id.et_first_name, c[0]);
            fill(edit, R.id.et_last_name, c[1]);
            fill(edit, R.id.et_first_address, c[2]);
            fill(edit, R.id.et_city, "Berlin");
            fill(edit, R.id.et_zip_code, "10115");
            fill(edit, R.id.et_phone_number, c[3]);
            click(edit, R.id.top_bar_right_button);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        click(edit, R.id.tv_country);
        AlertDialog picker = alert();
        ListView countries = picker.getListView();
        // The first ten countries are pinned in this order, which puts Germany at index 5.
        String[] pinned = {"United States", "Canada", "United Kingdom", "France", "Australia", "Germany", "Italy", "Japan", "Spain", "Brazil"};
        for (int i = 0; i < pinned.length; i++) {
            assertEquals(pinned[i], countries.getAdapter().getItem(i));
        }
        pick(picker, 5);
        assertEquals("Germany", country.getText().toString());
        TextView state = (TextView) edit.findViewById(R.id.et_state_province_region);
        click(edit, R.id.et_state_province_region);
        // For Germany the state field is typed in: tapping it gives it focus, and no picker alert
        // is shown.
        waitFor(state::isFocused);
        assertNull(shownAlert());
        state.setText("Berlin");
        fill(edit, R.id.et_phone_number, "3055550199");
        click(edit, R.id.top_bar_right_button);
        waitFor(edit::isFinishing);

        intent = new Intent(RuntimeEnvironment.getApplication(), AddressSelectionActivity.class)
                .putExtra("SELECT_STATUS", AddressSelectStatus.SELECT);
        AddressSelectionActivity book = Robolectric.buildActivity(AddressSelectionActivity.class, intent).setup().get();
        ListView list = (ListView) book.findViewById(R.id.lv_address_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Confirming before any row is chosen leaves the screen open.
        click(book, R.id.top_bar_right_button);
        assertFalse("nothing chosen yet", book.isFinishing());
        // Row 1 is the Berlin address just saved, the last row. Tapping it marks its bean
        // selected, and confirming then finishes with RESULT_OK and makes it the default address.
        int last = 1;
        list.getAdapter().getView(last, null, list).performClick();
        waitFor(((DetailAddressBean) list.getAdapter().getItem(last))::isSelected);
        click(book, R.id.top_bar_right_button);
        assertTrue(book.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        assertEquals(((DetailAddressBean) list.getAdapter().getItem(last)).getAddressId(), new UserPresenter().getDefaultAddressId());
        assertTrue(rows(list), rows(list).endsWith("Berlin,Berlin,Germany,10115,3055550199\n"));

        // putExtra replaces the earlier mode, so the same intent opens the book in normal mode.
        intent.putExtra("SELECT_STATUS", AddressSelectStatus.NORMAL);
        book = Robolectric.buildActivity(AddressSelectionActivity.class, intent).setup().get();
        ListView list2 = (ListView) book.findViewById(R.id.lv_address_list);
        waitFor(() -> list2.getAdapter().getCount() == 2);
        // In normal mode, tapping a row opens the edit form for that address, titled with its
        // owner's name.
        list2.getAdapter().getView(0, null, list2).performClick();
        EditAdressActivity change = open(EditAdressActivity.class);
        TextView changeCountry = (TextView) change.findViewById(R.id.tv_country);
        waitFor(() -> "United States".contentEquals(changeCountry.getText()));
        assertEquals("Demo User", ((TextView) change.findViewById(R.id.top_bar_module_name_text_view)).getText().toString());
        fill(change, R.id.et_city, "Santa Clara");
        click(change, R.id.top_bar_right_button);
        waitFor(change::isFinishing);
        returnTo(book, change);
        // The list reloads after returnTo, so the test waits on the row text rather than the
        // count.
        waitFor(() -> rows(list2).startsWith("Demo,User,\r\n1 Main Street,\r\nSanta Clara,California,United States"));
        click(book, R.id.top_bar_right_button);
        // Row 1 is still the Berlin address, and its delete icon asks for confirmation through an
        // alert.
        list2.getAdapter().getView(1, null, list2).findViewById(R.id.iv_delete_image).performClick();
        ok(alert());
        // The wait also requires a del_address entry in the server log, so the deletion is known
        // to have reached the server, not only the list.
        waitFor(() -> list2.getAdapter().getCount() == 1 && serverLog().contains("del_address"));
        assertFalse(rows(list2).contains("Berlin"));
    }
}
