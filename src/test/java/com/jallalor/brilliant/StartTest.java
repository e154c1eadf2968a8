/*
 * Drives the launcher's button under Robolectric and checks the screen it leads to. The click only
 * records an Intent. The test starts IndexActivity with that Intent itself and then reads its
 * tabs.
 */
package com.jallalor.brilliant;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.jallalor.brilliant.index.IndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's "Get started" opens the Lamps and Scenes tabs. */
public class StartTest extends AppTestBase {

    @Test
    public void getStartedOpensLampsAndScenesTabs() {
        LaunchActivity launch = start(Robolectric.buildActivity(LaunchActivity.class));
        click(launch.findViewById(R.id.getStartedBtn));

        // Robolectric does not launch the next activity itself; it records the Intent, which is
        // read here and started by hand.
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        IndexActivity index = start(IndexActivity.class, next);
        TabLayout tabs = index.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Lamps", tabs.getTabAt(0).getText().toString());
        assertEquals("Scenes", tabs.getTabAt(1).getText().toString());
    }
}
