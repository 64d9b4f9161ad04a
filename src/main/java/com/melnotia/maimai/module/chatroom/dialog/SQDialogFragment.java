/*
 * Lets the user pick one of three sound-quality values for the current voice room and sends the
 * change to the server. The choice lives in soundQuality. It is seeded from the room info when the
 * view is built, and each option's click listener overwrites it and calls highlightSelection to
 * restyle all three rows. Pressing ok opens a second confirmation dialog only when the choice
 * differs from the room's current value. The server update is sent from that dialog's sure button,
 * and the result is reported only through toasts, after this selector has already closed.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.MusicTimbreRsp;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.WupHelper;

public class SQDialogFragment extends BaseDialogFragment {
    /**
     * Holds 0, 1 or 10 after a click, but the seeded room value can be anything;
     * highlightSelection treats every value other than 1 and 10 like 0, the ar row.
     */
    int soundQuality = 0;

    public static SQDialogFragment newInstance() {
        // Attaches an empty arguments bundle; no option is passed in, because the initial choice
        // is read from the room in onCreateView.
        SQDialogFragment fragment = new SQDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside does not close the dialog, so the selection is left through the cancel
        // or ok buttons.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // Gravity changes on the attributes object take effect only once setAttributes writes them
        // back to the window.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background means only the inflated layout's own drawing shows
        // around its content.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View root = inflater.inflate(R.layout.dialog_sq_select, container, false);
        View cancel = root.findViewById(R.id.sq_cancel);
        View ok = root.findViewById(R.id.sq_ok);
        final View enView = root.findViewById(R.id.en);
        final View arView = root.findViewById(R.id.ar);
        final View dsView = root.findViewById(R.id.ds);
        final ImageView enIcon = (ImageView) root.findViewById(R.id.en_select_icon);
        final ImageView arIcon = (ImageView) root.findViewById(R.id.ar_select_icon);
        final ImageView dsIcon = (ImageView) root.findViewById(R.id.ds_select_icon);
        final TextView enText = (TextView) root.findViewById(R.id.en_text);
        final TextView arText = (TextView) root.findViewById(R.id.ar_text);
        final TextView dsText = (TextView) root.findViewById(R.id.ds_text);
        // Seeds the choice from the room so the row matching the current setting is highlighted
        // when the dialog opens.
        soundQuality = RoomUtils.getMusicTimbre(RoomManagerUtils.getRoomInfo());
        highlightSelection(enView, arView, dsView, enIcon, arIcon, dsIcon, enText, arText, dsText);
        // Each row maps to a fixed value: ds to 1, en to 10 and ar to 0. Every click restyles all
        // three rows so exactly one looks selected.
        dsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundQuality = 1;
                highlightSelection(enView, arView, dsView, enIcon, arIcon, dsIcon, enText, arText, dsText);
            }
        });
        enView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundQuality = 10;
                highlightSelection(enView, arView, dsView, enIcon, arIcon, dsIcon, enText, arText, dsText);
            }
        });
        arView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundQuality = 0;
                highlightSelection(enView, arView, dsView, enIcon, arIcon, dsIcon, enText, arText, dsText);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismissAllowingStateLoss avoids the exception that a plain dismiss throws once
                // instance state has been saved.
                dismissAllowingStateLoss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only inside VoiceChatActivity; in any other host the ok tap does nothing
                // and the dialog stays open.
                if (getActivity() instanceof VoiceChatActivity) {
                    VoiceChatActivity activity = (VoiceChatActivity) getActivity();
                    // If the choice is unchanged, the dialog closes without a confirmation and
                    // without a request.
                    if (RoomUtils.getMusicTimbre(RoomManagerUtils.getRoomInfo()) == soundQuality) {
                        dismissAllowingStateLoss();
                        return;
                    }
                    // The confirmation title follows the choice: 1 gives sound_quality_2, 10 gives
                    // sound_quality_1, and 0 or any other value keeps sound_quality_3.
                    String title = ResourceUtils.getString(R.string.sound_quality_3);
                    if (soundQuality == 1) {
                        title = ResourceUtils.getString(R.string.sound_quality_2);
                    } else if (soundQuality == 10) {
                        title = ResourceUtils.getString(R.string.sound_quality_1);
                    }
                    // The confirmation is built on the activity so that it stays up after this
                    // dialog is dismissed right after show(). Its sure button starts the request.
                    PTPowerDialog.Companion.builder(activity).title((CharSequence) title).cancelTouchOutside(false).cancel(R.string.cancel).sure(R.string.ok,new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Checks again against the room's current value, which may have
                            // changed while the confirmation was open, so a request goes out only
                            // for a real change.
                            if (RoomUtils.getMusicTimbre(RoomManagerUtils.getRoomInfo()) == soundQuality) {
                                return;
                            }
                            // Sends the logged-in user id, the chosen value and the current room
                            // id, and registers the subscription through addObserver.
                            addObserver(MaiMaiAgent.roomMusicTimbreUpdate(WupHelper.getLoginUserId().lUid, soundQuality, AppState.currentRoomId)
                                    .subscribeWith(new HttpResponseObserver<HttpResponse<MusicTimbreRsp>>() {
                                        @Override
                                        public void onSuccess(HttpResponse<MusicTimbreRsp> response) {
                                            handleResponse(response);
                                        }

                                        @Override
                                        public void onFailure(BaseException e) {
                                            // Shows the generic failure toast only when the
                                            // exception did not already show the server's message.
                                            if (!e.showServerMsg())
                                                ToastUtils.showToast(R.string.failed);
                                        }

                                        public void handleResponse(HttpResponse<MusicTimbreRsp> response) {
                                            // A success only shows a notice and does not write the
                                            // new value into the room info here. Code 400 shows
                                            // the server's message, and any other non-OK code is
                                            // silent.
                                            if (response.isOk()) {
                                                ToastUtils.showToast(R.string.closed_high_q_music_reenter_affect);
                                            } else if (response.code == 400) {
                                                ToastUtils.showToast(response.message);
                                            }
                                        }
                                    }));
                        }
                    }).show();
                    // Closes the selector at once; the outcome is reported later by toast.
                    dismissAllowingStateLoss();
                }
            }
        });
        return root;
    }

    /**
     * Restyles all three rows from soundQuality. The chosen row gets the #f3f3f3 background, the
     * selected icon and #3576FF text; the others get #ffffff, unselect and #919191. For example,
     * soundQuality 1 highlights ds.
     */
    private void highlightSelection(View enView, View arView, View dsView, ImageView enIcon, ImageView arIcon, ImageView dsIcon, TextView enText, TextView arText, TextView dsText) {
        if (soundQuality == 10) {
            arView.setBackgroundColor(Color.parseColor("#ffffff"));
            arIcon.setImageResource(R.drawable.unselect);
            enView.setBackgroundColor(Color.parseColor("#f3f3f3"));
            enIcon.setImageResource(R.drawable.selected);
            dsView.setBackgroundColor(Color.parseColor("#ffffff"));
            dsIcon.setImageResource(R.drawable.unselect);
            enText.setTextColor(Color.parseColor("#3576FF"));
            dsText.setTextColor(Color.parseColor("#919191"));
            arText.setTextColor(Color.parseColor("#919191"));
        } else if (soundQuality == 1) {
            enView.setBackgroundColor(Color.parseColor("#ffffff"));
            enIcon.setImageResource(R.drawable.unselect);
            arView.setBackgroundColor(Color.parseColor("#ffffff"));
            arIcon.setImageResource(R.drawable.unselect);
            dsView.setBackgroundColor(Color.parseColor("#f3f3f3"));
            dsIcon.setImageResource(R.drawable.selected);
            dsText.setTextColor(Color.parseColor("#3576FF"));
            enText.setTextColor(Color.parseColor("#919191"));
            arText.setTextColor(Color.parseColor("#919191"));
        } else {
            // Covers 0 and every unexpected value, so one row is always highlighted.
            enView.setBackgroundColor(Color.parseColor("#ffffff"));
            enIcon.setImageResource(R.drawable.unselect);
            arView.setBackgroundColor(Color.parseColor("#f3f3f3"));
            arIcon.setImageResource(R.drawable.selected);
            dsView.setBackgroundColor(Color.parseColor("#ffffff"));
            dsIcon.setImageResource(R.drawable.unselect);
            arText.setTextColor(Color.parseColor("#3576FF"));
            dsText.setTextColor(Color.parseColor("#919191"));
            enText.setTextColor(Color.parseColor("#919191"));
        }
    }
}
