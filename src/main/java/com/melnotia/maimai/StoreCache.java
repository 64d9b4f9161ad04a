/*
 * Keeps in-memory lookup tables of chat bubbles, horses and light waves keyed by id, filled from a
 * store configuration. fetchStoreConfig first fills them from the locally cached configuration. It
 * then requests a fresh one and, when the response has data, saves it and rebuilds the tables. All
 * state is static and shared, and the getters return null until a table has been built.
 */
package com.melnotia.maimai;

import android.util.LongSparseArray;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.ChatBubble;
import com.melnotia.maimai.net.model.HorseInfo;
import com.melnotia.maimai.net.model.LightWave;
import com.melnotia.maimai.net.model.StoreConfig;
import com.melnotia.maimai.utils.CacheUtil;

public class StoreCache {
    private static final String STORE_CONFIG_KEY = "KEY_STORE_CONFIG";
    /**
     * Each map stays null until a non-empty list arrives, and a later load replaces it as a whole
     * rather than merging.
     */
    private static LongSparseArray<ChatBubble> chatBubbles;
    private static LongSparseArray<LightWave> lightWaves;
    private static LongSparseArray<HorseInfo> horses;

    public static void fetchStoreConfig() {
        // Loading the cached copy first gives the lookups data before the network call returns.
        applyStoreConfig(null);

        MaiMaiAgent.getStoreConfig().subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                onStoreConfigResponse((HttpResponse) response);
            }

            @Override
            public void onFailure(BaseException e) {
                e.printStackTrace();
            }

            // A response without data leaves the current tables and the cached copy as they are.
            // Failures are only printed.
            public void onStoreConfigResponse(HttpResponse<StoreConfig> response) {
                StoreConfig configData = response.data;
                if (configData != null) {
                    applyStoreConfig(configData);
                }
            }
        });
    }

    /**
     * A null argument means load from the cache, and a non-null one is saved before use. An empty
     * or missing list keeps that table's previous contents, so an empty horseList leaves horses
     * unchanged.
     */
    private static void applyStoreConfig(StoreConfig configData) {
        if (configData == null) {
            configData = CacheUtil.loadObject(StoreConfig.class, STORE_CONFIG_KEY);
        } else {
            CacheUtil.saveObject(configData, STORE_CONFIG_KEY);
        }
        if (configData != null && configData.chatBubbleList != null && configData.chatBubbleList.size() > 0) {
            chatBubbles = new LongSparseArray<>();

            // When two entries share an id, the last one wins, because put overwrites.
            for (int i = 0, len = configData.chatBubbleList.size(); i < len; i++) {
                ChatBubble value = configData.chatBubbleList.get(i);
                chatBubbles.put(value.getGoodsId(), value);
            }
        }
        if (configData != null && configData.horseList != null && configData.horseList.size() > 0) {
            horses = new LongSparseArray<>();

            for (int i = 0, len = configData.horseList.size(); i < len; i++) {
                HorseInfo value = configData.horseList.get(i);
                horses.put(value.horseId, value);
            }
        }
        if (configData != null && configData.lightWaveList != null && configData.lightWaveList.size() > 0) {
            lightWaves = new LongSparseArray<>();

            for (int i = 0, len = configData.lightWaveList.size(); i < len; i++) {
                LightWave value = configData.lightWaveList.get(i);
                lightWaves.put(value.goodsId, value);
            }
        }
    }

    public static ChatBubble getChatBubble(long goodsId) {
        if (chatBubbles == null)
            return null;

        return chatBubbles.get(goodsId);
    }

    public static LightWave getLightWave(long goodsId) {
        if (lightWaves == null)
            return null;

        return lightWaves.get(goodsId);
    }

    /**
     * goodsId must be non-null, since it is unboxed to a primitive long for the lookup.
     */
    public static HorseInfo getHorseInfo(Long goodsId) {
        if (horses == null)
            return null;

        return horses.get(goodsId);
    }

    /**
     * Builds a bubble from bundled asset images and a fixed font color, independent of the store
     * config.
     */
    public static ChatBubble createAristocracyBubble() {
        ChatBubble chatBubble = new ChatBubble();
        chatBubble.setFiveAndroid("file:///android_asset/bubble/bubble_chat_aristocracy_bg.png");
        chatBubble.setTwo("file:///android_asset/bubble/bubble_chat_aristocracy_tiara.png");
        chatBubble.setFontColor("#FFA435");
        return chatBubble;
    }
}
