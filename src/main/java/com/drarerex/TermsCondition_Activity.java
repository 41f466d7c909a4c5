/*
 * Shows the terms and conditions page in a WebView and sends the user to MainActivity when they
 * leave, through either the on-screen back icon or the device back button. Both exits start
 * MainActivity and finish this screen rather than returning to the screen that came before.
 */
package com.drarerex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

public class TermsCondition_Activity extends AppCompatActivity {

    ImageView menuBackIcon;
    WebView web_TandC;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);

        menuBackIcon=(ImageView)findViewById(R.id.menuBackIcon);
        web_TandC=(WebView)findViewById(R.id.webview_TandC);
        // JavaScript, plugins, zoom controls and wide-viewport overview mode let the page run its
        // scripts and open scaled to fit the screen width.
        web_TandC.getSettings().setJavaScriptEnabled(true);
        web_TandC.getSettings().setPluginState(WebSettings.PluginState.ON);
        web_TandC.getSettings().setBuiltInZoomControls(true);
        web_TandC.getSettings().setUseWideViewPort(true);
        web_TandC.getSettings().setLoadWithOverviewMode(true);
        web_TandC.loadUrl("http://shop.example/terms");
        menuBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent I=new Intent(TermsCondition_Activity.this,MainActivity.class);
                startActivity(I);
                finish();

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent I=new Intent(TermsCondition_Activity.this,MainActivity.class);
        startActivity(I);
        finish();
    }
}
