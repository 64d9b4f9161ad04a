// Stand-in for Google Play services auth: only the members this app calls.
// The hint picker is an activity the device does not have; its result, if a test delivers one,
// carries a Credential under "com.google.android.gms.credentials.Credential".
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class CredentialsApi {

    private static final String ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.PICKER";

    public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
        Intent intent = new Intent(ACTION_HINT_PICKER);
        intent.putExtra("phoneNumberIdentifierSupported", request.isPhoneNumberIdentifierSupported());
        return PendingIntent.getActivity(client.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
