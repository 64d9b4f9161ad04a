/*
 * Keeps the gift catalogue in static fields: every gift read from the gift database, an id map,
 * and category lists (normal, aristocracy, draw, activity, flag, celebrity) plus gift numbers, all
 * chosen by the gift config. syncGifts does the main work on a background thread. It fetches the
 * config with a blocking call and falls back to the stored AppState config, reads the database,
 * and puts each configured id into its category. Ids not found are fetched as details, and the
 * results go to mergeGifts and saveGifts, after which a GiftUpdateEvent is posted. getGiftById
 * uses the same merge-and-save path for single misses, and the getters wrap the category lists in
 * UserGift objects.
 */
package com.melnotia.maimai.module.gift;

import android.text.TextUtils;

import com.blankj.utilcode.util.ThreadUtils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.util.ListUtils;
import com.melnotia.maimai.db.gift.GiftDao;
import com.melnotia.maimai.db.gift.GiftDatabase;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.GiftUpdateEvent;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.GiftConfig;
import com.melnotia.maimai.net.model.GiftCount;
import com.melnotia.maimai.net.model.GiftCountList;
import com.melnotia.maimai.net.model.GiftDetails;
import com.melnotia.maimai.net.model.GiftNum;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.property.ObjectProperty;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.ThreadUtils2;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class GiftManager {
    public static final String TAG = "GiftUtil";

    /**
     * Set from the config prefixHost by fetchGiftConfig, whether the network call succeeds or the
     * stored config is used.
     */
    private static String imageHost;
    public static String getImageHost() {
        return imageHost;
    }

    /**
     * Filled by syncGifts and mergeGifts. Entries are only added or overwritten here, never
     * removed, so ids that drop out of the database stay mapped.
     */
    private static Map<Long, Gift> giftById = new HashMap<>();
    /**
     * Set by each syncGifts run. mergeGifts reads its id lists to decide which categories a
     * fetched gift belongs to.
     */
    static GiftConfig giftConfig;

    /**
     * 所有的礼物，从数据库加载而来
     */
    private static List<Gift> allGifts = new ArrayList<>();
    /**
     * 默认可见的礼物
     */
    private static List<Gift> normalGifts = new ArrayList<>();
    private static List<Gift> aristocracyGifts = new ArrayList<>();
    /**
     * Rebuilt from the config numList on every sync.
     */
    private static List<GiftNum> giftNums = new ArrayList<>();

    private static List<Gift> drawGifts = new ArrayList<>();
    /**
     * 活动礼物
     */
    private static List<Gift> activityGifts = new ArrayList<>();
    /**
     * 直播间旗帜
     */
    private static List<Gift> flagGifts = new ArrayList<>();
    /**
     * 大神计划礼物
     */
    private static List<Gift> celebrityGifts = new ArrayList<>();

    /**
     * An unknown id returns false right away, although getGiftById still starts a background fetch
     * for it.
     */
    public static boolean hasEffectUrl(int gid) {
        Gift gift = getGiftById(gid);
        if (gift == null) {
            return false;
        }
        return !TextUtils.isEmpty(gift.getTUrl());
    }

    public static List<GiftNum> getGiftNums() {
        return giftNums;
    }

    /**
     * Builds a new list on each call, wrapping each normal gift in config order in a UserGift with
     * count 0. The other category getters below follow the same pattern.
     */
    public static List<UserGift> getNormalUserGifts() {
        List<UserGift> userGifts = new ArrayList<>();
        for (int i = 0, count = normalGifts.size(); i < count; i++) {
            UserGift userGift = new UserGift();
            userGift.setGift(normalGifts.get(i));
            userGift.setNum(0);
            userGifts.add(userGift);
        }
        return userGifts;
    }

    public static List<UserGift> getAristocracyUserGifts(){
        List<UserGift> userGifts = new ArrayList<>();
        for (int i = 0, count = aristocracyGifts.size(); i < count; i++) {
            UserGift userGift = new UserGift();
            userGift.setGift(aristocracyGifts.get(i));
            userGift.setNum(0);
            userGifts.add(userGift);
        }
        return userGifts;
    }

    public static List<UserGift> getDrawUserGifts() {
        List<UserGift> userGifts = new ArrayList<>();
        for (Gift gift : drawGifts) {
            UserGift userGift = new UserGift();
            userGift.setGift(gift);
            userGift.setNum(0);
            userGifts.add(userGift);
        }
        return userGifts;
    }

    public static List<UserGift> getFlagUserGifts() {
        List<UserGift> userGifts = new ArrayList<>();
        for (Gift gift : flagGifts) {
            UserGift userGift = new UserGift();
            userGift.setGift(gift);
            userGift.setNum(0);
            userGifts.add(userGift);
        }
        return userGifts;
    }

    public static List<UserGift> getCelebrityUserGifts() {
        List<UserGift> userGifts = new ArrayList<>();
        for (Gift gift : celebrityGifts) {
            UserGift userGift = new UserGift();
            userGift.setGift(gift);
            userGift.setNum(0);
            userGifts.add(userGift);
        }
        return userGifts;
    }

    public static List<UserGift> getActivityUserGifts() {
        List<UserGift> userGifts = new ArrayList<>();
        for (Gift gift : activityGifts) {
            UserGift userGift = new UserGift();
            userGift.setGift(gift);
            userGift.setNum(0);
            userGifts.add(userGift);
        }
        return userGifts;
    }

    /**
     * For each row, a gift in the response giftList is preferred, found by indexOf against a Gift
     * built from the row id. Otherwise the cache is used through getGiftById. Rows whose gift
     * still cannot be found are left out. Null or empty input gives an empty list.
     */
    public static List<UserGift> toUserGifts(GiftCountList data) {
        List<UserGift> result = new ArrayList<>();
        if (data == null || data.getRows() == null || data.getRows().size() <= 0) {
            return result;
        }
        for (int i = 0, count = data.getRows().size(); i < count; i++) {
            GiftCount giftCount = data.getRows().get(i);
            Gift gift = null;
            if (data.getGiftList() != null) {
                int index = data.getGiftList().indexOf(new Gift(giftCount.getGiftId()));
                if (index != -1) {
                    gift = data.getGiftList().get(index);
                }
            }
            if (gift == null) {
                gift = getGiftById(giftCount.getGiftId());
            }
            if (gift != null) {
                UserGift userGift = new UserGift();
                userGift.setGift(gift);
                userGift.setNum(giftCount.getCnt());
                result.add(userGift);
            }
        }
        return result;
    }

    /**
     * On a cache miss this returns null at once and requests the details in the background. A
     * later call can succeed once the merge has put the gift in giftById. Every call that misses
     * starts its own request.
     */
    public static Gift getGiftById(long id) {
        Gift gift = giftById.get(id);
        if (gift != null) {
            return gift;
        }
        List<Long> gids = new ArrayList<Long>();
        gids.add(id);
        MaiMaiAgent.getGiftDetailsByIds2(gids).subscribe(new Consumer<HttpResponse<GiftDetails>>()  {
            @Override
            public void accept(HttpResponse<GiftDetails> httpResponse) throws Exception {
                onDetailsLoaded(httpResponse);
            }

            public void onDetailsLoaded(HttpResponse<GiftDetails> data) throws Exception {
                Logger.info("==getGiftDetailsByIds2==, data=%s", data);
                // Fetched gifts are merged into the in-memory lists and inserted into the
                // database. A failure is only logged.
                if (data.data != null) {
                    Collection<Gift> giftC = data.data.details.values();
                    mergeGifts(data.data.details);
                    saveGifts(GiftDatabase.getInstance(AppContext.getContext()).giftDao(),
                            data.data.details.values());

                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable thrown) throws Exception {
                onDetailsError(thrown);
            }

            public void onDetailsError(Throwable thrown) throws Exception {
                Logger.warn(thrown, "==getGiftDetailsByIds2==");
            }
        });
        return null;
    }

    /**
     * Starts at class load time, so refreshIfStale does nothing during the first five minutes
     * after that.
     */
    private static long lastSyncTime = System.currentTimeMillis();

    public static void refreshIfStale() {
        // 5 * 60 * 1000 is 300000 ms, or five minutes since the last sync began.
        if (System.currentTimeMillis() - lastSyncTime > 5 * 60 * 1000) {
            ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
                @Override
                public Object doInBackground() throws Throwable {
                    syncGifts();
                    return null;
                }

                @Override
                public void onSuccess(Object v) {

                }
            });
        }
    }

    public static void syncGifts() {
        // The timestamp is set when the sync starts, not when it ends, so refreshIfStale calls
        // during a running sync do not start another one.
        lastSyncTime = System.currentTimeMillis();
        Logger.info("==initGiftSync==");
        GiftDao giftDao = GiftDatabase.getInstance(AppContext.getContext()).giftDao();
        // This is a blocking network call, which is why callers run syncGifts through
        // ThreadUtils.executeByIo.
        giftConfig = fetchGiftConfig(giftDao);
        Logger.info("getGiftConfig2: {%s}", giftConfig);
        // fetchGiftConfig has just deleted the config allList gifts from the database. Those ids
        // are therefore missing here, end up in missingIds and are fetched fresh.
        List<Gift> loadedGiftList = giftDao.getAll();
        List<Long> missingIds = new ArrayList<>();
        // The same monitor as the synchronized mergeGifts, so a merge from an earlier callback
        // cannot interleave with clearing and refilling the lists.
        synchronized (GiftManager.class) {
        allGifts.clear();
        allGifts.addAll(loadedGiftList);
        for (Gift gift : allGifts) {
            giftById.put(gift.getGid(), gift);
        }
        aristocracyGifts.clear();
        drawGifts.clear();
        normalGifts.clear();
        giftNums.clear();
        activityGifts.clear();
        flagGifts.clear();
        celebrityGifts.clear();
        giftNums.addAll(giftConfig.numList);
        // Each category keeps config order for gifts already known, and collects unknown ids. An
        // id listed in several categories is added to missingIds more than once.
        for (Long giftId : giftConfig.giftIds) {
            Gift gift = giftById.get(giftId);
            if (gift != null) {
                normalGifts.add(gift);
            } else {
                missingIds.add(giftId);
            }
        }
        for (Long giftId : giftConfig.aristocracyGiftList) {
            Gift gift = giftById.get(giftId);
            if (gift != null) {
                aristocracyGifts.add(gift);
            } else {
                missingIds.add(giftId);
            }
        }
        for (Long giftId : giftConfig.drawList) {
            Gift gift = giftById.get(giftId);
            if (gift != null) {
                drawGifts.add(gift);
            } else {
                missingIds.add(giftId);
            }
        }
        for (Long giftId : giftConfig.activityGifts) {
            Gift gift = giftById.get(giftId);
            if (gift != null) {
                activityGifts.add(gift);
            } else {
                missingIds.add(giftId);
            }
        }
        for (Long giftId : giftConfig.flagGifts) {
            Gift gift = giftById.get(giftId);
            if (gift != null) {
                flagGifts.add(gift);
            } else {
                missingIds.add(giftId);
            }
        }
        for (Long giftId : giftConfig.celebrityGifts) {
            Gift gift = giftById.get(giftId);
            if (gift != null) {
                celebrityGifts.add(gift);
            } else {
                missingIds.add(giftId);
            }
        }
        }
        // The request is sent even when missingIds is empty. Its results reach the category lists
        // through mergeGifts, so they are appended after the gifts that were already known.
        MaiMaiAgent.getGiftDetailsByIds2(missingIds).subscribeWith(new HttpResponseObserver<HttpResponse<GiftDetails>>() {
            @Override
            public void onSuccess(HttpResponse<GiftDetails> data) {
                onDetailsLoaded(data);
            }

            public void onDetailsLoaded(HttpResponse<GiftDetails> data) {
                if (data.data != null) {
                    Collection<Gift> giftC = data.data.details.values();
                    mergeGifts(data.data.details);
                    saveGifts(GiftDatabase.getInstance(AppContext.getContext()).giftDao(), data.data.details.values());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // GiftUpdateEvent is posted from onFinish, whatever the fetch returned.
                EventBusHelper.postMessage(new GiftUpdateEvent());
            }
        });
    }

    /**
     * Success needs an HTTP success, a body whose success flag is true, and non-null data. Every
     * other outcome, including the IOException thrown here, falls back to the config stored in
     * AppState.giftConfig.
     */
    private static GiftConfig fetchGiftConfig(GiftDao giftDao) {
        try {
            Response<HttpResponse<GiftConfig>> response = MaiMaiAgent.getGiftConfig2()
                    .execute();
            if (response.isSuccessful() && response.body().success && response.body().data != null) {
                imageHost = response.body().data.prefixHost;
                // Removes the stored rows for every gift in allList, so syncGifts treats them as
                // missing and refetches their details.
                giftDao.delete(response.body().data.allList.toArray(new Gift[0]));
                ((ObjectProperty) AppState.giftConfig).set(response.body().data);
                return response.body().data;
            } else {
                throw new IOException("加载礼物配置出错");
            }
        } catch (Exception e) {
            Logger.debugAll("加载礼物配置出错");
            GiftConfig config = AppState.giftConfig.get();
            imageHost = config.prefixHost;
            return config;
        }
    }

    /**
     * Each fetched gift is added to every category whose config id list contains its key, unless
     * an equal gift is already there. A gift already in allGifts is updated in place with
     * buildFromGift, not replaced. Otherwise it is appended to allGifts and indexed in giftById.
     */
    public static synchronized void mergeGifts(Map<Long, Gift> gifts) {
        for (Map.Entry<Long, Gift> entry : gifts.entrySet()) {
            if (giftConfig.giftIds.contains(entry.getKey())
                    && !normalGifts.contains(entry.getValue())) {
                normalGifts.add(entry.getValue());
            }
            if (giftConfig.aristocracyGiftList.contains(entry.getKey())
                    && !aristocracyGifts.contains(entry.getValue())) {
                aristocracyGifts.add(entry.getValue());
            }
            if (giftConfig.drawList.contains(entry.getKey())
                    && !drawGifts.contains(entry.getValue())) {
                drawGifts.add(entry.getValue());
            }
            if (giftConfig.activityGifts.contains(entry.getKey())
                    && !activityGifts.contains(entry.getValue())) {
                activityGifts.add(entry.getValue());
            }
            if (giftConfig.flagGifts.contains(entry.getKey())
                    && !flagGifts.contains(entry.getValue())) {
                flagGifts.add(entry.getValue());
            }
            if (giftConfig.celebrityGifts.contains(entry.getKey())
                    && !celebrityGifts.contains(entry.getValue())) {
                celebrityGifts.add(entry.getValue());
            }
            if (allGifts.contains(entry.getValue())) {
                int index = allGifts.indexOf(entry.getValue());
                allGifts.get(index).buildFromGift(entry.getValue());
            } else {
                allGifts.add(entry.getValue());
                giftById.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 在已加载的大神计划礼物中查找礼物
     */
    public static Gift findLoadedGift(long gid) {
        // Looks only in the celebrity list already loaded, and never starts a fetch.
        if (ListUtils.isEmpty(celebrityGifts)) {
            return null;
        }
        for (Gift gift : celebrityGifts) {
            if (gift.getGid() == gid) {
                return gift;
            }
        }
        return null;
    }

    /**
     * Copies allGifts first, so a sync that clears and refills the list cannot disturb the
     * background loop. Only gifts with a tUrl and money below 10000 are preloaded.
     */
    public static void loadGiftEffects() {
        List<Gift> gifts = new ArrayList<>(allGifts);
        ThreadUtils2.runOnBackground(new Runnable() {
            @Override
            public void run() {
                for (Gift gift : gifts) {
                    if (!TextUtils.isEmpty(gift.getTUrl()) && gift.getMoney() < 10000) {
                        GlideUtils.preloadSvgaWithWait(AppContext.getContext(), gift.getTUrl(), true);
                    }
                }
            }
        });
    }

    public static void saveGifts(GiftDao dao, Collection<Gift> giftsToInsert) {
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() {
                // The collection is only turned into an array when the task runs on the CPU pool,
                // so it reflects its contents at that time.
                dao.insert(giftsToInsert.toArray(new Gift[0]));
                return null;
            }

            @Override
            public void onSuccess(Object v) {
            }
        });
    }


    /**
     * The try only covers scheduling the task. An exception thrown by syncGifts happens on the
     * worker thread, not inside this block.
     */
    public static void syncGiftsSafely(){
        try {
            ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
                @Override
                public Object doInBackground() throws Throwable {
                    syncGifts();
                    return null;
                }

                @Override
                public void onSuccess(Object v) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
