/*
 * Tracks which save keys the current user has for this application and keeps a local table in step
 * with the server's /me/application/save_keys endpoints. In offline mode the fetch methods read
 * the table directly. Otherwise they queue a request whose handler writes the server's answer into
 * the table and then calls the listener, and on a no-network error they fall back to the table.
 * Rows carry Selected, LastSelected, Rejected and Unresolved flags. updateStatus ties this
 * together: it fetches the state, selects the current user's raveId when nothing is stored, and
 * reports changes to a single state observer while skipping repeats; a change of the current
 * user's raveId runs it again.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAppDataKeysManager;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.dao.AppDataKey;
import co.midalor.sdk.internal.dao.AppDataKeyDao;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.ui.util.RaveUtils;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaveAppDataKeysManagerImpl extends RaveCoreSupport
        implements RaveAppDataKeysManager, RaveCoreAppDataKeys,
        RaveUsersManager.RaveCurrentUserObserver {

    private static final String TAG = "RaveAppDataKeysManager";

    /**
     * The one observer that notifyState and updateStatus report to; when it is null, updateStatus
     * completes at once without fetching anything.
     */
    private RaveAppDataKeysStateObserver stateObserver;

    /**
     * Values last sent to the observer, which notifyState compares against to skip repeats.
     */
    private String lastNotifiedSelectedKey;
    private List<String> lastNotifiedUnresolvdKeys;
    /**
     * While true, the next notification is sent even if its values equal the stored ones, so the
     * first state is always delivered, including one where both values are null.
     */
    private boolean ignoreLastObservedStateValues = true;

    public RaveAppDataKeysManagerImpl(Context appContext) {
        super(appContext);

        // Registers for current-user changes so that userChanged can refresh the state when the
        // raveId changes.
        RaveUsers.addCurrentUserObserver(this);
    }

    /**
     * Exceptions thrown by the listener are logged and swallowed, so a faulty callback cannot
     * break the response handler that invoked it; a null listener is skipped.
     */
    private void callSafely(String tag, AppDataKeyListListener listener,
            List<String> appDataKeys, RaveException exception) {
        if (listener != null) {
            try {
                listener.onComplete(appDataKeys, exception);
            } catch (Throwable e) {
                RaveLog.e(tag, "Error calling onComplete for listener "
                        + listener.getClass().getName(), e);
            }
        }
    }

    private void callSafely(String tag, AppDataKeyListener listener,
            String appDataKey, RaveException exception) {
        if (listener != null) {
            try {
                listener.onComplete(appDataKey, exception);
            } catch (Throwable e) {
                RaveLog.e(tag, "Error calling onComplete for listener "
                        + listener.getClass().getName(), e);
            }
        }
    }

    private void callSafely(String tag, RaveAppDataKeysStateListener listener,
            String selectedAppDataKey, List<String> rejectedKeys,
            List<String> unresolvdKeys, RaveException exception) {
        if (listener != null) {
            try {
                listener.onComplete(selectedAppDataKey, rejectedKeys,
                        unresolvdKeys, exception);
            } catch (Throwable e) {
                RaveLog.e(tag, "Error calling onComplete for listener "
                        + listener.getClass().getName(), e);
            }
        }
    }

    @Override
    public void deactivateKey(final String key,
            final RaveCompletionListener listener) {
        // The request is built only when both checks pass.
        if (validateNotNull("key", key, listener)
                && validateRaveId("key", key, listener)) {
            // The key goes straight into the path; for example, key abc becomes
            // /me/application/save_keys/abc.
            RaveServerGateway.RaveJsonObjectRequest request = getServerGateway()
                    .createJSONDELETERequest(
                            String.format("/me/application/save_keys/%s", key), null,
                            new RaveServerGateway.RaveServerJSONResponseHandler() {

                                @Override
                                public void onResponse(JSONObject response,
                                        RaveException exception) {
                                    // The local row is removed only after the server confirms. On
                                    // any error the table is left as it was and the listener gets
                                    // the exception.
                                    if (exception == null) {
                                        deleteKey(key);
                                    }
                                    callSafely(TAG, listener, exception);
                                }
                            });
            getServerGateway().queueRequest(request);
        }
    }

    /**
     * Removes every row with this key, whatever its flags.
     */
    private void deleteKey(String key) {
        if (key != null) {
            getDAO().queryBuilder()
                    .where(AppDataKeyDao.Properties.Key.eq(key)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    @Override
    public void fetchAvailable(final AppDataKeyListListener listener) {
        // In offline mode only the local table is read, so the listener always gets a list,
        // possibly empty, and a null exception.
        if (MidaLor.isOfflineMode()) {
            List<String> availableKeys = loadAllAvailableKeys();
            callSafely(TAG, listener, availableKeys, null);
        } else {
            RaveServerGateway.RaveJsonObjectRequest request = getServerGateway()
                    .createJSONGETRequest("/me/application/save_keys/available", null,
                            new RaveServerGateway.RaveServerJSONResponseHandler() {

                                @Override
                                public void onResponse(JSONObject response,
                                        RaveException exception) {
                                    if (exception != null) {
                                        // A lost network is not reported as a failure: the
                                        // listener gets the cached keys and a null exception.
                                        if (exception instanceof RaveNoNetworkException) {
                                            List<String> availableKeys = loadAllAvailableKeys();
                                            callSafely(TAG, listener,
                                                    availableKeys, null);
                                        } else {
                                            callSafely(TAG, listener, null,
                                                    exception);
                                        }
                                    } else {
                                        try {
                                            // A response without a uuids array throws
                                            // JSONException, which reaches the listener wrapped in
                                            // a RaveException, and the table is not touched.
                                            ArrayList<String> keys = toStringArrayList(response
                                                    .getJSONArray("uuids"));
                                            // The table is updated before the listener sees the
                                            // keys, so a read from inside the callback already
                                            // matches them.
                                            saveAllAvailableKeys(keys);
                                            callSafely(TAG, listener, keys,
                                                    null);
                                        } catch (JSONException e) {
                                            callSafely(TAG, listener, null,
                                                    new RaveException(e));
                                        }
                                    }
                                }
                            });
            getServerGateway().queueRequest(request);
        }
    }

    @Override
    public void fetchCurrentState(final RaveAppDataKeysStateListener listener) {
        // Offline lookups take the selection from the LastSelected flag, while the no-network
        // fallback below uses the Selected flag.
        if (MidaLor.isOfflineMode()) {
            String selectedAppDataKey = loadLastSelectedKey();
            List<String> rejectedKeys = loadRejectedKeys();
            List<String> unresolvedKeys = loadUnresolvedKeys();
            callSafely(TAG, listener, selectedAppDataKey, rejectedKeys,
                    unresolvedKeys, null);
        } else {
            RaveServerGateway.RaveJsonObjectRequest request = getServerGateway()
                    .createJSONGETRequest("/me/application/save_keys", null,
                            new RaveServerGateway.RaveServerJSONResponseHandler() {

                                @Override
                                public void onResponse(JSONObject response,
                                        RaveException exception) {
                                    if (exception != null) {
                                        if (exception instanceof RaveNoNetworkException) {
                                            String selectedAppDataKey = loadSelectedKey();
                                            List<String> rejectedKeys = loadRejectedKeys();
                                            List<String> unresolvedKeys = loadUnresolvedKeys();
                                            callSafely(TAG, listener,
                                                    selectedAppDataKey,
                                                    rejectedKeys,
                                                    unresolvedKeys, null);
                                        } else {
                                            callSafely(TAG, listener, null,
                                                    null, null, exception);
                                        }
                                    } else {
                                        try {
                                            String selectedAppDataKey = null;
                                            // A JSON null in selected becomes a Java null here and
                                            // is never passed to getString.
                                            if (!response.isNull("selected")) {
                                                selectedAppDataKey = response
                                                        .getString("selected");
                                            }
                                            // If either array is missing, JSONException skips the
                                            // save, so the table keeps its earlier state and the
                                            // listener gets the wrapped error.
                                            ArrayList<String> rejectedKeys = toStringArrayList(response
                                                    .getJSONArray("rejected"));
                                            ArrayList<String> unresolvedKeys = toStringArrayList(response
                                                    .getJSONArray("unresolved"));

                                            // The state is written before the callback, so the
                                            // listener and any later offline read see the same
                                            // values.
                                            saveAllUsedKeys(
                                                    selectedAppDataKey,
                                                    rejectedKeys,
                                                    unresolvedKeys);

                                            callSafely(TAG, listener,
                                                    selectedAppDataKey,
                                                    rejectedKeys,
                                                    unresolvedKeys, null);
                                        } catch (JSONException e) {
                                            callSafely(TAG, listener, null,
                                                    null, null,
                                                    new RaveException(e));
                                        }
                                    }
                                }
                            });
            getServerGateway().queueRequest(request);
        }
    }

    @Override
    public void fetchSelected(final AppDataKeyListener listener) {
        if (MidaLor.isOfflineMode()) {
            callSafely(TAG, listener, loadLastSelectedKey(), null);
        } else {
            // Reuses the full state fetch and passes on only the selected key together with its
            // exception.
            fetchCurrentState(new RaveAppDataKeysStateListener() {

                @Override
                public void onComplete(String selectedAppDataKey,
                        List<String> rejectedKeys,
                        List<String> unresolvdKeys, RaveException exception) {
                    if (exception instanceof RaveNoNetworkException) {
                        callSafely(TAG, listener, loadSelectedKey(), null);
                    } else {
                        callSafely(TAG, listener, selectedAppDataKey,
                                exception);
                    }
                }
            });
        }
    }

    @Override
    public void fetchUnresolved(final AppDataKeyListListener listener) {
        if (MidaLor.isOfflineMode()) {
            callSafely(TAG, listener, loadUnresolvedKeys(), null);
        } else {
            // Reuses the full state fetch and passes on only the unresolved list together with its
            // exception.
            fetchCurrentState(new RaveAppDataKeysStateListener() {

                @Override
                public void onComplete(String selectedAppDataKey,
                        List<String> rejectedKeys,
                        List<String> unresolvdKeys, RaveException exception) {
                    if (exception instanceof RaveNoNetworkException) {
                        callSafely(TAG, listener, loadUnresolvedKeys(), null);
                    } else {
                        callSafely(TAG, listener, unresolvdKeys, exception);
                    }
                }
            });
        }
    }

    /**
     * Looked up through the MidaLor manager on every call rather than held in a field.
     */
    private AppDataKeyDao getDAO() {
        return MidaLor.getManager().getMediator().getDaoSession()
                .getAppDataKeyDao();
    }

    @Override
    public String getLastSelectedKey() {
        // Answers from the local table only, with no request sent.
        return loadLastSelectedKey();
    }

    private ArrayList<String> loadAllAvailableKeys() {
        List<AppDataKey> allKeys = getDAO().queryBuilder().build().list();
        ArrayList<String> result = new ArrayList<String>();
        // No rows gives an empty list, never null.
        if (allKeys != null && allKeys.size() > 0) {
            for (AppDataKey key : allKeys) {
                result.add(key.getKey());
            }
        }
        return result;
    }

    private String loadLastSelectedKey() {
        // limit(1) means that when several rows carry LastSelected, only the first one the query
        // returns is used.
        List<AppDataKey> selectedKeys = getDAO().queryBuilder()
                .where(AppDataKeyDao.Properties.LastSelected.eq(true)).limit(1)
                .build().list();
        if (selectedKeys != null && selectedKeys.size() > 0) {
            return selectedKeys.get(0).getKey();
        }
        // Null when no row is flagged.
        return null;
    }

    private ArrayList<String> loadRejectedKeys() {
        List<AppDataKey> rejectedKeys = getDAO().queryBuilder()
                .where(AppDataKeyDao.Properties.Rejected.eq(true)).build()
                .list();
        ArrayList<String> result = new ArrayList<String>();
        if (rejectedKeys != null && rejectedKeys.size() > 0) {
            for (AppDataKey key : rejectedKeys) {
                result.add(key.getKey());
            }
        }
        return result;
    }

    private String loadSelectedKey() {
        // Same as loadLastSelectedKey, but reads the Selected flag that saveAllUsedKeys and
        // saveSelectedKey set.
        List<AppDataKey> selectedKeys = getDAO().queryBuilder()
                .where(AppDataKeyDao.Properties.Selected.eq(true)).limit(1)
                .build().list();
        if (selectedKeys != null && selectedKeys.size() > 0) {
            return selectedKeys.get(0).getKey();
        }
        return null;
    }

    private ArrayList<String> loadUnresolvedKeys() {
        List<AppDataKey> unresolvedKeys = getDAO().queryBuilder()
                .where(AppDataKeyDao.Properties.Unresolved.eq(true)).build()
                .list();
        ArrayList<String> result = new ArrayList<String>();
        if (unresolvedKeys != null && unresolvedKeys.size() > 0) {
            for (AppDataKey key : unresolvedKeys) {
                result.add(key.getKey());
            }
        }
        return result;
    }

    private void notifyState(String selectedAppDataKey, List<String> unresolvdKeys) {
        // Example: with the flag false and ("k1", []) sent last, a second ("k1", []) is skipped
        // while ("k2", []) goes out and becomes the new last value.
        if (ignoreLastObservedStateValues
                || !RaveUtils.equals(selectedAppDataKey,
                        lastNotifiedSelectedKey)
                || !RaveUtils.equals(unresolvdKeys, lastNotifiedUnresolvdKeys)) {
            lastNotifiedSelectedKey = selectedAppDataKey;
            lastNotifiedUnresolvdKeys = unresolvdKeys;
            ignoreLastObservedStateValues = false;
            // Called only from inside updateStatus callbacks, and updateStatus starts a fetch only
            // while an observer is set.
            stateObserver.appDataKeyStateChanged(selectedAppDataKey,
                    unresolvdKeys);
        }
    }

    private void saveAllAvailableKeys(ArrayList<String> keys) {
        // Reconciles the table with the server's list. Example: rows a (Selected) and b, with
        // server keys [a, c], end as b deleted, a kept with its flags, and c inserted with no
        // flags.
        if (keys != null) {
            // drop stored keys the server no longer reports
            getDAO().queryBuilder()
                    .where(AppDataKeyDao.Properties.Key.notIn(keys))
                    .buildDelete().executeDeleteWithoutDetachingEntities();

            List<AppDataKey> allSavedKeys = getDAO().queryBuilder().build()
                    .list();

            // A set of stored keys avoids a query for each incoming key when deciding what to
            // insert.
            HashSet<String> allSavedKeysSet = new HashSet<String>();
            for (AppDataKey savedKey : allSavedKeys) {
                allSavedKeysSet.add(savedKey.getKey());
            }
            for (String key : keys) {
                if (!allSavedKeysSet.contains(key)) {
                    // New rows carry only the key, so they count as available but not selected,
                    // rejected or unresolved.
                    AppDataKey savedKey = new AppDataKey();
                    savedKey.setKey(key);
                    getDAO().insert(savedKey);
                }
            }
        }
    }

    private void saveAllUsedKeys(String selectedKey,
            ArrayList<String> rejectedKeys, ArrayList<String> unresolvedKeys) {
        // clear the stored state before writing the server's
        getDAO().queryBuilder()
                .where(AppDataKeyDao.Properties.Selected.eq(true)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        getDAO().queryBuilder()
                .where(AppDataKeyDao.Properties.Rejected.eq(true)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        getDAO().queryBuilder()
                .where(AppDataKeyDao.Properties.Unresolved.eq(true))
                .buildDelete().executeDeleteWithoutDetachingEntities();

        ArrayList<String> allKeys = new ArrayList<String>();
        allKeys.add(selectedKey);
        allKeys.addAll(rejectedKeys);
        allKeys.addAll(unresolvedKeys);

        getDAO().queryBuilder()
                .where(AppDataKeyDao.Properties.Key.in(allKeys)).buildDelete()
                .executeDeleteWithoutDetachingEntities();

        // Old LastSelected rows are cleared only when the server reports a selection, so when it
        // reports none the last known selection stays available for offline lookups.
        if (selectedKey != null) {

            getDAO().queryBuilder()
                    .where(AppDataKeyDao.Properties.LastSelected.eq(true))
                    .buildDelete().executeDeleteWithoutDetachingEntities();

            AppDataKey key = new AppDataKey();
            key.setKey(selectedKey);
            key.setSelected(true);
            key.setLastSelected(true);
            getDAO().insert(key);
        }

        if (rejectedKeys != null) {
            for (String rejectedKey : rejectedKeys) {
                // Rejected and unresolved rows never get LastSelected, so they never feed
                // getLastSelectedKey.
                AppDataKey key = new AppDataKey();
                key.setKey(rejectedKey);
                key.setRejected(true);
                getDAO().insert(key);
            }
        }

        if (unresolvedKeys != null) {
            for (String unresolvedKey : unresolvedKeys) {
                AppDataKey key = new AppDataKey();
                key.setKey(unresolvedKey);
                key.setUnresolved(true);
                getDAO().insert(key);
            }
        }
    }

    /**
     * Any existing row for this key is replaced by a fresh Selected row; rows selected before lose
     * their Selected and LastSelected flags.
     */
    private void saveSelectedKey(String selectedKey) {
        if (selectedKey != null) {
            // Deleting this key's row first means the insert below cannot leave two rows for the
            // same key.
            getDAO().queryBuilder()
                    .where(AppDataKeyDao.Properties.Key.eq(selectedKey))
                    .buildDelete().executeDeleteWithoutDetachingEntities();

            // Other selected rows are demoted, not deleted, so they stay available with their
            // other flags.
            List<AppDataKey> previousSelected = getDAO().queryBuilder()
                    .where(AppDataKeyDao.Properties.Selected.eq(true)).build()
                    .list();
            if (previousSelected != null) {
                for (AppDataKey key : previousSelected) {
                    key.setSelected(false);
                    key.setLastSelected(false);
                    getDAO().update(key);
                }
            }

            AppDataKey key = new AppDataKey();
            key.setKey(selectedKey);
            key.setSelected(true);
            // An empty key still gets Selected but not LastSelected, so loadLastSelectedKey never
            // returns an empty string from this path.
            if (key.getKey().length() > 0) {
                key.setLastSelected(true);
            }

            getDAO().insert(key);
        }
    }

    @Override
    public void selectKey(final String key,
            final RaveCompletionListener listener) {
        // The request is built only when both checks pass.
        if (validateNotNull("key", key, listener)
                && validateRaveId("key", key, listener)) {
            JSONObject payload = new JSONObject();
            try {
                // The body {"selected": true} is sent with a PUT to the key's path.
                payload.put("selected", true);
            } catch (JSONException e) {
                callSafely(TAG, listener, new RaveException(e));
                // Stops here so that no request is queued after the listener has been given the
                // error.
                return;
            }

            RaveServerGateway.RaveJsonObjectRequest request = getServerGateway()
                    .createJSONPUTRequest(
                            String.format("/me/application/save_keys/%s", key),
                            payload,
                            new RaveServerGateway.RaveServerJSONResponseHandler() {

                                @Override
                                public void onResponse(JSONObject response,
                                        RaveException exception) {
                                    if (exception == null) {
                                        // The local selection changes only once the server accepts
                                        // it.
                                        saveSelectedKey(key);
                                    }
                                    callSafely(TAG, listener, exception);
                                }
                            });
            getServerGateway().queueRequest(request);
        }
    }

    @Override
    public void setStateObserver(
            RaveAppDataKeysStateObserver observerOrNull) {
        // Replacing the observer does not reset the last notified values or the ignore flag, so a
        // new observer may not hear a state equal to the one last sent.
        if (observerOrNull != stateObserver) {
            stateObserver = observerOrNull;
        }
        // Setting a non-null observer once MidaLor is initialized starts an immediate refresh with
        // no listener; clearing it does nothing more.
        if (observerOrNull != null && MidaLor.isInitialized()) {
            updateStatus(null);
        }
    }

    /**
     * Converts a JSONArray to ArrayList<String>
     */
    protected ArrayList<String> toStringArrayList(JSONArray arr)
            throws JSONException {
        ArrayList<String> result = new ArrayList<String>();
        // The array order is kept, so a position in the list matches a position in the response.
        for (int i = 0; i < arr.length(); i++) {
            result.add(arr.getString(i));
        }
        return result;
    }

    @Override
    public void updateStatus(final RaveCompletionListener listener) {
        // Without an observer no fetch is made and the listener is told success at once.
        if (stateObserver != null) {
            fetchCurrentState(new RaveAppDataKeysStateListener() {

                @Override
                public void onComplete(String selectedAppDataKey,
                        List<String> rejectedKeys,
                        List<String> unresolvdKeys, RaveException exception) {
                    if (exception != null) {
                        callSafely(TAG, listener, exception);
                    } else {
                        // An empty state means no selection, no rejected and no unresolved keys.
                        // The lists cannot be null here because, with a null exception,
                        // fetchCurrentState passes lists built by the load methods or by
                        // toStringArrayList.
                        if (RaveUtils.isNullOrEmpty(selectedAppDataKey)
                                && rejectedKeys.isEmpty()
                                && unresolvdKeys.isEmpty()) {
                            // nothing stored yet: select the current user's id
                            final String defId = MidaLor.getCurrentUser()
                                    .getRaveId();
                            // The current user's raveId becomes the default key; the observer
                            // hears about it only after selectKey finishes.
                            selectKey(defId, new RaveCompletionListener() {
                                @Override
                                public void onComplete(
                                        RaveException selectKeyException) {
                                    callSafely(TAG, listener, selectKeyException);
                                    // If the very first attempt has no network, the observer is
                                    // told once about (null, []) so that it gets some state, and
                                    // the flag is cleared so later calls go through the comparison
                                    // in notifyState.
                                    if (ignoreLastObservedStateValues
                                            && selectKeyException instanceof RaveNoNetworkException) {
                                        ignoreLastObservedStateValues = false;
                                        stateObserver
                                                .appDataKeyStateChanged(null,
                                                        new ArrayList<String>());
                                    } else if (selectKeyException == null) {
                                        // On success the new selection goes through notifyState,
                                        // which skips it if it equals what was last sent.
                                        notifyState(defId,
                                                new ArrayList<String>());
                                    }
                                }
                            });

                        } else {
                            // The exception is null here, so this reports success.
                            callSafely(TAG, listener, exception);
                            // A state holding only rejected keys leads to no notification.
                            if (selectedAppDataKey != null
                                    || !RaveUtils
                                            .isNullOrEmpty(unresolvdKeys)) {
                                notifyState(selectedAppDataKey, unresolvdKeys);
                            }
                        }
                    }
                }
            });
        } else {
            callSafely(TAG, listener, null);
        }
    }

    @Override
    public void userChanged(Collection<String> keys) {
        // Only a change that includes raveId starts a refresh; for example, a change of only
        // displayName does nothing.
        if (keys.contains("raveId")) {
            updateStatus(null);
        }
    }
}
