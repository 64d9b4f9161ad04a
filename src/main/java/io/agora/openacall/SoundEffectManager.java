/*
 * Holds the catalogue of ten voice effects and the user's current choice. The constructor builds
 * each effect once, stores it in a list in display order and in a map keyed by effect type, then
 * restores the choice saved in ConfigStorage. After construction the choice changes only in
 * setEffectStyle, which saves it and pushes it to OpenCallManager, and only when audio change is
 * on and the user owns the room or holds a seat. initSoundEffectConfig reads the type from the
 * server through that same method, and updateSoundConfig sends the current type back.
 */
package io.agora.openacall;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.storage.config.ConfigStorage;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.UserConfig;
import com.melnotia.maimai.utils.CacheUtil;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import io.agora.openacall.model.SoundEffectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.master.common.R;

public class SoundEffectManager {

    /**
     * Also serves as the default for the saved key and as the fallback OpenCallManager uses when
     * no effect is chosen.
     */
    public static final int TYPE_ORIGINAL = 0;
    private static final String KEY_SOUNDEFFECT = "key_soundeffect";
    /**
     * The type codes are passed unchanged to switchSoundEffectStyle and used as map keys. They
     * must stay distinct, or a later put replaces an earlier effect in the map.
     */
    public static final int TYPE_KTV = 103;
    public static final int TYPE_STUDIO = 109;
    public static final int TYPE_LROIE = 4;
    public static final int TYPE_UNCLE = 5;
    public static final int TYPE_MINIONS = 3;
    public static final int TYPE_HEAVYMETAL = 9;
    public static final int TYPE_COLD = 10;
    public static final int TYPE_TTHEREAL = 1;
    public static final int TYPE_THRILLER = 2;


    /**
     * Insertion order is the order getSoundList hands out, from the normal voice first to studio
     * last.
     */
    private List<SoundEffectInfo> mEffectInfoList = new ArrayList<>();

    /**
     * null when the saved type matches no key in the map.
     */
    private SoundEffectInfo mCurEffectInfo;

    private static final String TAG = "SoundEffectManager";
    private static SoundEffectManager instance;
    /**
     * Lookup from type code to effect, used to restore the saved choice and to resolve the
     * server's type.
     */
    private Map<Integer, SoundEffectInfo> mEffectInfoMap = new HashMap<>();

    private SoundEffectManager() {
        // 正常
        SoundEffectInfo effectNormal = new SoundEffectInfo(
                R.drawable.ic_sound_normal,
                ResourceUtils.getString(R.string.voice_default),
                TYPE_ORIGINAL);
        // KTV
        SoundEffectInfo effectKTV = new SoundEffectInfo(
                R.drawable.ic_sound_ktv,
                ResourceUtils.getString(R.string.voice_ktv),
                TYPE_KTV);
        // 萝莉
        SoundEffectInfo effectLroie = new SoundEffectInfo(
                R.drawable.ic_sound_loli,
                ResourceUtils.getString(R.string.voice_lroie),
                TYPE_LROIE);
        // 惊悚姐
        SoundEffectInfo effectSisiter = new SoundEffectInfo(
                R.drawable.ic_sound_sister,
                ResourceUtils.getString(R.string.voice_thriller),
                TYPE_THRILLER);
        // 大叔
        SoundEffectInfo effectUncle = new SoundEffectInfo(
                R.drawable.ic_sound_uncle,
                ResourceUtils.getString(R.string.voice_uncle),
                TYPE_UNCLE);
        // 小黄人
        SoundEffectInfo effectMinions = new SoundEffectInfo(
                R.drawable.ic_sound_yellow,
                ResourceUtils.getString(R.string.voice_minions),
                TYPE_MINIONS);
        // 重金属
        SoundEffectInfo effectHeavyMetal = new SoundEffectInfo(
                R.drawable.ic_sound_metal,
                ResourceUtils.getString(R.string.voice_heavy_metal),
                TYPE_HEAVYMETAL);
        // 霸气
        SoundEffectInfo effectNeutral = new SoundEffectInfo(
                R.drawable.ic_sound_cold,
                ResourceUtils.getString(R.string.voice_cold),
                TYPE_COLD);
        // 空前绝后
        SoundEffectInfo effectTTherea = new SoundEffectInfo(
                R.drawable.ic_sound_secert,
                ResourceUtils.getString(R.string.voice_tthereal),
                TYPE_TTHEREAL);
        // 录音室
        SoundEffectInfo effectStudio = new SoundEffectInfo(
                R.drawable.ic_sound_echo,
                ResourceUtils.getString(R.string.voice_studio),
                TYPE_STUDIO);
        mEffectInfoList.add(effectNormal);
        mEffectInfoList.add(effectKTV);
        mEffectInfoList.add(effectLroie);
        mEffectInfoList.add(effectSisiter);
        mEffectInfoList.add(effectUncle);
        mEffectInfoList.add(effectMinions);
        mEffectInfoList.add(effectHeavyMetal);
        mEffectInfoList.add(effectNeutral);
        mEffectInfoList.add(effectTTherea);
        mEffectInfoList.add(effectStudio);

        mEffectInfoMap.put(effectNormal.getSoundEffect(), effectNormal);
        mEffectInfoMap.put(effectKTV.getSoundEffect(), effectKTV);
        mEffectInfoMap.put(effectLroie.getSoundEffect(), effectLroie);
        mEffectInfoMap.put(effectSisiter.getSoundEffect(), effectSisiter);
        mEffectInfoMap.put(effectUncle.getSoundEffect(), effectUncle);
        mEffectInfoMap.put(effectMinions.getSoundEffect(), effectMinions);
        mEffectInfoMap.put(effectHeavyMetal.getSoundEffect(), effectHeavyMetal);
        mEffectInfoMap.put(effectNeutral.getSoundEffect(), effectNeutral);
        mEffectInfoMap.put(effectTTherea.getSoundEffect(), effectTTherea);
        mEffectInfoMap.put(effectStudio.getSoundEffect(), effectStudio);
        // Restores the saved type, defaulting to 0 (original). A saved type that is not a key, for
        // example 7, leaves the current effect null.
        mCurEffectInfo = mEffectInfoMap.get((Integer) ConfigStorage.get(KEY_SOUNDEFFECT, 0));
    }

    /**
     * The first call builds the catalogue, and later calls return that same manager.
     */
    public static SoundEffectManager get(){
        if (instance == null) {
            instance = new SoundEffectManager();
        }
        return instance;
    }

    public List<SoundEffectInfo> getSoundList() {
        // Returns the internal list itself, so callers share it with the manager.
        return mEffectInfoList;
    }

    public void setEffectStyle(SoundEffectInfo info) {
        // A null info is ignored, for example when the server's type is not in the map.
        if (info == null) {
            return;
        }
        // With audio change off, the request is dropped: nothing is saved and the engine is not
        // touched.
        if (CacheUtil.isAudioChange()) {
            if (!checkCanSwitchStyle()) { //不能设置音效
                return;
            }

            // The field is set first, then the type is saved, then the engine is switched.
            // getEffectInfo therefore reflects the choice even while the switch is in progress.
            mCurEffectInfo = info;
            ConfigStorage.put(KEY_SOUNDEFFECT, mCurEffectInfo.getSoundEffect());
            OpenCallManager.getInstance().switchSoundEffectStyle(mCurEffectInfo.getSoundEffect());
        }
    }


    public SoundEffectInfo getEffectInfo() {
        return mCurEffectInfo;
    }

    /**
     * True for the room owner or for a user who holds a seat, and false only when neither holds.
     */
    private boolean checkCanSwitchStyle() {
        if (!RoomManagerUtils.isMatchRoomOwner() && !RoomManagerUtils.isCurrentUserInSeat()) {
            return false;
        }
        return true;
    }

    public void initSoundEffectConfig () {
        MaiMaiAgent.getUserConfig()
                .subscribe(new HttpResponseObserver<HttpResponse<UserConfig>>() {
                    @Override
                    public void onFailure(BaseException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(HttpResponse<UserConfig> configHttpResponse) {
                        // The type comes as text. A null or non-numeric value throws
                        // NumberFormatException, which is caught and printed. A numeric type not
                        // in the map gives null, which setEffectStyle ignores.
                        String soundEffectType = configHttpResponse.data.getAudioType();
                        try {
                            int type = Integer.valueOf(soundEffectType);
                            SoundEffectInfo info = mEffectInfoMap.get(type);
                            // Goes through the same gate as a user's choice, so the server value
                            // is applied only when audio change is on and the user is owner or
                            // seated.
                            SoundEffectManager.get().setEffectStyle(info);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    public void updateSoundConfig() {
        // Sends the current type as a decimal string, for example "103" for KTV. Requires a
        // current effect, and both success and failure are ignored.
        MaiMaiAgent.updateSoundConfig("" + mCurEffectInfo.getSoundEffect())
                .subscribe(new HttpResponseObserver<HttpResponse<String>>() {
                    @Override
                    public void onFailure(BaseException e) {
                    }

                    @Override
                    public void onSuccess(HttpResponse<String> stringHttpResponse) {
                    }
                });
    }
}
