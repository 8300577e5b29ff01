/*
 * Shows a past order passed in as an OrderHistoryHolder and lets the user rate its driver once.
 * onCreate fills the fields, and an order whose rating is above 0 is shown read-only. Submit
 * writes the star rating and comment into that holder and opens a ServerClient connection. Its
 * onConnected callback runs waitForAnswer, which sends the initialize query and then the rating
 * query built from the holder. A positive answer closes the screen.
 */
package org.syvotor.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.ServerClient;
import org.syvotor.android.dialogs.NoFrameProgressDialog;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.holder.OrderHistoryHolder;
import org.syvotor.android.interfaces.SocketServerActions;
import org.syvotor.protocol.QueryProtocol;

public class OrderInfo extends SherlockActivity {

	private final static int RATING_MULTIPLIER = 20; // 20 = 100/5 stars in ratingbar

	private ServerClient _server;
	private ClientHolder _client;
	private OrderHistoryHolder _orderInfo;
	private TextView _textDriverPhone, _textDriverCarModel, _textDriverCarColor, _textDriverCarNumber,
	_textAddressFrom, _textAddressTo, _textDate;
	private RatingBar _ratingBar;
	private EditText _editComments;
	private Button _btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_info);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.menu_top_title);

		_client = (ClientHolder) getIntent().getSerializableExtra("client");
		_orderInfo = (OrderHistoryHolder) getIntent().getSerializableExtra("orderInfo");

		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText(getString(R.string.title_order_info));

		// Set clients widgets
		_textDriverPhone = (TextView) findViewById(R.id.textDriverPhone);
		_textDriverCarModel = (TextView) findViewById(R.id.textDriverCarModel);
		_textDriverCarColor = (TextView) findViewById(R.id.textDriverCarColor);
		_textDriverCarNumber = (TextView) findViewById(R.id.textDriverCarNumber);
		_textAddressFrom = (TextView) findViewById(R.id.textAddressFrom);
		_textAddressTo = (TextView) findViewById(R.id.textAddressTo);
		_textDate = (TextView) findViewById(R.id.textDate);
		_ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		_editComments = (EditText) findViewById(R.id.editComments);
		_btnSubmit = (Button) findViewById(R.id.btnSubmit);
		
		fillActivity();
	}

	private void fillActivity() {
		// A phone of "-" is shown as is; any other value gets "+370 " in front.
		_textDriverPhone.setText(_orderInfo.getPhone().equals("-") ? _orderInfo.getPhone() : "+370 " + _orderInfo.getPhone());
		_textDriverCarModel.setText(_orderInfo.getCarModel());
		_textDriverCarColor.setText(_orderInfo.getCarColor());
		_textDriverCarNumber.setText(_orderInfo.getCarNumber());
		_textAddressFrom.setText(_orderInfo.getAddressFrom());
		_textAddressTo.setText(_orderInfo.getAddressTo());
		_textDate.setText(_orderInfo.getDate());

		// Ratings are kept on a 0–100 scale, so 80 shows as 4 stars. A rated order gets a disabled
		// bar, a read-only comment and a hidden Submit, which as INVISIBLE still takes its layout
		// space. A rating of 0 leaves the form editable.
		if (_orderInfo.getRating() > 0) {
			_ratingBar.setRating((float)_orderInfo.getRating() / RATING_MULTIPLIER);
			_editComments.setText(_orderInfo.getComments());

			_ratingBar.setEnabled(false);
			_editComments.setFocusable(false);
			_editComments.setCursorVisible(false);

			_btnSubmit.setVisibility(View.INVISIBLE);
		}
	}

	// if get any query only then we dismiss waiting dialog
	private void waitForAnswer() {
		// Polls every 100 ms on a new thread. The rating query goes out only if the connection is
		// still open, and the dialog stays until it closes.
		final NoFrameProgressDialog waitForAnswer = NoFrameProgressDialog.show(this);

		new Thread() {

			public void run() {

				// wait for hello message and send initialize query
				_server.sendDataToNetwork(QueryProtocol.getInitializeQuery(_client), true);
				while (!_server.isAnswered() && !_server.isClosed()) Functions.sleep(100);

				if(!_server.isClosed()) {
					_server.sendDataToNetwork(QueryProtocol.getRatingDriverQuery(_client, _orderInfo), false);
				}

				// wait until send answer and then dismiss dialog
				while(!_server.isClosed()) Functions.sleep(100);

				// dismiss dialog
				waitForAnswer.dismiss();

			}

		}.start();
	}

	public void btnClick(View v) {
		switch(v.getId()) {
			case R.id.btnSubmit:
				// Zero stars shows an error toast and sends nothing.
				if (_ratingBar.getRating() > 0) {
					// The cast applies before the multiplication, so the star count is cut to a
					// whole number first: 3.5 stars becomes 3 and is stored as 60.
					_orderInfo.setRating(((int) _ratingBar.getRating() * RATING_MULTIPLIER));
					_orderInfo.setComments(_editComments.getText().toString());

					// The rating query reads _orderInfo, so the rating and comment must be set
					// before connecting, as they are here.
					_server = new ServerClient(this, _client, new CustomSocketServerActions());
					_server.execute();
				} else {
					Toast.makeText(getApplicationContext(), R.string.error_no_driver_rating, Toast.LENGTH_LONG).show();
				}
			break;
		}
	}

	/**
	 * onNegativeResult leaves the screen open with the entered rating still in _orderInfo, so
	 * another Submit sends it again.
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
			finish();
		}

		/*
		 * When negative result get from server
		 */
		public void onNegativeResult() {}

	}
}
