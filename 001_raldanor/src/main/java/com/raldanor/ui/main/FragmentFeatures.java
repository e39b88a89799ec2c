/*
 * Shows the user's premium feature status and offers ways to upgrade. onCreate builds the
 * ApiService once per fragment instance. onCreateView inflates the layout and shows the progress
 * bar. When a MainActivity host is present, it then syncs Google billing, whose callback refreshes
 * the LAN-server indicator from the activity's FeatureStore. It also requests the subscription,
 * whose listener fills in the device-limit label and indicator and hides the progress bar. Button
 * clicks either open the purchase dialog, whose positive click starts the LAN-server purchase, or
 * open the web dashboard.
 */
package com.raldanor.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.raldanor.R;
import com.raldanor.billing.FeatureStore;
import com.raldanor.billing.GoogleBilling;
import com.raldanor.dapi.ApiService;
import com.raldanor.dapi.merchant.OnGetSubscriptionListener;
import com.raldanor.dapi.merchant.Subscription;

public class FragmentFeatures extends Fragment {

    private static final String LOGTAG = FragmentFeatures.class.getSimpleName();
    private GoogleBilling googleBilling;
    private View btnOpenPurchase;
    private AppCompatImageView indicatorLocalServer;
    private AppCompatImageView indicatorDeviceLimit;
    private TextView subscriptionPlan;
    private MainActivity mainActivity;
    private ApiService apiService;
    private ProgressBar pgBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate rather than onCreateView, so one instance survives view recreation
        // and is always set by the time onCreateView and onPause use it.
        apiService = new ApiService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium, container, false);
        btnOpenPurchase = view.findViewById(R.id.feature_btn_open_purchase);

        indicatorLocalServer = view.findViewById(R.id.feature_indicator_local_server);
        indicatorDeviceLimit = view.findViewById(R.id.feature_indicator_device_limit);
        subscriptionPlan = view.findViewById(R.id.txt_feature_plan);
        pgBar = view.findViewById(R.id.features_progress_bar);
        // Stays visible until subscriptionListener reports back; each of its three callbacks hides
        // it.
        pgBar.setVisibility(View.VISIBLE);

        // The cast throws ClassCastException if the host is not a MainActivity.
        mainActivity = (MainActivity) getActivity();

        if (mainActivity != null) {
            FeatureStore fs = mainActivity.getFeatureStore();
            this.googleBilling = new GoogleBilling(this.getContext(), fs);
            // updateLocalServer posts its view changes to the UI thread, so this callback does not
            // need to arrive there. It is only registered when mainActivity is non-null, which
            // updateLocalServer relies on.
            this.googleBilling.sync((o, arg1) -> updateLocalServer());
        }

        // The result arrives in subscriptionListener, which updates the plan label, the
        // device-limit indicator and the progress bar.
        apiService.getSubscription(subscriptionListener);

        btnOpenPurchase.setOnClickListener((v) -> showPurchaseDialog());

        view.findViewById(R.id.open_dashboard).setOnClickListener((v) -> openDashboard());
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the ApiService's device-list requests when the fragment pauses.
        this.apiService.cancelDeviceListRequests();
    }

    /**
     * Start an intent to open the dashboard page for the user to browse.
     * There are many apps the user might pick to open this... so an intent chooser
     * is required.
     */
    private void openDashboard() {

        String template = getResources().getString(R.string.wk_dashboard_address);
        String limitDashboard = "plans";
        // Produces the dashboard address resource followed by "/plans".
        String url = String.format("%s/%s", template, limitDashboard);
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setData(Uri.parse(url));
        // Wrapping in a chooser shows the app picker every time instead of silently using a
        // default handler.
        Intent chooser = Intent.createChooser(browser, "Browse with");
        startActivity(chooser);
    }

    private void showPurchaseDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Billing availability is read once, when the dialog is built. The listener passed here
        // starts the purchase on a positive click.
        DialogFragment dialog = new DialogLanServerPurchase(googleBilling.isBillingServiceAvailable(), this.purchaseDialogListener);

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Removing any dialog already shown under the same tag, in the same transaction, keeps at
        // most one purchase dialog on screen.
        Fragment prev = fm.findFragmentByTag("lanpurchasedialog");

        if (prev != null) {
            ft.remove(prev);
        }

        // Putting the transaction on the back stack lets the back button dismiss the dialog by
        // popping it.
        ft.addToBackStack("lanpurchasedialog");
        dialog.show(ft, "lanpurchasedialog");

    }


    private void updateLocalServer() {

        // View changes must run on the UI thread, and the sync callback that triggers this gives
        // no such guarantee.
        mainActivity.runOnUiThread(() -> {
            // An unlocked LAN server shows the online indicator and hides the purchase button;
            // otherwise the button is offered again.
            if (mainActivity.getFeatureStore().getLanServer()) {
                indicatorLocalServer.setImageResource(R.drawable.indicator_online);
                btnOpenPurchase.setVisibility(View.GONE);
            } else {
                btnOpenPurchase.setVisibility(View.VISIBLE);
                indicatorLocalServer.setImageResource(R.drawable.indicator_offline);
            }
        });
    }

    /**
     * Active requires both a non-free plan and an exact "active" status. For example, plan "free"
     * with status "active" gives false, and a paid plan with any other status also gives false.
     */
    private boolean subscriptionIsActive(Subscription subscription) {
        if (subscription.plan.planName.equals("free")) {
            return false;
        }
        if (!subscription.status.equals("active")) {
            return false;
        }
        return true;
    }

    OnGetSubscriptionListener subscriptionListener = new OnGetSubscriptionListener() {
        @Override
        public void onSuccess(Subscription subscription) {
            // A plan with maxDevices 5 produces the label "(5)".
            String planLabel = String.format("(%d)", subscription.plan.maxDevices);
            subscriptionPlan.setText(planLabel);

            if (subscriptionIsActive(subscription)) {
                indicatorDeviceLimit.setImageResource(R.drawable.indicator_online);
            } else {
                indicatorDeviceLimit.setImageResource(R.drawable.indicator_offline);
            }

            pgBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(String error) {

            // Hidden before the detach check so the spinner stops in both cases.
            pgBar.setVisibility(View.GONE);

            // The fragment may already be detached.
            if (getActivity() == null) {
                return;
            }

            Toast.makeText(getActivity(), "internal error", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onInternalError(String error) {

            pgBar.setVisibility(View.GONE);

            // The fragment may already be detached.
            if (getActivity() == null) {
                return;
            }

            Toast.makeText(getActivity(), "internal error", Toast.LENGTH_SHORT).show();
        }
    };

    DialogLanServerPurchase.NoticeDialogListener purchaseDialogListener = new DialogLanServerPurchase.NoticeDialogListener() {

        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            // The click may arrive after the fragment has left its activity, and the purchase flow
            // needs a live activity.
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            googleBilling.purchaseLanServer(activity);
        }
    };
}
