/*
 * Shows a centered dialog where the user picks one of four app languages, highlights the pending
 * choice, and applies it only on confirm. onCreateView binds the rows and icons, seeds
 * selectedLanguage from the current locale and calls updateSelection. Each row's click handler
 * only rewrites selectedLanguage and calls updateSelection again. Confirm stores a choice that
 * differs from the current locale through LocaleUtils, dismisses, and starts HomePageActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, while close just dismisses.
 */
package com.melnotia.maimai.module.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.LocaleUtils;

public class LangDialogFragment extends BaseDialogFragment {


    /**
     * No values are passed in; the argument bundle is set but stays empty.
     */
    public static LangDialogFragment newInstance() {
        LangDialogFragment returnDialog = new LangDialogFragment();
        final Bundle args = new Bundle();
        returnDialog.setArguments(args);
        return returnDialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the dialog do not dismiss it, so the close view, confirm and back are
        // the ways out.
        dialog.setCanceledOnTouchOutside(false);
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams windowManager = window.getAttributes();
        windowManager.gravity = Gravity.CENTER;
        window.setAttributes(windowManager);
        return dialog;
    }

    PowerTextView confirmButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Clearing the window background lets the inflated layout's own background be the visible
        // shape of the dialog.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final View rView = inflater.inflate(R.layout.dialog_lang_select, container, false);

        confirmButton = (PowerTextView) rView.findViewById(R.id.help_confirm);
        final View close = rView.findViewById(com.melnotia.kitolite.R.id.close);
        enOption = rView.findViewById(R.id.en);

        arOption = rView.findViewById(R.id.ar);
        trOption = rView.findViewById(R.id.tr);
        inOption = rView.findViewById(R.id.in);

        enSelectIcon = (ImageView) rView.findViewById(R.id.en_select_icon);
        arSelectIcon = (ImageView) rView.findViewById(R.id.ar_select_icon);
        trSelectIcon = (ImageView) rView.findViewById(R.id.tr_select_icon);
        inSelectIcon = (ImageView) rView.findViewById(R.id.in_select_icon);


        // Starting from the active language makes its row highlighted and the confirm button
        // greyed out when the dialog opens. A language other than en, ar, tr or in matches no
        // branch in updateSelection, so every row keeps its layout styling.
        selectedLanguage = LocaleUtils.getCurrentLocale().getLanguage();

        // This must run after all the finds above, because updateSelection touches every row,
        // every icon and confirmButton.
        updateSelection();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking the language already in use does nothing and leaves the dialog open. For
                // example, with the current locale "en" and "en" pending, the handler returns
                // here.
                if (LocaleUtils.getCurrentLocale().getLanguage().equals(selectedLanguage)) {
                    return;
                }
                // The new language is stored before the home activity is started.
                // dismissAllowingStateLoss does not throw if the activity state has already been
                // saved.
                LocaleUtils.setLanguage(selectedLanguage);
                dismissAllowingStateLoss();
                // getActivity() is null once the fragment is detached; in that case the language
                // is still stored but no activity is started.
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), HomePageActivity.class);
                    intent.putExtra("EXTRA_EXIT", "EXTRA_RESTART_STRING");
                    // With CLEAR_TOP, if HomePageActivity is already in the task, the activities
                    // above it are finished and that instance receives this intent with the extra.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        enOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the pending choice changes here; nothing takes effect until confirm is
                // pressed.
                selectedLanguage = "en";
                updateSelection();
            }
        });
        arOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedLanguage = "ar";
                updateSelection();
            }
        });
        trOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedLanguage = "tr";
                updateSelection();
            }
        });

        inOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedLanguage = "in";
                updateSelection();
            }
        });


        return rView;
    }

    View enOption, arOption, trOption, inOption;
    ImageView enSelectIcon, arSelectIcon, trSelectIcon, inSelectIcon;
    /**
     * Holds the pending, not yet applied language code. The "en" default is overwritten in
     * onCreateView before any row is drawn.
     */
    String selectedLanguage = "en";


    /**
     * Each branch paints the chosen row #f3f3f3 with the selected icon, and the other three rows
     * white with the unselected icon. For example, "tr" greys trOption and whitens en, ar and in.
     * An unknown code leaves all rows as they are, but the button styling below still runs.
     */
    private void updateSelection() {
        if ("en".equals(selectedLanguage)) {
            trOption.setBackgroundColor(Color.parseColor("#ffffff"));
            trSelectIcon.setImageResource(R.drawable.lang_unselect);

            arOption.setBackgroundColor(Color.parseColor("#ffffff"));
            arSelectIcon.setImageResource(R.drawable.lang_unselect);

            inOption.setBackgroundColor(Color.parseColor("#ffffff"));
            inSelectIcon.setImageResource(R.drawable.lang_unselect);

            enOption.setBackgroundColor(Color.parseColor("#f3f3f3"));
            enSelectIcon.setImageResource(R.drawable.lang_selected);
        } else if ("ar".equals(selectedLanguage)) {
            enOption.setBackgroundColor(Color.parseColor("#ffffff"));
            enSelectIcon.setImageResource(R.drawable.lang_unselect);

            trOption.setBackgroundColor(Color.parseColor("#ffffff"));
            trSelectIcon.setImageResource(R.drawable.lang_unselect);

            inOption.setBackgroundColor(Color.parseColor("#ffffff"));
            inSelectIcon.setImageResource(R.drawable.lang_unselect);

            arOption.setBackgroundColor(Color.parseColor("#f3f3f3"));
            arSelectIcon.setImageResource(R.drawable.lang_selected);
        }else if ("in".equals(selectedLanguage)) {
            enOption.setBackgroundColor(Color.parseColor("#ffffff"));
            enSelectIcon.setImageResource(R.drawable.lang_unselect);

            trOption.setBackgroundColor(Color.parseColor("#ffffff"));
            trSelectIcon.setImageResource(R.drawable.lang_unselect);

            arOption.setBackgroundColor(Color.parseColor("#ffffff"));
            arSelectIcon.setImageResource(R.drawable.lang_unselect);

            inOption.setBackgroundColor(Color.parseColor("#f3f3f3"));
            inSelectIcon.setImageResource(R.drawable.lang_selected);
        } else if ("tr".equals(selectedLanguage)) {
            enOption.setBackgroundColor(Color.parseColor("#ffffff"));
            enSelectIcon.setImageResource(R.drawable.lang_unselect);

            trOption.setBackgroundColor(Color.parseColor("#f3f3f3"));
            trSelectIcon.setImageResource(R.drawable.lang_selected);

            arOption.setBackgroundColor(Color.parseColor("#ffffff"));
            arSelectIcon.setImageResource(R.drawable.lang_unselect);

            inOption.setBackgroundColor(Color.parseColor("#ffffff"));
            inSelectIcon.setImageResource(R.drawable.lang_unselect);
        }

        // A pending language equal to the current one, for which confirm does nothing, gets a flat
        // light grey button. A different one gets a two-color gradient. The text is white in both
        // cases.
        if (LocaleUtils.getCurrentLocale().getLanguage().equals(selectedLanguage)) {
            confirmButton.setBgGradientColor(new int[]{0xFFF3F3F3, 0xFFF3F3F3});
            confirmButton.setTextColor(0xffffffff);
        } else {
            confirmButton.setBgGradientColor(new int[]{0xFF04DEC8, 0xFF56C1FD});
            confirmButton.setTextColor(0xffffffff);
        }
    }
}
