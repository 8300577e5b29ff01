/*
 * Collects a name, surname, email and a username prefilled from Functions.getPhone, and registers
 * a new client with the server. Name and email are checked when their fields lose focus, and name,
 * email and username are all checked again on submit. Only when every check passes does btnClick
 * open a ServerClient. Its onConnected callback runs waitForAnswer, which sends an initialize
 * query, waits for an answer, then sends the register query built from the current field values
 * and waits for the connection to close. A positive result shows a success toast and closes the
 * screen.
 */
package org.syvotor.android.activity;

import android.content.Context;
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

public class Register extends SherlockActivity {

	private EditText _editName;
	private EditText _editSurname;
	private EditText _editEmail;
	private EditText _editUsername;
	private ClientHolder _client;
	private ServerClient _server;
	private RelativeLayout _mainLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.menu_top_title);
		
		_client = (ClientHolder)getIntent().getSerializableExtra("client");	
		
		_mainLayout = (RelativeLayout)findViewById(R.id.inner_content);
		_editName = (EditText)findViewById(R.id.editName);
		_editSurname = (EditText)findViewById(R.id.editSurname);
		_editEmail = (EditText)findViewById(R.id.editEmail);
		_editUsername = (EditText)findViewById(R.id.editUsername);
		// The hint keeps its layout text and gets an example phone appended after a colon.
		_editUsername.setHint(_editUsername.getHint() + ": " + getString(R.string.example_phone));
		_editUsername.setText(Functions.getPhone(this));
		
		_mainLayout.setOnTouchListener(new MainLayoutOnTouchListener(this, _mainLayout));
		_editName.setOnFocusChangeListener(new NameOnFocusChangeListener(this));
		_editEmail.setOnFocusChangeListener(new EmailOnFocusChangeListener(this));
		_editUsername.setOnFocusChangeListener(new UsernameFocusChangeListener(this, _editUsername));
		
		((TextView)findViewById(R.id.textTitle)).setText(getString(R.string.title_registration));
	}
	
	private void waitForAnswer() {
		final NoFrameProgressDialog waitForAnswer = NoFrameProgressDialog.show(this);

		new Thread() {
			public void run() {
				// The initialize query must be answered before the register query is sent.
				_server.sendDataToNetwork(QueryProtocol.getInitializeQuery(_client), true);

				// Polls every 100 ms; a closed connection ends the wait as well as an answer does.
				while (!_server.isAnswered() && !_server.isClosed())
					Functions.sleep(100);

				if (!_server.isClosed())
					_server.sendDataToNetwork(QueryProtocol.getRegisterQuery(_client, _editName.getText().toString(),
							_editSurname.getText().toString(), _editEmail.getText().toString(), _editUsername.getText().toString()), false);

				// The progress dialog stays up until the server closes the connection.
				while (!_server.isClosed())
					Functions.sleep(100);

				waitForAnswer.dismiss();
			}
		}.start();
	}
	
	/**
	 * Checks name, then email, then username, stopping at the first failure and toasting that
	 * field's error text; for example, a bad name together with a bad email yields only the name's
	 * message.
	 */
	private boolean isCoorectData() {		
		boolean state = true;
		state = Functions.checkName(this, _editName);
		if (state)
			state = Functions.checkEmail(this, _editEmail);
		else { 
			Toast.makeText(this, _editName.getError(), Toast.LENGTH_LONG).show();
			return state;
		}
		if (state) {
			state = Functions.checkUsername(this, _editUsername);
		}
		else {
			Toast.makeText(this, _editEmail.getError(), Toast.LENGTH_LONG).show();
			return state;
		}
		if (!state) 
			Toast.makeText(this, _editUsername.getError(), Toast.LENGTH_LONG).show();
		return state;
	}
	
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			if (isCoorectData()) {
				_client.setShowErrorMsg(true);
				// A connection is opened only after validation passes, and each valid submit
				// builds a new one.
				_server = new ServerClient(this, _client, new CustomSocketServerActions());
				_server.execute();
			}
			break;

		default:
			break;
		}
	}
	
	private class CustomSocketServerActions implements SocketServerActions {

		@Override
		public void onConnected() {
			// Moved onto the UI thread because waitForAnswer shows a dialog.
			runOnUiThread(new Runnable() {
	            public void run() {
	        		waitForAnswer();
	            }
	        });
		}

		@Override
		public void onPossitiveResult() {
			Toast.makeText(Register.this, getString(R.string.msg_registration_successfuly), Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onNegativeResult() {

		}
		
	}
	
	/**
	 * Validates the name when its field loses focus. _showMsg limits the toast to the first of a
	 * run of failures: after one failed check no toast appears again until a passing check resets
	 * the flag, and a pass also clears the field's error.
	 */
	private class NameOnFocusChangeListener implements View.OnFocusChangeListener {
		private Context _context;
		private boolean _showMsg = true;
		
		NameOnFocusChangeListener(Context context) { _context = context; }
		
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				if (!Functions.checkName(_context, _editName)) {
					if (_showMsg) {
						_showMsg = false;
						Toast.makeText(Register.this, _editName.getError(), Toast.LENGTH_LONG).show();
					}
				} else {
					_showMsg = true;
					_editName.setError(null);
				}
			}
		}
	}
	
	/**
	 * Unlike the name listener, this one toasts on every failed check when the field loses focus.
	 */
	private class EmailOnFocusChangeListener implements View.OnFocusChangeListener {
		private Context _context;
		
		EmailOnFocusChangeListener(Context context) { _context = context; }
		
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				if (!Functions.checkEmail(_context, _editEmail))
					Toast.makeText(Register.this, _editEmail.getError(), Toast.LENGTH_LONG).show();
				else
					_editEmail.setError(null);
			}
		}
	}

}
