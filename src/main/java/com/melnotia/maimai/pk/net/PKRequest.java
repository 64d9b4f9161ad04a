package com.melnotia.maimai.pk.net;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.GameInfoWrapper;

import io.reactivex.uff9euff9e;

import java.util.Map;

import retrofit2.u2bc.u1d54;
import retrofit2.u2bc.u2bb_2;
import retrofit2.u2bc.u2c6;
import retrofit2.u2bc.u2ce;
import retrofit2.u2bc.u640;

/**
 * PK room endpoints. Every method asks for JSON and yields an HttpResponse inside uff9euff9e.
 * PKRequests builds the parameter maps.
 */
public interface PKRequest {

    /**
     * The legacy list sends page and size as "page" and "size". pklistV2 sends the same pair on
     * the v2 path.
     */
    @u2c6(ʻ = "/room/game/pk/list/v2")
    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    uff9euff9e<HttpResponse<GameInfoWrapper>> pklist(@u1d54(ʻ = "page") int page, @u1d54(ʻ = "size") int size);

    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    @u640(ʻ = "/room/game/pk/start")
    uff9euff9e<HttpResponse<GameInfo>> startPk(@u2bb_2 Map<String, String> params);

    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    @u640(ʻ = "/room/game/pk/accept")
    uff9euff9e<HttpResponse<GameInfo>> acceptPk(@u2bb_2 Map<String, String> params);

    // v2

    @u2c6(ʻ = "/room/game/pk/v2/list")
    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    uff9euff9e<HttpResponse<GameInfoWrapper>> pklistV2(@u1d54(ʻ = "page") int page, @u1d54(ʻ = "size") int size);

    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    @u640(ʻ = "/room/game/pk/v2/create")
    uff9euff9e<HttpResponse<GameInfo>> startPkV2(@u2bb_2 Map<String, String> params);

    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    @u640(ʻ = "/room/game/pk/v2/accept")
    uff9euff9e<HttpResponse<GameInfo>> acceptPkV2(@u2bb_2 Map<String, String> params);

    /**
     * The map needs only "gameId".
     */
    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    @u640(ʻ = "/room/game/pk/v2/start")
    uff9euff9e<HttpResponse<GameInfo>> playPkV2(@u2bb_2 Map<String, String> params); // 直接开始

    /**
     * The map carries "gameId" and "targetId".
     */
    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    @u640(ʻ = "/room/game/pk/v2/leave")
    uff9euff9e<HttpResponse<GameInfo>> playLeaveV2(@u2bb_2 Map<String, String> params); // 逃离
}
