/*
 * Public helpers for the ludo requests: each assembles its endpoint's body and runs the reply
 * through ResponseTransformer.responseTransformer(). createGame takes its room from
 * RoomManagerUtils.getRoomId(). join, start, exit, kick, close and cancelAuto read the game id
 * from LudoManager.session().info() at call time, so the session must already hold the current
 * game's info before any of them is called. getGameInfo and the three square queries need no
 * session. The service comes from the LudoRetrofitManager singleton, which is created on first
 * use.
 */
package com.melnotia.maimai.ludo.api;

import com.melnotia.maimai.ludo.bean.LudoHotInfo;
import com.melnotia.maimai.ludo.bean.LudoInfo;
import com.melnotia.maimai.ludo.bean.LudoRankInfo;
import com.melnotia.maimai.ludo.bean.LudoStarInfo;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.ResponseTransformer;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.ludo.LudoManager;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LudoRequests {

    /**
     * Public constants 1 to 3 that no method in this class reads; getGameInfo forwards whatever
     * source it is given.
     */
    public static final int SOURCE_FIRST = 1;
    public static final int SOURCE_SECOND = 2;
    public static final int SOURCE_THIRD = 3;

    /**
     * Fetched anew on each call, and the first call creates the singleton.
     */
    private static LudoApiService apiService(){
        return LudoRetrofitManager.getInstance().getApiService();
    }

    /**
     * 获取游戏信息
     */
    public static Observable<HttpResponse<LudoInfo>> getGameInfo(long gameId, int source){
        return apiService().getGameInfo(gameId, source).compose(ResponseTransformer.responseTransformer());
    }

    /**
     *  创建游戏
     * @param gold 底金
     * @param seats 默认座位
     */
    public static Observable<HttpResponse<LudoInfo>> createGame(int gold, List<Integer> seats){
        Map<String,Object> map = new HashMap<>();
        // The room id is read here rather than passed in, so the game is created for whichever
        // room RoomManagerUtils reports at this moment.
        map.put("roomId",RoomManagerUtils.getRoomId());
        map.put("gold",gold);
        // seats goes into the body as the caller's list, with no check on its size or values.
        map.put("seats",seats);
        return apiService().create(map).compose(ResponseTransformer.responseTransformer());
    }

    /***
     * 加入游戏
     */
    public static Observable<HttpResponse<LudoInfo>> joinGame(int camp){
        Map<String,Object> map = new HashMap<>();
        map.put("camp",camp);
        // gameId is read at call time, so the join targets the game the session holds right now,
        // not one chosen by the caller.
        map.put("gameId", LudoManager.session().info().gameId);
        return apiService().join(map).compose(ResponseTransformer.responseTransformer());
    }


    /**
     * 开始游戏
     */
    public static Observable<HttpResponse<LudoInfo>> startGame(){
        Map<String,Object> map = new HashMap<>();
        map.put("gameId", LudoManager.session().info().gameId);
        return apiService().start(map).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 退出
     */
    public static Observable<HttpResponse<LudoInfo>> exitGame(){
        Map<String,Object> map = new HashMap<>();
        map.put("gameId", LudoManager.session().info().gameId);
        return apiService().exit(map).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 踢出
     * @param uid 需要被踢出的用户
     */
    public static Observable<HttpResponse<LudoInfo>> kickPlayer(long uid){
        Map<String,Object> map = new HashMap<>();
        map.put("gameId", LudoManager.session().info().gameId);
        // uid selects the player to remove, while the session's gameId selects the game.
        map.put("uid",uid);
        return apiService().kick(map).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 关闭
     */
    public static Observable<HttpResponse<LudoInfo>> closeGame(){
        Map<String,Object> map = new HashMap<>();
        map.put("gameId", LudoManager.session().info().gameId);
        return apiService().close(map).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 取消托管
     */
    public static Observable<HttpResponse<LudoInfo>> cancelAuto(){
        Map<String,Object> map = new HashMap<>();
        map.put("gameId", LudoManager.session().info().gameId);
        return apiService().cancelAuto(map).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 广场火热
     */
    public static Observable<HttpResponse<LudoHotInfo>> getHotSquare(){
        // The square queries take no arguments and do not touch the session.
        return apiService().getHotSquare().compose(ResponseTransformer.responseTransformer());
    }


    /**
     * 广场排行榜
     */
    public static Observable<HttpResponse<LudoRankInfo>> getDailyRank(){
        return apiService().getDailyRank().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 广场明星
     */
    public static Observable<HttpResponse<LudoStarInfo>> getStarSquare(){
        return apiService().getStarSquare().compose(ResponseTransformer.responseTransformer());
    }

}
