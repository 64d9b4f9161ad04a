/*
 * Collects a name and a room type for a new sub-room and starts creating it. newInstance stores
 * room info in a static field, and getCachedRoomInfo falls back to the room manager when that
 * field is null. onViewCreated takes the type from the cached info and wires the name field, the
 * type list and the save button. The selected type starts as a placeholder with typeId -1 and is
 * replaced by the adapter's selection callback. Saving is refused until a name and a real type are
 * both present; it then writes the chosen type id into the cached info and calls
 * ChatRoomLauncher.createSubRoom. Rx subscriptions added through subscribeLabels are disposed when
 * the dialog is dismissed.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dallevex.keke.R;
import com.mylhyl.circledialog.BaseCircleDialog;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.roomLable.RoomTypeAdapter;
import com.melnotia.maimai.net.model.jce.CreateRoomReq;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.utils.RtlUtil;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.WupHelper;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class CreateChildRoomDialog extends BaseCircleDialog {
    private String tag = "UpdateRoomInfoDialog";

    private int roomType = -1;
    private boolean roomTypeChosen = false;
    private RoomTypeAdapter labelAdapter;
    private RoomTypeInfo selectedType;
    private CompositeDisposable disposables;

    private TextView titleText;
    private TextView labelText;
    /**
     * Static, so it is shared by every instance and outlives the dialog; the last newInstance call
     * wins.
     */
    private static RoomInfo cachedRoomInfo;
    private TextView saveButton;

    /**
     * Stores the given room info statically before returning. A null argument makes
     * getCachedRoomInfo fall back to the room manager's current room on first use.
     */
    public static synchronized CreateChildRoomDialog newInstance(RoomInfo roomInfo) {
        CreateChildRoomDialog dialog = new CreateChildRoomDialog();
        dialog.ʼ(true);
        dialog.ʻ(true);
        dialog.ʻ(Gravity.CENTER);
        dialog.ʽ(0);
        cachedRoomInfo = roomInfo;
        return dialog;
    }

    /**
     * Lazy fallback: a null cache is filled from RoomManagerUtils and then kept, so later calls
     * return that same object even if the current room changes.
     */
    public static RoomInfo getCachedRoomInfo() {
        if (cachedRoomInfo == null) {
            cachedRoomInfo = RoomManagerUtils.getRoomInfo();
        }
        return cachedRoomInfo;
    }

    @Override
    public View createView(Context context, LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_update_room_info, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A missing or already disposed container is replaced before adding, because RxJava's
     * CompositeDisposable disposes anything added to it once it is itself disposed.
     */
    public void subscribeLabels(Disposable disposable) {
        if (disposables == null || disposables.isDisposed()) {
            this.disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public void disposeSubscriptions() {
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels any label subscriptions still in flight when the dialog goes away.
        disposeSubscriptions();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // roomType is read from the cached room. selectedType is a placeholder with typeId -1, so
        // save is refused until a type is picked.
        final RoomInfo roomInfo = getCachedRoomInfo();
        roomType = roomInfo.eType;
        selectedType = new RoomTypeInfo();
        selectedType.typeId = -1;
        roomTypeChosen = false;

        final EditText editText = view.findViewById(com.melnotia.kitolite.R.id.text_edit);
        final TextView countText = view.findViewById(com.melnotia.kitolite.R.id.text_count);
        final ListView labelList = view.findViewById(R.id.clv_lable);
        titleText = view.findViewById(R.id.update_room_title);
        titleText.setText(ResourceUtils.getString(R.string.room_subroom_create));
        saveButton = view.findViewById(R.id.text_save);
        labelText = view.findViewById(R.id.tv_lable);

        // Picking a type marks the choice and re-checks the save button against the current text.
        // A null selection restores the select-tag prompt.
        labelAdapter = new RoomTypeAdapter(new RoomTypeAdapter.RoomTypeSelectListener() {
            @Override
            public void onRoomTypeSelected(RoomTypeInfo roomTypeInfo) {
                roomTypeChosen = true;
                selectedType = roomTypeInfo;
                updateSaveButton(!TextUtils.isEmpty(editText.getText().toString()));
                if (roomTypeInfo != null) {
                    labelText.setText(ResourceUtils.getString(R.string.room_tag_, roomTypeInfo.name));
                } else {
                    labelText.setText(ResourceUtils.getString(R.string.room_select_tag));
                }

            }
        });
        labelAdapter.setRoomType(selectedType);
        labelList.setAdapter(labelAdapter);
        editText.setFocusable(true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The counter shows the current length over a fixed 20; for example, "abc"
                // displays 3/20.
                countText.setText(String.valueOf(s.toString().length()) + "/" + 20);
                long textTime = System.currentTimeMillis();
                // Non-empty text asks for save to be enabled, but updateSaveButton still requires
                // a chosen type.
                if (s.length() > 0) {
                    updateSaveButton(true);
                } else {
                    updateSaveButton(false);
                }

            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events are consumed so the field does not act on them; any other
                // editor action falls through to the default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        // The keyboard request is deferred by 200 ms on the UI thread instead of running during
        // view creation.
        ThreadUtils2.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(editText);
            }
        }, 200);
        labelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle does nothing while no room types are loaded.
                if (AppState.roomTypeList.get() == null || AppState.roomTypeList.get().size() == 0)
                    return;
                // Toggles the type list and swaps the arrow icon, which is set in the right-hand
                // slot through RtlUtil's mirrored helper.
                if (labelList.getVisibility() == View.GONE) {
                    labelList.setVisibility(View.VISIBLE);
                    RtlUtil.setCompoundDrawableResourcesMirrored(
                            labelText, 0, 0, R.drawable.icon_arrow_up, 0);
                } else {
                    labelList.setVisibility(View.GONE);
                    RtlUtil.setCompoundDrawableResourcesMirrored(labelText, 0, 0, R.drawable.icon_arrow_down, 0);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String roomName = editText.getText().toString();
                if (TextUtils.isEmpty(roomName)) {
                    ToastUtils.showToast(R.string.room_please_enter_room_name);
                    return;
                }
                // These checks repeat the button-state rules because the click handler is attached
                // whatever the button looks like.
                if (selectedType == null || selectedType.typeId == -1) {
                    ToastUtils.showToast(R.string.room_please_select_tag);
                    return;
                }

                //更新房间类型标签
                CreateChildRoomDialog.getCachedRoomInfo().eType = selectedType.typeId;
                //创建子房间
                ChatRoomLauncher.createSubRoom(new CreateRoomReq(WupHelper.getLoginUserId(), roomName, selectedType.typeId));

                // The dialog closes right after creation is started, without waiting for a result.
                // The cached room info's eType was already set to the chosen type above.
                dismiss();
            }
        });
        // Copies the current room type's name into the placeholder, but typeId stays -1 and the
        // label is reset to the generic prompt, so the user still has to pick a type.
        if (AppState.roomTypeList.get() != null && RoomUtils.findRoomType(roomType) != null) {
            selectedType.name = RoomUtils.findRoomType(roomType).name;
        }
        labelText.setText(ResourceUtils.getString(R.string.select_sign));
    }

    /**
     * Applies the enabled text color only when a real type is selected and saveEnable is true;
     * otherwise the color is left as it is.
     */
    private void updateSaveButton(boolean saveEnable) {
        if (selectedType == null
                || selectedType.typeId == -1
                || !saveEnable) {

        } else {
            saveButton.setTextColor(getResources().getColor(R.color.color_dialog_btn_text));
        }
    }
}
