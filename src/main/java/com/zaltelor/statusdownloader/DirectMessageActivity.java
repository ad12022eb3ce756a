/*
 * Lets the user type a phone number with a country code and a message, validates the number, then
 * opens a chat send link through an ACTION_VIEW intent. onCreate binds the views and wires the
 * back, paste and send listeners, then loads a native ad into adContainer unless the saved
 * purchase string holds "true". Sending goes onSendClicked, then validateNumber, then
 * openWhatsApp. The loaded ad is kept in nativeAd, which the load callback and onDestroy share so
 * that each ad is destroyed once it is replaced or the screen ends.
 */
package com.zaltelor.statusdownloader;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AppRater;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;

public class DirectMessageActivity extends AppCompatActivity {

    private TextInputLayout phoneInputLayout;
    private CountryCodePicker countryCodePicker;
    private TextInputEditText phoneEditText, messageEditText;
    private MaterialButton sendButton;
    private com.google.android.gms.ads.nativead.NativeAd nativeAd;
    private FrameLayout adContainer;
    private Toolbar toolbar;
    /**
     * Written by every validateNumber call; it only mirrors that method's latest result.
     */
    boolean isValidNumber =false;

    /**
     * countryCodePicker.registerCarrierNumberEditText receives phoneEditText before isValidFullNumber() is read. When isValidFullNumber() is false, a toast is
     * shown and no link is opened.
     */
    private boolean validateNumber(){
        countryCodePicker.registerCarrierNumberEditText(phoneEditText);
        if(countryCodePicker.isValidFullNumber()){
            isValidNumber=true;
        }else{
            Toast.makeText(DirectMessageActivity.this, getString(R.string.enter_valid_number), Toast.LENGTH_SHORT).show();
            isValidNumber= false;
        }
        return isValidNumber;
    }
    private void onSendClicked(){
        if(validateNumber()){
            openWhatsApp();
        }
    }

    private void openWhatsApp(){
        // The phone part comes from the picker's full number, not from phoneEditText directly; the
        // message is percent-encoded so spaces, & or # in it cannot break the query, e.g. "hi &
        // bye" becomes "hi%20%26%20bye".
        String url = "https://api.whatsapp.com/send?phone=" + countryCodePicker.getFullNumber() + "&text=" + Uri.encode(messageEditText.getText().toString());
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void bindViews(){
        phoneInputLayout= findViewById(R.id.tel_phone_number);
        countryCodePicker= findViewById(R.id.countryCodepicker);
        phoneEditText= findViewById(R.id.edt_phone);
        messageEditText= findViewById(R.id.edt_message);
        sendButton= findViewById(R.id.btn_send);
        adContainer= findViewById(R.id.ad_container);
        toolbar= findViewById(R.id.toolbar);
        ImageView imBack = findViewById(R.id.im_back);
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The text field's end icon acts as a paste button for the phone number.
        phoneInputLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pasteNumberFromClipboard();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClicked();
            }
        });
    }


    private void loadNativeAd(){
        // The listener given here only receives successful loads; failures reach the AdListener
        // attached further down.
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNull com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                // An ad that arrives after onDestroy is released at once.
                if (isDestroyed()) {
                    nativeAd.destroy();
                    return;
                }
                // Only one ad is held at a time: the previous one gets destroy() before being replaced,
                // and onDestroy does the same for the last one.
                if (DirectMessageActivity.this.nativeAd != null) {
                    DirectMessageActivity.this.nativeAd.destroy();
                }
                DirectMessageActivity.this.nativeAd = nativeAd;
                // Inflated without a parent because it is added to adContainer by hand below; the
                // cast needs native_ad_layout's root to be a NativeAdView.
                @SuppressLint("InflateParams") NativeAdView adView = (NativeAdView) getLayoutInflater()
                        .inflate(R.layout.native_ad_layout, null);
                populateAdView(nativeAd, adView);

                // Clearing first keeps at most one ad view in the container when a new ad replaces
                // the old one.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        });

        // Video ads start with sound off.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        builder.withNativeAdOptions(new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().setVideoOptions(videoOptions).build());

        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load is only logged; the container keeps whatever it already showed,
                // which is nothing before the first ad.
                Log.d("adsadsf","adload : "+loadAdError.toString());
            }
            @Override
            public void onAdClicked() {
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }
    /**
     * With no primary clip, getPrimaryClip returns null and the phone field keeps its text. A clip
     * with non-text content yields a null text instead.
     */
    private void pasteNumberFromClipboard(){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        try {
            ClipData.Item copiedNumber = clipboard.getPrimaryClip().getItemAt(0);
            phoneEditText.setText(copiedNumber.getText());
        }catch (Exception e){
            // Nothing to paste: the phone field keeps what it holds.
        }
    }

    /**
     * Each asset view is registered on the NativeAdView, filled from the ad, and hidden when the
     * ad lacks that asset; INVISIBLE keeps the slot's space in the layout, while GONE, used only
     * for the icon, collapses it.
     */
    private void populateAdView(com.google.android.gms.ads.nativead.NativeAd  nativeAd, NativeAdView adView) {
        Log.d("AHFAHGS","Add Loaded");

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getMediaContent() != null) {
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        }

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Attaching the ad comes last, after every asset view has been assigned and filled.
        adView.setNativeAd(nativeAd);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_message);
        bindViews();
        // Ads are skipped when the stored string contains "true" anywhere, so both "true" and
        // "istrue" count as purchased.
        String is_Purchased=  AppRater.getSavedString(DirectMessageActivity.this,"isPurchased");
        if(is_Purchased.contains("true")) {
            Log.d("TMAD", "ITs Enter to : 1");
        }else {
            loadNativeAd();
        }
        // Initialization starts after the ad request has been made; its completion callback does
        // nothing.
        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        // Releases the ad still held; ads that arrive later are handled by the isDestroyed check
        // in the load callback.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
