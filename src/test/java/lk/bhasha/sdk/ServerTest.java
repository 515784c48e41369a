package lk.bhasha.sdk;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import lk.bhasha.sdk.service.DownloadData;
import stubs.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Points the app at the stand-in server for the SDK tests, images included, and waits for answers
 * that DownloadData or the image loader hand to the main looper.
 */
public abstract class ServerTest {

    private static int port;

    /**
     * The network images the image loader was asked for.
     */
    static final List<String> images = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void pointAtStandInServer() {
        if (port == 0)
            port = StandInServer.start(0);
        System.setProperty("dina.server", "http://127.0.0.1:" + port);
    }

    @AfterClass
    public static void pointAtClosedPort() {
        System.setProperty("dina.server", "http://127.0.0.1:9");
    }

    /**
     * The app sets the shared image loader up only when no one has; this one fetches network
     * images from the stand-in server too.
     */
    @Before
    public void setUpImageLoader() {
        images.clear();
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication())
                .imageDownloader(new BaseImageDownloader(RuntimeEnvironment.getApplication()) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        images.add(imageUri);
                        return super.getStreamFromNetwork(DownloadData.toServer(imageUri), extra);
                    }
                }).build());
    }

    /**
     * Runs the main looper's due tasks until condition holds, for at most ten seconds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(getMainLooper()).idle();
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.call());
    }
}
