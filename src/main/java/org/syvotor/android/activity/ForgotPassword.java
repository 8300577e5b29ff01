/*
 * Asks the server to issue a new password for a username entered as a phone number. Submitting
 * validates the field, then runs ServerClient; once connected, a worker thread sends an initialize
 * query, waits for its answer, sends the new-password request with the field's text and waits
 * behind a progress dialog for the connection to close. A positive answer shows a toast and closes
 * the screen, while a negative one leaves it open.
 */
package org.syvotor.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.ServerClient;
import org.syvotor.android.dialogs.NoFrameProgressDialog;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.interfaces.SocketServerActions;
import org.syvotor.android.listeners.MainLayoutOnTouchListener;
import org.syvotor.android.listeners.UsernameFocusChangeListener;
import org.syvotor.protocol.QueryProtocol;

public class ForgotPassword extends SherlockActivity {
	private ClientHolder _client;
	private ServerClient _server;
	private RelativeLayout _mainLayout;
	private EditText _editUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.menu_top_title);

		_client = (ClientHolder) getIntent().getSerializableExtra("client");

		_mainLayout = (RelativeLayout) findViewById(R.id.inner_content);
		_editUsername = (EditText) findViewById(R.id.editUsername);

		// Appends the example phone format to the layout's hint and pre-fills the field from
		// Functions.getPhone.
		_editUsername.setHint(_editUsername.getHint() + ": " + getString(R.string.example_phone));
		_editUsername.setText(Functions.getPhone(this));

		_mainLayout.setOnTouchListener(new MainLayoutOnTouchListener(this, _mainLayout));
		_editUsername.setOnFocusChangeListener(new UsernameFocusChangeListener(this, _editUsername));

		((TextView) findViewById(R.id.textTitle)).setText(getString(R.string.title_get_password));
	}

	private class CustomSocketServerActions implements SocketServerActions {
		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					waitForAnswer();
				}
			});
		}

		@Override
		public void onPossitiveResult() {
			Toast.makeText(ForgotPassword.this, getString(R.string.msg_get_new_password), Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onNegativeResult() {}
	}

	private void waitForAnswer() {
		final NoFrameProgressDialog waitForAnswer = NoFrameProgressDialog.show(this);

		new Thread() {
			@Override
			public void run() {
				// The username text is read only when the request is sent, after the initialize
				// answer arrives.
				_server.sendDataToNetwork(QueryProtocol.getInitializeQuery(_client), true);
				// Polls every 100 ms; if the connection closes before any answer, the request is
				// skipped.
				while ((!_server.isAnswered()) && (!_server.isClosed())) {
					Functions.sleep(100);
				}

				if (!_server.isClosed()) {
					_server.sendDataToNetwork(QueryProtocol.getGetNewPasswordQuery(_client, _editUsername.getText().toString()), false);
				}
				while (!_server.isClosed()) {
					Functions.sleep(100);
				}

				waitForAnswer.dismiss();
			}
		}.start();
	}

	/**
	 * Returns false and shows the field's error text as a toast when Functions.checkUsername
	 * rejects the input.
	 */
	private boolean isCoorectData() {
		boolean state = true;

		if (!Functions.checkUsername(ForgotPassword.this, _editUsername)) {
			Toast.makeText(this, _editUsername.getError(), Toast.LENGTH_LONG).show();
			state = false;
		}

		return state;
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			if (isCoorectData()) {
				// Error messages are switched on for the client before each attempt, and each
				// press builds a new ServerClient.
				_client.setShowErrorMsg(true);
				_server = new ServerClient(this, _client, new CustomSocketServerActions());
				_server.execute();
			}
			break;
		}
	}
}
