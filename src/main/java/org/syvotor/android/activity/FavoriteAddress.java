/*
 * Lists the favorite addresses stored in the local database, sorted by street, house and
 * apartment, in a mode chosen by the "type" extra. In edit mode a long press offers deletion,
 * which runs a server round trip: onConnected shows a progress dialog and a worker thread sends an
 * initialize query, then the delete query, and waits for the connection to close. A positive
 * answer removes the row from the database and the list. In select mode a tap returns the address
 * fields to the caller.
 */
package org.syvotor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.syvotor.Constants;
import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.ServerClient;
import org.syvotor.android.adapter.FavoriteAddressListAdapter;
import org.syvotor.android.dialogs.NoFrameProgressDialog;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.holder.FavoriteAddressHolder;
import org.syvotor.android.interfaces.SocketServerActions;
import org.syvotor.db.FavoriteAddressDBAdapter;
import org.syvotor.protocol.QueryProtocol;

public class FavoriteAddress extends SherlockActivity {
	/**
	 * Index into _favoriteAddressList of the row being deleted, or -1 when no delete is pending;
	 * it is set on the menu choice and read by the worker thread and the result callbacks.
	 */
	private int _favoriteAddressPosition = -1;
	private ClientHolder _client;
	private ServerClient _server;
	private ListView _listFavoriteAddress;
	private BaseAdapter _favoriteAddressListAdapter;
	private FavoriteAddressDBAdapter _db;
	private ArrayList<FavoriteAddressHolder> _favoriteAddressList;
	private TextView _textEmpty;
	private int _activityType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_address);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.menu_top_title);

		_client = (ClientHolder) getIntent().getSerializableExtra("client");
		// An intent without "type" falls back to edit mode.
		_activityType = getIntent().getIntExtra("type", Constants.ACTIVITY_TYPE_EDIT);

		_db = new FavoriteAddressDBAdapter(this);
		_db.open();
		// The list is loaded once; later deletes update it in memory rather than reloading it.
		_favoriteAddressList = _db.getFavoriteAddress();
		Collections.sort(_favoriteAddressList, new FavoriteAddressComparator());

		((TextView) findViewById(R.id.textTitle)).setText(getString(R.string.title_favorite_address));

		((Button) findViewById(R.id.btnSubmit)).setText(getString(R.string.close));

		_listFavoriteAddress = (ListView) findViewById(R.id.listFavoriteAddress);
		_textEmpty = (TextView) findViewById(R.id.textEmpty);

		_favoriteAddressListAdapter = new FavoriteAddressListAdapter(this, _favoriteAddressList);
		_listFavoriteAddress.setAdapter(_favoriteAddressListAdapter);
		// The empty view appears whenever the adapter has no rows, including after the last one is
		// deleted.
		_listFavoriteAddress.setEmptyView(_textEmpty);

		if (_activityType == Constants.ACTIVITY_TYPE_EDIT) {
			registerForContextMenu(_listFavoriteAddress);
		} else {
			_listFavoriteAddress.setOnItemClickListener(new ListItemClick());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the database opened in onCreate, which stays open for deletes made while the
		// screen lives.
		_db.close();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.favorite_address_context_menu, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuDelete:
			// The menu position indexes _favoriteAddressList directly, because the adapter is
			// built on that same list.
			_favoriteAddressPosition = ((AdapterContextMenuInfo) item.getMenuInfo()).position;

			// A new ServerClient is made for each delete; nothing is sent until onConnected calls
			// waitForAnswer.
			_server = new ServerClient(this, _client, new CustomSocketServerActions());
			_server.execute();

			return true;
		}

		return super.onContextItemSelected(item);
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
			// The local row is deleted by getId, while the server query used getServerId of the
			// same holder.
			int id = _favoriteAddressList.get(_favoriteAddressPosition).getId();
			_db.deleteFavoriteAddress(id);

			_favoriteAddressList.remove(_favoriteAddressPosition);
			_favoriteAddressListAdapter.notifyDataSetChanged();

			_favoriteAddressPosition = -1;
		}

		@Override
		public void onNegativeResult() {
			_favoriteAddressPosition = -1;
		}
	}

	/**
	 * Shows the dialog on the calling thread, then a worker thread polls every 100 ms until the
	 * initialize query is answered or the connection closes; if still open it sends the delete for
	 * the pending row, then waits for the close before dismissing the dialog.
	 */
	private void waitForAnswer() {
		final NoFrameProgressDialog waitForAnswer = NoFrameProgressDialog.show(this);

		new Thread() {
			@Override
			public void run() {
				_server.sendDataToNetwork(QueryProtocol.getInitializeQuery(_client), true);
				while ((!_server.isAnswered()) && (!_server.isClosed())) {
					Functions.sleep(100);
				}

				if (!_server.isClosed()) {
					_server.sendDataToNetwork(QueryProtocol.getFavoriteAddressDeleteQuery(_client, _favoriteAddressList.get(_favoriteAddressPosition).getServerId()), false);
				}
				while (!_server.isClosed()) {
					Functions.sleep(100);
				}

				waitForAnswer.dismiss();
			}
		}.start();
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// The close button returns RESULT_CANCELED in both modes, with no data.
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
	}

	private class ListItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			FavoriteAddressHolder favorite = _favoriteAddressList.get(position);

			Intent intent = new Intent();
			// The caller receives the street under "address" and the city as its title string.
			intent.putExtra("address", favorite.getStreet());
			intent.putExtra("city", favorite.getCity().getTitle());
			intent.putExtra("house", favorite.getHouse());
			intent.putExtra("apartment", favorite.getApartment());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	private class FavoriteAddressComparator implements Comparator<FavoriteAddressHolder> {
		@Override
		public int compare(FavoriteAddressHolder favoriteAddress1, FavoriteAddressHolder favoriteAddress2) {
			// Orders by street, then house, then apartment; entries equal on all three compare as
			// 0 and keep their database order, since Collections.sort is stable.
			int returnValue = favoriteAddress1.getStreet().compareTo(favoriteAddress2.getStreet());
			if (returnValue == 0) {
				returnValue = favoriteAddress1.getHouse().compareTo(favoriteAddress2.getHouse());
			}
			if (returnValue == 0) {
				returnValue = favoriteAddress1.getApartment().compareTo(favoriteAddress2.getApartment());
			}
			return returnValue;
		}
	}
}
