/*
 * Holds the current user in a static field, along with a list of observers. setCurrentUser swaps
 * the user and tells every registered observer when the raveId changes. Registering an observer
 * and copying the list both take the class lock. Observers are called on the copy, outside the
 * lock.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.ui.util.RaveUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The current user and the observers of its changes.
 */
public class RaveUsers {
    public static class RaveUser {
        private final String raveId;

        public RaveUser(String raveId) {
            this.raveId = raveId;
        }

        public String getRaveId() {
            return raveId;
        }
    }

    /**
     * Guarded by the class lock. addCurrentUserObserver skips an observer that is already equal to
     * one in the list, so none is told twice.
     */
    private static final List<RaveUsersManager.RaveCurrentUserObserver> observers = new ArrayList<RaveUsersManager.RaveCurrentUserObserver>();
    private static RaveUser currentUser;

    public static synchronized void addCurrentUserObserver(RaveUsersManager.RaveCurrentUserObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static RaveUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Observers are told "raveId" when the new user's raveId differs from the previous one's.
     */
    public static void setCurrentUser(RaveUser user) {
        String previous = currentUser == null ? null : currentUser.getRaveId();
        currentUser = user;
        // Ids are compared rather than objects, so a new RaveUser with the same raveId notifies no
        // one. The first user after null always notifies. A null user throws here, after
        // currentUser has already been set.
        if (!RaveUtils.equals(previous, user.getRaveId())) {
            List<RaveUsersManager.RaveCurrentUserObserver> copy;
            synchronized (RaveUsers.class) {
                // Copying under the lock lets an observer register others while it is being
                // notified. Those new observers miss this change.
                copy = new ArrayList<RaveUsersManager.RaveCurrentUserObserver>(observers);
            }
            for (RaveUsersManager.RaveCurrentUserObserver observer : copy) {
                observer.userChanged(Collections.singletonList("raveId"));
            }
        }
    }
}
