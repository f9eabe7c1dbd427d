package co.midalor.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import co.midalor.sdk.core.RaveAppDataKeysManager;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.internal.core.RaveAppDataKeysManagerImpl;
import co.midalor.sdk.internal.dao.DaoMaster;
import co.midalor.sdk.internal.dao.DaoSession;

import java.util.UUID;

/**
 * The social SDK's entry point: settings, the local database, the current user and the managers.
 */
public class MidaLor {
    private static final String PREFERENCES = "co.midalor.sdk";
    private static final String DATABASE = "midalor.db";

    /**
     * Holds the SDK's managers.
     */
    public static class Manager {
        private final Mediator mediator;
        private final RaveAppDataKeysManager appDataKeysManager;

        Manager(Mediator mediator, RaveAppDataKeysManager appDataKeysManager) {
            this.mediator = mediator;
            this.appDataKeysManager = appDataKeysManager;
        }

        public Mediator getMediator() {
            return mediator;
        }

        public RaveAppDataKeysManager getAppDataKeysManager() {
            return appDataKeysManager;
        }
    }

    /**
     * Gives the managers the local database.
     */
    public static class Mediator {
        private final DaoSession daoSession;

        Mediator(DaoSession daoSession) {
            this.daoSession = daoSession;
        }

        public DaoSession getDaoSession() {
            return daoSession;
        }
    }

    private static Context appContext;
    private static Manager manager;

    /**
     * Loads the settings, opens the database, creates the managers and sets the current user: an
     * anonymous local one whose raveId is made on the first start and kept. Another call with the
     * same application does nothing.
     */
    public static synchronized void initialize(Context context) {
        Context application = context.getApplicationContext();
        if (application == appContext) {
            return;
        }
        RaveSettings.load(application);
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(application, DATABASE, null);
        Mediator mediator = new Mediator(new DaoMaster(helper.getWritableDatabase()).newSession());
        manager = new Manager(mediator, new RaveAppDataKeysManagerImpl(application));
        appContext = application;

        SharedPreferences preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String raveId = preferences.getString("raveId", null);
        if (raveId == null) {
            raveId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("raveId", raveId).commit();
        }
        RaveUsers.setCurrentUser(new RaveUsers.RaveUser(raveId));
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static boolean isOfflineMode() {
        return Boolean.parseBoolean(RaveSettings.get(RaveSettings.General.OfflineMode));
    }

    public static Manager getManager() {
        return manager;
    }

    public static RaveUsers.RaveUser getCurrentUser() {
        return RaveUsers.getCurrentUser();
    }
}
