/*
 * Shows a screen for a missing internet connection or a generic error, and sends the user back to
 * the screen named by the "caller" intent extra. Retry first checks connectivity and only moves on
 * once connected, while Back moves on at once.
 */
package com.galnofen.shrisairambus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnofen.shrisairambus.R;

import util.DialogUtils;
import util.NetworkChecker;

public class InternetErrorActivity extends Activity {

	private ImageButton retryButton;

	private NetworkChecker connectionChecker;

	// Message
	private TextView errorMessage;
    /**
     * Only "SplashScreen", "SelectJourneyActivity" and "Error" pick a destination; any other value
     * just closes this screen.
     */
    private String caller = "";
    private Bundle extras;

	@Override
	public void onBackPressed() {
        Intent intent = null;
        if (caller.equals("SplashScreen")) {
            intent = new Intent(getApplicationContext(), SplashScreen.class);
            // NEW_TASK with CLEAR_TASK empties the current task, so the relaunched screen becomes
            // the only one on the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (caller.equals("SelectJourneyActivity")) {
            intent = new Intent(InternetErrorActivity.this, SelectJourneyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (caller.equals("Error")) {
            intent = new Intent(InternetErrorActivity.this, RegistrationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
		// Runs for every caller, so an unmatched caller simply leaves this screen.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internet_error);

		errorMessage = (TextView) findViewById(R.id.tv_ErrorMsg);

		retryButton = (ImageButton) findViewById(R.id.btn_Retry);

        extras = getIntent().getExtras();

        if (extras != null) {
            caller = extras.getString("caller");
            // "Error" leads to the registration screen and swaps the text for a generic try-again
            // message.
            if (caller.equals("Error")) {
                errorMessage.setText(R.string.error_occured_try_again);
            }
        } else {
            // Without extras, "other" matches no branch, so both Back and Retry only finish.
            caller = "other";
        }

		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new checker is built on each tap, so every check reflects the current
				// connection state.
				connectionChecker = new NetworkChecker(getApplicationContext());
				if (!connectionChecker.isConnected()) {
					// The screen stays open, so the user can tap Retry again.
					DialogUtils.showMessage((InternetErrorActivity.this), "You Still Do Not Have Internet Connection !!!");
				} else {
                    Intent intent = null;

                    if (caller.equals("SplashScreen")) {
                        intent = new Intent(InternetErrorActivity.this, SplashScreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (caller.equals("SelectJourneyActivity")) {
                        intent = new Intent(InternetErrorActivity.this, SelectJourneyActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (caller.equals("Error")) {
                        intent = new Intent(InternetErrorActivity.this, RegistrationActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
					// Reached only when connected, after the caller's screen has been started.
					finish();
				}
			}
		});
	}
}
