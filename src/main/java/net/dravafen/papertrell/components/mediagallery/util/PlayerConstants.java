/*
 * Holds the audio player's state in public static fields that the screens, the service and the
 * notification read and write directly. There is no locking or notification of changes; each user
 * reads the current values when it needs them. The Handler fields let one part post messages to
 * another once they have been assigned.
 */
package net.dravafen.papertrell.components.mediagallery.util;

import android.os.Handler;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.ContentData;

/**
 * Shared state of the audio player (MG03, SongService, SongServiceManager and their controls). All
 * fields are static, so every screen and the service see the same values.
 */
public class PlayerConstants {

    /** Tracks of the open album, in list order; SONG_NUMBER indexes it. */
    public static ArrayList<ContentData> SONGS_ALBUM_LIST = new ArrayList<ContentData>();

    /** The list the controls step through; MG03 points it at SONGS_ALBUM_LIST before playing. */
    public static ArrayList<ContentData> SONGS_LIST = new ArrayList<ContentData>();

    /**
     * Index of the current track in the list being played.
     */
    public static int SONG_NUMBER = 0;

    /**
     * The track now loaded, or null before any track is chosen.
     */
    public static ContentData CURRENT_SONG = null;

    /**
     * SONG_PLAYING and SONG_PAUSED are kept as separate flags, and both start as "not playing".
     */
    public static boolean SONG_PLAYING = false;

    public static boolean SONG_PAUSED = true;

    /** Set when the user paused, so regaining audio focus does not resume by itself. */
    public static boolean MANUALLY_PAUSED = false;

    /**
     * Tells the screens whether the playback service is up.
     */
    public static boolean SERVICE_RUNNING = false;

    /**
     * When true, the player may go on to the next track.
     */
    public static boolean CONTINUOUS_PLAY = true;

    /** 1x is kept as 0.99f; the screens show it as 1x. */
    public static float CURRENT_PLAYBACK_SPEED = 0.99f;

    /** Skip distances in milliseconds. */
    public static int forwardTime = 30000;

    /**
     * Also in milliseconds, like forwardTime; for example, 30000 is a 30-second step back.
     */
    public static int backwardTime = 30000;

    /** Sleep timer length and start, in milliseconds; a length of 0 means no timer. */
    public static long SLEEP_TIMER_TIME = 0L;

    /**
     * The timer ends at SLEEP_TIMER_START_TIME plus SLEEP_TIMER_TIME; for example, a start of T
     * and a length of 900000 ends at T plus 15 minutes.
     */
    public static long SLEEP_TIMER_START_TIME = 0L;

    /** Table of the per-book database that keeps the last played track and position. */
    public static String MG03_LAST_PLAYED = "MG03_LastPlayed";

    /** Book content folder and the user folder of the current book, both ending in "/". */
    public static String SDCARDPath = "";

    public static String SDCARDPathUser = "";

    /** Folder of the downloaded media of the open album. */
    public static String BOOK_MEDIA_DIR = "";

    /**
     * Id of the book whose audio is loaded; empty when none is.
     */
    public static String CURRENTLY_PLAYING_BOOK_ID = "";

    /**
     * These handlers are null until assigned, so posting to them needs a null check.
     */
    public static Handler SONG_CHANGE_HANDLER;

    public static Handler PLAY_PAUSE_HANDLER;

    public static Handler FORWARD_BACKWARD_HANDLER;

    public static Handler PLAYBACK_SPEED_HANDLER;
}
