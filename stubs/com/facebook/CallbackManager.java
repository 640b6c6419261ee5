package com.facebook;

import android.content.Intent;

/**
 * Stand-in for Facebook's callback manager. The stand-in's login and share dialog answer their
 * callbacks at once, so no activity result is left for it to route.
 */
public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
