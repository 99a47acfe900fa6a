/*
 * Shows the bundled HTML help page in a WebView under a titled toolbar.
 */
package com.jalvotec.billigtankenlite;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Help extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a9);
        Toolbar toolbar = findViewById(R.id.g2);
        toolbar.setTitle(getString(R.string.cm));
        // German locales get help_de.html, and any other language falls back to help_en.html from
        // the app's assets.
        String lang = getResources().getConfiguration().locale.getLanguage().equals("de") ? "de" : "en";
        WebView wv = findViewById(R.id.cr);
        wv.loadUrl("file:///android_asset/help_" + lang + ".html");
    }

}
