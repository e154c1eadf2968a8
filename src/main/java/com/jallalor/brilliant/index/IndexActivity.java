/*
 * Shows the main screen: a toolbar above tabs, backed by a fragment pager with two pages.
 */
package com.jallalor.brilliant.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jallalor.brilliant.R;

public class IndexActivity extends AppCompatActivity {


    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    PageAdapter pageAdapter;

    /**
     * Starts the activity from any Context with an explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, IndexActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        // Binding must follow setContentView because the bound views come from that layout, and
        // the fields stay null until then.
        ButterKnife.bind(this);

        pageAdapter = new PageAdapter(getSupportFragmentManager(), IndexActivity.this);

        viewPager.setAdapter(pageAdapter);
        // The tabs take their count and titles from the pager's adapter, so the adapter must be
        // set first.
        tabLayout.setupWithViewPager(viewPager);
        setSupportActionBar(toolbar);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume: ", "123");
    }
}
