/*
 * Lets the user choose the interface language and a default city, saving each choice at once to
 * the private "settingsPrefs" preferences. The cities are read from the local database into the
 * spinner, which starts on the client's current default city. The radio button for the stored
 * language is checked, with the first supported locale used when none is stored. A language click
 * or a new city sets _isChanged, and closing by button or back press returns that flag and the
 * default city id as an OK result.
 */
package org.syvotor.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import org.syvotor.Constants;
import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.holder.CityHolder;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.db.MainDBAdapter;

public class Settings extends SherlockActivity {
	
	private ClientHolder _client;
	private RadioButton _radioEnglish, _radioLithuanian, _radioRusian;
	private SharedPreferences _settingsPreferences;
	private SharedPreferences.Editor _settingsPrefsEditor;
	private CityHolder[] _city;
	private Spinner _spinnerCity;
	/**
	 * Set by any language click or by a city change to a different id, and never reset during this
	 * visit.
	 */
	private boolean _isChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.menu_top_title);
		
		_client = (ClientHolder)getIntent().getSerializableExtra("client");
		
		// The database is opened only long enough to read the city list.
		MainDBAdapter db = new MainDBAdapter(this);
		db.open();
		_city = db.getCities();
		db.close();
		
		
		((TextView)findViewById(R.id.textTitle)).setText(getString(R.string.settings));
		((Button)findViewById(R.id.btnSubmit)).setText(getString(R.string.close));
		_settingsPreferences = getSharedPreferences("settingsPrefs", MODE_PRIVATE);
		_settingsPrefsEditor = _settingsPreferences.edit();
		_spinnerCity = (Spinner)findViewById(R.id.spinnerCity);
		_radioEnglish = (RadioButton)findViewById(R.id.radioEnglish);
		_radioLithuanian = (RadioButton)findViewById(R.id.radioLithuanian);
		_radioRusian = (RadioButton)findViewById(R.id.radioRusian);

		// The three buttons follow index 0, 1 and 2 of both SUPPORTED_LANGUAGES and
		// SUPPORTED_LOCALES, so labels and saved locales stay paired.
		_radioEnglish.setText(Constants.SUPPORTED_LANGUAGES[0]);
		_radioLithuanian.setText(Constants.SUPPORTED_LANGUAGES[1]);
		_radioRusian.setText(Constants.SUPPORTED_LANGUAGES[2]);
		_spinnerCity.setAdapter(new ArrayAdapter<CityHolder>(this, R.layout.dropdown_item, _city));
		_spinnerCity.setOnItemSelectedListener(new DefaultCitySelectListener());
		// If setting the selection fires the listener, it does nothing, because the id equals the
		// current default.
		_spinnerCity.setSelection(Functions.getCityPosition(_client.getDefaultCityId(), _city));
		// A stored value that matches none of the three locales leaves all buttons unchecked.
		setLanguage(_settingsPreferences.getString("language", Constants.SUPPORTED_LOCALES[0]));
	}
	
	@Override
	public void onBackPressed() {
		// The back key goes through closeSettings, so the caller gets an OK result with the
		// changes rather than a plain cancel.
		closeSettings();
	}
	
	private void setLanguage(String language) {
		if (language.equals(Constants.SUPPORTED_LOCALES[0]))
			_radioEnglish.setChecked(true);
		else if (language.equals(Constants.SUPPORTED_LOCALES[1]))
			_radioLithuanian.setChecked(true);
		else if (language.equals(Constants.SUPPORTED_LOCALES[2]))
			_radioRusian.setChecked(true);
	}
	
	private void saveLanguage(String language) {
		// Any language click counts as a change, even one that picks the language already stored.
		_isChanged = true;
		_settingsPrefsEditor.putString("language", language);
		_settingsPrefsEditor.commit();
	}
	
	private void closeSettings() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("changed", _isChanged);
		returnIntent.putExtra("defaultCityId", _client.getDefaultCityId());
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	public void btnClick(View view) {
		switch (view.getId()) {
			case R.id.btnSubmit:
				closeSettings();
				break;
			
			case R.id.radioEnglish:
				saveLanguage(Constants.SUPPORTED_LOCALES[0]);
				break;
				
			case R.id.radioLithuanian:
				saveLanguage(Constants.SUPPORTED_LOCALES[1]);
				break;
				
			case R.id.radioRusian:
				saveLanguage(Constants.SUPPORTED_LOCALES[2]);
				break;
		}
	}
	
	private class DefaultCitySelectListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			int cityId = ((CityHolder)_spinnerCity.getSelectedItem()).getId();
			
			// Only a different id is stored, both on the client and under "defaultCity" in the
			// preferences.
			if (_client.getDefaultCityId() != cityId) {
				_isChanged = true;
				_client.setDefaultCityId(cityId);
				_settingsPrefsEditor.putInt("defaultCity", cityId);
				_settingsPrefsEditor.commit();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parentView) {

		}
		
	}
}
