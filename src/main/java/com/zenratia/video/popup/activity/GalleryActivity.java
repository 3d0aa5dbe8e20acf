/*
 * Hosts a ViewPager of image and/or video picker fragments chosen by the "mode" extra, and hands
 * back the paths in OpenGalleryActivity.imagesSelected as a RESULT_OK "result" list once exactly
 * maxSelection are picked. onCreate reads the "title", "maxSelection" and "mode" extras into
 * static fields and clears OpenGalleryActivity's selection lists, while gallery_activity and
 * gallery expose the current instance. onResume may load a banner and an interstitial; back
 * navigation shows a loaded interstitial when the ad flags allow, and finishes through BackScreen
 * either directly or after the ad closes.
 */
package com.zenratia.video.popup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenratia.video.popup.AppConstants;
import com.zenratia.video.popup.EUGeneralClass;
import com.zenratia.video.popup.EUGeneralHelper;
import com.zenratia.video.popup.R;
import com.zenratia.video.popup.classes.AppHelper;
import com.zenratia.video.popup.fragment.One_Fragment;
import com.zenratia.video.popup.fragment.Two_Fragment;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {
    public static Activity gallery_activity;
    public static GalleryActivity gallery;
    /**
     * Number of items picked so far, reset to 0 in onCreate and shown as the title by onPostResume
     * when above 0.
     */
    public static int selectionTitle = 0;
    /**
     * 1 shows both pages, 2 only images, 3 only videos; see setupViewPager.
     */
    public static int mode = 0;
    public static String title;
    /**
     * Exact number of picks returnResult accepts; 0 from the intent becomes Integer.MAX_VALUE.
     */
    public static int maxSelection;
    AdRequest interstitial_adRequest, banner_adRequest;
    InterstitialAd ad_mob_interstitial;
    RelativeLayout rel_ad_layout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            AppConstants.overridePendingTransitionEnter(this);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_gallery);

            gallery_activity = this;
            gallery = this;

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.activity = "BackGallery";
                    onBackPressed();
                }
            });

            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setVisibility(View.GONE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AppHelper.activity = "Gallery_Activity";
                    returnResult();
                }
            });

            // A missing extras bundle throws here, and the catch below then skips the rest of the
            // setup.
            title = getIntent().getExtras().getString("title");
            maxSelection = getIntent().getExtras().getInt("maxSelection");
            if (maxSelection == 0) {
                maxSelection = Integer.MAX_VALUE;
            }
            mode = getIntent().getExtras().getInt("mode");

            setTitle(title);
            // Reset so a previous session's count does not show up as the title.
            selectionTitle = 0;

            viewPager = findViewById(R.id.viewpager);

            setupViewPager(viewPager);

            // Selections from an earlier visit are dropped so returnResult counts only picks made
            // on this screen.
            OpenGalleryActivity.selected.clear();
            OpenGalleryActivity.imagesSelected.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs after each resume, so the title shows the current pick count, for example "2" after two
     * picks, instead of the original title.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (selectionTitle > 0)
            setTitle(String.valueOf(selectionTitle));
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Fragments are added in order: mode 1 gives Images then Videos, 2 only Images, 3 only
        // Videos; any other value leaves the pager with no pages.
        if (mode == 1 || mode == 2) {
            adapter.addFragment(new One_Fragment(), "Images");
        }
        if (mode == 1 || mode == 3) {
            adapter.addFragment(new Two_Fragment(), "Videos");
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * With maxSelection 3: no picks shows "Please select videos.", 2 picks shows "Please select
     * more videos.", 3 picks returns the list and finishes; more than 3 matches no branch and
     * nothing happens.
     */
    private void returnResult() {
        if (OpenGalleryActivity.imagesSelected.size() == 0) {
            Toast.makeText(this, "Please select videos.", Toast.LENGTH_SHORT).show();
        } else if (OpenGalleryActivity.imagesSelected.size() < maxSelection) {
            Toast.makeText(this, "Please select more videos.", Toast.LENGTH_SHORT).show();
        } else if (OpenGalleryActivity.imagesSelected.size() == maxSelection) {
            Intent returnIntent = new Intent();
            returnIntent.putStringArrayListExtra("result", OpenGalleryActivity.imagesSelected);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(GalleryActivity.this)) {
                AdsProcess();
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    /**
     * The interstitial is loaded on every resume along with the banner, so a fresh ad is ready
     * when the user leaves.
     */
    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        banner_adRequest = new AdRequest.Builder().build();
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        adView.loadAd(banner_adRequest);
        // Each resume loads a new banner in place of the last one.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);
    }

    private AdSize getAdSize() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    /**
     * The load completes asynchronously: a success stores the ad for ShowAdMobInterstitialAd, a
     * failure clears it so back navigation finishes directly.
     */
    private void LoadAdMobInterstitialAd() {
        try {
            interstitial_adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    ad_mob_interstitial = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    ad_mob_interstitial = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * super.onBackPressed is never called, so leaving always goes through BackScreen's finish,
     * either directly or after the interstitial is dismissed or fails to show.
     */
    @Override
    public void onBackPressed() {
        // An interstitial is tried only when GOOGLE_PLAY_STORE_USER_ONLY is true and REMOVE_ADS is
        // false; every other case finishes at once.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowAdMobInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The app-wide lifecycle must be at least STARTED, meaning the app is in the
            // foreground, before an ad is shown; otherwise the screen just finishes.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    /**
     * The callback is attached before show so that dismissal or a show failure still finishes the
     * screen.
     */
    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    BackScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show: the screen closes as if the
                    // ad had been dismissed, and the ad is not tried again.
                    ad_mob_interstitial = null;
                    BackScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Clear the reference so the ad isn't shown a second time.
                    ad_mob_interstitial = null;
                }
            });
        }
        ad_mob_interstitial.show(GalleryActivity.this);
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(GalleryActivity.this);
    }

    /**
     * Pages are served in the order addFragment was called, so setupViewPager's order decides page
     * positions.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
        private final List<String> mFragmentTitleList = new ArrayList<String>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
        }
    }
}
