/*
 * Parses a directions-service JSON reply on a background thread, producing a distance and the
 * points of the first route. DistanceTask creates it and passes in the downloaded text. The route
 * points are stored on the shared OrderHolder. On the UI thread it fills the distance and price
 * views from the distance. It then sends message 0 to the handler so the caller knows the numbers
 * are shown.
 */
package org.syvotor.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.holder.OrderHolder;
import org.syvotor.android.parser.DirectionsJSONParser;
import org.syvotor.android.parser.DistanceJSONParser;

public class DistanceParserTask extends AsyncTask<String, Integer, Integer>{

	// Parsing the data in non-ui thread 
	private Context _context;
	private TextView _textViewDistance;		
	private TextView _textViewPrice;
	private OrderHolder _order;
	private Handler _distanceHandler;
	
	DistanceParserTask(Context context, TextView textViewDistance, TextView textViewPrice, 
			OrderHolder order, Handler distanceHandler) {
		_context = context;
		_textViewDistance = textViewDistance;
		_textViewPrice = textViewPrice;
		_order = order;
		_distanceHandler = distanceHandler;
	}			

	@Override
	protected Integer doInBackground(String... jsonData) {

		// Stays 0 if the JSON cannot be parsed, which makes onPostExecute show the zero texts.
		int distance = 0;						
		DistanceJSONParser distanceJsonParser = new DistanceJSONParser();

		try{
			JSONObject jObject = new JSONObject(jsonData[0]);
			// The distance is taken first, so if only the directions parse throws, the distance is
			// still returned but the order's route is not updated.
			distance = distanceJsonParser.parse(jObject);	
			
			DirectionsJSONParser parser = new DirectionsJSONParser();
			List<List<HashMap<String, String>>> routes = parser.parse(jObject);	
			formatPoints(routes);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return distance;
	}

	@Override
	protected void onPostExecute(Integer result) {            

		String units = " " + _context.getString(R.string.units);
		String currency = " " + _context.getString(R.string.currency);
				
		// Example: result 12345 gives Functions.round(12.345, 1) plus units. The price text from
		// calcPrice must be numeric, because it goes through Double.parseDouble; the second amount
		// is that price divided by 3.4528 and rounded to 2 places.
		if(result > 0)
		{
			String priceText = Functions.calcPrice(_order.getCity(), result);	
			double price = Double.parseDouble(priceText);
			_textViewDistance.setText(Functions.round(((double)result / (double)1000), 1) + units);
			_textViewPrice.setText(String.valueOf(priceText) + currency + " / " + Functions.round(price / 3.4528, 2) + " \u20ac");
		}
		else
		{
			_textViewDistance.setText(_context.getString(R.string.zero) + units);
			_textViewPrice.setText(_context.getString(R.string.zero) + currency + " / 0 \u20ac");
		}
		
		// Sent in both branches, after the views are set.
		_distanceHandler.sendEmptyMessage(0);
	}

	private void formatPoints(List<List<HashMap<String, String>>> routes) {            

		// Only the first route is used
		if(routes.size()>0) {
			ArrayList<HashMap<String, String>> points = new ArrayList<HashMap<String, String>>();				

			List<HashMap<String, String>> path = routes.get(0);

			// Copying all the points of the route
			for(int j=0;j<path.size();j++){
				HashMap<String,String> point = path.get(j);											
				points.add(point);
			}                           
		
			_order.setRoute(points);
		}
	}
}
