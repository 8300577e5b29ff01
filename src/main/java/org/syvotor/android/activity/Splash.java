/*
 * Reads the stored auto-login flag, language and per-version licence acceptance, then leads the
 * user through up to three gates before contacting the server: choose a language (saved, then
 * Functions.restart), accept the licence for the current version name, then open a ServerClient if
 * the device id is non-empty and a network is present. Once connected, a background thread sends
 * the initialize query and, with auto-login stored, a login query built from the saved
 * credentials, then waits for the connection to close. The server callbacks pick the next screen
 * after a delay: Order with auto-login, Login otherwise. A negative result either falls back to
 * Login or finishes. _client is filled throughout and handed on as the "client" extra.
 */
package org.syvotor.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import org.syvotor.Constants;
import org.syvotor.ErrorCodes;
import org.syvotor.R;
import org.syvotor.android.ConnectionDetector;
import org.syvotor.android.Functions;
import org.syvotor.android.ServerClient;
import org.syvotor.android.dialogs.CustomDialogs;
import org.syvotor.android.dialogs.EulaDialog;
import org.syvotor.android.dialogs.NoFrameProgressDialog;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.interfaces.SocketServerActions;
import org.syvotor.protocol.QueryProtocol;

public class Splash extends SherlockActivity {

	private ClientHolder _client = new ClientHolder();

	private SharedPreferences _loginPreferences;
	private SharedPreferences _settingsPreferences;
	private SharedPreferences _eulaPreferences;

	private String _language;
	/**
	 * True once the licence for the running version name was accepted, so each new version name
	 * shows the licence dialog again.
	 */
	private boolean _isShowEula = false;
	/**
	 * Package-private and also cleared in onNegativeResult, which turns a failed auto-login into
	 * the Login screen.
	 */
	boolean _loginAuto = false;

	private AlertDialog _languageDialog;

	private NoFrameProgressDialog _waitForAnswer;

	private ServerClient _server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		_loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		_loginAuto = _loginPreferences.getBoolean("loginAuto", false);

		_settingsPreferences = getSharedPreferences("settingsPrefs", MODE_PRIVATE);
		_language = _settingsPreferences.getString("language", "");

		_eulaPreferences = getSharedPreferences("eulaPrefs", MODE_PRIVATE);
		// The key joins the "eula_" prefix with the version name, so acceptance is stored
		// separately for each version name.
		_isShowEula = _eulaPreferences.getBoolean("eula_" + Functions.getPacklageInfo(this).versionName, false);

		// -1 when no default city has been saved.
		_client.setDefaultCityId(_settingsPreferences.getInt("defaultCity", -1));

		_client.setAppVersion(Functions.getPacklageInfo(this).versionCode);

		_client.setImei(getImei());

		checkLanguage();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (_waitForAnswer != null)
			_waitForAnswer.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key-down is consumed by returning true; super.onKeyDown is never called, for back
		// or any other key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				return true;
			}
		}
		return false;
	}

	private void checkLanguage() {
		// An empty language means none is stored yet; the flow then continues from the dialog's
		// buttons, not from this method.
		if (_language.length() == 0) {
			_languageDialog = CustomDialogs.selectLanguageDialog(this, getString(R.string.title_select_language),
					languageItemClick, languagePositive, languageNegative);
		} else {
			if (!_isShowEula) {
				new EulaDialog(this, eulaPositive, eulaNegative).show();
			} else {
				connectToServer();
			}
		}
	}

	private DialogInterface.OnClickListener languageItemClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is used as an index into Constants.SUPPORTED_LOCALES, so the dialog's items
			// must follow that array's order.
			_language = Constants.SUPPORTED_LOCALES[which];
		}
	};

	private View.OnClickListener languagePositive = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Until an item is tapped _language stays empty; the dialog stays open and a toast
			// asks for a choice.
			if (_language.length() > 0) {
				_languageDialog.dismiss();
				Editor _settingsPrefsEditor = _settingsPreferences.edit();
				_settingsPrefsEditor.putString("language", _language);
				// commit writes synchronously, so the new language is stored before
				// Functions.restart runs.
				_settingsPrefsEditor.commit();
				Functions.restart(Splash.this);
			} else {
				Toast.makeText(Splash.this, getString(R.string.msg_must_select_language), Toast.LENGTH_LONG).show();
			}
		}
	};
	private View.OnClickListener languageNegative = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_languageDialog.dismiss();
			finish();
		}
	};

	private DialogInterface.OnClickListener eulaPositive = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			Editor editor = _eulaPreferences.edit();
			// Same per-version key that onCreate reads, so later launches of this version skip the
			// dialog.
			editor.putBoolean("eula_" + Functions.getPacklageInfo(Splash.this).versionName, true);
			editor.commit();
			connectToServer();
		}
	};

	private DialogInterface.OnClickListener eulaNegative = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	private void connectToServer() {
		// getImei returns an empty string when the device has no id, which stops here with the
		// unsupported-device dialog.
		if (_client.getImei().length() > 0) {
			// The language sent is the current configuration locale's code, not _language.
			_client.setLanguage(getResources().getConfiguration().locale.getLanguage());
			_client.setNeedData(true);
			// When offline, isConnectingToInternet has already shown the settings dialog and no
			// server task is started.
			if (isConnectingToInternet()) {
				_server = new ServerClient(Splash.this, _client, new CustomSocketServerActions());
				_server.execute();
			}
		} else {
			showDeviceError();
		}
	}

	public void showDeviceError() {
		// Its button is internetDialogNegative, which finishes the activity.
		CustomDialogs.showErrorDialog(Splash.this, getString(R.string.title_not_supported_device), getString(R.string.error_not_supported_device), internetDialogNegative);
	}

	private class CustomSocketServerActions implements SocketServerActions {
		@Override
		public void onConnected() {
			// The progress dialog is created on the UI thread because this callback may arrive on
			// another thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					waitForAnswer();
				}
			});
		}

		@Override
		public void onPossitiveResult() {
			showSplash();
		}

		@Override
		public void onNegativeResult() {
			// An auto-login failure with no error message to show drops auto-login, clears the
			// phone and opens Login. Any other failure finishes the splash, except when the result
			// is VERSION_TO_OLD, where the activity stays open.
			if (_loginAuto && !_client.getShowErrorMsg()) {
				_loginAuto = false;
				_client.setPhone("");
				showSplash();
			} else {
				if (_client.getResult() != ErrorCodes.VERSION_TO_OLD)
					finish();
			}
		}
	}

	private void showSplash() {
		try {
			// The next screen opens Constants.SLEEP_TIME_SPLASH ms later; the catch prints any
			// exception raised while creating or posting the handler.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent;
					// _loginAuto is false after onNegativeResult's fallback, so that path opens
					// Login.
					if (_loginAuto) {
						intent = new Intent(Splash.this, Order.class);
					} else {
						intent = new Intent(Splash.this, Login.class);
					}
					intent.putExtra("client", _client);
					// If the progress dialog was cancelled, the server task is cancelled and no
					// next activity starts, but the splash still finishes.
					if (!_server.isCancelled())
						startActivity(intent);
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}, Constants.SLEEP_TIME_SPLASH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void waitForAnswer() {
		_waitForAnswer = NoFrameProgressDialog.show(Splash.this);
		_waitForAnswer.setCancelable(true);
		// Cancelling the dialog runs networkTaskCancel, which cancels the server task and closes
		// the splash.
		_waitForAnswer.setOnCancelListener(networkTaskCancel);

		new Thread() {
			@Override
			public void run() {
				_server.sendDataToNetwork(QueryProtocol.getInitializeQuery(_client), _loginAuto);

				if (_loginAuto) {
					// Polls every 100 ms until the initialize answer arrives or the connection
					// closes; the login query is sent only after that answer.
					while (!_server.isAnswered() && !_server.isClosed()) {
						Functions.sleep(100);
					}

					if (!_server.isClosed()) {
						// Cleared before the login query; onNegativeResult reads it to choose
						// between falling back to Login and finishing.
						_client.setShowErrorMsg(false);

						_client.setPhone(_loginPreferences.getString("username", ""));
						_server.sendDataToNetwork(QueryProtocol.getLoginQuery(_client, _loginPreferences.getString("username", ""), _loginPreferences.getString("password", "")), false);
					}
				}

				// The dialog is dismissed only once the connection is closed; onStop also
				// dismisses it if the activity stops first.
				while (!_server.isClosed()) {
					Functions.sleep(100);
				}

				_waitForAnswer.dismiss();
			}
		}.start();
	}

	private DialogInterface.OnClickListener internetDialogPositive = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(settingsIntent);
		}
	};

	private DialogInterface.OnClickListener internetDialogNegative = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	private OnCancelListener networkTaskCancel = new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			// showSplash checks isCancelled after this, so cancelling here prevents the next
			// screen from opening.
			_server.cancel(true);
			finish();
		}
	};

	private boolean isConnectingToInternet() {
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		boolean isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			CustomDialogs.showAlertDialog(Splash.this, getString(R.string.title_internet), getString(R.string.msg_internet), false, internetDialogPositive, internetDialogNegative);
		}
		return isInternetPresent;
	}

	private String getImei() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();

		// A device without telephony has no id: empty, so connectToServer shows the
		// unsupported-device dialog.
		return deviceId != null ? deviceId : "";
	}

}
