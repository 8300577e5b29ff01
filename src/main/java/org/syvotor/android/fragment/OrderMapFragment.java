/*
 * Runs the map screen where a rider picks a pickup and a destination, sees nearby taxis, compares
 * car-type prices and submits a taxi order. On start it asks the server for an order to resume.
 * Otherwise it drives a chain in which the addresses lead to a route request, the route to a price
 * request, and the prices to a car-type sheet and a submit panel. The order, route and taxi
 * markers are shared by these network callbacks, and the marker list, route and polling schedule
 * are changed under one lock. Nearby taxis are polled by a main-looper handler task that is
 * requeued after each answer and cancelled in onStop. Submitting or resuming an order opens the
 * status screen and then resets the map to its empty state.
 */
package org.syvotor.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevel.androidtools.constants.Constants;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.ui.RecyclerView;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.activity.ControllerActivity;
import org.syvotor.android.activity.OrderMoreDetailsActivity;
import org.syvotor.android.activity.SelectAddressesActivity;
import org.syvotor.android.activity.menu.InfoActivity;
import org.syvotor.android.adapter.ListCarTypesAdapter;
import org.syvotor.android.helper.GeocodeHelper;
import org.syvotor.android.helper.RecyclerViewBuilder;
import org.syvotor.android.helper.ToastHelper;
import org.syvotor.android.holder.AddressFromMapHolder;
import org.syvotor.android.holder.CarTypesHolder;
import org.syvotor.android.holder.CityHolder;
import org.syvotor.android.holder.DriverHolder;
import org.syvotor.android.holder.LatLngHolder;
import org.syvotor.android.holder.MapRouteHolder;
import org.syvotor.android.holder.TripDataHolder;
import org.syvotor.android.holder.TripRouteHolder;
import org.syvotor.android.holder.order.OrderHolder;
import org.syvotor.android.interfaces.AddressFromMap;
import org.syvotor.constants.EnumConstants;
import org.syvotor.http.answer.CalculatePriceAnswer;
import org.syvotor.http.answer.GetTripRouteAnswer;
import org.syvotor.http.answer.socketproxy.TaxiOnMapAnswer;
import org.syvotor.http.answer.socketproxy.order.OrderResumeAnswer;
import org.syvotor.http.request.CalculatePriceRequest;
import org.syvotor.http.request.GetTripRouteRequest;
import org.syvotor.http.request.TaxiOnMapRequest;
import org.syvotor.http.request.order.OrderResumeRequest;
import org.syvotor.ui.AddressesView;

/**
 * Uses the map, main view, location and isActive it inherits, and takes the map-loaded callback so
 * it can zoom to the device once the map has drawn.
 */
public class OrderMapFragment
        extends MapFragment
        implements GoogleMap.OnMapLoadedCallback
{
    /**
     * Request codes come from a shared generator, so results from the address picker and the
     * details screen can be told apart in onActivityResult.
     */
    private final static int SELECT_ADDRESSES_ACTIVITY = Constants.ID_GENERATOR.getId();
    private final static int ORDER_MORE_DETAILS_ACTIVITY = Constants.ID_GENERATOR.getId();

    /**
     * Guards the marker list, the route holder and the polling schedule, which are touched from
     * network callbacks and from the handler task.
     */
    private final Object lock = new Object[0];
    private final Functions functions = Functions.getInstance();

    /**
     * The car-type list and its selection state come from a static holder, so selections made in
     * the car-type sheet are read back from it when the order is built.
     */
    private final CarTypesHolder carTypes = StaticVariables.getCarTypes();

    private View layoutContent;
    private View layoutSubmit;
    private View viewCarTypes;
    private BottomSheetBehavior<?> bottomSheetCarTypes;

    private BitmapDescriptor taxiOnMapMarker;

    /**
     * The order being composed is replaced as a whole on resume and on reset, so later steps read
     * this field again rather than keep an old reference; getTripRoute is the exception, since it
     * writes to the order passed to it.
     */
    private OrderHolder order = new OrderHolder();
    private MapRouteHolder mapRoute = new MapRouteHolder();
    private List<Marker> markersOnMap = new ArrayList<>();

    /**
     * Bottom space kept for the submit panel; it stays zero until onCreateView reads the
     * sheet-height dimension.
     */
    private int submitPadding = 0;
    /**
     * Polling interval for nearby taxis; 2000 ms until onCreateView loads the resource value.
     */
    private int taxiOnMapDelay = 2000;
    private Handler timeHandler = new Handler(Looper.getMainLooper());
    /**
     * The isActive check stops a queued run from sending a request after the fragment is no longer
     * active.
     */
    private Runnable taxiOnMapTask = () ->
    {
        if (isActive())
        {
            getTaxiOnMap(requireContext());
        }
    };
    /**
     * Only the first location fix moves the camera, so later fixes don't pull the map away while
     * the user pans.
     */
    private boolean firstTime = true;


    @Override
    public EnumConstants.FRAGMENT get()
    {
        return EnumConstants.FRAGMENT.ORDER_MAP;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        main = inflater.inflate(R.layout.fragment_map, container, false);
        main = super.onCreateView(inflater, container, savedInstanceState);

        // The drawer indicator also works as a state flag: it is enabled while no order is shown,
        // disabled by showSubmit, and read by onBackPressed.
        ControllerActivity controllerActivity = getControllerActivity();
        controllerActivity.getMenuToggle()
                .setDrawerIndicatorEnabled(true);
        controllerActivity.getDrawerIndicatorHelper()
                .show();

        layoutContent = main.findViewById(R.id.layoutContent);
        layoutSubmit = main.findViewById(R.id.layoutSubmit);
        viewCarTypes = main.findViewById(R.id.viewCarTypes);

        submitPadding = getResources().getDimensionPixelOffset(R.dimen.car_type_sheet_height);
        taxiOnMapDelay = getResources().getInteger(R.integer.reload_taxi_on_map_delay);

        bottomSheetCarTypes = BottomSheetBehavior.from(viewCarTypes);

        // Once a route is drawn, the location button frames the whole route; before that it
        // returns to the device position and geocodes the pickup from it again.
        main.findViewById(R.id.btnLocation)
                .setOnClickListener(view ->
                {
                    if (mapRoute.isExists())
                    {
                        zoomRoute();
                    }
                    else
                    {
                        zoomCurrentLocation();
                    }
                });

        main.findViewById(R.id.btnMore)
                .setOnClickListener(view ->
                {
                    Intent intent = new Intent(requireContext(), OrderMoreDetailsActivity.class);
                    intent.putExtra("businessTrip", order.isBusiness());
                    intent.putExtra("arrivalTime", order.getArrivalTime());
                    intent.putExtra("comments", order.getComments());
                    // A rider with a prior order already placed cannot set a time for another.
                    intent.putExtra("priorOrder", getControllerActivity().getOrderPrior() != null);
                    startActivityForResult(intent, ORDER_MORE_DETAILS_ACTIVITY);
                });

        main.findViewById(R.id.btnSubmit)
                .setOnClickListener(view -> createOrder());
        // True only here, so the edit listeners are attached once per view; every later refresh
        // passes false.
        setUpAddresses(true);

        return main;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The resume answer may open the status screen for an open order, or the payments screen
        // when there is none.
        Context context = requireContext();
        HttpHelper.getInstance().call(context,
                new OrderResumeRequest(context),
                new OrderResumeAnswer(context, result -> onOrderResumeSuccess(result.getData().getOrder(), result.getData().getOrderPrior())),
                getResources().getInteger(R.integer.animation_default));

        // The first taxi poll is queued two seconds after start; the answer to each poll queues
        // the next one.
        sendTaxiOnMap(2000);
    }

    @Override
    public void onStop()
    {
        // Removes any queued poll so no taxi request is made while the fragment is stopped.
        timeHandler.removeCallbacks(taxiOnMapTask);
        super.onStop();
    }

    @Override
    public boolean onBackPressed()
    {
        // A disabled indicator means the submit panel is up, so Back clears the composed order and
        // reports the press as handled; otherwise Back is left to the default handling.
        if (!getControllerActivity().getMenuToggle()
                .isDrawerIndicatorEnabled())
        {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        super.onMapReady(map);
        setUpMap(map);
    }

    @Override
    public void onMapLoaded()
    {
        Location location = getLocation();

        // Zooms to the device only when no route exists, so the framing of a resumed or built
        // route is kept.
        if (order.getTripRoute() == null)
        {
            if (location != null && map != null)
            {
                zoomLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data)
    {
        if (requestCode == SELECT_ADDRESSES_ACTIVITY)
        {
            if (resultCode == Activity.RESULT_OK && data != null)
            {
                // Both extras are stored as they come back, so a missing extra clears that
                // address; setUpAddresses then redraws and, when both ends are set, requests the
                // route.
                order.setAddressFrom(data.getParcelableExtra("from"));
                order.setAddressTo(data.getParcelableExtra("to"));
                setUpAddresses(false);
            }
        }
        else if (requestCode == ORDER_MORE_DETAILS_ACTIVITY)
        {
            if (resultCode == Activity.RESULT_OK && data != null)
            {
                boolean business = data.getBooleanExtra("businessTrip", false);
                // Bitmask update: with business true, the CLIENT_COMPANY bit is ORed in; with
                // false, the AND with its complement clears only that bit and keeps every other
                // attribute.
                order.setAttributes(business?order.getAttributes() | EnumConstants.ATTRIBUTE.CLIENT_COMPANY.getValue():
                        order.getAttributes() & (~EnumConstants.ATTRIBUTE.CLIENT_COMPANY.getValue()));

                // When the extra is missing, -1 is stored.
                order.setArrivalTime(data.getLongExtra("arrivalTime", -1));
                order.setComments(data.getStringExtra("comments"));
                // The PRIOR_ORDER bit follows isPrior, which is read after the new arrival time
                // has been stored.
                order.setAttributes(order.isPrior()?
                        order.getAttributes() | EnumConstants.ATTRIBUTE.PRIOR_ORDER.getValue():
                        order.getAttributes() & (~EnumConstants.ATTRIBUTE.PRIOR_ORDER.getValue()));

                showMoreInfo(requireContext());
                // Attributes go into the price request, so prices are fetched again only if the
                // car-type sheet is already showing them.
                if (viewCarTypes.getVisibility() == View.VISIBLE)
                {
                    calculateTripPrices(requireContext());
                }
            }
        }
        else
        {
            super.onActivityResult(requestCode,
                    resultCode,
                    data);
        }
    }

    private void setUpMap(GoogleMap map)
    {
        setMyLocationChange(new OnMyLocationChange());
        map.setOnMapLoadedCallback(this);
        // Top padding equals the bottom edge of the address panel, which keeps camera centring and
        // map controls clear of it; bottom padding reserves room for the submit panel only while
        // it is visible.
        map.setPadding(0,
                main.findViewById(R.id.layoutAddressFromTo)
                        .getBottom(),
                0,
                layoutSubmit.getVisibility() == View.VISIBLE?submitPadding:0);
        // Built once the map exists; drawTaxiOnMap uses it for every taxi marker.
        taxiOnMapMarker = BitmapDescriptorFactory.fromResource(R.drawable.marker_driver);
    }

    private void setUpAddresses(boolean withListeners)
    {
        AddressFromMapHolder from = order.getAddressFrom();
        AddressFromMapHolder to = order.getAddressTo();
        AddressesView addressesView = main.findViewById(R.id.layoutAddressFromTo);
        addressesView.setAddressFrom(from);
        addressesView.setAddressTo(to);

        // Taxis are fetched around the pickup as soon as it is known, while the route, the details
        // and the submit panel need both ends.
        if (from != null)
        {
            Context context = requireContext();
            getTaxiOnMap(context);
            if (to != null)
            {
                getTripRoute(order, false);
                showMoreInfo(context);
                showSubmit();
            }
        }

        if (withListeners)
        {
            // Each edit button opens the address picker with the device location, both addresses
            // and the field to focus; the picked addresses return through onActivityResult.
            addressesView.setEditClickListener(new AddressesView.OnEditClickListener()
            {
                @Override
                public void onEditFromClick()
                {
                    startActivity("from");
                }

                @Override
                public void onEditToClick()
                {
                    startActivity("to");
                }

                private void startActivity(String focused)
                {
                    Intent intent = new Intent(requireContext(), SelectAddressesActivity.class);
                    intent.putExtra("location", getLocation());
                    intent.putExtra("focused", focused);
                    intent.putExtra("from", order.getAddressFrom());
                    intent.putExtra("to", order.getAddressTo());
                    startActivityForResult(intent, SELECT_ADDRESSES_ACTIVITY);
                }
            });
        }
    }

    private void zoomLocation(LatLng latLng)
    {
        // The zoom level comes from a resource, and the same point is then used to update the
        // stored default city.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,
                getResources().getInteger(R.integer.zoom_level_default)));
        getDefaultCityId(latLng);
    }

    private void zoomCurrentLocation()
    {
        Location location = getLocation();
        if (location != null && map != null)
        {
            // Besides moving the camera, this replaces the pickup with the geocoded device
            // position, so a pickup chosen earlier is discarded.
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

            zoomLocation(latLng);
            getAddress(latLng);
        }
    }

    private void zoomRoute()
    {
        if (map != null)
        {
            // The camera update comes from the route holder built by functions.drawRoute for the
            // last route drawn.
            map.animateCamera(mapRoute.getCamera());
        }
    }

    private void drawTaxiOnMap(List<DriverHolder> taxies)
    {
        synchronized (lock)
        {
            if (map != null && isActive())
            {
                // Each answer replaces the whole marker set rather than moving existing markers.
                clearTaxiOnMap();
                taxies.forEach(driver ->
                {
                    // Anchor 0.5, 0.5 centres the icon on the driver's coordinates, so rotating it
                    // by the bearing turns it in place.
                    Marker marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(driver.getLat(), driver.getLng()))
                            .icon(taxiOnMapMarker)
                            .anchor(0.5f, 0.5f)
                            .rotation(driver.getBearing()));
                    markersOnMap.add(marker);
                });
            }
        }
    }

    private void clearTaxiOnMap()
    {
        synchronized (lock)
        {
            // Markers are removed from the map before the list is cleared; clearing the list alone
            // would leave them drawn with no handle to remove them.
            markersOnMap.forEach(Marker::remove);
            markersOnMap.clear();
        }
    }

    private void drawRoute(List<LatLngHolder> gps)
    {
        synchronized (lock)
        {
            // Removes the previous route from the map before the new holder takes its place.
            mapRoute.clear();
            mapRoute = functions.drawRoute(getResources(), map, gps, true);
        }
    }

    private void sendTaxiOnMap(int delayMillis)
    {
        synchronized (lock)
        {
            // Removing first means only one poll is queued after each call, even when start and
            // answers both schedule it.
            timeHandler.removeCallbacks(taxiOnMapTask);
            timeHandler.postDelayed(taxiOnMapTask, delayMillis);
        }
    }

    private void checkLatLng(List<LatLngHolder> gps)
    {
        // Fills missing coordinates from the route ends: the first point goes to the pickup and
        // the last to the destination. A one-point route fills only the pickup, and an empty route
        // changes nothing.
        if (!gps.isEmpty())
        {
            checkLatLng(order.getAddressFrom(), gps.get(0));
            if (gps.size() > 1)
            {
                checkLatLng(order.getAddressTo(), gps.get(gps.size() - 1));
            }
        }
    }

    private void checkLatLng(AddressFromMapHolder address, LatLngHolder latLng)
    {
        // An address that already has a valid location keeps its own coordinates.
        if (!address.isValidLocation())
        {
            address.setLatLng(latLng);
        }
    }

    private void getDefaultCityId(LatLng latLng)
    {
        // Reverse geocodes with English names and asks for at most one result. The locality is
        // matched against known cities, and only an id above zero is saved as the default; an I/O
        // failure leaves the stored default unchanged.
        Geocoder geocoder = new Geocoder(getActivity(), Locale.ENGLISH);
        try 
        {
            List<Address> adresses = geocoder.getFromLocation(latLng.latitude,
                    latLng.longitude,
                    1);
            // Without a geocoder service the list may be null.
            if (adresses != null && !adresses.isEmpty())
            {
                String city = adresses.get(0).getLocality();
                if (city != null)
                {
                    CityHolder holder = functions.getCity(getActivity(), city, true);
                    if (holder.getId() > 0)
                    {
                        functions.setDefaultCityId(requireContext(), holder.getId());
                    }
                }
            }
        }
        catch (IOException ignored) { }
    }

    private void getTaxiOnMap(Context context)
    {
        AddressFromMap from = order.getAddressFrom();
        Location location = getLocation();
        // Picks the search centre in this order: pickup address, then device location, then the
        // map camera target. With none of them no request is sent, and because the requeue lives
        // in the answer, polling stops until sendTaxiOnMap is called again.
        LatLng latLng = (from != null)?
                new LatLng(from.getLat(), from.getLng()):
                (location != null)?
                        new LatLng(location.getLatitude(), location.getLongitude()):
                        map != null?
                                map.getCameraPosition().target:null;

        if (latLng != null)
        {
            // On success the markers are redrawn; the second callback queues the next poll after
            // taxiOnMapDelay.
            HttpHelper.getInstance().call(context,
                    new TaxiOnMapRequest(context, latLng.latitude, latLng.longitude),
                    new TaxiOnMapAnswer(context,
                            result -> drawTaxiOnMap(result.getData().getTaxiOnMap()), () -> sendTaxiOnMap(taxiOnMapDelay)),
                    getResources().getInteger(R.integer.animation_default));
        }
    }

    private void getAddress(LatLng latLng)
    {
        GeocodeHelper helper = new GeocodeHelper();
        AddressFromMapHolder addressHolder = helper.getAddress(requireContext(), latLng);
        // A result with no street counts as no address and leaves the pickup empty; the panel
        // refresh that follows also starts the taxi and route requests when addresses exist.
        order.setAddressFrom(addressHolder == null || TextUtils.isEmpty(addressHolder.getStreet())?null:addressHolder);
        setUpAddresses(false);
    }

    private boolean showOrdersStatus(OrderHolder result,
                                     OrderHolder prior)
    {
        // The prior order is stored even when there is no current order to resume, unless the
        // answer came after the screen was left.
        ControllerActivity controllerActivity = getControllerActivity();
        if (controllerActivity != null)
        {
            controllerActivity.setOrderPrior(prior);
        }
        // Resumes only while the fragment is active. A trip with no route first fetches it with
        // isResume true, and that answer opens the status screen; a trip that has a route opens it
        // at once. Returns true only in these cases.
        if (result != null && isActive())
        {
            order = result;
            if (order.getTripRoute() == null)
            {
                getTripRoute(order, true);
            }
            else
            {
                createOrder(getControllerActivity(), order);
            }
            return true;
        }
        return false;
    }

    private void onOrderResumeSuccess(OrderHolder result,
                                      OrderHolder prior)
    {
        // When nothing was resumed, the payments screen opens if the show-payments preference is
        // on and the client has no card.
        if (!showOrdersStatus(result, prior))
        {
            if (isActive())
            {
                if (getPreferences().isShowPayments() && !getClient().isCard())
                {
                    functions.startActivity(getControllerActivity(),
                            InfoActivity.class,
                            EnumConstants.FRAGMENT.PAYMENTS);
                }
            }
        }
    }

    private void getTripRoute(OrderHolder order,
                              boolean isResume)
    {
        // The order parameter hides the field: a resume passes the server's order, and the address
        // flow passes the current one.
        Context context = requireContext();
        HttpHelper.getInstance().call(context,
                new GetTripRouteRequest(context, order.getAddressFrom(), order.getAddressTo()),
                new GetTripRouteAnswer(context)
                {
                    @Override
                    public void onSuccess(TripRouteHolder data)
                    {
                        // The route is stored before the isActive check, so the order passed in
                        // gets it even if the fragment is no longer active.
                        order.setTripRoute(data);
                        if (OrderMapFragment.this.isActive())
                        {
                            // On a resume the route was the only thing missing, so the status
                            // screen opens; otherwise the end coordinates are filled, prices are
                            // requested and the route is drawn.
                            if (isResume)
                            {
                                createOrder(getControllerActivity(), order);
                            }
                            else
                            {
                                checkLatLng(order.getTripRoute().getGpsData());
                                calculateTripPrices(context);
                                drawRoute(order.getTripRoute().getGpsData());
                            }
                        }
                    }
                });
    }

    private void calculateTripPrices(Context context)
    {
        // Clears the earlier car-type selection before the request, so a choice made for an older
        // route or attribute set does not carry over.
        carTypes.resetSelection();
        HttpHelper.getInstance().call(context,
                new CalculatePriceRequest(context,
                        functions.getDefaultCity(context, false),
                        order.getTripRoute(),
                        order.getAttributes()),
                new CalculatePriceAnswer(context)
                {
                    @Override
                    public void onSuccess(Map<Integer, TripDataHolder> prices)
                    {
                        if (OrderMapFragment.this.isActive())
                        {
                            // The sheet is built only if the fragment is still active when the
                            // prices arrive.
                            setUpCarTypes(context, prices);
                        }
                    }
                });
    }

    private void setUpCarTypes(Context context,
                               Map<Integer, TripDataHolder> prices)
    {
        RecyclerView recyclerView = main.findViewById(R.id.listView);
        ListCarTypesAdapter adapter = new ListCarTypesAdapter(
                carTypes.getFormattedList(),
                prices,
                getParentFragmentManager());

        new RecyclerViewBuilder().build(context,
                recyclerView,
                null,
                R.drawable.divider_light,
                adapter);

        // Bottom padding equals the submit panel's height, so the last rows can scroll above it.
        recyclerView.setPaddingRelative(recyclerView.getPaddingStart(),
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingEnd(),
                layoutSubmit.getHeight());
        // The sheet's visibility is what onActivityResult checks before fetching prices again.
        viewCarTypes.setVisibility(View.VISIBLE);
    }

    private void setUpOrder(Context context)
    {
        AddressFromMapHolder addressTo = order.getAddressTo();
        GeocodeHelper geocodeHelper = new GeocodeHelper();
        // Geocodes the destination and merges the result into it; if that yields no city, a city
        // named after the province is set.
        AddressFromMapHolder addressFromMapHolder = geocodeHelper.getAddress(context, addressTo);
        functions.setUpAddress(addressTo, addressFromMapHolder);
        if (addressTo.getCity() == null)
        {
            addressTo.setCity(new CityHolder(addressTo.getProvince()));
        }
        // Selected car-type ids are read from the shared holder that the sheet fills.
        order.setCarTypes(carTypes.getSelectedCarTypesIds());
        // Card and credit bits are added only for private trips, following the payment
        // preferences; this step never clears them.
        if (!order.isBusiness())
        {
            if (getPreferences().isPayCard())
            {
                order.setAttributes(order.getAttributes() | EnumConstants.ATTRIBUTE.CARD.getValue());
            }
            if (getPreferences().isPayCredits())
            {
                order.setAttributes(order.getAttributes() | EnumConstants.ATTRIBUTE.CREDITS.getValue());
            }
        }
    }

    private void showMoreInfo(Context context)
    {
        TextView textTripType = layoutSubmit.findViewById(R.id.textTripType);
        TextView textPayments = layoutSubmit.findViewById(R.id.textPayments);
        ImageView imagePayment = layoutSubmit.findViewById(R.id.imageIcon);
        // Business trips show a fixed label and icon; private trips list the payment methods and
        // show a card icon when card payment is on, else a wallet.
        if (order.isBusiness())
        {
            textTripType.setText(R.string.label_business_trip);
            textPayments.setText(R.string.label_pay_other);
            imagePayment.setImageResource(R.drawable.ic_payments);
        }
        else
        {
            textTripType.setText(R.string.label_private_trip);
            textPayments.setText(functions.getPaymentsMethods(context, getPreferences()));
            imagePayment.setImageResource(getPreferences().isPayCard()?
                    R.drawable.ic_payment_card:
                    R.drawable.ic_wallet);
        }
    }

    private void showSubmit()
    {
        // If the map is not ready yet, setUpMap later applies the same bottom padding, because the
        // submit panel is visible by then.
        if (map != null)
        {
            map.setPadding(0,
                    main.findViewById(R.id.layoutAddressFromTo).getBottom(),
                    0,
                    submitPadding);
        }
        // Padding the content and disabling the drawer indicator put the screen into the
        // order-shown state that onBackPressed detects.
        layoutContent.setPaddingRelative(0, 0, 0, submitPadding);
        layoutSubmit.setVisibility(View.VISIBLE);
        getControllerActivity().getMenuToggle().setDrawerIndicatorEnabled(false);
    }

    private void reset()
    {
        // New holders drop the old order and route; the marker list is emptied here, and the
        // markers themselves go with map.clear below.
        order = new OrderHolder();
        mapRoute = new MapRouteHolder();
        markersOnMap.clear();
        // The map exists only between onMapReady and onStop.
        if (map != null)
        {
            map.clear();
            map.setPadding(0,
                    main.findViewById(R.id.layoutAddressFromTo).getBottom(),
                    0,
                    0);
        }
        // INVISIBLE keeps the panels laid out, so layoutSubmit still has a measured height when
        // setUpCarTypes reads it.
        layoutSubmit.setVisibility(View.INVISIBLE);
        viewCarTypes.setVisibility(View.INVISIBLE);
        layoutContent.setPaddingRelative(0, 0, 0, 0);
        // Collapses the car-type sheet so it starts closed for the next route.
        bottomSheetCarTypes.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // Returns to the device and fills the pickup from it, then enables the drawer indicator
        // again so Back leaves the screen.
        zoomCurrentLocation();
        getControllerActivity().getMenuToggle().setDrawerIndicatorEnabled(true);
    }

    private boolean isValidCity(ControllerActivity activity)
    {
        boolean result = false;
        AddressFromMapHolder addressFrom = order.getAddressFrom();

        if (addressFrom != null)
        {
            // The pickup city title is looked up among known cities; an id above zero counts as
            // valid, and the matched holder then replaces the city and fills an empty province
            // from its title.
            CityHolder holder = functions.getCity(activity,
                    addressFrom.getCity().getTitle(),
                    true);
            if (holder.getId() > 0)
            {
                addressFrom.setCity(holder);
                if (addressFrom.getProvince().isEmpty())
                {
                    addressFrom.setProvince(holder.getTitle());
                }
                result = true;
            }
            else
            {
                ToastHelper.makeText(activity, R.string.msg_city_inactive, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            ToastHelper.makeText(activity, R.string.msg_must_select_address, Toast.LENGTH_LONG).show();
        }
        return result;
    }

    private boolean isValidAddressTo(ControllerActivity activity)
    {
        boolean result;
        // Fails with a toast when no destination is set.
        if (order.getAddressTo() == null)
        {
            result = false;
            ToastHelper.makeText(activity, R.string.error_empty_address_to, Toast.LENGTH_LONG).show();
        }
        else
        {
            result = true;
        }
        return result;
    }

    private boolean isValidCarTypes(ControllerActivity activity)
    {
        boolean result;
        // Fails when the shared holder has no car type selected.
        if (carTypes.getSelectedCarTypesCount() == 0)
        {
            result = false;
            ToastHelper.makeText(activity, R.string.error_no_car_type_selected, Toast.LENGTH_LONG).show();
        }
        else
        {
            result = true;
        }
        return result;
    }

    private void createOrder(ControllerActivity activity, OrderHolder order)
    {
        Bundle bundle = new Bundle();
        // The order travels under its class name as the bundle key.
        bundle.putParcelable(OrderHolder.class.getName(), order);
        functions.startActivity(activity, InfoActivity.class, EnumConstants.FRAGMENT.ORDER_STATUS, bundle);
        // Resets right after launching, so returning to this screen shows an empty map.
        reset();
    }

    private void createOrder(ControllerActivity activity)
    {
        // Records the first order time, fills the order's final fields, then hands it to the
        // status screen.
        Functions.getInstance().setUpFirstOrderTime(activity);
        setUpOrder(activity);
        createOrder(activity, order);
    }

    private void createOrder()
    {
        ControllerActivity activity = getControllerActivity();
        // The && chain stops at the first failed check, so the checks run car types, then city,
        // then destination, and only one toast is shown.
        if (isValidCarTypes(activity) &&
                isValidCity(activity) &&
                isValidAddressTo(activity))
        {
            createOrder(activity);
        }
    }


    /**
     * Registered in setUpMap as the handler for device location updates.
     */
    private class OnMyLocationChange
            implements LocationListener
    {
        @Override
        public void onLocationChanged(Location location)
        {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (map != null)
            {
                // Only the first fix zooms the map. While no pickup is set, each fix refreshes
                // nearby taxis and geocodes the pickup from the device; once a pickup exists,
                // fixes leave it alone.
                if (firstTime)
                {
                    zoomLocation(latLng);
                    firstTime = false;
                }
                if (order.getAddressFrom() == null)
                {
                    getTaxiOnMap(requireContext());
                    getAddress(latLng);
                }
            }
        }
    }
}
