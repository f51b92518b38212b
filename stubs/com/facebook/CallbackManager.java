// Stand-in for the Facebook SDK's com.facebook.CallbackManager; a(int, int, Intent) is
// onActivityResult under its obfuscated name. The stand-in opens no Facebook screens, so no result
// is ever its own.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
