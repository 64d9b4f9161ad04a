/*
 * Entry screen for notification and link taps. It inherits SplashActivity but turns off its
 * goToNextScreen step and routes from onStart instead. A URI the intent carries is tried first
 * through PlaneUrlUtil. Otherwise it reports a push click when the intent carries the notification
 * extra, resolves a room id and sends the user to that room's URL. Every path past a null intent
 * finishes the activity.
 */
package com.melnotia.maimai.module.launch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.utils.PlaneUrlUtil;

/**
 * 根据收到的推送通知/其他需要点击直接进入直播间
 */

public class JumpActivity extends SplashActivity {

  private static final String TAG2 = "JumpActivity";

  /**
   * Stays 0 when the extra is missing or unparsable, and 0 is still passed to buildRoomUrl.
   */
  private long roomId = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.tag(TAG2).info("onCreate");
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Logger.tag(TAG2).info("onNewIntent");
  }

  @Override
  public void onStart() {
    super.onStart();
    Logger.tag(TAG2).info("onStart");
    handleIntent(getIntent());
  }

  @Override
  protected void goToNextScreen() {
    // 跳转在 handleIntent 中处理
  }

  private void handleIntent(Intent intent) {
    if (intent == null) {
      return;
    }

    // 处理Uri
    Uri data = intent.getData();
    // A handled URI ends here, skipping push reporting and room routing.
    if (PlaneUrlUtil.handleUri(this, data)) {
      finish();
      return;
    }

    Bundle bundle = null;
    if (getIntent().getBooleanExtra("notification", false)) {
      String messageId = getIntent().getStringExtra("messageId");
      String pushType = getIntent().getStringExtra("pushType");
      String firebaseKey = getIntent().getStringExtra("firebaseKey");
      // Fire-and-forget: success is ignored and failure is only printed, so navigation never waits
      // on it.
      MaiMaiAgent.reportClickPushMsg(messageId, pushType, firebaseKey)
          .subscribe(new HttpResponseObserver<HttpResponse<String>>() {
            @Override
            public void onSuccess(HttpResponse<String> stringHttpResponse) {

            }

            @Override
            public void onFailure(BaseException e) {
              e.printStackTrace();
            }
          });
      Bundle tuAnalysisBundle = new Bundle();
      tuAnalysisBundle.putString("firebaseKey",firebaseKey);
      tuAnalysisBundle.putString("pushType",pushType);
      AnalyticsTracker.getInstance().logEvent("notification_open_app",tuAnalysisBundle);
      // Only pushType is forwarded; for non-notification launches bundle stays null.
      bundle = new Bundle();
      bundle.putString("pushType", pushType);
    }

    // roomId 可能以 string 或 long 类型传入，做兼容处理
    String strRoomId = intent.getStringExtra("maimai_room_id");
    // A string extra such as "12345" is used as is. If the string is absent or empty, the long
    // extra is read instead, and a missing one becomes "0".
    if (TextUtils.isEmpty(strRoomId)) {
      long maimaiRoomId = intent.getLongExtra("maimai_room_id", 0);
      strRoomId = maimaiRoomId + "";
    }
    try {
      // Non-numeric text such as "abc" falls back to 0.
      this.roomId = Long.valueOf(strRoomId);
    } catch (NumberFormatException e) {
      Logger.tag(TAG2).info(e.getMessage() + "");
      roomId = 0;
    }

    // Overwritten on every handled launch, becoming null when the intent has no "wapUrl" extra.
    AppState.pendingWebUrl = this.getIntent().getStringExtra("wapUrl");

    String roomUrl = PlaneUrlUtil.buildRoomUrl(roomId);
    PlaneUrlUtil.sendPlaneWithBundle(this, roomUrl, bundle);
    finish();
  }
}
