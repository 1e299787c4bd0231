/*
 * Builds a four-level address (city, community, building, house), choosing each level in
 * MessageListActivity. Each level's row starts MessageListActivity with a type and request code
 * from 0 to 3 and reads back "returnStr" and, for levels below city, "rid". Choosing a level
 * clears every level below it, so a lower choice never outlives a changed parent. Each level's row
 * refuses to open until its parent is chosen. The back button, confirm button and back key all
 * return result 0 with the current names, house id and community id.
 */
package com.calnolia.swcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolia.swcommunity.R;

/**
 * 类描述：添加地址
 */

public class AddressActivity extends BaseActivity {
    private ImageButton back_btn;
    private RelativeLayout city_relaitve;
    private RelativeLayout cell_relative;
    private RelativeLayout building_relative;
    private RelativeLayout house_relative;
    private TextView city_text;
    private TextView cell_text;
    private TextView building_text;
    private TextView house_text;
    private Button sure_btn;

    /**
     * Names stay null until first picked; a changed parent resets them to "".
     */
    private String city_str;
    private String cell_str;
    private String building_str;
    private String house_str;

    /**
     * These ids are 0 before any pick and -1 once a parent change clears them; city has no id.
     */
    private int cell_rid;
    private int building_rid;
    private int house_rid;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case accepts only a result code equal to its request code (0→0, 1→1, 2→2, 3→3) and
        // a non-empty returnStr; anything else leaves the state unchanged.
        switch (requestCode) {
            case 0:
                if (resultCode == 0) {
                    // A new city resets community, building and house, both the text shown and the
                    // stored ids.
                    if(!TextUtils.isEmpty(data.getStringExtra("returnStr"))){
                        city_str = data.getStringExtra("returnStr");
                        city_text.setText(city_str);
                        cell_str = "";
                        cell_rid = -1;
                        cell_text.setText(cell_str);
                        building_str = "";
                        building_rid = -1;
                        building_text.setText(building_str);
                        house_str = "";
                        house_rid = -1;
                        house_text.setText(house_str);
                    }
                }
                break;
            case 1:
                if (1 == resultCode) {
                    if(!TextUtils.isEmpty(data.getStringExtra("returnStr"))){
                        cell_str = data.getStringExtra("returnStr");
                        // A missing "rid" extra gives -1, the same value used for "cleared".
                        cell_rid = data.getIntExtra("rid", -1);
                        cell_text.setText(cell_str);
                        building_str = "";
                        building_rid = -1;
                        building_text.setText(building_str);
                        house_str = "";
                        house_rid = -1;
                        house_text.setText(house_str);
                    }
                }
                break;
            case 2:
                if (2 == resultCode) {
                    if(!TextUtils.isEmpty(data.getStringExtra("returnStr"))){
                        // A new building keeps city and community but clears the house.
                        building_str = data.getStringExtra("returnStr");
                        building_rid = data.getIntExtra("rid", -1);
                        building_text.setText(building_str);
                        house_str = "";
                        house_rid = -1;
                        house_text.setText(house_str);
                    }
                }
                break;
            case 3:
                if (3 == resultCode) {
                    if(!TextUtils.isEmpty(data.getStringExtra("returnStr"))){
                        // House is the last level, so nothing below it is reset.
                        house_str = data.getStringExtra("returnStr");
                        house_rid = data.getIntExtra("rid", -1);
                        house_text.setText(house_str);
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        initView();
        initData();
    }

    private void initView() {
        back_btn = (ImageButton) findViewById(R.id.choose_address_back_btn);
        city_relaitve = (RelativeLayout) findViewById(R.id.city_relative);
        cell_relative = (RelativeLayout) findViewById(R.id.cell_relative);
        building_relative = (RelativeLayout) findViewById(R.id.building_relative);
        house_relative = (RelativeLayout) findViewById(R.id.house_relative);
        city_text = (TextView) findViewById(R.id.city_text);
        cell_text = (TextView) findViewById(R.id.cell_text);
        building_text = (TextView) findViewById(R.id.building_text);
        house_text = (TextView) findViewById(R.id.house_text);
        sure_btn = (Button) findViewById(R.id.choose_address_add_house_btn);
    }

    private void initData() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // communityId carries cell_rid; building_rid is not returned, and houseId is -1 or
                // 0 when no house was picked.
                Intent intent = new Intent();
                intent.putExtra("cityName", city_str);
                intent.putExtra("cellName", cell_str);
                intent.putExtra("buildingName", building_str);
                intent.putExtra("houseName", house_str);
                intent.putExtra("houseId",house_rid);
                intent.putExtra("communityId",cell_rid);
                // Result 0 is sent whether or not every level was chosen, so the caller may
                // receive null or empty names.
                setResult(0, intent);
                finish();
            }
        });
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("cityName", city_str);
                intent.putExtra("cellName", cell_str);
                intent.putExtra("buildingName", building_str);
                intent.putExtra("houseName", house_str);
                intent.putExtra("houseId",house_rid);
                intent.putExtra("communityId",cell_rid);
                setResult(0, intent);
                finish();
            }
        });
        city_relaitve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressActivity.this, MessageListActivity.class);
                // The type tells MessageListActivity which list to show; the request code matches
                // it so onActivityResult can route the reply.
                intent.putExtra("type", 0);
                startActivityForResult(intent, 0);
            }
        });
        cell_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enforces the order: a community can be picked only after a city, with a toast
                // otherwise.
                if (TextUtils.isEmpty(city_str)) {
                    Toast.makeText(AddressActivity.this, "请先选择城市！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(AddressActivity.this, MessageListActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("cityName", city_str);
                    startActivityForResult(intent, 1);
                }
            }
        });
        building_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(cell_str)) {
                    Toast.makeText(AddressActivity.this, "请先选择社区！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(AddressActivity.this, MessageListActivity.class);
                    intent.putExtra("type", 2);
                    // The building list is requested by community name together with its rid.
                    intent.putExtra("communityName", cell_str);
                    intent.putExtra("rid", cell_rid);
                    startActivityForResult(intent, 2);
                }
            }
        });
        house_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(building_str)) {
                    Toast.makeText(AddressActivity.this, "请先选择楼栋！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(AddressActivity.this, MessageListActivity.class);
                    intent.putExtra("type", 3);
                    // The house list needs only the building rid.
                    intent.putExtra("rid", building_rid);
                    startActivityForResult(intent, 3);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key returns the same result as the buttons, so the caller gets the
            // selection however the screen is left.
            Intent intent = new Intent();
            intent.putExtra("cityName", city_str);
            intent.putExtra("cellName", cell_str);
            intent.putExtra("buildingName", building_str);
            intent.putExtra("houseName", house_str);
            intent.putExtra("houseId",house_rid);
            intent.putExtra("communityId",cell_rid);
            setResult(0, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
