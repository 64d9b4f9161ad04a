/*
 * Builds every request by looking up an ApiService through RetrofitManager.getInstance, with
 * either UrlConfig.UrlStrings.apiUrl, an empty base string or one fixed certificate host as the
 * key. Most methods are thin pass-throughs: read calls hand their arguments straight to the
 * service, while write calls first pack them into a HashMap whose keys must match the server's
 * field names exactly. A few methods read static fields of AppState or RoomManagerUtils when they
 * build the request. getRoomInfo, getEnterRoomInfo and userProfile also reset AppState's location
 * fields, so the order in which those requests are built decides which one carries the source.
 * getGiftConfig2, getGiftConfigBrief2 and getChatSession skip ResponseTransformer and hand back
 * the service result as it is.
 */
package com.melnotia.maimai.net.http;

import android.net.Uri;

import com.melnotia.maimai.net.http.broadcat.BroadcastData;
import com.melnotia.maimai.net.http.broadcat.BroadcastInfo;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.net.http.recharge.FirstRecharge;
import com.melnotia.maimai.net.model.AppConfig;
import com.melnotia.maimai.net.model.CertConfig;
import com.melnotia.maimai.net.model.CommonConfig;
import com.melnotia.maimai.net.model.DanmakuItemData;
import com.melnotia.maimai.net.model.EnterRoomConfig;
import com.melnotia.maimai.net.model.Equip;
import com.melnotia.maimai.net.model.EquipConfig;
import com.melnotia.maimai.net.model.EquipStoreInfo;
import com.melnotia.maimai.net.model.EventResult;
import com.melnotia.maimai.net.model.GiftConfig;
import com.melnotia.maimai.net.model.GiftConfigBrief;
import com.melnotia.maimai.net.model.GiftCountList;
import com.melnotia.maimai.net.model.GiftDetails;
import com.melnotia.maimai.net.model.IconConfig;
import com.melnotia.maimai.net.model.LuckyGiftBean;
import com.melnotia.maimai.net.model.Music;
import com.melnotia.maimai.net.model.NewUserRewordItem;
import com.melnotia.maimai.net.model.NewUserRewordResult;
import com.melnotia.maimai.net.model.RelationshipDetails;
import com.melnotia.maimai.net.model.RoomHistoryMsgItem;
import com.melnotia.maimai.net.model.RoomRankThree;
import com.melnotia.maimai.net.model.RoomRecommend;
import com.melnotia.maimai.net.model.SilentBean;
import com.melnotia.maimai.net.model.StoreConfig;
import com.melnotia.maimai.net.model.UserConfig;
import com.melnotia.maimai.net.model.WalletInfo;
import com.melnotia.maimai.net.model.act.PopupActItem;
import com.melnotia.maimai.net.model.banner.PageBannerEntry;
import com.melnotia.maimai.net.model.bj.ActivityRank;
import com.melnotia.maimai.net.model.bj.BaijiaBet;
import com.melnotia.maimai.net.model.bj.BaijiaConfig;
import com.melnotia.maimai.net.model.bj.BaijiaInfo;
import com.melnotia.maimai.net.model.bj.BaijiaRecord;
import com.melnotia.maimai.net.model.faq.FaqCategory;
import com.melnotia.maimai.net.model.faq.FaqChatItem;
import com.melnotia.maimai.net.model.gd.FireScoreIntro;
import com.melnotia.maimai.net.model.gd.GoldLotteryInfo;
import com.melnotia.maimai.net.model.gd.JackpotLog;
import com.melnotia.maimai.net.model.gd.LotteryJackpot;
import com.melnotia.maimai.net.model.gd.LotteryRank;
import com.melnotia.maimai.net.model.gd.LotteryRewardInfo;
import com.melnotia.maimai.net.model.gd.LotteryRewardLog;
import com.melnotia.maimai.net.model.gd.LotteryScoreIntro;
import com.melnotia.maimai.net.model.home.ExploreGameAlive;
import com.melnotia.maimai.net.model.home.ExploreGameConfig;
import com.melnotia.maimai.net.model.home.ExploreLuckyWheelConfig;
import com.melnotia.maimai.net.model.home.HomeCountry;
import com.melnotia.maimai.net.model.home.HomeGuideRecommend;
import com.melnotia.maimai.net.model.home.HomeRoomListEntry;
import com.melnotia.maimai.net.model.home.HomeTopRecBean;
import com.melnotia.maimai.net.model.im.ChatMember;
import com.melnotia.maimai.net.model.im.ChatMessage;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeRsp;
import com.melnotia.maimai.net.model.jce.CreateRoomRsp;
import com.melnotia.maimai.net.model.jce.EditPhotoListRsp;
import com.melnotia.maimai.net.model.jce.EditRelaListRsp;
import com.melnotia.maimai.net.model.jce.EditRoomDescRsp;
import com.melnotia.maimai.net.model.jce.FoodShareDetail;
import com.melnotia.maimai.net.model.jce.GameIPKWinNotify;
import com.melnotia.maimai.net.model.jce.GetAppUpInfoRsp;
import com.melnotia.maimai.net.model.jce.GetGameSingleRandRsp;
import com.melnotia.maimai.net.model.jce.GetInRoomRelaListRsp;
import com.melnotia.maimai.net.model.jce.GetRelaInfoRsp;
import com.melnotia.maimai.net.model.jce.GetRelaListRsp;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;
import com.melnotia.maimai.net.model.jce.GetRoomLockRsp;
import com.melnotia.maimai.net.model.jce.GetRoomUsersRsp;
import com.melnotia.maimai.net.model.jce.GetSubRoomListRsp;
import com.melnotia.maimai.net.model.jce.GetUserInfoRsp;
import com.melnotia.maimai.net.model.jce.GetUsrCardRsp;
import com.melnotia.maimai.net.model.jce.HostSkill;
import com.melnotia.maimai.net.model.jce.KickRoomUsrRsp;
import com.melnotia.maimai.net.model.jce.LoginGetUserRsp;
import com.melnotia.maimai.net.model.jce.MusicTimbreRsp;
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.PushFollowRsp;
import com.melnotia.maimai.net.model.jce.QueryBatchMUserRsp;
import com.melnotia.maimai.net.model.jce.ReenterRsp;
import com.melnotia.maimai.net.model.jce.RoomCardUserInfo;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.net.model.jce.SearchRoomRsp;
import com.melnotia.maimai.net.model.jce.SearchUsrRsp;
import com.melnotia.maimai.net.model.jce.SendMessageRsp;
import com.melnotia.maimai.net.model.jce.SendMultiGiftRsp;
import com.melnotia.maimai.net.model.jce.SetRoomSeatMusicRsp;
import com.melnotia.maimai.net.model.jce.SetRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.SetRoomUserMICRsp;
import com.melnotia.maimai.net.model.jce.SetRoomUserPMSNRsp;
import com.melnotia.maimai.net.model.jce.SimpleUserInfo;
import com.melnotia.maimai.net.model.jce.SwitchRoomLockRsp;
import com.melnotia.maimai.net.model.jce.SwitchSubRoomRsp;
import com.melnotia.maimai.net.model.jce.TaskNum;
import com.melnotia.maimai.net.model.jce.UpdateMUserInfoRsp;
import com.melnotia.maimai.net.model.jce.UpdateNewFanIdRsp;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.jce.UsrPhoto;
import com.melnotia.maimai.net.model.jce.ZoneGarage;
import com.melnotia.maimai.net.model.live.ActivityItem;
import com.melnotia.maimai.net.model.live.ActivityPublish;
import com.melnotia.maimai.net.model.live.HostIncome;
import com.melnotia.maimai.net.model.live.HostItem;
import com.melnotia.maimai.net.model.live.HostOrder;
import com.melnotia.maimai.net.model.live.HostPriceConfig;
import com.melnotia.maimai.net.model.pay.ExchangeGoldItem;
import com.melnotia.maimai.net.model.pay.ExchangeTicketItem;
import com.melnotia.maimai.net.model.pay.GoogleProdInfo;
import com.melnotia.maimai.net.model.pay.IncomDetailItem;
import com.melnotia.maimai.net.model.pay.PayOrder;
import com.melnotia.maimai.net.model.pay.PayResult;
import com.melnotia.maimai.net.model.pay.Payoneer;
import com.melnotia.maimai.net.model.pay.SilverInfo;
import com.melnotia.maimai.net.model.pay.WalletData;
import com.melnotia.maimai.net.model.pay.WalletDetailList;
import com.melnotia.maimai.net.model.pay.WalletIncome;
import com.melnotia.maimai.net.model.pay.WeekIncome;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.NewPk;
import com.melnotia.maimai.net.model.rank.RankingConfig;
import com.melnotia.maimai.net.model.room.ActivityConfig;
import com.melnotia.maimai.net.model.room.GoldenPackage;
import com.melnotia.maimai.net.model.room.KitoOnlineItem;
import com.melnotia.maimai.net.model.room.LuckyGiftData;
import com.melnotia.maimai.net.model.room.RandomPair;
import com.melnotia.maimai.net.model.room.RoomBannerEntry;
import com.melnotia.maimai.net.model.room.RoomChatStatus;
import com.melnotia.maimai.net.model.room.RoomConfig;
import com.melnotia.maimai.net.model.room.RoomGameConfig;
import com.melnotia.maimai.net.model.room.TotalRecharge;
import com.melnotia.maimai.net.model.setting.SettingConfig;
import com.melnotia.maimai.net.model.systemmsg.SystemMsg;
import com.melnotia.maimai.net.model.tabvoice.UserVoice;
import com.melnotia.maimai.net.model.tabvoice.VoiceCard;
import com.melnotia.maimai.net.model.task.TaskDaily;
import com.melnotia.maimai.net.model.task.TaskItem;
import com.melnotia.maimai.net.model.task.TaskSignReward;
import com.melnotia.maimai.net.model.video.NextVideoInfo;
import com.melnotia.maimai.net.model.video.VideoInfo;
import com.melnotia.maimai.net.model.video.YoutubeData;
import com.melnotia.maimai.net.model.video.YoutubeSearchData;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.ResponseTransformer;
import com.melnotia.maimai.utils.DeviceUtils;
import com.sahooz.library.Country;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Query;
import retrofit2.Call;

/**
 * Static entry points for the app's HTTP calls. Each method turns plain arguments into what
 * ApiService expects, usually a map whose keys are the wire names, and nearly always wraps the
 * result with ResponseTransformer.responseTransformer(). The class holds no state of its own apart
 * from the version prefix below. Per-request context comes either from the arguments or from
 * AppState, UserSession and RoomManagerUtils at the moment of the call.
 */
public class MaiMaiAgent {

    public static final String TAG = "MaiMaiAgent";

    /**
     * Evaluated once, when the class is initialised, by putting "v" in front of the string form of
     * DeviceUtils.sAppVersion. A later change to sAppVersion is not seen here. getCommonConfig
     * reads the field afresh for its "version" key, so the two values can differ if sAppVersion is
     * set after this class loads.
     */
    private static String vAndVersion="v"+DeviceUtils.sAppVersion;
    /**
     * Each call does the RetrofitManager lookup again for the given base URL. This class keeps no
     * ApiService reference of its own, so the base URL string passed in decides which instance
     * serves the request.
     */
    private static ApiService getRetrofitManager(String baseUrl){
        return RetrofitManager.getInstance(baseUrl).getApiService();
    }
    /**
     * Same lookup with an empty string as the key. Most methods below use this form, while the
     * wallet, gift, report, common-config and top-three calls near the top pass apiUrl explicitly.
     */
    private static ApiService getRetrofitManager(){
        return RetrofitManager.getInstance("").getApiService();
    }

    /**
     * 获取钱包金额
     */
    public static Observable<HttpResponse<WalletInfo>> getWallet() {
        Map<String, Object> vars = new HashMap<>();
        vars.put("userId", UserSession.getUid());

        // The base URL is read from UrlConfig.UrlStrings.apiUrl each time this runs, and the
        // service's getWallet is called with no arguments.
        return getRetrofitManager(UrlConfig.UrlStrings.apiUrl).getWallet().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取礼物列表
     */
    public static Observable<HttpResponse<GiftConfig>> getGiftConfig() {
        // Wrapped with ResponseTransformer, unlike getGiftConfig2 just below, which returns the
        // Call itself.
        return getRetrofitManager(UrlConfig.UrlStrings.apiUrl).getGiftConfig().compose(ResponseTransformer.responseTransformer());
    }

    public static Call<HttpResponse<GiftConfig>> getGiftConfig2() {
        // Returns the service result directly as a retrofit2 Call, without ResponseTransformer.
        // Callers get the raw call and must handle the HttpResponse themselves. The same applies
        // to getGiftConfigBrief2.
        return getRetrofitManager(UrlConfig.UrlStrings.apiUrl).getGiftConfig2();
    }

    public static Call<HttpResponse<GiftConfigBrief>> getGiftConfigBrief2() {
        return getRetrofitManager(UrlConfig.UrlStrings.apiUrl).getGiftConfigBrief2();
    }

    public static Observable<HttpResponse<GiftDetails>> getGiftDetailsByIds2(List<Long> ids) {

        Map<String, Object> vars = new HashMap<>();
        // The whole list is one value under "ids". An empty list still produces a request, and a
        // null list is stored as a null value, since HashMap accepts nulls.
        vars.put("ids", ids);
        return getRetrofitManager(UrlConfig.UrlStrings.apiUrl).getGiftDetailsByIds2(vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取系统前端配置
     */
    public static Observable<HttpResponse<AppConfig>> getAppConfig() {
        // Uses the empty-base-string service, unlike the gift and wallet calls above, which
        // resolve against apiUrl.
        return getRetrofitManager().getAppConfig().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<String>> appReportInfo(Map<String, Object> vars){
        // The caller's map goes to the service exactly as given. This method adds no keys and does
        // no checks, so the caller owns both the key names and the values.
        return getRetrofitManager(UrlConfig.UrlStrings.apiUrl).appReportInfo(vars).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<CommonConfig>> getCommonConfig() {

        Map<String, Object> vars = new HashMap<>();
        // "app" is always the literal android. The version is sent twice: once as the cached
        // "v"-prefixed first argument and once as the raw sAppVersion read now under "version".
        // For example, if sAppVersion is 7 at both moments, the service gets "v7" and 7.
        vars.put("app", "android");

        vars.put("version",DeviceUtils.sAppVersion);
        return getRetrofitManager(UrlConfig.UrlStrings.apiUrl).getCommonConfig(vAndVersion,vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 搜索音乐
     */
    public static Observable<HttpResponse<List<Music>>> searchMusic(int page, int pageSize, String title) {

        // page, pageSize and title pass straight through to the service. Nothing checks them here,
        // so zero, negative or null values reach the server unchanged.
        return getRetrofitManager().searchMusic(page, pageSize, title).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 上传音乐
     */
    @Deprecated()
    public static Observable<HttpResponse<String>> uploadMusic(Music music) {
        // Copies nine fields of the Music object into the map. music must be non-null, or the
        // first getter throws NullPointerException before any request is built.
        Map<String, Object> vars = new HashMap<>();
        vars.put("uploadUid", music.getUploadUid());
        vars.put("songId", music.getSongId());
        vars.put("songName", music.getSongName());
        vars.put("songAuth", music.getSongAuth());
        vars.put("songSize", music.getSongSize());
        vars.put("songPath", music.getSongPath());
        vars.put("songTime", music.getSongTime());
        vars.put("songSource", music.getSongSource());
        vars.put("coverPath", music.getCoverPath());
        // Marked deprecated. addMusic below builds the same nine-key map but posts it through the
        // service's addMusic instead of uploadMusic.
        return getRetrofitManager().uploadMusic(vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 我的音乐
     */
    public static Observable<HttpResponse<List<Music>>> getMyMusicList(int page, int pageSize) {
        // Paged listing of the user's own songs. page and pageSize go to the service's myMusic
        // unchanged.
        return getRetrofitManager().myMusic(page, pageSize).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 热门音乐
     */
    public static Observable<HttpResponse<List<Music>>> getHotMusicList(int page, int pageSize) {

        // Same paging contract as getMyMusicList, but served by the service's hotMusic.
        return getRetrofitManager().hotMusic(page, pageSize).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 添加音乐(单个)
     */
    public static Observable<HttpResponse<String>> addMusic(Music music) {
        // Same nine keys, in the same order, as uploadMusic. A field added to Music has to be
        // added in both places, or the two requests will diverge.
        Map<String, Object> vars = new HashMap<>();
        vars.put("uploadUid", music.getUploadUid());
        vars.put("songId", music.getSongId());
        vars.put("songName", music.getSongName());
        vars.put("songAuth", music.getSongAuth());
        vars.put("songSize", music.getSongSize());
        vars.put("songPath", music.getSongPath());
        vars.put("songTime", music.getSongTime());
        vars.put("songSource", music.getSongSource());
        vars.put("coverPath", music.getCoverPath());
        return getRetrofitManager().addMusic(vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 删除音乐(多个)
     */
    public static Observable<HttpResponse<String>> deleteMusic(int[] songIds) {
        Map<String, Object> vars = new HashMap<>();
        // The int array itself becomes the value under "ids", so the serializer sees an array, not
        // a list. An empty array still sends a request.
        vars.put("ids", songIds);
        return getRetrofitManager().deleteMusic(vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 用户配置信息
     */
    public static Observable<HttpResponse<UserConfig>> getUserConfig() {
        return getRetrofitManager().getUserConfig().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 修改通知用户配置信息
     *
     * @param matchPush 配对推送设置
     */
    public static Observable<HttpResponse<String>> updateMatchConfig(int matchPush) {
        Map<String, Object> vars = new HashMap<>();
        // Only matchPush is put in the map, so no other user-config field is part of this request.
        vars.put("matchPush", matchPush);
        return getRetrofitManager().updateMatchConfig(vars).compose(ResponseTransformer.responseTransformer());
    }
    /**
     * 更新音频播放模式
     */
    public static Observable<HttpResponse<String>> updateSoundConfig(String audioType) {
        Map<String, Object> vars = new HashMap<>();
        // Goes through the same updateMatchConfig service method as updateMatchConfig and
        // updateFollowJoinConfig. The only difference between the three requests is the single key
        // in the map, here audioType.
        vars.put("audioType", audioType);
        return getRetrofitManager().updateMatchConfig(vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 修改自动上麦
     */
    public static Observable<HttpResponse<String>> updateFollowJoinConfig(int followJoin) {

        Map<String, Object> vars = new HashMap<>();
        // Third user of the service's updateMatchConfig. Its map carries only followJoin, as sent
        // by the caller.
        vars.put("followJoin", followJoin);
        return getRetrofitManager().updateMatchConfig(vars).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<String>> uploadLeaveMicInfo(long iTid, long tid) {
        Map<String, Object> vars = new HashMap<>();
        // The parameters come in the order room, then user: iTid goes under "roomid" and tid under
        // "uid". A caller who swaps the two arguments sends each id under the other key.
        vars.put("uid", tid);
        vars.put("roomid", iTid);
        // clientTime is the device's wall-clock milliseconds at the moment the request is built,
        // so a changed device clock changes this value.
        vars.put("clientTime",System.currentTimeMillis());
        return getRetrofitManager(UrlConfig.UrlStrings.apiUrl).uploadLeaveMicInfo(vars).compose(ResponseTransformer.responseTransformer());
    }
    public static Observable<HttpResponse<String>> uploadChannelError(String roomId, String channelId, int errorCode, String content) {
        Map<String, Object> vars = new HashMap<>();
        // roomId and channelId are strings here, unlike the long room ids elsewhere in this class.
        // content is put in as given, null included.
        vars.put("roomid", roomId);
        vars.put("channelId", channelId);
        vars.put("errorCode",errorCode);
        vars.put("content",content);
        return getRetrofitManager(UrlConfig.UrlStrings.apiUrl).uploadChannelError(vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取礼物数量列表
     */
    public static Observable<HttpResponse<GiftCountList>> getGiftCount() {
        // Resolved against apiUrl, like the other gift lookups.
        return getRetrofitManager(UrlConfig.UrlStrings.apiUrl).getGiftCount().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 排行前三
     */
    public static Observable<HttpResponse<RoomRankThree>> getTopThreeRank(long roomId) {

        Map<String, Object> vars = new HashMap<>();
        // The room id is boxed into the map under "roomId" and sent to the apiUrl service.
        vars.put("roomId", roomId);
        return getRetrofitManager(UrlConfig.UrlStrings.apiUrl).getTopThreeRank(vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取主页幻灯片
     */
    public static Observable<HttpResponse<PageBannerEntry>> getHomePageBanner() {
        // The literal 2 is passed unchanged as the service's only argument. The banner request
        // takes no other input.
        return getRetrofitManager().getHomePageBanner(2).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取房间历史聊天信息
     */
    public static Observable<HttpResponse<List<RoomHistoryMsgItem>>> getRoomHistoryChatMsg(long roomId, boolean requestCount) {
        // The boolean becomes an int flag. For example, requestCount true sends 1 and false sends
        // 0.
        return getRetrofitManager().getRoomHistoryMsg(roomId,requestCount?1:0).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取home 下的房间列表
     */
    public static Observable<HttpResponse<List<HomeRoomListEntry>>> getHomeRoomList() {
        return getRetrofitManager().getHomeRoomList().compose(ResponseTransformer.responseTransformer());
    }
    public static Observable<HttpResponse<List<HomeRoomListEntry>>> getHomeRoomList(int page,int pageSize,int version) {
        // Paged overload. page, pageSize and version go to the service's three-argument
        // getHomeRoomList, while the overload above calls its parameterless variant.
        return getRetrofitManager().getHomeRoomList(page,pageSize,version).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取房间垫片
     */
    public static Observable<HttpResponse<RoomBannerEntry>> getInRoom() {
        // No arguments. The room banner data comes only from the service's getInRoom.
        return getRetrofitManager().getInRoom().compose(ResponseTransformer.responseTransformer());
    }
    /**
     * 获取房间信息
     */
    public static Observable<HttpResponse<GetRoomInfoRsp>> getRoomInfo(long tid, long roomId) {

        String location=AppState.roomEntryLocation;
        Map<String, Object> vars = new HashMap<>();
        // The key "uid" takes the tid parameter. roomId and the captured location fill the other
        // two keys.
        vars.put("uid", tid);
        vars.put("roomId", roomId);
        vars.put("location",location);
        // The call is built while vars still holds the source read above.
        // AppState.roomEntryLocation is only cleared after that. This happens inside this method,
        // whether or not the returned value is ever used.
        Observable<HttpResponse<GetRoomInfoRsp>> mObservable= getRetrofitManager().getRoomInfo(vars).compose(ResponseTransformer.responseTransformer());
        // 来源只上报一次，用后清空
        AppState.roomEntryLocation="";
        return mObservable;
    }


    public static Observable<HttpResponse<GetRoomInfoRsp>> getEnterRoomInfo(long roomId) {

        // Uses the same one-shot AppState.roomEntryLocation as getRoomInfo, so whichever of the two
        // runs first takes the source and the other gets the cleared value. Read it before the
        // reset below, or the location argument would always be the cleared value.
        String location=AppState.roomEntryLocation;
        // Unlike getRoomInfo, the location goes to the service as a separate argument next to
        // roomId rather than inside a map.
        Observable<HttpResponse<GetRoomInfoRsp>> mObservable= getRetrofitManager().getEnterRoomInfo(roomId,location).compose(ResponseTransformer.responseTransformer());
        // One-shot source: only the next room lookup that reads AppState.roomEntryLocation carries
        // it. Set it again before each entry that needs attribution.
        AppState.roomEntryLocation="";
        return mObservable;
    }

    /**
     * 清除房间点赞值
     */
    public static Observable<HttpResponse<String>> clearLikeValue(long rid){
        Map<String, Object> vars = new HashMap<>();
        // The room id is the only field, under "roomId". No user id is put in this map.
        vars.put("roomId",rid);
        return getRetrofitManager().clearLikeValue(vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 输入房间密码
     */
    public static Observable<HttpResponse<GetRoomInfoRsp>> inputRoomPw(long roomId, String password) {

        Map<String, Object> vars = new HashMap<>();
        vars.put("roomId", roomId);
        // The password goes as a plain String under "pwd". The result type is GetRoomInfoRsp, the
        // same as getRoomInfo's.
        vars.put("pwd", password);
        return getRetrofitManager().inputRoomPw(vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 系统消息列表
     *
     * @param uid       用户帐号
     * @param lastMsgId 最后一条消息id
     * @param len       返回消息条数
     */
    public static Observable<HttpResponse<List<SystemMsg>>> systemMsg(long uid, long lastMsgId, int len) {
        // uid, lastMsgId and len pass unchanged. A zero or negative len is not rejected here and
        // reaches the server as is.
        return getRetrofitManager().systemMsg(uid, lastMsgId, len).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 提交反馈信息
     */
    public static Observable<HttpResponse<String>> feedbackSubmit(Map<String, Object> map) {
        // The caller's map is forwarded untouched. The caller is responsible for the key names the
        // feedback endpoint expects.
        return getRetrofitManager().feedbackSubmit(map).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 常见问题分类
     */
    public static Observable<HttpResponse<List<FaqCategory>>> userFaqFrequent() {
        // No arguments. The FAQ categories come straight from the service.
        return getRetrofitManager().userFaqFrequent().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 常见问题列表
     *
     * @param lastMsgId 最后一个消息id
     * @param len       返回消息的条数
     */
    public static Observable<HttpResponse<List<FaqChatItem>>> userFaqList(
            @Query("lastMsgId") int lastMsgId,
            @Query("len") int len) {
        // The @Query annotations on this static method's parameters are not read by Retrofit,
        // since it only reads annotations on the service interface. The values simply pass
        // positionally to the service's userFaqList.
        return getRetrofitManager().userFaqList(lastMsgId, len).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 提交用户问题
     *
     * @param msgType 问题分类ID
     * @param msg     问题内容
     */
    public static Observable<HttpResponse<String>> userFaqAsk(int msgType, String msg) {

        Map<String, Object> map = new HashMap<>();
        map.put("msgType", msgType);
        // msgType is the category id and msg the question text. Both are boxed into the map under
        // those exact keys.
        map.put("msg", msg);
        return getRetrofitManager().userFaqAsk(map).compose(ResponseTransformer.responseTransformer());
    }


    /**
     * 获取对方资料
     */
    public static Observable<HttpResponse<GetUserInfoRsp>> userInfo(long tid) {

        // tid alone identifies the profile requested. The caller's own id is not sent by this
        // method.
        return getRetrofitManager().userInfo(tid).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取用户关系统计
     */
    public static Observable<HttpResponse<GetRelaInfoRsp>> userRelationStatistic(long uid) {

        // Statistics for the given uid, passed straight to the service.
        return getRetrofitManager().userRelationStatistic(uid).compose(ResponseTransformer.responseTransformer());
    }



    /**
     * 查看粉丝团 亲友团
     */
    public static Observable<HttpResponse<GetInRoomRelaListRsp>> userFriendsAudience(long tid,int pos) {
        // pos is the paging position for the list and passes without a default. tid selects whose
        // list is returned.
        return getRetrofitManager().userFriendsAudience(tid,pos).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 关注 粉丝 黑名单
     *
     * @param type 关系类型
     */
    public static Observable<HttpResponse<GetRelaListRsp>> userRelation(long uid, int position, int type, int step) {

        // All four ints pass in the order uid, position, type, step. type chooses which relation
        // list is returned.
        return getRetrofitManager().userRelation(uid, position, type, step).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 登录获取用户信息
     */
    public static Observable<HttpResponse<LoginGetUserRsp>> userLogin() {
        // No arguments are sent from here. The login data comes back as LoginGetUserRsp.
        return getRetrofitManager().userLogin().compose(ResponseTransformer.responseTransformer());
    }


    /**
     * 获取房间分组
     */
    public static Observable<HttpResponse<List<RoomTypeInfo>>> getRoomType() {
        // No arguments. The room type groups come straight from the service.
        return getRetrofitManager().getRoomType().compose(ResponseTransformer.responseTransformer());
    }

    //-----聊天相关

    /**
     * 获取会话用户详情
     */
    public static Observable<HttpResponse<List<ChatMember>>> getChatMembers(@Query("gid") String gid, @Query("uid") long uid) {
        // gid is a string conversation id while uid is a long. The annotations only echo the
        // service's query names.
        return getRetrofitManager().getChatMembers(gid, uid).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取用户详情
     */
    public static Observable<HttpResponse<GetUsrCardRsp>> userProfile(long uid, long tid) {

        // AppState.profileLocation is sent as the location argument and then reset. Only the first
        // profile request after it is set carries it. Keep the read before the reset, or every
        // request sends the cleared value.
        String location= AppState.profileLocation;
        Observable<HttpResponse<GetUsrCardRsp>> mObservable= getRetrofitManager().userProfile(uid, tid,location).compose(ResponseTransformer.responseTransformer());
        AppState.profileLocation="";
        return mObservable;
    }

    /**
     * 检查更新
     *
     * @param channel  渠道
     * @param platform 平台
     * @param version  版本
     */
    public static Observable<HttpResponse<GetAppUpInfoRsp>> getAppUpInfo(@Query("channel") String channel,
                                                                         @Query("platform") int platform,
                                                                         @Query("sVersion") String version) {

        // channel, platform and version pass positionally. The sVersion annotation does not rename
        // anything here, since the service interface defines the real query names.
        return getRetrofitManager().getAppUpInfo(channel, platform, version).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取房间上锁状态
     */
    public static Observable<HttpResponse<GetRoomLockRsp>> roomState(@Query("uid") long uid,
                                                                     @Query("roomId") long roomId) {

        // uid and roomId go positionally to the service. The @Query names have no effect on this
        // static method.
        return getRetrofitManager().roomState(uid, roomId).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 房间用户列表
     */
    public static Observable<HttpResponse<GetRoomUsersRsp>> roomMembers(long uid, long roomId) {
        // Delegates with pos 1 and len 100. A caller that needs a different window has to call the
        // four-argument overload directly.
        return roomMembers(uid,roomId,1,100);
    }

    public static Observable<HttpResponse<GetRoomUsersRsp>> roomMembers(long uid, long roomId,int pos,int len) {
        // All four values go to the service unchanged, and neither pos nor len is range-checked
        // here.
        return getRetrofitManager().roomMembers(uid,roomId,pos,len).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 房间心跳
     *
     * @param uid     用户id
     * @param tid     房间id
     */
    public static Observable<HttpResponse<Long>> roomHeartbeat(long uid, long tid) {

        Map<String, Object> map = new HashMap<>();
        // The room id goes under "lRoomId", not "roomId". The response payload is a Long.
        map.put("uid", uid);
        map.put("lRoomId", tid);
        return getRetrofitManager().roomHeartbeat(map).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 上麦
     *
     * @param uid   用户id
     * @param seat  麦的位置
     * @param state 状态
     */
    public static Observable<HttpResponse<OnRoomSeatRsp>> roomSeatMemberUpdate(long uid, long tid, long seat, int state) {

        Map<String, Object> vars = new HashMap<>();
        // seat is a long sent under "iSeatId". Unlike roomSeatStateUpdate, this method has no int
        // overload, so int callers rely on implicit widening.
        vars.put("iSeatId", seat);
        vars.put("uid", uid);
        vars.put("lTid", tid);
        vars.put("state", state);
        return getRetrofitManager().roomSeatMemberUpdate(vars).compose(ResponseTransformer.responseTransformer());

    }

    /**
     * 发送房间消息
     *
     * @param uid  用户id
     * @param msg  消息内容
     * @param type 消息类型
     */
    public static Observable<HttpResponse<SendMessageRsp>> roomMessage(long uid, String msg, int type) {

        Map<String, Object> vars = new HashMap<>();
        // The map carries the user id, message type and content but no room id, so nothing sent by
        // this method names the room.
        vars.put("uid", uid);
        vars.put("eType", type);
        vars.put("sContent", msg);/* 消息内容 */
        return getRetrofitManager().roomMessage(vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 推送关注
     *
     * @param uid  用户id
     */
    public static Observable<HttpResponse<PushFollowRsp>> roomPushFollow(long uid) {

        Map<String, Object> vars = new HashMap<>();
        // Only the user id is sent, under "uid".
        vars.put("uid", uid);
        return getRetrofitManager().roomPushFollow(vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 修改麦位状态
     *
     * @param uid   用户id
     * @param tid   房间id
     * @param seat  麦的位置
     * @param state 麦位状态
     * @param mic   话筒状态
     * @param music 音乐状态
     */
    public static Observable<HttpResponse<SetRoomSeatRsp>> roomSeatStateUpdate(long uid, long tid, long seat, int state, int mic, int music) {

        Map<String, Object> vars = new HashMap<>();
        // Each of the six arguments maps to one key. For example, state 1, mic 0 and music 0
        // produce eState 1, eMIC 0 and eMusic 0, next to uid, lRoomId and iSeatId.
        vars.put("uid", uid);
        vars.put("lRoomId", tid);
        vars.put("iSeatId", seat);
        vars.put("eState", state);
        vars.put("eMIC", mic);
        vars.put("eMusic", music);
        return getRetrofitManager().roomSeatStateUpdate(vars).compose(ResponseTransformer.responseTransformer());
    }

    /** The same with the seat as an int (a RoomSeatInfo.iId). */
    public static Observable<HttpResponse<SetRoomSeatRsp>> roomSeatStateUpdate(long uid, long tid, int seat, int state, int mic, int music) {
        // The cast widens the int seat so the call binds to the long overload above. Without it,
        // Java would pick this int overload again as the more specific match and recurse until
        // StackOverflowError.
        return roomSeatStateUpdate(uid, tid, (long) seat, state, mic, music);
    }

    /**
     * 修改用户禁麦
     *
     * @param uid   用户id
     * @param tid   房间id
     * @param ltid  目标用户id
     * @param state 话筒状态
     */
    public static Observable<HttpResponse<SetRoomUserMICRsp>> roomMemberMicUpdate(long uid, long tid, long ltid, int state) {

        Map<String, Object> vars = new HashMap<>();
        // Same key layout as roomMemberPermissionUpdate, with the microphone state under "eState"
        // and the target user under "lTid".
        vars.put("uid", uid);
        vars.put("lRoomId", tid);
        vars.put("lTid", ltid);
        vars.put("eState", state);
        return getRetrofitManager().roomMemberMicUpdate(vars).compose(ResponseTransformer.responseTransformer());

    }

    /**
     * 修改用户权限
     *
     * @param uid   用户id
     * @param tid   房间id
     * @param ltid  目标用户id
     * @param state 权限
     */
    public static Observable<HttpResponse<SetRoomUserPMSNRsp>> roomMemberPermissionUpdate(long uid, long tid, long ltid, int state) {

        Map<String, Object> vars = new HashMap<>();
        // Identical to roomMemberMicUpdate except that the value goes under "ePMSN".
        vars.put("uid", uid);
        vars.put("lRoomId", tid);
        vars.put("lTid", ltid);
        vars.put("ePMSN", state);
        return getRetrofitManager().roomMemberPermissionUpdate(vars).compose(ResponseTransformer.responseTransformer());

    }


    /**
     * 修改音乐
     *
     * @param uid   用户id
     * @param tid   房间id
     * @param seat  麦的位置
     * @param state 音乐状态
     */
    public static Observable<HttpResponse<SetRoomSeatMusicRsp>> roomSeatMusicUpdate(long uid, long tid, long seat, int state) {

        Map<String, Object> vars = new HashMap<>();
        // The music state goes under "eMusic", the same key roomSeatStateUpdate uses, but without
        // eState or eMIC.
        vars.put("uid", uid);
        vars.put("lRoomId", tid);
        vars.put("iSeatId", seat);
        vars.put("eMusic", state);

        return getRetrofitManager().roomSeatMusicUpdate(vars).compose(ResponseTransformer.responseTransformer());
    }

    /** The same with the seat as an int (a RoomSeatInfo.iId). */
    public static Observable<HttpResponse<SetRoomSeatMusicRsp>> roomSeatMusicUpdate(long uid, long tid, int seat, int state) {
        // Same reason as the int overload of roomSeatStateUpdate: the cast selects the long
        // version, and without it the method would call itself.
        return roomSeatMusicUpdate(uid, tid, (long) seat, state);
    }

    /**
     * 编辑房间资料
     *
     * @param uid       用户id
     * @param notice    宣言
     * @param name      昵称
     * @param picId     图片id
     * @param rid       房间id
     * @param eventName 事件名称
     */
    public static Observable<HttpResponse<EditRoomDescRsp>> roomInfoUpdate(long uid, String notice, String name, String sCoverUrl, String picId, long rid, String eventName) {

        Map<String, Object> vars = new HashMap<>();
        // picId is sent as "coverPic" and sCoverUrl under its own key, so both forms of the cover
        // reach the server. eventName travels as "content".
        vars.put("uid", uid);
        vars.put("sNotice", notice);
        vars.put("sName", name);
        vars.put("coverPic", picId);
        vars.put("sCoverUrl", sCoverUrl);
        vars.put("lRoomId", rid);
        vars.put("content", eventName);

        return getRetrofitManager().roomInfoUpdate(vars).compose(ResponseTransformer.responseTransformer());

    }

    /**
     * 房间密码
     *
     * @param uid      用户id
     * @param roomId   roomId
     * @param password 密码
     */
    public static Observable<HttpResponse<SwitchRoomLockRsp>> roomLockUpdate(long uid, long roomId, int password) {

        Map<String, Object> vars = new HashMap<>();
        // The password is an int here, while inputRoomPw sends it as a String.
        vars.put("uid", uid);
        vars.put("roomId", roomId);
        vars.put("iPassWord", password);
        return getRetrofitManager().roomLockUpdate(vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 修改房间分组
     *
     * @param uid     用户id
     * @param tid     房间id
     * @param eRoomId 房间分组
     */
    public static Observable<HttpResponse<ChangeRoomTypeRsp>> roomTypeUpdate(long uid, long tid, int eRoomId) {

        Map<String, Object> vars = new HashMap<>();
        // The group value eRoomId is sent under "eType", and the room goes under "lRoomId".
        vars.put("uid", uid);
        vars.put("lRoomId", tid);
        vars.put("eType", eRoomId);
        return getRetrofitManager().roomTypeUpdate(vars).compose(ResponseTransformer.responseTransformer());

    }

    /**
     * 重新进入房间
     *
     * @param uid     用户id
     * @param lRoomId 房间id
     */
    public static Observable<HttpResponse<ReenterRsp>> roomReenter(long uid, long lRoomId) {
        Map<String, Object> map = new HashMap<>();
        // The room is sent as "lRoomId" next to "uid", the same pair roomHeartbeat uses.
        map.put("uid", uid);
        map.put("lRoomId", lRoomId);
        return getRetrofitManager().roomReenter(map).compose(ResponseTransformer.responseTransformer());
    }





    /**
     * 主持踢人
     *
     * @param uid     用户id
     * @param roomId  房间id
     * @param ltid    被踢用户id
     */
    public static Observable<HttpResponse<KickRoomUsrRsp>> roomMemberKick(long uid, long roomId, long ltid) {

        Map<String, Object> vars = new HashMap<>();
        // Kicking uses "roomId", while most seat and mic calls use "lRoomId". Each method's key
        // has to stay as written, because they are not interchangeable.
        vars.put("uid", uid);
        vars.put("roomId", roomId);
        vars.put("lTid", ltid);

        return getRetrofitManager().roomMemberKick(vars).compose(ResponseTransformer.responseTransformer());

    }

    /**
     * 送礼物
     * @param uid      用户id
     * @param tid      房间id
     * @param iGiftNum 礼物数量
     * @param giftId   礼物id
     * @param batchId  批量送礼id
     */
    public static Observable<HttpResponse<SendMultiGiftRsp>> roomMemberGift(long uid, long tid, int iGiftNum, long giftId, int batchId, List<Long> vTids, boolean multiType, String drawTrack) {

        Map<String, Object> vars = new HashMap<>();
        vars.put("uid", uid);
        vars.put("lRoomId", tid);
        vars.put("iGiftNum", iGiftNum);
        vars.put("iGiftId", giftId);
        vars.put("iBatch", batchId);
        // The recipient list is stored as given. An empty or null list is not filtered out here.
        vars.put("vTids", vTids);/*被赠送的用户集合  */
        // The boolean becomes an int flag, so true sends 1 and false sends 0.
        vars.put("multiType", multiType ? 1 : 0);
        // "drawTrack" is added only when non-null. With no drawn track, the key is absent from the
        // request rather than present with a null value.
        if (drawTrack != null) {
            vars.put("drawTrack", drawTrack);
        }

        return getRetrofitManager().roomMemberGift(vars).compose(ResponseTransformer.responseTransformer());

    }

    /**
     * 创建子房间
     *
     * @param uid     用户id
     * @param sName   房间名称
     * @param eSubSex 房间类型
     */
    public static Observable<HttpResponse<CreateRoomRsp>> roomSubCreate(long uid, String sName, int eSubSex) {

        Map<String, Object> vars = new HashMap<>();
        // The type value eSubSex is sent under "eType".
        vars.put("uid", uid);
        vars.put("sName", sName);
        vars.put("eType", eSubSex);

        return getRetrofitManager().roomSubCreate(vars).compose(ResponseTransformer.responseTransformer());

    }

    /**
     * 修改子房间状态
     *
     * @param uid    用户id
     * @param iSubId 子房间状态
     */
    public static Observable<HttpResponse<SwitchSubRoomRsp>> roomSubStateUpdate(long uid, int iSubId) {

        Map<String, Object> vars = new HashMap<>();
        // The iSubId argument is the new state and is sent under "eSubState". No sub-room id is
        // part of this map.
        vars.put("uid", uid);
        vars.put("eSubState", iSubId);
        return getRetrofitManager().roomSubStateUpdate(vars).compose(ResponseTransformer.responseTransformer());

    }

    /**
     * 获取子房间列表
     *
     * @param uid  用户id
     * @param tid  房间id
     */
    public static Observable<HttpResponse<GetSubRoomListRsp>> roomSubRooms(@Query("uid") long uid, @Query("roomId") long tid, @Query("pos") int pos, @Query("len") int step) {

        // The four values go positionally in the order uid, tid, pos, step. The annotation names
        // only document the service side.
        return getRetrofitManager().roomSubRooms(uid, tid, pos, step).compose(ResponseTransformer.responseTransformer());
    }


    /**
     * 修改音质
     *
     * @param uid  用户id
     * @param tid  房间id
     * @param tmbr 音乐音质
     */
    public static Observable<HttpResponse<MusicTimbreRsp>> roomMusicTimbreUpdate(long uid, int tmbr, long tid) {

        Map<String, Object> vars = new HashMap<>();
        // The arguments are ordered uid, tmbr, tid, unlike most room calls, which put the room id
        // second. Callers must match that order, because both ids are numeric and a swap compiles.
        vars.put("uid", uid);
        vars.put("musicTimbre", tmbr);
        vars.put("lRoomId", tid);
        return getRetrofitManager().roomMusicTimbreUpdate(vars).compose(ResponseTransformer.responseTransformer());

    }

    /**
     * 获取单人随机游戏结果
     *
     * @param lUid    用户id
     * @param tid     房间id
     * @param eType   游戏类型
     * @param iEmojId 表情id
     */
    public static Observable<HttpResponse<GetGameSingleRandRsp>> roomGamesSingleRand(long lUid, long tid, int eType, int iEmojId) {

        Map<String, Object> vars = new HashMap<>();
        // The same user id goes under both "lUid" and "uid". The emoji parameter is sent as
        // "iEmojiId".
        vars.put("lUid", lUid);
        vars.put("uid", lUid);
        vars.put("eType", eType);
        vars.put("lRoomId", tid);
        vars.put("iEmojiId", iEmojId);
        return getRetrofitManager().roomGamesSingleRand(vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 用户关系编辑 关注、取消关注、拉黑解黑
     */
    public static Observable<HttpResponse<EditRelaListRsp>> userRelationUpdate(long uid, int tyoe, List<Long> vAddIds, List<Long> vDelIds) {


        Map<String, Object> vars = new HashMap<>();
        // Both lists can be set in one call. type is sent unchanged, and a null list is stored as
        // a null value.
        vars.put("uid", uid);
        vars.put("type", tyoe);
        vars.put("addIds", vAddIds);
        vars.put("delIds", vDelIds);
        return getRetrofitManager().userRelationUpdate(vars).compose(ResponseTransformer.responseTransformer());
    }


    /**
     * 修改用户信息
     *
     * @param uid       用户id
     * @param tUserInfo 需要修改的用户信息
     */
    public static Observable<HttpResponse<UpdateMUserInfoRsp>> userInfoUpdate(long uid, UserInfo tUserInfo) {
        Map<String, Object> vars = new HashMap<>();
        vars.put("uid", uid);
        vars.put("tUserInfo", tUserInfo);
        // The UserInfo object itself is the service argument.
        return getRetrofitManager().userInfoUpdate(tUserInfo).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 用户头像修改
     *
     * @param uid       用户id
     * @param avatar    头像名称
     */
    public static Observable<HttpResponse<UpdateMUserInfoRsp>> userAvatarUpdate(long uid, String avatar, int source) {
        Map<String, Object> vars = new HashMap<>();
        // source is sent as an int next to the avatar name.
        vars.put("uid", uid);
        vars.put("avatar", avatar);
        vars.put("source", source);
        return getRetrofitManager().userAvatarUpdate(vars).compose(ResponseTransformer.responseTransformer());
    }


    /**
     * 用户投诉
     *
     * @param tid    被举报人
     * @param type   举报类型
     * @param reason 举报原因
     * @param desc   描述
     * @param sUrls  截图链接
     */
    public static Observable<HttpResponse<ChangeRoomTypeRsp>> supportAccusationAccuse(long tid,int type,
                                                                                      String reason, String desc, List<String> sUrls, Long lActivityId, Long refId) {

        Map<String, Object> vars = new HashMap<>();
        // lActivityId and refId are boxed Longs, so callers may pass null. Null is then stored
        // under "activityId" or "referenceId" as a null value.
        vars.put("lTid", tid);
        vars.put("sReason", reason);
        vars.put("activityId", lActivityId);
        vars.put("referenceId", refId);
        vars.put("iType",type);
        vars.put("sDesc", desc);
        vars.put("photos", sUrls);
        return getRetrofitManager().supportAccusationAccuse(vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 修改用户亲友团
     */
    public static Observable<HttpResponse<UpdateNewFanIdRsp>> userFansUpdate(long uid, long iFanId) {
        Map<String, Object> vars = new HashMap<>();
        vars.put("uid", uid);
        vars.put("iFanId", iFanId);
        return getRetrofitManager().userFansUpdate(vars).compose(ResponseTransformer.responseTransformer());
    }
    /**
     * 编辑用户照片
     */
    public static Observable<HttpResponse<EditPhotoListRsp>> userPhotoEdit(long uid, ArrayList<UsrPhoto> lAddIds, ArrayList<Long> lDelIds) {

        Map<String, Object> vars = new HashMap<>();
        vars.put("uid", uid);

        // The added entries are UsrPhoto objects and the deleted entries are Long ids, so the two
        // keys carry different element types.
        vars.put("addPhotos", lAddIds);
        vars.put("delPhotos", lDelIds);
        return getRetrofitManager().userPhotoEdit(vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 搜索房间
     */
    public static Observable<HttpResponse<SearchRoomRsp>> searchRoom(@Query("uid") long uid, @Query("keys") String key,
                                                                     @Query("pos") int pos, @Query("len") int len, @Query("refresh") boolean cRefresh) {

        // The refresh flag stays a boolean, while getVoices turns its boolean into 1 or 0. All
        // five values pass positionally.
        return getRetrofitManager().searchRoom(uid, key, pos, len, cRefresh).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 搜索用户
     */
    public static Observable<HttpResponse<SearchUsrRsp>> searchUser(@Query("uid") long uid, @Query("keys") String key,
                                                                    @Query("pos") int pos, @Query("len") int len, @Query("refresh") boolean cRefresh) {

        // Same parameter order and types as searchRoom, served by the service's searchUser.
        return getRetrofitManager().searchUser(uid, key, pos, len, cRefresh).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 房间贡献榜
     */
    public static Observable<HttpResponse<UserRoomRankRsp>> getRoomRank(long roomId) {
        // Contribution ranking for the room id, passed straight through.
        return getRetrofitManager().getRoomRank(roomId).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取全区公告列表
     */
    public static Observable<HttpResponse<List<BroadcastItem>>> broadcastList(long uid, int pos) {
        // uid and the paging position pass unchanged.
        return getRetrofitManager().broadcastList(uid, pos).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 发送全区公告
     */
    public static Observable<HttpResponse<BroadcastInfo>> sendBroadcast(String content, int broadcastType) {

        Map<String, Object> vars = new HashMap<>();
        // broadcastType is sent under "userBroadcastType", and the service method called is
        // userSendBroadcast.
        vars.put("content", content);
        vars.put("userBroadcastType", broadcastType);
        return getRetrofitManager().userSendBroadcast(vars).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 全区页广告接口
     */
    public static Observable<HttpResponse<BroadcastData>> getBroadcastData() {
        // No arguments. Returns the broadcast-page data.
        return getRetrofitManager().getBroadcastData().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 首充接口
     */
    public static Observable<HttpResponse<FirstRecharge>> getFirstRecharge() {
        // No arguments. Returns the first-recharge offer data.
        return getRetrofitManager().getFirstRecharge().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<AdvertConfigRsp>> getAppAdvertConfig() {
        // No arguments. The advert configuration comes straight from the service.
        return getRetrofitManager().getAppAdvertConfig().compose(ResponseTransformer.responseTransformer());
    }


    /**
     * 获取聊天信息
     *
     * @param gid    会话id
     * @param uid    用户id
     * @param offset 偏移
     * @param size   请求数量
     */
    public static Observable<HttpResponse<List<ChatMessage>>> getChatMessage(@Query("gid") String gid, @Query("uid") long uid,
                                                                             @Query("offset") int offset, @Query("size") int size) {
        // offset and size page the messages of conversation gid. Nothing here checks them.
        return getRetrofitManager().getChatMessage(gid, uid, offset, size).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<Conversation>>> getChatSession(@Query("uid") long uid) {
        // Returned without ResponseTransformer, unlike the neighbouring chat calls, so subscribers
        // receive the service Observable exactly as it comes.
        return getRetrofitManager().getChatSession(uid);
    }


    public static Observable<HttpResponse<String>> delChatSession(@Query("gid") String gid) {
        // Deletes by conversation id only. No user id is sent.
        return getRetrofitManager().delChatSession(gid).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 发送聊天消息
     *
     * @param uid      用户id
     * @param gid      会话id
     * @param type     消息类型
     * @param content  消息内容
     * @param location 地理位置
     */
    public static Observable<HttpResponse<ChatMessage>> sendChatMessage(long uid, String gid, String type, String content, String location) {

        // sendChatMessage and sendChatMessageUnlimited build identical five-key maps. location and
        // the other values are stored even when null.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("gid", gid);
        params.put("type", type);
        params.put("content", content);
        params.put("location", location);
        return getRetrofitManager().sendChatMessage(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<ChatMessage>> sendChatMessageUnlimited(long uid, String gid, String type, String content, String location) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("gid", gid);
        params.put("type", type);
        params.put("content", content);
        params.put("location", location);
        // The only difference from sendChatMessage is this service method.
        return getRetrofitManager().sendChatMessageUnlimited(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Conversation>> createChatSession(long uid, long tid) {

        HashMap<String, Object> params = new HashMap<>();
        // A conversation is requested between uid and tid, and the result is the Conversation.
        params.put("uid", uid);
        params.put("tid", tid);
        return getRetrofitManager().createChatSession(params).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 上报 fcm_token
     */
    public static Observable<HttpResponse<String>> reportFcmToken(String fcmToken) {
        HashMap<String, Object> params = new HashMap<>();
        // Besides the token, four device values are read from DeviceUtils at call time: channel,
        // OS version, the Android id as "realDid" and the device fingerprint as "sdid".
        params.put("fcmToken", fcmToken);
        params.put("channel", DeviceUtils.getChannel());
        params.put("osVersion", DeviceUtils.getOsVersion());
        params.put("realDid", DeviceUtils.getAndroidId());
        params.put("sdid", DeviceUtils.getDeviceFingerprint());
        return getRetrofitManager().reportFcmToken(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<String>> reportSid(String sessionId) {

        HashMap<String, Object> params = new HashMap<>();
        // The session id is the only field.
        params.put("sessionId", sessionId);
        return getRetrofitManager().reportSid(params).compose(ResponseTransformer.responseTransformer());
    }


    public static Observable<HttpResponse<String>> chnlReportTraceInfo(RequestBody body) {
        // The RequestBody goes through unchanged. Its media type and content are set by the
        // caller.
        return getRetrofitManager().chnlReportTraceInfo(body).compose(ResponseTransformer.responseTransformer());
    }


    /**
     * 获取钱包配置信息
     *
     * @param type   支付类型
     * @param source 来源
     */
    public static Observable<HttpResponse<WalletData>> walletRechargePropertyInfoV2(String type, String source) {
        // type and source pass positionally.
        return getRetrofitManager().walletRechargePropertyInfoV2(type, source).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 钱包钻石流水明细
     */
    public static Observable<HttpResponse<WalletDetailList>> walletWalletDetail(int page, int len, String date) {
        // page, len and date pass positionally, and date is a string in whatever form the caller
        // formats it.
        return getRetrofitManager().walletWalletDetail(page, len, date).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 收入详情
     */
    public static Observable<HttpResponse<WalletIncome>> walletIncomeMy() {
        // No arguments. Returns the user's income summary.
        return getRetrofitManager().walletIncomeMy().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 每周收币明细
     */
    public static Observable<HttpResponse<WeekIncome>> walletIncomeWeek() {
        // No arguments. Returns the weekly income breakdown.
        return getRetrofitManager().walletIncomeWeek().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * Payoneer
     */
    public static Observable<HttpResponse<Payoneer>> getPayoneer() {
        // No arguments. Returns the payout account data.
        return getRetrofitManager().getPayoneer().compose(ResponseTransformer.responseTransformer());
    }


    /**
     * 支付(谷歌等)
     */
    public static Observable<HttpResponse<PayResult>> walletPayOrderV2(PayOrder payOrder, GoogleProdInfo iapInfo,String currency,String price) {
        // The order object and the purchase details are stored as objects, while currency and
        // price are both Strings. A numeric price has to be formatted by the caller.
        Map<String, Object> params = new HashMap<>();
        params.put("payOrder", payOrder);
        params.put("googleIapInfo", iapInfo);
        params.put("currency",currency);
        params.put("price",price);
        return getRetrofitManager().walletPayOrderV2(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<IncomDetailItem>>> walletIncomeRoom(int page, int pageSize, String date) {
        // walletIncomeRoom and walletIncomeGift put page, pageSize and date in a map.
        // walletIncomeChat passes them as separate arguments.
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("date", date);
        return getRetrofitManager().walletIncomeRoom(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<IncomDetailItem>>> walletIncomeGift(int page, int pageSize, String date) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("date", date);
        return getRetrofitManager().walletIncomeGift(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<IncomDetailItem>>> walletIncomeChat(int page, int pageSize, String date) {
        // The arguments are reordered for the service: date comes first, then page and pageSize.
        return getRetrofitManager().walletIncomeChat(date, page, pageSize).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<ExchangeTicketItem>> walletExchangeTicketInfo() {
        return getRetrofitManager().walletExchangeTicketInfo().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<SilverInfo>> walletSilverInfo() {
        return getRetrofitManager().walletSilverInfo().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<ExchangeGoldItem>> walletExchangeExchangeInfo() {
        return getRetrofitManager().walletExchangeExchangeInfo().compose(ResponseTransformer.responseTransformer());
    }


    public static Observable<HttpResponse<String>> walletExchangeExchange(String data) {
        Map<String, Object> params = new HashMap<>();
        // The exchange payload is one opaque string under "data".
        params.put("data", data);
        return getRetrofitManager().walletExchangeExchange(params).compose(ResponseTransformer.responseTransformer());
    }


    public static Observable<HttpResponse<String>> walletExchangeTicketRun(long giftId, int num) {
        Map<String, Object> params = new HashMap<>();
        // giftId and num are the only fields. num is not checked for zero or negatives here.
        params.put("giftId", giftId);
        params.put("num", num);
        return getRetrofitManager().walletExchangeTicketRun(params).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 验证金币到账
     */
    public static Observable<HttpResponse<PayResult>> walletPayAcquire(String appOrderId) {
        Map<String, Object> params = new HashMap<>();
        // The app-side order id is the only field.
        params.put("appOrderId", appOrderId);
        return getRetrofitManager().walletPayAcquire(params).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 批量查询用户信息
     */
    public static Observable<HttpResponse<QueryBatchMUserRsp>> queryBatchUserInfo(List<Long> tids) {
        Map<String, Object> params = new HashMap<>();
        if (tids != null) {
            // A null list leaves the map empty, so the request has no "vUid" key at all. Otherwise
            // toArray turns the list into an Object[]; for example, ids 5 and 9 send a two-element
            // array.
            params.put("vUid", tids.toArray());
        }
        return getRetrofitManager().queryBatchUserInfo(params).compose(ResponseTransformer.responseTransformer());
    }


    /**
     * 获取房间游戏配置
     */
    public static Observable<HttpResponse<RoomGameConfig>> getRoomGameConfig(long roomId) {

        // Room game configuration keyed only by roomId.
        return getRetrofitManager().getRoomGameConfig(roomId).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取活动配置
     */
    public static Observable<HttpResponse<ActivityConfig>> getActConfig() {
        // No arguments. Returns the activity configuration.
        return (getRetrofitManager().getActConfig()).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 每日任务列表
     */
    public static Observable<HttpResponse<List<TaskItem>>> getDailyTaskList() {
        // Daily and achievement task lists use separate service methods but share the
        // List<TaskItem> result type.
        return getRetrofitManager().getDailyTaskList().compose(ResponseTransformer.responseTransformer());
    }


    /**
     * 成就任务列表
     */
    public static Observable<HttpResponse<List<TaskItem>>> getImprovementTaskList() {
        return getRetrofitManager().getImprovementTaskList().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 签到任务列表
     */
    public static Observable<HttpResponse<TaskDaily>> getTaskSignList() {
        return getRetrofitManager().getTaskSignList().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 签到
     */
    public static Observable<HttpResponse<TaskSignReward>> taskSign() {
        // No arguments. The check-in returns a TaskSignReward.
        return getRetrofitManager().taskSign().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 每日 成就 任务完成上报
     */
    public static Observable<HttpResponse<String>> taskFinish(long taskId) {
        Map<String, Object> params = new HashMap<>();
        // The task id is the only field, so one call reports one task.
        params.put("taskId", taskId);
        return getRetrofitManager().taskFinish(params).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 清除房间聊天消息
     */
    public static Observable<HttpResponse<String>> clearChatRoom(long roomId) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        // Only "roomId" is sent, so the room is the only thing this request names.
        return getRetrofitManager().clearChatRoom(params).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取禁言状态
     */
    public static Observable<HttpResponse<SilentBean>> getSilentStatus(){
        // No arguments. Returns the current mute status.
        return getRetrofitManager().getSilentStatus().compose(ResponseTransformer.responseTransformer());
    }


    /**
     * 获取房间配置
     */
    public static Observable<HttpResponse<RoomConfig>> getRoomConfig() {
        // No arguments. Returns the room configuration.
        return getRetrofitManager().getRoomConfig().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 推荐活动列表
     */
    public static Observable<HttpResponse<List<ActivityItem>>> activityRecommend(int pos, int len) {
        // pos and len page the recommended list, and the official list below takes the same pair.
        return (getRetrofitManager().activityRecommend(pos,len)).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 活动列表
     */
    public static Observable<HttpResponse<List<ActivityItem>>> activityOfficialList(int pos, int len) {
        return (getRetrofitManager().activityOfficialList(pos,len)).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 我发布的活动列表
     */
    public static Observable<HttpResponse<List<ActivityItem>>> activityMy() {
        return (getRetrofitManager().activityMy()).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 我报名的活动列表
     */
    public static Observable<HttpResponse<List<ActivityItem>>> activityMyRegistered() {
        return (getRetrofitManager().activityMyRegistered()).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 报名活动
     */
    public static Observable<HttpResponse<String>> activityReg(long activityId) {

        // Capacity hint 1 matches the single "activityId" key, a pattern shared by the other
        // activity calls.
        Map<String, Object> params = new HashMap<>(1);
        params.put("activityId",activityId);
        return (getRetrofitManager().activityReg(params)).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 取消报名
     */
    public static Observable<HttpResponse<String>> activityCancelReg(long activityId) {

        Map<String, Object> params = new HashMap<>(1);
        params.put("activityId",activityId);
        // Same one-key map as activityReg, sent to the cancel-registration service method.
        return (getRetrofitManager().activityCancelReg(params)).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 活动发布页信息
     */
    public static Observable<HttpResponse<ActivityPublish>> activityConfig() {
        return (getRetrofitManager().activityConfig()).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 活动发布
     * topicId: 话题ID
     * startTime 开始时间
     * convene 是否向粉丝召集
     * description 活动描述
     * requirement 参加人员要求
     */
    public static Observable<HttpResponse<String>> activityPublish(int topicId, long startTime, boolean conveneFans, String description,
                                                                   List<Integer> requirementList) {
        Map<String, Object> params = new HashMap<>(4);
        // The keys are sent as topicId, startTime, conveneFans (a boolean), description and
        // requireList. The last key does not match the parameter name requirementList.
        params.put("topicId",topicId);
        params.put("startTime",startTime);
        params.put("conveneFans",conveneFans);
        params.put("description",description);
        params.put("requireList",requirementList);
        return (getRetrofitManager().activityPublish(params)).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 取消活动
     */
    public static Observable<HttpResponse<String>> activityCancel(long activityId) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("activityId",activityId);
        // Same one-key "activityId" map, sent to the service's activityCancel.
        return (getRetrofitManager().activityCancel(params)).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 关系介绍
     */
    public static Observable<HttpResponse<List<RelationshipDetails>>> relationIntro(long uid){
        // Relationship details for uid, passed straight through.
        return (getRetrofitManager().relationIntro(uid)).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<String>> relationRelease() {
        return (getRetrofitManager().relationRelease()).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 确认取消
     */
    public static Observable<HttpResponse<String>> activityConfirmCancel(long activityId) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("activityId",activityId);
        // Same one-key map as the other activity actions, sent to activityConfirmCancel.
        return (getRetrofitManager().activityConfirmCancel(params)).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取进房配置
     */
    public static Observable<HttpResponse<EnterRoomConfig>> getEnterRoomConfig() {
        return (getRetrofitManager().getEnterRoomConfig()).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 上传录音
     */
    public static Observable<HttpResponse<String>> uploadVoice(String voiceUrl, int voiceDuration) {
        Map<String, Object> params = new HashMap<>(1);
        // The duration is an int next to the uploaded voice URL.
        params.put("voiceUrl", voiceUrl);
        params.put("voiceDuration", voiceDuration);
        return (getRetrofitManager().uploadVoice(params)).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取录音列表
     */
    public static Observable<HttpResponse<List<UserVoice>>> getVoices(int fromId, int len, int category, boolean hasMe,
                                                                      int sortIndex, int target) {
        // hasMe becomes 1 or 0, so false sends 0, and the other five ints pass unchanged in order.
        return getRetrofitManager().getVoices(fromId, len, category, hasMe ? 1 : 0, sortIndex, target).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 点赞录音
     */
    public static Observable<HttpResponse<String>> likeVoice(long hostUid, boolean like) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("hostUid", hostUid);
        // The like flag stays a boolean next to the host's uid.
        params.put("like", like);
        return (getRetrofitManager().likeVoice(params)).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 上报用户事件
     */
    public static Observable<HttpResponse<String>> reportUserAction(long roomId, int eventType) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("uid", roomId);
        params.put("type", eventType);
        return (getRetrofitManager().reportUserAction(params)).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<RandomPair> > getRoomNextAndPre(long roomId, int pos, int len, boolean isBack) {

        // isBack becomes an int flag, so true sends 1, alongside roomId, pos and len.
        return getRetrofitManager().getRoomNextAndPre(roomId, pos, len, isBack ? 1 : 0).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取商城配置
     */
    public static Observable<HttpResponse<StoreConfig>> getStoreConfig() {
        // No arguments. Returns the store configuration.
        return (getRetrofitManager().getStoreConfig()).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取首页推荐的房间
     */
    public static Observable<HttpResponse<List<HomeTopRecBean>>> getTopRecList() {
        return getRetrofitManager().getTopRecList().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 上报收到推送
     */
    public static Observable<HttpResponse<String>> reportReceivePushMsg(String messageId, String key, String rs) {
        Map<String, Object> params = new HashMap<>(3);
        // key is sent as "pushType" and rs as "firebaseKey". reportClickPushMsg builds the same
        // three-key map for a different service method.
        params.put("messageId", messageId);
        params.put("pushType", key);
        params.put("firebaseKey", rs);
        return (getRetrofitManager().reportReceivePushMsg(params)).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 上报点击推送
     */
    public static Observable<HttpResponse<String>> reportClickPushMsg(String messageId, String key, String rs) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("messageId", messageId);
        params.put("pushType", key);
        params.put("firebaseKey", rs);
        // Same map shape as reportReceivePushMsg, sent to reportClickPushMsg.
        return getRetrofitManager().reportClickPushMsg(params).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 是否有新活动
     */
    public static Observable<HttpResponse<Integer>> hasNewAct(long uid, long roomId) {
        // The response payload is an Integer, and uid and roomId pass positionally.
        return getRetrofitManager().hasNewAct(uid, roomId).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * PK 状态
     */
    public static Observable<HttpResponse<GameInfo>> pkStatus(long roomId) {
        return getRetrofitManager().pkStatus(roomId).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<GameInfo>> pkStatusV2(long roomId) {
        // Same argument and result type as pkStatus, but calls the service's separate pkStatusV2.
        return getRetrofitManager().pkStatusV2(roomId).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * PK 结果
     */
    public static Observable<HttpResponse<GameIPKWinNotify>> pkRusult(long roomId) {

        // Calls the service method by the name it is declared with there, pkReuslt.
        return getRetrofitManager().pkReuslt(roomId).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 离开 PK 广场
     */
    public static Observable<HttpResponse<GameIPKWinNotify>> pkSquareLeave() {

        // No arguments. The result type is GameIPKWinNotify.
        return getRetrofitManager().pkSquareLeave().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取声音卡片
     */
    public static Observable<HttpResponse<List<VoiceCard>>> getCardList() {

        // No arguments. Returns the list of voice cards.
        return getRetrofitManager().getCardList().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取弹框配置
     */
    public static Observable<HttpResponse<List<PopupActItem>>> getPopupList() {

        // No arguments. Returns the popup entries.
        return getRetrofitManager().getPopupList().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取排行榜配置
     */
    public static Observable<HttpResponse<List<RankingConfig>>> getRankList() {

        // No arguments. Returns the ranking configurations.
        return getRetrofitManager().getRankList().compose(ResponseTransformer.responseTransformer());
    }
    /**
     * 主播列表
     */
    public static Observable<HttpResponse<List<HostItem>>> getSingleHostList(int pos, int len) {

        // pos and len page the host list.
        return getRetrofitManager().getSingleHostList(pos,len).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 主播配置
     */
    public static Observable<HttpResponse<HostPriceConfig>> getHostPriceConfig() {

        // No arguments. Returns the host price configuration.
        return getRetrofitManager().getHostPriceConfig().compose(ResponseTransformer.responseTransformer());
    }
    /**
     * 主播调价
     */
    public static Observable<HttpResponse<String>> updatePrice(long price) {

        Map<String,Object> params=new HashMap<>(1);
        // The price is the only field, as a long, and is not range-checked here.
        params.put("price",price);
        return getRetrofitManager().updatePrice(params).compose(ResponseTransformer.responseTransformer());
    }
    /**
     * 打开或关闭约麦
     */
    public static Observable<HttpResponse<String>> updateOrderSwitch(boolean orderSwitch) {

        Map<String,Object> params=new HashMap<>(1);
        // The switch stays a boolean under "orderSwitch".
        params.put("orderSwitch",orderSwitch);
        return getRetrofitManager().updateOrderSwitch(params).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取约麦订单列表
     */
    public static Observable<HttpResponse<List<HostOrder>>> getHostOrderList(String status, int pos, int len) {

        // status is a string filter passed with pos and len.
        return getRetrofitManager().getHostOrderList(status, pos, len).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取约麦收益
     */
    public static Observable<HttpResponse<HostIncome>> getHostIncome() {

        // No arguments. Returns the host's income.
        return getRetrofitManager().getHostIncome().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取总充值信息
     */
    public static Observable<HttpResponse<TotalRecharge>> getRechargeList() {

        // No arguments. Returns the total-recharge data.
        return getRetrofitManager().getRechargeList().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<String>> getRechargeDraw(long configId) {
        Map<String, Object> params = new HashMap<>(1);
        // The config id is the only field.
        params.put("configId", configId);
        return (getRetrofitManager().getRechargeDraw(params)).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取所有幸运礼物
     */
    public static Observable<HttpResponse<LuckyGiftData>> getAllLuckyDipGift() {
        // No arguments. Returns all lucky gifts.
        return (getRetrofitManager().getAllLuckyDipGift()).compose(ResponseTransformer.responseTransformer());
    }
    /**
     * 客服索要电话
     */
    public static Observable<HttpResponse<LuckyGiftBean>> clientPhone(String clientPhone){
        // The phone string is passed directly as the service argument rather than in a map.
        return (getRetrofitManager().clientPhone(clientPhone)).compose(ResponseTransformer.responseTransformer());
    }
    /*等级奖励*/
    public static Observable<HttpResponse<Object>> gradeReward(){
        HashMap<String,Object> params = new HashMap<>(1);
        // An empty map is posted, so the request carries no fields from this method.
        return (getRetrofitManager().gradeReward(params)).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<HomeGuideRecommend>> homeGuideRecommend(){
        // No arguments. Returns the guide recommendation.
        return getRetrofitManager().homeGuideRecommend().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 房间欢迎
     */
    public static Observable<HttpResponse<Object>> roomWelcomeMsg(long tid) {
        Map<String,Object> params = new HashMap<>(1);
        // The target id is the only field, under "tid".
        params.put("tid",tid);
        return getRetrofitManager().roomWelcomeMsg(params).compose(ResponseTransformer.responseTransformer());
    }
    /**
     * 在线道具列表
     */
    public static Observable<HttpResponse<KitoOnlineItem>> prizelist() {
        // No arguments. Returns the online item list.
        return getRetrofitManager().prizelist().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<KitoOnlineItem>> prizeaccept(){
        // The map is empty with capacity 0, so the accept request has no fields.
        HashMap<String,Object> params = new HashMap<>(0);
        return getRetrofitManager().prizeaccept(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<KitoOnlineItem>>> prizeConfig(){
        // No arguments. Returns the item configuration list.
        return getRetrofitManager().prizeConfig().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 房卡
     */
    public static Observable<HttpResponse<RoomCardUserInfo>> getRoomCardUserInfo(long seatUid) {
        // The seat user's id is passed directly.
        return getRetrofitManager().getRoomCardUserInfo(seatUid).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Conversation>> readAll(){
        HashMap<String,Object> params = new HashMap<>(0);
        // The map is empty, so marking everything read sends no fields.
        return getRetrofitManager().readAll(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<CertConfig>> getCertConfig(){
       // Starts from the full apiUrl and reduces it to its host with Uri.parse and getHost. If
       // parsing throws, the stack trace is printed and the unchanged apiUrl string is sent
       // instead. getHost returns null for a string without a scheme, and that null would then
       // become the refer argument.
       String refer = UrlConfig.UrlStrings.apiUrl;
       try {
           refer = Uri.parse(refer).getHost();
       }catch (Exception e){
           e.printStackTrace();
       }
        // This one call resolves against its own fixed base URL, not apiUrl or the empty base, and
        // passes the host as refer.
        return getRetrofitManager("http://cert-api.example").getCertConfig(refer).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<TaskNum>> getTaskNum(){
        return getRetrofitManager().getTaskNum().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<TaskNum>> taskShared(){
        // Same TaskNum result type as getTaskNum, from a different service method.
        return getRetrofitManager().taskShared().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<EquipStoreInfo>> getEquipList(){
        // No arguments. Returns the equipment store info.
        return getRetrofitManager().getEquipList().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<EquipConfig>> getEquipConfig(){
        // No arguments. Returns the equipment configuration.
        return getRetrofitManager().getEquipConfig().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> sendEquip(List<Long> vTids,Equip equip,int iEquipNum,long lRoomId,boolean multiType){
        // equip must be non-null, because its equipType and equipId fields are read directly.
        Map<String,Object> params = new HashMap<>();
        params.put("vTids",vTids);
        params.put("iEquipType",equip.equipType);
        params.put("iEquipId",equip.equipId);
        params.put("iEquipNum",iEquipNum);
        params.put("lRoomId",lRoomId);
        // Same 1/0 convention for multiType as roomMemberGift.
        params.put("multiType",multiType?1:0);
        return getRetrofitManager().sendEquip(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<String>>> getInputRandomTexts(){
        // No arguments. Returns a list of strings.
        return getRetrofitManager().getInputRandomTexts().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<SimpleUserInfo>>> getSearchRecommends(){
        // Calls the service's getRecommends.
        return getRetrofitManager().getRecommends().compose(ResponseTransformer.responseTransformer());
    }
    public static Observable<HttpResponse<RoomChatStatus>> getRoomChatStatus(){
        // No arguments. Returns the chat status.
        return getRetrofitManager().getRoomChatStatus().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<RoomChatStatus>> switchRoomChatStatus(){
        // The map is empty, so the toggle request carries no fields.
        HashMap<String,Object> params = new HashMap<>();
        return getRetrofitManager().switchRoomChatStatus(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<GoldenPackage>> getGoldenPackage(){
        // No arguments. Returns the package data.
        return getRetrofitManager().getGoldenPackage().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<RoomChatStatus>> goldenPurchase(long configId){
        Map<String,Object> params = new HashMap<>();
        // The config id is the only field, and the response is typed RoomChatStatus.
        params.put("configId",configId);
        return getRetrofitManager().goldenPurchase(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<RoomChatStatus>> updateRoomName(long roomId,String name){
        Map<String,Object> params = new HashMap<>();
        // Uses the same "lRoomId" and "sName" keys as roomInfoUpdate but sends only the name.
        params.put("lRoomId",roomId);
        params.put("sName",name);
        return getRetrofitManager().updateRoomName(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<RoomChatStatus>> updateRoomCover(long roomId,String cover){
        Map<String,Object> params = new HashMap<>();
        // Same keys as roomInfoUpdate's cover field, with only the cover and room id.
        params.put("lRoomId",roomId);
        params.put("sCoverUrl",cover);
        return getRetrofitManager().updateRoomCover(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<HomeCountry>>> getCountryList(){
        // No arguments. Returns the country list.
        return getRetrofitManager().getCountryList().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<HomeRoomListEntry>>> getCountryRooms(String country,int pos,int len){
        // The country string, pos and len pass unchanged.
        return getRetrofitManager().getCountryRooms(country,pos,len).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<DanmakuItemData>> getDanma(){
        // The argument is AppState.currentRoomId, read when this method runs.
        return getRetrofitManager().getDanma(AppState.currentRoomId).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<RoomChatStatus>> sendDanma(String content){
        Map<String,Object> params = new HashMap<>();
        // Reads AppState.currentRoomId at build time, like getDanma, so the message goes to
        // whichever room is current at that moment.
        params.put("roomId",AppState.currentRoomId);
        params.put("content",content);
        return getRetrofitManager().sendDanma(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<IconConfig>> fetchIcons(){
        // Calls the service's fetchIconsConfig.
        return getRetrofitManager().fetchIconsConfig().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<Country>>> getCountries(){
        // The result items are the Country type from the imported country library.
        return getRetrofitManager().getCountries().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<RoomChatStatus>> delSubRoom(long subRoomId){
        // The sub-room id is the only field.
        Map<String,Object> params = new HashMap<>();
        params.put("subRoomId",subRoomId);
        return getRetrofitManager().delSubRoom(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<RoomChatStatus>> updateNickname(String nick){
        Map<String,Object> params = new HashMap<>();
        // The nickname is the only field.
        params.put("nick",nick);
        return getRetrofitManager().updateNickname(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<EventResult>>> logRetention(){
        // No arguments. Returns a list of EventResult.
        return getRetrofitManager().logRetention().compose(ResponseTransformer.responseTransformer());
    }


    public static Observable<HttpResponse<Object>> log2Server(String event){

        // Wraps the single event in a one-element list, because the service takes a list. For
        // example, "open" is sent as ["open"].
        ArrayList<String> list = new ArrayList<>(1);
        list.add(event);
        return getRetrofitManager().log2Server(list).compose(ResponseTransformer.responseTransformer());
    }


    public static Observable<HttpResponse<FoodShareDetail>> ramadanShare(){
        // No arguments. Returns a FoodShareDetail.
        return getRetrofitManager().ramadanShare().compose(ResponseTransformer.responseTransformer());
    }
    public static Observable<HttpResponse<GoldLotteryInfo>> fetchGDInfo(){
        // Calls the service's fetchGoldInfo.
        return getRetrofitManager().fetchGoldInfo().compose(ResponseTransformer.responseTransformer());
    }
    public static Observable<HttpResponse<List<LotteryRewardLog>>> fetchGDrecord(){
        // Calls the service's fetchGoldRecord.
        return getRetrofitManager().fetchGoldRecord().compose(ResponseTransformer.responseTransformer());
    }
    public static Observable<HttpResponse<List<JackpotLog>>> fetchJPRecord(){
        // No arguments. Returns the jackpot log list.
        return getRetrofitManager().fetchJPRecord().compose(ResponseTransformer.responseTransformer());
    }
    public static Observable<HttpResponse<LotteryRank>> fetchRank(){
        // No arguments. Returns the lottery rank.
        return getRetrofitManager().fetchRank().compose(ResponseTransformer.responseTransformer());
    }
    public static Observable<HttpResponse<FireScoreIntro>> fetchFireValue(){
        // No arguments. Returns a FireScoreIntro.
        return getRetrofitManager().fetchFireValue().compose(ResponseTransformer.responseTransformer());
    }
    public static Observable<HttpResponse<LotteryRewardInfo>> fetchShopInfo(){
        // No arguments. Returns the reward info.
        return getRetrofitManager().fetchShopInfo().compose(ResponseTransformer.responseTransformer());
    }
    public static Observable<HttpResponse<LotteryJackpot>> fetchJackpot(){
        // No arguments. Returns the jackpot.
        return getRetrofitManager().fetchJackpot().compose(ResponseTransformer.responseTransformer());
    }
    public static Observable<HttpResponse<LotteryJackpot>> doCombineJackpot(){
        // Returns the same LotteryJackpot type as fetchJackpot, from a different service method.
        return getRetrofitManager().doCombineJackpot().compose(ResponseTransformer.responseTransformer());
    }
    public static Observable<HttpResponse<LotteryScoreIntro>> fetchScore(){
        // No arguments. Returns the score intro.
        return getRetrofitManager().fetchScore().compose(ResponseTransformer.responseTransformer());
    }
    public static Observable<HttpResponse<GoldLotteryInfo>> startGD(int type){
        Map<String,Object> params = new HashMap<>();
        // The argument is sent under "times", so startGD(10) sends times 10.
        params.put("times",type);
        return getRetrofitManager().startGD(params).compose(ResponseTransformer.responseTransformer());
    }
    public static Observable<HttpResponse<ZoneGarage>> getZoneGarage(long rid,int type,int len){
       // rid, type and len pass positionally.
       return getRetrofitManager().getZoneGarage(rid,type,len).compose(ResponseTransformer.responseTransformer());
    }
    public static Observable<HttpResponse<List<String>>> getGDrule(){
        // No arguments. Returns the rule lines as strings.
        return getRetrofitManager().getGDrule().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<LotteryRewardInfo>> exchangeGd(long id){
        Map<String,Object> params = new HashMap<>();
        // The id is sent under "itemId".
        params.put("itemId",id);
        return getRetrofitManager().exchangeGd(params).compose(ResponseTransformer.responseTransformer());
    }
    public static Observable<HttpResponse<Object>> openGiftPanel() {
        // No arguments. The open and close panel calls differ only in the service method.
        return getRetrofitManager().openGiftPanel().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> closeGiftPanel() {
        // Mirror of openGiftPanel.
        return getRetrofitManager().closeGiftPanel().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<SettingConfig>> getSettingConfig() {
        // No arguments. Returns the settings configuration.
        return getRetrofitManager().getSettingConfig().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> setNickColor(boolean showNickColor) {
        Map<String,Object> params = new HashMap<>();
        // Each of the three setters below sends one boolean under its own key and nothing else.
        params.put("showNickColor",showNickColor);
        return getRetrofitManager().setNickColor(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> setRankHide(boolean rankHide) {
        Map<String,Object> params = new HashMap<>();
        params.put("rankHide",rankHide);
        // The rank-hide flag is the only field.
        return getRetrofitManager().setRankHide(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> setGameBroadcastHide(boolean gameBroadcastHide) {
        Map<String,Object> params = new HashMap<>();
        params.put("gameBroadcastHide",gameBroadcastHide);
        // The game-broadcast flag is the only field.
        return getRetrofitManager().setGameBroadcastHide(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<HostSkill>>> getHostSkill(long uid) {
        // The skills of the given uid, passed directly.
        return getRetrofitManager().getHostSkill(uid).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<String>>> getSystemSkill() {
        // No arguments. Returns system skill names.
        return getRetrofitManager().getSystemSkill().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> addHostSkill(long giftId, String name) {
        Map<String,Object> params = new HashMap<>();
        // giftId and name are the two fields.
        params.put("giftId",giftId);
        params.put("name",name);
        return getRetrofitManager().addHostSkill(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> delHostSkill(long skillId) {
        Map<String,Object> params = new HashMap<>();
        // The skill id is the only field.
        params.put("skillId",skillId);
        return getRetrofitManager().delHostSkill(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> interactClick(){
        Map<String,Object> params = new HashMap<>();
        // The room id comes from RoomManagerUtils.getRoomId at build time, not from
        // AppState.currentRoomId, which the danmaku calls use.
        params.put("roomId", RoomManagerUtils.getRoomId());
        return getRetrofitManager().interactClick(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<UserRoomRankRevRsp>> getRoomRankReceive(long roomId) {
        // Calls the service's getRoomRankReceiver.
        return getRetrofitManager().getRoomRankReceiver(roomId).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<ExploreGameConfig>>> getExploreGames(){
        // No arguments. Returns the explore game configurations.
        return getRetrofitManager().getExploreGames().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<ExploreLuckyWheelConfig>> getLuckyWheelRoom(){
        // Returns the same ExploreLuckyWheelConfig type as getBigWinnerRoom.
        return getRetrofitManager().getLuckyWheelRoom().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<ExploreLuckyWheelConfig>> getBigWinnerRoom(){
        // Same result type as getLuckyWheelRoom, from a different service method.
        return getRetrofitManager().getBigWinnerRoom().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<ExploreGameAlive>> getGameAlive(int lastId) {
        // lastId passes unchanged.
        return getRetrofitManager().getGameAlive(lastId).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<NewUserRewordItem>> getActivityInfo() {
        // No arguments. Returns a NewUserRewordItem.
        return getRetrofitManager().getActivityInfo().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<NewUserRewordResult>> getNewReward(){
        // No arguments. Returns a NewUserRewordResult.
        return getRetrofitManager().getNewReward().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<RoomRecommend>> getRecommendUser(){
        // No arguments. Returns a RoomRecommend.
        return getRetrofitManager().getRecommendUser().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<BaijiaBet>> baijiaBet(int amount, int result) {
        Map<String,Object> params = new HashMap<>();
        // amount and result are ints and are not range-checked here.
        params.put("amount",amount);
        params.put("result",result);
        return getRetrofitManager().baijiaBet(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<BaijiaConfig>> baijiaConfig() {
       // No arguments. Returns the configuration.
       return getRetrofitManager().baijiaConfig().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<BaijiaInfo>> baijiaInfo() {
        // No arguments. Returns the current info.
        return getRetrofitManager().baijiaInfo().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<BaijiaRecord>>> baijiaRecord(int pos, int pageSize) {
       // pos and pageSize pass positionally.
       return getRetrofitManager().baijiaRecord(pos,pageSize).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<ActivityRank>>> baijiaRank(){
        // No arguments. Returns a list of ActivityRank.
        return getRetrofitManager().baijiaRank().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<ActivityRank>>> baijiaDanmu(){
        // Returns the same List<ActivityRank> type as baijiaRank.
        return getRetrofitManager().baijiaDanmu().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<NewPk>> isNewPkOpen(){
        // No arguments. Returns a NewPk.
        return getRetrofitManager().isNewPkOpen().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> reportWiredHeadset(long roomId,int pos,int open) {
        Map<String,Object> params = new HashMap<>();
        // pos is sent as "seat" and open as "micStatus".
        params.put("roomId",roomId);
        params.put("seat",pos);
        params.put("micStatus",open);
        return getRetrofitManager().reportWiredHeadset(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> setPartyFansPush(boolean partyPush) {
        Map<String,Object> params = new HashMap<>();
        // The flag is sent as "partyFansPush".
        params.put("partyFansPush",partyPush);
        return getRetrofitManager().setPartyFansPush(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<YoutubeData>> getVideos(@Query("uid") long pageId, @Query("source") int source){
        // pageId goes to the service's first argument, whatever the @Query name on this static
        // method says, because those annotations are not read here.
        return getRetrofitManager().getVideos(pageId,source).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<YoutubeSearchData>> searchVideos(@Query("q")String q, @Query("pageToken")String pageToken){
        // q and pageToken pass unchanged, and a null pageToken is passed as null.
        return getRetrofitManager().searchVideos(q,pageToken).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<VideoInfo>> getVideoInfo(){
        // No arguments. Returns a VideoInfo.
        return getRetrofitManager().getVideoInfo().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<VideoInfo>> syncVideoInfo(String videoId,long playedSeconds,long duration,String title,int status){
        Map<String, Object> params = new HashMap<>();
        // The status argument is sent under "state", while playedSeconds and duration stay longs.
        params.put("videoId",videoId);
        params.put("title",title);
        params.put("playedSeconds",playedSeconds);
        params.put("duration",duration);
        params.put("duration",duration);
        params.put("state",status);
        return getRetrofitManager().syncVideoInfo(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<NextVideoInfo>> pushVideoInfo(String videoId,String title,String image,long views,long duration){
        Map<String, Object> params = new HashMap<>();
        // image goes under "thumbnail" and views under "viewCount".
        params.put("videoId",videoId);
        params.put("duration",duration);
        params.put("thumbnail",image);
        params.put("title",title);
        params.put("viewCount",views);
        return getRetrofitManager().pushVideoInfo(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> ossErrorReport(int type,String url,String bundle) {
        Map<String,Object> params = new HashMap<>();
        // url is sent as "imageUrl", together with bundle and type.
        params.put("imageUrl",url);
        params.put("bundle",bundle);
        params.put("type",type);
        return getRetrofitManager().ossErrorReport(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<String>> deleteAccount(String word) {
        Map<String,Object> params = new HashMap<>();
        // "device" is always the literal PHONE, and only "word" comes from the caller.
        params.put("device","PHONE");
        params.put("word",word);
        return getRetrofitManager().deleteAccount(params).compose(ResponseTransformer.responseTransformer());
    }
}
