// Stand-in for Google Play services' com.google.android.gms.auth.api.phone.SmsRetrieverClient.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    /** Starting always succeeds; no SMS ever arrives, so the code is typed in by hand. */
    public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
        return Tasks.forResult(null);
    }
}
