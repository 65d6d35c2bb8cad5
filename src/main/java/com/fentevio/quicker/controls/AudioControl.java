/*
 * Static helpers that read and write the device's audio state through AudioManager and the system
 * settings. Volumes pass through a fixed 0..7 step scale: getVolumeSteps reads one stream onto it,
 * and setMasterVolume writes one step back to every stream of a widget mask, mapping mask bits
 * with getAudioManagerStream. The ringer mode gains a fourth value, 3, which pairs normal mode
 * with vibration when ringing; that vibration is kept in a setting separate from AudioManager's
 * mode. actualizeAudioStreamsAliasing packs which streams follow others into a bit value, which
 * the is...Aliased, getMasterStreamType and isStreamControllable methods decode; no state is kept
 * between calls.
 */
package com.fentevio.quicker.controls;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

import com.fentevio.quicker.Constants;
import com.fentevio.quicker.handlers.VolumeWidget;

/**
 * Static helpers for the stream volumes, the ringer mode and the stream aliasing of the device.
 */
public class AudioControl {
    /**
     * The streams a volume widget can control.
     */
    public static final int[] STREAM_TYPES = {
        AudioManager.STREAM_VOICE_CALL,
        AudioManager.STREAM_SYSTEM,
        AudioManager.STREAM_RING,
        AudioManager.STREAM_MUSIC,
        AudioManager.STREAM_ALARM,
        AudioManager.STREAM_NOTIFICATION
    };

    /**
     * Ringer mode 3: normal, and the phone also vibrates when ringing.
     */
    private static final int RINGER_MODE_NORMAL_VIBRATE = 3;
    /**
     * The key of the system setting that holds vibration when ringing from API 16.
     */
    private static final String VIBRATE_WHEN_RINGING = "vibrate_when_ringing";

    /**
     * Volumes are shown and set on a scale of 0..VOLUME_STEPS, whatever the stream's maximum.
     */
    private static final int VOLUME_STEPS = 7;

    /**
     * Bits of the aliasing value: notification follows the ringer volume, system has no volume
     * of its own, and music rather than ring is the master stream (devices that cannot make
     * calls).
     */
    private static final int ALIASED_NOTIFICATION = 1;
    private static final int ALIASED_SYSTEM = 2;
    private static final int MASTER_MUSIC = 4;

    /**
     * Maps a VolumeWidget.STREAM_* bit to its AudioManager stream. A mask with no stream in it
     * (primary stream 0) follows the media volume.
     */
    public static int getAudioManagerStream(int widgetStream) {
        // Only exact single-bit values match a case; a combined mask or an unknown value falls to
        // the default and yields STREAM_MUSIC.
        switch (widgetStream) {
        case VolumeWidget.STREAM_RING:
            return AudioManager.STREAM_RING;
        case VolumeWidget.STREAM_NOTIFICATION:
            return AudioManager.STREAM_NOTIFICATION;
        case VolumeWidget.STREAM_ALARM:
            return AudioManager.STREAM_ALARM;
        case VolumeWidget.STREAM_VOICE_CALL:
            return AudioManager.STREAM_VOICE_CALL;
        case VolumeWidget.STREAM_SYSTEM:
            return AudioManager.STREAM_SYSTEM;
        case VolumeWidget.STREAM_MUSIC:
        default:
            return AudioManager.STREAM_MUSIC;
        }
    }

    /**
     * Looks up AudioManager from the context and hands off to the AudioManager overload.
     */
    public static int getVolumeSteps(Context context, int stream) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return getVolumeSteps(am, stream);
    }

    /**
     * Returns the stream's volume on the 0..7 scale, rounded to the nearest step. For a stream
     * with at least 7 volume levels, setMasterVolume(steps) followed by this gives steps back.
     */
    public static int getVolumeSteps(AudioManager am, int stream) {
        int max = am.getStreamMaxVolume(stream);
        int volume = am.getStreamVolume(stream);
        // Doubling both sides and adding max before the integer division rounds to the nearest
        // step: with max 15 and volume 8, (8*14 + 15) / 30 = 127 / 30 = 4, where 8/15 of 7 is
        // about 3.73.
        return (volume * VOLUME_STEPS * 2 + max) / (max * 2);
    }

    /**
     * Sets every stream whose VolumeWidget.STREAM_* bit is in the mask to the given step of the
     * 0..7 scale, rounded to the nearest volume level of that stream.
     */
    public static void setMasterVolume(Context context, int steps, int streamsMask) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Visits every single-bit value from STREAM_RING up to STREAM_SYSTEM by doubling and tests
        // each against the mask, so the streams of a combined mask are set one by one.
        for (int bit = VolumeWidget.STREAM_RING; bit <= VolumeWidget.STREAM_SYSTEM; bit <<= 1) {
            if (VolumeWidget.isStreamEnabled(bit, streamsMask)) {
                int stream = getAudioManagerStream(bit);
                int max = am.getStreamMaxVolume(stream);
                // Rounds steps/7 of max to the nearest level: with steps 4 and max 15, (4*30 + 7)
                // / 14 = 127 / 14 = 9, where the exact value is about 8.57. Reading it back gives
                // (9*14 + 15) / 30 = 4 again.
                int volume = (steps * max * 2 + VOLUME_STEPS) / (VOLUME_STEPS * 2);
                // No flags are passed, so neither FLAG_SHOW_UI nor FLAG_PLAY_SOUND applies to the
                // change.
                am.setStreamVolume(stream, volume, 0);
            }
        }
    }

    /**
     * Returns AudioManager's ringer mode (0 silent, 1 vibrate, 2 normal), or 3 when the mode is
     * normal and the phone also vibrates when ringing.
     */
    public static int getRingerMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = am.getRingerMode();
        // Only normal mode is turned into 3; silent and vibrate are returned as AudioManager
        // reports them, whatever the vibrate setting says.
        if (mode == AudioManager.RINGER_MODE_NORMAL && isVibrateWhenRinging(context, am)) {
            mode = RINGER_MODE_NORMAL_VIBRATE;
        }
        return mode;
    }

    /**
     * Sets the ringer mode as getRingerMode reports it. Modes 2 and 3 also switch vibration when
     * ringing off and on; it is written first, so a listener of the mode reads both.
     */
    public static void setRingerMode(Context context, int mode) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mode == RINGER_MODE_NORMAL_VIBRATE || mode == AudioManager.RINGER_MODE_NORMAL) {
            setVibrateWhenRinging(context, am, mode == RINGER_MODE_NORMAL_VIBRATE);
            mode = AudioManager.RINGER_MODE_NORMAL;
        }
        // Modes 0 and 1 go straight through and leave the vibrate-when-ringing setting as it was.
        am.setRingerMode(mode);
    }

    /**
     * Vibration when ringing is the "vibrate_when_ringing" setting from API 16, and AudioManager's
     * ringer vibrate setting before.
     */
    @SuppressWarnings("deprecation")
    private static boolean isVibrateWhenRinging(Context context, AudioManager am) {
        // A missing setting reads as 0, which counts as no vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return Settings.System.getInt(context.getContentResolver(),
                    VIBRATE_WHEN_RINGING, 0) == 1;
        }
        return am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)
                == AudioManager.VIBRATE_SETTING_ON;
    }

    /**
     * Writes vibration when ringing to the same place isVibrateWhenRinging reads it from on that
     * API level, so a value set here reads back unchanged.
     */
    @SuppressWarnings("deprecation")
    private static void setVibrateWhenRinging(Context context, AudioManager am, boolean vibrate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Settings.System.putInt(context.getContentResolver(),
                    VIBRATE_WHEN_RINGING, vibrate ? 1 : 0);
        } else {
            am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, vibrate
                    ? AudioManager.VIBRATE_SETTING_ON
                    : AudioManager.VIBRATE_SETTING_OFF);
        }
    }

    /**
     * The broadcast sent when the ringer mode changes.
     */
    public static IntentFilter createIntentFilter() {
        // Receivers registered with this filter also see the changes that setRingerMode makes.
        return new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
    }

    /**
     * Returns the stream aliasing of this device; stored is the value saved last time, which the
     * caller replaces when this differs.
     * <p>
     * The aliasing is read from platform facts rather than by trying volumes out, since setting
     * the ring volume also changes the ringer mode. A device that cannot make calls (the
     * framework's config_voice_capable) has music as its master stream. From API 16 the platform
     * ties the system volume to the ringer; notification follows the ringer while the
     * "notifications_use_ring_volume" setting is on, which it is by default. Every fact is read
     * again on each call, so a change of that setting or a platform update shows at once.
     */
    public static int actualizeAudioStreamsAliasing(Context context, int stored) {
        // Starts from 0 and sets one bit per fact. For example, a tablet on API 16 with the
        // setting on yields MASTER_MUSIC | ALIASED_SYSTEM | ALIASED_NOTIFICATION = 7, while a
        // phone below API 16 with the setting off yields 0.
        int aliasing = 0;
        if (!isVoiceCapable(context)) {
            aliasing |= MASTER_MUSIC;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            aliasing |= ALIASED_SYSTEM;
        }
        ContentResolver resolver = context.getContentResolver();
        // A missing setting defaults to 1, so notification counts as following the ringer.
        if (Settings.System.getInt(resolver, "notifications_use_ring_volume", 1) == 1) {
            aliasing |= ALIASED_NOTIFICATION;
        }
        // Clears the notification bit after it has been computed, so the notification stream
        // counts as controllable whatever the setting holds.
        if (Constants.SIMULATE_NOT_ALIASED_NOTIFICATION) {
            aliasing &= ~ALIASED_NOTIFICATION;
        }
        return aliasing;
    }

    /**
     * The framework's config_voice_capable, which is missing before API 11, where every device
     * counts as a phone.
     */
    private static boolean isVoiceCapable(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_voice_capable", "bool", "android");
        // getIdentifier returns 0 when no such resource exists, and that case is taken as voice
        // capable.
        return id == 0 || resources.getBoolean(id);
    }

    /**
     * Tests the ALIASED_NOTIFICATION bit of a value returned by actualizeAudioStreamsAliasing.
     */
    public static boolean isNotificationVolumeAliased(int aliasing) {
        return (aliasing & ALIASED_NOTIFICATION) != 0;
    }

    /**
     * Tests the ALIASED_SYSTEM bit of a value returned by actualizeAudioStreamsAliasing.
     */
    public static boolean isSystemVolumeAliased(int aliasing) {
        return (aliasing & ALIASED_SYSTEM) != 0;
    }

    /**
     * Returns STREAM_RING, or STREAM_MUSIC on a device that cannot make calls.
     */
    public static int getMasterStreamType(int aliasing) {
        return (aliasing & MASTER_MUSIC) != 0
                ? AudioManager.STREAM_MUSIC
                : AudioManager.STREAM_RING;
    }

    /**
     * A stream that follows another one has no volume of its own to control.
     */
    public static boolean isStreamControllable(int aliasing, int stream) {
        // Every stream other than notification and system, the master stream included, is always
        // controllable.
        switch (stream) {
        case AudioManager.STREAM_NOTIFICATION:
            return !isNotificationVolumeAliased(aliasing);
        case AudioManager.STREAM_SYSTEM:
            return !isSystemVolumeAliased(aliasing);
        default:
            return true;
        }
    }
}
