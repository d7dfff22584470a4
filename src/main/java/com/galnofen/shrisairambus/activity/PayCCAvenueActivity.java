package com.galnofen.shrisairambus.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galnofen.shrisairambus.R;

import base.BaseActivity;

/**
 * The payment gateway's page for an order, in a WebView: the RedirectURL extra (the PGURL that
 * Insert_Order returned for the order, which names the order itself) is opened as it is. The amount
 * and product extras are shown above it when present; the card path passes only ORDER_ID and
 * RedirectURL.
 */
public class PayCCAvenueActivity extends BaseActivity {

	private WebView paymentView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflates directly instead of calling showScreen. The header button therefore calls
		// finish() and leaves at once, while Back first steps through the WebView history.
		inflater.inflate(R.layout.activity_pay_ccavenue, contentContainer, true);

		menuButton.setImageResource(R.drawable.ic_action_back);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setText(getString(R.string.paymentPageTitle));

		Bundle extras = getIntent().getExtras();
		// An empty Bundle makes every lookup below return its default. Without RedirectURL, "" is
		// loaded.
		if (extras == null) {
			extras = new Bundle();
		}
		String redirectUrl = extras.getString("RedirectURL", "");
		String summary = "";
		if (extras.getString("OnwardProduct", "").length() > 0) {
			summary = extras.getString("OnwardProduct") + " (" + extras.getInt("OnwardTotalSeat", 0)
					+ " seats): Rs " + extras.getString("OnwardTotalPayableAmount", "0");
		}
		// The return leg is listed only when IsReturnTrip is 2 and ReturnProduct is non-empty.
		// Amounts are shown as the strings passed in.
		if (extras.getInt("IsReturnTrip", 0) == 2 && extras.getString("ReturnProduct", "").length() > 0) {
			summary += "\n" + extras.getString("ReturnProduct") + " (" + extras.getInt("ReturnTotalSeat", 0)
					+ " seats): Rs " + extras.getString("ReturnTotalPayableAmount", "0");
		}
		TextView summaryText = (TextView) findViewById(R.id.tv_payment_summary);
		summaryText.setText(summary);
		// The card path passes only ORDER_ID and RedirectURL, so the summary stays "" and the line
		// is hidden.
		summaryText.setVisibility(summary.length() > 0 ? View.VISIBLE : View.GONE);

		paymentView = (WebView) findViewById(R.id.wv_payment);
		paymentView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links and redirects inside this WebView instead of handing
		// them to a browser.
		paymentView.setWebViewClient(new WebViewClient());
		paymentView.loadUrl(redirectUrl);
	}

	@Override
	public void onBackPressed() {
		if (paymentView != null && paymentView.canGoBack()) {
			paymentView.goBack();
		} else {
			finish();
		}
	}
}
