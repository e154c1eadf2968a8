/*
 * Launcher screen: onCreate inflates activity_launch and binds it with ButterKnife, which routes
 * taps on getStartedBtn to onViewClicked, which opens IndexActivity.
 */
package com.jallalor.brilliant;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jallalor.brilliant.index.IndexActivity;

/**
 * Launcher screen; its only button opens the lamp and scene tabs.
 */
public class LaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // Must follow setContentView, because binding looks up getStartedBtn in the inflated
        // layout.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.getStartedBtn)
    public void onViewClicked() {
        IndexActivity.start(this);
    }
}
