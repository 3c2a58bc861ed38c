/*
 * Runs the options screen. It shows whether ads are on from the stored "ads" flag, lets the player
 * buy ad removal through the Play Billing client, and opens LeaveMessageActivity for feedback. The
 * billing client is built and connected in onCreate and ended in onDestroy, and buyRemoveAds uses
 * that same client. Each purchase reported to the client's listener is passed to
 * MainActivity.handlePurchase, and then showAds rereads the flag, so the label can change after a
 * purchase is handled.
 */
package sk.zalrevex.alias;

import Utils.Animatoo;
import Utils.StaticUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;

/**
 * Options: ad removal and feedback.
 */
public class OptionsActivity extends AppCompatActivity {

    private String LOG_TAG = "OptionsActivity";
    /**
     * The application context, used for intents, toasts and preference reads; the billing builder
     * and the billing flow take the activity itself.
     */
    private Context context;
    /**
     * One client per activity instance, created in onCreate and released in onDestroy.
     */
    private BillingClient billingClient;
    private Button remove_ads;
    private Button feedback;
    private TextView ads_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        context = getApplicationContext();

        remove_ads = findViewById(R.id.remove_ads);
        feedback = findViewById(R.id.feedback);
        ads_state = findViewById(R.id.ads_state);
        // The label is set from the stored flag alone, before billing is set up.
        showAds();

        // A purchase that arrives goes through the same check as the menu's premium check.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> {
                    // Cancelled or failed purchases, and an OK result with a null list, leave the
                    // label as it is.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            MainActivity.handlePurchase(context, purchase);
                        }
                        showAds();
                    }
                })
                .build();
        // The setup result is only logged, and a disconnect starts no reconnect; buyRemoveAds does
        // not check the connection itself and relies on the query's response code.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(LOG_TAG, "billing setup " + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(LOG_TAG, "billing disconnected");
            }
        });

        remove_ads.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buyRemoveAds();
            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, LeaveMessageActivity.class);
                startActivity(intent);
                // Fade transition into the feedback screen.
                Animatoo.animateFade(OptionsActivity.this);
            }
        });
    }

    /**
     * Asks the store for the ad removal product and starts its purchase; with no product or a
     * refused flow the player is told it can't be bought.
     */
    private void buyRemoveAds() {
        // Asks for exactly one product ID, of the one-time in-app type.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("app_purchase_noads")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            // An OK answer with an empty list means the store returned no such product, which ends
            // in the same unavailable message; otherwise only the first entry is used.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                ProductDetails product = productDetailsList.get(0);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(product)
                                .build()))
                        .build();
                BillingResult result = billingClient.launchBillingFlow(OptionsActivity.this, flowParams);
                // Once the flow starts, its outcome arrives later through the purchases listener
                // set in onCreate, so nothing more is done here.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) return;
            }
            // Reached for a failed query, an empty product list or a flow that did not start; the
            // logged text is always the query's debug message.
            Log.d(LOG_TAG, "no purchase: " + billingResult.getDebugMessage());
            toastMessage(getResources().getString(R.string.options_unavailable));
        });
    }

    private void showAds() {
        // A true "ads" flag shows the ads-on text, and false shows the ads-off text.
        ads_state.setText(StaticUtils.getBool(context, "ads") ? R.string.options_ads_on : R.string.options_ads_off);
    }

    @Override
    protected void onDestroy() {
        // Closes the billing connection opened in onCreate.
        billingClient.endConnection();
        super.onDestroy();
    }

    public void toastMessage(String m) {
        Toast.makeText(context, m, Toast.LENGTH_LONG).show();
    }
}
