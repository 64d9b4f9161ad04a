package com.melnotia.maimai.account;

import static com.melnotia.maimai.account.Steps.loggedInAs;
import static com.melnotia.maimai.account.Steps.pickPhoto;
import static com.melnotia.maimai.account.Steps.waitFor;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.ObjectStorageEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.user.UserZoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Photo list: on their own profile the user adds a photo from the gallery; it is uploaded
 * through the OSS stand-in, added to the album on the server and shown, loaded back from storage,
 * when the card reloads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class PhotoListJobTest {

    @Test
    public void anAddedPhotoJoinsTheAlbum() throws Exception {
        State.User me = Backend.shared().state.createUser("ada");
        loggedInAs(me);
        UserZoneActivity zone = Robolectric.buildActivity(UserZoneActivity.class,
                new Intent().putExtra(UserZoneActivity.EXTRA_USER_ZONE_UID, me.uid)).setup().get();
        waitFor(() -> zone.findViewById(R.id.add_pic).isShown());

        zone.findViewById(R.id.add_pic).performClick();
        pickPhoto(zone, "album.png");

        RecyclerView photos = zone.findViewById(com.melnotia.kitolite.R.id.recycler_view);
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 1);
        // the photo the card shows is the file the OSS stand-in stored
        String url = ((com.melnotia.maimai.net.model.jce.UsrPhoto) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>)
                photos.getAdapter()).getItem(0)).sUrl;
        String stored = Backend.shared().state.feature(ObjectStorageEndpoints.Objects.class).byPath.keySet().stream()
                .filter(url::endsWith).findFirst().orElseThrow(() -> new AssertionError(url));
        // and the card loads it back from storage at that address
        waitFor(() -> Backend.shared().state.requests().contains("GET " + stored));
    }
}
