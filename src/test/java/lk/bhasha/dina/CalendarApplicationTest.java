/*
 * Checks that the application starts from its bundled holidays (12 months). With the "dina.server"
 * system property pointing at a local server, onCreate fetches the server's holidays and saves
 * them. A later onCreate with the server out still serves the saved copy.
 */
package lk.bhasha.dina;

import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.util.ArrayList;

import lk.bhasha.dina.configs.CalendarApplication;
import lk.bhasha.dina.models.Holiday;
import lk.bhasha.dina.models.HolidayList;
import lk.bhasha.dina.util.AppHandler;
import stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class CalendarApplicationTest {

    private static final String SERVER_OUT = "http://127.0.0.1:9";
    private static String server;

    @BeforeClass
    public static void startServer() {
        // The value returned by StandInServer.start becomes the port of the server URL.
        server = "http://127.0.0.1:" + StandInServer.start(0);
    }

    @AfterClass
    public static void serverOut() {
        // Leaves the property on the out address, so later test classes in the same run don't
        // reach the server started here.
        System.setProperty("dina.server", SERVER_OUT);
    }

    @Test
    public void holidaysComeFromTheServerAreSavedAndServeTheNextStart() throws Exception {
        CalendarApplication app = (CalendarApplication) RuntimeEnvironment.getApplication();
        ArrayList<ArrayList<Holiday>> bundled = app.getMainHolidayList();
        assertEquals(12, bundled.size());
        assertFalse(AppHandler.isServerDataSaved(app));

        System.setProperty("dina.server", server);
        app.onCreate();
        // onCreate fetches in the background, so the check waits for the saved flag instead of
        // reading the list at once.
        Screens.await(() -> AppHandler.isServerDataSaved(app));
        ArrayList<ArrayList<Holiday>> served = new Gson().fromJson(new FileReader("stubs/holidays.json"), HolidayList.class).getHolidays();
        assertEquals(dates(served), dates(app.getMainHolidayList()));
        // The served list must differ from the bundled one, or the equality above would not show
        // that the data came from the server.
        assertNotEquals(dates(bundled), dates(served));

        // The next start, with the server out: the saved copy stands.
        System.setProperty("dina.server", SERVER_OUT);
        app.onCreate();
        assertEquals(dates(served), dates(app.getMainHolidayList()));
    }

    /**
     * Flattens months into one string of each holiday's date and type, with '|' closing every
     * month, so a comparison sees order and month grouping as well as values; two months holding
     * one holiday and none give "<date><type> ||".
     */
    private static String dates(ArrayList<ArrayList<Holiday>> months) {
        StringBuilder dates = new StringBuilder();
        for (ArrayList<Holiday> month : months) {
            for (Holiday holiday : month) {
                dates.append(holiday.getDate()).append(holiday.getType()).append(' ');
            }
            dates.append('|');
        }
        return dates.toString();
    }
}
