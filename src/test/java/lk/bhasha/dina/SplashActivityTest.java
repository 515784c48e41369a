package lk.bhasha.dina;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import lk.bhasha.dina.activities.MainActivity;
import lk.bhasha.dina.activities.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashShowsTheShimmerAndThisYearsCopyrightThenOpensTheMainScreen() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertTrue(splash.findViewById(R.id.shimmer_layout).isShown());
        String copyright = ((TextView) splash.findViewById(R.id.tv_copyright_activity_splash)).getText().toString();
        // The year is read from the clock when the test runs, so the check holds in any year.
        assertTrue(copyright, copyright.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

        // The hand-off is not immediate, so Screens.await advances the main looper in real time
        // until a started activity appears, failing after ten seconds.
        Screens.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
