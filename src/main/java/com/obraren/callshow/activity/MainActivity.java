package com.obraren.callshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obraren.callshow.R;
import com.obraren.callshow.bean.MainTab;
import com.obraren.callshow.fragment.RecommendShowFragment;

import java.util.List;

/**
 * The main page: the container of the theme feed.
 */
public class MainActivity extends AppCompatActivity {

    public static void start(Activity activity, boolean storeCheckHide, List<MainTab> mainTabs, Intent sourceIntent) {
        Intent intent = new Intent(activity, MainActivity.class);
        if (sourceIntent != null && sourceIntent.getExtras() != null) {
            intent.putExtras(sourceIntent.getExtras());
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            RecommendShowFragment fragment = new RecommendShowFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).commitNow();
            // The page is the one shown: told once its views are up, as a pager tells its current page.
            getWindow().getDecorView().post(() -> fragment.setUserVisibleHint(true));
        }
    }
}
