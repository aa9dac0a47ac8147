/*
 * Checks the network side: the share screen's statistics fetched over HTTPS from FilesServer and
 * drawn as a bar chart, a spinner that stays when the ratings are incomplete, and
 * ConnectionManager.getData against a plain HTTP server the test starts itself. Each HTTPS test
 * starts a FilesServer, builds a fresh AppHost, opens the share screen through openShareScreen and
 * stops the server in finally. getData is called directly with a URL, a context and either form
 * pairs, a JSON string or neither.
 */
package com.pellara.fingeroracle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.pellara.fingeroracle.interfaces.OnRateCompletedListener;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import example.files.FilesServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * HttpClientRunner lets DefaultHttpClient reach the local HTTPS server; NATIVE graphics lets the
 * chart draw into a real bitmap.
 */
@RunWith(HttpClientRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private static int barHeight(Bitmap bars, int x) {
        // Counts pixels in column x that are not 0, the transparent colour of a fresh bitmap, so
        // for a bar without gaps it gives the bar's height in pixels.
        int height = 0;
        for (int y = 0; y < bars.getHeight(); y++) {
            height += bars.getPixel(x, y) != 0 ? 1 : 0;
        }
        return height;
    }

    /** Opens the share screen and waits until its statistics request has ended. */
    private View openShareScreen(AppHost app) throws InterruptedException {
        app.activity.onRate(OnRateCompletedListener.RATE_ACCURATE);
        // Commits the fragment transaction so the share screen starts its request.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch fetched = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so this countdown runs only after the
        // request queued before it has finished; await gives up after ten seconds without failing.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        fetched.await(10, TimeUnit.SECONDS);
        // Runs what the finished task posted to the main looper, where AsyncTask delivers
        // onPostExecute, so the spinner and chart reflect the reply.
        shadowOf(Looper.getMainLooper()).idle();
        return app.activity.findViewById(R.id.statistics_spinner);
    }

    @Test
    public void shareScreenChartsServedRatings() throws Exception {
        HttpsServer server = FilesServer.start(new File("stubs/www"));
        AppHost app = new AppHost();
        try {
            // The spinner must be hidden once the served ratings are in.
            assertEquals(View.GONE, openShareScreen(app).getVisibility());
        } finally {
            // The server can stop before drawing: the chart must work from data already fetched.
            server.stop(0);
        }
        View chart = app.activity.findViewById(R.id.statistics_chart);
        Bitmap bars = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 60; frame++) {
            chart.draw(new Canvas(bars));
        }
        // The chart is split into nine columns and bars are sampled at the middle of columns 1, 4
        // and 7: at a width of 900 pixels, x is 150, 450 and 750.
        int width = chart.getWidth() / 9;
        float height = chart.getHeight();
        // stubs/www/rating.txt: 42, 27 and 9
        assertEquals(height, barHeight(bars, width * 3 / 2), height * 0.03);
        // Bars scale to the largest count, 42: the second must reach 27/42, about 64 % of the
        // height, within 3 % of the height.
        assertEquals(height * 27 / 42, barHeight(bars, width * 9 / 2), height * 0.03);
        assertEquals(height * 9 / 42, barHeight(bars, width * 15 / 2), height * 0.03);
    }

    @Test
    public void spinnerStaysWithoutRatings() throws Exception {
        File rating = new File(folder.getRoot(), "rating.txt");
        HttpsServer server = FilesServer.start(folder.getRoot());
        try {
            // Ratings without rate_wrong, and an empty array, must both leave the spinner showing;
            // the file can be rewritten while the server runs because FilesServer reads it on
            // every request.
            Files.writeString(rating.toPath(), "{\"rate_accurate\": 3, \"rate_not_bad\": 2}");
            // A new AppHost each time, so each check makes its own request.
            assertEquals(View.VISIBLE, openShareScreen(new AppHost()).getVisibility());
            Files.writeString(rating.toPath(), "[]");
            assertEquals(View.VISIBLE, openShareScreen(new AppHost()).getVisibility());
        } finally {
            server.stop(0);
        }
    }

    /** A server of the test's own: /echo answers what it was sent, /empty "[]", /missing a 404 "[]". */
    private static HttpServer serve() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress; a backlog of 0
        // means the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any path but /echo gets "[]"; /echo answers with the method, the Content-Type
            // header, a CRLF and the request body as UTF-8 text.
            byte[] body = (!path.equals("/echo") ? "[]" : exchange.getRequestMethod() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\r\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            // Only /missing answers 404, still with a "[]" body.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void getDataPostsFormPairsAndJson() throws Exception {
        HttpServer server = serve();
        String url = "http://localhost:" + server.getAddress().getPort() + "/echo";
        try {
            // Form pairs are sent URL-encoded as UTF-8, so ü becomes %C3%BC and the space +; the
            // expected text shows the echo's CRLF turned into \n and a \n after the last line.
            assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8\nname=J%C3%BCrgen+K&rate=2\n",
                    ConnectionManager.getData(url, context, new BasicNameValuePair[]{
                            new BasicNameValuePair("name", "Jürgen K"), new BasicNameValuePair("rate", "2")}, null));
            // A JSON string with no pairs is posted as application/json.
            assertEquals("POST application/json; charset=UTF-8\n{\"name\": \"Jürgen\"}\n",
                    ConnectionManager.getData(url, context, null, "{\"name\": \"Jürgen\"}"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void getDataAnswersNoContentOrEmpty() throws Exception {
        HttpServer server = serve();
        String url = "http://localhost:" + server.getAddress().getPort();
        try {
            // A 200 reply of "[]" maps to NO_CONTENT, while the same body with a 404 comes back as
            // text.
            assertEquals(ConnectionManager.NO_CONTENT, ConnectionManager.getData(url + "/empty", context, null, null));
            assertEquals("[]\n", ConnectionManager.getData(url + "/missing", context, null, null));
        } finally {
            server.stop(0);
        }
        // Once the server is stopped the request fails, and getData must return an empty string
        // rather than throw.
        assertEquals("", ConnectionManager.getData(url + "/empty", context, null, null));
        // With no active network getData must also return an empty string.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("", ConnectionManager.getData(url + "/empty", context, null, null));
    }
}
