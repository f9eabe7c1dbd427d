package co.midalor.sdk.core;

import java.util.Collection;

/**
 * The SDK's users: see RaveUsers for the current user.
 */
public interface RaveUsersManager {
    interface RaveCurrentUserObserver {
        /**
         * @param changedKeys names of the current user's fields that changed, such as "raveId"
         */
        void userChanged(Collection<String> changedKeys);
    }
}
