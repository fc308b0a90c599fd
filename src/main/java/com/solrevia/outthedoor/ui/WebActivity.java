package com.solrevia.outthedoor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solrevia.outthedoor.R;

import java.util.Objects;

/**
 * Shows a web page in a WebView, titled from the intent. Start it through Companion.start so the
 * "url" and "title" extras are set.
 */
public final class WebActivity extends AppCompatActivity {

    public static final Launcher Companion = new Launcher();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Placeholder title until the "title" extra is applied below.
        this.setTitle(R.string.privacy);
        setSupportActionBar(this.findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        String url = this.getIntent().getStringExtra("url");
        String title = this.getIntent().getStringExtra("title");
        this.setTitle(title);
        WebView webView = this.findViewById(R.id.webView);
        // 0 is fully transparent, so the window background shows through the page.
        webView.setBackgroundColor(0);
        // A missing "url" extra ends here with a NullPointerException.
        Objects.requireNonNull(url);
        webView.loadUrl(url);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        this.onBackPressed();
        return true;
    }

    public static final class Launcher {
        private Launcher() {

        }

        public void start(Context context, String title, String url) {
            Intent i = new Intent(context, WebActivity.class);
            i.putExtra("url", url);
            i.putExtra("title", title);
            context.startActivity(i);
        }
    }
}
