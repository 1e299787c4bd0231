/*
 * Builds the home page: a header text showing the current house name and seven entry texts that
 * each open a screen. showAgain reads the house name from the BasicInformationForm preferences
 * under currentUnitName. Tapping the header opens SCHouseListActivity for result 101, and a reply
 * with code 1001 replaces the shown name with its unitName extra. ENTRY_IDS and ENTRY_CLASSES are
 * parallel arrays paired by index.
 */
package com.calnolia.swcommunity.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.activity.MaintainReportActivity;
import com.calnolia.swcommunity.activity.NotificationActivity;
import com.calnolia.swcommunity.activity.SCHouseListActivity;
import com.calnolia.swcommunity.activity.SuggestionListActivity;
import com.calnolia.swcommunity.activity.TheoryGroupActivity;
import com.calnolia.swcommunity.activity.UtilityBillsListActivity;
import com.calnolia.swcommunity.activity.VisitorsInvitedActivity;
import com.calnolia.swcommunity.activity.WisdomParkingActivity;

/**
 * 首页fragment
 */
public class SCHomePageFragment extends Fragment {
    //各个入口的控件id和要打开的界面
    private static final int[] ENTRY_IDS = {R.id.home_page_notice_text, R.id.home_page_maintain_text,
            R.id.home_page_suggestion_text, R.id.home_page_theory_text, R.id.home_page_visitors_text,
            R.id.home_page_bill_text, R.id.home_page_parking_text};
    /**
     * Must keep the same order as ENTRY_IDS and at least its length, since the loop reads this
     * array at each index up to ENTRY_IDS.length.
     */
    private static final Class<?>[] ENTRY_CLASSES = {NotificationActivity.class, MaintainReportActivity.class,
            SuggestionListActivity.class, TheoryGroupActivity.class, VisitorsInvitedActivity.class,
            UtilityBillsListActivity.class, WisdomParkingActivity.class};
    private TextView house_text;
    private SharedPreferences preferences;

    //接收回调函数的值
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match, and any other result leaves the header unchanged. Only the text
        // is updated here, so the next showAgain shows whatever currentUnitName holds at that
        // time.
        if (101 == requestCode && 1001 == resultCode) {
            house_text.setText(data.getStringExtra("unitName"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        house_text = (TextView) view.findViewById(R.id.home_page_house_text);
        // preferences has to be set before showAgain, which reads it.
        preferences = getActivity().getSharedPreferences("BasicInformationForm", getActivity().MODE_PRIVATE);
        showAgain();

        //切换当前房屋
        house_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SCHouseListActivity.class);
                intent.putExtra("tagStr", "0");
                intent.putExtra("type", 0);
                startActivityForResult(intent, 101);
                getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
        for (int i = 0; i < ENTRY_IDS.length; i++) {
            // Copying into a final local gives each anonymous listener its own target class, since
            // the loop counter itself can't be captured.
            final Class<?> target = ENTRY_CLASSES[i];
            view.findViewById(ENTRY_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), target));
                    getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
            });
        }
        return view;
    }

    //每次显示首页时重新读取当前房屋
    public void showAgain() {
        // Before onCreateView has run, house_text is null and the call does nothing. A missing key
        // returns the empty default, which shows the verification prompt instead of a name.
        if (house_text != null) {
            String unitName = preferences.getString("currentUnitName", "");
            house_text.setText("".equals(unitName) ? "您尚未认证（点击认证房屋）" : unitName);
        }
    }
}
