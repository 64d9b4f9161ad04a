package com.melnotia.maimai.sing.api;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.sing.SingManager;
import com.melnotia.maimai.sing.bean.Jukebox;

/**
 * Observer of the queue requests: each answers with the whole Jukebox, which becomes the room's
 * queue in SingManager; a refused request shows the server's message.
 */
public class SingNetListener extends HttpResponseObserver<HttpResponse<Jukebox>> {

    @Override
    public void onSuccess(HttpResponse<Jukebox> response) {
        super.onSuccess(response);
        if (response.data != null) {
            SingManager.Companion.getInstance().setJukeBox(response.data, true);
        }
    }

    @Override
    public void onFailure(BaseException e) {
        super.onFailure(e);
        e.showServerMsg();
    }
}
