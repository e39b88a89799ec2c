package com.raldanor.ui.registration;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.raldanor.R;
import com.raldanor.WebkeyApplication;
import com.raldanor.ui.permission.PermissionManager;
import com.raldanor.ui.registration.fragments.PermissionsFragment;
import com.raldanor.ui.registration.tourcards.WelcomeSecond;
import com.raldanor.ui.registration.tourcards.WelcomeThird;

/**
 * Registration of a new install: the tour cards, then the permissions screen, one after the
 * other on the next button. PermissionsFragment finishes it, which returns to MainActivity.
 */
public class RegistrationActivity extends FragmentActivity {
    private static final String LOGTAG = "RegistrationActivity";

    private View nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        nextButton = findViewById(R.id.button_next);
        nextButton.setOnClickListener(v -> showNextCard());
        // A recreated activity gets its card back from the fragment manager.
        if (savedInstanceState == null) {
            show(new WelcomeSecond(), null);
        } else if (getSupportFragmentManager().findFragmentByTag(PermissionsFragment.FRAGMENT_TAG) != null) {
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * The card after the one on screen; the permissions screen is the last and has no next button.
     */
    private void showNextCard() {
        if (getSupportFragmentManager().findFragmentById(R.id.registration_container) instanceof WelcomeSecond) {
            show(new WelcomeThird(), null);
        } else {
            show(new PermissionsFragment(), PermissionsFragment.FRAGMENT_TAG);
            nextButton.setVisibility(View.GONE);
        }
    }

    private void show(Fragment fragment, String tag) {
        WebkeyApplication.log(LOGTAG, "showing " + fragment.getClass().getSimpleName());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.registration_container, fragment, tag)
                .commitNow();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance(this).notifyListeners(requestCode);
    }
}
