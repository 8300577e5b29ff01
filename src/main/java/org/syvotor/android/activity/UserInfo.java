/*
 * Shows the profile carried in the "client" extra: name, surname, email, phone, registration and
 * last-login times formatted by Functions.getDateFull, and the order count. The close button
 * finishes the activity.
 */
package org.syvotor.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.holder.UserInfoHolder;

public class UserInfo extends SherlockActivity {

	private TextView _textName;
	private TextView _textSurname;
	private TextView _textEmail;
	private TextView _textPhone;
	private TextView _textRegistrationTime;	
	private TextView _textLastLoginTime;
	private TextView _textOrdersCount;
	
	private ClientHolder _client;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_info);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.menu_top_title);

		// The extra must hold a ClientHolder with a user info object; fillUserInfoForm reads it
		// without a null check.
		_client = (ClientHolder) getIntent().getSerializableExtra("client");

		((TextView) findViewById(R.id.textTitle)).setText(getString(R.string.title_user_info));
		((Button) findViewById(R.id.btnSubmit)).setText(getString(R.string.close));
		
		_textName = (TextView) findViewById(R.id.textName);
		_textSurname = (TextView) findViewById(R.id.textSurame);
		_textEmail = (TextView) findViewById(R.id.textEmail);
		_textPhone = (TextView) findViewById(R.id.textPhone);
		_textRegistrationTime = (TextView) findViewById(R.id.textRegistrationTime);
		_textLastLoginTime = (TextView) findViewById(R.id.textLastLoginTime);
		_textOrdersCount = (TextView) findViewById(R.id.textOrdersCount);
			
		fillUserInfoForm();
	}
		
	private void fillUserInfoForm() {
		UserInfoHolder userInfo = _client.getUserInfo();
		
		_textName.setText(userInfo.getName());
		_textSurname.setText(userInfo.getSurname());
		_textEmail.setText(userInfo.getEmail());
		// The phone comes from the client itself, not from the user info holder.
		_textPhone.setText(_client.getPhone());
		_textRegistrationTime.setText(Functions.getDateFull(userInfo.getRegistrationTime()));
		_textLastLoginTime.setText(Functions.getDateFull(userInfo.getLastLoginTime()));
		// Converted to text because setText with an int would treat the count as a resource id.
		_textOrdersCount.setText(Integer.toString(userInfo.getOrdersCount()));
	}	
	
	/**
	 * Only the submit button, relabelled Close in onCreate, is handled.
	 */
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			finish();
			break;
		}
	}
	
}
