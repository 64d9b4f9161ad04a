/*
 * Pages through a list of image URLs full screen, one ImageViewFragment per page, with a
 * "position/total" counter. onCreate reads the intent extras before building the views, because
 * the adapter count, the starting page and the counter text all depend on phoneList,
 * initialPosition and totalCount. The status bar is set up last, against the counter view that
 * only exists after initViews.
 */
package com.melnotia.maimai.module.user;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.ui.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoListActivity extends BaseActivity {
    private ViewPager viewPager;
    private TextView positionText;
    private List<String> phoneList = new ArrayList<>();
    private int initialPosition = 0;
    private int totalCount = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_list;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras();
        initViews();
        StatusBarUtils.setupStatusBar(this,positionText);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.photo_list);
        positionText = (TextView) findViewById(R.id.photo_position);
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps up to 8 pages alive on each side, so nearby images are not reloaded when the user
        // swipes back.
        viewPager.setOffscreenPageLimit(8);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so page 0 of 5 shows "1/5".
                positionText.setText((position+1)+ "/" + totalCount );
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(initialPosition);
        // Writes the counter directly as well, for the case where no page change is reported.
        positionText.setText((initialPosition+1)+ "/" + totalCount );
    }

    private void readExtras() {
        phoneList = getIntent().getStringArrayListExtra("maimai_phone_list");
        initialPosition = getIntent().getIntExtra("maimai_phone_posiotion", 0);
        // A missing list extra gives null, so both the counter total and the adapter count fall
        // back to 0.
        totalCount = (phoneList == null ? 0 : phoneList.size());
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    private class PhotoPagerAdapter extends FragmentPagerAdapter {

        private PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return phoneList != null ? phoneList.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageViewFragment.newInstance(phoneList.get(position));
        }
    }
}
