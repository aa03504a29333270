package com.brabevel.core.management;

import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.util.JniAccess;

/**
 * <p>API for the current user session</p>
 */
public interface UserManager extends Advertiser<UserManager.Listener> {

    /**
     * The current session, or null before one has been made.
     */
    UserSession getCurrentUserSession();

    interface Listener extends PTRListener {
        /**
         * Native code calls these by name; keep names and parameter types as they are.
         */
        @JniAccess
        void onUserManagerUserSessionUpdated(UserSession userSession);

        @JniAccess
        void onUserManagerPreferredLanguageUpdated(String preferredLanguage);
    }
}
