/*
 * Runs the app's main screen, which lists saved statuses in tabs, handles ads and the in-app
 * purchase that removes them. onCreate first stores a status-folder location in preferences, then
 * turns the two background services on or off from the settings, then gates startup on storage
 * permission. Once permission is granted, refreshAdState, setupViewPager and initBillingClient run
 * together. A purchase goes through launchPurchaseFlow, onPurchasesUpdated, handlePurchases and
 * acknowledgement, then is saved as "isPurchased", so later refreshAdState calls take the no-ads
 * branch. The static activeInstance lets static callers show the interstitial or reload the SAVED
 * tab. The two drawer switches rewrite "key_status_saver" and restart the screen so the folder
 * location is worked out again.
 */
package com.zaltelor.statusdownloader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.status.adapter.StoryPagerAdapter;
import app.fragments.StatusFragment2;
import helper.ServiceChecker;
import storage.StorageAccessHelper;
import app.util.AppRater;
import app.util.PermissionUtils;
import app.util.PrefsHelper;
import app.util.StatusFileHelper;

import com.google.common.collect.ImmutableList;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.zaltelor.statusdownloader.Fragments.RecentStoryFragment;
import com.zaltelor.statusdownloader.Fragments.SavedStoryFragments;
import com.zaltelor.statusdownloader.Service.AutoDownloadStatusService;
import com.zaltelor.statusdownloader.Service.MediaListener;
import com.zaltelor.statusdownloader.whatsDelete.activity.SelectTheApps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

/**
 * Implements the update listener so UpdateChecker can call onUpdateAvailable. Implements
 * PurchasesUpdatedListener because initBillingClient registers this activity with
 * setListener(this), so purchase results arrive in onPurchasesUpdated.
 */
public class HomeActivity extends AppCompatActivity
        implements UpdateChecker.UpdateListener, PurchasesUpdatedListener {

    private Toolbar toolbar;
    private ViewPager2 viewPager;
    private LinearLayout adContainer;
    private AdView adView;
    private SwitchMaterial waSwitch;
    private SwitchCompat businessSwitch;
    private LinearLayout settingsItem, removeAdsItem, shareItem,
            rateItem, whatsDeleteItem, ourAppsItem;
    private TabLayout tabLayout;
    private NavigationView navigationView;
    private ServiceChecker serviceChecker;
    private Dialog statusDialog;

    /**
     * Static so the static showInterstitialAd can reach it. The load callback in initAdsAndConsent
     * sets it, and sets it back to null when a load fails, so showing does nothing until a load
     * succeeds.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Holds the AppOpenAd delivered by loadRewardedAd. It stays null until that load succeeds, and
     * showRewardedAdIfReady checks for null before showing.
     */
    private AppOpenAd rewardedAd;

    /**
     * Once true, showRewardedAdIfReady never shows the ad again for the life of this activity
     * instance.
     */
    private boolean adShown = false;
    /**
     * Set only at the end of onResume, so it is still false during the first resume after
     * creation. As a result the app-open ad can only appear on a later resume.
     */
    private boolean wasResumed = false;
    private boolean inBackground = false;
    /**
     * Set by openAppSettings and cleared by onResume, so that permission is checked again exactly
     * once, on the first resume after the user comes back from the system settings screen.
     */
    private boolean returningFromSettings = false;
    private boolean adLoading = false;

    /**
     * Null until one of the three permission-granted paths calls initBillingClient. onDestroy
     * checks for null before ending the connection.
     */
    private BillingClient billingClient;

    /**
     * The single in-app product that removes ads. It is used both to query product details and to
     * pick the matching entries out of the purchase lists.
     */
    private final String productId = "statussaveradds";

    /**
     * Created in initBillingClient before the client connects, because handlePurchases can pass it
     * to acknowledgePurchase as soon as the first purchase query returns.
     */
    private AcknowledgePurchaseResponseListener purchaseListener;

    /**
     * Refers to the most recently created HomeActivity, assigned in onCreate. Static helpers and a
     * few toasts use it as their context.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity activeInstance;

    /**
     * Reads "key_status_saver" and stores two values: "key_path", the status folder location, and
     * "reshare_pack", the package to reshare to. "0" selects the standard package and "1" the
     * business package; any other value leaves both keys as they were. onCreate calls it only
     * while "setup_init" is false.
     */
    private void setStatusPaths() {
        Log.d("TaGMAINPRF", " VALUE : " + PrefsHelper.getStatusValue(this, "key_status_saver"));

        SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(this);
        String key_status_saver = PrefsHelper.getStatusValue(this, "key_status_saver");

        if (key_status_saver.equals("0")) {
            String reshare_pack;
            String filePath;

            reshare_pack = "com.whatsapp";

            // Primary Paths
            // 1. SDK 30 or above sAF uri
            // 2. SDK 29 or below File Path
            String FilePathSAF = "content://com.android.externalstorage.documents" +
                    "/tree/primary%3AAndroid%2Fmedia" +
                    "%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses";

            String FilePath = "/WhatsApp/Media/.Statuses/";

            // Old values are removed before the new ones are written, so a switch between the two
            // variants never leaves a mixed pair behind.
            PrefsHelper.removeValue(this, "key_path");
            PrefsHelper.removeValue(this, "reshare_pack");

            // SDK_INT above 29 means API 30 or higher. Example: value "0" on API 30 stores the
            // content tree URI string, while on API 29 it stores the relative path
            // "/WhatsApp/Media/.Statuses/".
            if (Build.VERSION.SDK_INT > 29) {
                filePath = FilePathSAF;
            } else {
                filePath = FilePath;
            }

            PrefsHelper.putString(this, "key_path", filePath);
            PrefsHelper.putString(this, "reshare_pack", reshare_pack);
        } else if (key_status_saver.equals("1")) {

            String reshare_pack;
            String filePath;

            // Same steps as the branch above, but with the business package and its folder names.
            // Example: value "1" on API 28 stores "/WhatsApp Business/Media/.Statuses/".
            reshare_pack = "com.whatsapp.w4b";
            // Business Paths
            // 1. SDK 30 or above sAF uri
            // 2. SDK 29 or below File Path

            String FilePathSAF = "content://com.android.externalstorage.documents" +
                    "/tree/primary%3AAndroid%2Fmedia" +
                    "%2Fcom.whatsapp.w4b%2FWhatsApp%20Business%2FMedia%2F.Statuses";

            String FilePath = "/WhatsApp Business/Media/.Statuses/";

            PrefsHelper.removeValue(this, "key_path");
            PrefsHelper.removeValue(this, "reshare_pack");
            if (Build.VERSION.SDK_INT > 29) {
                filePath = FilePathSAF;
            } else {
                filePath = FilePath;
            }

            PrefsHelper.putString(this, "key_path", filePath);
            PrefsHelper.putString(this, "reshare_pack", reshare_pack);
        }
    }

    /**
     * Counts the user as purchased when the saved string contains "true"; the default value is
     * never "true". In that case the banner is removed and the drawer's remove-ads menu item is
     * hidden. Otherwise the method loads the banner, the interstitial and the app-open ad. It is
     * also called again after a purchase is confirmed, and removing the views a second time is
     * harmless.
     */
    private void refreshAdState() {
        if (AppRater.getSavedString(this, "isPurchased").contains("true")) {
            removeAdView(adContainer, adView);
            hideRemoveAdsItem();
        } else {
            initAdsAndConsent();
            loadRewardedAd();
        }
    }

    /**
     * Used only by onResume after the user comes back from app settings. If permission is still
     * missing, the settings dialog appears again. If it is present, the method runs the same three
     * startup steps that onCreate runs when permission was already granted.
     */
    private void checkStoragePermission() {
        if (!PermissionUtils.hasStoragePermissions(this)) {
            showPermissionDeniedDialog();
        } else {
            refreshAdState();
            setupViewPager();
            initBillingClient();
        }
    }

    private String getStatusSaverType() {
        return PrefsHelper.getStatusValue(this, "key_status_saver");
    }

    /**
     * Initializes the Mobile Ads SDK and ignores the init status. It then builds one AdRequest and
     * uses it for both the banner in adView and the interstitial load. Neither load blocks, so
     * interstitialAd is filled in later by the callback.
     */
    private void initAdsAndConsent() {
        MobileAds.initialize(this, initStatus -> { });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        InterstitialAd.load(
                this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError e) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                }
        );
    }

    /**
     * Tab text and icon for each pager position, called by the TabLayoutMediator built in
     * setupViewPager. Positions 0, 1 and 2 map to IMAGES, VIDEOS and SAVED, and every other
     * position, including 3, gets TOOLS. The number of tabs comes from StoryPagerAdapter, not from
     * this method.
     */
    private static void configureTab(TabLayout.Tab tab, int position) {
        String str_title = "";
        if (position == 0) {
            tab.setIcon(R.drawable.outline_image_24);
            str_title = "IMAGES";
        } else if (position == 1) {
            tab.setIcon(R.drawable.outline_movie_24);
            str_title = "VIDEOS";
        } else if (position == 2) {
            tab.setIcon(R.drawable.outline_save_24);
            str_title = "SAVED";
        } else {
            tab.setIcon(R.drawable.outline_build_24);
            str_title = "TOOLS";
        }
        tab.setText(str_title);
    }

    // Proper permission handler function
    private void requestStoragePermission(DialogInterface dialog, int which) {
        // Request code 8000 has to match the case in onRequestPermissionsResult, otherwise the
        // answer is ignored there. The dialog arguments are unused; they only let this method
        // serve as a dialog click handler.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                8000);
    }

    // Proper close handler function
    private void closeOnDenied(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Does nothing when the billing client is not ready, so a tap on the drawer item simply closes
     * the drawer. The product query runs asynchronously, and the billing flow is launched from its
     * callback using the first returned product details.
     */
    private void launchPurchaseFlow() {
        if (billingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(productId);

            // Asks for details of productId as an in-app product, the same product type that the
            // purchase queries use.
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(ImmutableList.of(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(productId)
                                    .setProductType(InApp)
                                    .build()))
                    .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult,
                              List<ProductDetails> productDetailsList) {

                    ImmutableList productDetailsParamsList = ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetailsList.get(0))
                                    .build());

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

                    // The launch result only says whether the purchase screen opened. The actual
                    // purchase outcome arrives later in onPurchasesUpdated.
                    BillingResult billingResult2 = billingClient.launchBillingFlow(HomeActivity.this, billingFlowParams);

                    // These numeric cases are the library's response codes, and each one is only
                    // logged; no branch changes state.
                    switch (billingResult2.getResponseCode()) {
                        case 0:
                            // Intent to participate in the Google Play billing flow was successfully launched.
                            Log.d("PLAYBTESTING", "ITEM_TO_BUY");
                            break;
                        case 1:
                            Log.d("PLAYBTESTING", "USER_CANCELED");
                            break;
                        case 3:
                            Log.d("PLAYBTESTING", "BILLING_UNAVAILABLE");
                            break;
                        case 4:
                            Log.d("PLAYBTESTING", "ITEM_UNAVAILABLE");
                            break;
                        case 5:
                            Log.d("PLAYBTESTING", "DEVELOPER_ERROR");
                            break;
                        case 7:
                            Log.d("PLAYBTESTING", "ITEM_ALREADY_OWNED");
                            break;
                        case -2:
                            Log.d("PLAYBTESTING", "FEATURE_NOT_SUPPORTED");
                            break;
                        case -1:
                            Log.d("PLAYBTESTING", "SERVICE_DISCONNECTED");
                            break;
                    }
                }
            });
        }
    }

    /**
     * The product-type string shared by the product-details query and the owned-purchases query in
     * initBillingClient.
     */
    private static final String InApp = "inapp";

    /**
     * Sets returningFromSettings before leaving the app, because the permission can only be
     * checked again when onResume runs after the user returns. The package: URI opens this app's
     * own details page.
     */
    private void openAppSettings() {
        returningFromSettings = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Clears every child of the container, not just the banner, so nothing from the ad slot is
     * left after a purchase.
     */
    private void removeAdView(ViewGroup adContainer, AdView adView) {
        adContainer.removeView(adView);
        adContainer.removeAllViews();
    }

    /**
     * Reads the private "SETUP" preferences file. While "setup_init" is false, onCreate recomputes
     * the status paths; restartActivity sets it back to false.
     */
    private boolean isSetupInitialized() {
        SharedPreferences sharedPrefs = getSharedPreferences("SETUP", Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean("setup_init", false);
    }

    /**
     * Saved with apply(), which writes to disk in the background; the in-memory value is readable
     * at once.
     */
    private void markSetupInitialized() {
        SharedPreferences sharedPrefs = getSharedPreferences("SETUP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("setup_init", true);
        editor.apply();
    }

    /**
     * Reads the "setup" flag, which defaults to false. The whatsDeleteItem click uses it to pick
     * its target activity, so until the flag is true that click opens SelectTheApps.
     */
    private boolean isSetupComplete() {
        SharedPreferences sharedPrefs = getSharedPreferences("SETUP", Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean("setup", false);
    }

    /**
     * Lets the new switch choice take effect: clearing "setup_init" makes the next onCreate call
     * setStatusPaths with the updated "key_status_saver". The same intent is started 300 ms after
     * finish() through a Handler on the calling thread's looper, with a fade transition.
     */
    private void restartActivity() {
        // Reset the init flag so the status paths are set again on restart
        SharedPreferences sharedPrefs = getSharedPreferences("SETUP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("setup_init", false);
        editor.apply();

        Intent intent = getIntent();
        finish();
        new android.os.Handler().postDelayed(() -> startActivity(intent), 300); // Slight delay
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * super.onBackPressed() normally finishes the activity already, so the extra finish() call
     * does not change the result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    /**
     * Only purchases that include productId are acted on. An unacknowledged one is acknowledged,
     * and the ads are removed later, in purchaseListener, once the acknowledgement succeeds. An
     * already acknowledged one removes the ads and saves "isPurchased" right away. Either way
     * refreshAdState then takes its purchased branch.
     */
    private void handlePurchases(List<Purchase> purchases) {

        for (Purchase purchase : purchases) {
            Log.d("IBTESTING", " Purcahsed : " + purchase.toString());
            if (purchase.getProducts().contains(productId)) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseListener);

                } else {

                    removeAdView(adContainer, adView);
                    hideRemoveAdsItem();
                    AppRater.saveString(this, "isPurchased", "true");
                    refreshAdState();
                }
            }
        }
    }

    private void initBillingClient() {


        // A response code of 0 means the acknowledgement succeeded. In that case the UI and the
        // saved flag are updated the same way as for an already acknowledged purchase. Any other
        // code leaves the ads in place.
        purchaseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();

                if (responseCode == 0) {


                    removeAdView(adContainer, adView);
                    hideRemoveAdsItem();
                    AppRater.saveString(HomeActivity.this, "isPurchased", "true");
                    refreshAdState();
                    Log.d("IBTESTING", "Product aaa");

                }
            }
        };

        // setListener(this) sends purchase results to onPurchasesUpdated. Each call to this method
        // builds a new client and replaces the field, and onDestroy ends only the one held last.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // The connection is asynchronous. When setup returns 0, the owned in-app purchases are
        // queried so that a purchase made earlier is restored on every start.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("IBTESTING", "Enter to 1 :");
                if (billingResult.getResponseCode() == 0) {

                    Log.d("IBTESTING", "Enter to 2 :");
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(InApp)
                                    .build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                    if (billingResult.getResponseCode() == 0) {
                                        handlePurchases(purchases);
                                    }
                                }
                            }
                    );

                } else {
                    Log.d("IBTESTING", "Error");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logs. While the client reports not ready, launchPurchaseFlow does nothing.
                Log.d("IBTESTING", "Sevice disconted");
            }
        });

    }

    /**
     * Hides only the navigation menu item nav_removeadds.
     */
    private void hideRemoveAdsItem() {
        Menu menu = navigationView.getMenu();
        MenuItem itemRemoveAds = menu.findItem(R.id.nav_removeadds);
        itemRemoveAds.setVisible(false);
    }

    /**
     * Loads an AppOpenAd and keeps it in rewardedAd. A failed load leaves the field as it was. The
     * ad is only shown later, by showRewardedAdIfReady from onResume.
     */
    private void loadRewardedAd() {
        AppOpenAd.load(
                this,
                "YOUR_APP_OPEN_AD_UNIT_ID",
                new AdRequest.Builder().build(),
                1,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        rewardedAd = ad;
                    }
                }
        );
    }

    /**
     * Shown when the user denied the permission but the system still lets the app ask again. It
     * cannot be dismissed by tapping outside, so the user must either request again with code 8000
     * or close the activity.
     */
    private void showPermissionRationale() {
        HomeActivity activity = this;
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle("Permission Required")
                .setMessage("This app requires storage permission to access files.")
                .setPositiveButton("Grant", (dialog, which) -> activity.requestStoragePermission(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> activity.closeOnDenied(dialog, which))
                .setCancelable(false)
                .show();
    }

    /**
     * Shown when asking again is not possible, or when permission is still missing after the user
     * returns from settings. The positive button opens the app details screen, and the negative
     * button shows a toast and finishes.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(R.string.permission_denied_dialog_title);
        builder.setMessage(R.string.permission_denied_dialog_message);
        builder.setPositiveButton(R.string.permission_denied_dialog_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        builder.setNegativeButton(R.string.permission_denied_dialog_negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(HomeActivity.this, "Please Allow Permission to use this App", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        builder.show();
    }

    /**
     * Does nothing until an interstitial has loaded. The ad is shown on activeInstance, the latest
     * created HomeActivity.
     */
    public static void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(activeInstance);
        }
    }

    /**
     * Makes the SAVED tab of the showing HomeActivity reload its list after a status was saved.
     */
    public static void refreshDownloads() {
        // The instanceof test is also false when activeInstance is null, so the call is safe to
        // make before any HomeActivity exists. Only SavedStoryFragments currently in the support
        // fragment manager are reloaded.
        if (activeInstance instanceof HomeActivity) {
            for (Fragment fragment : ((HomeActivity) activeInstance).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SavedStoryFragments) {
                    ((SavedStoryFragments) fragment).reloadStories();
                }
            }
        }
    }

    /**
     * Needs all three conditions: the ad has not been shown yet, at least one earlier resume has
     * happened, and the ad has loaded. adShown is set right after show(), so the ad appears at
     * most once per instance.
     */
    private void showRewardedAdIfReady() {
        if (!adShown && wasResumed && rewardedAd != null) {
            rewardedAd.show(this);
            adShown = true;
        }
    }

    /**
     * Each call sets a new adapter and attaches a new mediator. onActivityResult calls it again so
     * the tabs reload after a folder has been picked.
     */
    public void setupViewPager() {
        StoryPagerAdapter storyPagerAdapter = new StoryPagerAdapter(this);
        viewPager.setAdapter(storyPagerAdapter);

        new com.google.android.material.tabs.TabLayoutMediator(tabLayout, viewPager, (tab, position) -> configureTab(tab, position)).attach();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 789 carries the folder-picker result; every other code goes to super. Only
        // a URI ending in ".Statuses" is accepted. Example: picking the ".Statuses" folder passes,
        // while picking its parent "Media" folder shows the "Do not navigate" toast.
        if (requestCode == 789) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri;
                uri = data.getData();
                if (uri.toString().endsWith(".Statuses")) {
                    // Persisting read permission keeps access to the tree after the process
                    // restarts, so the folder does not have to be picked again.
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String path = uri.toString();
                    Log.d("CHECKFILE", "File" + path);
                    if (statusDialog != null && statusDialog.isShowing()) {
                        statusDialog.dismiss();
                    }
                    // The path is saved and the pager rebuilt 100 ms later, on the main thread,
                    // after the dialog has been dismissed. The rebuilt fragments then read the new
                    // "WAStatusDirName".
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PrefsHelper.putString(HomeActivity.this, "WAStatusDirName", path);
                            setupViewPager();
                        }
                    }, 100);
                } else {
                    Toast.makeText(activeInstance, "Please select the folder opened by default. Do not navigate.", Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(activeInstance, "Permission to whatsapp folder is required. Please click on \"Use this Folder\" when asked.", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, which is fine because it only reads and writes preferences.
        // Because the flag is set right after, the paths are recomputed only on first launch or
        // after restartActivity clears it.
        if (!isSetupInitialized()) {
            setStatusPaths();
            markSetupInitialized();
        }

        serviceChecker = new ServiceChecker(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        // Assigned before any dialog, service or StorageAccessHelper call, so the static helpers
        // and the toasts in onActivityResult have a context.
        activeInstance = this;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        viewPager = findViewById(R.id.viewPager);
        adContainer = findViewById(R.id.linear2);
        waSwitch = findViewById(R.id.switchWa);
        businessSwitch = findViewById(R.id.switchWb);
        settingsItem = findViewById(R.id.drawer_settings);
        shareItem = findViewById(R.id.drawer_share);
        rateItem = findViewById(R.id.drawer_rate);
        removeAdsItem = findViewById(R.id.drawer_removeads);
        whatsDeleteItem = findViewById(R.id.drawer_whatsdelete);
        ourAppsItem = findViewById(R.id.drawer_our_apps);
        tabLayout = findViewById(R.id.tabLayout);
        adView = findViewById(R.id.adview);
        navigationView = findViewById(R.id.nav_view);

        AppRater.maybeShowRateDialog(this);

        boolean showNotification = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "key_show_notify", false);
        boolean autoDownload = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "key_auto_save", false);

        // Start the media listener only when notifications are on;
        // stop it when notifications are off or auto download is on.

        if (!serviceChecker.isServiceRunning(
                MediaListener.class) && showNotification) {
            startService(
                    new Intent(getApplicationContext(), MediaListener.class));
        } else if (serviceChecker.isServiceRunning(MediaListener.class) && !showNotification || autoDownload) {
            // Stop Service
            stopService(
                    new Intent(getApplicationContext(), MediaListener.class));
        }

        // AutoDownloadStatusService follows "key_auto_save" only: it is started when enabled and
        // not running, and stopped when running and disabled.
        if (!serviceChecker.isServiceRunning(
                AutoDownloadStatusService.class) && autoDownload) {
            startService(
                    new Intent(getApplicationContext(), AutoDownloadStatusService.class));
        } else {
            if (serviceChecker.isServiceRunning(AutoDownloadStatusService.class) && !autoDownload) {
                stopService(
                        new Intent(getApplicationContext(), AutoDownloadStatusService.class));
            }
        }

        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(this);
        String key_status_saver = shPref.getString("key_status_saver", "0");

        // Permission Check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.hasStoragePermissions(this)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        8000);
            } else {
                refreshAdState();
                setupViewPager();
                initBillingClient();
            }
        } else {
            refreshAdState();
            setupViewPager();
            initBillingClient();
        }

        // Gives the selected tab's icon a white tint and deselected icons the tab_tint colour.
        // Reselecting a tab changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(getResources().getColor(R.color.tab_tint), PorterDuff.Mode.SRC_IN);
            }
        });

        // Every scroll-state change finishes any open action mode in the three story fragments, so
        // a multi-select started on one page does not stay active on another.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int position) {
                super.onPageScrollStateChanged(position);

                if (RecentStoryFragment.actionMode != null) {
                    RecentStoryFragment.actionMode.finish();
                }
                if (StatusFragment2.actionMode != null) {
                    StatusFragment2.actionMode.finish();
                }
                if (SavedStoryFragments.actionMode != null) {
                    SavedStoryFragments.actionMode.finish();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int state) {
                super.onPageSelected(state);
            }
        });

        // A saved value of "0" checks waSwitch, and any other value checks businessSwitch. This
        // happens before the listeners are attached, so it does not trigger a restart.
        SwitchCompat activeSwitch = getStatusSaverType().equals("0") ? waSwitch : businessSwitch;
        activeSwitch.setChecked(true);

        waSwitch.setOnCheckedChangeListener(null);
        businessSwitch.setOnCheckedChangeListener(null);
        // Checking this switch saves "0" and restarts once the standard package is confirmed
        // installed. Unchecking it hands off to the business switch. Example: unchecking with the
        // business package installed calls businessSwitch.setChecked(true); that switch's listener
        // saves "1" and restarts, and then "1" is written again here. If the package is missing,
        // only a toast appears and the switch keeps its new state.
        waSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d("CHECk_If_entered", "IS Entert Switch a");
                if (b) {
                    if (StatusFileHelper.INSTANCE.isPackageInstalled(HomeActivity.this, "com.whatsapp")) {
                        PrefsHelper.removeStatusKey(HomeActivity.this);
                        PrefsHelper.putString(HomeActivity.this, "key_status_saver", "0");
                        // Unchecking businessSwitch fires its listener with false, which saves "0"
                        // again and calls waSwitch.setChecked(true). That call fires nothing
                        // because this switch is already checked, and then restartActivity runs
                        // here.
                        if (businessSwitch.isChecked()) {
                            businessSwitch.setChecked(false);
                        }
                        restartActivity();

                    } else {
                        Toast.makeText(HomeActivity.this, "WhatsApp Not Installed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (StatusFileHelper.INSTANCE.isPackageInstalled(HomeActivity.this, "com.whatsapp.w4b")) {
                        businessSwitch.setChecked(true);
                        PrefsHelper.removeStatusKey(HomeActivity.this);
                        PrefsHelper.putString(HomeActivity.this, "key_status_saver", "1");
                        Log.d("TaGMAINPRF", " VALUE : " + PrefsHelper.getStringOrDefault(HomeActivity.this, "key_status_saver", "0"));

                    } else {
                        Toast.makeText(HomeActivity.this, "Business WhatsApp Not Installed", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Mirrors the waSwitch listener with the two packages swapped. Only the checked branch
        // restarts; the unchecked branch hands off by checking waSwitch, whose listener then
        // restarts.
        businessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (StatusFileHelper.INSTANCE.isPackageInstalled(HomeActivity.this, "com.whatsapp.w4b")) {
                        PrefsHelper.removeStatusKey(HomeActivity.this);
                        PrefsHelper.putString(HomeActivity.this, "key_status_saver", "1");
                        if (waSwitch.isChecked()) {
                            waSwitch.setChecked(false);
                        }
                        restartActivity();

                    } else {
                        Toast.makeText(HomeActivity.this, "Business WhatsApp Not Installed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (StatusFileHelper.INSTANCE.isPackageInstalled(HomeActivity.this, "com.whatsapp")) {
                        PrefsHelper.removeStatusKey(HomeActivity.this);
                        PrefsHelper.putString(HomeActivity.this, "key_status_saver", "0");
                        waSwitch.setChecked(true);
                    } else {
                        Toast.makeText(HomeActivity.this, "WhatsApp Not Installed", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        settingsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(HomeActivity.this, Preference.class);
                startActivity(intent);
            }
        });

        removeAdsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // The drawer closes first, and then the purchase flow starts only if the billing
                // client is ready.
                launchPurchaseFlow();

            }
        });

        // Opens the store page with a market: URI. The thank-you toast is shown as soon as the
        // store activity starts. When no activity handles market: URIs, ActivityNotFoundException
        // leads to the not-found toast instead.
        rateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(rateIntent);

                    Toast.makeText(HomeActivity.this, getString(R.string.toast_thank_you), Toast.LENGTH_SHORT).show();

                } catch (ActivityNotFoundException e) {

                    Toast.makeText(HomeActivity.this, getString(R.string.toast_play_store_not_found),
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawer(GravityCompat.START);

                try {
                    String share = "Hey! Download WhatsApp Status Saver for android " +
                            " https://play.google.com/store/apps/details?id=" + getPackageName();

                    // Shares plain text containing the store link through a chooser. NEW_TASK is
                    // set on the inner intent, and the catch only prints the stack trace.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                    startActivity(Intent.createChooser(
                            sendIntent,
                            getString(R.string.toast_share_app)));
                } catch (ActivityNotFoundException e) {

                    e.printStackTrace();
                }
            }
        });

        whatsDeleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens UnSeenMessageActivity once the "setup" flag is true; otherwise it opens
                // SelectTheApps.
                Intent intent = isSetupComplete()
                        ? new Intent(HomeActivity.this, UnSeenMessageActivity.class)
                        : new Intent(HomeActivity.this, SelectTheApps.class);

                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        ourAppsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Uses the same market: URI pattern and error handling as the rate item, but
                    // searches for the publisher's apps, and it leaves the drawer open.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:" + "Sample Publisher"));
                    startActivity(rateIntent);

                    Toast.makeText(HomeActivity.this, getString(R.string.toast_thank_you), Toast.LENGTH_SHORT).show();

                } catch (ActivityNotFoundException e) {

                    Toast.makeText(HomeActivity.this, getString(R.string.toast_play_store_not_found),
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        // Runs on every creation on API 30 and above, the same SDK test that makes setStatusPaths
        // store a content URI rather than a file path.
        if (Build.VERSION.SDK_INT > 29) {
            new StorageAccessHelper(activeInstance).requestAccess();
        }

        // The check runs in the background; onUpdateAvailable is called only when the listener
        // reports a newer version.
        UpdateChecker.builder(this).setListener(this).check();

    }


    @Override
    protected void onDestroy() {
        // Destroys the banner and ends the billing connection before the activity is torn down.
        // Both are null-checked because the activity can be destroyed before permission is
        // granted.
        if (adView != null) {
            adView.destroy();
        }
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        inBackground = true;
        // Pauses the banner while the activity is not in the foreground; onResume resumes it.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 8000 is handled. An empty result array, which happens when the request
        // is interrupted, does nothing. Only the first result, for READ_EXTERNAL_STORAGE, decides
        // between granted and denied.
        switch (requestCode) {
            case 8000:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(HomeActivity.this, getString(R.string.toast_permission_granted), Toast.LENGTH_SHORT).show();
                        refreshAdState();
                        setupViewPager();
                        initBillingClient();

                    } else {

                        // The rationale dialog is shown only if every requested permission still
                        // allows a rationale. Example: READ denied with "don't ask again" makes
                        // shouldShowRequestPermissionRationale false, so the settings dialog is
                        // shown instead.
                        boolean shouldShowRationale = true;

                        for (String permission : permissions) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                shouldShowRationale = false;
                                break;
                            }
                        }

                        if (shouldShowRationale) {
                            showPermissionRationale();
                        } else {
                            showPermissionDeniedDialog();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecks permission only on the first resume after openAppSettings, and only on API 23
        // or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && returningFromSettings) {
            returningFromSettings = false;
            checkStoragePermission();
        }
        if (adView != null) {
            adView.resume();
        }
        inBackground = false;

        // Skipped for purchased users. The rest of the condition is checked again inside
        // showRewardedAdIfReady. Example: the resume right after launch sees wasResumed false and
        // skips; after the user leaves and returns, the loaded ad is shown once.
        if (!adShown && !AppRater.getSavedString(this, "isPurchased").contains("true") && wasResumed) {
            showRewardedAdIfReady();
        }
        wasResumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    protected void onStop() {
        super.onStop();
        inBackground = true;
    }

    /**
     * The positive button opens updateUrl with ACTION_VIEW, and the negative button only dismisses
     * the dialog.
     */
    @Override
    public void onUpdateAvailable(final String updateUrl) {
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(getString(R.string.txt_new_version))
                .setMessage(getString(R.string.txt_new_version_msg))
                .setPositiveButton(getString(R.string.alr_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.alr_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Code 0 with a list goes to handlePurchases, and code 1 means the user cancelled. Code 0
        // with a null list matches neither of the next two tests, so it is logged as "Error Code :
        // 0".
        if (billingResult.getResponseCode() == 0 && list != null) {
            handlePurchases(list);
        } else if (billingResult.getResponseCode() == 1) {

            Toast.makeText(HomeActivity.this, getString(R.string.toast_canceled), Toast.LENGTH_SHORT).show();
        } else if (billingResult.getResponseCode() == 7) {

            Log.d("IBTESTING", "owmed");

            // Code 7 means the item is already owned, for example a purchase from an earlier
            // install. Owned purchases are queried so handlePurchases can remove the ads without a
            // new purchase.
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType("inapp")
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            // Handle the result.
                            if (billingResult.getResponseCode() == 0) {
                                handlePurchases(purchases);
                            }
                        }
                    }
            );


        } else {
            // All other response codes are only logged; the ad state does not change.
            Log.d("Error", "Error Code : " + billingResult.getResponseCode());
        }
    }
}
