/*
 * Lets the user type a country code, phone number and message and open a WhatsApp chat with them
 * through a send link. One button lets any app that handles the link open it; the other restricts
 * the intent to the business app's package. Both buttons run the same empty-field check and then
 * call openWhatsApp.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.zaltelor.statusdownloader.R;

public class ToolsFragment extends Fragment {

    private TextInputEditText countryField;
    private TextInputEditText phoneField;
    private TextInputEditText messageField;
    private MaterialButton sendButton;
    private MaterialButton sendBusinessButton;


    /**
     * Takes no arguments, so the fragment is created without a bundle.
     */
    public static ToolsFragment newInstance() {
        ToolsFragment fragment = new ToolsFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tools, container, false);

        countryField = view.findViewById(R.id.edt_country);
        phoneField = view.findViewById(R.id.edt_phone);
        messageField = view.findViewById(R.id.edt_message);
        sendButton = view.findViewById(R.id.btn_send);
        sendBusinessButton = view.findViewById(R.id.btn_send2);

        // The country field starts filled with +91; the user can overwrite it.
        countryField.setText("+91");

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String cntry = countryField.getText().toString();
                String ph = phoneField.getText().toString();

                // Either field empty only shows a toast; otherwise the two are joined with no
                // separator, so a code of +91 and a number 12345 become +9112345.
                if (TextUtils.isEmpty(cntry) || TextUtils.isEmpty(ph)) {
                    Toast.makeText(getActivity(), "Please Enter Country Code or Phone number", Toast.LENGTH_SHORT).show();
                } else
                    openWhatsApp(cntry + ph, messageField.getText().toString(), false);
            }
        });
        sendBusinessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String cntry = countryField.getText().toString();
                String ph = phoneField.getText().toString();

                // Same check as the first button; only the business flag passed on differs.
                if (TextUtils.isEmpty(cntry) || TextUtils.isEmpty(ph)) {
                    Toast.makeText(getActivity(), "Please Enter Country Code or Phone number", Toast.LENGTH_SHORT).show();
                } else
                    openWhatsApp(cntry + ph, messageField.getText().toString(), true);
            }
        });
        return view;
    }

    private void openWhatsApp(String number, String message, boolean isBusiness) {


        // Only the message goes through Uri.encode, so hi there is sent as hi%20there; the number
        // is placed into the link as typed.
        String url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + Uri.encode(message);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // Setting the package limits the intent to that one app; without it the link goes to
        // whatever handles it, such as a browser or the regular app.
        if (isBusiness) {
            String app = "com.whatsapp.w4b";
            i.setPackage(app);
        }

        startActivity(i);

    }
}
