/*
 * Builds an in-memory catalog of audio chapters by scanning the app's base directory on each
 * construction, then answers browse, lookup and skip queries from it. Each chapter file under a
 * title folder is probed for its duration and stored, with its Uri, in static maps shared by all
 * instances; the list of title names is kept per instance. Browsing the root yields one browsable
 * item per title, and browsing a title yields its playable chapters. Full metadata with album art
 * is built only on request, by getMetadata.
 */
package net.dravafen.papertrell.components.mediagallery.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

class MusicLibrary {

    /**
     * Static and keyed by title and file name, so chapters are ordered by title, then by name.
     */
    private static final TreeMap<String, MediaMetadataCompat> music = new TreeMap<>();

    private static final HashMap<String, Integer> albumRes = new HashMap<>();

    /**
     * Chapter Uris by media id, filled alongside music in createMediaMetadata.
     */
    private static final HashMap<String, Uri> musicUri = new HashMap<>();

    private Context mContext;

    /**
     * Title folder names in scan order; a name found under two title id folders is listed twice.
     */
    private ArrayList<String> availableTitles;

    public MusicLibrary(Context context) {
        mContext = context;
        createAudioBooksList();
    }

    public String getRoot() {
        return "papertrell";
    }

    public Uri getMusicUri(String mediaId) {
        return musicUri.containsKey(mediaId) ? musicUri.get(mediaId) : null;
    }

    private int getAlbumRes(String mediaId) {
        return albumRes.containsKey(mediaId) ? albumRes.get(mediaId) : 0;
    }

    public Bitmap getAlbumBitmap(Context ctx, String mediaId) {
        return BitmapFactory.decodeResource(ctx.getResources(), getAlbumRes(mediaId));
    }

    public List<MediaBrowserCompat.MediaItem> getMediaItems(String clickedId) {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
        // The root id is compared ignoring case, so any casing of it lists the titles.
        if (clickedId.equalsIgnoreCase(getRoot())) {
            for (String titleName : availableTitles) {
                result.add(generateDirsByTitle(titleName));
            }
        } else {
            for (MediaMetadataCompat metadata : music.values()) {
                // Only chapters whose title matches clickedId are added.
                if (clickedId.equalsIgnoreCase((String) metadata.getDescription().getTitle())) {
                    result.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(),
                            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                }
            }
        }
        return result;
    }

    private MediaBrowserCompat.MediaItem generateDirsByTitle(String titleName) {
        MediaDescriptionCompat.Builder mediaDesBuilder = new MediaDescriptionCompat.Builder();
        // The title name is both the media id and the title, so browsing this item passes the name
        // back as clickedId and matches the chapters' titles in getMediaItems.
        mediaDesBuilder.setMediaId(titleName);
        mediaDesBuilder.setTitle(titleName);
        return new MediaBrowserCompat.MediaItem(mediaDesBuilder.build(),
                MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    public String getPreviousSong(String currentMediaId) {
        // lowerKey gives the chapter just before the current one in key order; from the first
        // chapter this stays on the first instead of wrapping, and on an empty map firstKey throws
        // NoSuchElementException.
        String prevMediaId = music.lowerKey(currentMediaId);
        if (prevMediaId == null) {
            prevMediaId = music.firstKey();
        }
        return prevMediaId;
    }

    public String getNextSong(String currentMediaId) {
        // After the last key this wraps to the first, so with keys Book/a.mp3 and Book/b.mp3, next
        // from b gives a; keys compare as strings, so ch10.mp3 sorts before ch2.mp3.
        String nextMediaId = music.higherKey(currentMediaId);
        if (nextMediaId == null) {
            nextMediaId = music.firstKey();
        }
        return nextMediaId;
    }

    public MediaMetadataCompat getMetadata(Context ctx, String mediaId) {
        // mediaId must be a key that the scan put into music, because the copy below reads every
        // value from this entry.
        MediaMetadataCompat metadataWithoutBitmap = music.get(mediaId);
        Bitmap albumArt = getAlbumBitmap(ctx, mediaId);

        // Since MediaMetadataCompat is immutable, we need to create a copy to set the album art.
        // We don't set it initially on all items so that they don't take unnecessary memory.
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        for (String key :
                new String[]{
                        MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                        MediaMetadataCompat.METADATA_KEY_ALBUM,
                        MediaMetadataCompat.METADATA_KEY_ARTIST,
                        MediaMetadataCompat.METADATA_KEY_GENRE,
                        MediaMetadataCompat.METADATA_KEY_TITLE
                }) {
            builder.putString(key, metadataWithoutBitmap.getString(key));
        }
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                metadataWithoutBitmap.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
        builder.putString(MediaMetadataCompat.METADATA_KEY_COMPILATION, metadataWithoutBitmap.getString(MediaMetadataCompat.METADATA_KEY_COMPILATION));
        return builder.build();
    }

    private void createAudioBooksList() {
        // The base directory comes from the shared constant when it is set, otherwise from the
        // saved preference (empty if absent); the preference value is written back into the
        // constant for later calls.
        if (TextUtils.isEmpty(PapyrusConst.PAPYRUS_BASE_DIRECTORY)) {
            PapyrusConst.PAPYRUS_BASE_DIRECTORY = mContext.getSharedPreferences("ma10InstanceId", Context.MODE_PRIVATE).getString("baseDirectory", "");
        }

        File appData = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY);
        try {
            // Assigned before any scanning, so it is non-null even when the scan fails, though it
            // may then hold only the titles found so far.
            availableTitles = new ArrayList<>();
            if (appData != null && appData.listFiles().length > 0) {
                for (File titleIdDir : appData.listFiles()) {
                    if (!titleIdDir.isDirectory()) continue;
                    String titleId = titleIdDir.getName();
                    String titleMedia = "/UserData/Media/";

                    // The expected layout is base/titleId/UserData/Media/titleName/chapter file; a
                    // title id folder without that Media path gives null here and is skipped.
                    File[] titleNameDirs = new File(appData, "/" + titleId + titleMedia).listFiles();
                    if (titleNameDirs == null) continue;
                    for (File titleNameDir : titleNameDirs) {
                        if (titleNameDir.isDirectory()) {
                            String titleName = titleNameDir.getName();
                            availableTitles.add(titleName);
                            for (File chapterAudioFile : titleNameDir.listFiles()) {
                                if (chapterAudioFile.isFile()) {
                                    String chapter = chapterAudioFile.getName();
                                    // The title and chapter file name make the media id and the key
                                    // in both static maps; the file name alone is the artist.
                                    createMediaMetadata(titleName + "/" + chapter, titleName, chapter, "", "", 0, 0, 0, "", false, Uri.parse(chapterAudioFile.getPath()));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the whole scan here, including one rethrown from
            // createMediaMetadata for a single file; chapters stored before it stay in the maps.
            e.printStackTrace();
        }
    }

    private void createMediaMetadata(String mediaId, String title, String artist, String album, String genre, long duration,
                                     int musicResId, int albumArtResId, String albumArtResName, boolean isFromMediaId, Uri uri) {
        try {
            // The retriever opens the file only to read its duration in milliseconds.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(new AudioBrowserService(), uri);
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A file that reports no duration makes parseLong throw, and the throwable returns to
            // the scan unchanged through sneakyThrow.
            long millSecond = Long.parseLong(durationStr);
            mmr.release();

            // A chapter with the same title and file name as an earlier one replaces that entry,
            // since the key is the same; scanned chapters pass false, so their COMPILATION value
            // is "1".
            music.put(mediaId, new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, millSecond)
                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadataCompat.METADATA_KEY_COMPILATION, isFromMediaId ? "0" : "1")
                    .build());
            musicUri.put(mediaId, uri);
        } catch (Throwable t) {
            // Written as throw so the compiler sees the method end here; sneakyThrow itself throws
            // the original throwable.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing at run time and checked throwables pass through
        // without a throws clause.
        throw (T) thrown;
    }
}
