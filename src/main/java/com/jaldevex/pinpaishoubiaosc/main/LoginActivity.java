/*
 * Shows the login form and sends the typed name and password to the service's Login method. A
 * non-zero user id is stored in DataCache under "isLogined", and the orders screen then replaces
 * this one. An id of 0 or a failed call keeps the form and shows a toast.
 */
package com.jaldevex.pinpaishoubiaosc.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.pinpaishoubiaosc.R;
import com.jaldevex.pinpaishoubiaosc.buy.MyOrdersActivity;
import com.jaldevex.pinpaishoubiaosc.protocol.action.LoginAction;
import com.jaldevex.pinpaishoubiaosc.protocol.base.ProtocolManager;
import com.jaldevex.pinpaishoubiaosc.protocol.base.SoapAction;
import com.jaldevex.pinpaishoubiaosc.protocol.result.LoginResult;
import com.jaldevex.pinpaishoubiaosc.utils.DataCache;
import com.jaldevex.pinpaishoubiaosc.utils.Util;

public class LoginActivity extends Activity {
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);

		Button login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(((TextView) findViewById(R.id.username)).getText().toString(),
						((TextView) findViewById(R.id.password)).getText().toString());
			}
		});
	}

	private void login(String userName, String password) {
		LoginAction loginAction = new LoginAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "Login");
		loginAction.addJsonParam("username", userName);
		loginAction.addJsonParam("password", password);
		// Shown before sending and dismissed in both callbacks below, so the dialog never outlives
		// the request.
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		ProtocolManager.getProtocolManager().submitAction(loginAction);

		// Setting the listener after submitAction still works: ProtocolManager reads it only
		// inside a runnable posted to the main looper, and that runnable cannot run before this
		// click handler returns.
		loginAction.setActionListener(new SoapAction.ActionListener<LoginResult>() {
			@Override
			public void onSucceed(LoginResult result) {
				mProgressDialog.dismiss();
				// LoginResult reads id with optInt, so an answer lacking "id" also gives 0 and is
				// treated as a wrong name or password.
				if (result.id == 0) {
					Util.toast(LoginActivity.this, "用户名或密码错误");
					return;
				}
				DataCache.getInstance().put("isLogined", result);
				Intent intent = new Intent(LoginActivity.this, MyOrdersActivity.class);
				LoginActivity.this.startActivity(intent);
				// finish removes the login screen, so Back from the orders screen does not return
				// to it.
				finish();
			}

			@Override
			public void onError(int resultCode) {
				mProgressDialog.dismiss();
				// Both error codes, network and bad data, show the same timeout toast.
				Toast.makeText(LoginActivity.this, "连接超时", Toast.LENGTH_LONG).show();
			}
		});
	}
}
