package com.dorbetor.ui.base;

import android.content.Intent;
import android.webkit.WebView;

import com.dorbetor.R;
import com.dorbetor.ui.mine.AccountTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseWebActivityTest extends AccountTestBase {

    @Test
    public void loadsTheGivenPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebActivity.class)
                .putExtra("load_url", "http://api.festival.example/web/ArtFestival/");
        BaseWebActivity activity = Robolectric.buildActivity(BaseWebActivity.class, intent).setup().get();
        assertEquals(server.url() + "/web/ArtFestival/",
                shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
