/*
 * Signs a user in: stored preferences fill the username and auto-login box, and the login button
 * validates the fields, hashes the password and opens a ServerClient connection. The connection
 * reports through CustomSocketServerActions, whose onConnected runs waitForAnswer on the UI
 * thread. Its background thread sends the initialize query and then the login query, and it keeps
 * a progress dialog up until the connection closes. A positive answer opens Order with the same
 * ClientHolder, which Register and ForgotPassword also receive.
 */
package org.syvotor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.syvotor.Configs;
import org.syvotor.Constants;
import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.ServerClient;
import org.syvotor.android.dialogs.NoFrameProgressDialog;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.interfaces.SocketServerActions;
import org.syvotor.android.listeners.MainLayoutOnTouchListener;
import org.syvotor.android.listeners.UsernameFocusChangeListener;
import org.syvotor.protocol.QueryProtocol;

public class Login extends SherlockActivity {

	private ClientHolder _client;
	private RelativeLayout _mainLayout;
	private EditText _editUsername, _editPassword;
	private CheckBox _cbLoginAuto;
	private String _username = "", _password = "";
	private ServerClient _server;
	/**
	 * Time of the last back press that only showed the exit toast; the next press is measured
	 * against it.
	 */
	private long _lastPressedTime; // back button
	private SharedPreferences _loginPreferences;
	private SharedPreferences.Editor _loginPrefsEditor;
	private boolean _isConfigChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.menu_top_title);

		// Passed on unchanged to Register, ForgotPassword and Order; doLogin sets its phone before
		// connecting.
		_client = (ClientHolder) getIntent().getSerializableExtra("client");
		_isConfigChanged = getIntent().getBooleanExtra("isConfigChanged", false);

		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText(getString(R.string.title_login));

		// init components
		_mainLayout = (RelativeLayout) findViewById(R.id.inner_content);
		_editUsername = (EditText) findViewById(R.id.editUsername);
		_editPassword = (EditText) findViewById(R.id.editPassword);
		_cbLoginAuto = (CheckBox) findViewById(R.id.cbLoginAuto);

		// set phone into hint
		_editUsername.setHint(
			_editUsername.getHint() + ": " + getString(R.string.example_phone)
		);

		
		// set listeners to controls
		_mainLayout.setOnTouchListener(new MainLayoutOnTouchListener(this, _mainLayout));
		_editUsername.setOnFocusChangeListener(new UsernameFocusChangeListener(this, _editUsername));
		_editPassword.setOnFocusChangeListener(new PasswordFocusChangeListener(this));

		// get login preferences
		_loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		_loginPrefsEditor = _loginPreferences.edit();

		// set saved preferences to fields
		_username = _loginPreferences.getString("username", Functions.getPhone(this));
		// With no saved entry the username falls back to Functions.getPhone; a saved password is
		// the hash written by doLogin, not the typed text.
		_password = _loginPreferences.getString("password", "");

		_editUsername.setText(_username);
		_cbLoginAuto.setChecked(_loginPreferences.getBoolean("loginAuto", false));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, not only on creation, so returning here with unloaded Configs
		// also calls Functions.restart.
		if (!Configs.isLoaded()) {
			Functions.restart(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isPressed = false;
		// Only the back key is consumed, and only on ACTION_DOWN; every other key returns false
		// for default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			switch(event.getAction()){
				case KeyEvent.ACTION_DOWN:
				isPressed = true;
				// A second press within Constants.EXIT_PERIOD finishes the screen; otherwise a
				// toast asks for another press and this press is recorded.
				if(event.getDownTime() - _lastPressedTime < Constants.EXIT_PERIOD){
					finish();
					if (_isConfigChanged) System.exit(0);
				}else{
					Toast.makeText(this, getString(R.string.msg_exit), 
					Toast.LENGTH_SHORT).show();
					_lastPressedTime = event.getEventTime();
				}
				break;
				default:
				break;
			}
		}
		return isPressed;
	}

	// if get any query only then we dismiss waiting dialog
	private void waitForAnswer() {
		// Shown on the UI thread; the waiting runs on a new thread, polling every 100 ms. The
		// login query goes out only if the initialize query was answered before the connection
		// closed, and the dialog stays until the connection closes, whatever the result.
		final NoFrameProgressDialog waitForAnswer = NoFrameProgressDialog.show(this);

		new Thread() {

			public void run() {
				
				// wait for welcome message and send initialize query
				_server.sendDataToNetwork(QueryProtocol.getInitializeQuery(_client), true);
				while (!_server.isAnswered() && !_server.isClosed()) Functions.sleep(100);

				if (!_server.isClosed()) {
					_server.sendDataToNetwork(QueryProtocol.getLoginQuery(_client, _username, _password), false);
				}

				// wait until send answer and then dismiss dialog
				while(!_server.isClosed()) Functions.sleep(100);

				// dismiss dialog
				waitForAnswer.dismiss();
			}

		}.start();
	}

	private void doLogin() {
		_client.setShowErrorMsg(true);
		
		_username = _editUsername.getText().toString();
		// Only the MD5 digest in hex is sent or stored: 16 bytes become 32 hex characters.
		_password = new String(Hex.encodeHex(
			DigestUtils.md5(_editPassword.getText().toString()))
		);
		_client.setPhone(_username);

		// Checked saves username, hash and flag; unchecked clears every key, so the next start
		// falls back to the phone and an unchecked box.
		if (_cbLoginAuto.isChecked()) {
			_loginPrefsEditor.putString("username", _username);
			_loginPrefsEditor.putString("password", _password);
			_loginPrefsEditor.putBoolean("loginAuto", _cbLoginAuto.isChecked());
			_loginPrefsEditor.commit();
		} else {
			_loginPrefsEditor.clear();
			_loginPrefsEditor.commit();
		}

		// A new ServerClient per press; the waiting thread in waitForAnswer polls this same
		// _server field.
		_server = new ServerClient(this, _client, new CustomSocketServerActions());
		_server.execute();
    }

	/**
	 * The password is checked only if the username passes, so at most one toast appears, showing
	 * that field's error text.
	 */
	private boolean isCoorectData() {
		boolean isCorrect = Functions.checkUsername(this, _editUsername);

		if (isCorrect) {
			isCorrect = Functions.checkPassword(this, _editPassword);
			if (!isCorrect) Toast.makeText(this, _editPassword.getError(), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, _editUsername.getError(), Toast.LENGTH_LONG).show();
		}
        return isCorrect;
    }

	public void btnClick(View v) {
        switch(v.getId()) {
			case R.id.btnLogin:
				if (isCoorectData()) {
					doLogin();
				}
			break;
			
			case R.id.btnRegister: {
				Intent register = new Intent(this, Register.class);
				register.putExtra("client", _client);
				startActivity(register);
			}
			break;

			case R.id.btnRememberPassword: {
				Intent forgotPassword = new Intent(this, ForgotPassword.class);
				forgotPassword.putExtra("client", _client);
				startActivity(forgotPassword);
			}
			break;
        }
    }

	/**
	 * onNegativeResult does nothing: the dialog closes with the connection and the user stays on
	 * the form.
	 */
	private class CustomSocketServerActions implements SocketServerActions {

		/*
		 * Has connected to server
		 */
		public void onConnected() {
			runOnUiThread(new Runnable() {
				public void run() {
					waitForAnswer();
				}
			});
		}

		/*
		 * When positive result get from server
		 */
		public void onPossitiveResult() {
			Intent order = new Intent(Login.this, Order.class);
			order.putExtra("client", _client);
			startActivity(order);
			finish();
		}

		/*
		 * When negative result get from server
		 */
		public void onNegativeResult() {}

	}
	
	private class PasswordFocusChangeListener implements View.OnFocusChangeListener {

		private Context _c;

		PasswordFocusChangeListener(Context c) {
            _c = c;
        }

		public void onFocusChange(View v, boolean hasFocus) {
            // On focus loss a failed check toasts the field's error text; a pass removes any error
            // mark.
            if (!hasFocus) {
				boolean isVerified = Functions.checkPassword(_c, _editPassword);
                if (!isVerified) {
					Toast.makeText(Login.this, _editPassword.getError(), Toast.LENGTH_LONG).show();
				} else {
					_editPassword.setError(null);
				}
            }
        }
    }
}
