/*
 * Builds the personal-centre screen: it shows the current house name from shared preferences and
 * the user's avatar, and wires each menu row to open another activity with a zoom transition. Two
 * rows start activities for a result: the profile row with request code 1 and the house row with
 * 101. When those return result code 1001, onActivityResult reloads the avatar or sets the house
 * name. showAgain rereads the stored house name each time the fragment is shown again, but only
 * once the views exist.
 */
package com.calnolia.swcommunity.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.activity.FaceCollectActivity;
import com.calnolia.swcommunity.activity.MainActivity;
import com.calnolia.swcommunity.activity.MyDetailsMessageActivity;
import com.calnolia.swcommunity.activity.MyIndoorUnitActivity;
import com.calnolia.swcommunity.activity.OpenDoorRecordActivity;
import com.calnolia.swcommunity.activity.PasswordMessageActivity;
import com.calnolia.swcommunity.activity.SCHouseListActivity;
import com.calnolia.swcommunity.activity.SettingActivity;
import com.calnolia.swcommunity.view.ZQImageViewRoundOval;

/**
 * 我的fragment
 */
public class SCMineFragment extends Fragment {
    private RelativeLayout my_house;
    private RelativeLayout open_door_record;
    private RelativeLayout my_machine;
    private RelativeLayout face_collect;
    private RelativeLayout password_layout;
    private RelativeLayout setting_layout;
    private RelativeLayout head_relative;
    private ZQImageViewRoundOval head_image;
    private TextView house_text;
    /**
     * Set in onCreateView together with house_text, so it is non-null whenever showAgain passes
     * its house_text check.
     */
    private SharedPreferences preferences;
    /**
     * Last value read for currentUnitName; an empty string means no house is stored.
     */
    private String unitName;
    //接收回调函数的值

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the house list; its reply carries the chosen name in the unitName extra,
        // which is shown directly without being written to the preferences.
        if (101 == requestCode && 1001 == resultCode){
            house_text.setText(data.getStringExtra("unitName"));
        }else if (1001 == requestCode && 101 == resultCode){

        }else if (1 == requestCode && 1001 == resultCode){
            // Request 1 is the profile screen; the avatar is reloaded from the relative path on
            // the login result, with the logo shown as a placeholder while it loads.
            Picasso.with(getActivity()).load("http://www.community-app.example"+MainActivity.phoneLoginBeans.getUser().getHeadimgurl())
                    .placeholder(R.mipmap.sc_logo).into(head_image);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_fragment, container, false);
        my_house = (RelativeLayout) view.findViewById(R.id.mine_fragment_item_my_house_layout);
        open_door_record = (RelativeLayout) view.findViewById(R.id.mine_fragment_item_my_open_door_record_layout);
        my_machine = (RelativeLayout) view.findViewById(R.id.mine_fragment_machine);
        face_collect = (RelativeLayout) view.findViewById(R.id.mine_fragment_face);
        password_layout = (RelativeLayout) view.findViewById(R.id.mine_fragment_password);
        setting_layout = (RelativeLayout) view.findViewById(R.id.mine_fragment_setting);
        head_image = (ZQImageViewRoundOval) view.findViewById(R.id.mine_fragment_headImage);
        house_text = (TextView) view.findViewById(R.id.mine_fragment_house_text);
        head_relative = (RelativeLayout) view.findViewById(R.id.personal_center_informtion_layout);

        //获取sharedPreferences对象，用来得到当前的房屋信息
        preferences = getActivity().getSharedPreferences("BasicInformationForm",getActivity().MODE_PRIVATE);
        unitName = preferences.getString("currentUnitName","");
        // An empty name means no verified house, so a prompt is shown instead of a name.
        if ("".equals(unitName)){
            house_text.setText("您还未认证房屋");
        }else{
            house_text.setText(unitName);
        }

        // The avatar URL is the server host plus the relative headimgurl from the static login
        // result.
        Picasso.with(getActivity()).load("http://www.community-app.example"+MainActivity.phoneLoginBeans.getUser().getHeadimgurl())
                .placeholder(R.mipmap.sc_logo).into(head_image);
        init();
        return view;
    }

    /**
     * Attaches a click listener to each menu row; each listener opens one activity and then
     * applies the zoom-in/zoom-out transition.
     */
    private void init() {
        //个人信息
        head_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyDetailsMessageActivity.class);
                // Request code 1 is matched in onActivityResult to reload the avatar.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
        //我的房屋
        my_house.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SCHouseListActivity.class);
                // The extras tagStr "0" and type 1 are passed unchanged to the house list.
                intent.putExtra("tagStr","0");
                intent.putExtra("type",1);
                // Request code 101 is matched in onActivityResult to show the returned unit name.
                startActivityForResult(intent, 101);
                getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
        //我的开门记录
        open_door_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), OpenDoorRecordActivity.class);
                // Started without a result, so nothing in this fragment refreshes when it closes.
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
        //我的设备
        my_machine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyIndoorUnitActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
        //人脸采集
        face_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FaceCollectActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
        //密码管理
        password_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PasswordMessageActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
        //设置
        setting_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });

    }
    /**
     * Rereads the stored house name so that a change saved while another screen was in front
     * appears here; it does nothing before onCreateView has set house_text.
     */
    public void showAgain(){
        Log.e("TestBug","每次显示我的fragment调用的方法");
        if (house_text != null){
            //获取sharedPreferences对象，用来得到当前的房屋信息
            unitName = preferences.getString("currentUnitName","");
            if ("".equals(unitName)){
                house_text.setText("您还未认证房屋");
            }else{
                house_text.setText(unitName);
            }
        }
    }
}
