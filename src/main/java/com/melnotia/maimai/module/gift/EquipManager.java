/*
 * Keeps the equipment list and equipment config in static fields, filled from a disk cache and
 * from the network. It indexes the list by a key built from type and id for quick lookups. loadAll
 * starts a background cache read and both network fetches together. Network results overwrite the
 * fields and are written back to the cache, while cached values only fill fields that are still
 * null. rebuildIndex rebuilds the map and, after a network list arrives, preloads effect
 * animations. getEquipsByType uses the config to choose an ordered id list for a type and resolves
 * each id through the index.
 */
package com.melnotia.maimai.module.gift;

import android.text.TextUtils;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Equip;
import com.melnotia.maimai.net.model.EquipConfig;
import com.melnotia.maimai.net.model.EquipStoreInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.CacheUtil;
import com.melnotia.maimai.utils.ThreadUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EquipManager {
    /**
     * 装备列表
     */
    private static List<Equip> equipList;
    /**
     * 装备的索引
     */
    private static Map<Long, Equip> equipMap;
    /**
     * 装备配置
     */
    private static EquipConfig config;
    /**
     * Cache keys used by CacheUtil both when saving and when loading the list and the config.
     */
    private static final String EQUIP_LIST_KEY="EquipList";
    private static final String EQUIP_CONFIG_KEY="EquipConfig";
    /**
     * The cached list and config load on a background thread, while both network fetches start at
     * once; the cache only fills what the network has not set yet.
     */
    public static void loadAll(){
            ThreadUtils2.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    // 异步加载装备列表
                    List<Equip> cachedList =CacheUtil.loadList(Equip.class,EQUIP_LIST_KEY);
                    EquipConfig cachedConfig= CacheUtil.loadObject(EquipConfig.class,EQUIP_CONFIG_KEY);
                    // This is the same monitor as the static synchronized rebuildIndex and
                    // getEquip, so the cache fill cannot interleave with an index rebuild or a
                    // lookup.
                    synchronized (EquipManager.class) {
                        if (equipList == null) {
                            equipList = cachedList;
                        }
                        if (config == null) {
                            config = cachedConfig;
                        }
                    }
                    // Effects are not preloaded for cached data; that only happens when
                    // rebuildIndex is called after a network list.
                    rebuildIndex(false);
                }
            });
        // Both fetches start at once without waiting for the background cache read, so either
        // source may finish first.
        fetchEquipList();
        fetchEquipConfig();
    }

    /**
     * 获取装备列表
     */
    public static void fetchEquipList(){
        MaiMaiAgent.getEquipList().subscribe(new HttpResponseObserver<HttpResponse<EquipStoreInfo>>() {
            @Override
            public void onSuccess(HttpResponse<EquipStoreInfo> data) {
                onEquipListLoaded(data);
            }

            @Override
            public void onFailure(BaseException error) {
                error.printStackTrace();
            }

            public void onEquipListLoaded(HttpResponse<EquipStoreInfo> httpResponse){
                // A response without data or showList leaves the previous list and index as they
                // were.
                if(httpResponse.data!=null&&httpResponse.data.showList!=null){
                    equipList =httpResponse.data.showList;
                    ThreadUtils2.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            // Saves whatever equipList holds when this runs, then rebuilds the
                            // index with effect preloading.
                            CacheUtil.saveList(EquipManager.equipList,EQUIP_LIST_KEY);
                            rebuildIndex(true);
                        }
                    });

                }
            }
        });
    }

    /**
     * Reads equipList once into a local variable, so the loop uses one list even if the field is
     * reassigned meanwhile. A null list returns early and keeps the old map.
     */
    private static synchronized void rebuildIndex(boolean preLoadEffects){
        List<Equip> list = equipList;
        if (list == null) {
            return;
        }
        if(equipMap!=null){
            equipMap.clear();
        }
        equipMap =new HashMap<>();
        for (Equip equip : list) {
            // If two equips give the same key, the later one in the list replaces the earlier one.
            long key = buildKey(equip.equipType, equip.equipId);
            equipMap.put(key, equip);
        }
        if (!preLoadEffects) {
            return;
        }
        // Preloading runs on a copy of the list on another thread, and only for equips with an
        // effect URL and money below 10000.
        List<Equip> equips = new ArrayList<>(list);
        ThreadUtils2.runOnBackground(new Runnable() {
            @Override
            public void run() {
                for (Equip equip : equips) {
                    if (!TextUtils.isEmpty(equip.effectUrl) && equip.money < 10000L) {
                        GlideUtils.preloadSvgaWithWait(AppContext.getContext(), equip.effectUrl, true);
                    }
                }
            }
        });
    }

    public static float getDiscount(){
        // Returns 1 until some config is loaded, from the cache or from the network.
        return config==null?1f:config.discount;
    }

    /**
     * 获取索引
     */
    private static long buildKey(int equipType,long equipId){
        // Joins the decimal digits of type and id and parses the result; for example, type 2 with
        // id 35 gives "235", which becomes 235.
        return Long.valueOf("" + equipType + equipId);
    }

    public static void fetchEquipConfig(){
            // 加载装备配置
            MaiMaiAgent.getEquipConfig().subscribe(new HttpResponseObserver<HttpResponse<EquipConfig>>() {

                @Override
                public void onSuccess(HttpResponse<EquipConfig> data) {
                    onEquipConfigLoaded(data);
                }

                @Override
                public void onFailure(BaseException error) {
                    error.printStackTrace();
                }

                public void onEquipConfigLoaded(HttpResponse<EquipConfig> response) {
                    // A response with no data keeps the current config. Otherwise the new config
                    // is stored and then saved to the cache on a background thread.
                    if (response.data != null) {
                        EquipManager.config = response.data;
                        ThreadUtils2.runOnBackground(new Runnable() {
                            @Override
                            public void run() {
                                CacheUtil.saveObject(config,EQUIP_CONFIG_KEY);
                            }
                        });
                    }
                }
            });
    }

    public static EquipConfig getEquipConfig(){
        return EquipManager.config;
    }

    /**
     * 获取对应类型的装备
     * @param equipType 装备类型
     */
    public static List<Equip> getEquipsByType(int equipType){
        // Returns null, not an empty list, while the config or its showConfig is missing, for
        // example before any load has finished.
        if (config == null||config.showConfig==null) {
            return null;
        }
        List<Long> ids = null;
        // Types 1 to 5 choose head, horse, profile, chat bubble and seat light wave lists. Any
        // other type leaves ids null, so the method returns null.
        switch (equipType) {
            case 1:
                ids = config.showConfig.headList;
                break;
            case 2:
                ids = config.showConfig.horseList;
                break;
            case 3:
                ids = config.showConfig.profileList;
                break;
            case 4:
                ids = config.showConfig.chatBubbleList;
                break;
            case 5:
                ids = config.showConfig.seatLightWaveList;
                break;
        }
        if (ids == null) {
            return null;
        }
        List<Equip> equips = new ArrayList<>();
        for (Long id : ids) {
            // Ids not yet in the index are skipped, so the result keeps config order but may be
            // shorter than the id list.
            Equip equip = getEquip(equipType, id);
            if (equip != null) {
                equips.add(equip);
            }
        }
        return equips;
    }

    /**
     * Synchronized with rebuildIndex, so a lookup never sees the map half rebuilt. It returns null
     * until the first index has been built.
     */
    public static synchronized Equip getEquip(int equipType,long equipId){
        if(equipMap ==null){
            return null;
        }
        long key = buildKey(equipType, equipId);
        return equipMap.get(key);
    }
}
