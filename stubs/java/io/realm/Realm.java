// Stand-in for Realm, written from its callers (DatabaseHelper): a small in-process object store.
// Objects are kept per configuration name (and files dir) and written after each commit as one JSON
// file per class in the app's files dir, so they are read back after a restart.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Instances here are not tied to a thread, and they stay usable after close(). Realm itself throws
 * IllegalStateException when an instance is used on another thread or once it is closed. It also
 * counts open instances and closes its file when the last one is closed.
 */
public class Realm {

    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();
    /** One background thread, so async transactions commit in the order they were started. */
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "realm-async");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static volatile File filesDir;

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        String path = new File(filesDir, configuration.name).getAbsolutePath();
        synchronized (STORES) {
            Store store = STORES.get(path);
            if (store == null) {
                store = new Store(filesDir, configuration.name);
                STORES.put(path, store);
            }
            return new Realm(store);
        }
    }

    /** Starts a query over the stored objects of a class. */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(store, clazz);
    }

    /** Creates or updates (by "id") one object per element of a JSON array. */
    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> clazz, String json) {
        try {
            // Bad JSON gives IllegalArgumentException here, while Realm throws RealmException. The
            // call also works outside a transaction, where Realm throws IllegalStateException; the
            // rows are then written at the next commit.
            store.put(clazz, new JSONArray(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Runs the body on this thread, then commits. */
    public void executeTransaction(Transaction transaction) {
        Set<Class<?>> changed;
        synchronized (store) {
            // If the body throws, its changes stay in memory and remain marked as changed, so the
            // next commit writes them. Realm instead cancels the transaction and discards the
            // changes.
            transaction.execute(this);
            changed = store.commit();
        }
        store.notifyResults(changed);
    }

    /** Runs the body on a background thread and calls back on the main looper. */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                       final Transaction.OnError onError) {
        // The callbacks always go to the main looper here, and nothing is returned. Realm delivers
        // them on the looper of the thread that started the transaction and returns a
        // RealmAsyncTask that can cancel it.
        final Handler handler = new Handler(Looper.getMainLooper());
        ASYNC.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new Realm(store).executeTransaction(transaction);
                } catch (final Throwable error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onError.onError(error);
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess.onSuccess();
                    }
                });
            }
        });
    }

    /** The stores are shared per configuration and hold no open files, so there is nothing to release. */
    public void close() {
    }

    /** The instance fields of a model class, by name. */
    static Map<String, Field> fields(Class<?> clazz) {
        Map<String, Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            for (Field field : clazz.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    /** Reads a String field of a model object. */
    static String get(Object object, String name) {
        Field field = fields(object.getClass()).get(name);
        if (field == null) {
            throw new IllegalArgumentException("No field " + name + " in " + object.getClass().getName());
        }
        try {
            return (String) field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The objects of one configuration, the live results over them, and their files. */
    static final class Store {
        private final File dir;
        private final String name;
        private final Map<Class<?>, LinkedHashMap<String, RealmObject>> tables = new HashMap<>();
        private final Set<Class<?>> dirty = new HashSet<>();
        private final List<WeakReference<RealmResults<?>>> results = new ArrayList<>();

        Store(File dir, String name) {
            this.dir = dir;
            this.name = name;
        }

        private File file(Class<?> clazz) {
            return new File(dir, name + "." + clazz.getSimpleName() + ".json");
        }

        /** The objects of a class by id, read from its file on first use. */
        synchronized LinkedHashMap<String, RealmObject> table(Class<?> clazz) {
            LinkedHashMap<String, RealmObject> table = tables.get(clazz);
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(clazz, table);
                File file = file(clazz);
                if (file.exists()) {
                    try {
                        put(clazz, new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
                    } catch (IOException | JSONException e) {
                        throw new IllegalStateException("Cannot read " + file, e);
                    }
                    dirty.remove(clazz);
                }
            }
            return table;
        }

        synchronized void put(Class<?> clazz, JSONArray rows) throws JSONException {
            LinkedHashMap<String, RealmObject> table = table(clazz);
            Map<String, Field> fields = fields(clazz);
            try {
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    String id = row.isNull("id") ? null : row.getString("id");
                    RealmObject object = table.get(id);
                    if (object == null) {
                        object = (RealmObject) clazz.getDeclaredConstructor().newInstance();
                        object.store = this;
                        table.put(id, object);
                    }
                    Iterator<String> keys = row.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Field field = fields.get(key);
                        if (field != null) {
                            field.set(object, row.isNull(key) ? null : row.getString(key));
                        }
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            dirty.add(clazz);
        }

        synchronized void remove(RealmObject object) {
            table(object.getClass()).values().remove(object);
            dirty.add(object.getClass());
        }

        /** Writes the changed classes to their files and returns them. */
        synchronized Set<Class<?>> commit() {
            Set<Class<?>> changed = new HashSet<>(dirty);
            try {
                for (Class<?> clazz : changed) {
                    JSONArray rows = new JSONArray();
                    for (RealmObject object : tables.get(clazz).values()) {
                        JSONObject row = new JSONObject();
                        for (Field field : fields(clazz).values()) {
                            Object value = field.get(object);
                            row.put(field.getName(), value == null ? JSONObject.NULL : value);
                        }
                        rows.put(row);
                    }
                    Files.write(file(clazz).toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException | JSONException | IllegalAccessException e) {
                throw new IllegalStateException("Cannot write " + name, e);
            }
            dirty.clear();
            return changed;
        }

        synchronized void track(RealmResults<?> result) {
            results.add(new WeakReference<RealmResults<?>>(result));
        }

        /** Reruns the live results over the changed classes on the main looper. */
        void notifyResults(final Set<Class<?>> changed) {
            if (changed.isEmpty()) {
                return;
            }
            // Results are refreshed on the main looper whichever thread committed, and right away
            // when the commit ran there. Realm updates each RealmResults on the looper of the
            // thread that created it.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                refreshResults(changed);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refreshResults(changed);
                    }
                });
            }
        }

        private void refreshResults(Set<Class<?>> changed) {
            List<RealmResults<?>> live = new ArrayList<>();
            synchronized (this) {
                Iterator<WeakReference<RealmResults<?>>> iterator = results.iterator();
                while (iterator.hasNext()) {
                    RealmResults<?> result = iterator.next().get();
                    if (result == null) {
                        iterator.remove();
                    } else if (changed.contains(result.query.clazz)) {
                        live.add(result);
                    }
                }
            }
            for (RealmResults<?> result : live) {
                result.refresh();
            }
        }
    }
}
