package com.brivolix.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.network.SyncQueue;

/**
 * Keeps data that lives outside SettingData, each kind in its own key of one Preferences file.
 * A storage is made once by its factory and shared; changes meant for the server mark the sync
 * queue.
 */
public class ExDataManager {
    private static final String PREFERENCES_NAME = "galaxy_attack_ex_data";
    private static ExDataManager instance;

    private final ObjectMap<Class<?>, Storage.StorageFactory<?>> factories = new ObjectMap<>();
    private final ObjectMap<Class<?>, Object> storages = new ObjectMap<>();
    private final ExDataContext context = new ExDataContext();

    private ExDataManager() {
        factories.put(VIPManager.ExDataStorage.class, new VIPManager.ExDataStorage.Factory());
    }

    public static ExDataManager getInstance() {
        if (instance == null) {
            instance = new ExDataManager();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T getStorage(Class<T> type) {
        Object storage = storages.get(type);
        if (storage == null) {
            Storage.StorageFactory<?> factory = factories.get(type);
            if (factory == null) {
                throw new IllegalArgumentException("no ex data storage for " + type.getName());
            }
            storage = factory.create(Gdx.app.getPreferences(PREFERENCES_NAME), context);
            storages.put(type, storage);
        }
        return (T) storage;
    }

    /** What a storage may use of the manager. */
    public static class ExDataContext {
        public Json getJson() {
            return GalaxyAttackGame.getJson();
        }

        /** A value the server keeps has changed, so the next sync sends it. */
        public void onRemoteDataChanged(String tag) {
            Gdx.app.log("ExDataManager", "remote data changed: " + tag);
            SyncQueue.changeOther();
        }
    }

    /** A storage whose server part (R) can be read for a sync and overwritten by a sync. */
    public interface Storage<R> {
        R getData();

        void overwrite(R remoteData);

        interface StorageFactory<S> {
            S create(Preferences preferences, ExDataContext exDataContext);
        }
    }
}
