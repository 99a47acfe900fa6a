/*
 * Shows a rating screen that starts from the star value saved under AppRating and wires four
 * buttons to it. The submit button stores the chosen stars and clears AppRatingNextTimestamp. It
 * then opens the store page for 4 or 5 stars, or shows a message and closes for 1 to 3 stars.
 * Another button starts a send intent to a fixed address, and the last two close the screen after
 * storing a future or zero AppRatingNextTimestamp.
 */
package com.jalvotec.billigtankenlite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

public class AppRating extends Activity {

    private String title;
    private int rating;
    private RatingBar ratingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);

        TextView txt = findViewById(R.id.b6);
        title = getString(R.string.a6);
        txt.setText(title);

        // With nothing stored yet, the bar starts at 5 stars.
        rating = PreferenceManager.getDefaultSharedPreferences(this).getInt("AppRating", 5);
        ratingBar = findViewById(R.id.ba);
        ratingBar.setRating(rating);

        Button bt;
        bt = findViewById(R.id.b_);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast drops any fraction, so a half-star value of 3.5 is saved as 3.
                rating = (int) ratingBar.getRating();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("AppRating", rating).apply();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putLong("AppRatingNextTimestamp", 0).apply();
                // Ratings of 4 or 5 go to the store listing, and 1 to 3 show a message and close;
                // 0 does nothing and leaves the screen open.
                if (rating >= 4) {
                    // If startActivity throws, for example when no app handles the market: link,
                    // the catch falls back to the same message and close used for low ratings.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        Toast.makeText(getApplicationContext(), getString(R.string.ab), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.ac), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else if (rating > 0)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.ac), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });

        bt = findViewById(R.id.b9);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                        getString(R.string.ad)
                });
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ae) + " " + title);
                intent.setType("plain/text");
                startActivity(intent);
            }
        });

        bt = findViewById(R.id.b7);
        bt.setOnClickListener(new View.OnClickListener() {
            // Sets the next ask time 1,209,600,000 ms (14 days) ahead; that product still fits in
            // an int before it is added to the long clock value.
            @Override
            public void onClick(View v) {
                // Ask again in two weeks
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putLong("AppRatingNextTimestamp", System.currentTimeMillis() + 14 * 24 * 60 * 60 * 1000).apply();
                finish();
            }
        });

        bt = findViewById(R.id.b8);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putLong("AppRatingNextTimestamp", 0).apply();
                finish();
            }
        });
    }
}
