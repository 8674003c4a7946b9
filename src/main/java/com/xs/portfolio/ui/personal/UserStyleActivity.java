/*
 * Offers three portfolio styles, read from string resources, for single choice. It returns the
 * tapped row's position under "selectedStyle". The incoming extra only sets the adapter's
 * highlight. The confirm button checks selectedIndex, which starts at -1 and changes only when a
 * row is tapped, so confirming before any tap shows the prompt.
 */
package com.xs.portfolio.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.xs.portfolio.R;
import com.xs.portfolio.adapter.personal.UserStyleAdapter;
import com.xs.portfolio.persistence.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户风格页面
 */
public class UserStyleActivity extends BaseActivity {
    ListView listMenu;
    UserStyleAdapter dataAdapter;
    /**
     * -1 means no row has been tapped on this screen.
     */
    Integer selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_style);
        initView();
    }

    private void initView() {
        setTitle("选择风格");
        setRightButton("确定", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex < 0) {
                    showToastOnly("请选择风格");
                } else {
                    Intent intent = new Intent();
                    // The returned value is a position from 0 to 2, in the order of the styles
                    // array below.
                    intent.putExtra("selectedStyle", selectedIndex);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        ArrayList<Map<String, Object>> data = new ArrayList<>();
        // The order of this array fixes the meaning of each returned index.
        int[] styles = new int[] {R.string.portfolio_style_growth_txt, R.string.portfolio_style_value_txt, R.string.portfolio_style_balanced_txt};
        for (int s : styles) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", getString(s));
            data.add(map);
        }
        dataAdapter = new UserStyleAdapter(this, data);
        // With no extra, row 0 is highlighted, but selectedIndex stays -1.
        dataAdapter.setSelectedIndex(getIntent().getIntExtra("selectedStyle", 0));

        listMenu = (ListView) findViewById(R.id.list_menu);
        listMenu.setAdapter(dataAdapter);
        listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                dataAdapter.setSelectedIndex(selectedIndex);
                dataAdapter.notifyDataSetChanged();
            }
        });
    }
}
