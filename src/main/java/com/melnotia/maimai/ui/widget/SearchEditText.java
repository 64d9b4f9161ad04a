/*
 * A search field that shows a search icon, and adds a clear icon whenever it has text. A text
 * watcher reports empty and non-empty changes to the SearchListener and refreshes the icons;
 * tapping near the right edge clears the text. showDropDown refreshes a popup list from the
 * suggestions list, with the typed text highlighted in each row. Choosing a row fills the field,
 * notifies the listener, closes the popup and blocks further popups until setmSearchLikeAble
 * re-enables them. The popup is dismissed whenever the text becomes empty, the flag is changed, or
 * the view leaves its window.
 */
package com.melnotia.maimai.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.StringUtils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.RtlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有clear的搜索框
 */
public class SearchEditText extends AppCompatEditText {

    private static final String LOG_TAG = "ou.search.edit";
    private Context context;
    private Drawable searchIcon;
    private Drawable clearIcon;
    private SearchListener searchListener;
    /**
     * Read at class load through Utils.getApp(), so that utility must be initialised before this
     * class is first used.
     */
    private static final int HIGHLIGHT_COLOR = Utils.getApp().getResources().getColor(R.color.search_text_highlight);
    private static final FrameLayout.LayoutParams LAYOUT_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Shared by all rows for the first match. Later matches get fresh spans, because one span
     * object can cover only one range of a Spannable.
     */
    private ForegroundColorSpan highlightSpan = getColorSpan();
    /**
     * Backing data for the popup's adapter, read by row position. showDropDown refreshes the list
     * before showing it.
     */
    private List<String> suggestions = new ArrayList<String>();
    private SuggestionPopup dropDown;
    /**
     * When false, showDropDown does nothing; selecting a suggestion clears it.
     */
    private boolean searchLikeAble=true;
    /**
     * Also dismisses any visible popup, whichever value is passed.
     */
    public void setmSearchLikeAble(boolean mSearchLikeAble) {
        this.searchLikeAble = mSearchLikeAble;
        dismissDropDown();
    }
    public SearchEditText(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    static {
        // Runs after the field initialisers above, so LAYOUT_PARAMS already exists here.
        LAYOUT_PARAMS.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    }
    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
    /**
     * updateClearIcon runs before the popup is created, and dismissDropDown's null check covers
     * that.
     */
    private void init() {
        searchLikeAble = true;
        searchIcon = context.getResources().getDrawable(R.drawable.ic_search_pressed);
        clearIcon = context.getResources().getDrawable(R.drawable.icon_clear);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchListener != null){
                    // Emptiness is reported only when a listener is set; the icon update below
                    // runs either way.
                    if(StringUtils.isEmpty((CharSequence) s.toString())){
                        searchListener.onEmptyChanged(true);
                        dismissDropDown();
                    }else{
                        searchListener.onEmptyChanged(false);
                    }
                }
                updateClearIcon();
            }
        });

        updateClearIcon();

        //下拉搜索提示
        dropDown = new SuggestionPopup();
        // INPUT_METHOD_NEEDED keeps the popup working alongside the soft keyboard, and
        // ADJUST_RESIZE lets the window resize for it.
        dropDown.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        dropDown.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void updateClearIcon() {

        // Empty text shows only the search icon and also hides the popup; any text adds the clear
        // icon on the right.
        if (length() < 1 ) {
            RtlUtil.setCompoundDrawablesWithIntrinsicBoundsMirrored(this, /*left*/searchIcon, null /*top*/,/*right */null, /*bottom */null);
            dismissDropDown();
        } else {
            RtlUtil.setCompoundDrawablesWithIntrinsicBoundsMirrored(this, /*left*/searchIcon, null /*top*/,/*right */clearIcon, /*bottom */null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearIcon != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Raw coordinates are screen-based, matching the rectangle from
                // getGlobalVisibleRect.
                int eventX = (int) event.getRawX();
                int eventY = (int) event.getRawY();

                Rect rect = new Rect();
                getGlobalVisibleRect(rect);
                // The hit area is the rightmost 100 pixels of the visible field. Example: a
                // visible right edge at 1000 gives a tap zone of x from 901 to 999. Only x is
                // checked.
                rect.left = rect.right - 100;
                if (eventX < rect.right && eventX > rect.left){
                    // Clearing the text fires the watcher, which reports empty and removes the
                    // clear icon. The event still goes on to normal EditText handling.
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void setEditStatus(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public interface SearchListener {
        void onEmptyChanged(boolean isEmpty);

        void onSuggestionSelected(String suggestion);
    }


    /**
     * Static so it can run during field initialisation; each call makes a new span in the
     * highlight colour.
     */
    private static ForegroundColorSpan getColorSpan() {
        return new ForegroundColorSpan(HIGHLIGHT_COLOR);
    }


    /**
     * 下拉提示列表的适配器
     */
    private class SuggestionAdapter extends BaseAdapter {

        /**
         * Highlights each occurrence of the current query in the row text. The first match is
         * found case-insensitively, later ones case-sensitively. Example: for text "Abcabc" and
         * query "abc", the lower-case search finds 0, so 0..3 is highlighted. indexOf("abc", 1)
         * then finds 3, which gets a new span, and the next search returns -1. When the query is
         * empty, the row's text is not set here.
         */
        protected void bindItem(View view, String text, int position) {
            TextView listItem = (TextView) view.findViewById(R.id.search_down_item);
            String match = getText().toString();
            if (!TextUtils.isEmpty(match)) {
                SpannableString span = new SpannableString(text);
                int index = text.toLowerCase().indexOf(match.toLowerCase());

                try {
                    if (index != -1) {
                        span.setSpan(highlightSpan, index, index + match.length(), 18);
                        index = text.indexOf(match, index + 1);
                    }

                    while (index != -1) {
                        span.setSpan(getColorSpan(), index, index + match.length(), 18);
                        index = text.indexOf(match, index + 1);
                    }
                } catch (IndexOutOfBoundsException e) {
                    Logger.tag(LOG_TAG).info(e.getMessage());
                    listItem.setText(span);
                }

                listItem.setText(span);
            }

        }


        public int getCount() {
            return suggestions.size();
        }

        public Object getItem(int position) {
            return suggestions.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when there is no recycled view to reuse.
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_down, null);
            bindItem(convertView, suggestions.get(position), position);
            return convertView;
        }
    }

    private class SuggestionPopup extends PopupWindow {

        private ListView listView;

        private View contentView;

        private AdapterView.OnItemClickListener itemClickListener;

        /**
         * Builds the list from the search_down_list layout and sizes the popup to full width, with
         * a height of six times the dp40 dimension. A transparent background together with
         * outside-touchable lets taps outside the popup close it.
         */
        public SuggestionPopup() {
            super(SearchEditText.this.getContext());
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.search_down_list, null);
            listView = (ListView) contentView.findViewById(R.id.search_down_list);
            listView.setAdapter(new SuggestionAdapter());
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Cleared before setText, so any showDropDown call that this text change leads
                    // to does nothing.
                    searchLikeAble=false;
                    setText(suggestions.get(position));
                    int textLength = suggestions.get(position).length();
                    // Puts the cursor after the text, but never past index 20; a 25-character
                    // suggestion leaves it at 20.
                    setSelection(textLength > 20 ? 20 : textLength);
                    if (searchListener != null) {
                        searchListener.onSuggestionSelected(suggestions.get(position));
                    }
                    dismiss();

                }
            });

            setContentView(contentView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp40) * 6);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setOutsideTouchable(true);

        }


        /**
         * Makes the list re-read suggestions. The adapter is the SuggestionAdapter set in the
         * constructor.
         */
        public void refresh() {
            if (listView != null) {
                SuggestionAdapter adapter = (SuggestionAdapter) listView.getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void showDropDown() {
        if (dropDown != null && searchLikeAble){
            // Posting to the UI thread lets showDropDown be called from any thread; the flag and
            // popup are checked on the calling thread.
            ThreadUtils2.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dropDown.refresh();
                    // From API 24 the popup is placed by window coordinates on the activity's
                    // decor view, at x 0 just below this field, so the context must be an
                    // Activity. Earlier versions anchor it to the field with a 40-pixel downward
                    // offset.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        int[] location = new int[2];
                        getLocationInWindow(location);
                        dropDown.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + getHeight());
                    } else {
                        dropDown.showAsDropDown(SearchEditText.this, 0, 40);
                    }
                }
            });

        }
    }

    public void dismissDropDown() {
        if (dropDown != null) {
            dropDown.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing before detaching keeps the popup from staying on screen after the field has
        // left its window.
        dismissDropDown();
        super.onDetachedFromWindow();
    }
}
