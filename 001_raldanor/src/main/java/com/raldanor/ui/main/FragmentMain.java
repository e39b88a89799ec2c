package com.raldanor.ui.main;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldanor.R;
import com.raldanor.WebkeyApplication;
import com.raldanor.harbor.settings.HarborAuthSettings;
import com.raldanor.net.visitor.BrowserInfo;
import com.raldanor.net.visitor.VisitorChangesListener;
import com.raldanor.service.BackgroundService;
import com.raldanor.service.services.Settings;
import com.raldanor.sublib.screen.OnScreenViewPermissionListener;
import com.raldanor.sublib.screen.ScreenViewPermissionMgr;
import com.raldanor.ui.typefaces.MyArrayAdapter;
import com.raldanor.ui.views.RunButton;
import com.raldanor.ui.views.VisitorView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Service, visitor and permission callbacks may arrive off the UI thread, so the handlers below
 * post their view changes through runOnUiThread.
 */
public class FragmentMain extends Fragment implements VisitorChangesListener, OnServiceStateListener, OnLocationPermissionListener, OnScreenViewPermissionListener {

    View view;

    LinearLayout addressHolder;
    List<String> addresses = new ArrayList<>();
    ArrayAdapter<String> addressListAdapter;

    VisitorView visitorView;

    RunButton btnRun;
    TextView txtHarborAddress;
    TextView gpsPermissionIndicator;
    TextView screenPermissionIndicator;

    BackgroundService mService;

    Settings settings;
    HarborAuthSettings harborAuth;
    private LocationPermissionManager locationPermMgm;
    private ScreenViewPermissionMgr screenViewPermissionMgr;

    private Toast screenPermissionDeniedToast;
    private boolean hasScreenViewPermission = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new Settings(getActivity());
        harborAuth = new HarborAuthSettings(getActivity());
        locationPermMgm = new LocationPermissionManager(getActivity());
        screenViewPermissionMgr = ScreenViewPermissionMgr.getInstance(getContext());
    }

    @Override
    public void onResume() {
        MainActivity activity = (MainActivity) getActivity();

        // These listeners are added on resume and removed in onPause, so callbacks reach the
        // fragment only while it is resumed.
        activity.registerServiceStateListener(this);
        activity.registerLocationPermissionListener(this);
        super.onResume();
    }

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main, container, false);

        addressHolder = view.findViewById(R.id.device_addresses);

        visitorView = view.findViewById(R.id.visitor);

        gpsPermissionIndicator = view.findViewById(R.id.gps_tracking_indicator);
        gpsPermissionIndicator.setOnClickListener(v -> locationPermMgm.checkPermission());
        // This must run after the indicator is assigned, because the method returns early while
        // the indicator is null.
        locationPermissionChanged();

        screenPermissionIndicator = view.findViewById(R.id.screen_view_indicator);
        screenPermissionIndicator.setOnClickListener(v ->
                ScreenViewPermissionMgr.askPermission(this.getContext(), WebkeyApplication.getScreenPermissionIntentStorage(), WebkeyApplication.getDeviceToken()));

        screenViewPermissionMgr.registerScreenViewPermissionListener(this);
        // The cached flag must be read before the indicator is drawn, because
        // updateScreenViewPermissionUI uses only that flag.
        readScreenPermission();
        updateScreenViewPermissionUI();

        addressListAdapter = new MyArrayAdapter<>(view.getContext(), R.layout.text_middle, android.R.id.text1, addresses);
        ListView listView = view.findViewById(R.id.list_addresses);
        listView.setAdapter(addressListAdapter);

        btnRun = view.findViewById(R.id.btn_run);
        btnRun.setOnClickListener(view -> {
            // The button stops the service only when it is bound and alive; otherwise it checks
            // location permission, then starts the service.
            if (mService != null && mService.webServiceIsAlive()) {
                stopService();
            }
            else {
                locationPermMgm.checkPermission();
                startService();
            }
        });

        txtHarborAddress = view.findViewById(R.id.txt_webkey_address);
        if(harborAuth.isRegisteredToHarbor()) {
            txtHarborAddress.setVisibility(View.VISIBLE);
        } else {
            txtHarborAddress.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onPause() {
        MainActivity activity = (MainActivity) getActivity();

        if (mService != null) {
            mService.removeVisitorChangesListener(this);
        }

        activity.unregisterServiceStateListener(this);
        activity.unregisterLocationPermissionListener(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Registered in onCreateView, so it is kept while paused (the consent activity pauses
        // this screen) and released with the view.
        screenViewPermissionMgr.unregisterScreenViewPermissionListener(this);
        super.onDestroyView();
    }

    private void startService() {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.startService();
        // The button stays pending until serviceStateChanged reports BOUND or UNBOUND, which sets
        // the on or off state.
        btnRun.setPendingState();
    }

    private void stopService() {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.stopService();
        btnRun.setPendingState();
        setViewsToNotRunningState();
    }

    @Override
    public void serviceStateChanged(ServiceState state, BackgroundService service) {
        // The service is stored before the switch because the BOUND branch and onServiceConnected
        // dereference mService.
        mService = service;

        switch (state) {
            case BOUND:
                // A visitor listener is added on every BOUND event and removed only in onPause.
                mService.addVisitorChangesListener(this);
                onServiceConnected();
                break;
            case UNBOUND:
                onServiceDisconnected();
                break;
        }
    }

    @Override
    public void locationPermissionChanged() {
        // This can be called before onCreateView has inflated the indicator.
        if(gpsPermissionIndicator == null)
            return;

        if(locationPermMgm.permissionIsGranted()) {
            gpsPermissionIndicator.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_check, 0, 0, 0);
        } else {
            gpsPermissionIndicator.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_error, 0, 0, 0);
        }
    }

    @Override
    public void screenViewPermissionChanged(String method) {

        final MainActivity activity = (MainActivity) getActivity();
        readScreenPermission();

        if (!hasScreenViewPermission) {

            // The toast appears only on denial, but the indicator is refreshed in both cases.
            activity.runOnUiThread(() ->
                    showPermissionDeniedToast()
            );
        }

        activity.runOnUiThread(this::updateScreenViewPermissionUI);
    }

    public void onServiceConnected() {
        getActivity().runOnUiThread(() -> {
            txtHarborAddress.setText(mService.getWebkeyNickAddress());
            setViewsToRunningState();
            mService.getAddresses(addresses);
            addressListAdapter.notifyDataSetChanged();
            btnRun.setOnState();
        });
    }

    public void onServiceDisconnected() {
        getActivity().runOnUiThread(() -> {
            setViewsToNotRunningState();
            btnRun.setOffState();
        });
    }

    @Override
    public void onLeftLastVisitor() {
        getActivity().runOnUiThread(() ->
            visitorView.setVisibility(View.GONE));
    }

    @Override
    public void onNewVisitor(final String visitorAddress, final BrowserInfo browserInfo) {
        getActivity().runOnUiThread(() -> {
            visitorView.setVisibility(View.VISIBLE);
            visitorView.setNewVisitor(visitorAddress, browserInfo);
        });
    }

    private void setViewsToNotRunningState() {
        // While the service is stopped, both indicators are disabled and their icons cleared.
        addressHolder.setVisibility(View.GONE);
        visitorView.setVisibility(View.GONE);
        gpsPermissionIndicator.setEnabled(false);
        gpsPermissionIndicator.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        screenPermissionIndicator.setEnabled(false);
        screenPermissionIndicator.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void setViewsToRunningState() {
        // The adapter wraps this same list, so it is refilled in place and then announced with
        // notifyDataSetChanged.
        mService.getAddresses(addresses);
        addressListAdapter.notifyDataSetChanged();
        addressHolder.setVisibility(View.VISIBLE);
        // The height is computed after the refresh because it sums the current items.
        setListViewHeightBasedOnChildren(view.findViewById(R.id.list_addresses));
        gpsPermissionIndicator.setEnabled(true);
        // Permissions are re-read because the drawables were cleared while stopped and may have
        // changed since.
        locationPermissionChanged();
        screenPermissionIndicator.setEnabled(true);
        readScreenPermission();
        updateScreenViewPermissionUI();
    }

    private void readScreenPermission() {
        if (screenViewPermissionMgr != null) {
            hasScreenViewPermission = screenViewPermissionMgr.permissionIsGranted();
        }
    }

    private void showPermissionDeniedToast() {
        // A new toast is skipped while the previous one is still on screen, so denials do not
        // stack.
        if (screenPermissionDeniedToast != null && screenPermissionDeniedToast.getView() != null && screenPermissionDeniedToast.getView().getWindowVisibility() == View.VISIBLE)
            return;

        screenPermissionDeniedToast = Toast.makeText(getActivity(),
                R.string.toast_screen_view_permission_denied, Toast.LENGTH_LONG);
        screenPermissionDeniedToast.show();
    }

    private void updateScreenViewPermissionUI() {
        if (screenPermissionIndicator == null)
            return;

        if (hasScreenViewPermission)
            screenPermissionIndicator.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_check, 0, 0, 0);
        else
            screenPermissionIndicator.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_error, 0, 0, 0);
    }

    //height can be set only by summing up the heights of individual ListView items
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // The list is sized to hold every item at once: measured item heights plus one divider
        // between each pair.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View viewItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous item view is passed back as convertView, so the adapter may reuse it.
            viewItem = listAdapter.getView(i, viewItem, listView);
            if (i == 0)
                viewItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            viewItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += viewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, 3 items of 40 px with 1 px dividers give 120 + 2 × 1 = 122 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

}
