/*
 * Follows one user through the whole server path with the app's request and answer classes and no
 * screens: registration, OAuth login with the SMS password, static data, order creation, and then
 * a bare TCPClient that initialises the protocol and asks for the order's status. Each step feeds
 * the next: registration makes the password the login uses, the login stores the token later calls
 * send, the static data fills the database, and the new order's id drives both the driver
 * assignment and the status query. Results of asynchronous calls go into one-element arrays, since
 * anonymous classes can only capture effectively final locals, and are polled with waitFor.
 */
package org.syvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.network.OAuthAnswer;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.prilevel.androidtools.oauth2.OAuthResponse;

import io.reactivex.rxjava3.disposables.Disposable;

import org.junit.Test;
import org.syvotor.android.Functions;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.TCPClient;
import org.syvotor.android.holder.AddressFromMapHolder;
import org.syvotor.android.holder.CityHolder;
import org.syvotor.android.holder.order.OrderHolder;
import org.syvotor.db.MainDBAdapter;
import org.syvotor.http.answer.RegisterAnswer;
import org.syvotor.http.answer.socketproxy.StaticDataGetAnswer;
import org.syvotor.http.answer.socketproxy.order.OrderCreateAnswer;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.order.OrderCreateData;
import org.syvotor.http.oauth.OAuthPasswordRequest;
import org.syvotor.http.request.RegisterRequest;
import org.syvotor.http.request.StaticDataRequest;
import org.syvotor.http.request.order.OrderCreateRequest;
import org.syvotor.protocol.ConstantsProtocol;
import org.syvotor.protocol.QueryProtocol;

/** The app's own request and answer classes against the stand-in: REST, OAuth and the TLS order-status line. */
public class ServerRoundTripTest extends ServerTestCase {
    private static final String PHONE = "+37063333333";

    @Test
    public void registerLogInLoadDataOrderAndHearItsStatus() {
        BasicAnswerHolder<JsonObject> registered = HttpHelper.getInstance().get(app, new RegisterRequest(app, PHONE), new RegisterAnswer(app) { });
        assertTrue(registered.isSuccess());
        // The server keeps the SMS password it made at registration, so the test can log in with
        // it.
        String password = server.getSmsPassword(PHONE);
        assertNotNull(password);

        OAuthResponse[] login = new OAuthResponse[1];
        HttpHelper.getInstance().call(app, Functions.getInstance().getUrl("/oauth2/token"), new OAuthPasswordRequest(PHONE, password), new OAuthAnswer() {
            public void onSubscribe(Disposable d) { }
            public void onSuccess(OAuthResponse response) { login[0] = response; }
            public void onError(Throwable e) { throw new AssertionError(e); }
        });
        waitFor(() -> login[0] != null);
        // The login answer stores the token in preferences, and the stored one must match the one
        // returned.
        assertEquals(login[0].getToken().getAccessToken(), new PreferencesController(app).getOAuthToken().getAccessToken());
        // Marks the login done as the login screens do.
        app.getSharedPreferences("loginPrefs", 0).edit().putBoolean("loggedIn", true).commit();

        boolean[] loaded = new boolean[1];
        HttpHelper.getInstance().call(app, new StaticDataRequest(app), new StaticDataGetAnswer(app) {
            public void onSuccess(BasicAnswerHolder<JsonObject> answer) {
                // super is called first so the answer still writes the static data to the database
                // before the flag is set.
                super.onSuccess(answer);
                loaded[0] = answer.isSuccess();
            }
        });
        waitFor(() -> loaded[0]);
        // Static data loaded means city 1 has car types in the database.
        assertFalse(MainDBAdapter.getInstance(app).getCarTypes(1).isEmpty());

        OrderHolder order = new OrderHolder();
        AddressFromMapHolder from = new AddressFromMapHolder();
        // The order starts in city 1, the same city whose car types were just checked.
        from.setCity(new CityHolder(1));
        from.setLat(54.6872);
        from.setLng(25.2797);
        order.setAddressFrom(from);
        order.setCarTypes(4);
        BasicAnswerHolder<OrderCreateData> created = HttpHelper.getInstance().get(app, new OrderCreateRequest(app, order), new OrderCreateAnswer(app, null, null, null));
        String id = created.getData().getOrderId();
        // The server assigns a driver to the new order and returns the driver's id for the check
        // at the end.
        int driver = server.assignDriver(id);

        TCPClient[] line = new TCPClient[1];
        OrderHolder[] heard = new OrderHolder[1];
        TCPClient.SocketClientInterfaces interfaces = new TCPClient.SocketClientInterfaces();
        interfaces.setSocketClientActions(new SocketClientInterfaces.SocketClientActions() {
            // The protocol must be initialised before anything else, so the first send on connect
            // is the initialise query.
            public void onConnected() { line[0].send(QueryProtocol.getInitializeQuery(app), true, true); }
            public void onPositiveResult() { }
            public void onNegativeResult(int status) { }
        });
        interfaces.addOnAnsweredFront("InitializeProtocol", new SocketClientInterfaces.OnSocketClientAnswered<Object>() {
            public void showResultsInBackground(SocketClientInterfaces.Answer<Object> answer) {
                // The line is marked initialised before the status query goes out on it.
                line[0].setInitialized();
                // As OrderStatusFragment: full driver data while no driver is known.
                StaticVariables.getClient().setNeedData(true);
                line[0].send(QueryProtocol.getOrdersStatusQuery(id));
            }
            public void showResults(SocketClientInterfaces.Answer<Object> answer) { }
        });
        // The status that comes back for the order is kept here and ends the poll below.
        interfaces.setOnOrderStatusChanged(status -> heard[0] = status);
        line[0] = new TCPClient(app, interfaces, false, true);
        line[0].startListener();
        waitFor(() -> heard[0] != null);
        // The listener is stopped before asserting, so its thread does not outlive the test.
        line[0].stopListener();
        // The assigned driver puts the order in progress, and the full driver data asked for
        // carries the same driver's id.
        assertEquals(ConstantsProtocol.ORDER_STATUS.ORDER_IN_PROGRESS, heard[0].getStatus().getCurrent());
        assertEquals(driver, heard[0].getDriver().getId());
    }
}
