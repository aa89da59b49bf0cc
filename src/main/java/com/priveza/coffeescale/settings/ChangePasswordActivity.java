/*
 * Changes the account password by sending the current and new passwords to a server task. onCreate
 * sets the layout and action bar, then initViews loads AccountPreference and wires the send
 * button. On click the three fields are checked in order, then network availability, and only then
 * is a ChangePasswordAsyncTask built with the stored token and both passwords and executed. Its
 * callback shows success and closes the screen, or shows an error toast.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.ChangePasswordAsyncTask;
import com.priveza.coffeescale.asynctask.OnChangePasswordCompleted;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;

import java.util.HashMap;

public class ChangePasswordActivity extends Activity {

    private AccountPreference account;

    private EditText editNewPw, editConfirmPw, editCurrPw;
    private Button btnSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setupActionBar();
        initViews();
    }

    private void setupActionBar() {
        getActionBar().setTitle(getResources().getString(R.string.string_setting_change_pw));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.iconempty);
    }

    private void initViews() {
        account = new AccountPreference(this);
        editCurrPw = (EditText) findViewById(R.id.activity_change_passwrod_edit_current_pw);
        editNewPw = (EditText) findViewById(R.id.activity_change_password_edit_new_pw);
        editConfirmPw = (EditText) findViewById(R.id.activity_change_password_edit_confirm_pw);
        btnSend = (Button) findViewById(R.id.activity_change_password_btn_send_pw);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty current password, empty
                // new password, then new and confirm differing, so only the first failing rule's
                // toast is shown. Example: current "a", new "b", confirm "c" passes the first two
                // and fails the third.
                if (editCurrPw.getText().toString().equals("")) {
                    ApplicationUtils.toaster(getApplicationContext(), R.string._CurrentPwNull);
                } else if(editNewPw.getText().toString().equals("")) {
                    ApplicationUtils.toaster(getApplicationContext(), R.string._NewPwNull);
                } else if (!editNewPw.getText().toString().equals(editConfirmPw.getText().toString())) {
                    ApplicationUtils.toaster(getApplicationContext(), R.string._CheckNewPw);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    // Connectivity is tested only after validation passes, so form errors are
                    // still reported when offline.
                    if(ApplicationUtils.isConnectNetwork(getApplicationContext())) {
                        // The token is read from AccountPreference under key "token"; the request
                        // carries it as usrtoken next to old_password and new_password.
                        params.put("usrtoken", account.get("token"));
                        params.put("old_password", editCurrPw.getText().toString());
                        params.put("new_password", editNewPw.getText().toString());
                        ChangePasswordAsyncTask asyncT = new ChangePasswordAsyncTask(new OnChangePasswordCompleted() {
                            @Override
                            public void onTaskCompleted(HashMap<String, String> result) {
                                // A missing err_msg key counts as success, and the screen then
                                // closes with finish.
                                if (result.get("err_msg") == null) {

                                    ApplicationUtils.toaster(getApplicationContext(), R.string._PwChangedSuccessfully);
                                    finish();
                                } else {
                                    // Server messages containing "password is incorrect" get the
                                    // localized failure string; any other message is shown as the
                                    // server sent it.
                                    if (result.get("err_msg").contains("password is incorrect")) {
                                        ApplicationUtils.toaster(getApplicationContext(), R.string._ChangedPwFailed);
                                    } else {
                                        ApplicationUtils.toaster(getApplicationContext(), result.get("err_msg"));
                                    }
                                }
                            }
                        }, params);
                        asyncT.execute();
                    } else {
                        ApplicationUtils.toaster(getApplicationContext(), R.string.no_network);
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }

        return true;
    }
}
