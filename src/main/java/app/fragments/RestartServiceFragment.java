/*
 * Shows a header that expands a panel with a button leading to the system screen for notification
 * listener access. When that screen cannot be opened, the button opens UnSeenMessageActivity
 * instead.
 */
package app.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.zaltelor.statusdownloader.R;
import com.zaltelor.statusdownloader.UnSeenMessageActivity;

public class RestartServiceFragment extends Fragment {

    private String firstArg;
    private String secondArg;

    private LinearLayout topContainer;
    private RelativeLayout restartLayout;
    private Button restartButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_restart_service, container, false);
        topContainer = view.findViewById(R.id.ln_top_container);
        restartLayout = view.findViewById(R.id.rl_restart);
        restartButton = view.findViewById(R.id.btn_restart);

        topContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the header flips the panel between gone and visible.
                if (restartLayout.getVisibility() == View.GONE) {
                    restartLayout.setVisibility(View.VISIBLE);
                } else {
                    restartLayout.setVisibility(View.GONE);
                }
            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationSettings();
            }
        });

        return view;
    }

    private void openNotificationSettings() {
        try {
            // Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS is part of the platform from API 22;
            // on those versions any failure to launch goes straight to the fallback activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                startActivity(intent);
                return;
            }
        } catch (Exception e) {
            Intent intent = new Intent(getActivity(), UnSeenMessageActivity.class);
            startActivity(intent);
            return;
        }
        // Reached only below API 22, where the action is given as its string value; if that launch
        // fails the fallback activity is opened.
        try {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivity(intent);

        } catch (Exception e1) {
            try {
                Intent intent = new Intent(getActivity(), UnSeenMessageActivity.class);
                startActivity(intent);
            } catch (Exception e2) {
                Intent intent = new Intent(getActivity(), UnSeenMessageActivity.class);
                startActivity(intent);
            }
        }
    }
}
