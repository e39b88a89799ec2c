/*
 * Launcher screen that binds the BackgroundService while it is visible and relays the binding to
 * its fragments through OnServiceStateListener. It binds in onStart and unbinds in onStop, and the
 * binding connects only once startService has actually started the service. setService keeps the
 * service field and the state the listeners hear in step. System permission results go first to
 * PermissionManager and then to the location listeners. On a new registration, it opens
 * RegistrationActivity above itself.
 */
package com.raldanor.ui.main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.raldanor.R;
import com.raldanor.billing.FeatureStore;
import com.raldanor.service.BackgroundService;
import com.raldanor.service.services.Settings;
import com.raldanor.ui.permission.PermissionManager;
import com.raldanor.ui.registration.RegistrationActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The launcher: shows the main screen and binds the BackgroundService while it runs.
 */
public class MainActivity extends FragmentActivity {

    private static final String ACTION_START_SERVICE = "com.raldanor.intent.action.START_SERVICE";

    private final List<OnServiceStateListener> serviceStateListeners = new CopyOnWriteArrayList<>();
    private final List<OnLocationPermissionListener> locationPermissionListeners = new CopyOnWriteArrayList<>();
    /**
     * Used by stopService to defer the UNBOUND notice until the current main-thread message has
     * finished.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null whenever not bound; registerServiceStateListener derives BOUND or UNBOUND from this
     * field alone.
     */
    private BackgroundService service;
    private FeatureStore featureStore;

    /**
     * Bound without BIND_AUTO_CREATE: the binding waits for the service to be started, and stopping
     * the service ends it.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            setService(ServiceState.BOUND, ((BackgroundService.LocalBinder) binder).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            setService(ServiceState.UNBOUND, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FragmentFeatures reads it while the layout is inflated.
        featureStore = new FeatureStore(this);
        setContentView(R.layout.activity_main);
        // A new registration (a first start too) goes through RegistrationActivity, above this one.
        if (new Settings(this).isNewReg()) {
            startActivity(new Intent(this, RegistrationActivity.class));
        }
    }

    public FeatureStore getFeatureStore() {
        return featureStore;
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, BackgroundService.class), connection, 0);
    }

    @Override
    protected void onStop() {
        unbindService(connection);
        // unbindService does not call onServiceDisconnected, so the listeners are told UNBOUND
        // here; otherwise they would keep a reference to the service after the screen stops.
        setService(ServiceState.UNBOUND, null);
        super.onStop();
    }

    /**
     * A new listener hears the current state at once.
     */
    public void registerServiceStateListener(OnServiceStateListener listener) {
        serviceStateListeners.add(listener);
        // For example, a listener registered before onServiceConnected gets UNBOUND with null, and
        // one registered afterwards gets BOUND with the service.
        listener.serviceStateChanged(service == null ? ServiceState.UNBOUND : ServiceState.BOUND, service);
    }

    public void unregisterServiceStateListener(OnServiceStateListener listener) {
        serviceStateListeners.remove(listener);
    }

    public void registerLocationPermissionListener(OnLocationPermissionListener listener) {
        locationPermissionListeners.add(listener);
    }

    public void unregisterLocationPermissionListener(OnLocationPermissionListener listener) {
        locationPermissionListeners.remove(listener);
    }

    public void startService() {
        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction(ACTION_START_SERVICE);
        // Starting the service is what lets the binding made in onStart connect, after which
        // onServiceConnected reports BOUND to the listeners.
        startService(intent);
    }

    /**
     * The listeners hear UNBOUND after the caller is done, as a device reports the binding's end.
     */
    public void stopService() {
        stopService(new Intent(this, BackgroundService.class));
        handler.post(() -> setService(ServiceState.UNBOUND, null));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionManager hears the request code first, then every location listener is told,
        // whatever permission the result was for.
        PermissionManager.getInstance(this).notifyListeners(requestCode);
        for (OnLocationPermissionListener listener : locationPermissionListeners) {
            listener.locationPermissionChanged();
        }
    }

    private void setService(ServiceState state, BackgroundService service) {
        // The field is set before notifying, so a listener that calls back into the activity sees
        // the new service.
        this.service = service;
        for (OnServiceStateListener listener : serviceStateListeners) {
            listener.serviceStateChanged(state, service);
        }
    }
}
