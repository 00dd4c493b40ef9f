package org.cyririo.eshterakyar.Activiy;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.cyririo.eshterakyar.CustomView.CustomInput2;
import org.cyririo.eshterakyar.IniDownloader;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.PicDownloader;
import org.cyririo.eshterakyar.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static org.cyririo.eshterakyar.Activiy.TestSupport.await;
import static org.cyririo.eshterakyar.Activiy.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    /** Files served on 127.0.0.1 by path; any other path answers 404. */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * A copy-on-write list, because the server's handler thread appends to it while the test
     * thread reads it.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    /**
     * The static value is copied when the test object is created, so stopFiles can restore it
     * after a test changes it.
     */
    private final String filesUrl = Master.FILES_URL;

    @Before
    public void serveFiles() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default; the real
        // port is read back once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single context at "/" catches every path, so a request for a file that is not in
        // `files` is still recorded before it gets its 404.
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 means a 404 is sent with no body, while a 200 declares the exact byte
            // count (for example, the length of the encoded 4×4 PNG).
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange ends the response; without it the client would wait for more
            // body.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopFiles() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
        Master.FILES_URL = filesUrl;
    }

    @Test
    public void aCodeIsRefusedAndAnEmptyCodeIsAskedFor() throws Exception {
        // The licence server stand-in knows no code: every setting.ini answers 404.
        Master.FILES_URL = base + "/collector/";
        // Ini_URL is static, so it is cleared first; the assertion after the refusal relies on it
        // still being empty.
        LicenseActivity.Ini_URL = "";
        LicenseActivity activity = Robolectric.setupActivity(LicenseActivity.class);
        CustomInput2 code = activity.findViewById(R.id.customInput2_a_identify_company);

        // No path under "/collector/12345/" is in `files`, so the lookup for this code gets a 404.
        code.setText("12345");
        activity.findViewById(R.id.btn_a_license_submit).performClick();
        // The lookup runs off the main thread, so the test polls until the refusal toast appears
        // instead of asserting right after the click.
        await(() -> "کد لایسنس اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", LicenseActivity.Ini_URL);

        // The empty-code toast is asserted with no wait, so the activity must reject an empty
        // field synchronously, before any request.
        code.setText("");
        activity.findViewById(R.id.btn_a_license_submit).performClick();
        assertEquals("کد لایسنس وارد نشده است", ShadowToast.getTextOfLatestToast());

        // Neither press may mark the licence as entered, and started(activity) being null means no
        // next screen was launched.
        assertFalse(Master.PREFERENCES.getBoolean("LicenseIsEntered", false));
        assertNull(started(activity));
    }

    @Test
    public void afterAnEmptyPressTheNextCodeIsLookedUp() throws Exception {
        Master.FILES_URL = base + "/collector/";
        LicenseActivity.Ini_URL = "";
        LicenseActivity activity = Robolectric.setupActivity(LicenseActivity.class);
        // The first press has an empty field; the list check below requires that this press sent
        // nothing and did not block the next press.
        activity.findViewById(R.id.btn_a_license_submit).performClick();
        ((CustomInput2) activity.findViewById(R.id.customInput2_a_identify_company)).setText("12345");
        activity.findViewById(R.id.btn_a_license_submit).performClick();
        await(() -> "کد لایسنس اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        // An exact list match: one request only, with the code and "/setting.ini" appended under
        // the "/collector/" prefix that FILES_URL holds.
        assertEquals(List.of("/collector/12345/setting.ini"), asked);
    }

    @Test
    public void behindTheCheckTheSettingsAndPicturesAreStored() throws Exception {
        // A UTF-8 settings file with a leading ";" comment line followed by key=value lines; the
        // api value is only compared with Master.API_HOST_NAME at the end.
        files.put("/c7/setting.ini", ("; company settings\nname=خیریه نمونه\ncolor=#336699\napi=http://127.0.0.1:1\n"
                + "thanks=سپاس\nphone=021-555\naddress=تهران\nsocial=@sample\n").getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4×4 RGB image encoded as real PNG bytes, so the stored pictures can be read back
        // by getImageFromSharedPreferences.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Only logo, background and print are served, so the white picture's request is the one
        // that fails.
        for (String picture : new String[]{"logo", "background", "print"}) {
            files.put("/c7/" + picture + ".png", png.toByteArray());
        }
        Application app = RuntimeEnvironment.getApplication();
        List<String> results = new ArrayList<>();

        // The downloader gets the full URL of the settings file, not a code.
        new IniDownloader(app, new IniDownloader.OnIniDownloadListener() {
            @Override
            public void onIniDownloaded(Map<String, String> data) {
                results.add("ini " + data.get("name"));
            }

            @Override
            public void onError(String errorMessage) {
                results.add("ini error");
            }
        }).execute(base + "/c7/setting.ini");
        // The licence screen adds the code to FILES_URL before fetching the pictures; white.png
        // is missing here.
        Master.FILES_URL = base + "/c7";
        // Threads alive before the picture download, so the final check ignores threads the test
        // runner already had.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        PicDownloader.DownloadPics(app, new PicDownloader.OnPicsDownloadListener() {
            @Override
            public void onDownloadComplete() {
                results.add("pictures");
            }

            @Override
            public void onError(String message) {
                results.add("pictures error");
            }
        });
        // Waits until both listeners have answered; they answer on other threads.
        await(() -> results.size() >= 2);
        // A pause, then a run of the main looper, gives any late second callback time to arrive,
        // so the size check below would catch it.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        // One answer each: a missing picture gives one error, not one per picture and another.
        assertEquals(2, results.size());
        assertTrue(results.contains("ini خیریه نمونه"));
        assertTrue(results.contains("pictures error"));
        // The ini keys land in Master.PREFERENCES under their own names, while api is copied into
        // Master.API_HOST_NAME.
        assertEquals("#336699", Master.PREFERENCES.getString("color", ""));
        assertEquals("@sample", Master.PREFERENCES.getString("social", ""));
        assertEquals("http://127.0.0.1:1", Master.API_HOST_NAME);
        assertNotNull(PicDownloader.getImageFromSharedPreferences(app, "logo"));
        assertNotNull(PicDownloader.getImageFromSharedPreferences(app, "print"));
        // white.png got a 404, so nothing is stored under "white".
        assertNull(PicDownloader.getImageFromSharedPreferences(app, "white"));
        // Downloading settings and pictures alone does not set the licence flag.
        assertFalse(Master.PREFERENCES.getBoolean("LicenseIsEntered", false));
        // The downloads' threads end once they are done.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !before.contains(thread) && thread.getName().startsWith("pool-")));
    }
}
