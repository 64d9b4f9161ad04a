/*
 * Gives static entry points for the login, roulette, PK, lucky-box, tarot, lottery and single-chat
 * components; each method builds a CC request from a component and action name and runs it
 * synchronously. Methods that take a FragmentActivity or Context forward it with setContext, and
 * the others send no context. Two query methods turn the call result into a boolean. Login
 * initialisation also initialises single chat, so those two always start together.
 */
package com.melnotia.maimai.browser;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.billy.cc.core.component.CC;

public class ComponentLauncher {

    //登陆模块
    public static void initLoginComponent() {
        // Login init runs first, then single-chat init, on every call to this method.
        CC.obtainBuilder("LoginComponent")
                .setActionName("LoginInit")
                .build()
                .call();
        initSingleChat();
    }

    /**
     * Sends the same action as AppRouter.openLogin.
     */
    public static void goToLogin(Context context) {
        CC.obtainBuilder("LoginComponent")
                .setActionName("LoginGoLogin")
                .setContext(context)
                .build()
                .call();
    }

    /**
     * The call result is discarded, so any user data the login component returns is not read here.
     */
    public static void fetchLoginUser(Context context) {
        CC.obtainBuilder("LoginComponent")
                .setActionName("LoginGetUser")
                .setContext(context)
                .build()
                .call();
    }

    public static void logout(Context context) {
        CC.obtainBuilder("LoginComponent")
                .setActionName("LoginLogout")
                .setContext(context)
                .build()
                .call();
    }

    //轮盘
    public static void initRoulette(FragmentActivity context) {
        // Init is the only roulette action sent with a context; close, open and clear go out
        // without one.
        CC.obtainBuilder("RouletteComponent")
                .setContext(context)
                .setActionName("RouletteInit")
                .build()
                .call();
    }

    public static void closeRoulette() {
        CC.obtainBuilder("RouletteComponent")
                .setActionName("RouletteClose")
                .build()
                .call();
    }

    public static void openRoulette() {
        CC.obtainBuilder("RouletteComponent")
                .setActionName("RouletteOpen")
                .build()
                .call();
    }

    /**
     * The position is sent under the "tab" key.
     */
    public static void openPkSquare(Context context, int position) {
        CC.obtainBuilder("PKComponent")
                .setActionName("ANAME_Pk_openPkSquare")
                .addParam("tab", position)
                .setContext(context)
                .build()
                .call();
    }

    /**
     * These three send the same context to three action names that differ only in their lifecycle
     * suffix, and nothing is kept between the calls here.
     */
    public static void pkResultOnStart(Context context) {
        CC.obtainBuilder("PKComponent")
                .setActionName("ANAME_Pk_Box_result_onStart")
                .setContext(context)
                .build()
                .call();
    }

    public static void pkResultOnResume(Context context) {
        CC.obtainBuilder("PKComponent")
                .setActionName("ANAME_Pk_Box_result_onResume")
                .setContext(context)
                .build()
                .call();
    }

    public static void pkResultOnStop(Context context) {
        CC.obtainBuilder("PKComponent")
                .setActionName("ANAME_Pk_Box_result_onStop")
                .setContext(context)
                .build()
                .call();
    }

    public static void clearRoulette() {
        CC.obtainBuilder("RouletteComponent")
                .setActionName("RouletteClear")
                .build()
                .call();
    }

    //幸运盒
    public static void initLuckyBox(FragmentActivity context, boolean createAndGetInfo) {
        // The flag travels under the key "LuckyBoxInitKeyGetInfo".
        CC.obtainBuilder("LuckyBoxComponent")
                .setContext(context)
                .setActionName("LuckyBoxInit")
                .addParam("LuckyBoxInitKeyGetInfo", createAndGetInfo)
                .build()
                .call();
    }

    public static void closeLuckyBox() {
        CC.obtainBuilder("LuckyBoxComponent")
                .setActionName("LuckyBoxClose")
                .build()
                .call();
    }

    public static void toggleLuckyBox() {
        CC.obtainBuilder("LuckyBoxComponent")
                .setActionName("LuckyBoxToggle")
                .build()
                .call();
    }

    public static void clearLuckyBox() {
        CC.obtainBuilder("LuckyBoxComponent")
                .setActionName("LuckyBoxClear")
                .build()
                .call();
    }

    //塔罗牌
    public static void initTarot(FragmentActivity context) {
        // Tarot follows the lucky-box pattern but sends no init flag.
        CC.obtainBuilder("TarotComponent")
                .setContext(context)
                .setActionName("TarotInit")
                .build()
                .call();
    }

    public static void closeTarot() {
        CC.obtainBuilder("TarotComponent")
                .setActionName("TarotClose")
                .build()
                .call();
    }

    public static void toggleTarot() {
        CC.obtainBuilder("TarotComponent")
                .setActionName("TarotToggle")
                .build()
                .call();
    }

    public static void clearTarot() {
        CC.obtainBuilder("TarotComponent")
                .setActionName("TarotClear")
                .build()
                .call();
    }

    //彩票
    public static void initLottery(FragmentActivity context, int position) {
        // Init sends the position under "LotteryInit" while toggleLottery sends it under "tab", so
        // the receiver reads two different keys for the same kind of value.
        CC.obtainBuilder("LotteryComponent")
                .setContext(context)
                .setActionName("LotteryInit")
                .addParam("LotteryInit", position)
                .build()
                .call();
    }

    public static void closeLottery() {
        CC.obtainBuilder("LotteryComponent")
                .setActionName("LotteryClose")
                .build()
                .call();
    }

    public static void toggleLottery(FragmentActivity context, int position) {
        CC.obtainBuilder("LotteryComponent")
                .setContext(context)
                .addParam("tab", position)
                .setActionName("LotteryToggle")
                .build()
                .call();
    }

    public static void clearLottery() {
        CC.obtainBuilder("LotteryComponent")
                .setActionName("LotteryClear")
                .build()
                .call();
    }

    //通话
    public static void initSingleChat() {
        // Sent with no context, which lets initLoginComponent call it without one.
        CC.obtainBuilder("SingleChatComponent")
                .setActionName("SingleChatInit")
                .build()
                .call();
    }

    /**
     * Uid, name and price go as three separate params with keys prefixed "SingleChat".
     */
    public static void callSingleChat(Context context, long uid, String name, long price) {
        CC.obtainBuilder("SingleChatComponent")
                .setContext(context)
                .setActionName("SingleChatCall")
                .addParam("SingleChatUid", uid)
                .addParam("SingleChatName", name)
                .addParam("SingleChatPrice", price)
                .build()
                .call();
    }

    /**
     * The result key differs from the action name; false comes back when the item is absent, for
     * example after a failed call.
     */
    public static boolean isChatting() {
        return CC.obtainBuilder("SingleChatComponent")
                .setActionName("SingleChatChatting")
                .build()
                .call()
                .getDataItem("SingleChatIsChatting", false);
    }

    public static void closeSingleChat() {
        CC.obtainBuilder("SingleChatComponent")
                .setActionName("SingleChatClose")
                .build()
                .call();
    }

    /**
     * Here the key and the action name match, and the result defaults to false in the same way.
     */
    public static boolean isSingleChatInPage() {
        return CC.obtainBuilder("SingleChatComponent")
                .setActionName("SingleChatInPage")
                .build()
                .call()
                .getDataItem("SingleChatInPage", false);
    }
}
