/*
 * Builds the home screen: a collapsible help section and a button that opens a popup menu of app
 * actions. Tapping the help header shows or hides its content and turns the arrow icon. The popup
 * offers a dark mode switch, two store links, a share action and two text dialogs.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.zaltelor.statusdownloader.Preference;
import com.zaltelor.statusdownloader.R;

public class HomeFragment extends Fragment {

    private String firstArg;
    private String secondArg;

    private AppCompatImageView menuButton;

    private TextInputEditText searchField;
    private ConstraintLayout homeLinear;
    private ConstraintLayout homeLinear2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        final AppCompatImageView dropIcon = view.findViewById(R.id.dropIc);
        final ConstraintLayout howToParent = view.findViewById(R.id.how_to_parent);
        final ConstraintLayout contentContainer = view.findViewById(R.id.contentContainer);
        menuButton = view.findViewById(R.id.menuMore);
        searchField = view.findViewById(R.id.edt_search1);
        homeLinear = view.findViewById(R.id.home_linear);
        homeLinear2 = view.findViewById(R.id.home_linear2);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(menuButton);
            }
        });


        howToParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The content's current visibility decides the direction: visible collapses it and
                // turns the icon back to 0 degrees, hidden expands it and turns the icon to 180
                // degrees.
                if (contentContainer.getVisibility() == View.VISIBLE) {
                    contentContainer.setVisibility(View.GONE);
                    dropIcon.animate().rotation(0).start();

                } else {
                    contentContainer.setVisibility(View.VISIBLE);
                    dropIcon.animate().rotation(180).start();


                }
            }
        });


        return view;
    }


    private void showMenu(View anchor) {
        // A new popup and layout are built on every tap, so the switch always starts from the
        // current night mode.
        PopupWindow popupWindow = new PopupWindow(getActivity());
        View layout = getLayoutInflater().inflate(R.layout.layout_custom_menu, null);

        AppCompatTextView rateUs = layout.findViewById(R.id.rateUs);
        AppCompatTextView updateApp = layout.findViewById(R.id.UpdateApp);
        AppCompatTextView disclaimer = layout.findViewById(R.id.disclaimer);
        AppCompatTextView share = layout.findViewById(R.id.share);
        AppCompatTextView privacy = layout.findViewById(R.id.privacy);
        ConstraintLayout darkMode = layout.findViewById(R.id.dark_mode);
        SwitchCompat darkModeSwitch = layout.findViewById(R.id.dark_mode_sw);

        // Tapping anywhere on the row flips the switch, which then fires the change listener
        // below.
        darkMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                darkModeSwitch.toggle();
            }
        });
        // Set before the listener is attached, so opening the menu does not itself change the
        // night mode.
        darkModeSwitch.setChecked(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES);
        darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // setDefaultNightMode applies to the whole app, and AppCompat recreates started
                // activities to show the new mode.
                AppCompatDelegate.setDefaultNightMode(isChecked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
            }
        });

        // Rate and update both lead to the same store page.
        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStorePage();
            }
        });
        updateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStorePage();
            }
        });
        disclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfo(R.string.disclaimer, R.string.disclaimer_text);
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preference.shareApp(getActivity());
            }
        });
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfo(R.string.privacy_policy, R.string.privacy_policy_text);
            }
        });


        popupWindow.setContentView(layout);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup receives key input, so the back key goes to it and dismisses it.
        popupWindow.setFocusable(true);

        // Shown just below the menu button passed in as anchor.
        popupWindow.showAsDropDown(anchor);
    }

    private void showInfo(int title, int text) {
        // Both arguments are string resource ids; the OK button has no listener, so it only closes
        // the dialog.
        new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void openStorePage() {
        try {
            // The market scheme with this app's package name targets the store app's details page;
            // with no app to handle it, startActivity throws ActivityNotFoundException and the
            // catch shows a toast instead.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getActivity().getPackageName()));
            startActivity(rateIntent);

            // Reached only when startActivity returned without throwing.
            Toast.makeText(getActivity(), getString(R.string.toast_thank_you), Toast.LENGTH_SHORT).show();

        } catch (ActivityNotFoundException e) {

            Toast.makeText(getActivity(), getString(R.string.toast_play_store_not_found),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
