/*
 * Checks the options and feedback screens. The first test reaches options from a consented menu,
 * expects remove_ads to report the store as unavailable and keep ads on, then hands purchases
 * directly to the listener the billing client holds, to check which product turns ads off. The
 * second test walks the feedback form through its category and length checks, then checks the mail
 * chooser it starts and the privacy policy text.
 */
package sk.zalrevex.alias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Collections;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import Utils.StaticUtils;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    private final Context app = AppHost.app();

    @Test
    public void optionsFromTheMenuKeepAdsUnpaidAndOpenFeedback() throws JSONException {
        MainActivity menu = ConsentedMenu.open();
        menu.findViewById(R.id.options).performClick();
        OptionsActivity options = AppHost.launch(AppHost.nextStarted());

        options.findViewById(R.id.remove_ads).performClick();
        // Runs queued main-looper work so the toast from the purchase attempt is posted before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.options_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(StaticUtils.getBool(app, "ads"));

        // only a test delivers a purchase
        BillingClient billing = ReflectionHelpers.getField(options, "billingClient");
        // Reads the activity's billingClient field and, inside it, the purchasesUpdatedListener
        // field, so the test can call the same listener the activity registered.
        PurchasesUpdatedListener store = ReflectionHelpers.getField(billing, "purchasesUpdatedListener");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // A purchase of a different product ("coins") leaves ads on; only "app_purchase_noads"
        // turns them off and changes the ads_state text.
        store.onPurchasesUpdated(ok, Collections.singletonList(new Purchase("{\"productId\":\"coins\"}", "")));
        assertTrue(StaticUtils.getBool(app, "ads"));
        store.onPurchasesUpdated(ok, Collections.singletonList(new Purchase("{\"productId\":\"app_purchase_noads\"}", "")));
        assertFalse(StaticUtils.getBool(app, "ads"));
        assertEquals(app.getString(R.string.options_ads_off), ((TextView) options.findViewById(R.id.ads_state)).getText().toString());

        options.findViewById(R.id.feedback).performClick();
        assertEquals(LeaveMessageActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void feedbackNeedsCategoryAndSixCharactersThenOpensMailAndPolicy() {
        OptionsActivity options = AppHost.launch(OptionsActivity.class);
        options.findViewById(R.id.feedback).performClick();
        LeaveMessageActivity leave = AppHost.launch(AppHost.nextStarted());
        EditText text = leave.findViewById(R.id.edit_message);

        // With no category chosen, the form asks for one item; once a category is checked, "Great"
        // (5 characters) is rejected and nothing starts.
        text.setText("Great game");
        leave.findViewById(R.id.send_mail).performClick();
        assertEquals(app.getString(R.string.leave_jednapolozka), ShadowToast.getTextOfLatestToast());
        ((RadioGroup) leave.findViewById(R.id.radio_all)).check(R.id.radio_idea);
        text.setText("Great");
        leave.findViewById(R.id.send_mail).performClick();
        assertEquals(app.getString(R.string.leave_5pismen), ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStarted());

        // "Great!" has six characters and passes.
        text.setText("Great!");
        leave.findViewById(R.id.send_mail).performClick();
        Intent chooser = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser under EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto URI is decoded before matching, so the subject "Alias/Idea", the body, the
        // device model and "Screen size:" can be found as plain text.
        String uri = Uri.decode(mail.getData().toString());
        assertTrue(uri, uri.startsWith("mailto:") && uri.contains("subject=Alias/Idea&body=Great!"));
        assertTrue(uri, uri.contains(Build.MODEL) && uri.contains("Screen size:"));

        leave.findViewById(R.id.privacy_link).performClick();
        PolicyActivity policy = AppHost.launch(AppHost.nextStarted());
        String shown = ((TextView) policy.findViewById(R.id.mytext)).getText().toString();
        // The policy text must start with "Privacy policy" and contain no "<", so any markup has
        // been rendered rather than shown raw.
        assertTrue(shown, shown.startsWith("Privacy policy") && !shown.contains("<"));
    }
}
