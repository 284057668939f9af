/*
 * Keeps the current value of everything the head-up display shows and works out which display
 * elements each of four layouts should show, based on shared preferences. It pushes changes to the
 * device through a HUDManager. A 100 ms timer started in the constructor drives checkFields. On
 * each tick it compares the active layout's preferences with what it last applied, then builds one
 * protocol update message holding a show/hide command or a screen update plus any changed field
 * values, and sends it with or without acknowledgement. Nothing is sent until setManager supplies
 * a manager, and dispose stops the timer. Static helpers read and write the layout and brightness
 * preferences and build a preview drawable of a layout from the same keys.
 */
package com.ixvibex.digadeshud.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;

import androidx.preference.PreferenceManager;

import com.ixvibex.digadeshud.LayerBuilder;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.connection.fields.ArrivalTimeField;
import com.ixvibex.digadeshud.connection.fields.BatteryField;
import com.ixvibex.digadeshud.connection.fields.BrightnessField;
import com.ixvibex.digadeshud.connection.fields.CallField;
import com.ixvibex.digadeshud.connection.fields.CommandField;
import com.ixvibex.digadeshud.connection.fields.CompassField;
import com.ixvibex.digadeshud.connection.fields.CurrentStreetField;
import com.ixvibex.digadeshud.connection.fields.Field;
import com.ixvibex.digadeshud.connection.fields.LaneInfoField;
import com.ixvibex.digadeshud.connection.fields.NavigationField;
import com.ixvibex.digadeshud.connection.fields.PointDistanceField;
import com.ixvibex.digadeshud.connection.fields.RouteDistanceField;
import com.ixvibex.digadeshud.connection.fields.RouteDurationField;
import com.ixvibex.digadeshud.connection.fields.ScreenField;
import com.ixvibex.digadeshud.connection.fields.SpeedField;
import com.ixvibex.digadeshud.connection.fields.SpeedLimitField;
import com.ixvibex.digadeshud.connection.fields.StreetField;
import com.ixvibex.digadeshud.connection.fields.TimeField;
import com.ixvibex.digadeshud.settings.JustageFragment;
import com.ixvibex.protocol.HUDProtocol;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Global container for current HUD state and settings.
 */
public class HUDState {

    //region HUD layouts preferences
    /*
     * Constants for default city layout.
     */
    public static final String PREF_CITY_SPEED = "LAYOUT_CITY_SPEED";
    public static final String PREF_CITY_BATTERY_HUD = "LAYOUT_CITY_BATTERY_HUD";
    public static final String PREF_CITY_TIME = "LAYOUT_CITY_TIME";
    public static final String PREF_CITY_NAVIGATION = "LAYOUT_CITY_NAVIGATION";
    public static final String PREF_CITY_ROUTE_DURATION = "LAYOUT_CITY_ROUTE_DURATION";
    public static final String PREF_CITY_ARRIVAL_TIME = "LAYOUT_CITY_ARRIVAL_TIME";
    public static final String PREF_CITY_ROUTE_DISTANCE = "LAYOUT_CITY_ROUTE_DISTANCE";
    public static final String PREF_CITY_POINT_DISTANCE = "LAYOUT_CITY_POINT_DISTANCE";
    /**
     * Holds a string, not a boolean: VALUE_ROUTE_DURATION or VALUE_ARRIVAL_TIME. It is not itself
     * a key of the city layout's enabled map; CityScreen.checkPref derives
     * PREF_CITY_ROUTE_DURATION and PREF_CITY_ARRIVAL_TIME from it, so at most one of those two is
     * shown, and route duration is the default.
     */
    public static final String PREF_CITY_NAVIGATION_TIME = "LAYOUT_CITY_NAVIGATION_TIME";
    public static final String PREF_CITY_LOCATION = "LAYOUT_CITY_LOCATION";
    /**
     * Also holds a string. VALUE_NEXT_STREET enables PREF_CITY_STREET, VALUE_CURRENT_STREET
     * enables PREF_CITY_CURRENT_STREET, and any other value, such as VALUE_OFF, hides both street
     * elements and adds no street layer to the preview drawable.
     */
    public static final String PREF_CITY_STREET = "LAYOUT_CITY_STREET";
    public static final String PREF_CITY_CURRENT_STREET = "LAYOUT_CITY_CURRENT_STREET";
    public static final String PREF_CITY_SPEED_LIMIT = "LAYOUT_CITY_SPEED_LIMIT";
    public static final String PREF_CITY_CALL = "LAYOUT_CITY_CALL";
    public static final String PREF_CITY_BLUETOOTH = "LAYOUT_CITY_BLUETOOTH";

    /*
     * Constants for default travel layout.
     */
    public static final String PREF_TRAVEL_COMPASS = "LAYOUT_TRAVEL_COMPASS";
    public static final String PREF_TRAVEL_SPEED = "LAYOUT_TRAVEL_SPEED";
    public static final String PREF_TRAVEL_BATTERY_HUD = "LAYOUT_TRAVEL_BATTERY_HUD";
    /**
     * Separate from PREF_TRAVEL_BATTERY_HUD: this key maps to the battery field and
     * DISP_ELEMENT_BATTERY, and only the travel layout has it.
     */
    public static final String PREF_TRAVEL_BATTERY = "LAYOUT_TRAVEL_BATTERY";
    public static final String PREF_TRAVEL_TIME = "LAYOUT_TRAVEL_TIME";
    public static final String PREF_TRAVEL_NAVIGATION = "LAYOUT_TRAVEL_NAVIGATION";
    public static final String PREF_TRAVEL_ROUTE_DURATION = "LAYOUT_TRAVEL_ROUTE_DURATION";
    public static final String PREF_TRAVEL_ARRIVAL_TIME = "LAYOUT_TRAVEL_ARRIVAL_TIME";
    public static final String PREF_TRAVEL_ROUTE_DISTANCE = "LAYOUT_TRAVEL_ROUTE_DISTANCE";
    public static final String PREF_TRAVEL_POINT_DISTANCE = "LAYOUT_TRAVEL_POINT_DISTANCE";
    /**
     * The travel layout is the only one whose navigation-time string defaults to
     * VALUE_ARRIVAL_TIME. Both TravelScreen.checkPref and getScreenDrawable use that same default,
     * so the HUD and the preview agree when the key was never written.
     */
    public static final String PREF_TRAVEL_NAVIGATION_TIME = "LAYOUT_TRAVEL_NAVIGATION_TIME";
    public static final String PREF_TRAVEL_SPEED_LIMIT = "LAYOUT_TRAVEL_SPEED_LIMIT";
    public static final String PREF_TRAVEL_CALL = "LAYOUT_TRAVEL_CALL";
    public static final String PREF_TRAVEL_BLUETOOTH = "LAYOUT_TRAVEL_BLUETOOTH";

    /*
     * Constants for default default layout.
     */
    public static final String PREF_DEFAULT_BATTERY_HUD = "LAYOUT_DEFAULT_BATTERY_HUD";
    public static final String PREF_DEFAULT_TIME = "LAYOUT_DEFAULT_TIME";
    public static final String PREF_DEFAULT_NAVIGATION = "LAYOUT_DEFAULT_NAVIGATION";
    public static final String PREF_DEFAULT_ROUTE_DURATION = "LAYOUT_DEFAULT_ROUTE_DURATION";
    public static final String PREF_DEFAULT_ARRIVAL_TIME = "LAYOUT_DEFAULT_ARRIVAL_TIME";
    public static final String PREF_DEFAULT_ROUTE_DISTANCE = "LAYOUT_DEFAULT_ROUTE_DISTANCE";
    public static final String PREF_DEFAULT_POINT_DISTANCE = "LAYOUT_DEFAULT_POINT_DISTANCE";
    public static final String PREF_DEFAULT_NAVIGATION_TIME = "LAYOUT_DEFAULT_NAVIGATION_TIME";
    public static final String PREF_DEFAULT_SPEED_LIMIT = "LAYOUT_DEFAULT_SPEED_LIMIT";
    public static final String PREF_DEFAULT_BLUETOOTH = "LAYOUT_DEFAULT_BLUETOOTH";

    /*
     * Constants for default extended layout.
     */
    public static final String PREF_EXTENDED_SPEED = "LAYOUT_EXTENDED_SPEED";
    public static final String PREF_EXTENDED_BATTERY_HUD = "LAYOUT_EXTENDED_BATTERY_HUD";
    public static final String PREF_EXTENDED_TIME = "LAYOUT_EXTENDED_TIME";
    public static final String PREF_EXTENDED_NAVIGATION = "LAYOUT_EXTENDED_NAVIGATION";
    public static final String PREF_EXTENDED_ROUTE_DURATION = "LAYOUT_EXTENDED_ROUTE_DURATION";
    public static final String PREF_EXTENDED_ARRIVAL_TIME = "LAYOUT_EXTENDED_ARRIVAL_TIME";
    public static final String PREF_EXTENDED_ROUTE_DISTANCE = "LAYOUT_EXTENDED_ROUTE_DISTANCE";
    public static final String PREF_EXTENDED_POINT_DISTANCE = "LAYOUT_EXTENDED_POINT_DISTANCE";
    public static final String PREF_EXTENDED_NAVIGATION_TIME = "LAYOUT_EXTENDED_NAVIGATION_TIME";
    public static final String PREF_EXTENDED_SPEED_LIMIT = "LAYOUT_EXTENDED_SPEED_LIMIT";
    /**
     * Lane info exists only in the extended layout, so the laneInfo field is polled only while
     * that layout is active.
     */
    public static final String PREF_EXTENDED_LANE_INFO = "LAYOUT_EXTENDED_LANE_INFO";
    public static final String PREF_EXTENDED_BLUETOOTH = "LAYOUT_EXTENDED_BLUETOOTH";

    /*
     * Defines.
     */
    public static final String VALUE_NEXT_STREET = "LAYOUT_NEXT_STREET";
    public static final String VALUE_CURRENT_STREET = "LAYOUT_CURRENT_STREET";
    public static final String VALUE_OFF = "LAYOUT_OFF";
    public static final String VALUE_ROUTE_DURATION = "LAYOUT_ROUTE_DURATION";
    public static final String VALUE_ARRIVAL_TIME = "LAYOUT_ARRIVAL_TIME";
    //endregion

    private static final String PREF_HUD_LAYOUT = "COM_IXVIBEX_DIGADESHUD_PREFERENCE_HUD_LAYOUT";
    private static final String PREF_BRIGHTNESS_AUTO = "COM_IXVIBEX_DIGADESHUD_PREFERENCE_BRIGHTNESS_AUTO";
    private static final String PREF_BRIGHTNESS = "COM_IXVIBEX_DIGADESHUD_PREFERENCE_BRIGHTNESS";

    //HUD fields
    public final ScreenField screen = new ScreenField();
    public final CommandField command = new CommandField();
    public final BrightnessField brightness = new BrightnessField();
    public final SpeedField speed = new SpeedField();
    public final CompassField compass = new CompassField();
    public final NavigationField navigation = new NavigationField();
    public final RouteDurationField routeDuration = new RouteDurationField();
    public final RouteDistanceField routeDistance = new RouteDistanceField();
    public final PointDistanceField pointDistance = new PointDistanceField();
    public final StreetField street = new StreetField();
    public final CurrentStreetField currentStreet = new CurrentStreetField();
    public final SpeedLimitField speedLimit = new SpeedLimitField();
    public final LaneInfoField laneInfo = new LaneInfoField();
    public final CallField call = new CallField();
    public final BatteryField battery = new BatteryField();
    /**
     * Assigned in the constructor because it needs the device's 24-hour setting. time is not part
     * of the updating map; checkFields checks it separately once a second, whatever the layout's
     * time preference says.
     */
    public final TimeField time;
    public final ArrivalTimeField arrivalTime;

    //HUD screen layouts
    private final Map<HUDProtocol.DISP_SCREEN_ID_T, Screen> screens =
            new EnumMap<>(HUDProtocol.DISP_SCREEN_ID_T.class);

    /**
     * Null until setManager is called. The timer method and both read methods test it before doing
     * anything.
     */
    private HUDManager manager;
    private final SharedPreferences preferences;
    /**
     * Subscription of the 100 ms timer, kept so dispose can stop it.
     */
    private final Disposable disposable;

    /**
     * Fields grouped by their update rate, fixed at construction. A rate that no field uses has no
     * key, so get returns null for it, and every loop over this map checks for that.
     */
    private final Map<Field.UpdateRate, Collection<Field>> updating;

    /**
     * Tick counter running 0 to 9. Second-rate fields and the time are checked only when it is 0.
     */
    private int deciSeconds;
    /**
     * Set when a full show/hide list has been queued because the layout changed or justage mode
     * ended. Cleared once the screen field's own message has been filled, in a later tick whose
     * builder holds no command.
     */
    private boolean updatingScreen;
    /**
     * The justage flag as seen at the end of the previous tick. It lets checkFields detect the
     * tick on which the mode turns on or off.
     */
    private boolean lastJustageState = false;

    public HUDState(Context context) {
        // Both time fields format according to this flag. It is read once, so a change to the
        // system setting takes effect only with a new HUDState.
        boolean is24h = DateFormat.is24HourFormat(context);
        time = new TimeField(is24h);
        arrivalTime = new ArrivalTimeField(is24h);

        // This is the same default store the static helpers use, so layout edits made through them
        // are seen by Screen.update on the next tick.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        screens.put(HUDProtocol.DISP_SCREEN_ID_T.DISP_SCREEN_CITY, new CityScreen());
        screens.put(HUDProtocol.DISP_SCREEN_ID_T.DISP_SCREEN_TRAVEL, new TravelScreen());
        screens.put(HUDProtocol.DISP_SCREEN_ID_T.DISP_SCREEN_DEFAULT, new DefaultScreen());
        screens.put(HUDProtocol.DISP_SCREEN_ID_T.DISP_SCREEN_EXT_NAVI, new ExtendedScreen());

        // Syncs each layout's enabled map, which starts all true, with the stored values and
        // discards the list of differences. Without this step the first tick would report every
        // stored false as a change. With it, only later edits or a screen change produce show/hide
        // commands.
        for (Screen screen : screens.values()) {
            screen.update(preferences);
        }

        // arrivalTime must already be assigned here. screen and time are left out on purpose: the
        // screen field goes through the updatingScreen path and time has its own once-a-second
        // check. blockingGet returns at once because fromArray emits synchronously.
        updating = Flowable.<Field>fromArray(
                command, brightness, speed, compass, navigation, routeDuration,
                arrivalTime, routeDistance, pointDistance, street, currentStreet,
                speedLimit, laneInfo, call, battery
        )
                .toMultimap(Field::getRate)
                .blockingGet();

        // Observable.interval runs on RxJava's computation scheduler by default, so checkFields
        // runs off the main thread every 100 ms until dispose is called.
        disposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                .subscribe(aLong -> checkFields());
    }

    /**
     * Reads currently selected HUD screen from preferences.
     *
     * @param preferences used to read value.
     * @return currently selected HUD screen.
     */
    public static HUDProtocol.DISP_SCREEN_ID_T readScreen(SharedPreferences preferences) {
        // If no layout was ever written, the city layout's number is used, so a fresh install
        // starts on the city layout.
        return HUDProtocol.DISP_SCREEN_ID_T.forNumber(
                preferences.getInt(
                        PREF_HUD_LAYOUT,
                        HUDProtocol.DISP_SCREEN_ID_T.DISP_SCREEN_CITY.getNumber()
                )
        );
    }

    /**
     * Writes current HUD screen to preferences.
     *
     * @param preferences used to write value.
     * @param screen      selected HUD screen.
     */
    public static void writeScreen(SharedPreferences preferences, HUDProtocol.DISP_SCREEN_ID_T screen) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a readScreen right after this sees the new value.
        preferences.edit()
                .putInt(
                        PREF_HUD_LAYOUT,
                        screen.getNumber()
                )
                .apply();
    }

    /**
     * Reads automatic brightness flag from preferences.
     *
     * @param preferences used to read value.
     * @return automatic brightness flag.
     */
    public static boolean readBrightnessAuto(SharedPreferences preferences) {
        // Automatic brightness is on unless it was explicitly turned off.
        return preferences.getBoolean(
                PREF_BRIGHTNESS_AUTO,
                true
        );
    }

    /**
     * Writes automatic brightness flag to preferences.
     *
     * @param preferences    used to write value.
     * @param brightnessAuto automatic brightness flag.
     */
    public static void writeBrightnessAuto(SharedPreferences preferences, boolean brightnessAuto) {
        preferences.edit()
                .putBoolean(
                        PREF_BRIGHTNESS_AUTO,
                        brightnessAuto
                )
                .apply();
    }

    /**
     * Reads manual brightness value from preferences.
     *
     * @param preferences used to read value.
     * @return manual brightness value.
     */
    public static int readBrightness(SharedPreferences preferences) {
        // Falls back to 1 when no manual brightness has been stored.
        return preferences.getInt(
                PREF_BRIGHTNESS,
                1
        );
    }

    /**
     * Writes manual brightness value to preferences.
     *
     * @param preferences  used to write value.
     * @param brightnessUi chosen brightness value.
     */
    public static void writeBrightness(SharedPreferences preferences, int brightnessUi) {
        preferences.edit()
                .putInt(
                        PREF_BRIGHTNESS,
                        brightnessUi
                )
                .apply();
    }

    /**
     * Creates drawable from constructed resources.
     *
     * @param context used to create drawable.
     * @param screen  currently selected HUD screen.
     * @return drawable with active layers.
     */
    public static Drawable getScreenDrawable(Context context, HUDProtocol.DISP_SCREEN_ID_T screen) {
        // Reads the stored preferences directly instead of a HUDState's Screen objects, so a
        // preview can be built without a connection or a running timer.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        LayerBuilder builder = new LayerBuilder(context);

        // For each of the four layouts, adds one layer per enabled element. Boolean keys default
        // to true, just as in Screen.checkPref. Any other screen id adds no layer, and the
        // builder's drawable is returned as is.
        switch (screen) {
            case DISP_SCREEN_CITY: {
                if (preferences.getBoolean(PREF_CITY_BATTERY_HUD, true)) {
                    builder.layer(R.drawable.layout_city_battery_hud);
                }
                if (preferences.getBoolean(PREF_CITY_BLUETOOTH, true)) {
                    builder.layer(R.drawable.layout_city_bluetooth);
                }
                if (preferences.getBoolean(PREF_CITY_CALL, true)) {
                    builder.layer(R.drawable.layout_city_call);
                }
                if (preferences.getBoolean(PREF_CITY_NAVIGATION, true)) {
                    builder.layer(R.drawable.layout_city_navigation);
                }
                // Adds at most one street layer, chosen by the location string. An unmatched value
                // adds none.
                switch (preferences.getString(PREF_CITY_LOCATION, VALUE_NEXT_STREET)) {
                    case VALUE_NEXT_STREET: {
                        builder.layer(R.drawable.layout_city_next_street);
                        break;
                    }
                    case VALUE_CURRENT_STREET: {
                        builder.layer(R.drawable.layout_city_current_street);
                        break;
                    }
                }
                if (preferences.getBoolean(PREF_CITY_POINT_DISTANCE, true)) {
                    builder.layer(R.drawable.layout_city_point_distance);
                }
                if (preferences.getBoolean(PREF_CITY_ROUTE_DISTANCE, true)) {
                    builder.layer(R.drawable.layout_city_route_distance);
                }
                // Exactly one of the duration and arrival-time layers is added, or neither if the
                // string matches no value. The default here is route duration.
                switch (preferences.getString(PREF_CITY_NAVIGATION_TIME, VALUE_ROUTE_DURATION)) {
                    case VALUE_ROUTE_DURATION: {
                        builder.layer(R.drawable.layout_city_route_duration);
                        break;
                    }
                    case VALUE_ARRIVAL_TIME: {
                        builder.layer(R.drawable.layout_city_arrival_time);
                        break;
                    }
                }
                if (preferences.getBoolean(PREF_CITY_SPEED, true)) {
                    builder.layer(R.drawable.layout_city_speed);
                }
                if (preferences.getBoolean(PREF_CITY_SPEED_LIMIT, true)) {
                    builder.layer(R.drawable.layout_city_speed_limit);
                }
                if (preferences.getBoolean(PREF_CITY_TIME, true)) {
                    builder.layer(R.drawable.layout_city_time);
                }
                break;
            }
            case DISP_SCREEN_TRAVEL: {
                // The travel layout has two battery layers, one for the battery key and one for
                // the battery-HUD key, each controlled on its own.
                if (preferences.getBoolean(PREF_TRAVEL_BATTERY, true)) {
                    builder.layer(R.drawable.layout_travel_battery);
                }
                if (preferences.getBoolean(PREF_TRAVEL_BATTERY_HUD, true)) {
                    builder.layer(R.drawable.layout_travel_battery_hud);
                }
                if (preferences.getBoolean(PREF_TRAVEL_BLUETOOTH, true)) {
                    builder.layer(R.drawable.layout_travel_bluetooth);
                }
                if (preferences.getBoolean(PREF_TRAVEL_CALL, true)) {
                    builder.layer(R.drawable.layout_travel_call);
                }
                if (preferences.getBoolean(PREF_TRAVEL_COMPASS, true)) {
                    builder.layer(R.drawable.layout_travel_compass);
                }
                if (preferences.getBoolean(PREF_TRAVEL_NAVIGATION, true)) {
                    builder.layer(R.drawable.layout_travel_navigation);
                }
                if (preferences.getBoolean(PREF_TRAVEL_POINT_DISTANCE, true)) {
                    builder.layer(R.drawable.layout_travel_point_distance);
                }
                if (preferences.getBoolean(PREF_TRAVEL_ROUTE_DISTANCE, true)) {
                    builder.layer(R.drawable.layout_travel_route_distance);
                }
                // The default here is arrival time, unlike the other three layouts.
                switch (preferences.getString(PREF_TRAVEL_NAVIGATION_TIME, VALUE_ARRIVAL_TIME)) {
                    case VALUE_ROUTE_DURATION: {
                        builder.layer(R.drawable.layout_travel_route_duration);
                        break;
                    }
                    case VALUE_ARRIVAL_TIME: {
                        builder.layer(R.drawable.layout_travel_arrival_time);
                        break;
                    }
                }
                if (preferences.getBoolean(PREF_TRAVEL_SPEED, true)) {
                    builder.layer(R.drawable.layout_travel_speed);
                }
                if (preferences.getBoolean(PREF_TRAVEL_SPEED_LIMIT, true)) {
                    builder.layer(R.drawable.layout_travel_speed_limit);
                }
                if (preferences.getBoolean(PREF_TRAVEL_TIME, true)) {
                    builder.layer(R.drawable.layout_travel_time);
                }
                break;
            }
            // The default layout has no speed, call or street layers; its key set is smaller than
            // the other layouts'.
            case DISP_SCREEN_DEFAULT: {
                if (preferences.getBoolean(PREF_DEFAULT_BATTERY_HUD, true)) {
                    builder.layer(R.drawable.layout_default_battery_hud);
                }
                if (preferences.getBoolean(PREF_DEFAULT_BLUETOOTH, true)) {
                    builder.layer(R.drawable.layout_default_bluetooth);
                }
                if (preferences.getBoolean(PREF_DEFAULT_NAVIGATION, true)) {
                    builder.layer(R.drawable.layout_default_navigation);
                }
                if (preferences.getBoolean(PREF_DEFAULT_POINT_DISTANCE, true)) {
                    builder.layer(R.drawable.layout_default_point_distance);
                }
                if (preferences.getBoolean(PREF_DEFAULT_ROUTE_DISTANCE, true)) {
                    builder.layer(R.drawable.layout_default_route_distance);
                }
                switch (preferences.getString(PREF_DEFAULT_NAVIGATION_TIME, VALUE_ROUTE_DURATION)) {
                    case VALUE_ROUTE_DURATION: {
                        builder.layer(R.drawable.layout_default_route_duration);
                        break;
                    }
                    case VALUE_ARRIVAL_TIME: {
                        builder.layer(R.drawable.layout_default_arrival_time);
                        break;
                    }
                }
                if (preferences.getBoolean(PREF_DEFAULT_SPEED_LIMIT, true)) {
                    builder.layer(R.drawable.layout_default_speed_limit);
                }
                if (preferences.getBoolean(PREF_DEFAULT_TIME, true)) {
                    builder.layer(R.drawable.layout_default_time);
                }
                break;
            }
            case DISP_SCREEN_EXT_NAVI: {
                if (preferences.getBoolean(PREF_EXTENDED_BATTERY_HUD, true)) {
                    builder.layer(R.drawable.layout_extended_battery_hud);
                }
                if (preferences.getBoolean(PREF_EXTENDED_BLUETOOTH, true)) {
                    builder.layer(R.drawable.layout_extended_bluetooth);
                }
                if (preferences.getBoolean(PREF_EXTENDED_NAVIGATION, true)) {
                    builder.layer(R.drawable.layout_extended_navigation);
                }
                if (preferences.getBoolean(PREF_EXTENDED_POINT_DISTANCE, true)) {
                    builder.layer(R.drawable.layout_extended_point_distance);
                }
                if (preferences.getBoolean(PREF_EXTENDED_ROUTE_DISTANCE, true)) {
                    builder.layer(R.drawable.layout_extended_route_distance);
                }
                switch (preferences.getString(PREF_EXTENDED_NAVIGATION_TIME, VALUE_ROUTE_DURATION)) {
                    case VALUE_ROUTE_DURATION: {
                        builder.layer(R.drawable.layout_extended_route_duration);
                        break;
                    }
                    case VALUE_ARRIVAL_TIME: {
                        builder.layer(R.drawable.layout_extended_arrival_time);
                        break;
                    }
                }
                if (preferences.getBoolean(PREF_EXTENDED_SPEED, true)) {
                    builder.layer(R.drawable.layout_extended_speed);
                }
                if (preferences.getBoolean(PREF_EXTENDED_SPEED_LIMIT, true)) {
                    builder.layer(R.drawable.layout_extended_speed_limit);
                }
                // The lane-info layer exists only for the extended layout.
                if (preferences.getBoolean(PREF_EXTENDED_LANE_INFO, true)) {
                    builder.layer(R.drawable.layout_extended_lane_info);
                }
                if (preferences.getBoolean(PREF_EXTENDED_TIME, true)) {
                    builder.layer(R.drawable.layout_extended_time);
                }
                break;
            }
        }

        return builder.getDrawable();
    }

    /**
     * Resets all fields' changed flags.
     */
    private void resetChanges() {
        // screen and time are not in the updating map, so their change tracking is reset
        // individually before the two polled rates.
        screen.resetChanges();
        time.resetChanges();

        Collection<Field> fields;

        // Only the two rates that checkFields polls are reset. The null check covers a rate that
        // no field uses.
        fields = updating.get(Field.UpdateRate.SECOND);
        if (fields != null) {
            for (Field field : fields) {
                field.resetChanges();
            }
        }

        fields = updating.get(Field.UpdateRate.CHANGE);
        if (fields != null) {
            for (Field field : fields) {
                field.resetChanges();
            }
        }
    }

    /**
     * Disposes timer when HUD state is no more used.
     */
    public void dispose() {
        // The guard makes a second call harmless. After this no more ticks run, but the manager
        // stays set.
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Sets current manager and resets everything.
     *
     * @param manager the manager.
     */
    public void setManager(HUDManager manager) {
        // The manager is stored and change tracking is reset before the null check, so clearing
        // the manager also resets every field's change tracking.
        this.manager = manager;
        resetChanges();

        // With no manager there is nowhere to send the navigation reset, so the method ends here.
        if (manager == null) return;

        // reset navigation
        HUDProtocol.CmdNavigation_T cmdNavigation = HUDProtocol.CmdNavigation_T.newBuilder()
                .setENavEvent(HUDProtocol.NAV_EVT_T.NAV_EVT_FINISHED)
                .build();
        // Wraps the navigation-finished event in a command. It is sent with plain sendMessage,
        // without waiting for an acknowledgement.
        HUDProtocol.UpdateMessage updateMessage = HUDProtocol.UpdateMessage.newBuilder()
                .setTCommand(HUDProtocol.Command_T.newBuilder()
                        .setTCmdNavigation(cmdNavigation)
                        .build()
                )
                .build();
        manager.sendMessage(updateMessage);
    }

    /**
     * Reads configuration from the HUD.
     *
     * @return read response.
     */
    public Single<HUDProtocol.ConfigDataRead_T> readConfig() {
        // Without a manager the caller gets an error Single and nothing is sent.
        if (manager == null) {
            return Single.error(new Exception("HUDManager is null."));
        } else {
            // Asks the device only for its read-only configuration block.
            HUDProtocol.CmdReadConfig_T cmdReadConfig = HUDProtocol.CmdReadConfig_T.newBuilder()
                    .setBGetConfigDataReadOnly(true)
                    .build();
            HUDProtocol.UpdateMessage updateMessage = HUDProtocol.UpdateMessage.newBuilder()
                    .setTCommand(HUDProtocol.Command_T.newBuilder()
                            .setTCmdReadConfig(cmdReadConfig)
                            .build()
                    )
                    .build();
            // Picks the read-only configuration part out of the response. observeOn makes the
            // subscriber's callbacks run on the Android main thread, whatever thread the manager
            // answers on.
            return manager.sendMessageWithResponse(updateMessage)
                    .map(response -> response.getTConfigDataReadOnly())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Reads battery state.
     *
     * @return battery state.
     */
    public Single<HUDProtocol.DISP_BAT_STATE_T> readBatteryState() {
        if (manager == null) {
            return Single.error(new Exception("HUDManager is null."));
        } else {
            // Uses the same read-config command as readConfig, but with the status-data flag
            // instead of the read-only configuration flag.
            HUDProtocol.CmdReadConfig_T cmdReadConfig = HUDProtocol.CmdReadConfig_T.newBuilder()
                    .setBGetStatusData(true)
                    .build();
            HUDProtocol.UpdateMessage updateMessage = HUDProtocol.UpdateMessage.newBuilder()
                    .setTCommand(HUDProtocol.Command_T.newBuilder()
                            .setTCmdReadConfig(cmdReadConfig)
                            .build()
                    )
                    .build();
            // Takes only the battery state out of the status block. Callers are notified on the
            // main thread.
            return manager.sendMessageWithResponse(updateMessage)
                    .map(response -> response.getTStatusDataReadOnly().getEBattState())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Checks for fields updates. The main timer method.
     */
    private void checkFields() {
        // Copies the field once, so the null check and the final send use the same reference even
        // if setManager runs meanwhile on another thread.
        HUDManager manager = this.manager;

        if (manager == null) return;

        HUDProtocol.UpdateMessage.Builder builder = HUDProtocol.UpdateMessage.newBuilder();

        // These starting values are overwritten on every path that can send. Each path decides on
        // its own whether the message needs an acknowledgement.
        boolean ack = true;
        boolean send = false;

        // On the tick the justage flag turns on, the welcome screen is activated with
        // acknowledgement. While the flag stays on, nothing is sent, fields are not polled and the
        // tick counter does not advance.
        if (JustageFragment.getJustageActive()) {
            if (!lastJustageState) {
                builder.setTCommand(
                        HUDProtocol.Command_T.newBuilder()
                                .setTCmdActivateScreen(
                                        HUDProtocol.CmdActivateScreen_T.newBuilder().setEScreen(
                                                HUDProtocol.DISP_SCREEN_ID_T.DISP_SCREEN_WELCOME
                                        ).build()
                                )
                                .build()
                );
                ack = true;
                send = true;
            } else {
                ack = false;
                send = false;
            }
        } else {
            // Selects the layout for the screen id currently held by the screen field.
            Screen screen = screens.get(this.screen.getScreen());

            // Leaves before deciSeconds and lastJustageState are updated, so neither moves while
            // the current id has no layout.
            if (screen == null) {
                return;
            }

            List<String> prefs;
            // On a screen change, every key of the new layout is sent so the device receives the
            // full show/hide state. The updatingScreen guard stops this full list from being
            // rebuilt every tick while the screen field's message is still waiting to be sent.
            if (this.screen.isChanged() && !this.updatingScreen) {
                prefs = screen.getAll();
                this.updatingScreen = true;
            } else {
                // Otherwise only keys whose stored value differs from the enabled map are
                // returned. For example, turning off PREF_CITY_SPEED gives a one-element list that
                // hides the three speedometer elements, and the next tick returns an empty list
                // again.
                prefs = screen.update(this.preferences);
            }

            // On the tick after justage mode ends, the welcome screen has replaced the layout. The
            // whole show/hide list is therefore resent and the screen message queued again,
            // overriding whatever was just computed.
            if (lastJustageState) {
                prefs = screen.getAll();
                this.updatingScreen = true;
            }

            // A message builder holds one command, and the show/hide command takes it for this
            // tick. It is sent with acknowledgement.
            if (!prefs.isEmpty()) {
                HUDProtocol.CmdShowHide_T.Builder cmdShowHideBuilder =
                        HUDProtocol.CmdShowHide_T.newBuilder();
                cmdShowHideBuilder.setEScreen(this.screen.getScreen());
                screen.showHideElements(cmdShowHideBuilder, prefs);
                builder.setTCommand(
                        HUDProtocol.Command_T.newBuilder()
                                .setTCmdShowHide(cmdShowHideBuilder.build())
                                .build()
                );
                ack = true;
                send = true;
            } else {
                // Nothing to show or hide. The message is sent only if a field below turns send
                // back on.
                ack = false;
                send = false;
            }

            // The screen field's message is filled only in a tick with no command in the builder.
            // After a full show/hide list, it therefore follows one tick later. Trace: tick one
            // sends show/hide; tick two, update is empty, so the screen message is filled and the
            // flag cleared.
            if (this.updatingScreen && !builder.hasTCommand()) {
                this.screen.fillMessage(builder);
                this.updatingScreen = false;
                ack = true;
                send = true;
            }

            // command and brightness are polled on every layout. Other fields are polled only if a
            // currently enabled key of this layout maps to them, so data for hidden elements is
            // never sent.
            List<Field> available = new ArrayList<>(Arrays.asList(command, brightness));
            available.addAll(screen.getAvailableFields());

            Collection<Field> fields;

            // update of changing fields every 1/10 sec
            fields = updating.get(Field.UpdateRate.CHANGE);
            // Change-rate fields are checked every tick. Any one that fills the builder forces
            // both sending and acknowledgement.
            if (fields != null) {
                for (Field field : fields) {
                    boolean updated = checkField(builder, available, field);
                    ack |= updated;
                    send |= updated;
                }
            }

            // update of second-rate fields every second
            if (deciSeconds == 0) {
                // check second updates
                fields = updating.get(Field.UpdateRate.SECOND);
                // Runs on one tick in ten (counter 0, then 1 through 9, then 0 again), which is
                // once a second at 100 ms. Second-rate fields and time only set send, so a message
                // holding nothing else goes out with plain sendMessage and no acknowledgement.
                if (fields != null) {
                    for (Field field : fields) {
                        send |= checkField(builder, available, field);
                    }
                }
                // check time
                if (time.isChanged()) {
                    // time is filled whenever it changed, without checking whether the layout
                    // shows the time element.
                    time.fillMessage(builder);
                    send = true;
                }
            }

            // update timer
            deciSeconds = (deciSeconds + 1) % 10;
        }

        // Sends only if something was filled. ack selects between the acknowledged and the plain
        // send on the copied manager.
        if (send) {
            if (ack) {
                manager.sendMessageWithAck(builder.build());
            } else {
                manager.sendMessage(builder.build());
            }
        }

        // Recorded after the send, so the next tick can tell whether the justage mode has just
        // started or just ended.
        lastJustageState = JustageFragment.getJustageActive();
    }

    /**
     * Checks if field should be updated and fills message if so.
     *
     * @param builder used to build message.
     * @param fields  list of available fields.
     * @param field   to check.
     * @return true if field has been updated, false otherwise.
     */
    private boolean checkField(
            HUDProtocol.UpdateMessage.Builder builder,
            Collection<Field> fields,
            Field field) {
        // contains is tested first, so isChanged is not consulted for fields the layout does not
        // show. checkField itself does not clear the changed flag.
        if (fields.contains(field) && field.isChanged()) {
            field.fillMessage(builder);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Contains actual logic of automatic HUD layout creation and filling.
     */
    private static abstract class Screen {

        /**
         * Key of each layout preference mapped to the visibility last applied to the device. It is
         * a HashMap, so the order of keys in update, getAll and getAvailableFields is not fixed.
         */
        protected final Map<String, Boolean> enabled;

        /**
         * Sentinel returned by getField for keys without a data field. RxJava 3 does not allow map
         * to return null, so this object stands in and is filtered out afterwards. It never
         * reports a change and fills nothing.
         */
        protected static final Field NULL_FIELD = new Field(Field.UpdateRate.CHANGE) {
            @Override
            public void fillMessage(HUDProtocol.UpdateMessage.Builder builder) {

            }

            @Override
            public boolean isChanged() {
                return false;
            }

            @Override
            public void reset() {

            }

            @Override
            public void resetChanges() {

            }
        };

        /**
         * Creates new screen and fills list of preferences as enabled by
         * default.
         *
         * @param preferences list of preferences.
         */
        protected Screen(String... preferences) {
            // Every key starts out visible. HUDState's constructor then calls update once to load
            // the stored values.
            this.enabled = new HashMap<>();
            for (String preference : preferences) {
                this.enabled.put(preference, true);
            }
        }

        /**
         * Checks all preferences for visibility changes.
         *
         * @param preferences used to read values.
         * @return changed preferences.
         */
        List<String> update(SharedPreferences preferences) {
            // Writes each new value back through the entry while iterating, which a HashMap
            // permits. It returns only the keys whose visibility flipped, so the list is empty
            // when nothing changed.
            List<String> result = new ArrayList<>();
            for (Map.Entry<String, Boolean> entry : enabled.entrySet()) {
                boolean value = checkPref(preferences, entry.getKey());
                if (value != entry.getValue()) {
                    entry.setValue(value);
                    result.add(entry.getKey());
                }
            }
            return result;
        }

        /**
         * Returns all preferences.
         *
         * @return all preferences.
         */
        List<String> getAll() {
            // Returns a new list, so callers cannot change the map's key set through it.
            return new ArrayList<>(this.enabled.keySet());
        }

        /**
         * Generates correct command to show or hide elements according to their state.
         *
         * @param cmdShowHideBuilder used to fill showing/hiding elements list.
         * @param prefs              list of preferences to apply.
         */
        void showHideElements(HUDProtocol.CmdShowHide_T.Builder cmdShowHideBuilder, List<String> prefs) {
            // Relies on the enabled map already holding the new values. Each key's elements go
            // into the show list if enabled and the hide list otherwise. A key with no elements
            // adds nothing.
            List<HUDProtocol.DISP_ELEMENT_ID_T> elements;
            for (String pref : prefs) {
                elements = getDisplayElements(pref);
                if (isEnabled(pref)) {
                    cmdShowHideBuilder.addAllTShowElements(elements);
                } else {
                    cmdShowHideBuilder.addAllTHideElements(elements);
                }
            }
        }

        /**
         * Checks single preference.
         *
         * @param preferences used to read value.
         * @param pref        preference to check.
         * @return new visibility state.
         */
        protected boolean checkPref(SharedPreferences preferences, String pref) {
            // A key that was never written counts as visible, which matches the drawable preview's
            // default.
            return preferences.getBoolean(pref, true);
        }

        /**
         * Shows if preference is enabled.
         *
         * @param pref preference to check.
         * @return true if enabled, false if disabled.
         */
        protected boolean isEnabled(String pref) {
            // A key missing from the map is treated as enabled rather than hidden.
            Boolean result = this.enabled.get(pref);
            return result == null || result;
        }

        /**
         * Returns all enabled fields sensitive to updates.
         *
         * @return list of available fields.
         */
        List<Field> getAvailableFields() {
            // Built afresh on each tick from the current visibility. blockingGet returns at once
            // because fromIterable emits synchronously.
            return Flowable.fromIterable(enabled.entrySet())
                    .filter(Map.Entry::getValue)
                    .map(entry -> getField(entry.getKey()))
                    .filter(field -> field != NULL_FIELD)
                    .toList()
                    .blockingGet();
        }

        /** Returns a list of elements for given preference. */
        protected abstract List<HUDProtocol.DISP_ELEMENT_ID_T> getDisplayElements(String pref);

        /** Returns a field for given preference. */
        protected abstract Field getField(String pref);
    }

    /**
     * Creates default city layout.
     */
    private class CityScreen extends Screen {
        /**
         * Thirteen keys. PREF_CITY_LOCATION and PREF_CITY_NAVIGATION_TIME are not among them;
         * checkPref reads them to derive the street and navigation-time keys.
         */
        CityScreen() {
            super(
                    PREF_CITY_SPEED,
                    PREF_CITY_BATTERY_HUD,
                    PREF_CITY_TIME,
                    PREF_CITY_NAVIGATION,
                    PREF_CITY_ROUTE_DURATION,
                    PREF_CITY_ARRIVAL_TIME,
                    PREF_CITY_ROUTE_DISTANCE,
                    PREF_CITY_POINT_DISTANCE,
                    PREF_CITY_STREET,
                    PREF_CITY_CURRENT_STREET,
                    PREF_CITY_SPEED_LIMIT,
                    PREF_CITY_CALL,
                    PREF_CITY_BLUETOOTH
            );
        }

        @Override
        protected boolean checkPref(SharedPreferences preferences, String pref) {
            // Four keys are derived from string preferences instead of booleans. For example, with
            // the navigation-time string set to VALUE_ARRIVAL_TIME, the arrival-time key becomes
            // true and the route-duration key false. update then reports both, and one element is
            // shown while the other is hidden.
            switch (pref) {
                case PREF_CITY_ARRIVAL_TIME: {
                    String navTime = preferences.getString(PREF_CITY_NAVIGATION_TIME, VALUE_ROUTE_DURATION);
                    return navTime.equals(VALUE_ARRIVAL_TIME);
                }
                case PREF_CITY_ROUTE_DURATION: {
                    String navTime = preferences.getString(PREF_CITY_NAVIGATION_TIME, VALUE_ROUTE_DURATION);
                    return navTime.equals(VALUE_ROUTE_DURATION);
                }
                case PREF_CITY_STREET: {
                    String location = preferences.getString(PREF_CITY_LOCATION, VALUE_NEXT_STREET);
                    return location.equals(VALUE_NEXT_STREET);
                }
                case PREF_CITY_CURRENT_STREET: {
                    String location = preferences.getString(PREF_CITY_LOCATION, VALUE_NEXT_STREET);
                    return location.equals(VALUE_CURRENT_STREET);
                }
                default: {
                    return super.checkPref(preferences, pref);
                }
            }
        }

        @Override
        protected List<HUDProtocol.DISP_ELEMENT_ID_T> getDisplayElements(String pref) {
            List<HUDProtocol.DISP_ELEMENT_ID_T> elements;
            // Maps each key to the device elements it controls. Speed covers three elements, and
            // navigation and call cover two each.
            switch (pref) {
                case PREF_CITY_SPEED: {
                    elements = Arrays.asList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_SPEEDOMETER,
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_SPEEDOMETER_VISUAL,
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_SPEED_DIGIT
                    );
                    break;
                }
                case PREF_CITY_BATTERY_HUD: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_BATTERY_HUD
                    );
                    break;
                }
                case PREF_CITY_TIME: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_TIME
                    );
                    break;
                }
                case PREF_CITY_NAVIGATION: {
                    elements = Arrays.asList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_POINTER,
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_POINTER_NUMBER
                    );
                    break;
                }
                case PREF_CITY_ROUTE_DURATION: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_DURATION
                    );
                    break;
                }
                case PREF_CITY_ARRIVAL_TIME: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_ARRIVAL_TIME
                    );
                    break;
                }
                case PREF_CITY_ROUTE_DISTANCE: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_DISTANCE
                    );
                    break;
                }
                case PREF_CITY_POINT_DISTANCE: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_PART_DISTANCE
                    );
                    break;
                }
                case PREF_CITY_STREET: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_STREET
                    );
                    break;
                }
                case PREF_CITY_CURRENT_STREET: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_POS_STREET
                    );
                    break;
                }
                case PREF_CITY_SPEED_LIMIT: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_SPEED_LIMIT
                    );
                    break;
                }
                case PREF_CITY_CALL: {
                    elements = Arrays.asList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_CALL,
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_CALL_CONTACT
                    );
                    break;
                }
                case PREF_CITY_BLUETOOTH: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_BLUETOOTH
                    );
                    break;
                }
                // A key with no case gives an empty list, so showHideElements adds nothing for it.
                default: {
                    elements = Collections.emptyList();
                }
            }
            return elements;
        }

        @Override
        protected Field getField(String pref) {
            // The battery-HUD, time and bluetooth keys have no data field here. They fall to
            // NULL_FIELD and are left out of the polled fields, although their elements are still
            // shown or hidden.
            switch (pref) {
                case PREF_CITY_SPEED_LIMIT: {
                    return speedLimit;
                }
                case PREF_CITY_SPEED: {
                    return speed;
                }
                case PREF_CITY_STREET: {
                    return street;
                }
                case PREF_CITY_NAVIGATION: {
                    return navigation;
                }
                case PREF_CITY_ROUTE_DISTANCE: {
                    return routeDistance;
                }
                case PREF_CITY_POINT_DISTANCE: {
                    return pointDistance;
                }
                case PREF_CITY_ROUTE_DURATION: {
                    return routeDuration;
                }
                case PREF_CITY_ARRIVAL_TIME: {
                    return arrivalTime;
                }
                case PREF_CITY_CURRENT_STREET: {
                    return currentStreet;
                }
                case PREF_CITY_CALL: {
                    return call;
                }
                default: {
                    return NULL_FIELD;
                }
            }
        }
    }

    /**
     * Creates default travel layout.
     */
    private class TravelScreen extends Screen {
        /**
         * Thirteen keys, including the compass and a separate battery key, but no street keys.
         */
        TravelScreen() {
            super(
                    PREF_TRAVEL_COMPASS,
                    PREF_TRAVEL_SPEED,
                    PREF_TRAVEL_BATTERY_HUD,
                    PREF_TRAVEL_BATTERY,
                    PREF_TRAVEL_TIME,
                    PREF_TRAVEL_NAVIGATION,
                    PREF_TRAVEL_ROUTE_DURATION,
                    PREF_TRAVEL_ARRIVAL_TIME,
                    PREF_TRAVEL_ROUTE_DISTANCE,
                    PREF_TRAVEL_POINT_DISTANCE,
                    PREF_TRAVEL_SPEED_LIMIT,
                    PREF_TRAVEL_CALL,
                    PREF_TRAVEL_BLUETOOTH
            );
        }

        @Override
        protected boolean checkPref(SharedPreferences preferences, String pref) {
            // Both derived keys read the navigation-time string with arrival time as the default.
            // A fresh install therefore shows arrival time on this layout only.
            switch (pref) {
                case PREF_TRAVEL_ARRIVAL_TIME: {
                    String navTime = preferences.getString(PREF_TRAVEL_NAVIGATION_TIME, VALUE_ARRIVAL_TIME);
                    return navTime.equals(VALUE_ARRIVAL_TIME);
                }
                case PREF_TRAVEL_ROUTE_DURATION: {
                    String navTime = preferences.getString(PREF_TRAVEL_NAVIGATION_TIME, VALUE_ARRIVAL_TIME);
                    return navTime.equals(VALUE_ROUTE_DURATION);
                }
                default: {
                    return super.checkPref(preferences, pref);
                }
            }
        }

        @Override
        protected List<HUDProtocol.DISP_ELEMENT_ID_T> getDisplayElements(String pref) {
            List<HUDProtocol.DISP_ELEMENT_ID_T> elements;
            // Same element mapping as the city layout, plus the compass and the battery element.
            // There are no street elements.
            switch (pref) {
                case PREF_TRAVEL_SPEED: {
                    elements = Arrays.asList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_SPEEDOMETER,
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_SPEEDOMETER_VISUAL,
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_SPEED_DIGIT
                    );
                    break;
                }
                case PREF_TRAVEL_BATTERY_HUD: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_BATTERY_HUD
                    );
                    break;
                }
                case PREF_TRAVEL_COMPASS: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_COMPASS
                    );
                    break;
                }
                case PREF_TRAVEL_NAVIGATION: {
                    elements = Arrays.asList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_POINTER,
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_POINTER_NUMBER
                    );
                    break;
                }
                case PREF_TRAVEL_BLUETOOTH: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_BLUETOOTH
                    );
                    break;
                }
                case PREF_TRAVEL_BATTERY: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_BATTERY
                    );
                    break;
                }
                case PREF_TRAVEL_TIME: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_TIME
                    );
                    break;
                }
                case PREF_TRAVEL_ROUTE_DURATION: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_DURATION
                    );
                    break;
                }
                case PREF_TRAVEL_ARRIVAL_TIME: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_ARRIVAL_TIME
                    );
                    break;
                }
                case PREF_TRAVEL_ROUTE_DISTANCE: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_DISTANCE
                    );
                    break;
                }
                case PREF_TRAVEL_POINT_DISTANCE: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_PART_DISTANCE
                    );
                    break;
                }
                case PREF_TRAVEL_SPEED_LIMIT: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_SPEED_LIMIT
                    );
                    break;
                }
                case PREF_TRAVEL_CALL: {
                    elements = Arrays.asList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_CALL,
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_CALL_CONTACT
                    );
                    break;
                }
                default: {
                    elements = Collections.emptyList();
                }
            }
            return elements;
        }

        @Override
        protected Field getField(String pref) {
            // The compass and battery fields are polled only while this layout is active. Battery
            // HUD, time and bluetooth give NULL_FIELD.
            switch (pref) {
                case PREF_TRAVEL_SPEED_LIMIT: {
                    return speedLimit;
                }
                case PREF_TRAVEL_SPEED: {
                    return speed;
                }
                case PREF_TRAVEL_COMPASS: {
                    return compass;
                }
                case PREF_TRAVEL_NAVIGATION: {
                    return navigation;
                }
                case PREF_TRAVEL_BATTERY: {
                    return battery;
                }
                case PREF_TRAVEL_ROUTE_DURATION: {
                    return routeDuration;
                }
                case PREF_TRAVEL_ARRIVAL_TIME: {
                    return arrivalTime;
                }
                case PREF_TRAVEL_ROUTE_DISTANCE: {
                    return routeDistance;
                }
                case PREF_TRAVEL_POINT_DISTANCE: {
                    return pointDistance;
                }
                case PREF_TRAVEL_CALL: {
                    return call;
                }
                default: {
                    return NULL_FIELD;
                }
            }
        }
    }

    /**
     * Creates default layout.
     */
    private class DefaultScreen extends Screen {
        /**
         * Nine keys. There are no speed, call or street keys, so those fields are never polled on
         * this layout.
         */
        DefaultScreen() {
            super(
                    PREF_DEFAULT_BATTERY_HUD,
                    PREF_DEFAULT_TIME,
                    PREF_DEFAULT_NAVIGATION,
                    PREF_DEFAULT_ROUTE_DURATION,
                    PREF_DEFAULT_ARRIVAL_TIME,
                    PREF_DEFAULT_ROUTE_DISTANCE,
                    PREF_DEFAULT_POINT_DISTANCE,
                    PREF_DEFAULT_SPEED_LIMIT,
                    PREF_DEFAULT_BLUETOOTH
            );
        }

        @Override
        protected boolean checkPref(SharedPreferences preferences, String pref) {
            // Route duration is the default. A value matching neither constant hides both
            // elements.
            switch (pref) {
                case PREF_DEFAULT_ROUTE_DURATION: {
                    String navTime = preferences.getString(PREF_DEFAULT_NAVIGATION_TIME, VALUE_ROUTE_DURATION);
                    return navTime.equals(VALUE_ROUTE_DURATION);
                }
                case PREF_DEFAULT_ARRIVAL_TIME: {
                    String navTime = preferences.getString(PREF_DEFAULT_NAVIGATION_TIME, VALUE_ROUTE_DURATION);
                    return navTime.equals(VALUE_ARRIVAL_TIME);
                }
                default: {
                    return super.checkPref(preferences, pref);
                }
            }
        }

        @Override
        protected List<HUDProtocol.DISP_ELEMENT_ID_T> getDisplayElements(String pref) {
            List<HUDProtocol.DISP_ELEMENT_ID_T> elements;
            // The element mapping covers only the nine keys of this layout.
            switch (pref) {
                case PREF_DEFAULT_BATTERY_HUD: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_BATTERY_HUD
                    );
                    break;
                }
                case PREF_DEFAULT_NAVIGATION: {
                    elements = Arrays.asList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_POINTER,
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_POINTER_NUMBER
                    );
                    break;
                }
                case PREF_DEFAULT_BLUETOOTH: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_BLUETOOTH
                    );
                    break;
                }
                case PREF_DEFAULT_TIME: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_TIME
                    );
                    break;
                }
                case PREF_DEFAULT_ROUTE_DURATION: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_DURATION
                    );
                    break;
                }
                case PREF_DEFAULT_ARRIVAL_TIME: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_ARRIVAL_TIME
                    );
                    break;
                }
                case PREF_DEFAULT_ROUTE_DISTANCE: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_DISTANCE
                    );
                    break;
                }
                case PREF_DEFAULT_POINT_DISTANCE: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_PART_DISTANCE
                    );
                    break;
                }
                case PREF_DEFAULT_SPEED_LIMIT: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_SPEED_LIMIT
                    );
                    break;
                }
                default: {
                    elements = Collections.emptyList();
                }
            }
            return elements;
        }

        @Override
        protected Field getField(String pref) {
            // Only the navigation, distance, duration, arrival-time and speed-limit keys have
            // fields here. The rest give NULL_FIELD.
            switch (pref) {
                case PREF_DEFAULT_SPEED_LIMIT: {
                    return speedLimit;
                }
                case PREF_DEFAULT_NAVIGATION: {
                    return navigation;
                }
                case PREF_DEFAULT_ROUTE_DURATION: {
                    return routeDuration;
                }
                case PREF_DEFAULT_ARRIVAL_TIME: {
                    return arrivalTime;
                }
                case PREF_DEFAULT_ROUTE_DISTANCE: {
                    return routeDistance;
                }
                case PREF_DEFAULT_POINT_DISTANCE: {
                    return pointDistance;
                }
                default: {
                    return NULL_FIELD;
                }
            }
        }
    }

    /**
     * Creates extended layout.
     */
    private class ExtendedScreen extends Screen {
        /**
         * Eleven keys. This is the only layout with lane info, and it has no call or street keys,
         * so the call field is not polled here.
         */
        ExtendedScreen() {
            super(
                    PREF_EXTENDED_SPEED,
                    PREF_EXTENDED_BATTERY_HUD,
                    PREF_EXTENDED_TIME,
                    PREF_EXTENDED_NAVIGATION,
                    PREF_EXTENDED_ROUTE_DURATION,
                    PREF_EXTENDED_ARRIVAL_TIME,
                    PREF_EXTENDED_ROUTE_DISTANCE,
                    PREF_EXTENDED_POINT_DISTANCE,
                    PREF_EXTENDED_SPEED_LIMIT,
                    PREF_EXTENDED_LANE_INFO,
                    PREF_EXTENDED_BLUETOOTH
            );
        }

        @Override
        protected boolean checkPref(SharedPreferences preferences, String pref) {
            // Same derived navigation-time rule as the city and default layouts, with route
            // duration as the default.
            switch (pref) {
                case PREF_EXTENDED_ROUTE_DURATION: {
                    String navTime = preferences.getString(PREF_EXTENDED_NAVIGATION_TIME, VALUE_ROUTE_DURATION);
                    return navTime.equals(VALUE_ROUTE_DURATION);
                }
                case PREF_EXTENDED_ARRIVAL_TIME: {
                    String navTime = preferences.getString(PREF_EXTENDED_NAVIGATION_TIME, VALUE_ROUTE_DURATION);
                    return navTime.equals(VALUE_ARRIVAL_TIME);
                }
                default: {
                    return super.checkPref(preferences, pref);
                }
            }
        }

        @Override
        protected List<HUDProtocol.DISP_ELEMENT_ID_T> getDisplayElements(String pref) {
            List<HUDProtocol.DISP_ELEMENT_ID_T> elements;
            // Adds the lane-info element to the mapping shared with the other layouts.
            switch (pref) {
                case PREF_EXTENDED_SPEED: {
                    elements = Arrays.asList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_SPEEDOMETER,
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_SPEEDOMETER_VISUAL,
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_SPEED_DIGIT
                    );
                    break;
                }
                case PREF_EXTENDED_BATTERY_HUD: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_BATTERY_HUD
                    );
                    break;
                }
                case PREF_EXTENDED_BLUETOOTH: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_BLUETOOTH
                    );
                    break;
                }
                case PREF_EXTENDED_TIME: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_TIME
                    );
                    break;
                }
                case PREF_EXTENDED_NAVIGATION: {
                    elements = Arrays.asList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_POINTER,
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_POINTER_NUMBER
                    );
                    break;
                }
                case PREF_EXTENDED_ROUTE_DURATION: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_DURATION
                    );
                    break;
                }
                case PREF_EXTENDED_ARRIVAL_TIME: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_ARRIVAL_TIME
                    );
                    break;
                }
                case PREF_EXTENDED_ROUTE_DISTANCE: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_DISTANCE
                    );
                    break;
                }
                case PREF_EXTENDED_POINT_DISTANCE: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_PART_DISTANCE
                    );
                    break;
                }
                case PREF_EXTENDED_SPEED_LIMIT: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_SPEED_LIMIT
                    );
                    break;
                }
                case PREF_EXTENDED_LANE_INFO: {
                    elements = Collections.singletonList(
                            HUDProtocol.DISP_ELEMENT_ID_T.DISP_ELEMENT_LANE_INFO
                    );
                    break;
                }
                default: {
                    elements = Collections.emptyList();
                }
            }
            return elements;
        }

        @Override
        protected Field getField(String pref) {
            // The battery-HUD, time and bluetooth keys give NULL_FIELD. laneInfo is reachable only
            // through this layout.
            switch (pref) {
                case PREF_EXTENDED_SPEED: {
                    return speed;
                }
                case PREF_EXTENDED_NAVIGATION: {
                    return navigation;
                }
                case PREF_EXTENDED_ROUTE_DURATION: {
                    return routeDuration;
                }
                case PREF_EXTENDED_ARRIVAL_TIME: {
                    return arrivalTime;
                }
                case PREF_EXTENDED_ROUTE_DISTANCE: {
                    return routeDistance;
                }
                case PREF_EXTENDED_POINT_DISTANCE: {
                    return pointDistance;
                }
                case PREF_EXTENDED_SPEED_LIMIT: {
                    return speedLimit;
                }
                case PREF_EXTENDED_LANE_INFO: {
                    return laneInfo;
                }
                default: {
                    return NULL_FIELD;
                }
            }
        }
    }
}
