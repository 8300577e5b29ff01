/*
 * Shows the client's order history in a list and opens an order's details when a row is tapped.
 * Each onResume builds a new ServerClient, and when it reports a connection, waitForAnswer shows a
 * progress dialog. On a background thread it then sends an initialize query, polls until that is
 * answered or the connection closes, sends the orders history query and polls until the connection
 * closes. The list object is shared with the adapter, and onPossitiveResult redraws the view after
 * its contents change.
 */
package org.syvotor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.ServerClient;
import org.syvotor.android.adapter.OrdersHistoryListAdapter;
import org.syvotor.android.dialogs.NoFrameProgressDialog;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.holder.OrderHistoryHolder;
import org.syvotor.android.interfaces.SocketServerActions;
import org.syvotor.protocol.QueryProtocol;

public class OrdersHistoryList extends SherlockActivity {
	
	private ListView _listOrdersHistory;
	private BaseAdapter _ordersHistoryListAdapter;
	private TextView _textEmpty;
	/**
	 * Created once and only cleared and refilled, never reassigned, so the field keeps pointing at
	 * the same object that onCreate passes to the adapter.
	 */
	private ArrayList<OrderHistoryHolder> _ordersHistoryList = new ArrayList<OrderHistoryHolder>();
	private ClientHolder _client;
	private ServerClient _server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.menu_top_title);
		
		// The client arrives as a serializable extra under the key "client" and is reused for the
		// server connection, both queries and the order details screen.
		_client = (ClientHolder)getIntent().getSerializableExtra("client");	
		((TextView)findViewById(R.id.textTitle)).setText(getString(R.string.title_orders_history));
		((RelativeLayout)findViewById(R.id.RelativeLayout1)).setBackgroundResource(R.drawable.bg);
		
		_listOrdersHistory = (ListView)findViewById(android.R.id.list);
		_textEmpty = (TextView)findViewById(R.id.textEmpty);
		_listOrdersHistory.setPadding(0, 0, 0, 0);
		_textEmpty.setText(getString(R.string.msg_no_orders_history));
		_textEmpty.setVisibility(View.VISIBLE);
		_ordersHistoryListAdapter = new OrdersHistoryListAdapter(this, _ordersHistoryList);
		_listOrdersHistory.setAdapter(_ordersHistoryListAdapter);
		// Registered as the list's empty view, so the ListView shows the no-history message
		// whenever the list has no rows.
		_listOrdersHistory.setEmptyView(_textEmpty);
		_listOrdersHistory.setOnItemClickListener(new ListItemClick());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new connection is made on every resume, so the history is requested again each time
		// the screen comes back to the front; the callbacks below drive the rest.
		_server = new ServerClient(this, _client, new CustomSocketServerActions());
		_server.execute();
	}
	
	private void waitForAnswer() {
		final NoFrameProgressDialog waitForAnswer = NoFrameProgressDialog.show(this);

		new Thread() {
			public void run() {
				_server.sendDataToNetwork(QueryProtocol.getInitializeQuery(_client), true);

				// Polls every 100 ms; a closed connection ends the wait as well as an answer does.
				while (!_server.isAnswered() && !_server.isClosed())
					Functions.sleep(100);

				// Skipped when the connection closed before answering, and the thread then goes
				// straight to dismissing the dialog.
				if (!_server.isClosed())
					_server.sendDataToNetwork(QueryProtocol.getOrdersHistoryQuery(_client), false);

				// The dialog stays up until the server closes the connection, which is taken as
				// the end of the history exchange.
				while (!_server.isClosed())
					Functions.sleep(100);

				waitForAnswer.dismiss();
			}
		}.start();
	}
	
	private class ListItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(OrdersHistoryList.this, OrderInfo.class);
			intent.putExtra("client", _client);
			// The row position indexes the same list the adapter shows, so the tapped row's holder
			// is what gets passed to OrderInfo.
			intent.putExtra("orderInfo", _ordersHistoryList.get(position));
			startActivity(intent);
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
			_ordersHistoryListAdapter.notifyDataSetChanged();
		}

		@Override
		public void onNegativeResult() { }
		
	}
	
	public void setOrdersHistoryList(ArrayList<OrderHistoryHolder> ordersHistoryList) {
		// Cleared and refilled in place rather than replaced; the adapter is not told here,
		// onPossitiveResult does that.
		_ordersHistoryList.clear();
		_ordersHistoryList.addAll(ordersHistoryList);
	}

}
