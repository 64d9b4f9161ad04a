package com.melnotia.maimai.module.chatroom.soundeffect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.ui.recyclerview.BaseRecyclerAdapter;
import com.melnotia.maimai.utils.PreferenceUtils;

import io.agora.openacall.SoundEffectManager;
import io.agora.openacall.model.SoundEffectInfo;

import java.util.List;

/**
 * Grid of sound effects with at most one selected entry, matched by equals.
 */
public class SoundEffectAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, SoundEffectInfo> {

    private Context context;
    private SoundEffectInfo selectedEffect;

    public SoundEffectAdapter(Context context, List<SoundEffectInfo> list) {
        super(list);
        this.context = context;
    }

    /**
     * Rebinds every row, because the tick on the previously selected row must be hidden too.
     */
    public void setSelectedEffect(SoundEffectInfo info) {
        this.selectedEffect = info;
        notifyDataSetChanged();
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new SoundEffectViewHolder(inflater.inflate(R.layout.item_sound_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, SoundEffectInfo info) {
        SoundEffectViewHolder mHolder = (SoundEffectViewHolder) holder;
        mHolder.soundName.setText(info.getSoundName());
        mHolder.soundImage.setImageResource(info.getSoundDrawable());
        // When selectedEffect is null, no row shows the tick.
        if(info.equals(selectedEffect)){
            mHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else{
            mHolder.selectedIcon.setVisibility(View.GONE);
        }
        mHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is updated before the effect is applied.
                setSelectedEffect(info);
                SoundEffectManager.get().setEffectStyle(info);
                // Effect value 0 never shows the notice. The flag is only written from the confirm
                // button, so the notice reappears on each non-zero click until that button has
                // been pressed once; it cannot be dismissed by touching outside.
                if (info.getSoundEffect() != 0 && !PreferenceUtils.getBoolean(AppContext.getContext(), "soundNotice", false)) {
                    // This cast requires the adapter to be built with a FragmentActivity context.
                    PTPowerDialog.Companion.builder((FragmentActivity) context).content(R.string.sound_notice).cancelTouchOutside(false).sure(R.string.i_know, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PreferenceUtils.putBoolean(AppContext.getContext(), "soundNotice", true);
                        }
                    }).show();
                }
            }
        });
    }

    class SoundEffectViewHolder extends BaseRecyclerViewHolder {

        public RelativeLayout itemLayout;
        public ImageView soundImage;
        public TextView soundName;
        public ImageView selectedIcon;

        public SoundEffectViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) findViewById(R.id.item_sound_rl);
            soundImage = (ImageView) findViewById(R.id.item_sound_img);
            selectedIcon = (ImageView) findViewById(R.id.item_sound_select);
            soundName = (TextView) findViewById(R.id.item_sound_tv);
        }
    }
}
