/*
 * Sign-up screen for an email account. initView picks the Japanese or default hint layout by
 * device locale and wires the form plus the terms and privacy links, each opening WebViewActivity
 * with a "type" extra. The sign-up button requires all three fields and a network connection, then
 * SignUp runs SignUpAsyncTask. A result without "err_msg" is saved into AccountPreference as an
 * email login and the activity closes; otherwise a toast shows the error.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.SignUpAsyncTask;
import com.priveza.coffeescale.asynctask.onSignUpCompleted;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.InputUtils;
import com.priveza.utils.CrashlyticsUtil;

import java.util.HashMap;

public class SignUpActivity extends Activity {
	
	private EditText editUserName, editPassword, editEmail;
	private Button btnSignUp;
	
	// Link
	private static final int PRIVACY = 1, TERMS = 2;
	private TextView tvPrivatePolicy, tvTOS;
	private TextView tvPrivatePolicy4ja, tvTOS4ja;
	private LinearLayout ll_hintwords, ll_hintwords4ja;
	/**
	 * Receives the login type, token, user id and name after a successful sign-up.
	 */
	private AccountPreference accountSetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		initView();
	}
	
	public void initView() {
		accountSetting = new AccountPreference(getApplicationContext());
		getActionBar().hide();

		// word hint
		ll_hintwords = (LinearLayout) findViewById(R.id.fragment_login_ll_hintwords);
		ll_hintwords4ja = (LinearLayout) findViewById(R.id.fragment_login_ll_hintwords_ja);
		// Compared with the bare language code "ja"; every other locale gets the default hint
		// layout.
		if (ApplicationUtils.getDeviceLocale().equals("ja")) {
			ll_hintwords4ja.setVisibility(View.VISIBLE);
			ll_hintwords.setVisibility(View.GONE);
		} else {
			ll_hintwords4ja.setVisibility(View.GONE);
			ll_hintwords.setVisibility(View.VISIBLE);
		}

		editUserName = (EditText)findViewById(R.id.activity_signup_edit_username);
		editPassword = (EditText)findViewById(R.id.activity_signup_edit_password);
		editEmail = (EditText)findViewById(R.id.activity_signup_edit_email);
		btnSignUp = (Button)findViewById(R.id.activity_signup_signup);
		btnSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only empty fields are rejected; input made of spaces passes this check.
				if (editUserName.getText().toString().equals("")
						|| editPassword.getText().toString().equals("")
						|| editEmail.getText().toString().equals("")) {
					ApplicationUtils.toaster(
							getApplicationContext(),
							getResString(R.string._FieldsBlank));
				} else {
					if (ApplicationUtils
							.isConnectNetwork(getApplicationContext())) {
						SignUp(editUserName.getText().toString(), editPassword
								.getText().toString(), editEmail.getText()
								.toString());
					} else {
						ApplicationUtils.toaster(getApplicationContext(),
								getResString(R.string.no_network));
					}
				}
			}
		});
		
		// Link
		tvTOS = (TextView) findViewById(R.id.activity_signup_tos);
		// Both the default and the Japanese link views are wired regardless of locale, since only
		// their containers' visibility is switched.
		tvTOS4ja = (TextView) findViewById(R.id.activity_signup_tos_ja);
		tvTOS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchTOS();
			}
		});
		tvTOS4ja.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchTOS();
			}
		});
		
		tvPrivatePolicy = (TextView) findViewById(R.id.activity_signup_privacy);
		tvPrivatePolicy4ja = (TextView) findViewById(R.id.activity_signup_privacy_ja);
		tvPrivatePolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPrivacy();
			}
		});
		tvPrivatePolicy4ja.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPrivacy();
			}
		});
	}

	// *********** Link ***********
	private void launchPrivacy() {
		Intent intent = new Intent(getApplicationContext(),
				WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", "privacy");
		intent.putExtras(bundle);
		// The request code lets onActivityResult tell the privacy screen from the terms screen.
		startActivityForResult(intent, PRIVACY);
	}

	private void launchTOS() {
		Intent intent = new Intent(getApplicationContext(),
				WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", "terms");
		intent.putExtras(bundle);
		startActivityForResult(intent, TERMS);
	}
	
	public void SignUp(String name, 
			String password, String email) {
		// The task starts only when InputUtils.invalidEmail returns true; otherwise the
		// _EmailIsInvalid toast is shown and nothing is sent.
		if(InputUtils.invalidEmail(email)) {
			// The task receives its arguments in the order email, password, name, unlike this
			// method's parameter order.
			new SignUpAsyncTask(new onSignUpCompleted() {
				@Override
				public void onTaskCompleted(HashMap<String, String> result) {
					try {
						// Success means the result map has no "err_msg"; the "usrtoken", "userid"
						// and "name" values are then stored as given.
						if(result.get("err_msg") == null) {						
							accountSetting.setLoginType("email");
							accountSetting.setToken(result.get("usrtoken"));
							accountSetting.setUserId(result.get("userid"));
							accountSetting.setName(result.get("name"));
							// Crash reporting is set up only after the account fields are saved.
							CrashlyticsUtil.setCrashlytics(SignUpActivity.this);
							ApplicationUtils.toaster(getApplicationContext(), getResString(R.string._SignUpSuccessfully));
							finish();
						} else {
							// Any error text containing "not found" is replaced by the localised
							// _EmailNotFound message; other server messages are shown verbatim.
							if (result.get("err_msg").contains("not found")) {
								ApplicationUtils.toaster(getApplicationContext(),
										getResString(R.string._EmailNotFound));
							} else {
								ApplicationUtils.toaster(getApplicationContext(),
										result.get("err_msg"));
							}
						}
					} catch (Exception e) {
						// A null result map, or any other failure in this handler, is only logged
						// and the user sees no toast.
						ApplicationUtils.logError("SignUpActivity", e.getMessage());
					}
				}
				
			}).execute(email,password,name);
		} else {
			ApplicationUtils.toaster(getApplicationContext(), getResString(R.string._EmailIsInvalid));
		}
	}

	/************************************
	 * Others
	 *************************************/
	private String getResString(int res) {
		return getResources().getString(res);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i) {
		// A cancelled privacy or terms screen is ignored.
		if (requestCode == PRIVACY && resultCode == RESULT_CANCELED) {
			// do nothing
		} else if (requestCode == TERMS && resultCode == RESULT_CANCELED) {
			// do nothing
		} else {
			super.onActivityResult(requestCode, resultCode, i);
		}
	}
}
