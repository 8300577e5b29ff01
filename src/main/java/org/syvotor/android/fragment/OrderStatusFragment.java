/*
 * Shows one ride order on a map screen and keeps it current over a socket connection. onCreateView
 * builds an OrderStatusHelper from saved state or arguments and fills the views. onStart wires the
 * socket callbacks, then either creates a new order or schedules a connection; onStop removes them
 * again. Once connected, the client sends an initialize query, its answer triggers a status query,
 * and status messages are merged into the held order and rendered by showOrderStatus on the UI
 * thread. After every positive or negative socket result, clientServerResult closes the socket
 * and, for non-prior orders with an id, schedules a reconnect.
 */
package org.syvotor.android.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilevel.androidtools.dialog.MainDialog;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;
import java.util.Locale;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.TCPClient;
import org.syvotor.android.activity.ControllerActivity;
import org.syvotor.android.dialog.DriverArriveDialog;
import org.syvotor.android.helper.OrderStatusHelper;
import org.syvotor.android.holder.DriverHolder;
import org.syvotor.android.holder.LatLngHolder;
import org.syvotor.android.holder.MapRouteHolder;
import org.syvotor.android.holder.OrderStatusHolder;
import org.syvotor.android.holder.order.OrderHistoryHolder;
import org.syvotor.android.holder.order.OrderHolder;
import org.syvotor.constants.EnumConstants.DIALOG_MODE;
import org.syvotor.constants.EnumConstants.FRAGMENT;
import org.syvotor.protocol.ConstantsProtocol.ORDER_STATUS;
import org.syvotor.protocol.QueryProtocol;
import org.syvotor.ui.AddressesView;

public class OrderStatusFragment extends MapFragment implements GoogleMap.OnMapLoadedCallback {
    /**
     * Monitor for the driver marker and the route holder, so marker creation or movement and route
     * replacement never interleave.
     */
    private final Object lock = new Object[0];
    private OrderStatusHelper orderHelper;
    private TCPClient server;
    private final Functions functions = Functions.getInstance();
    private TCPClient.SocketClientInterfaces socketClientInterfaces = new TCPClient.SocketClientInterfaces();
    private MapRouteHolder mapRoute = new MapRouteHolder();
    private View viewOrderInfo;
    private View layoutContent;
    private View layoutSubmit;
    private TextView textPrice;
    private TextView textDistance;
    private TextView textStillTime;
    private TextView textDescription;
    private Marker driverMarker;
    private BitmapDescriptor taxiOnMapMarker;
    /**
     * Bottom offset of the driver panel, computed in showDriverInfo and reused as map bottom
     * padding, sheet peek height and content padding.
     */
    private int driverInfoPadding = 0;
    private int defaultPadding = 0;
    /**
     * Last encourage level that showEncourage acted on; comparing against it makes each new level
     * show its dialog only once.
     */
    private long lastEncourage = ORDER_STATUS.ENCOURAGE_1.getValue() / 2;
    /**
     * Only the first location fix moves the camera; later fixes leave the user's view alone.
     */
    private boolean firstTime = true;

    /**
     * Bound to the main looper, so delayed reconnects run on the UI thread.
     */
    private Handler timeHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance because removeCallbacks matches by identity; a fresh method reference
     * on each post could not be cancelled.
     */
    private Runnable doStartClientServer = this::startClientServer;

    @Override
    public FRAGMENT get() {
        return FRAGMENT.ORDER_STATUS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main = inflater.inflate(R.layout.fragment_order_status, container, false);
        ControllerActivity controllerActivity = getControllerActivity();
        controllerActivity.getDrawerIndicatorHelper().hide();
        controllerActivity.setBadgeVisible(false);
        // The order comes from saved state first, then arguments. Later code treats a null helper
        // as "no order", and onStart then closes the screen. The callbacks let the helper start
        // the connection, render a status or close the screen.
        orderHelper = OrderStatusHelper.build(controllerActivity, getChildFragmentManager(), getOrder(savedInstanceState), this::startClientServer, (status) -> showOrderStatus(controllerActivity, status), this::close);
        defaultPadding = getResources().getDimensionPixelOffset(R.dimen.padding_16);

        layoutContent = main.findViewById(R.id.layoutContent);
        layoutSubmit = main.findViewById(R.id.layoutSubmit);
        viewOrderInfo = main.findViewById(R.id.viewOrderInfo);
        textPrice = viewOrderInfo.findViewById(R.id.textPrice);
        textDistance = viewOrderInfo.findViewById(R.id.textDistance);
        textStillTime = viewOrderInfo.findViewById(R.id.textStillTime);
        textDescription = main.findViewById(R.id.textDescription);
        // Views are filled from the order only when there is one.
        if (orderHelper != null) {
            setUpFragment(controllerActivity, getOrder());
        }
        // Fits the camera to the route when one is drawn; otherwise centers on the device
        // location.
        main.findViewById(R.id.btnLocation).setOnClickListener(v -> {
            if (mapRoute.isExists()) {
                zoomRoute();
            } else {
                zoomCurrentLocation();
            }
        });
        return main;
    }

    @Override
    public void onStart() {
        super.onStart();
        ControllerActivity controllerActivity = getControllerActivity();
        // Actions are set on every start because onStop clears them.
        socketClientInterfaces.setSocketClientActions(new CustomSocketServerActions());
        // The initialize answer is handled in the background: it marks the client initialized and
        // then asks for the order status.
        socketClientInterfaces.addOnAnsweredFront("InitializeProtocol", new SocketClientInterfaces.OnSocketClientAnswered<Object>() {
            @Override
            public void showResultsInBackground(SocketClientInterfaces.Answer<Object> answer) {
                // Read once into a local, as onStop's closeSocket may null the field meanwhile.
                TCPClient server = OrderStatusFragment.this.server;
                if (server != null) {
                    server.setInitialized();
                }
                checkOrderStatus(getOrder());
            }

            @Override
            public void showResults(SocketClientInterfaces.Answer<Object> answer) {

            }
        });
        socketClientInterfaces.setOnOrderStatusChanged(new OnOrderStatusChanged(controllerActivity));
        if (orderHelper != null) {
            // An order with no id that is still new is created through the helper. Any other
            // non-prior order connects after 2000 ms. Prior orders do not connect from here.
            if (orderHelper.getId() == null && getOrder().getStatus().isOrderNew()) {
                orderHelper.create();
            } else if (!orderHelper.isPriorOrder()) {
                timeHandler.postDelayed(doStartClientServer, 2000);
            }
            // Renders the held status at once, before any socket data arrives.
            showOrderStatus(controllerActivity, getOrder().getStatus().getCurrent());
        } else {
            // Without an order there is nothing to show, so close finishes the activity.
            close();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching the callbacks first keeps late socket events from reaching a stopped fragment.
        // Cancelling the pending start keeps a reconnect from reopening the socket after stop.
        socketClientInterfaces.setSocketClientActions(null);
        socketClientInterfaces.clearOnAnswered("InitializeProtocol");
        closeSocket();
        timeHandler.removeCallbacks(doStartClientServer);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the held order, including changes merged from status messages, so a recreated
        // fragment restores the latest state rather than the original arguments.
        outState.putParcelable(OrderHolder.class.getName(), getOrder());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPressed() {
        // While locked, back leaves the whole task and consumes the event; otherwise default
        // handling applies.
        if (isLocked()) {
            getControllerActivity().finishAffinity();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // setUpMap reads views from main, so it is skipped when no view exists.
        if (main != null) {
            setUpMap(googleMap);
        }
    }

    @Override
    public void onMapLoaded() {
        // Re-applies the marker, route and status once the map has loaded, since earlier renders
        // may have run while map was null. The marker is skipped once the client has boarded.
        if (orderHelper != null) {
            OrderHolder order = getOrder();
            DriverHolder driver = order.getDriver();
            if (driver != null && !order.getStatus().isClientBoarded()) {
                setDriverMarker(new LatLng(driver.getLat(), driver.getLng()), driver.getBearing());
            }
            if (order.getTripRoute() != null) {
                drawRoute(order.getTripRoute().getGpsData());
            }
            showOrderStatus(getControllerActivity(), order.getStatus().getCurrent());
        }
    }

    /**
     * Saved state wins over arguments; returns null when neither holds an order.
     */
    private OrderHolder getOrder(Bundle savedInstanceState) {
        OrderHolder order = null;
        if (savedInstanceState != null) {
            order = savedInstanceState.getParcelable(OrderHolder.class.getName());
        } else {
            Bundle args = getArguments();
            if (args != null) {
                order = args.getParcelable(OrderHolder.class.getName());
            }
        }
        return order;
    }

    /**
     * Requires orderHelper to be non-null.
     */
    private OrderHolder getOrder() {
        return orderHelper.getOrder();
    }

    private void setUpFragment(ControllerActivity controllerActivity, OrderHolder order) {
        AddressesView addressesView = main.findViewById(R.id.layoutAddressFromTo);
        addressesView.setAddressFrom(order.getAddressFrom());
        addressesView.setAddressTo(order.getAddressTo());
        // The submit button opens the helper's cancel dialog.
        layoutSubmit.findViewById(R.id.btnSubmit).setOnClickListener((v) -> orderHelper.showOrderCancelDialog());

        if (order.getDriver() != null) {
            showDriverInfo(controllerActivity, order, order.getDriver());
        }
        setUpPriceCalculator(order);
    }

    private void setUpPriceCalculator(OrderHolder order) {
        // Distance in meters shown as kilometers with one decimal, e.g. 2340 becomes "2.3".
        // Locale.ENGLISH forces a dot separator.
        textDistance.setText(String.format(Locale.ENGLISH, "%.1f", order.getDistance() / 1000d));
        // The still-time value is truncated to an int before formatting.
        textStillTime.setText(functions.formatMinutes((int) order.getStillTime()));
        textPrice.setText(functions.formatPrice(order.getPrice()));
    }

    private void setUpMap(GoogleMap googleMap) {
        setMyLocationChange(new OnMyLocationChange());
        googleMap.setOnMapLoadedCallback(this);
        // Top padding clears the header. Bottom padding applies only when the driver panel is
        // visible.
        googleMap.setPadding(0, main.findViewById(R.id.viewHeader).getHeight(), 0, viewOrderInfo.getVisibility() == View.VISIBLE ? driverInfoPadding : 0);
        // setDriverMarker uses this icon when it first adds the marker.
        taxiOnMapMarker = BitmapDescriptorFactory.fromResource(R.drawable.marker_driver);
    }

    private void zoomLocation(LatLng ll) {
        // The zoom level comes from an integer resource.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, getResources().getInteger(R.integer.zoom_level_default)));
    }

    private void zoomLocation(Location location) {
        if (location != null) {
            zoomLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    private void zoomCurrentLocation() {
        Location location = getLocation();
        // Does nothing until both a location fix and a map exist.
        if (location != null && map != null) {
            zoomLocation(location);
        }
    }

    private void zoomRoute() {
        if (map != null) {
            map.animateCamera(mapRoute.getCamera());
        }
    }

    /**
     * Adds the marker once and then only moves and rotates it, so repeated updates never stack
     * markers. Returns silently before the map is ready.
     */
    private void setDriverMarker(LatLng ll, int bearing) {
        synchronized (lock) {
            if (map == null) {
                return;
            }
            if (driverMarker == null) {
                driverMarker = map.addMarker(
                        new MarkerOptions()
                                .position(ll)
                                .icon(taxiOnMapMarker)
                                .rotation(bearing)
                );
            } else {
                driverMarker.setPosition(ll);
                driverMarker.setRotation(bearing);
            }
        }
    }

    private void drawRoute(List<LatLngHolder> points) {
        synchronized (lock) {
            // The old polyline is cleared before the holder is replaced; mapRoute then tracks the
            // new route for zoomRoute and the location button.
            mapRoute.clear();
            mapRoute = functions.drawRoute(getResources(), map, points, false);
        }
    }

    private void startClientServer() {
        // Keeps at most one client. closeSocket nulls the field, so the next call builds a fresh
        // client.
        if (server == null) {
            server = new TCPClient(getActivity(), socketClientInterfaces, true, true);
            server.startListener();
        }
    }

    private void checkOrderStatus(OrderHolder order) {
        // Asks for full driver data only while no driver is known or the order is still new.
        // setDriver copies identity fields only when this flag is set.
        StaticVariables.getClient().setNeedData(order.getDriver() == null || order.getStatus().isOrderNew());
        TCPClient server = this.server;
        if (server != null) {
            server.send(QueryProtocol.getOrdersStatusQuery(order.getId()));
        }
    }

    /**
     * Runs after every socket result. A live socket is closed after each answer. A non-prior order
     * with an id then reconnects after client_socket_connect_timeout; an order with no id closes
     * the screen.
     */
    private void clientServerResult(OrderHolder order) {
        if (order.getStatus().isOrderNew() && !orderHelper.isPriorOrder() && order.getId() != null) {
            orderHelper.showOrderNewDialog();
        }
        TCPClient server = this.server;
        if (server != null && !server.isTerminated()) {
            closeSocket();
            if (order.getId() == null) {
                close();
            } else if (!orderHelper.isPriorOrder()) {
                // Removing the pending post first keeps reconnects from doubling up.
                timeHandler.removeCallbacks(doStartClientServer);
                timeHandler.postDelayed(doStartClientServer, getResources().getInteger(R.integer.client_socket_connect_timeout));
            }
        }
    }

    private void showDriverInfo(ControllerActivity controllerActivity, OrderHolder order, DriverHolder driver) {
        if (driver != null) {
            viewOrderInfo.setVisibility(View.VISIBLE);
            layoutSubmit.setVisibility(View.VISIBLE);
            // During encourage the cancel button is hidden, so only the default padding is kept;
            // otherwise the submit layout's height is reserved. For example, an offset of 48 and a
            // divider bottom of 200 give a driverInfoPadding of 248.
            int offset = (order.getStatus().isEncourage() ? defaultPadding : layoutSubmit.getHeight());

            driverInfoPadding = offset + viewOrderInfo.findViewById(R.id.viewDivider1).getBottom();
            viewOrderInfo.findViewById(R.id.mainContent).setPaddingRelative(0, 0, 0, offset);
            layoutContent.setPaddingRelative(0, 0, 0, driverInfoPadding);
            // The peek height keeps the collapsed sheet showing the panel down to the divider. The
            // rating lines that follow halve the raw value, e.g. 9 shows as "4.5".
            BottomSheetBehavior.from(viewOrderInfo).setPeekHeight(driverInfoPadding);
            ((TextView) main.findViewById(R.id.textDriverName)).setText(String.format("%s,", driver.getName()));
            ((TextView) viewOrderInfo.findViewById(R.id.textDriverName)).setText(driver.getName());
            ((TextView) viewOrderInfo.findViewById(R.id.textCar)).setText(String.format("%s %s, %s", driver.getCarColor(), driver.getCarModel(), driver.getCarNumber()));
            ((TextView) viewOrderInfo.findViewById(R.id.textDriverPermitNumber)).setText(getString(R.string.template_driver_permit_number, driver.getPermitNumber()));
            ((TextView) viewOrderInfo.findViewById(R.id.textDriverRating)).setText(String.format(Locale.ENGLISH, "%.1f", driver.getRating() / 2d));
            View btnCall = viewOrderInfo.findViewById(R.id.btnCall);

            btnCall.setOnClickListener((v) -> functions.call(controllerActivity, driver.getPhone()));
            // Before the map is ready, setUpMap applies this padding later instead.
            if (map != null) {
                map.setPadding(0, main.findViewById(R.id.viewHeader).getHeight(), 0, driverInfoPadding);
            }
            // Once boarded, the price calculator appears and the call button is hidden but still
            // keeps its space.
            if (order.getStatus().isClientBoarded()) {
                viewOrderInfo.findViewById(R.id.layoutPriceCalculator).setVisibility(View.VISIBLE);
                btnCall.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Refreshes the price fields on every call, then updates the screen for the given status. It
     * is called on creation, on map load and for each status message.
     */
    private void showOrderStatus(ControllerActivity controllerActivity, ORDER_STATUS status) {
        OrderHolder order = getOrder();
        OrderStatusHolder orderStatus = order.getStatus();
        DriverHolder driver = order.getDriver();
        setUpPriceCalculator(order);
        switch (status) {
            case ORDER_NEW:
                // The searching dialog is shown only for a non-prior order that already has an id.
                if (order.getId() != null && !orderHelper.isPriorOrder()) {
                    orderHelper.showOrderNewDialog();
                }
                textDescription.setText(orderHelper.getOrderSearchingText());
                break;
            case ORDER_IN_PROGRESS:
                MainDialog dialog = getDialog();
                // Closes any dialog except the cancel-reason choice, so a cancel the user has
                // started is not interrupted.
                if (dialog == null || dialog.getMode() != DIALOG_MODE.SELECT_CANCEL_REASON) {
                    fragmentController.dismissDialog(getChildFragmentManager());
                }
                // This branch dereferences driver, so an in-progress order must carry one. An
                // offline driver's stale marker is removed.
                if (map != null && driver.isOnline()) {
                    LatLng driverLatLng = new LatLng(driver.getLat(), driver.getLng());
                    zoomLocation(driverLatLng);
                    setDriverMarker(driverLatLng, driver.getBearing());
                } else if (driverMarker != null) {
                    driverMarker.remove();
                    driverMarker = null;
                }
                showDriverInfo(controllerActivity, order, driver);
                textDescription.setText(R.string.msg_driver_arriving);
                // A positive arrival time replaces the default "arriving" text when not
                // encouraging. Prior orders get a generic message instead of minutes.
                if (orderStatus.isOrderInProgress() && !orderStatus.isEncourage() && driver.getTimeToArrive() > 0) {
                    if (order.isPrior()) {
                        textDescription.setText(R.string.msg_driver_arrive);
                    } else {
                        textDescription.setText(getString(R.string.msg_driver_arrive_after, driver.getTimeToArrive()));
                    }
                }
                // Encourage shows the arrived text and hides cancel, then re-applies the driver
                // panel after the button is gone.
                if (orderStatus.isEncourage()) {
                    showEncourage(order);
                    textDescription.setText(R.string.msg_driver_arrived);
                    layoutSubmit.findViewById(R.id.btnSubmit).setVisibility(View.GONE);
                    showDriverInfo(controllerActivity, order, driver);
                } else if (!showEncourage(order) && driver.getTimeToArrive() < 0) {
                    textDescription.setText(getString(R.string.msg_driver_arrive_after_delayed, driver.getTimeToArrive() * -1));
                }
                break;
            case ORDER_CANCELED:
                fragmentController.dismissDialog(getChildFragmentManager());
                // A driver cancellation counts as fresh until order_status_old_delay ms after the
                // cancel time, e.g. cancel time 1000 and delay 60000 give a window up to 61000.
                // Older or client cancellations just close.
                if (orderStatus.isCanceledByDriver() && (order.getCancelTime() + getResources().getInteger(R.integer.order_status_old_delay)) >= System.currentTimeMillis()) {
                    // With no free taxi, polling stops and the screen stays open for a repeat
                    // offer (immediate orders) or a notice (prior orders). Other reasons show the
                    // reason title and then close.
                    if (order.getCancelReason().getType().equals("NoFreeTaxi")) {
                        timeHandler.removeCallbacks(doStartClientServer);
                        closeSocket();
                        if (!order.isPrior()) {
                            orderHelper.showOrderRepeatDialog();
                        } else {
                            orderHelper.showNoFreeDriverDialog();
                        }
                    } else {
                        textDescription.setText(getString(R.string.msg_order_canceled, order.getCancelReason().getTitle()));
                        close();
                    }
                } else {
                    close();
                }
                break;
            case CLIENT_BOARDED:
                fragmentController.dismissDialog(getChildFragmentManager());
                // Cancelling is no longer offered. The time label reads "duration" for non-taxi
                // car types and "stay" otherwise.
                layoutSubmit.findViewById(R.id.btnSubmit).setVisibility(View.GONE);

                ((TextView) viewOrderInfo.findViewById(R.id.textStillTimeLabel)).setText(
                        order.getCarType() != null && order.getCarType().isNonTaxi()
                                ? R.string.duration : R.string.stay);
                showDriverInfo(controllerActivity, order, driver);
                textDescription.setText(R.string.msg_driving_to_destination);
                // The camera follows the client's own location, and the driver marker is dropped
                // because the client is in the car.
                zoomCurrentLocation();
                if (driverMarker != null) {
                    driverMarker.remove();
                    driverMarker = null;
                }
                break;
            case CLIENT_RELEASED:
                // close routes released orders to the completion screen.
                close();
                break;
        }
    }

    /**
     * Asks the status for the current level given the last one. A level within ENCOURAGE_3 that
     * differs from the last is recorded, and a dialog is shown once. Returns whether it was shown.
     */
    private boolean showEncourage(OrderHolder order) {
        long encourage = order.getStatus().getCurrentEncourage(lastEncourage);
        if (encourage <= ORDER_STATUS.ENCOURAGE_3.getValue() && encourage != lastEncourage) {
            lastEncourage = encourage;
            new DriverArriveDialog().show(getChildFragmentManager(), "DriverArrive");
            return true;
        }
        return false;
    }

    /**
     * Cancels the pending reconnect before closing the socket, so no new connection opens
     * afterwards, and unlocks back navigation. A released order goes to the completion screen with
     * a history holder; anything else finishes the activity.
     */
    private void close() {
        ControllerActivity controllerActivity = getControllerActivity();
        timeHandler.removeCallbacks(doStartClientServer);
        closeSocket();
        setLocked(false);
        fragmentController.dismissDialog(getChildFragmentManager());
        // Checks orderHelper because close also runs when no order was found.
        if (orderHelper != null && getOrder().getStatus().isClientReleased()) {
            Bundle args = new Bundle();
            args.putParcelable(OrderHistoryHolder.class.getName(), new OrderHistoryHolder(getOrder()));
            fragmentController.changeFragment(getControllerActivity(),
                    fragmentController.getFragment(getControllerActivity(), FRAGMENT.ORDER_COMPLETE, args, true, false),
                    FRAGMENT.ORDER_COMPLETE, false);
        } else {
            controllerActivity.finish();
        }
    }

    /**
     * Reads the field once, stops that client, then clears the field so startClientServer can
     * create a new one.
     */
    private void closeSocket() {
        TCPClient server = this.server;
        if (server != null) {
            server.stopListener();
        }
        this.server = null;
    }

    private class OnMyLocationChange implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Zooms on the first fix only, and only when the map exists.
            if (map != null && firstTime) {
                zoomLocation(location);
                firstTime = false;
            }
        }
    }

    private class CustomSocketServerActions implements SocketClientInterfaces.SocketClientActions {
        @Override
        public void onConnected() {
            // Sends the initialize query on connect; its answer, handled in onStart, sends the
            // status query.
            if (server != null) {
                server.send(QueryProtocol.getInitializeQuery(getContext()), true, true);
            }
        }

        @Override
        public void onPositiveResult() {
            // Both positive and negative results go through clientServerResult, which drives the
            // close-and-reconnect cycle.
            clientServerResult(getOrder());
        }

        @Override
        public void onNegativeResult(int status) {
            // A negative result also stops the activity's progress indicator.
            getControllerActivity().stopProgress();
            clientServerResult(getOrder());
        }
    }

    private class OnOrderStatusChanged implements org.syvotor.android.interfaces.OnOrderStatusChanged {

        private ControllerActivity controllerActivity;

        public OnOrderStatusChanged(ControllerActivity controllerActivity) {
            this.controllerActivity = controllerActivity;
        }

        @Override
        public void onStatusChanged(OrderHolder order) {
            // Merges selected fields into the held order instead of replacing it, so the helper
            // keeps the same object. The cancel reason is copied only for canceled orders; car
            // type and driver only when present.
            OrderHolder heldOrder = getOrder();
            if (order.getStatus().isOrderCanceled()) {
                heldOrder.setCancelReason(order.getCancelReason());
            }
            heldOrder.setStatus(order.getStatus());
            heldOrder.setCancelTime(order.getCancelTime());
            heldOrder.setPrice(order.getPrice());
            heldOrder.setDistance(order.getDistance());
            heldOrder.setStillTime(order.getStillTime());
            heldOrder.setPayConfirmed(order.isPayConfirmed());
            heldOrder.setPay(order.getPay());
            if (order.getCarType() != null) {
                heldOrder.setCarType(order.getCarType());
            }
            if (order.getDriver() != null) {
                setDriver(heldOrder, order);
            }

            orderStatus(heldOrder.getStatus().getCurrent());
        }

        /**
         * Creates a driver if none is held. Location, arrival time and online state are always
         * copied; identity fields only while checkOrderStatus has requested full data.
         */
        private void setDriver(OrderHolder heldOrder, OrderHolder order) {
            if (heldOrder.getDriver() == null) {
                heldOrder.setDriver(new DriverHolder());
            }
            DriverHolder driver = heldOrder.getDriver();
            DriverHolder newDriver = order.getDriver();
            driver.setLat(newDriver.getLat());
            driver.setLng(newDriver.getLng());
            driver.setTimeToArrive(newDriver.getTimeToArrive());
            driver.setOnline(newDriver.isOnline());
            if (StaticVariables.getClient().isNeedData()) {
                driver.setId(newDriver.getId());
                driver.setDeviceId(newDriver.getDeviceId());
                driver.setName(newDriver.getName());
                driver.setPhone(newDriver.getPhone());
                driver.setPermitNumber(newDriver.getPermitNumber());
                driver.setCarNumber(newDriver.getCarNumber());
                driver.setCarModel(newDriver.getCarModel());
                driver.setCarColor(newDriver.getCarColor());
                driver.setCarType(newDriver.getCarType());
                driver.setRating(newDriver.getRating());
                driver.setTargetArriveTime(newDriver.getTargetArriveTime());
                driver.setFree(false);
            }
        }

        private void orderStatus(ORDER_STATUS status) {
            // Messages may arrive off the UI thread, so rendering is posted to it and skipped when
            // the fragment is no longer active.
            controllerActivity.runOnUiThread(() -> {
                if (isActive()) {
                    showOrderStatus(controllerActivity, status);
                }
            });
        }
    }
}
