/*
 * Downloads the text at the URL given at construction on a background thread. On the UI thread it
 * hands that text to a new DistanceParserTask along with the views, order and handler. Any
 * arguments passed to execute are ignored.
 */
package org.syvotor.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.TextView;

import org.syvotor.android.Functions;
import org.syvotor.android.holder.OrderHolder;

public class DistanceTask extends AsyncTask<String, Void, String>{

	private Context _context;
	private TextView _textViewDistance;		
	private TextView _textViewPrice;
	private String _url;
	private OrderHolder _order;
	private Handler _distanceHandler;
	
	public DistanceTask(Context context, TextView textViewDistance, 
						TextView textViewPrice, String url, OrderHolder order, Handler distanceHandler) {
		_context = context;
		_textViewDistance = textViewDistance;
		_textViewPrice = textViewPrice;
		_url = url;
		_order = order;
		_distanceHandler = distanceHandler;
	}
	
	@Override
	protected String doInBackground(String... place) {

		// For storing data from web service
		String data = "";

		// On a failed download the empty string is passed on; new JSONObject("") throws, so the
		// parser shows the zero distance and price.
		try{
			// Fetching the data from web service
			data = Functions.downloadUrl(_url);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// A fresh parser task is needed because each AsyncTask instance can be executed only once.
		DistanceParserTask parserTask = new DistanceParserTask(_context, 
												_textViewDistance, _textViewPrice, _order, _distanceHandler);
				
		// Invokes the thread for parsing the JSON data
		parserTask.execute(result);
	}
}
