/*
 * Runs the home screen of a sound app: twelve session cards, a side drawer with share, rate,
 * privacy and more-apps entries, a banner ad and an interstitial ad. Tapping a card stores its
 * number under "quesesiones" in the "lassesiones" preferences and then starts SesionesdeMusica.
 * The same file also holds "vuelvesesion". When onResume finds it equal to 2, it counts one return
 * in the "votar" preferences, may show a rating popup, and writes the flag back to 1. onCreate
 * must bind views before wiring listeners or styling the drawer, and loadVoteState must run before
 * any save because it assigns both preference handles.
 */
package com.norvato.naturalsound;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.navigation.NavigationView;
import com.infideap.drawerbehavior.Advance3DDrawerLayout;

/**
 * Keeps session and vote values as int fields that mirror string values in two preference files.
 * Every save clears its file and rewrites both keys.
 */
@SuppressLint("WrongConstant")
public class MainActivity extends AppCompatActivity {
    /**
     * Created in loadBannerAd and released in onDestroy, so onDestroy relies on onCreate having
     * reached that call.
     */
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    Advance3DDrawerLayout drawerLayout;
    LinearLayout rateUsLayout,shareLayout,privacyLayout,moreAppsLayout;
    ImageView menuImage;
    CardView session1Card,  session2Card,  session3Card,  session4Card,  session5Card,  session6Card ,
            session7Card, session8Card, session9Card, session10Card, session11Card ,  session12Card;
    /**
     * sessionIndex is the chosen card (1 to 12, or 0 after the startup reset).
     * returnFromSessionFlag is 1 normally and 2 when a return should be counted. voteCounter and
     * voteValue are read from "votar".
     */
    int sessionState,sessionIndex,returnFromSessionFlag,voteCounter,voteValue;
    /**
     * Both handles stay null until loadVoteState runs, and saveSessionState and saveVoteState
     * dereference them.
     */
    SharedPreferences sessionPrefs, votePrefs;
    @SuppressLint("WrongConstant")
    private void rateApp() {
        // The market: scheme needs an installed store app. Without one, startActivity throws
        // ActivityNotFoundException and only a toast is shown.
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this," unable to find market app",Toast.LENGTH_LONG).show();
        }
    }
    private void openMoreApps() {
        try {
            // The link comes from a string resource. A device with no handler for it gets the
            // toast instead of a crash.
            String moreAppsLink = getString(R.string.moreapp);
            Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreAppsLink));
            startActivity(linkIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this," unable to find",Toast.LENGTH_LONG).show();
        }
    }
    private void openPrivacyPolicy() {
        try {
            String privacyPolicyLink = getString(R.string.policy);
            Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyLink));
            startActivity(linkIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this," unable to find",Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one requestStoragePermissions sends. An empty result array, which
        // the platform returns when the request is interrupted, closes the activity. Other codes
        // are ignored.
        switch (requestCode) {
            case 1:
                if (grantResults.length <= 0) {
                    finish();
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int i = grantResults[1];
                }
                return;
            default:
        }
    }
    /**
     * Releases both ad objects before the base class tears the activity down.
     */
    public void onDestroy() {
        bannerAdView.destroy();
        interstitialAd.destroy();
        super.onDestroy();
    }
    public void onResume() {
        super.onResume();
        // Re-reading the prefs picks up any "vuelvesesion" value written while another screen was
        // in front.
        loadSessionState();
        // Worked case: with the counter stored as 1, five returns flagged 2 take it through 2, 3,
        // 4, 5 and 6. At 6 the popup opens only if voteValue is 2, and the counter restarts at 1
        // either way. The flag is then reset to 1 and saved so the same return is not counted
        // twice.
        if (returnFromSessionFlag == 2) {
            voteCounter++;
            if (voteCounter == 6) {
                if (voteValue == 2) {
                    showRatingPopup();
                }
                voteCounter = 1;
            }
            saveVoteState();
            returnFromSessionFlag = 1;
            saveSessionState();
        }
    }
    @Override
    public void onBackPressed() {
        showExitDialog();
    }
    /**
     * Returns false at the first permission not granted. An empty array skips the loop and returns
     * true.
     */
    private boolean hasPermissions(String[] permissionsArray) {
        for (String each : permissionsArray) {
            if (ContextCompat.checkSelfPermission(this, each) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    private void requestStoragePermissions() {
        // Below JELLY_BEAN the array stays empty, so hasPermissions returns true and no request is
        // made.
        String[] permissionsArray = new String[0];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissionsArray = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        }
        if (!hasPermissions(permissionsArray)) {
            // The answer arrives in onRequestPermissionsResult under code 1.
            ActivityCompat.requestPermissions(this,permissionsArray, 1);
        }
    }
    private void shareApp() {
        String title = getString(R.string.app_name);
        String packageName = getPackageName();

        // Shares plain text with the app name as subject and a store link built from the package
        // name. The chooser lets the user pick the target app.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Check out the App at: https://play.google.com/store/apps/details?id=" + packageName);

        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the first layout pass already runs fullscreen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_container);
        bindViews();
        setClickListeners();
        configureDrawer();
        requestStoragePermissions();
        // The ad SDK is initialized before either ad object is created and loaded.
        AudienceNetworkAds.initialize(this);
        loadInterstitialAd();
        loadBannerAd();
        Toolbar toolbar = findViewById(R.id.toolbarmain);
        // Runs last. It resets the session prefs and reads the vote values, so the first onResume
        // after a cold start sees flag 1 and counts nothing.
        loadVoteState();
    }
    /**
     * Sets the start-edge drawer's scale, corner radius, elevation and rotation. drawerLayout must
     * already be bound by bindViews.
     */
    public void configureDrawer() {
        this.drawerLayout.setViewScale(Gravity.START, 0.96f);
        this.drawerLayout.setRadius(Gravity.START, 20.0f);
        this.drawerLayout.setViewElevation(Gravity.START, 8.0f);
        this.drawerLayout.setViewRotation(Gravity.START, 15.0f);
    }
    public void loadVoteState() {
        // loadSessionState is called first because it assigns sessionPrefs, which saveSessionState
        // needs. The file is then reset to index 0 and flag 1 on each creation of the activity.
        sessionState = 1;
        loadSessionState();
        sessionIndex = 0;
        returnFromSessionFlag = 1;
        saveSessionState();
        votePrefs = getSharedPreferences("votar", Context.MODE_PRIVATE);
        String values=votePrefs.getString("voto", "1");
        String votesCounter=   votePrefs.getString("salelodevotar", "1");
        // Both values are written by saveVoteState with String.valueOf, so parseInt gets digits. A
        // missing key falls back to "1".
        voteValue = Integer.parseInt(values);
        voteCounter = Integer.parseInt(votesCounter);
    }
    /**
     * Each drawer item runs its action and then closes the drawer. Each card calls its own
     * selectSession method, which stores its number.
     */
    public void setClickListeners() {
            OnClickListener listener=new OnClickListener() {
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        };
        this.menuImage.setOnClickListener(listener);
        shareLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                shareApp();
                MainActivity.this.closeDrawer();
            }
        });
        rateUsLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                rateApp();
                MainActivity.this.closeDrawer();
            }
        });
        privacyLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                openPrivacyPolicy();
                MainActivity.this.closeDrawer();
            }
        });
        moreAppsLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                openMoreApps();
                MainActivity.this.closeDrawer();
            }
        });
        session1Card.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSession1();
            }
        });
        session2Card.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSession2();
            }
        });
        session3Card.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSession3();
            }
        });
        session4Card.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSession4();
            }
        });
        session5Card.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSession5();
            }
        });
        session6Card.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSession6();
            }
        });
        session7Card.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSession7();
            }
        });
        session8Card.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSession8();
            }
        });
        session9Card.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSession9();
            }
        });
        session10Card.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSession10();
            }
        });
        session11Card.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSession11();
            }
        });
        session12Card.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSession12();
            }
        });
     }
    public void launchSession() {
        if(sessionState!=1) {
            openSessionsActivity();
        }
        else {
            openSessionsActivity();
        }
    }
    /**
     * When committed, clear() is applied before the puts, so the file ends with only "voto" and
     * "salelodevotar". commit writes synchronously and blocks until done.
     */
    public void saveVoteState() {
        String votar=String.valueOf(voteValue);
        String votoscont=String.valueOf(voteCounter);
        SharedPreferences.Editor voteEditor=votePrefs.edit();
        voteEditor.clear();
        voteEditor.putString("voto",votar);
        voteEditor.putString("salelodevotar",votoscont);
        voteEditor.commit();
    }
    /**
     * Same pattern for "lassesiones": the file ends holding only "quesesiones" and "vuelvesesion",
     * both as decimal strings.
     */
    public void saveSessionState() {
        String quesesion=String.valueOf(sessionIndex);
        String vuelve=String.valueOf(returnFromSessionFlag);
        SharedPreferences.Editor sessionEditor = sessionPrefs.edit();
        sessionEditor.clear();
        sessionEditor.putString("quesesiones", quesesion);
        sessionEditor.putString("vuelvesesion", vuelve);
        sessionEditor.commit();
    }
    /**
     * Must run after setContentView, since each lookup searches the inflated layout. An id that is
     * absent from it leaves its field null, and later listener setup would fail on that field.
     */
    public void bindViews() {
        rateUsLayout= findViewById(R.id.linearrateus);
        shareLayout= findViewById(R.id.linearshare);
        NavigationView navigationView = findViewById(R.id.nav_view);
        this.menuImage = findViewById(R.id.menuimage);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        privacyLayout= findViewById(R.id.linearprivacy);
        moreAppsLayout= findViewById(R.id.linearmoreapp);
        session1Card= findViewById(R.id.sesion1);
        session2Card= findViewById(R.id.sesion2);
        session3Card= findViewById(R.id.sesion3);
        session4Card= findViewById(R.id.sesion4);
        session5Card= findViewById(R.id.sesion5);
        session6Card = findViewById(R.id.sesion6);
        session7Card = findViewById(R.id.sesion7);
        session8Card = findViewById(R.id.sesion8);
        session9Card = findViewById(R.id.sesion9);
        session10Card = findViewById(R.id.sesion10);
        session11Card = findViewById(R.id.sesion11);
        session12Card = findViewById(R.id.sesion12);
    }
    /**
     * Reuses the temporizador layout as a yes/no prompt. Its texts are swapped for the more-apps
     * strings and the minutes field is hidden.
     */
    public void showRatingPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.temporizador,null);

        final  PopupWindow popupWindow = new PopupWindow(customView, android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = customView.findViewById(R.id.lineartemporizador);
        final Button verde = customView.findViewById(R.id.buttonok);
        final Button rojo=  customView.findViewById(R.id.buttoncancel);
        final TextView titulo= customView.findViewById(R.id.titulo);
        final TextView subtitulo= customView.findViewById(R.id.subtitulo);
        titulo.setText(R.string.masapps);
        subtitulo.setText(R.string.paramasapps);
        verde.setText(R.string.si);
        rojo.setText(R.string.no);
        final EditText duracion=   customView.findViewById(R.id.edittextminutos);
        duracion.setVisibility(View.GONE);
        linearLayout.setBackgroundDrawable(null);
        linearLayout.setBackgroundResource(R.drawable.fondopopup);
        // Yes opens the developer's store page in a viewer and leaves the popup open. No only
        // dismisses it.
        verde.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")));
            }
        });
        rojo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                 popupWindow.dismiss();
            }
        });
        // MATCH_PARENT on both axes makes the popup cover the window, centered on the decor view.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
    /**
     * Stored strings default to "1" when a key is absent, so a fresh install reads index 1 and
     * flag 1.
     */
    public void loadSessionState() {
        sessionPrefs = getSharedPreferences("lassesiones", Context.MODE_PRIVATE);
        String sesionest=sessionPrefs.getString("quesesiones", "1");
        String devolver=sessionPrefs.getString("vuelvesesion", "1");
        sessionIndex=Integer.parseInt(sesionest);
        returnFromSessionFlag=Integer.parseInt(devolver);
    }
    public void openSessionsActivity() {
        startActivity(new Intent(this,SesionesdeMusica.class));
    }
    /**
     * The index is committed before the sessions screen starts, so a later read of "quesesiones"
     * sees the new value.
     */
    public void selectSession1() {
        sessionIndex = 1;
        saveSessionState();
           launchSession();
    }
    public void selectSession10() {
        sessionIndex = 10;
        saveSessionState();
          launchSession();
    }
    public void selectSession11() {
        sessionIndex = 11;
        saveSessionState();
        launchSession();
    }
    public void selectSession12() {
        sessionIndex = 12;
        saveSessionState();
        launchSession();
    }
    public void selectSession2() {
        sessionIndex = 2;
        saveSessionState();
        launchSession();
    }
    public void selectSession3() {
        sessionIndex = 3;
        saveSessionState();
        launchSession();
    }
    public void selectSession4() {
        sessionIndex = 4;
        saveSessionState();
        launchSession();
    }
    public void selectSession5() {
        sessionIndex = 5;
        saveSessionState();
        launchSession();
    }
    public void selectSession6() {
        sessionIndex = 6;
        saveSessionState();
        launchSession();
    }
    public void selectSession7() {
        sessionIndex = 7;
        saveSessionState();
        launchSession();
    }
    public void selectSession8() {
        sessionIndex = 8;
        saveSessionState();
        launchSession();
    }
    public void selectSession9() {
        sessionIndex = 9;
        saveSessionState();
        launchSession();
    }
 /**
  * Closes only when the start drawer is open, so a click made while it is closed changes nothing.
  */
 public void closeDrawer() {
     if (drawerLayout.isDrawerOpen(Gravity.START)) {
         drawerLayout.closeDrawers();
     }
 }
 /**
  * Replaces the default back action. Back or a tap outside only dismisses, because the dialog is
  * cancelable. dialog_cancel finishes the activity, while dialog_ok shares and dialog_rate rates,
  * both leaving the app open.
  */
 public void showExitDialog() {
     final Dialog dialog = new Dialog(this, R.style.WideDialog);
     dialog.setCancelable(true);
     // requestWindowFeature must come before setContentView, or the platform throws.
     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
     // The transparent window background lets the layout's own drawable show at the edges.
     dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); //transparency
     dialog.setContentView(R.layout.dialog_exit);
     final Button okbutton =  dialog.findViewById(R.id.dialog_ok);
     final Button cancelbutton =dialog.findViewById(R.id.dialog_cancel);
     Button ratebutton =      dialog.findViewById(R.id.dialog_rate);
     ratebutton.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
             rateApp();
             dialog.dismiss();
         }
     });
     okbutton.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
             shareApp();
             dialog.dismiss();
         }
     });
     cancelbutton.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
             dialog.dismiss();
             finish();
         }
     });
     dialog.show();
 }
    /**
     * Creates the interstitial with the id from resources and starts an asynchronous load. The SDK
     * reports progress through this listener. When the ad is displayed, the sessions screen is
     * started behind it.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.intertitial_ad_id));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // is called when the interstitial ad is displayed
                openSessionsActivity();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // is called when the interstitial ad is dismissed
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // is called when interstitial ad has an error
                String errorMessage = "Interstitial ad failed to load: " + adError.getErrorMessage();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                //is called when an interstitial ad is loaded
            }

            @Override
            public void onAdClicked(Ad ad) {
                //is called when an interstitial ad is clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                //is called when an interstitial ad impression is logged
            }
        });
        interstitialAd.loadAd();
    }
    public void loadBannerAd() {

        // The 50 dp banner is attached to banner_container before loadAd, so it shows in place
        // once an ad arrives. Its listener callbacks take no action.
        bannerAdView = new AdView(this, getResources().getString(R.string.banner_ad_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAdView);
        // listener
        bannerAdView.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                //ad has error
            }

            @Override
            public void onAdLoaded(Ad ad) {
                //ad is loaded
            }

            @Override
            public void onAdClicked(Ad ad) {
                //ad has clicked
            }


            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Request an ad
        bannerAdView.loadAd();

    }


}
