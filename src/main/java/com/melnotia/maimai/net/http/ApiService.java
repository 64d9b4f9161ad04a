/*
 * Declares the app's HTTP endpoints for Retrofit, one abstract method per server route, grouped
 * loosely by feature: login, config, home lists, rooms, users, chat, wallet, tasks, activities and
 * games. Retrofit builds the implementation from the annotations. The HTTP verb and path come from
 * @GET, @POST or @DELETE, and fixed headers from @Headers. @Query values are appended to the URL,
 * @Path values are spliced into the path, and @Body is serialized into the request body by the
 * converter on the Retrofit instance. Almost every method returns an RxJava Observable of
 * HttpResponse wrapping the payload type. Two gift-config methods return a Retrofit Call instead.
 * The interface itself holds no state; the base URL, converters and call adapters all come from
 * the Retrofit instance that creates it.
 */
package com.melnotia.maimai.net.http;

import com.melnotia.maimai.net.http.broadcat.BroadcastData;
import com.melnotia.maimai.net.http.broadcat.BroadcastInfo;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.net.http.recharge.FirstRecharge;
import com.melnotia.maimai.net.model.AppConfig;
import com.melnotia.maimai.net.model.CertConfig;
import com.melnotia.maimai.net.model.CommonConfig;
import com.melnotia.maimai.net.model.DanmakuItemData;
import com.melnotia.maimai.net.model.EnterRoomConfig;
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
import com.melnotia.maimai.net.model.RoomInfoType;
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
import com.melnotia.maimai.net.model.jce.ZoneGarage;
import com.melnotia.maimai.net.model.live.ActivityItem;
import com.melnotia.maimai.net.model.live.ActivityPublish;
import com.melnotia.maimai.net.model.live.HostIncome;
import com.melnotia.maimai.net.model.live.HostItem;
import com.melnotia.maimai.net.model.live.HostOrder;
import com.melnotia.maimai.net.model.live.HostPriceConfig;
import com.melnotia.maimai.net.model.pay.ExchangeGoldItem;
import com.melnotia.maimai.net.model.pay.ExchangeTicketItem;
import com.melnotia.maimai.net.model.pay.IncomDetailItem;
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
import com.sahooz.library.Country;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit.create returns a proxy for this interface, and each method call on it builds a new
 * request description. With the RxJava2 call adapter, the returned Observable is cold: nothing is
 * sent until it is subscribed, and each new subscription sends the request again. Callers
 * therefore control retries, threading and disposal through the Observable chain, not through this
 * interface.
 */
public interface ApiService {

    //*********************** login ****************************start

    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/login")
    Observable<HttpResponse<LoginGetUserRsp>> userLogin();
    //*********************** login ****************************end

    //config
    @GET("/support/app/getAppCfg")
    Observable<HttpResponse<AppConfig>> getAppConfig();

    @GET("/config/certConfig")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<CertConfig>> getCertConfig(
            @Query("domain") String domain);

    @POST("/config/config/{version}")
    Observable<HttpResponse<CommonConfig>> getCommonConfig(@Path("version") String oldVersion, @Body Map<String, Object> requestMap);

    /**
     * Returns its payload as GiftConfig, the same type as getGiftConfig2, but it reads a different
     * path and is wrapped in an Observable rather than a Call.
     */
    @GET("/config/gift/showConfig")
    Observable<HttpResponse<GiftConfig>> getGiftConfig();


    //*************banner****************
    @GET("/home/list/banner/getNewHeader")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<PageBannerEntry>> getHomePageBanner(
        @Query("type") int type);
    //***********************************

    @GET("/home/room/explore/countries")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<HomeCountry>>> getCountryList();

    /**
     * Takes no arguments and hits /activity/home/room/groups. The three-argument overload of the
     * same name below targets /home/room/groups, so choosing an overload also chooses a different
     * route.
     */
    @GET("/activity/home/room/groups")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<HomeRoomListEntry>>> getHomeRoomList();

    /**
     * Pages rooms for one country code. For example, getCountryRooms("SA", 2, 20) sends GET
     * /activity/home/room/groups/country?countryCode=SA&page=2&size=20. A null countryCode drops
     * that parameter.
     */
    @GET("/activity/home/room/groups/country")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<HomeRoomListEntry>>> getCountryRooms(
        @Query("countryCode") String countryCode, @Query("page") int page, @Query("size") int size);

    /**
     * This overload adds type, page and size as query parameters on /home/room/groups. The int
     * arguments cannot be null, so all three always appear in the URL.
     */
    @GET("/home/room/groups")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<HomeRoomListEntry>>> getHomeRoomList(
        @Query("type") int type, @Query("page") int page, @Query("size") int size);

    @Deprecated
    @GET("/config/rtype/all")
    Observable<HttpResponse<RoomInfoType>> getRoomInfoType();

    @GET("/home/topRec/list")
    Observable<HttpResponse<List<HomeTopRecBean>>> getTopRecList();

    /**
     * Three query parameters describe the running client. For example, ("store", 1, "2.3.0")
     * becomes ?channel=store&platform=1&sVersion=2.3.0. A null channel or sVersion is left out of
     * the URL.
     */
    @GET("/support/app/getAppUpInfo")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GetAppUpInfoRsp>> getAppUpInfo(@Query("channel") String channel, @Query("platform") int platform,
                                                           @Query("sVersion") String sVersion);
    /**
     * Room-wide configuration with no parameters. Compare getRoomGameConfig below, which is scoped
     * by roomId.
     */
    @GET("/room/base/common/config")
    Observable<HttpResponse<RoomConfig>> getRoomConfig();

    /**
     * The long roomId is written in decimal into ?roomId=, so the server receives the full 64-bit
     * value with no precision loss.
     */
    @GET("/room/base/game/config")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<RoomGameConfig>> getRoomGameConfig(@Query("roomId") long roomId);

    /**
     * GET with a JSON Accept header and no parameters. The payload is mapped to IconConfig.
     */
    @GET("/room/commons/icon/config")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<IconConfig>> fetchIconsConfig();

    //***********************event****************************
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST(value = "config/event/logs")
    Observable<HttpResponse<Object>> log2Server(@Body List<String> logs);

    /**
     * Fetches a list of EventResult. Its path sits under the same /config/event prefix as
     * log2Server, but it is a separate GET.
     */
    @GET("/config/event/retention")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<EventResult>>> logRetention();

    /**
     * Adds a Content-Encoding:gzip header next to Accept, statically on every call. The request is
     * still a GET with only query parameters: time, receiveId and reqType, all primitives, so all
     * three are always sent.
     */
    @GET("/user/system/msg/getUserMsg")
    @Headers({"Accept:application/json;charset=UTF-8", "Content-Encoding:gzip"})
    Observable<HttpResponse<List<SystemMsg>>> systemMsg(@Query("time") long time, @Query("receiveId") long receiveId, @Query("reqType") int reqType);


    /**
     * AdvertConfigRsp has no import, so it resolves from this package
     * (com.melnotia.maimai.net.http).
     */
    @GET("/config/support/advert/getConfig")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<AdvertConfigRsp>> getAppAdvertConfig();




    /**
     * Returns the signed-in user's configuration. No uid is passed, so the server must identify
     * the user from the request itself, such as headers added by the HTTP client.
     */
    @GET("/user/config/my")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<UserConfig>> getUserConfig();


    /**
     * A GET with no parameters whose payload maps to SilentBean. The same header-only
     * identification as getUserConfig applies here.
     */
    @GET("/user/silent")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<SilentBean>> getSilentStatus();



    //*******************room_main*start******************************


    @GET("/room/enter/config")
    Observable<HttpResponse<EnterRoomConfig>> getEnterRoomConfig();

    /**
     * The batch of users to query travels in the map body, not in the URL. Any list value inside
     * the map is serialized by the converter along with the rest.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/query")
    Observable<HttpResponse<QueryBatchMUserRsp>> queryBatchUserInfo(@Body Map<String, Object> requestMap);


    /**
     * Unlike its map-bodied neighbours, this method takes a UserInfo object. The JSON field names
     * therefore follow how the converter serializes that class, not keys chosen by the caller.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/info/update")
    Observable<HttpResponse<UpdateMUserInfoRsp>> userInfoUpdate(@Body UserInfo requestMap);

    /**
     * POST with a free-form map body. The compiler checks none of the keys, so a misspelled key
     * reaches the server as sent.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/fans/update")
    Observable<HttpResponse<UpdateNewFanIdRsp>> userFansUpdate(@Body Map<String, Object> requestMap);

    /**
     * Returns the same UpdateMUserInfoRsp type as userInfoUpdate, so both responses can be handled
     * by the same code path.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/avatar/update")
    Observable<HttpResponse<UpdateMUserInfoRsp>> userAvatarUpdate(@Body Map<String, Object> requestMap);

    /**
     * Photo-list edits are described entirely by the map body. The response maps to
     * EditPhotoListRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/photo/edit")
    Observable<HttpResponse<EditPhotoListRsp>> userPhotoEdit(@Body Map<String, Object> requestMap);

    /**
     * Relation changes are sent as a map body. The result maps to EditRelaListRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/relation/update")
    Observable<HttpResponse<EditRelaListRsp>> userRelationUpdate(@Body Map<String, Object> requestMap);


    /**
     * A general room info update with a map body. Cover and name have their own dedicated routes
     * just below.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/info/update")
    Observable<HttpResponse<EditRoomDescRsp>> roomInfoUpdate(@Body Map<String, Object> requestMap);

    /**
     * Both updateRoomCover and updateRoomName decode their payload as RoomChatStatus, as do
     * several other room actions in this interface.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/info/updateRoomCover")
    Observable<HttpResponse<RoomChatStatus>> updateRoomCover(@Body Map<String, Object> requestMap);

    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/info/updateRoomName")
    Observable<HttpResponse<RoomChatStatus>> updateRoomName(@Body Map<String, Object> requestMap);

    /**
     * Seat state changes go in the map body. The response maps to SetRoomSeatRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/seat/state/update")
    Observable<HttpResponse<SetRoomSeatRsp>> roomSeatStateUpdate(@Body Map<String, Object> requestMap);

    /**
     * getEmoji is a plain int flag in the query. For example, (1001, 1) becomes
     * ?roomId=1001&getEmoji=1.
     */
    @GET("/room/msgCache/getMsg")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<RoomHistoryMsgItem>>> getRoomHistoryMsg(@Query("roomId") long roomId, @Query("getEmoji") int getEmoji);


    /**
     * Microphone state for room members goes in the map body. The result is SetRoomUserMICRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/member/mic/update")
    Observable<HttpResponse<SetRoomUserMICRsp>> roomMemberMicUpdate(@Body Map<String, Object> requestMap);

    /**
     * Seat music updates go in the map body. The result is SetRoomSeatMusicRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/seat/music/update")
    Observable<HttpResponse<SetRoomSeatMusicRsp>> roomSeatMusicUpdate(@Body Map<String, Object> requestMap);

    /**
     * Room chat messages are sent as a map body. The result is SendMessageRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/message")
    Observable<HttpResponse<SendMessageRsp>> roomMessage(@Body Map<String, Object> requestMap);

    /**
     * Reports an error as a map body. The payload type is Object, so the converter decodes
     * whatever comes back without a fixed shape.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/support/report/oss/error")
    Observable<HttpResponse<Object>> ossErrorReport(@Body Map<String, Object> requestParams);

    /**
     * POST with a map body whose result maps to GetGameSingleRandRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/games/singleRand")
    Observable<HttpResponse<GetGameSingleRandRsp>> roomGamesSingleRand(@Body Map<String, Object> requestMap);

    /**
     * Each subscription sends one heartbeat, and nothing here repeats it. A caller wanting
     * periodic beats must resubscribe on a timer. The payload is decoded as a boxed Long.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/heartbeat")
    Observable<HttpResponse<Long>> roomHeartbeat(@Body Map<String, Object> requestMap);

    /**
     * Posts to the v2 equip route with a map body. The Object payload leaves the response content
     * untyped.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/member/equip/v2")
    Observable<HttpResponse<Object>> sendEquip(@Body Map<String, Object> requestMap);

    /**
     * Timbre settings go in the map body. The result maps to MusicTimbreRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/music/timbre/update")
    Observable<HttpResponse<MusicTimbreRsp>> roomMusicTimbreUpdate(@Body Map<String, Object> requestMap);

    /**
     * The follow push request is described by the map body. The result is PushFollowRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/push/follow")
    Observable<HttpResponse<PushFollowRsp>> roomPushFollow(@Body Map<String, Object> requestMap);

    /**
     * Re-entry parameters go in the map body. The result maps to ReenterRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/reenter")
    Observable<HttpResponse<ReenterRsp>> roomReenter(@Body Map<String, Object> requestMap);

    /**
     * Seat member changes go in the map body. The result is OnRoomSeatRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/seat/member/update")
    Observable<HttpResponse<OnRoomSeatRsp>> roomSeatMemberUpdate(@Body Map<String, Object> requestMap);

    /**
     * Permission changes go in the map body. The result is SetRoomUserPMSNRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/member/permission/update")
    Observable<HttpResponse<SetRoomUserPMSNRsp>> roomMemberPermissionUpdate(@Body Map<String, Object> requestMap);

    /**
     * Looks up a user by uid in the query string, for example ?uid=42.
     */
    @GET("/user/info")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GetUserInfoRsp>> userInfo(@Query("uid") long uid);

    @GET("/user/info/card")
    Observable<HttpResponse<RoomCardUserInfo>> getRoomCardUserInfo(@Query("tid") long tid);

    /**
     * Sends both uid and tid, plus a location string. For example, (1, 2, "room") gives
     * ?uid=1&tid=2&location=room. A null location is omitted.
     */
    @GET("/user/profile")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GetUsrCardRsp>> userProfile(@Query("uid") long uid, @Query("tid") long tid, @Query("location") String location);

    /**
     * Takes a single uid. The result maps to GetRelaInfoRsp.
     */
    @GET("/user/relation/statistic")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GetRelaInfoRsp>> userRelationStatistic(@Query("uid") long uid);

    /**
     * Pages with pos and len rather than page and size. For example, (7, 1, 0, 20) sends
     * ?uid=7&type=1&pos=0&len=20.
     */
    @GET("/user/relation")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GetRelaListRsp>> userRelation(@Query("uid") long uid, @Query("type") int type, @Query("pos") int pos, @Query("len") int len);

    /**
     * The setting value goes in the map body. The Object payload means the response has no fixed
     * shape.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/setting/setGameBroadcastHide")
    Observable<HttpResponse<Object>> setGameBroadcastHide(@Body Map<String, Object> requestMap);

    /**
     * Same pattern as setGameBroadcastHide: a map body and an untyped payload, on a different
     * setting path.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/setting/setPartyFansPush")
    Observable<HttpResponse<Object>> setPartyFansPush(@Body Map<String, Object> requestMap);

    /**
     * Map body with an untyped Object response.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/setting/setRankHide")
    Observable<HttpResponse<Object>> setRankHide(@Body Map<String, Object> requestMap);

    /**
     * Map body with an untyped Object response.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/setting/setNickColor")
    Observable<HttpResponse<Object>> setNickColor(@Body Map<String, Object> requestMap);

    /**
     * Decodes its response as RoomChatStatus, like the room cover and name updates.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/nickname/update")
    Observable<HttpResponse<RoomChatStatus>> updateNickname(@Body Map<String, Object> requestMap);
    @GET("/user/relation/intro")
    Observable<HttpResponse<List<RelationshipDetails>>> relationIntro(@Query("uid") long uid);

    @Deprecated
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/music/upload/")
    Observable<HttpResponse<String>> uploadMusic(@Body Map<String,Object> params);

    /**
     * Paths in this music group all end in a slash, and Retrofit keeps that slash in the request
     * URL.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/music/list/addMy/")
    Observable<HttpResponse<String>> addMusic(@Body Map<String,Object> params);
    /**
     * Pages the user's own music list with page and size.
     */
    @GET("/user/music/list/my/")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<Music>>> myMusic(@Query("page")int page, @Query("size")int size);
    /**
     * Same paging scheme as myMusic, against the hot list.
     */
    @GET("/user/music/list/hot/")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<Music>>> hotMusic(@Query("page")int page, @Query("size")int size);

    /**
     * Adds keyword to page and size. A null keyword is left out of the URL.
     */
    @GET("/user/music/search/")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<Music>>> searchMusic(@Query("page")int page, @Query("size")int size,@Query("keyword")String keyword);
    /**
     * Deletion parameters go in the map body. The payload is a String.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/music/list/delMy/")
    Observable<HttpResponse<String>> deleteMusic(@Body Map<String,Object>params);

    /**
     * The boolean refresh is written as "true" or "false". For example, (5, "abc", 0, 20, true)
     * gives ?uid=5&keys=abc&pos=0&len=20&refresh=true. Retrofit URL-encodes keys.
     */
    @GET("/search/room")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<SearchRoomRsp>> searchRoom(@Query("uid")long uid,
                                                         @Query("keys") String keys,
                                                         @Query("pos") int pos,
                                                         @Query("len") int len,
                                                         @Query("refresh")boolean refresh);
    /**
     * Uses exactly the same query shape as searchRoom, on the user search path, and decodes into
     * SearchUsrRsp.
     */
    @GET("/search/user")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<SearchUsrRsp>> searchUser(@Query("uid")long uid,
                                                         @Query("keys") String keys,
                                                         @Query("pos") int pos,
                                                         @Query("len") int len,
                                                         @Query("refresh")boolean refresh);




    /**
     * A GET with no parameters that reads the public screen status into RoomChatStatus.
     */
    @GET("/room/public/screen/status")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<RoomChatStatus>> getRoomChatStatus();

    /**
     * The switch request goes in the map body. It returns the same RoomChatStatus type as the read
     * above it.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/public/screen/switch")
    Observable<HttpResponse<RoomChatStatus>> switchRoomChatStatus(@Body Map<String, Object> requestMap);

    /**
     * Sub-room state changes are sent as a map body.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/sub/state/update")
    Observable<HttpResponse<SwitchSubRoomRsp>> roomSubStateUpdate(@Body Map<String, Object> requestMap);

    /**
     * Deleting a sub-room reuses RoomChatStatus as its response type.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/sub/delete")
    Observable<HttpResponse<RoomChatStatus>> delSubRoom(@Body Map<String, Object> requestMap);

    /**
     * Pages sub-rooms of roomId with pos and len, all as query parameters.
     */
    @GET("/room/sub/rooms")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GetSubRoomListRsp>> roomSubRooms(@Query("uid") long uid, @Query("roomId") long roomId, @Query("pos") int pos, @Query("len") int len);

    /**
     * Pages room members with page and size, unlike roomSubRooms, which uses pos and len.
     */
    @GET("/room/members")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GetRoomUsersRsp>> roomMembers(@Query("uid") long uid, @Query("roomId") long roomId, @Query("page") int page, @Query("size") int size);

    /**
     * Sends uid and roomId as query parameters. The result maps to GetRoomLockRsp.
     */
    @GET("/room/state")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GetRoomLockRsp>> roomState(@Query("uid") long uid, @Query("roomId") long roomId);

    /**
     * A GET with no parameters whose payload maps to the Payoneer type.
     */
    @GET("/wallet/host/payoneer")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<Payoneer>> getPayoneer();


    @GET("/wallet/income/my")
    Observable<HttpResponse<WalletIncome>> walletIncomeMy();

    /**
     * Same shape as walletIncomeMy on the weekly route.
     */
    @GET("/wallet/income/week")
    Observable<HttpResponse<WeekIncome>> walletIncomeWeek();


    /**
     * date is sent as a string exactly as given, so its format is whatever the caller builds. The
     * page size key here is pageSize, not size.
     */
    @GET("/wallet/income/chat")
    Observable<HttpResponse<List<IncomDetailItem>>> walletIncomeChat(@Query("date") String date,
                                                                     @Query("page") int page,
                                                                     @Query("pageSize") int pageSize);

    /**
     * A GET with no parameters returning HostIncome.
     */
    @GET("/room/chat/single/getHostIncome")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<HostIncome>> getHostIncome();

    /**
     * Same date, page and pageSize query shape as walletIncomeChat, returning HostOrder items.
     */
    @GET("/room/chat/single/order/list")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<HostOrder>>> getHostOrderList(@Query("date") String date, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * A GET with no parameters returning HostPriceConfig.
     */
    @GET("/room/chat/single/getConfig")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<HostPriceConfig>> getHostPriceConfig();

    /**
     * Pages with page and pageSize.
     */
    @GET("/room/chat/single/hostList")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<HostItem>>> getSingleHostList(@Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * No Accept header is declared. The switch value goes in the map body.
     */
    @POST("/room/chat/single/updateOrderSwitch")
    Observable<HttpResponse<String>> updateOrderSwitch(@Body Map<String, Object> requestMap);

    /**
     * Same pattern as updateOrderSwitch: a map body with a String payload.
     */
    @POST("/room/chat/single/updatePrice")
    Observable<HttpResponse<String>> updatePrice(@Body Map<String, Object> requestMap);


    /**
     * Map body with a String payload.
     */
    @POST("/wallet/host/likeVoice")
    Observable<HttpResponse<String>>likeVoice(@Body Map<String, Object> requestMap);

    /**
     * No parameters. The result maps to SilverInfo.
     */
    @GET("/wallet/silver/info")
    Observable<HttpResponse<SilverInfo>>walletSilverInfo();

    /**
     * No parameters. The result maps to ExchangeGoldItem.
     */
    @GET("/wallet/exchange/exchangeInfo")
    Observable<HttpResponse<ExchangeGoldItem>>walletExchangeExchangeInfo();
    /**
     * No parameters. The result maps to ExchangeTicketItem.
     */
    @GET("/wallet/exchange/ticket/info")
    Observable<HttpResponse<ExchangeTicketItem>>walletExchangeTicketInfo();
    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's own path
     * instead of the host root. The slash-prefixed routes here ignore any base path.
     */
    @POST("wallet/exchange/ticket/run")
    Observable<HttpResponse<String>>walletExchangeTicketRun(@Body Map<String,Object> params);
    /**
     * Exchange parameters go in the map body.
     */
    @POST("/wallet/exchange/exchange")
    Observable<HttpResponse<String>>walletExchangeExchange(@Body Map<String,Object>params);
    /**
     * type is a String query value, and a null type is omitted. For example, (1, 20, "in") gives
     * ?page=1&pageSize=20&type=in.
     */
    @GET("/wallet/wallet/detail")
    Observable<HttpResponse<WalletDetailList>> walletWalletDetail(@Query("page")int page,@Query("pageSize")int pageSize,@Query("type")String type);
    /**
     * Pages by a broadcastId cursor plus size instead of a page number.
     */
    @GET("/wallet/broadcast/getList")
    Observable<HttpResponse<List<BroadcastItem>>>broadcastList(@Query("broadcastId")long broadcastId,@Query("size")int size);

    /**
     * The broadcast content goes in the map body. The result is BroadcastInfo.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/wallet/broadcast/userSendBroadcast")
    Observable<HttpResponse<BroadcastInfo>>userSendBroadcast(@Body Map<String,Object>requestMap);
    /**
     * No parameters. The result is BroadcastData.
     */
    @GET("/wallet/broadcast/getBroadcastData")
    Observable<HttpResponse<BroadcastData>>getBroadcastData();

    /**
     * Shares GetRoomInfoRsp with inputRoomPw and getRoomInfo, so all three can feed the same
     * handling code.
     */
    @GET("/room/effective/enter")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GetRoomInfoRsp>> getEnterRoomInfo(@Query("roomId") long roomId,@Query("location") String location);

    /**
     * Carries the room's entry data in the POST body rather than the query string.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/locked/enter")
    Observable<HttpResponse<GetRoomInfoRsp>> inputRoomPw(@Body Map<String, Object> requestMap);

    /**
     * No parameters. The result maps to FirstRecharge.
     */
    @GET("/wallet/recharge/act/info")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<FirstRecharge>> getFirstRecharge();

    /**
     * No Accept header is declared. Payment parameters go in the map body.
     */
    @POST("/wallet/pay/acquire")
    Observable<HttpResponse<PayResult>> walletPayAcquire(@Body Map<String, Object> requestMap);

    /**
     * Same PayResult type as walletPayAcquire, on the v2 order route.
     */
    @POST("/wallet/pay/order/v2")
    Observable<HttpResponse<PayResult>> walletPayOrderV2(@Body Map<String, Object> requestMap);

    /**
     * The Java parameter named platform is sent under the query key rechargePlatform. For example,
     * ("gp", "USD") gives ?rechargePlatform=gp&currency=USD.
     */
    @GET("/wallet/recharge/propertyInfo/v2")
    Observable<HttpResponse<WalletData>> walletRechargePropertyInfoV2(@Query("rechargePlatform") String platform,
                                                                    @Query("currency") String currency);

    @GET("/wallet/wallet/acquire")
    Observable<HttpResponse<WalletInfo>> getWallet();

    /**
     * Takes a roomId in the query. The result maps to DanmakuItemData.
     */
    @GET("/room/bullet/screen/getData")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<DanmakuItemData>> getDanma(@Query("roomId") long roomId);

    /**
     * Send parameters go in the map body. The response reuses RoomChatStatus.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/bullet/screen/send")
    Observable<HttpResponse<RoomChatStatus>> sendDanma(@Body Map<String, Object> requestMap);

    /**
     * Purchase parameters go in the map body. The response reuses RoomChatStatus.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/wallet/gift/purchase/pack")
    Observable<HttpResponse<RoomChatStatus>>goldenPurchase(@Body Map<String, Object> requestMap);

    /**
     * Gift sending is described by the map body. The result is SendMultiGiftRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/member/gift")
    Observable<HttpResponse<SendMultiGiftRsp>> roomMemberGift(@Body Map<String, Object> requestMap);

    /**
     * A GET with no parameters that returns GameIPKWinNotify.
     */
    @GET("/room/game/pk/leave")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GameIPKWinNotify>> pkSquareLeave();

    /**
     * Reads by roomId on the original route.
     */
    @GET("/room/game/pk/info")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GameInfo>> pkStatus(@Query("roomId") long roomId);

    /**
     * The path has no leading slash, so it resolves relative to the base URL's path, unlike the
     * slash-prefixed pkStatus.
     */
    @GET("room/game/pk/v2/info")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GameInfo>> pkStatusV2(@Query("roomId") long roomId);

    /**
     * No parameters. The result maps to NewPk.
     */
    @GET("/room/game/pk/v2/status")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<NewPk>> isNewPkOpen();

    /**
     * Looks up by gameId and returns the same GameIPKWinNotify type as pkSquareLeave.
     */
    @GET("/room/game/pk/result")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GameIPKWinNotify>> pkReuslt(@Query("gameId") long gameId);

    /**
     * Kick parameters go in the map body. The result is KickRoomUsrRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/member/kick")
    Observable<HttpResponse<KickRoomUsrRsp>> roomMemberKick(@Body Map<String, Object> requestMap);

    /**
     * Creation parameters go in the map body. The result is CreateRoomRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/sub/create")
    Observable<HttpResponse<CreateRoomRsp>> roomSubCreate(@Body Map<String, Object> requestMap);

    /**
     * Type change parameters go in the map body. The result is ChangeRoomTypeRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/type/update")
    Observable<HttpResponse<ChangeRoomTypeRsp>> roomTypeUpdate(@Body Map<String, Object> requestMap);

    /**
     * Lock settings go in the map body. The result is SwitchRoomLockRsp.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/lock/update")
    Observable<HttpResponse<SwitchRoomLockRsp>> roomLockUpdate(@Body Map<String, Object> requestMap);

    //互动
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/like/interact/click")
    Observable<HttpResponse<Object>> interactClick(@Body Map<String, Object> requestMap);

    /**
     * No parameters. The result is a list of RankingConfig.
     */
    @GET("/wallet/ranking/getConfigList")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<RankingConfig>>> getRankList();


     /**
      * Returns a plain list of strings.
      */
     @GET("/config/random/text")
     @Headers({"Accept:application/json;charset=UTF-8"})
     Observable<HttpResponse<List<String>>> getInputRandomTexts();

    /**
     * No Accept header is declared. The payload is untyped Object.
     */
    @POST("/wallet/grade/reward")
    Observable<HttpResponse<Object>> gradeReward(@Body Map<String, Object> requestMap);

    /**
     * Session parameters go in the map body. The result maps to Conversation.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/chat/session")
    Observable<HttpResponse<Conversation>> createChatSession(@Body Map<String, Object> requestMap);

    /**
     * Uses HTTP DELETE with gid as a query parameter. A null gid is omitted, so the DELETE is sent
     * without it.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @DELETE("/chat/session")
    Observable<HttpResponse<String>> delChatSession(@Query("gid") String gid);

    /**
     * The body map selects what to mark as read. The response is a Conversation.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/chat/read/all")
    Observable<HttpResponse<Conversation>> readAll(@Body Map<String, Object> requestMap);

    @GET("/chat/session/latest ")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<Conversation>>> getChatSession(@Query("uid") long uid);

    /**
     * Message content goes in the map body. The result is ChatMessage.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/chat/message")
    Observable<HttpResponse<ChatMessage>> sendChatMessage(@Body Map<String, Object> requestMap);

    /**
     * Same body and result types as sendChatMessage, on the /unlimited route.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/chat/message/unlimited")
    Observable<HttpResponse<ChatMessage>> sendChatMessageUnlimited(@Body Map<String, Object> requestMap);


    /**
     * Pages with an offset and size. For example, ("g1", 9, 0, 30) gives
     * ?gid=g1&uid=9&offset=0&size=30.
     */
    @GET("/chat/message")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<ChatMessage>>> getChatMessage(@Query("gid") String gid, @Query("uid") long uid, @Query("offset") int offset, @Query("size") int size);

    /**
     * Takes gid and uid in the query. The result is a list of ChatMember.
     */
    @GET("/chat/members")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<ChatMember>>> getChatMembers(@Query("gid") String gid, @Query("uid") long uid);

    /**
     * The skill to add goes in the map body. The payload is untyped Object.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/activity/host/skill/add")
    Observable<HttpResponse<Object>> addHostSkill(@Body Map<String, Object> requestMap);

    /**
     * Mirrors addHostSkill on the delete route.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/activity/host/skill/del")
    Observable<HttpResponse<Object>> delHostSkill(@Body Map<String, Object> requestMap);

    /**
     * Takes a uid in the query. The result is a list of HostSkill.
     */
    @GET("/activity/host/skills")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<HostSkill>>> getHostSkill(@Query("uid") long uid);

    /**
     * No parameters. The result is a list of strings.
     */
    @GET("/activity/host/system/skills")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<String>>> getSystemSkill();

    /**
     * Posts a map body. The result maps to RoomRankThree.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/wallet/room/rank/simple")
    Observable<HttpResponse<RoomRankThree>> getTopThreeRank(@Body Map<String, Object> requestMap);

    /**
     * Fetches room info by POST with a map body. getEnterRoomInfo does the same kind of lookup
     * with query parameters.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/base/info/getRoomInfo")
    Observable<HttpResponse<GetRoomInfoRsp>> getRoomInfo(@Body Map<String, Object> requestMap);

    /**
     * Like systemMsg, it sends Content-Encoding:gzip on a GET. UserRoomRankRsp resolves from this
     * package since it is not imported.
     */
    @GET("/wallet/room/rank/detail")
    @Headers({"Accept:application/json;charset=UTF-8","Content-Encoding:gzip"})
    Observable<HttpResponse<UserRoomRankRsp>> getRoomRank(@Query("roomId") long roomId);

    /**
     * UserRoomRankRevRsp also resolves from this package. The roomId goes in the query.
     */
    @GET("/activity/room/rank/receiver")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<UserRoomRankRevRsp>> getRoomRankReceiver(@Query("roomId") long roomId);


    /**
     * No Accept header is declared. Upload data goes in the map body.
     */
    @POST("/wallet/host/uploadVoice")
    Observable<HttpResponse<String>> uploadVoice(@Body Map<String, Object> map);
    /**
     * Posts a map body. The payload is a String.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/config/update")
    Observable<HttpResponse<String>> updateMatchConfig(@Body Map<String, Object> map);

    /**
     * Returns the same TaskNum type as getTaskNum, from a different path.
     */
    @GET("/user/task/shared")
    Observable<HttpResponse<TaskNum>> taskShared();


    /**
     * No parameters. The result maps to EquipConfig.
     */
    @GET("/room/equip/list")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<EquipConfig>> getEquipConfig();

    /**
     * No parameters. The result maps to SettingConfig.
     */
    @GET("/user/setting/getConfig")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<SettingConfig>> getSettingConfig();

    /**
     * No parameters. The result maps to HomeGuideRecommend.
     */
    @GET("/home/random/recommend")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<HomeGuideRecommend>> homeGuideRecommend();




    /**
     * No parameters. The result maps to RoomRecommend.
     */
    @GET("/home/country/recommend")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<RoomRecommend>> getRecommendUser();


    /**
     * The account deletion request goes in the map body.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/user/logoff")
    Observable<HttpResponse<String>> deleteAccount(@Body Map<String, Object> body);
    //*******************room_main*end******************************

    //*******************video*start******************************
    @GET("/room/video/opt/info")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<VideoInfo>> getVideoInfo();

    /**
     * Posts a map body and gets back NextVideoInfo.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/video/opt/sync/next")
    Observable<HttpResponse<NextVideoInfo>> pushVideoInfo(@Body Map<String, Object> requestMap);

    /**
     * Returns the full VideoInfo type, the same one getVideoInfo reads.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/video/opt/sync/force")
    Observable<HttpResponse<VideoInfo>> syncVideoInfo(@Body Map<String, Object> requestMap);

    /**
     * A null pageToken is left out of the URL, so the first request can pass null and later pages
     * can pass the token returned before.
     */
    @GET("/room/youtube/search")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<YoutubeSearchData>> searchVideos(@Query("q") String q, @Query("pageToken") String pageToken);


    /**
     * Takes uid and an int source selector in the query.
     */
    @GET("/room/youtube/videos")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<YoutubeData>> getVideos(@Query("uid")long uid,@Query("source")int source);
    //*******************video*end******************************

    @POST("/support/report/clientError")
    Observable<HttpResponse<String>> appReportInfo(@Body Map<String, Object> requestMap);

    /**
     * Takes an okhttp3 RequestBody. Retrofit sends it as-is, without the converter, and the
     * content type comes from that RequestBody.
     */
    @POST("/support/report/traceInfo")
    Observable<HttpResponse<String>> chnlReportTraceInfo(@Body RequestBody body);

    /**
     * Error details go in the map body.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/support/report/channel/error")
    Observable<HttpResponse<String>> uploadChannelError(@Body Map<String, Object> requestMap);

    /**
     * Leave-mic details go in the map body.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/support/appOper/leaveMic")
    Observable<HttpResponse<String>> uploadLeaveMicInfo(@Body Map<String, Object> requestMap);

    /**
     * Reuses ChangeRoomTypeRsp as its response type.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/support/accusation/accuse")
    Observable<HttpResponse<ChangeRoomTypeRsp>> supportAccusationAccuse(@Body Map<String, Object> requestMap);

    /**
     * Map body with an untyped Object payload.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/config/mic/report/log")
    Observable<HttpResponse<Object>> reportWiredHeadset(@Body Map<String, Object> requestMap);

    /**
     * No Accept header is declared. The finished task is identified in the map body.
     */
    @POST("/wallet/task/finish")
    Observable<HttpResponse<String>> taskFinish(@Body Map<String, Object> requestMap);

    //*******************tab_voice*start******************************
    @GET("/user/voice/getCardList")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<VoiceCard>>> getCardList();

    /**
     * The question goes in the map body. The payload is a String.
     */
    @POST("/user/faq/ask")
    Observable<HttpResponse<String>> userFaqAsk(@Body Map<String, Object> requestMap);

    /**
     * No parameters. The result is a list of PopupActItem.
     */
    @GET("/config/activity/popups/list")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<PopupActItem>>> getPopupList();

    /**
     * No parameters. The result is a list of SimpleUserInfo.
     */
    @GET("/user/host/recommends")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<SimpleUserInfo>>> getRecommends();

    @GET("/user/faq/frequent")
    Observable<HttpResponse<List<FaqCategory>>> userFaqFrequent();

    /**
     * Pages backwards from the lastMsgId cursor with len items. Both are ints, so both are always
     * sent.
     */
    @GET("/user/faq/list")
    Observable<HttpResponse<List<FaqChatItem>>> userFaqList(@Query("lastMsgId") int lastMsgId,
                                                            @Query("len") int len);

    /**
     * Sends six int query parameters on every call, including refresh as an int rather than a
     * boolean. For example, (1, 20, 0, 1, 0, 0) gives
     * ?page=1&size=20&gender=0&refresh=1&offset=0&oldGender=0.
     */
    @GET("/user/voice/random")
    Observable<HttpResponse<List<UserVoice>>> getVoices(@Query("page") int page,
                                                        @Query("size") int size,
                                                        @Query("gender") int gender,
                                                        @Query("refresh") int refresh,
                                                        @Query("offset") int offset,
                                                        @Query("oldGender") int oldGender);

    //*******************create room******************************
    @GET("/user/friends/audience")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GetInRoomRelaListRsp>> userFriendsAudience(@Query("uid") long uid, @Query("type") int type);



    //*******************create room end ******************************
    @GET("/home/getRoomType")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<RoomTypeInfo>>> getRoomType();

    /**
     * The session id is reported in the map body.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/api/reportSessionId")
    Observable<HttpResponse<String>> reportSid(@Body Map<String, Object> requestMap);

    /**
     * The push token is reported in the map body.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/api/reportFcmToken")
    Observable<HttpResponse<String>> reportFcmToken(@Body Map<String, Object> requestMap);
    //log
    @POST("/support/report/userAction")
    Observable<HttpResponse<String>> reportUserAction(@Body Map<String, Object> requestMap);

    /**
     * No Accept header is declared. Click details go in the map body.
     */
    @POST("/support/report/pushMsg/click")
    Observable<HttpResponse<String>> reportClickPushMsg(@Body Map<String, Object> requestMap);

    /**
     * Same pattern as reportClickPushMsg, on the receive route.
     */
    @POST("/support/report/pushMsg/receive")
    Observable<HttpResponse<String>> reportReceivePushMsg(@Body Map<String, Object> requestMap);
     //人工客服相关
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/support/feedback/submit")
    Observable<HttpResponse<String>> feedbackSubmit(@Body Map<String, Object> requestMap);

    /**
     * The Java argument id is sent under the query key roomId. pos, step and refresh are also ints
     * and are always present.
     */
    @GET("/room/card/random/pair")
    Observable<HttpResponse<RandomPair>> getRoomNextAndPre(@Query("roomId") long id,@Query("pos") int pos, @Query("step") int step, @Query("refresh") int refresh);

    /**
     * Posts a map body. The payload is untyped Object.
     */
    @POST("/room/message/welcome")
    Observable<HttpResponse<Object>> roomWelcomeMsg(@Body Map<String, Object> params);

    //获取活动列表
    @GET("/activity/online/prize/list")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<KitoOnlineItem>> prizelist();

    /**
     * Returns a list of KitoOnlineItem, while prizelist above returns a single one.
     */
    @GET("/activity/online/prize/configs")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<KitoOnlineItem>>> prizeConfig();

    //领取活动奖励
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/activity/online/prize/accept")
    Observable<HttpResponse<KitoOnlineItem>> prizeaccept(@Body Map<String, Object> params);

    /**
     * No parameters. The result maps to GiftCountList.
     */
    @GET("/wallet/giftBackpack/my")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GiftCountList>> getGiftCount();

    /**
     * A GET with no parameters and an untyped Object payload.
     */
    @GET("/room/present/panel/open")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<Object>> openGiftPanel();

    /**
     * The counterpart of openGiftPanel, with the same shape.
     */
    @GET("/room/present/panel/close")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<Object>> closeGiftPanel();

    @GET("/wallet/task/award/getNumber")
    Observable<HttpResponse<TaskNum>> getTaskNum();
    /**
     * No parameters. The result maps to TaskDaily.
     */
    @GET("/activity/task/signDetail")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<TaskDaily>> getTaskSignList();
    /**
     * Both task list methods return a List of TaskItem from different paths.
     */
    @GET("/wallet/task/growthDetail")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<TaskItem>>> getImprovementTaskList();
    /**
     * Same shape as getImprovementTaskList on the commonDetail route.
     */
    @GET("/wallet/task/commonDetail")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<TaskItem>>> getDailyTaskList();

    @POST("/activity/task/sign/v2")
    Observable<HttpResponse<TaskSignReward>> taskSign();

    /**
     * No parameters. The result maps to ActivityConfig.
     */
    @GET("/activity/configs")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<ActivityConfig>> getActConfig();


    /**
     * No parameters. The result maps to GoldenPackage.
     */
    @GET("/wallet/gift/purchase/list")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GoldenPackage>> getGoldenPackage();


    /**
     * No parameters. The result maps to RoomBannerEntry.
     */
    @GET("/home/list/banner/getInRoomV2")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<RoomBannerEntry>> getInRoom();

    /**
     * No parameters. The result maps to NewUserRewordItem.
     */
    @GET("/activity/user/channel/activityInfo")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<NewUserRewordItem>> getActivityInfo();

    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/activity/user/channel/lottery")
    Observable<HttpResponse<NewUserRewordResult>> getNewReward();

    /**
     * Returns a Call, not an Observable. execute() blocks the calling thread and enqueue() runs it
     * asynchronously. A Call can run only once, so use clone() to repeat it.
     */
    @GET("/config/gift/config/brief")
    Call<HttpResponse<GiftConfigBrief>> getGiftConfigBrief2();

    /**
     * Same Call rules as getGiftConfigBrief2. Its payload type matches getGiftConfig, but the path
     * differs.
     */
    @GET("/config/gift/config/list/v3")
    Call<HttpResponse<GiftConfig>> getGiftConfig2();

    /**
     * The ids to look up go in the map body. The result maps to GiftDetails.
     */
    @POST("/config/gift/config/details")
    Observable<HttpResponse<GiftDetails>> getGiftDetailsByIds2(@Body Map<String, Object> requestMap);

    /**
     * Pages the garage with offset and len for the given uid.
     */
    @GET("/user/garage")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<ZoneGarage>> getZoneGarage(@Query("uid") long uid, @Query("offset") int offset, @Query("len") int len);

    /**
     * Sends phone as a query parameter, so the value appears in the request URL.
     */
    @GET("/support/report/clientPhone")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<LuckyGiftBean>> clientPhone(@Query("phone") String phone);

    @GET("/config/store/config/list")
    Observable<HttpResponse<StoreConfig>> getStoreConfig();

    /**
     * No parameters. The result maps to EquipStoreInfo.
     */
    @GET("/config/store/list")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<EquipStoreInfo>> getEquipList();

    /**
     * Decodes directly into the library Country type from com.sahooz, so its JSON fields must
     * match that class.
     */
    @GET("/config/countries")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<Country>>> getCountries();

    /**
     * No parameters. The result maps to LuckyGiftData.
     */
    @GET("/wallet/config/luckyDipGift/config/validList")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<LuckyGiftData>> getAllLuckyDipGift();

    /**
     * Publishing data goes in the map body.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/host/activity/publish")
    Observable<HttpResponse<String>> activityPublish(@Body Map<String, Object> requestMap);

    /**
     * Registration data goes in the map body.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/host/activity/register")
    Observable<HttpResponse<String>> activityReg(@Body Map<String, Object> requestMap);

    /**
     * Cancellation data goes in the map body.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/host/activity/cancel")
    Observable<HttpResponse<String>> activityCancel(@Body Map<String, Object> requestMap);

    /**
     * No Accept header is declared, unlike the other activity POSTs.
     */
    @POST("/room/host/activity/confirmCancel")
    Observable<HttpResponse<String>> activityConfirmCancel(@Body Map<String, Object> requestMap);

    /**
     * Cancels a registration using a map body.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/host/activity/cancelRegister")
    Observable<HttpResponse<String>> activityCancelReg(@Body Map<String, Object> requestMap);

    /**
     * No parameters. The result maps to ActivityPublish.
     */
    @GET("/room/host/activity/config")
    Observable<HttpResponse<ActivityPublish>> activityConfig();

    /**
     * Sends two long timestamps in the query and decodes the payload as a boxed Integer.
     */
    @GET("/room/host/activity/hasNew")
    Observable<HttpResponse<Integer>> hasNewAct(@Query("userTime") long userTime,@Query("officialTime") long officialTime);

    /**
     * This and the next three activity GETs have no leading slash, so they resolve against the
     * base URL's path.
     */
    @GET("room/host/activity/getOfficialList")
    Observable<HttpResponse<List<ActivityItem>>> activityOfficialList(@Query("page") int page,@Query("pageSize") int pageSize);


    /**
     * No parameters. The result is a list of ActivityItem.
     */
    @GET("room/host/activity/my")
    Observable<HttpResponse<List<ActivityItem>>> activityMy();

    /**
     * No parameters. The result is a list of ActivityItem.
     */
    @GET("room/host/activity/myRegistered")
    Observable<HttpResponse<List<ActivityItem>>> activityMyRegistered();

    /**
     * Pages with page and pageSize.
     */
    @GET("room/host/activity/recommend")
    Observable<HttpResponse<List<ActivityItem>>> activityRecommend(@Query("page") int page,@Query("pageSize") int pageSize);

    /**
     * No parameters. The result is a list of ExploreGameConfig.
     */
    @GET("/activity/explore/games")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<ExploreGameConfig>>> getExploreGames();

    /**
     * gameType is sent as an int query parameter.
     */
    @GET("/activity/explore/game/alive")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<ExploreGameAlive>> getGameAlive(@Query("gameType") int gameType);

    /**
     * Returns the same ExploreLuckyWheelConfig type as getBigWinnerRoom.
     */
    @GET("/activity/explore/luckywheel/room")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<ExploreLuckyWheelConfig>> getLuckyWheelRoom();

    /**
     * Same shape as getLuckyWheelRoom on the bigwinner route.
     */
    @GET("/activity/explore/bigwinner/room")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<ExploreLuckyWheelConfig>> getBigWinnerRoom();

    /**
     * Returns the same GoldLotteryInfo type as startGD, so both can update the same state.
     */
    @GET("/activity/gold/lottery/info")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GoldLotteryInfo>> fetchGoldInfo();
    /**
     * Returns the same LotteryJackpot type as doCombineJackpot.
     */
    @GET("/activity/gold/lottery/jackpot")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<LotteryJackpot>> fetchJackpot();

    /**
     * No parameters. The result is a list of LotteryRewardLog.
     */
    @GET("/activity/gold/lottery/reward/log")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<LotteryRewardLog>>> fetchGoldRecord();
    /**
     * Declared as a GET even though it shares the jackpot result type. It sends no body.
     */
    @GET("/activity/gold/lottery/jackpot/combine")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<LotteryJackpot>> doCombineJackpot();

    /**
     * No parameters. The result is a list of JackpotLog.
     */
    @GET("/activity/gold/lottery/jackpot/log")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<JackpotLog>>> fetchJPRecord();

    /**
     * No parameters. The result maps to LotteryScoreIntro.
     */
    @GET("/activity/gold/lottery/score/intro")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<LotteryScoreIntro>> fetchScore();
    /**
     * No parameters. The result maps to FireScoreIntro.
     */
    @GET("/activity/gold/lottery/firescore/intro")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<FireScoreIntro>> fetchFireValue();

    /**
     * No parameters. The result maps to LotteryRank.
     */
    @GET("/activity/gold/lottery/rank")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<LotteryRank>> fetchRank();

    //分享缓送礼物
    @GET("/activity/ramadan/share/detail")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<FoodShareDetail>> ramadanShare();

    /**
     * Returns a list of strings.
     */
    @GET("/activity/gold/lottery/global/rules")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<String>>> getGDrule();

    /**
     * Returns the same LotteryRewardInfo type as exchangeGd.
     */
    @GET("/activity/gold/lottery/exchange/info")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<LotteryRewardInfo>> fetchShopInfo();
    /**
     * Run parameters go in the map body.
     */
    @POST("/activity/gold/lottery/run")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<GoldLotteryInfo>> startGD(@Body Map<String, Object> requestMap);
    /**
     * The item to exchange goes in the map body.
     */
    @POST("/activity/gold/lottery/exchange/item")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<LotteryRewardInfo>> exchangeGd(@Body Map<String, Object> requestMap);

    /**
     * No Accept header is declared. The payload is a String.
     */
    @POST("/wallet/recharge/cumulate/draw")
    Observable<HttpResponse<String>> getRechargeDraw(@Body Map<String, Object> requestMap);
    /**
     * No parameters. The result maps to TotalRecharge.
     */
    @GET("/wallet/recharge/cumulate/list")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<TotalRecharge>> getRechargeList();

    /**
     * Income filters go in a POST body here, while walletIncomeChat passes them as query
     * parameters.
     */
    @POST("/wallet/income/gift")
    Observable<HttpResponse<List<IncomDetailItem>>> walletIncomeGift(@Body Map<String, Object> requestMap);
    /**
     * Same body and result types as walletIncomeGift, on the room route.
     */
    @POST("/wallet/income/room")
    Observable<HttpResponse<List<IncomDetailItem>>> walletIncomeRoom(@Body Map<String, Object> requestMap);

    @POST("/user/couples/release")
    Observable<HttpResponse<String>> relationRelease();

    //*******************baijiale*******************

    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/activity/card/bet")
    Observable<HttpResponse<BaijiaBet>> baijiaBet(@Body Map<String, Object> requestMap);
    /**
     * No parameters. The result maps to BaijiaConfig.
     */
    @GET("/activity/card/config")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<BaijiaConfig>> baijiaConfig();
    /**
     * No parameters. The result maps to BaijiaInfo.
     */
    @GET("/activity/card/info")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<BaijiaInfo>> baijiaInfo();
    /**
     * Returns a list of ActivityRank, the same type as baijiaDanmu.
     */
    @GET("/activity/card/rank")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<ActivityRank>>> baijiaRank();
    /**
     * Pages with page and pageSize.
     */
    @GET("/activity/card/record")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<BaijiaRecord>>> baijiaRecord(@Query("page") int page, @Query("pageSize") int pageSize);
    /**
     * Same ActivityRank list type as baijiaRank, on the broadcast route.
     */
    @GET("/activity/card/broadcast")
    @Headers({"Accept:application/json;charset=UTF-8"})
    Observable<HttpResponse<List<ActivityRank>>> baijiaDanmu();

    /**
     * Posts a map body. The payload is a String.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/message/clean")
    Observable<HttpResponse<String>> clearChatRoom(@Body Map<String, Object> params);

    /**
     * Posts a map body. The payload is a String.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/base/likeValue/clear")
    Observable<HttpResponse<String>> clearLikeValue(@Body Map<String, Object> params);

}
