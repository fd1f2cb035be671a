package com.velleren.dashboardcam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velleren.dashboardcam.util.IabHelper;
import com.velleren.dashboardcam.util.IabResult;
import com.velleren.dashboardcam.util.Inventory;
import com.velleren.dashboardcam.util.Purchase;

/**
 * Upgrade screen, opened from the home screen's drawer (AdActionBilling) and AppPlay's drawer. It
 * offers the premium item AppShared.SKU_PREMIUM (no ads) through the in-app billing helper and
 * shows whether the app is premium. Turning the ads off is AppSplash's premium check.
 */
public class AppBilling extends AppCompatActivity {

	// needed for in-app billing payment module
	IabHelper mHelper;
	boolean mIsPremium = false;

	private TextView textViewStatus;
	private Button buttonUpgrade;

	/**
	 * The premium item in the inventory makes the app premium; a failed query leaves it as it was.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure())
				return;
			mIsPremium = inventory.getPurchase(AppShared.SKU_PREMIUM) != null;
			ShowStatus();
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure() || purchase == null || !AppShared.SKU_PREMIUM.equals(purchase.getSku())) {
				Toast.makeText(AppBilling.this, R.string.billing_purchase_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			mIsPremium = true;
			ShowStatus();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_billing);

		textViewStatus = (TextView) findViewById(R.id.textViewBillingStatus);
		buttonUpgrade = (Button) findViewById(R.id.buttonBillingUpgrade);
		buttonUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The payload is not checked (see AppSplash.verifyDeveloperPayload).
				mHelper.launchPurchaseFlow(AppBilling.this, AppShared.SKU_PREMIUM, AppShared.RC_REQUEST,
						mPurchaseFinishedListener, "");
			}
		});

		String base64key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(this, base64key);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess())
					mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	/**
	 * The purchase screen of the store answers here under AppShared.RC_REQUEST.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The upgrade button is offered once the inventory shows the app unpaid (the layout starts it
	 * off, as billing may not set up).
	 */
	private void ShowStatus() {
		textViewStatus.setText(mIsPremium ? R.string.billing_status_premium : R.string.billing_status_unpaid);
		buttonUpgrade.setEnabled(!mIsPremium);
	}
}
