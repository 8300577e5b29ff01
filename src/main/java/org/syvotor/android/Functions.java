/*
 * Application-specific helpers layered on a shared base class, reached through a singleton that
 * setInstance installs and getInstance casts back to this subclass. It covers form-field checks
 * for login input, city lookups that fall back on a default city id cached in the "dataPrefs"
 * preferences, drawing routes and markers on a Google map, logout and login cleanup, and small
 * preference, intent and dialog helpers. Several methods read or change the shared client and
 * car-type state in StaticVariables, so those must be set before these methods run.
 */
package org.syvotor.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import com.prilevel.androidtools.Answers;
import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.oauth.OAuthRequest;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.oauth2.Token;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.syvotor.R;
import org.syvotor.android.activity.ControllerActivity;
import org.syvotor.android.activity.LoginActivity;
import org.syvotor.android.controller.DialogFragmentController;
import org.syvotor.android.controller.PrivatePreferencesController;
import org.syvotor.android.helper.ToastHelper;
import org.syvotor.android.holder.AddressFromMapHolder;
import org.syvotor.android.holder.CityHolder;
import org.syvotor.android.holder.CityProvinceHolder;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.holder.LatLngHolder;
import org.syvotor.android.holder.MapRouteHolder;
import org.syvotor.constants.EnumConstants;
import org.syvotor.http.answer.city.CityGetAnswer;
import org.syvotor.http.answer.city.CityProvinceGetAnswer;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.ContentHolder;
import org.syvotor.http.oauth.OAuthRefreshTokenRequest;
import org.syvotor.http.request.city.CityDefaultGetRequest;
import org.syvotor.http.request.city.CityGetByIdRequest;
import org.syvotor.http.request.city.CityProvinceGetRequest;

public class Functions extends com.prilevel.androidtools.tools.Functions {
	/**
	 * Must run before getInstance, which otherwise has no instance of this subclass to cast.
	 */
	public static void setInstance() {
		Functions.setInstance(new Functions());
	}

	public static Functions getInstance() {
		return (Functions) com.prilevel.androidtools.tools.Functions
				.getInstance();
	}

	@Override
	public Context changeLanguage(Context context) {
		// Reads the saved language code, with "en" as the default when none is stored. It also
		// copies that code onto the shared client, so StaticVariables must already hold a client,
		// before the base class applies the language to the context.
		final SharedPreferences settingsPrefs = context.getSharedPreferences(
				"settingsPrefs", Context.MODE_PRIVATE);

		String language = settingsPrefs.getString("language", "en");

		StaticVariables.getClient().setLanguage(language);

		return super.changeLanguage(context, language);
	}

	@Override
	public boolean isEmpty(EditText editText) {
		// Treats a missing text buffer the same as an empty one.
		return editText.getText() == null || editText.getText().length() == 0;
	}

	/**
	 * The check is strictly greater than, so with length 8 the text needs at least 9 characters.
	 */
	public boolean isCorrectLength(EditText editText, int length) {
		return editText.getText().length() > length;
	}

	public boolean isCorrect(EditText editText, String content) {
		return editText.getText().toString().startsWith(content);
	}

	/**
	 * On failure, sets the matching error on the field and returns false; on success, clears any
	 * earlier error. For example, "+12345678" (9 characters, leading "+") passes, while "12345678"
	 * fails the format check.
	 */
	public boolean checkUsername(Context context, EditText username) {
		if (this.isEmpty(username)) {
			username.setError(context.getString(R.string.error_empty_username));
			return false;
		} else if (!this.isCorrectLength(username, 8)
				|| !this.isCorrect(username, "+")) {
			username.setError(context.getString(R.string.error_bad_format_username));
			return false;
		} else
			username.setError(null);

		return true;
	}

	public boolean checkPassword(Context context, EditText password) {
		if (this.isEmpty(password)) {
			password.setError(context.getString(R.string.error_empty_password));
			return false;
		} else
			password.setError(null);

		return true;
	}

	/**
	 * Returns null when the package manager does not know this app's own package name, so callers
	 * must handle null.
	 */
	public PackageInfo getPackageInfo(Context context, int flags) {
		try {
			return context.getPackageManager()
					.getPackageInfo(context.getPackageName(), flags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Looks up the city for a province. If the request fails or returns no data, an empty
	 * CityHolder is returned instead of null. When a real id (> 0) comes back, it becomes the
	 * stored default city and the shared car-type list is reloaded for it.
	 */
	public CityHolder getCity(Context context, String province, boolean active) {
		BasicAnswerHolder<ContentHolder<CityProvinceHolder>> answerHolder = HttpHelper.getInstance().get(context,
				new CityProvinceGetRequest(context, province, active),
				new CityProvinceGetAnswer(context));

		CityHolder cityHolder;

		if (answerHolder != null && answerHolder.isSuccess()
				&& answerHolder.getData() != null)
			cityHolder = answerHolder.getData().getContent().getCity();
		else
			cityHolder = new CityHolder();

		if (cityHolder.getId() > 0) {
			this.setDefaultCityId(context, cityHolder.getId());
			StaticVariables.getCarTypes().setList(context);
		}

		return cityHolder;
	}

	/**
	 * Returns a placeholder CityHolder that carries only the requested id when the lookup fails,
	 * or when active is true and the found city is inactive. Callers therefore never receive null.
	 */
	public CityHolder getCity(Context context, int cityId, boolean active) {
		BasicAnswerHolder<ContentHolder<CityHolder>> answerHolder = HttpHelper.getInstance().get(context,
				new CityGetByIdRequest(context, cityId), new CityGetAnswer(context));

		CityHolder cityHolder = null;

		if (answerHolder != null && answerHolder.isSuccess()
				&& answerHolder.getData() != null)
			cityHolder = answerHolder.getData().getContent();

		if (cityHolder == null || (active && !cityHolder.isActive()))
			return new CityHolder(cityId);

		return cityHolder;
	}

	public CityHolder getDefaultCity(Context context, boolean active) {
		// May send a network request when no default is cached, see getDefaultCityId.
		int defaultCityId = this.getDefaultCityId(context);

		return this.getCity(context, defaultCityId, active);
	}

	/**
	 * commit writes synchronously, so a following getDefaultCityId sees the new value.
	 */
	public void setDefaultCityId(Context context, int defaultCityId) {
		SharedPreferences dataPrefs = context.getSharedPreferences(
				"dataPrefs", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = dataPrefs.edit();

		editor.putInt("defaultCityId", defaultCityId);

		editor.commit();
	}

	public int getDefaultCityId(Context context) {
		SharedPreferences dataPrefs = context.getSharedPreferences(
				"dataPrefs", Context.MODE_PRIVATE);

		// -1 marks "not stored"; any stored value that is not positive is ignored and triggers a
		// server lookup.
		int defaultCityId = dataPrefs.getInt("defaultCityId", -1);

		if (defaultCityId > 0)
			return defaultCityId;

		// The fetched id is returned but not saved here, so each call makes a new request until
		// setDefaultCityId or the province lookup stores one.
		BasicAnswerHolder<ContentHolder<CityHolder>> answerHolder = HttpHelper.getInstance().get(context,
				new CityDefaultGetRequest(context), new CityGetAnswer(context),
				5);

		if (answerHolder != null && answerHolder.isSuccess()
				&& answerHolder.getData() != null) {
			CityHolder cityHolder = answerHolder.getData().getContent();

			return cityHolder.getId();
		}

		// -1 also comes back when the server call fails, and getCity then builds a placeholder for
		// id -1.
		return -1;
	}

	/**
	 * With a null map or an empty point list, nothing is drawn and an empty MapRouteHolder is
	 * returned. Otherwise it adds one polyline through every point in order, puts an end marker on
	 * the last point, and adds a start marker on the first point only when isRoute is true. It
	 * then moves the camera to fit all points.
	 */
	public MapRouteHolder drawRoute(Resources resources, GoogleMap googleMap,
			List<LatLngHolder> latLngHolders, boolean isRoute) {
		if (googleMap != null && latLngHolders != null
				&& !latLngHolders.isEmpty()) {
			MapRouteHolder routeHolder = new MapRouteHolder();

			List<LatLng> latLngs = new ArrayList<>();
			PolylineOptions polylineOptions = new PolylineOptions();

			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			// Each point goes into both the polyline list and the bounds builder, so the camera
			// frames exactly the drawn route.
			latLngHolders.forEach(latLngHolder -> {
				LatLng latLng = this.getLatLng(latLngHolder);
				latLngs.add(latLng);
				builder.include(latLng);
			});

			polylineOptions.addAll(latLngs);

			polylineOptions.width(resources
					.getDimension(R.dimen.map_route_width));
			polylineOptions.color(resources.getColor(R.color.blue, null));

			// The padding is in pixels and is taken from the same dimension resources used for the
			// line width.
			routeHolder.setCamera(CameraUpdateFactory.newLatLngBounds(
					builder.build(),
					resources.getDimensionPixelSize(R.dimen.map_route_padding)));

			routeHolder.setPolyline(googleMap.addPolyline(polylineOptions));

			routeHolder
					.setEnd(googleMap.addMarker(new MarkerOptions()
							.position(
									this.getLatLng(latLngHolders
											.get(latLngHolders.size() - 1)))
							.icon(BitmapDescriptorFactory.fromBitmap(this
									.getBitmap(resources, R.drawable.marker_place,
											R.dimen.map_marker_size)))));

			if (isRoute)
				routeHolder
						.setStart(googleMap.addMarker(new MarkerOptions()
								.position(this.getLatLng(latLngHolders.get(0)))
								.icon(BitmapDescriptorFactory.fromBitmap(this
										.getBitmap(resources,
												R.drawable.marker_my_location,
												R.dimen.map_marker_size)))));

			// The camera update is stored on the holder before it is applied, so callers can
			// reapply the same framing later.
			googleMap.moveCamera(routeHolder.getCamera());

			return routeHolder;
		}

		return new MapRouteHolder();
	}

	/**
	 * Stops topic pushes and revokes the push token before clearing the login flag and the stored
	 * OAuth token. It does not touch the in-memory client, which clearLoginData resets.
	 */
	public void logout(Context context) {
		FirebaseMessaging.getInstance().unsubscribeFromTopic("client");

		getInstance().revokeFirebaseToken();

		SharedPreferences loginPrefs = context.getSharedPreferences(
				"loginPrefs", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = loginPrefs.edit();

		editor.putBoolean("loggedIn", false);

		// apply writes asynchronously, unlike the commit calls elsewhere in this class.
		editor.apply();

		new PreferencesController(context)
				.removePreference(PreferencesController.OAUTH_TOKEN);
	}

	public void clearLoginData(Activity activity, boolean finishActivity,
			boolean startLoginActivity) {
		// The client's user info and phone are cleared even when no activity is passed.
		ClientHolder clientHolder = StaticVariables.getClient();

		clientHolder.setUserInfo(null);
		clientHolder.setPhone("");

		if (finishActivity && activity != null) {
			// The login screen is started before finish so the task is not left without a
			// foreground screen.
			if (startLoginActivity)
				activity.startActivity(new Intent(activity, LoginActivity.class));

			activity.finish();
		}
	}

	public void saveLastChangedDataTime(Context context,
			long lastChangedDataTime) {
		SharedPreferences settingsPrefs = context.getSharedPreferences(
				"settingsPrefs", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settingsPrefs.edit();
		editor.putLong("lastChangedDataTime", lastChangedDataTime);
		editor.commit();
	}

	/**
	 * The path is appended directly to the base address, so it must start with "/". The system
	 * property syvotor.server, when set, replaces the base address.
	 */
	public String getUrl(String url) {
		return System.getProperty("syvotor.server", "https://api.ridebooking.example:443") + url;
	}

	@Override
	public OAuthRequest getRefreshTokenRequest(Token token) {
		return new OAuthRefreshTokenRequest(token);
	}

	public void startActivity(Context context, Class<?> cls,
			EnumConstants.FRAGMENT fragment, Bundle bundle) {
		Intent intent = new Intent(context, cls);

		// Extras from bundle are added after "fragment", so a "fragment" key in the bundle
		// overrides the enum passed here.
		intent.putExtra("fragment", fragment);

		if (bundle != null)
			intent.putExtras(bundle);

		context.startActivity(intent);
	}

	public void startActivity(Context context, Class<?> cls,
			EnumConstants.FRAGMENT fragment) {
		this.startActivity(context, cls, fragment, null);
	}

	public void setUpFirstOrderTime(Context context) {
		SharedPreferences settingsPrefs = context.getSharedPreferences(
				"settingsPrefs", Context.MODE_PRIVATE);

		// 0 means "not recorded yet", so the first call stores the current time and later calls
		// keep it unchanged.
		long firstOrderTime = settingsPrefs.getLong("firstOrder", 0);

		if (firstOrderTime == 0) {
			SharedPreferences.Editor editor = settingsPrefs.edit();

			editor.putLong("firstOrder", System.currentTimeMillis());

			editor.commit();
		}
	}

	public void logOrderCreated(Context context) {
		Bundle bundle = new Bundle();
		bundle.putString("Event", "Created");
		Answers.logCustom(context, "Order", bundle);
	}

	public void call(ControllerActivity controllerActivity, String phone) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		// Devices without telephony get a toast instead.
		if (controllerActivity.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TELEPHONY)) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phone));
			controllerActivity.startActivity(intent);
		} else
			ToastHelper.makeText(controllerActivity, R.string.error_no_telephony,
					Toast.LENGTH_LONG).show();
	}

	public void setUpAddress(AddressFromMapHolder addressFromMapHolder,
			AddressFromMapHolder addressFromSearchHolder) {
		// Coordinates are always copied from the search result, but its city is used only when the
		// map address has none, so an existing city is kept.
		if (addressFromSearchHolder == null)
			return;

		addressFromMapHolder.setLat(addressFromSearchHolder.getLat());
		addressFromMapHolder.setLng(addressFromSearchHolder.getLng());

		if (addressFromMapHolder.getCity() == null)
			addressFromMapHolder.setCity(addressFromSearchHolder.getCity());
	}

	/**
	 * Rounds down to one decimal place: 12.37 becomes 123.7, floors to 123, and ends as 12.3. A
	 * negative price like -1.25 goes to -12.5, floors to -13, and ends as -1.3.
	 */
	public double floorPrice(double price) {
		return Math.floor(price * 10) / 10;
	}

	public void confirmDelete(Context context, FragmentManager fragmentManager,
			DialogInterface.OnClickListener onDeleteClickListener) {
		// Builds a two-button confirm dialog in which the delete button calls
		// onDeleteClickListener; the cancel button uses the same listener object.
		DialogFragmentController dialogFragmentController = DialogFragmentController
				.make(new DialogParamsHolder()
						.setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM)
						.setTitle(context.getString(R.string.confirm))
						.setMessage(context.getString(R.string.msg_delete_confirm))
						.setPositiveResId(R.string.delete)
						.setNegativeResId(R.string.cancel)
						.setOnClickListener(onDeleteClickListener),
					fragmentManager);

		dialogFragmentController.show();
	}

	public String getPaymentsMethods(Context context, PrivatePreferencesController preferences) {
		// Starts with the card label or the cash label. When credits are enabled, the credits
		// label is appended after ", ", giving "card label, credits label".
		String paymentMethods = context.getString(preferences.isPayCard() ?
				R.string.label_pay_card : R.string.label_pay_cash);

		if (preferences.isPayCredits()) {
			return String.format("%s, %s", paymentMethods,
					context.getString(R.string.label_pay_credits));
		}

		return paymentMethods;
	}

	private LatLng getLatLng(LatLngHolder latLngHolder) {
		return new LatLng(latLngHolder.getLat(), latLngHolder.getLng());
	}

	/**
	 * Renders the drawable into a square ARGB bitmap whose side comes from the dimension resource,
	 * scaling the drawable to fill it. Map markers need a bitmap rather than a drawable.
	 */
	private Bitmap getBitmap(Resources resources, @DrawableRes int drawableId,
			@DimenRes int dimensionResId) {
		int size = resources.getDimensionPixelSize(dimensionResId);

		Drawable drawable = ResourcesCompat.getDrawable(resources, drawableId, null);
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bmp);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bmp;
	}
}
