/*
 * Parses a geocode JSON reply into a string array off the UI thread and shows it. Entry 0 goes to
 * the first view's text and entry 2 to its tag; entry 1 goes to the second view. The view array
 * needs at least two elements, and a non-null result needs at least three entries.
 */
package org.syvotor.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import org.json.JSONObject;
import org.syvotor.R;
import org.syvotor.android.parser.GeocodeAddressJSONParser;

public class GeocodeAddressParserTask extends AsyncTask<String, Integer, String[]>{
	
	// Parsing the data in non-ui thread 
	private Context context;
	private TextView[] textView;
	private JSONObject jObject;
	
	GeocodeAddressParserTask(Context context, TextView[] textView) {
		this.context = context;
		this.textView = textView;
	}
	
	@Override
	protected String[] doInBackground(String... jsonData) {

		String[] geocode = null;
		GeocodeAddressJSONParser geocodeJsonParser = new GeocodeAddressJSONParser();

		try{
			// Kept in a field but read only here.
			jObject = new JSONObject(jsonData[0]);
			geocode = geocodeJsonParser.parse(jObject);	
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return geocode;
	}

	@Override
	protected void onPostExecute(String[] result) {            
			
			// A null result from a failed parse, or a missing first entry, shows the searching
			// text and clears the second view and the tag, so no stale tag remains.
			if(result == null || result[0] == null) {
				textView[0].setText(context.getString(R.string.searching_address));
				textView[1].setText("");
				textView[0].setTag(null);
			}
			else{
				// Each missing optional entry clears its view or tag rather than leaving the
				// previous value.
				textView[0].setText(result[0]);
				if(result[2] != null)
					textView[0].setTag(result[2]);
				else
					textView[0].setTag(null);
				
				if(result[1] != null)
					textView[1].setText(result[1]);
				else
					textView[1].setText("");				
			}				
	}	
}
