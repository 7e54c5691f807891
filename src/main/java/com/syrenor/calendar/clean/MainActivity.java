/*
 * Hosts a MainView as its whole content, passes it the optional "startpoint" extra and keeps the
 * status bar colour in step with the view's state. A launcher start into a task that already holds
 * other activities finishes at once, so that tapping the icon resumes the existing task.
 * Permission results, back presses and request code 16 are passed on to the view.
 */
package com.syrenor.calendar.clean;

import android.content.Intent;
import android.os.Bundle;

import com.syrenor.calendar.clean.proxy.MainView;
import com.syrenor.calendar.clean.utils.CommonUtils;
import com.syrenor.calendar.clean.utils.StatusBarUtils;
import com.qihoo360.replugin.loader.a.PluginActivity;

public class MainActivity extends PluginActivity {

    private MainView mainView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 remains when the extra is absent or when reading the intent throws.
        int startPoint = -1;
        try {
            Intent intent = getIntent();
            // All three conditions must hold; a non-launcher start, or a start as the task root,
            // goes on to build the view.
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(intent.getAction()) && !isTaskRoot()) {
                finish();
                return;
            }
            startPoint = intent.getIntExtra("startpoint", -1);
        }catch (Exception e){

        }

        mainView = new MainView(this, this, startPoint);
        // Status bar color follows the state of the main view
        mainView.setOnStateChanged((state) ->{
            // Example: state 1 sets common_color_0, states 0 and 2 set white, and any other value
            // leaves the colour unchanged.
            if(state == 0){
                StatusBarUtils.setColor(MainActivity.this, getResources().getColor(R.color.white));
            }else if(state == 1){
                StatusBarUtils.setColor(this, getResources().getColor(R.color.common_color_0));
            }else if(state == 2){
                StatusBarUtils.setColor(this, getResources().getColor(R.color.white));
            }
        });
        CommonUtils.setStatusBarLight(this, true);
        // Sets white before the first state change reaches the listener.
        StatusBarUtils.setColor(MainActivity.this, getResources().getColor(R.color.white));
        setContentView(mainView);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The view is called for every request code and whatever the grant results are, always
        // with true.
        mainView.requestPermissionAndStartDetail(true);
    }

    @Override
    public void onBackPressed() {
        // The activity's default back handling runs only when the view reports that it did not
        // handle the press.
        if(!mainView.onBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 16 returns the view to layout 0, whatever the result code is.
        if(requestCode == 16){
            mainView.showLayout(0, true);
        }
    }
}
