package lk.bhasha.dina.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.Calendar;

import lk.bhasha.dina.R;
import io.supercharge.shimmerlayout.ShimmerLayout;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        final ShimmerLayout shimmerLayout = (ShimmerLayout) findViewById(R.id.shimmer_layout);
        shimmerLayout.startShimmerAnimation();

        TextView copyrightTextView = (TextView) findViewById(R.id.tv_copyright_activity_splash);
        copyrightTextView.setText(String.format(
                                    getString(R.string.copyright_text),
                                    String.valueOf(
                                            Calendar.getInstance().get(Calendar.YEAR)
                                    )));

        Thread timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A 300 ms pause; if the thread is interrupted, the main screen is never
                    // opened.
                    Thread.sleep(300);
                    openMainActivity();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        timerThread.start();
    }

    private void openMainActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing removes the splash from the back stack.
        finish();
    }
}
