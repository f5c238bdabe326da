/*
 * Plays one of twelve looping nature-sound sessions full-screen, picked by a session number stored
 * in shared preferences, with a matching background image, a seek bar, a sleep timer and ads.
 * onCreate reads the stored numbers, then updateBackground and setupControls (which builds the
 * MediaPlayer) choose resources by that number before the banner and interstitial ads load. The
 * play button toggles playback and starts a once-a-second handler loop that moves the seek bar,
 * and touching the bar seeks the player. Leaving the screen while audio plays posts a notification
 * that reopens this activity. The sleep timer or the back button stops playback, stores a return
 * value of 2 and finishes.
 */
package com.norvato.naturalsound;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.concurrent.TimeUnit;

/**
 * Each instance holds one player in a field that the handlers below use without a null check, so
 * they rely on onCreate having built it through setupControls.
 */
@SuppressLint("WrongConstant")
public class SesionesdeMusica extends Activity {

	/**
	 * Built in prepareMediaPlayer during onCreate and released only in onDestroy.
	 */
	private MediaPlayer player;
	private SeekBar seekBar;

	/**
	 * Static, so the last timer length is shared by every instance of this activity; it holds
	 * minutes times 60000, so an entry of 15 gives 900000.
	 */
	public static int sleepTimerMillis;

	LinearLayout homeButtonContainer, buttonsLayout;
	RelativeLayout sessionPhotoLayout;
	Button sleepButton;
	private Button playButton;
	/**
	 * Both come from string preferences. sessionNumber selects the track, image and notification
	 * title for values 1 to 12, and returnSession is set to 2 before the screen closes and then
	 * written back by savePreferences.
	 */
	int sessionNumber, returnSession;
	/**
	 * Null until the user starts a timer; onDestroy and resetPlayerUi cancel it only when it is
	 * set.
	 */
	CountDownTimer sleepTimer;

	/**
	 * Opened in onCreate, read once there and rewritten by savePreferences.
	 */
	SharedPreferences preferences;

	NotificationManagerCompat notificationManager;
	int notificationIcon;
	String notificationTitle, notificationText;
	Intent reopenIntent;
	PendingIntent pendingIntent;

	private InterstitialAd interstitialAd;

	private AdView bannerAd;

	/**
	 * Created on the main thread, so the seek refresh loop posted to it runs there; onDestroy
	 * clears every pending callback on it.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.sesionesmusica);

		sessionPhotoLayout = findViewById(R.id.fotosesion);
		RelativeLayout globalRelative = findViewById(R.id.relativegeneral);
		buttonsLayout = findViewById(R.id.linearbotones);
		playButton = findViewById(R.id.playuno);
		homeButtonContainer = findViewById(R.id.comodefondo);
		sleepButton = findViewById(R.id.sleepmode);
		seekBar = findViewById(R.id.seekBar1);

		// Values are stored as strings and default to "1" when absent; Integer.parseInt throws
		// NumberFormatException if a stored value is not a number.
		preferences = getSharedPreferences("lassesiones", MODE_PRIVATE);
		String sessionNumberPrefs = preferences.getString("quesesiones", "1");
		String returnSessionPrefs = preferences.getString("vuelvesesion", "1");
		sessionNumber = Integer.parseInt(sessionNumberPrefs);
		returnSession = Integer.parseInt(returnSessionPrefs);

		// The background and the player both depend on sessionNumber, so it must be parsed before
		// these calls.
		updateBackground();

		setupControls();

		loadBannerAd();

		loadInterstitialAd();

		// Gives the interstitial requested just above five seconds to load before trying to show
		// it.
		showInterstitialDelayed();
	}

	@Override
	protected void onDestroy() {
		// Frees the ads and the player before the activity goes away. The seek updates and the
		// sleep timer use the player, so they end first.
		releaseInterstitialAd();
		bannerAd.destroy();
		handler.removeCallbacksAndMessages(null);
		if (sleepTimer != null) {
			sleepTimer.cancel();
		}
		player.release();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a playing session posts a notification; nothing here pauses the player, so the
		// audio keeps going in the background.
		if (player.isPlaying()) {
			showNotification();
		}
	}

	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// showNotification passes this same channel id to NotificationCompat.Builder, and
			// creating a channel whose id already exists does not add a second one, so this can
			// run on every pause.
			NotificationChannel channel = new NotificationChannel("my_notification_channel", "My Notifications", importance);
			channel.setDescription("Channel description");

			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	private void setupControls() {
		playButton = findViewById(R.id.playuno);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				togglePlayPause();
			}
		});
		// The player must exist before the touch listener below can seek it.
		prepareMediaPlayer();
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// An OnTouchListener runs before the SeekBar handles the event, so this seeks to
				// the progress left by the previous touch event; returning false then lets the bar
				// move its thumb as usual.
				seekToProgress(view);
				return false;
			}
		});
	}

	private void showNotification() {
		createNotificationChannel();
		notificationIcon = R.drawable.iconotificacion;
		// Each number from 1 to 12 picks its title; any other value leaves the title as it was
		// before, which is null on first use.
		if (sessionNumber == 1) {
			notificationTitle = getString(R.string.escuchando) + " " + getString(R.string.sesion1);
		}
		if (sessionNumber == 2) {
			notificationTitle = getString(R.string.escuchando) + " " + getString(R.string.sesion2);
		}
		if (sessionNumber == 3) {
			notificationTitle = getString(R.string.escuchando) + " " + getString(R.string.sesion3);
		}
		if (sessionNumber == 4) {
			notificationTitle = getString(R.string.escuchando) + " " + getString(R.string.sesion4);
		}
		if (sessionNumber == 5) {
			notificationTitle = getString(R.string.escuchando) + " " + getString(R.string.sesion5);
		}
		if (sessionNumber == 6) {
			notificationTitle = getString(R.string.escuchando) + " " + getString(R.string.sesion6);
		}
		if (sessionNumber == 7) {
			notificationTitle = getString(R.string.escuchando) + " " + getString(R.string.sesion7);
		}
		if (sessionNumber == 8) {
			notificationTitle = getString(R.string.escuchando) + " " + getString(R.string.sesion8);
		}
		if (sessionNumber == 9) {
			notificationTitle = getString(R.string.escuchando) + " " + getString(R.string.sesion9);
		}
		if (sessionNumber == 10) {
			notificationTitle = getString(R.string.escuchando) + " " + getString(R.string.sesion10);
		}
		if (sessionNumber == 11) {
			notificationTitle = getString(R.string.escuchando) + " " + getString(R.string.sesion11);
		}
		if (sessionNumber == 12) {
			notificationTitle = getString(R.string.escuchando) + " " + getString(R.string.sesion12);
		}

		notificationText = getString(R.string.volveryparar);
		// CLEAR_TOP together with SINGLE_TOP brings back a running instance instead of stacking a
		// new one, and the time-based request code gives each notification its own PendingIntent.
		reopenIntent = new Intent(this, SesionesdeMusica.class);
		reopenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), reopenIntent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_notification_channel").setSmallIcon(notificationIcon)
				.setContentTitle(notificationTitle).setContentText(notificationText).setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setContentIntent(pendingIntent).setAutoCancel(true);

		notificationManager = NotificationManagerCompat.from(this);
		// The id is fixed at 1, so each new notification replaces the previous one; auto-cancel
		// removes it when it is tapped.
		notificationManager.notify(1, builder.build());
	}

	/**
	 * This is posted on a new Handler rather than the handler field, so the
	 * removeCallbacksAndMessages call in onDestroy does not cancel it.
	 */
	private void showInterstitialDelayed() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				// Only an ad that has loaded and is still valid is shown; if loading failed or has
				// not finished after five seconds, nothing is shown and nothing retries.
				if (interstitialAd != null && interstitialAd.isAdLoaded()) {

					if (interstitialAd.isAdInvalidated()) {
						return;
					}

					interstitialAd.show();
				}
			}
		}, 5 * 1000); // milliseconds
	}

	/**
	 * sleepmode calls this when no audio is playing, because a timer is only offered for running
	 * audio; its single button just closes the dialog.
	 */
	public void showNotPlayingDialog() {
		final Dialog dialog = new Dialog(this, R.style.WideDialog);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setContentView(R.layout.dialog_notifynotplay);

		Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);

		dialogCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * While audio plays, this opens the home screen as a new task. This activity goes to the
	 * background, so onPause posts the notification and playback continues; when nothing is
	 * playing the call does nothing.
	 */
	public void comodefondo(View V) {
		if (player.isPlaying()) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
		}
	}

	public void loadInterstitialAd() {

		// The listener callbacks take no action, so showInterstitialDelayed checks isAdLoaded
		// after its delay instead of reacting to onAdLoaded.
		interstitialAd = new InterstitialAd(this, getResources().getString(R.string.intertitial_ad_id));
		// Create listeners for the Interstitial Ad
		InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {

			}

			@Override
			public void onError(Ad ad, AdError adError) {
				String errorMessage = "Interstitial ad failed to load: " + adError.getErrorMessage();
			}

			@Override
			public void onAdLoaded(Ad ad) {

			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		};
		interstitialAd.setAdListener(interstitialAdListener);

		// load the ad
		interstitialAd.loadAd();

	}

	public void updateBackground() {
		// The background is cleared first, so a number outside 1 to 12 leaves no image instead of
		// an older one.
		sessionPhotoLayout.setBackgroundDrawable(null);
		if (sessionNumber == 1) {
			sessionPhotoLayout.setBackgroundResource(R.drawable.session1);
		}
		if (sessionNumber == 2) {
			sessionPhotoLayout.setBackgroundResource(R.drawable.session2);
		}
		if (sessionNumber == 3) {
			sessionPhotoLayout.setBackgroundResource(R.drawable.session3);
		}
		if (sessionNumber == 4) {
			sessionPhotoLayout.setBackgroundResource(R.drawable.session4);
		}
		if (sessionNumber == 5) {
			sessionPhotoLayout.setBackgroundResource(R.drawable.session5);
		}
		if (sessionNumber == 6) {
			sessionPhotoLayout.setBackgroundResource(R.drawable.session6);
		}
		if (sessionNumber == 7) {
			sessionPhotoLayout.setBackgroundResource(R.drawable.session7);
		}
		if (sessionNumber == 8) {
			sessionPhotoLayout.setBackgroundResource(R.drawable.session8);
		}
		if (sessionNumber == 9) {
			sessionPhotoLayout.setBackgroundResource(R.drawable.session9);
		}
		if (sessionNumber == 10) {
			sessionPhotoLayout.setBackgroundResource(R.drawable.session10);
		}
		if (sessionNumber == 11) {
			sessionPhotoLayout.setBackgroundResource(R.drawable.session11);
		}
		if (sessionNumber == 12) {
			sessionPhotoLayout.setBackgroundResource(R.drawable.session12);
		}
	}

	/**
	 * The null check covers a call made before loadInterstitialAd has run.
	 */
	public void releaseInterstitialAd() {
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
	}

	public void prepareMediaPlayer() {
		// A plain MediaPlayer stands in until a branch replaces it, so a number outside 1 to 12
		// leaves player set to this unprepared instance. MediaPlayer.create returns a player that
		// is already prepared, which is why getDuration can size the seek bar right away.
		player = new MediaPlayer();
		MediaPlayer emptyPlayer = player;
		try {
			if (sessionNumber == 1) {
				player = MediaPlayer.create(this, R.raw.sesion1playa);
				// The bar's maximum is the track length in milliseconds, the same unit that
				// getCurrentPosition and seekTo use, so progress maps straight onto playback
				// position; a 600000 ms track gives a maximum of 600000.
				seekBar.setMax(player.getDuration());
			}
			if (sessionNumber == 2) {
				player = MediaPlayer.create(this, R.raw.sesion2atardecerbosque);
				seekBar.setMax(player.getDuration());
			}
			if (sessionNumber == 3) {
				player = MediaPlayer.create(this, R.raw.sesion3fondodelmar);
				seekBar.setMax(player.getDuration());
			}
			if (sessionNumber == 4) {
				player = MediaPlayer.create(this, R.raw.sesion4lluviaselva);
				seekBar.setMax(player.getDuration());
			}
			if (sessionNumber == 5) {
				player = MediaPlayer.create(this, R.raw.sesion5naturaleza);
				seekBar.setMax(player.getDuration());
			}
			if (sessionNumber == 6) {
				player = MediaPlayer.create(this, R.raw.sesion6paseomontana);
				seekBar.setMax(player.getDuration());
			}
			if (sessionNumber == 7) {
				player = MediaPlayer.create(this, R.raw.sesion7cabanainvierno);
				seekBar.setMax(player.getDuration());
			}
			if (sessionNumber == 8) {
				player = MediaPlayer.create(this, R.raw.sesion8lluviatruenos);
				seekBar.setMax(player.getDuration());
			}
			if (sessionNumber == 9) {
				player = MediaPlayer.create(this, R.raw.sesion9siestabosque);
				seekBar.setMax(player.getDuration());
			}
			if (sessionNumber == 10) {
				player = MediaPlayer.create(this, R.raw.sesion10bosquenoche);
				seekBar.setMax(player.getDuration());
			}
			if (sessionNumber == 11) {
				player = MediaPlayer.create(this, R.raw.sesion11espacio);
				seekBar.setMax(player.getDuration());
			}
			if (sessionNumber == 12) {
				player = MediaPlayer.create(this, R.raw.sesion12estrellas);
				seekBar.setMax(player.getDuration());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A session's track replaces the empty player, which is then released.
		if (player != emptyPlayer) {
			emptyPlayer.release();
		}
	}

	public void savePreferences() {
		String savePlayingSession = String.valueOf(sessionNumber);
		String saveReturnSession = String.valueOf(returnSession);
		SharedPreferences.Editor editor = preferences.edit();
		// clear() drops every other key in this preferences file before the two values are
		// written; commit writes synchronously, so both values are stored before the callers call
		// finish.
		editor.clear();
		editor.putString("quesesiones", savePlayingSession);
		editor.putString("vuelvesesion", saveReturnSession);
		editor.commit();
	}

	/**
	 * Stops the audio and the timer and strips images and text from the controls. Both callers run
	 * it right after finish(), while the activity is still alive until onDestroy.
	 */
	public void resetPlayerUi() {
		if (player.isPlaying()) {
			player.stop();
		}
		if (sleepTimer != null) {
			sleepTimer.cancel();
		}
		sessionPhotoLayout.setBackgroundDrawable(null);
		seekBar.setVisibility(View.GONE);
		playButton.setVisibility(View.INVISIBLE);
		buttonsLayout.setBackgroundDrawable(null);
		homeButtonContainer.setBackgroundDrawable(null);
		playButton.setBackgroundDrawable(null);
		sleepButton.setBackgroundDrawable(null);
		sleepButton.setText("");

	}

	/**
	 * Re-posts itself every 1000 ms while playing. Once playback stops, the chain ends and the UI
	 * returns to the play state with progress 0. The seek bar shows only while playing.
	 */
	public void updateSeekProgress() {
		seekBar.setProgress(player.getCurrentPosition());
		if (player.isPlaying()) {
			seekBar.setVisibility(View.VISIBLE);
			Runnable runnable = new Runnable() {
				public void run() {
					updateSeekProgress();
				}
			};
			// Each call starts its own chain of callbacks, so calling onResume while one chain is
			// already running leaves two chains refreshing the same bar.
			handler.postDelayed(runnable, 1000);
		} else {
			// Reached after a pause, a stop or a failed start; this ends the loop and puts the
			// button back in its play look.
			seekBar.setVisibility(View.GONE);
			player.pause();
			playButton.setText(getString(R.string.play_str1));
			playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play1));
			seekBar.setProgress(0);
		}
	}

	@Override
	public void onBackPressed() {
		// Stores 2 as the return value next to the unchanged session number, then finishes;
		// resetPlayerUi stops any audio so it does not outlast the screen.
		returnSession = 2;
		savePreferences();
		finish();
		resetPlayerUi();
	}

	private void togglePlayPause() {
		// The play or pause state is read from the button label rather than from the player, so
		// the label must always hold one of these two strings; updateSeekProgress restores the
		// play label once playback ends.
		if (playButton.getText().toString().equals(getString(R.string.play_str1))) {
			playButton.setText(getString(R.string.pause_str1));
			playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause1));
			try {
				// Looping means the track never ends by itself; it stops only through pause, the
				// sleep timer or leaving the screen.
				player.setLooping(true);
				player.start();
				updateSeekProgress();
			} catch (IllegalStateException e) {
				player.pause();
			}

		} else {
			// Within a second the seek loop notices that playback has stopped; it then sets the
			// play image and moves the progress back to 0.
			playButton.setText(getString(R.string.play_str1));
			player.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the seek refresh when the user returns while audio plays.
		if (player.isPlaying()) {
			updateSeekProgress();
		}
	}

	/**
	 * A timer can only be set while audio plays; otherwise a dialog tells the user so.
	 */
	public void sleepmode(View V) {
		if (player.isPlaying()) {
			showTimerDialog();
		} else {
			showNotPlayingDialog();
		}
	}

	/**
	 * Runs the same timer flow as showTimerDialog, but with an AlertDialog built in code.
	 */
	public void sleepmodeviejo(View V) {
		if (player.isPlaying()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.sleeptimer));
			alert.setMessage(getString(R.string.sleeptimeroff));
			alert.setCancelable(false);
			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Only digits are accepted and at most three of them, so the entry is at most 999
			// minutes.
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
			alert.setView(input);
			alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String sleepTimerText = input.getText().toString();
					// An empty entry closes the dialog without starting a timer.
					if (sleepTimerText.length() == 0 || sleepTimerText.equals("")) {
						return;
					} else {
						// Converts minutes to milliseconds, so 999 minutes gives 59940000, well
						// inside the int range.
						sleepTimerMillis = Integer.parseInt(input.getText().toString()) * 60 * 1000;

						// Ticks once a second to show the remaining time on the sleep button and
						// calls stopSession when it runs out.
						sleepTimer = (new CountDownTimer(sleepTimerMillis, 1000) {
							public void onFinish() {
								stopSession();
							}

							public void onTick(long millisUntilFinished) {
								// Shows hours, then minutes within the hour, then seconds within
								// the minute: 3725000 ms gives 1 hour, 62 - 60 = 2 minutes and
								// 3725 - 3720 = 5 seconds, shown as 01:02:05.
								sleepButton.setText(""
										+ String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
												TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
														- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
												TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
														- TimeUnit.MINUTES
																.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
							}
						}).start();
						sleepButton.setBackgroundDrawable(null);
						sleepButton.setBackgroundResource(R.drawable.botonsleep);
						// Disabling the button prevents a second timer from being started while
						// one is running.
						sleepButton.setClickable(false);
					}
				}
			});

			alert.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alert.show();
		}
	}

	/**
	 * sleepmode calls this only while audio plays; clearing the field means each opening starts
	 * with an empty entry.
	 */
	public void showTimerDialog() {
		final Dialog dialog = new Dialog(this, R.style.WideDialog);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setContentView(R.layout.dialog_timer);

		Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
		Button dialogOk = dialog.findViewById(R.id.dialog_ok);
		final EditText timerInput = dialog.findViewById(R.id.editTimer);

		timerInput.setText("");

		dialogOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sleepTimerText = timerInput.getText().toString();
				if (sleepTimerText.length() == 0 || sleepTimerText.equals("")) {
					return;
				} else {
					// An entry of 30 gives 1800000 ms; parseInt throws NumberFormatException if
					// the text holds anything other than digits.
					sleepTimerMillis = Integer.parseInt(timerInput.getText().toString()) * 60 * 1000;

					sleepTimer = (new CountDownTimer(sleepTimerMillis, 1000) {
						public void onFinish() {
							stopSession();
						}

						public void onTick(long millisUntilFinished) {
							sleepButton.setText(""
									+ String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
											TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
													- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
											TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
													- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
						}
					}).start();
					sleepButton.setBackgroundDrawable(null);
					sleepButton.setBackgroundResource(R.drawable.botonsleep);
					sleepButton.setClickable(false);
					// The dialog closes only after a timer has started; an empty entry keeps it
					// open.
					dialog.dismiss();
				}
			}
		});

		dialogCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Runs when the sleep timer ends. If playback was already paused it does nothing and the
	 * screen stays open; otherwise it stops the audio, stores return value 2 and closes the
	 * screen, as onBackPressed does.
	 */
	public void stopSession() {
		if (player.isPlaying()) {
			player.stop();
			returnSession = 2;
			savePreferences();
			finish();
			resetPlayerUi();
		}
	}

	private void seekToProgress(View view) {
		// Seeking happens only while audio plays, which is also the only time updateSeekProgress
		// makes the bar visible.
		if (player.isPlaying()) {
			SeekBar sb = (SeekBar) view;
			player.seekTo(sb.getProgress());
		}
	}

	/**
	 * Created once from onCreate and destroyed in onDestroy; its listener callbacks take no
	 * action, so a failed load leaves the container empty.
	 */
	public void loadBannerAd() {

		// Create a banner ad. The ad size and ad unit ID must be set before calling
		// loadAd.
		bannerAd = new AdView(this, getResources().getString(R.string.banner_ad_id), AdSize.BANNER_HEIGHT_50);
		// Add the ad view to your activity layout
		LinearLayout adContainer = findViewById(R.id.banner_container);
		adContainer.addView(bannerAd);

		// Define Banner Listener
		AdListener adListener = new AdListener() {

			@Override
			public void onError(Ad ad, AdError adError) {
				// Code to be executed when an ad fails to load.
			}

			@Override
			public void onAdLoaded(Ad ad) {

			}

			@Override
			public void onAdClicked(Ad ad) {
				// Code to be executed when the user clicks on an ad.
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Code to be executed when the ad is displayed.
			}
		};

		// Assign Listener to the ad view
		bannerAd.setAdListener(adListener);

		// Load the ad
		bannerAd.loadAd();

	}
}
