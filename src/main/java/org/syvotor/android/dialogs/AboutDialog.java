/*
 * Shows an about dialog filled from the app's package info, configuration values and the given
 * city's fares: version, website link, phone, address and a price line.
 */
package org.syvotor.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import org.syvotor.Configs;
import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.holder.CityHolder;

public class AboutDialog extends Dialog {

	private Context _context = null;
	private CityHolder _city;
	public AboutDialog(Context context, CityHolder city) {
		super(context);
		_context = context;
		_city = city;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.about);
		
		TextView tvVersion = (TextView)findViewById(R.id.textVersion);
		// The version text is the localized label plus the installed package's versionName.
		tvVersion.setText(_context.getString(R.string.version) + " " + Functions.getPacklageInfo(_context).versionName);
		
		TextView tv = (TextView)findViewById(R.id.textUrl);
		tv.setText(Configs.getWebsite());
		tv.setLinkTextColor(_context.getResources().getColor(R.color.grey));
		// Linkify turns the website text into a tappable link, drawn in the grey set on the line
		// above.
		Linkify.addLinks(tv, Linkify.ALL);
		
		// The tvVersion variable is reused for the remaining fields, so from here on it no longer
		// refers to the version view.
		tvVersion = (TextView)findViewById(R.id.textPhone);
		tvVersion.setText(_context.getString(R.string.label_phone) + " " + Configs.getContactsPhone());

		tvVersion = (TextView)findViewById(R.id.textAddress);
		tvVersion.setText(_context.getString(R.string.label_address) + " " + Configs.getContactsAddress());
		
		// The price format string takes five arguments in this order: the city's day descent, the
		// currency, the day fare, the currency again and the configured price distance.
		String price = _context.getString(R.string.msg_price_full,
				_city.getDayDescent(), _context.getString(R.string.currency),
				_city.getDayFare(), _context.getString(R.string.currency), 
				Configs.getPriceDistance());
		tvVersion = (TextView)findViewById(R.id.textPrice);
		tvVersion.setText(_context.getString(R.string.label_price) + " " + price);
	}
}
