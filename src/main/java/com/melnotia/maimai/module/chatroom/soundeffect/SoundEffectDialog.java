package com.melnotia.maimai.module.chatroom.soundeffect;

import android.content.Context;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ui.dialog.BaseDialog;
import com.melnotia.maimai.ui.widget.SwitchButton;
import com.melnotia.maimai.utils.ToastUtils;

import io.agora.openacall.OpenCallManager;
import io.agora.openacall.SoundEffectManager;

public class SoundEffectDialog extends BaseDialog{
    private Context context;

	public SoundEffectDialog(Context context) {
		super(context, R.style.PopMenuNoDim);
        this.context = context;
		setContentView(R.layout.dialog_sound_effect);
        initViews();
	}

	private RecyclerView recyclerView;
	private SoundEffectAdapter adapter;
	private SwitchButton inEarSwitch;

	private void initViews(){
		recyclerView = (RecyclerView) findViewById(R.id.sound_rv);
		// Four effects per row.
		recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
		adapter = new SoundEffectAdapter(context, SoundEffectManager.get().getSoundList());
		recyclerView.setAdapter(adapter);
		// Set after setAdapter so the current effect is ticked on first display.
		adapter.setSelectedEffect(SoundEffectManager.get().getEffectInfo());

		inEarSwitch = (SwitchButton) findViewById(R.id.sound_btn);
		// Set before the listener is attached, so restoring the saved state does not call
		// enableInEar.
		inEarSwitch.setChecked(OpenCallManager.getInstance().isInEar());
		inEarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning in-ear on requires AppState.micEnabled; otherwise a toast is shown
				// and the switch is turned back off. Turning it off always applies.
				if(isChecked){
					if(AppState.micEnabled){
						OpenCallManager.getInstance().enableInEar(true);
					} else{
						ToastUtils.showToast(R.string.try_open_micro);
						inEarSwitch.setCheckedImmediately(false);
					}
				} else{
					OpenCallManager.getInstance().enableInEar(false);
				}
			}
		});
	}

}
