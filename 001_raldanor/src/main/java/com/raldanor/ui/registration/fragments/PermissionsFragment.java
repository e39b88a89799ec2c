/*
 * Runs a registration step where the user grants screen view, optional control, location and
 * storage permissions, each shown as a switch. onCreate marks a new registration in settings,
 * registers a listener with each permission manager and starts the background service.
 * onCreateView makes tapping a switch's container request that permission, then sets each switch
 * from the current grant state. The managers report results through the listeners, which refresh
 * the matching switch, and onDestroy unregisters those same listener instances. Done clears the
 * new-registration flag and finishes the activity, while Skip opens a dialog.
 */
package com.raldanor.ui.registration.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.raldanor.R;
import com.raldanor.WebkeyApplication;
import com.raldanor.knox.KnoxPermissionMgr;
import com.raldanor.service.BackgroundService;
import com.raldanor.service.services.Settings;
import com.raldanor.sublib.Environment;
import com.raldanor.sublib.control.ControlPermissionMgr;
import com.raldanor.sublib.control.OnControlPermissionListener;
import com.raldanor.sublib.device.DeviceFactory;
import com.raldanor.sublib.screen.OnScreenViewPermissionListener;
import com.raldanor.sublib.screen.ScreenViewPermissionMgr;
import com.raldanor.ui.permission.OnPermissionResultListener;
import com.raldanor.ui.permission.PermissionManager;
import com.raldanor.ui.registration.RegistrationActivity;

import javax.annotation.Nonnull;

public class PermissionsFragment extends Fragment {
    public static final String FRAGMENT_TAG = "permissionsfragment";

    private Settings settings;
    /**
     * Cached result of the last readScreenPermission call; the screen switch shows this value
     * rather than asking the manager again.
     */
    private boolean hasScreenViewPermission = false;

    private SwitchCompat screenPermissionSwitch;
    private SwitchCompat controlPermissionSwitch;
    private SwitchCompat locationPermissionSwitch;
    private SwitchCompat storagePermissionSwitch;

    private ScreenViewPermissionMgr screenViewPermissionMgr;

    private PermissionManager permissionMgm;
    private Toast screenPermissionDeniedToast;

    private View view;
    /**
     * Set once in onCreate; it decides whether the control listener is registered, whether the
     * control row is shown and whether controlPermissionSwitch is ever assigned.
     */
    private boolean isUsingSamsungKnoxForControl = false;

    /**
     * These listener objects are created once per fragment, so the instances passed to register in
     * onCreate are the same ones passed to unregister in onDestroy.
     */
    public PermissionsFragment() {
        onLocationPermissionListener = this::updateLocationPermissionUI;
        onStoragePermissionListener = this::updateStoragePermissionUI;
        onControlPermissionListener = this::updateControlPermissionUI;
    }

    /**
     * Called by the screen view manager with the method used for the grant. It re-reads the grant,
     * sends an analytics event for "root" or "media_projection" only when granted, and otherwise
     * shows the denied toast. UI work goes through runOnUiThread, and the early return on a
     * detached fragment exists because that call needs the activity.
     */
    private OnScreenViewPermissionListener onScreenViewPermissionListener = (method) -> {
        RegistrationActivity activity = (RegistrationActivity) getActivity();
        if (activity == null) {
            return;
        }
        readScreenPermission();

        if (hasScreenViewPermission) {
            // Any other method string is granted without an analytics event.
            switch (method) {
                case "root":
                    WebkeyApplication.getGoogleAnalytics().GrantRootPermission();
                    break;
                case "media_projection":
                    WebkeyApplication.getGoogleAnalytics().GrantMediaProjectionPermission();
                    break;
            }
        } else {
            activity.runOnUiThread(() -> showPermissionDeniedToast());
        }

        activity.runOnUiThread(() -> updateScreenViewPermissionUI());
    };

    private OnPermissionResultListener onLocationPermissionListener;
    private OnPermissionResultListener onStoragePermissionListener;

    private OnControlPermissionListener onControlPermissionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new-registration flag stays set until done() clears it.
        settings = new Settings(getContext());
        settings.setNewReg(true);
        screenViewPermissionMgr = ScreenViewPermissionMgr.getInstance(getContext());
        permissionMgm = PermissionManager.getInstance(getActivity());
        // Every listener registered here is unregistered in onDestroy; the control listener is
        // only registered when the control flag is set, and onDestroy checks the same flag.
        screenViewPermissionMgr.registerScreenViewPermissionListener(onScreenViewPermissionListener);
        permissionMgm.registerPermissionListener(PermissionManager.Permission.GPS_PERMISSION, onLocationPermissionListener);
        permissionMgm.registerPermissionListener(PermissionManager.Permission.STORAGE_PERMISSION, onStoragePermissionListener);
        isUsingSamsungKnoxForControl = DeviceFactory.isUsingSamsungKnoxForControl(getContext());
        if (isUsingSamsungKnoxForControl) {
            ControlPermissionMgr controlPermissionMgr = ControlPermissionMgr.getInstance(getContext());
            controlPermissionMgr.registerControlPermissionListener(onControlPermissionListener);
        }
        // Runs on each onCreate, so a re-created fragment sends the start intent again.
        startBackgroundService();
    }

    @Override
    public View onCreateView(@Nonnull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_permissions, container, false);

        LinearLayout screenPermissionFrame = view.findViewById(R.id.screen_mirroring_switch_container);
        screenPermissionSwitch = view.findViewById(R.id.screen_mirroring_switch);
        // The whole container row is the tap target; the switch changes only when the listener
        // fires after the manager reports a result.
        screenPermissionFrame.setOnClickListener(v -> {
            ScreenViewPermissionMgr.askPermission(getContext(), WebkeyApplication.getScreenPermissionIntentStorage(), WebkeyApplication.getDeviceToken());
        });


        // The freshly inflated switch is set from a fresh read, since updateScreenViewPermissionUI
        // shows only the cached flag.
        readScreenPermission();
        updateScreenViewPermissionUI();

        LinearLayout gpsPermissionFrame;
        LinearLayout controlPermissionFrame;
        if (isUsingSamsungKnoxForControl) {
            controlPermissionFrame = view.findViewById(R.id.control_switch_container);
            controlPermissionSwitch = view.findViewById(R.id.control_switch);
            controlPermissionFrame.setOnClickListener(v -> KnoxPermissionMgr.checkPermission(getActivity()));
            updateControlPermissionUI();
        } else {
            RelativeLayout controlContainer = view.findViewById(R.id.control_container);
            controlContainer.setVisibility(View.GONE);
        }

        gpsPermissionFrame = view.findViewById(R.id.gps_location_switch_container);
        locationPermissionSwitch = view.findViewById(R.id.gps_location_switch);
        gpsPermissionFrame.setOnClickListener(v -> {
            permissionMgm.checkPermission(getActivity(), PermissionManager.Permission.GPS_PERMISSION);
        });

        updateLocationPermissionUI();

        LinearLayout storagePermissionFrame = view.findViewById(R.id.storage_switch_container);
        storagePermissionSwitch = view.findViewById(R.id.storage_switch);
        storagePermissionFrame.setOnClickListener(v -> permissionMgm.checkPermission(getActivity(), PermissionManager.Permission.STORAGE_PERMISSION));

        updateStoragePermissionUI();

        view.findViewById(R.id.button_skip).setOnClickListener(v -> showSkipDialog());
        view.findViewById(R.id.button_done).setOnClickListener(v -> done());

        return view;
    }

    @Override
    public void onDestroy() {
        // Removing the listeners here stops the managers from calling back into this fragment
        // after it is destroyed.
        screenViewPermissionMgr.unregisterScreenViewPermissionListener(onScreenViewPermissionListener);
        permissionMgm.unregisterPermissionListener(PermissionManager.Permission.GPS_PERMISSION, onLocationPermissionListener);
        permissionMgm.unregisterPermissionListener(PermissionManager.Permission.STORAGE_PERMISSION, onStoragePermissionListener);
        if(isUsingSamsungKnoxForControl) {
            ControlPermissionMgr controlPermissionMgr = ControlPermissionMgr.getInstance(getContext());
            controlPermissionMgr.unregisterControlPermissionListener(onControlPermissionListener);
        }
        super.onDestroy();
    }

    private void done() {
        // The flag is cleared at once, not in the posted runnable, so it is recorded even if the
        // activity is gone when the runnable runs.
        settings.setNewReg(false);
        // Finishing is posted to the view's queue, so it runs after the current click has been
        // handled; by then the fragment may be detached, hence the null check.
        view.post(new Runnable() {
            @Override
            public void run() {
                if(getActivity() == null){
                    return;
                }
                getActivity().finish();
            }
        });
    }


    /**
     * Caches whether the screen view permission is currently granted.
     */
    private void readScreenPermission() {
        // The manager is null only before onCreate; in that case the cached flag keeps its
        // previous value, false at first.
        if (screenViewPermissionMgr != null) {
            hasScreenViewPermission = screenViewPermissionMgr.permissionIsGranted();
        }
    }

    private void showPermissionDeniedToast() {
        // A new toast is made only when there is none yet, its view is null, or its window is no
        // longer visible, so repeated denials while one toast is on screen do not stack.
        if (screenPermissionDeniedToast == null || screenPermissionDeniedToast.getView() == null || screenPermissionDeniedToast.getView().getWindowVisibility() != View.VISIBLE) {
            // Rooted devices get the su-denied text, all others the screen mirroring text.
            int textResource = Environment.isRooted() ?
                    R.string.toast_su_permission_denied :
                    R.string.toast_screen_mirrirong_permission_denied;

            screenPermissionDeniedToast = Toast.makeText(getActivity(), textResource, Toast.LENGTH_LONG);
            screenPermissionDeniedToast.show();
        }
    }

    private void updateScreenViewPermissionUI() {
        screenPermissionSwitch.setChecked(hasScreenViewPermission);
    }

    /**
     * Location and storage switches query the manager on every call instead of using a cached
     * value.
     */
    private void updateLocationPermissionUI() {
        locationPermissionSwitch.setChecked(permissionMgm.permissionIsGranted(PermissionManager.Permission.GPS_PERMISSION));
    }

    private void updateStoragePermissionUI() {
        storagePermissionSwitch.setChecked(permissionMgm.permissionIsGranted(PermissionManager.Permission.STORAGE_PERMISSION));
    }

    private void updateControlPermissionUI() {
        // The switch exists only when the control flag is set, so this guard keeps it from being
        // touched otherwise.
        if(!isUsingSamsungKnoxForControl){
            return;
        }
        ControlPermissionMgr controlPermissionMgr = ControlPermissionMgr.getInstance(getContext());
        controlPermissionSwitch.setChecked(controlPermissionMgr.permissionIsGranted());
    }

    private void showSkipDialog() {
        PermissionsSkipDialog permissionsSkipDialog = new PermissionsSkipDialog();
        permissionsSkipDialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * The intent uses the activity as its context, so this must run while the fragment is
     * attached, as it does from onCreate.
     */
    private void startBackgroundService() {
        Intent intent = new Intent(getActivity(), BackgroundService.class);
        intent.setAction("com.raldanor.intent.action.START_SERVICE");
        getActivity().startService(intent);
    }
}
