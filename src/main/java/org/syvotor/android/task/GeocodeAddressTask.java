package org.syvotor.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import org.syvotor.android.Functions;

/**
 * Downloads from the constructor's URL and passes the text to GeocodeAddressParserTask. The
 * execute arguments are ignored.
 */
public class GeocodeAddressTask extends AsyncTask<String, Void, String>{

	private Context context;
	private TextView[] textView;
	private String url;
		
	public GeocodeAddressTask(Context context, TextView[] textView, String url) {
		this.context = context;
		this.textView = textView;
		this.url = url;
	}
	
	@Override
	protected String doInBackground(String... place) {

		// For storing data from web service
		String data = "";

		// A failed download passes an empty string on, which ends in the searching text.
		try{
			// Fetching the data from web service
			data = Functions.downloadUrl(url);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		GeocodeAddressParserTask geocodeTask = new GeocodeAddressParserTask(context, textView);
				
		// Invokes the thread for parsing the JSON data
		geocodeTask.execute(result);
	}
}
