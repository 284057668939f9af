/*
 * Runs as a foreground service that holds a partial wake lock and owns the HUD state together with
 * the connection and navigation services. Callers count their interest with start and stop: the
 * first start launches the service, and the stop that brings the count back to zero ends it.
 * getInstance hands out the running service as a Maybe. If no instance exists yet, it parks an
 * emitter in a shared list. onCreate completes that emitter with the instance, and onDestroy
 * completes it empty. The instance and the list are only read or changed under the class lock,
 * except for the lock-free first check in getInstance.
 */
package com.ixvibex.digadeshud;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.ixvibex.digadeshud.connection.ConnectionService;
import com.ixvibex.digadeshud.connection.HUDException;
import com.ixvibex.digadeshud.connection.HUDState;
import com.ixvibex.digadeshud.connection.fields.DistanceField;
import com.ixvibex.digadeshud.navigation.NavigationService;
import com.ixvibex.protocol.HUDProtocol;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

public class HUDService extends Service {

	private static final String TAG = "HUDService";
	private static final String CHANNEL_ID = "dvisionhud_bluetooth_service";

	/**
	 * Callback that receives the running service and returns a value of the caller's choosing.
	 */
	public interface Call<T> {
		T call(HUDService service);
	}

	/**
	 * Number of start calls not yet matched by a stop; start, stop and isStarted change or read it
	 * under the class lock.
	 */
	private static volatile int started = 0;

	/**
	 * Only the call that moves the count from 0 to 1 sends startService. For example, start,
	 * start, stop leaves the count at 1, so the service keeps running.
	 */
	public static synchronized void start(Context context) {
		if (started == 0) {
			Context appContext = context.getApplicationContext();
			appContext.startService(new Intent(appContext, HUDService.class));
		}
		started++;
	}

	/**
	 * Each stop must pair with an earlier start; stopService is sent only when the count returns
	 * to zero.
	 */
	public static synchronized void stop(Context context) {
		started--;
		if (started == 0) {
			Context appContext = context.getApplicationContext();
			appContext.stopService(new Intent(appContext, HUDService.class));
		}
	}

	public static synchronized boolean isStarted() {
		return started > 0;
	}

	/**
	 * Set at the end of onCreate and cleared in onDestroy; GET_EMITTERS holds subscribers waiting
	 * for it to be set.
	 */
	private static volatile HUDService instance;
	private static final List<MaybeEmitter<HUDService>> GET_EMITTERS = new ArrayList<>();

	/**
	 * The unlocked read of the volatile field is a fast path, and the locked read repeats it. If
	 * both miss, the deferred Maybe checks again at subscription time, because the service may
	 * have been created in between. The result is delivered on the main thread.
	 */
	public static Maybe<HUDService> getInstance() {
		if (instance != null) {
			return Maybe.just(instance);
		}
		synchronized (HUDService.class) {
			if (instance != null) {
				return Maybe.just(instance);
			} else {
				return Maybe.<HUDService>create(emitter -> {
					synchronized (HUDService.class) {
						if (instance != null) {
							if (!emitter.isDisposed()) {
								emitter.onSuccess(instance);
							}
						} else {
							GET_EMITTERS.add(emitter);
							// Disposing a waiting subscriber takes it out of the list, so onCreate
							// and onDestroy never signal it afterwards.
							emitter.setDisposable(Disposable.fromAction(() -> {
								synchronized (HUDService.class) {
									GET_EMITTERS.remove(emitter);
								}
							}));
						}
					}
				}).observeOn(AndroidSchedulers.mainThread());
			}
		}
	}

	private PowerManager.WakeLock wakeLock;
	/**
	 * Both are built with this service before onCreate runs, but they get their preferences and
	 * state only in onCreate.
	 */
	public final ConnectionService connection = new ConnectionService(this);
	public final NavigationService navigation = new NavigationService(this);

	private HUDState hudState;

	@Override
	public void onCreate() {
		super.onCreate();

		// The partial wake lock keeps the CPU running while the screen is off. It is taken with no
		// timeout and released in onDestroy.
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (powerManager != null) {
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "viclean:ViCleanWakelock");
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		}

		String name = getString(R.string.app_name);

		Notification.Builder builder;
		// From API 26 a notification must name an existing channel, so the channel is created
		// first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//Create a channel to display a notification in the notification drawer.
			createNotificationChannel(CHANNEL_ID, name);
			//Build a notification
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			//create the notification for any build version below API version 26.
			builder = new Notification.Builder(this);
		}
		builder.setContentTitle(name);
		builder.setContentText(getString(R.string.digadeshud_running));
		builder.setSmallIcon(R.drawable.ic_notification);
		// Before API 26 the priority is set on the notification itself; from API 26 the channel
		// importance decides it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			builder.setPriority(Notification.PRIORITY_DEFAULT);
		}
		builder.setCategory(Notification.CATEGORY_SERVICE);
		Intent intent = new Intent(this, HomeActivity.class);
		// These flags bring an existing HomeActivity to the front instead of stacking a new copy
		// on top of it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		builder.setContentIntent(PendingIntent.getActivity(this, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		// Promotes the service to the foreground and keeps this notification showing until
		// stopForeground in onDestroy.
		startForeground(2, builder.build());

		SharedPreferences preferences = getSharedPreferences("COM_IXVIBEX_DIGADESHUD_PREFERENCES", Context.MODE_PRIVATE);
		hudState = new HUDState(this);
		// The screen and brightness settings are restored from the saved preferences; the speed
		// and distance units are always reset to km/h and metres or kilometres.
		hudState.screen.setScreen(HUDState.readScreen(preferences));
		hudState.brightness.setAutomatic(HUDState.readBrightnessAuto(preferences));
		hudState.brightness.setBrightness(HUDState.readBrightness(preferences));
		hudState.speed.setSpeedUnit(HUDProtocol.SPEED_UNIT_T.SPEED_UNIT_KM_H);
		hudState.speedLimit.setSpeedUnit(HUDProtocol.SPEED_UNIT_T.SPEED_UNIT_KM_H);
		hudState.routeDistance.setUnit(DistanceField.Unit.METER_KILOMETER);
		hudState.pointDistance.setUnit(DistanceField.Unit.METER_KILOMETER);
		// Connection is initialised before navigation and is given the navigation service, so both
		// see the same preferences and HUDState.
		connection.init(preferences, hudState, navigation);
		navigation.init(preferences, hudState);

		Handler handler = new Handler();
		// new Handler() binds to the thread running onCreate, so any error routed to RxJava's
		// global error handler is shown as a toast on that thread.
		RxJavaPlugins.setErrorHandler(throwable -> handler.post(() -> HUDException.showToast(getApplicationContext(), throwable)));

		// The instance is published and waiting subscribers are released only after every step
		// above has finished, so no subscriber gets a half-initialised service.
		synchronized (HUDService.class) {
			instance = this;
			while (!GET_EMITTERS.isEmpty()) {
				MaybeEmitter<HUDService> emitter = GET_EMITTERS.remove(GET_EMITTERS.size() - 1);
				emitter.onSuccess(this);
			}
		}
	}

	@Override
	public void onDestroy() {
		hudState.dispose();
		connection.dispose();
		navigation.dispose();

		stopForeground(true);

		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}

		// The global handler is reset because its lambda refers to this service.
		RxJavaPlugins.setErrorHandler(null);

		// Subscribers still waiting complete without a value instead of waiting for a service that
		// is being torn down.
		synchronized (HUDService.class) {
			instance = null;
			while (!GET_EMITTERS.isEmpty()) {
				MaybeEmitter<HUDService> emitter = GET_EMITTERS.remove(GET_EMITTERS.size() - 1);
				emitter.onComplete();
			}
		}

		super.onDestroy();
	}

	/**
	 * Binding is not offered; other components reach the service through getInstance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Null until onCreate has run.
	 */
	public HUDState getHudState() {
		return hudState;
	}

	/**
	 * Called only on API 26 and above. The channel uses default importance and private lock-screen
	 * visibility, and it is skipped if the notification manager is unavailable.
	 */
	private void createNotificationChannel(String channelId, String channelName) {
		//Create an instance of the NotificationChannel class
		NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		//Create an instance of the NotificationManager service
		NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (service != null) {
			//Use the createNotificationChannel() function of NotificationManager to create a channel
			service.createNotificationChannel(channel);
		}
	}
}
