package com.zenravia.aoelite.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.zenravia.aoelite.R;

import java.util.ArrayList;
import java.util.List;

import applist.PrefsHelper;

/**
 * The purchase screen, started for result (request code 11). It offers "premium_aoe_lite" through
 * the billing client; a completed purchase stores "p" and returns RESULT_OK. Closing it, or a flow
 * that ends without a purchase, returns no RESULT_OK. The screens that restore purchases acknowledge
 * this one when they next query the store.
 */
public class SaPur extends Activity implements View.OnClickListener, BillingClientStateListener,
        ProductDetailsResponseListener, PurchasesUpdatedListener {

    public BillingClient billingClient;
    public ProductDetails productDetails;
    public Button buyButton;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sa_pur);
        buyButton = findViewById(R.id.pur_buy);
        buyButton.setOnClickListener(this);
        findViewById(R.id.pur_close).setOnClickListener(this);

        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // 0: OK. The buy button stays disabled until the store lists the product.
        if (billingResult.getResponseCode() == 0) {
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("premium_aoe_lite").setProductType("inapp").build());
            billingClient.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(products).build(), this);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        if (billingResult.getResponseCode() == 0 && !list.isEmpty()) {
            productDetails = list.get(0);
            buyButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == buyButton) {
            List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
            params.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
            billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setProductDetailsParamsList(params).build());
        } else {
            finish();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                // 1: purchased; a pending purchase is not paid yet
                if (purchase.getPurchaseState() == 1 && purchase.getProducts().contains("premium_aoe_lite")) {
                    PrefsHelper.getPrefs(this).edit().putBoolean("p", true).commit();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } else {
            Toast.makeText(this, R.string.pur_not_done, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }
}
