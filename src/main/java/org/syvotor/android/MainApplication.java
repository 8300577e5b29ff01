/*
 * Runs once per process before any activity. It creates the Functions singleton, builds the
 * ClientHolder from the package version code and the device id, and stores it with the car type
 * list in StaticVariables. It then applies the language, loads the answer handlers and starts
 * Firebase.
 */
package org.syvotor.android;

import android.app.Application;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;

import org.syvotor.android.holder.CarTypeHolder;
import org.syvotor.android.holder.CarTypesHolder;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.protocol.AnswerProtocol;

/**
 * Sets up what every screen, request and answer reads before the first activity starts: the
 * Functions singleton, the client, the known car types and the order-status answer handlers.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run first, because every following Functions.getInstance() call depends on it.
        Functions.setInstance();

        ClientHolder client = new ClientHolder();
        client.setAppVersion(Functions.getInstance().getPackageInfo(this, 0).versionCode);
        client.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        StaticVariables.setClient(client);
        Functions.getInstance().changeLanguage(this);

        // CarTypesHolder.setList only updates types already in the list, so every known id is
        // listed here: 1, 2, 4, ... 64.
        CarTypesHolder carTypes = new CarTypesHolder();
        // Doubling from FIRST stops once id passes 64.
        for (int id = CarTypesHolder.FIRST; id <= 64; id *= 2)
            carTypes.getList().add(new CarTypeHolder(id));
        StaticVariables.setCarTypes(carTypes);

        // Runs after the client and car types are stored in StaticVariables, so they are in place
        // before any answer handler runs.
        AnswerProtocol.load();

        FirebaseApp.initializeApp(this);
    }
}
