/*
 * Keeps an encrypted local Realm catalog of albums, artists, songs, productions and radios in step
 * with server JSON. Save methods upsert JSON arrays by primary key and record a caller-supplied
 * status string in preferences once the import succeeds, and deleteItems removes rows listed as
 * typed delete markers. The constructor initialises Realm, builds one shared encrypted
 * configuration and opens a long-lived instance used by every delete, query and lookup, while each
 * save method opens and closes its own instance from the same configuration. Query methods keep
 * rows whose status is "1", attach the caller's change listener to the live results and pass them
 * straight to the callback, so the listener fires when later imports or deletions change those
 * rows.
 */
package com.dalnolia.database;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.dalnolia.manager.PreferenceManager;
import com.dalnolia.model.Album;
import com.dalnolia.model.Artist;
import com.dalnolia.model.Production;
import com.dalnolia.model.Radio;
import com.dalnolia.model.Song;
import com.dalnolia.utility.RealmKeyStore;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper {

    /**
     * Opened once in the constructor and not closed in this class; all deletes, queries and
     * lookups run on it, so they must be called on the thread that built the helper, since Realm
     * instances are confined to their thread.
     */
    public Realm realm;

    private Context context;
    private RealmKeyStore keyProvider;
    /**
     * Static, so each new DatabaseHelper overwrites it for every other instance; the save methods
     * read it through getRealmConfig when they open their own instances.
     */
    private static RealmConfiguration realmConfig;
    private static final String TAG = DatabaseHelper.class.getName();

    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    /**
     * File name given to the configuration builder; a different name opens a separate, empty
     * database file.
     */
    private String databaseName = "catalog.db";

    /**
     * Realm.init must run before the builder is used, and the key from RealmKeyStore must match
     * the one the existing catalog file was encrypted with, or opening the instance fails.
     */
    public DatabaseHelper(Context context) {

        this.context = context;
        this.keyProvider = new RealmKeyStore(this.context);

        if (this.keyProvider != null) {
            //  set up Realm and open the instance
            Realm.init(context);
            realmConfig = new RealmConfiguration.Builder().name(databaseName).encryptionKey(this.keyProvider.getRealmKey()).build();
            realm = Realm.getInstance(getRealmConfig());
        }

    }

    public RealmConfiguration getRealmConfig() {
        return realmConfig;
    }

    /**
     * Builds a fresh helper on every call rather than returning a shared one, so each call re-runs
     * Realm.init, rebuilds the static configuration and opens another Realm instance.
     */
    public static DatabaseHelper getInstance(Context context) {
        return new DatabaseHelper(context);
    }

    /**
     * Each callback interface receives the live results synchronously, inside the query method
     * that built them, after the change listener is already attached.
     */
    public interface AlbumCallback {
        void onResult(RealmResults<Album> albumList);
    }

    public interface SingerCallback {
        void onResult(RealmResults<Artist> singerList);
    }

    public interface MusicCallback {
        void onResult(RealmResults<Song> songList);
    }

    public interface ProductionCallback {
        void onResult(RealmResults<Production> productionList);
    }

    public interface RadioCallback {
        void onResult(RealmResults<Radio> radioList);
    }

    /**
     * Upserts albums on a Realm background thread: createOrUpdateAllFromJson replaces rows whose
     * primary key matches and leaves rows missing from the array untouched. The status preference
     * is written only from onSuccess, so a failed import keeps the previous status marker.
     */
    public void saveAlbums(final JSONArray albums, final String status) {
        // A separate instance is opened so it can be closed in whichever callback runs; Realm
        // delivers those callbacks on this thread, which needs a Looper for async transactions.
        final Realm realm = Realm.getInstance(getRealmConfig());

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The array is serialised back to JSON text, which Realm maps onto Album's fields
                // by name.
                realm.createOrUpdateAllFromJson(Album.class, albums.toString());
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                realm.where(Album.class).findAll();
                PreferenceManager.savePreference(context, "status_update_albums", status);
                // Each path closes the instance opened at the start of the method, keeping opens
                // and closes paired.
                realm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                realm.close();
            }
        });
    }

    /**
     * Same asynchronous upsert as saveAlbums, for songs, recording the status under
     * "status_update_music".
     */
    public void saveMusic(final JSONArray musicArray, final String status) {
        final Realm realm = Realm.getInstance(getRealmConfig());

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.createOrUpdateAllFromJson(Song.class, musicArray.toString());
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                PreferenceManager.savePreference(context, "status_update_music", status);
                realm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                realm.close();
            }
        });
    }

    /**
     * Same asynchronous upsert as saveAlbums, for productions, recording the status under
     * "status_update_production".
     */
    public void saveProductions(final JSONArray productions, final String status) {
        final Realm realm = Realm.getInstance(getRealmConfig());

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.createOrUpdateAllFromJson(Production.class, productions.toString());
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                realm.where(Production.class).findAll();
                PreferenceManager.savePreference(context, "status_update_production", status);
                realm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                realm.close();
            }
        });
    }

    /**
     * Unlike the album, song and production imports, this runs synchronously and blocks the
     * calling thread until the transaction commits. If the import throws, executeTransaction
     * cancels it and the exception propagates, so the status line is never reached.
     */
    public void saveSingers(final JSONArray singers, final String status) {
        final Realm realm = Realm.getInstance(getRealmConfig());

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.createOrUpdateAllFromJson(Artist.class, singers.toString());
            }
        });

        // Runs once executeTransaction returns, with no success callback, so the status is written on
        // this path directly.
        realm.where(Artist.class).findAll();
        PreferenceManager.savePreference(context, "status_update_singer", status);
        realm.close();
    }

    /**
     * Synchronous radio import with the same flow as saveSingers, recording the status under
     * "status_update_radio".
     */
    public void saveRadios(final JSONArray radios, final String status) {
        final Realm realm = Realm.getInstance(getRealmConfig());

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.createOrUpdateAllFromJson(Radio.class, radios.toString());
            }
        });

        realm.where(Radio.class).findAll();
        PreferenceManager.savePreference(context, "status_update_radio", status);
        realm.close();
    }

    /**
     * Runs on the shared instance in one write transaction, which the delete helpers need because
     * deleteFromRealm only works inside one. Each entry must carry all five keys as strings; a
     * missing key stops the loop, but deletions already made still commit because execute returns
     * normally.
     */
    public void deleteItems(final JSONArray deletedItems, final String status) {
        // A one-element array lets the anonymous transaction write a flag the outer method reads;
        // this works because executeTransaction runs the block before returning.
        final int[] result = {1};
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for(int i = 0; i < deletedItems.length(); i++) {
                    try {
                        JSONObject entry = deletedItems.getJSONObject(i);

                        String musicId = entry.getString("music_id");
                        String albumsId = entry.getString("albums_id");
                        String productionId = entry.getString("production_id");
                        String singerId = entry.getString("singer_id");

                        String statusDelete = entry.getString("status_delete");

                        // Only the id matching the status_delete code is used: "1" song, "2"
                        // album, "3" singer, "4" production. For example
                        // {"status_delete":"2","albums_id":"15",...} deletes only album "15". An
                        // empty id or any other code skips the entry.
                        if("1".equals(statusDelete) && musicId.length() > 0)
                            deleteMusic(musicId);

                        if("2".equals(statusDelete) && albumsId.length() > 0)
                            deleteAlbum(albumsId);

                        if("3".equals(statusDelete) && singerId.length() > 0)
                            deleteSinger(singerId);

                        if("4".equals(statusDelete) && productionId.length() > 0)
                            deleteProduction(productionId);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        result[0] = -1;
                        break;
                    }
                }
            }
        });

        // Only a fully parsed list records the status, so a malformed list leaves the previous
        // delete status in place.
        if(result[0] != -1)
            PreferenceManager.savePreference(context, "status_update_delete", status);
    }

    /**
     * Must run inside a write transaction, as deleteItems provides. first() throws on an empty
     * result, and that exception is swallowed with any other, so an unknown id, or a call outside
     * a transaction, deletes nothing.
     */
    public void deleteMusic(String id) {
        try {
            Song music = realm.where(Song.class).equalTo("id", id).findAll().first();
            if (music != null) {
                music.deleteFromRealm();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same lookup-and-delete pattern as deleteMusic, for albums.
     */
    public void deleteAlbum(String id) {
        try {
            Album album = realm.where(Album.class).equalTo("id", id).findAll().first();
            if (album != null) {
                album.deleteFromRealm();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same lookup-and-delete pattern as deleteMusic, for artists.
     */
    public void deleteSinger(String id) {
        try {
            Artist singer = realm.where(Artist.class).equalTo("id", id).findAll().first();
            if (singer != null) {
                singer.deleteFromRealm();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same lookup-and-delete pattern as deleteMusic, for productions.
     */
    public void deleteProduction(String id) {
        try {
            Production production = realm.where(Production.class).equalTo("id", id).findAll().first();
            if (production != null) {
                production.deleteFromRealm();
            }
        } catch (Exception e) {

        }
    }

    /**
     * sort returns a new live result set, and the listener is attached to that sorted set; callers
     * remove it themselves, since this class never does.
     */
    public void queryAlbums(final RealmChangeListener<RealmResults<Album>> changeListener, AlbumCallback callback) {
        final RealmResults<Album> albums = realm.where(Album.class)
                .equalTo("status", "1").findAll()
                .sort("post_date", Sort.DESCENDING);

        albums.addChangeListener(changeListener);
        callback.onResult(albums);
    }

    /**
     * Only rows with isNew "1" and status "1", newest post_date first.
     */
    public void queryNewAlbums(final RealmChangeListener<RealmResults<Album>> changeListener, AlbumCallback callback) {
        final RealmResults<Album> albums = realm.where(Album.class)
                .equalTo("isNew", "1").equalTo("status", "1").findAll()
                .sort("post_date", Sort.DESCENDING);

        albums.addChangeListener(changeListener);
        callback.onResult(albums);
    }

    /**
     * Keeps isNew "0" only, so artists marked new are left out here and returned by
     * queryNewSingers instead; the results are unsorted.
     */
    public void querySingers(final RealmChangeListener<RealmResults<Artist>> changeListener, SingerCallback callback) {
        final RealmResults<Artist> singers = realm.where(Artist.class)
                .equalTo("isNew", "0").equalTo("status", "1").findAll();

        singers.addChangeListener(changeListener);
        callback.onResult(singers);
    }

    public void queryNewSingers(final RealmChangeListener<RealmResults<Artist>> changeListener, SingerCallback callback) {
        final RealmResults<Artist> singers = realm.where(Artist.class)
                .equalTo("isNew", "1").equalTo("status", "1").findAll();

        singers.addChangeListener(changeListener);
        callback.onResult(singers);
    }

    /**
     * order picks the id direction: true gives descending, false ascending; a null Boolean throws
     * NullPointerException when unboxed.
     */
    public void queryRadios(Boolean order, final RealmChangeListener<RealmResults<Radio>> changeListener, RadioCallback callback) {
        RealmResults<Radio> radios;
        if(order) {
            radios = realm.where(Radio.class)
                    .equalTo("status", "1").findAll()
                    .sort("id", Sort.DESCENDING);
        } else {
            radios = realm.where(Radio.class)
                    .equalTo("status", "1").findAll()
                    .sort("id", Sort.ASCENDING);
        }

        radios.addChangeListener(changeListener);
        callback.onResult(radios);
    }

    /**
     * Same ordering switch as queryRadios, applied to active productions.
     */
    public void queryProductions(Boolean order, final RealmChangeListener<RealmResults<Production>> changeListener, ProductionCallback callback) {
        RealmResults<Production> productions;
        if(order) {
            productions = realm.where(Production.class)
                    .equalTo("status", "1").findAll()
                    .sort("id", Sort.DESCENDING);
        } else {
            productions = realm.where(Production.class)
                    .equalTo("status", "1").findAll()
                    .sort("id", Sort.ASCENDING);
        }

        productions.addChangeListener(changeListener);
        callback.onResult(productions);
    }

    /**
     * Albums of one production, ordered by title_album descending rather than by date.
     */
    public void queryAlbumsByProduction(String productionId, final RealmChangeListener<RealmResults<Album>> changeListener,
                                        AlbumCallback callback) {
        final RealmResults<Album> albums = realm.where(Album.class).equalTo("production_id", productionId)
                .equalTo("status", "1").findAll()
                .sort("title_album", Sort.DESCENDING);

        albums.addChangeListener(changeListener);
        callback.onResult(albums);
    }

    /**
     * Exact match on metadata_id; the results are unsorted.
     */
    public void queryMusicByMetadata(String metadataId, final RealmChangeListener<RealmResults<Song>> changeListener,
                                     MusicCallback callback) {
        final RealmResults<Song> music = realm.where(Song.class)
                .equalTo("metadata_id", metadataId).equalTo("status", "1").findAll();

        music.addChangeListener(changeListener);
        callback.onResult(music);
    }

    /**
     * Exact match on singer_id; the results are unsorted.
     */
    public void queryMusicBySinger(String singerId, final RealmChangeListener<RealmResults<Song>> changeListener, MusicCallback callback) {
        final RealmResults<Song> music = realm.where(Song.class)
                .equalTo("singer_id", singerId).equalTo("status", "1").findAll();

        music.addChangeListener(changeListener);
        callback.onResult(music);
    }

    /**
     * position picks the scope: 0 searches production "47" only, 1 all active albums, and any
     * other value albums with isNew "1". For example, position 5 searches new albums. Titles match
     * case-insensitively, newest post_date first.
     */
    public void searchAlbums(String search, int position, final RealmChangeListener<RealmResults<Album>> changeListener, AlbumCallback callback) {
        if(position == 0) {
            //  search albums of production 47
            final RealmResults<Album> albums = realm.where(Album.class).equalTo("production_id", "47")
                    .contains("title_album", search, Case.INSENSITIVE)
                    .equalTo("status", "1").findAll()
                    .sort("post_date", Sort.DESCENDING);

            albums.addChangeListener(changeListener);
            callback.onResult(albums);
        } else if(position == 1) {
            //  search for all albums
            final RealmResults<Album> albums = realm.where(Album.class)
                    .equalTo("status", "1")
                    .contains("title_album", search, Case.INSENSITIVE).findAll()
                    .sort("post_date", Sort.DESCENDING);

            albums.addChangeListener(changeListener);
            callback.onResult(albums);
        } else {
            //  search for new albums
            final RealmResults<Album> albums = realm.where(Album.class)
                    .contains("title_album", search, Case.INSENSITIVE)
                    .equalTo("isNew", "1").equalTo("status", "1").findAll()
                    .sort("post_date", Sort.DESCENDING);

            albums.addChangeListener(changeListener);
            callback.onResult(albums);
        }

    }

    /**
     * isNew must match exactly, so passing "0" or "1" picks the same split as querySingers or
     * queryNewSingers, narrowed by a case-insensitive name match.
     */
    public void searchSingers(String isNew, String search, final RealmChangeListener<RealmResults<Artist>> changeListener, SingerCallback callback) {
        final RealmResults<Artist> singers = realm.where(Artist.class).equalTo("isNew", isNew)
                .contains("singer_name", search, Case.INSENSITIVE)
                .equalTo("status", "1").findAll();

        singers.addChangeListener(changeListener);
        callback.onResult(singers);
    }

    /**
     * Case-insensitive match on production_name; the results are unsorted.
     */
    public void searchProductions(String search, final RealmChangeListener<RealmResults<Production>> changeListener, ProductionCallback callback) {
        final RealmResults<Production> productions = realm.where(Production.class)
                .equalTo("status", "1")
                .contains("production_name", search, Case.INSENSITIVE).findAll();

        productions.addChangeListener(changeListener);
        callback.onResult(productions);
    }

    /**
     * Title match is case-insensitive and limited to the given production; unlike
     * queryAlbumsByProduction, the results are unsorted.
     */
    public void searchAlbumsByProduction(String search, String productionId, final RealmChangeListener<RealmResults<Album>> changeListener, AlbumCallback callback) {
        final RealmResults<Album> albums = realm.where(Album.class)
                .contains("title_album", search, Case.INSENSITIVE).equalTo("production_id", productionId)
                .equalTo("status", "1").findAll();

        albums.addChangeListener(changeListener);
        callback.onResult(albums);
    }

    /**
     * Case-insensitive match on name among active radios; the results are unsorted.
     */
    public void searchRadios(String search, final RealmChangeListener<RealmResults<Radio>> changeListener, RadioCallback callback) {
        final RealmResults<Radio> radios = realm.where(Radio.class)
                .equalTo("status", "1").contains("name", search, Case.INSENSITIVE)
                .findAll();

        radios.addChangeListener(changeListener);
        callback.onResult(radios);
    }

    /**
     * No Case argument, so Realm's default case-sensitive match applies: "love" will not find
     * "Love", unlike the other searches.
     */
    public void searchMusicByTitle(final String search, final RealmChangeListener<RealmResults<Song>> changeListener, MusicCallback callback) {
        final RealmResults<Song> songs = realm.where(Song.class).contains("music_title", search)
                .equalTo("status", "1")
                .findAll();

        songs.addChangeListener(changeListener);
        callback.onResult(songs);
    }

    /**
     * Returns the managed album when found; otherwise first() throws and a new unmanaged Album is
     * returned, so callers never get null but may get an object with empty fields.
     */
    public Album getAlbum(String id) {
        Album album;

        try {
            album = realm.where(Album.class).equalTo("id", id).findAll().first();
        } catch (Exception e) {
            album = new Album();
        }

        return album;
    }

    /**
     * Same fallback as getAlbum: a missing id yields a new unmanaged Artist instead of null.
     */
    public Artist getSinger(String id) {
        Artist singer;
        try {
            singer = realm.where(Artist.class).equalTo("id", id).findAll().first();
        } catch (Exception e) {
            singer = new Artist();
        }
        return singer;
    }

    /**
     * All active songs regardless of isNew, highest music_view first.
     */
    public void queryMostViewedMusic(final RealmChangeListener<RealmResults<Song>> changeListener, MusicCallback callback) {
        final RealmResults<Song> music = realm.where(Song.class)
                .equalTo("status", "1").findAll()
                .sort("music_view", Sort.DESCENDING);

        music.addChangeListener(changeListener);
        callback.onResult(music);
    }

    /**
     * Songs with isNew "0", newest post_date first; queryNewMusic and the flag queries cover the
     * values "1", "2" and "3".
     */
    public void queryMusic(final RealmChangeListener<RealmResults<Song>> changeListener, MusicCallback callback) {
        final RealmResults<Song> music = realm.where(Song.class)
                .equalTo("isNew", "0").equalTo("status", "1").findAll()
                .sort("post_date", Sort.DESCENDING);

        music.addChangeListener(changeListener);
        callback.onResult(music);
    }

    public void queryNewMusic(final RealmChangeListener<RealmResults<Song>> changeListener, MusicCallback callback) {
        final RealmResults<Song> music = realm.where(Song.class)
                .equalTo("isNew", "1").equalTo("status", "1").findAll()
                .sort("post_date", Sort.DESCENDING);

        music.addChangeListener(changeListener);
        callback.onResult(music);
    }

    /**
     * Active songs whose isNew equals "3", newest post_date first.
     */
    public void queryMusicNewFlag3(final RealmChangeListener<RealmResults<Song>> changeListener, MusicCallback callback) {
        final RealmResults<Song> music = realm.where(Song.class)
                .equalTo("isNew", "3").equalTo("status", "1").findAll()
                .sort("post_date", Sort.DESCENDING);

        music.addChangeListener(changeListener);
        callback.onResult(music);
    }

    /**
     * Active songs whose isNew equals "2", newest post_date first.
     */
    public void queryMusicNewFlag2(final RealmChangeListener<RealmResults<Song>> changeListener, MusicCallback callback) {
        final RealmResults<Song> music = realm.where(Song.class)
                .equalTo("isNew", "2").equalTo("status", "1").findAll()
                .sort("post_date", Sort.DESCENDING);

        music.addChangeListener(changeListener);
        callback.onResult(music);
    }

    /**
     * Active songs with is_request "1", newest post_date first.
     */
    public void queryRequestedMusic(final RealmChangeListener<RealmResults<Song>> changeListener, MusicCallback callback) {
        final RealmResults<Song> music = realm.where(Song.class).equalTo("is_request", "1")
                .equalTo("status", "1").findAll()
                .sort("post_date", Sort.DESCENDING);

        music.addChangeListener(changeListener);
        callback.onResult(music);
    }
}
