/*
 * Robolectric tests that drive the contenido screen through MainActivity, with a local HTTP server
 * answering the app's downloads from a temporary folder. The surface() helper fires the preview's
 * surface callbacks so the camera starts. The scan() helper then encodes a QR code into a camera
 * frame, feeds it to the preview callback and runs the main looper until a toast or a started
 * activity shows the outcome. Each test then checks the file saved in the external storage folder
 * "Fensaria", the viewer intent that was started, or the toast text.
 */
package com.fensaria.bibliotecavirtual;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensaria.bibliotecavirtual.ui.customviews.CameraPreview;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContenidoFragmentTest {
        /**
         * Tests compare saved files byte for byte against this payload.
         */
        private static final byte[] PDF = "%PDF-1.4 guia".getBytes();

        @Rule
        public TemporaryFolder served = new TemporaryFolder();

        private HttpServer server;
        private MainActivity activity;
        /**
         * Downloads are expected here; several tests assert the folder was never created.
         */
        private File fensaria = new File(Environment.getExternalStorageDirectory(), "Fensaria");

        @Before
        public void start() throws Exception {
                // The server answers content_id 7 with the one file in the subfolder "7", so this
                // x.pdf is what a code with id 7 downloads.
                Files.write(new File(served.newFolder("7"), "x.pdf").toPath(), PDF);
                activity = Robolectric.setupActivity(MainActivity.class);
                // The port is read from R.string.url so the app's requests reach this server; the
                // activity is set up first because nothing is fetched until a code is scanned.
                server = ContentServer.start(served.getRoot(),
                                new URL(activity.getString(R.string.url)).getPort());
        }

        @After
        public void stop() {
                // A zero delay frees the port at once, so the next test's server can bind the same
                // port.
                server.stop(0);
        }

        private View view(int id) {
                return activity.findViewById(id);
        }

        private CameraPreview preview() {
                // Looked up on every call because pressing scan stands puts a new CameraPreview in
                // the container.
                return (CameraPreview) ((ViewGroup) view(R.id.cameraPreview)).getChildAt(0);
        }

        /** Plays the device: the preview's surface becomes ready. */
        private Camera surface() {
                SurfaceHolder holder = preview().getHolder();
                // surfaceChanged is what makes CameraPreview start the preview and autofocus;
                // surfaceCreated is called first to keep the usual order.
                for (SurfaceHolder.Callback callback : shadowOf(preview()).getFakeSurfaceHolder().getCallbacks()) {
                        callback.surfaceCreated(holder);
                        callback.surfaceChanged(holder, 0, 640, 480);
                }
                // The camera is private to the preview, so reflection fetches it to drive its
                // shadow.
                return ReflectionHelpers.getField(preview(), "mCamera");
        }

        /** Then a frame showing a QR code arrives. */
        private String scan(String text) throws Exception {
                Camera camera = surface();
                Camera.Size size = camera.getParameters().getPreviewSize();
                // Preview frames hold a full luma plane plus half as much again for chroma: a
                // 640x480 preview gives 307200 + 153600 = 460800 bytes, and only the luma part is
                // filled.
                byte[] frame = new byte[size.width * size.height * 3 / 2];
                // The code is square with a side equal to the frame height, so it fits; pixels
                // right of it stay white.
                BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
                for (int y = 0; y < size.height; y++)
                        for (int x = 0; x < size.width; x++)
                                frame[y * size.width + x] = (byte) (x < code.getWidth() && code.get(x, y) ? 0 : 255);
                shadowOf(camera).invokePreviewCallback(frame);
                // Polls every 10 ms and runs the main looper's pending work each time, stopping at
                // the first toast or started activity or after 10 seconds; a null return means no
                // toast, which is the success case.
                long deadline = System.currentTimeMillis() + 10000;
                while (ShadowToast.getTextOfLatestToast() == null
                                && shadowOf(activity).peekNextStartedActivity() == null
                                && System.currentTimeMillis() < deadline) {
                        Thread.sleep(10);
                        shadowOf(Looper.getMainLooper()).idle();
                }
                return ShadowToast.getTextOfLatestToast();
        }

        private void assertViewerOpens(File file, String type) {
                // getNextStartedActivity removes the intent it returns, so each call checks the
                // next started activity.
                Intent viewer = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, viewer.getAction());
                assertEquals(Uri.fromFile(file), viewer.getData());
                assertEquals(type, viewer.getType());
        }

        @Test
        public void startShowsPreviewAndBanner() {
                assertTrue(preview().isShown());
                assertEquals(View.VISIBLE, view(R.id.contenido_scanbanner).getVisibility());
                assertEquals(View.GONE, view(R.id.contenido_lista).getVisibility());
                // Prints the view tree for inspection; it asserts nothing.
                shadowOf(view(android.R.id.content)).dump();
        }

        @Test
        public void goodCodeDownloadsAndOpensTheFile() throws Exception {
                // Success shows a progress dialog and saves the file as the title plus the
                // extension from "type".
                assertNull(scan("{\"content_id\":7,\"type\":\"pdf\",\"title\":\"Guia\"}"));
                assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
                File saved = new File(fensaria, "Guia.pdf");
                assertArrayEquals(PDF, Files.readAllBytes(saved.toPath()));
                assertViewerOpens(saved, "application/pdf");
        }

        @Test
        public void emptyTitleKeepsTheServersName() throws Exception {
                // With an empty title the saved name is the one the server sent in
                // Content-Disposition.
                assertNull(scan("{\"content_id\":7,\"type\":\"pdf\",\"title\":\"\"}"));
                assertArrayEquals(PDF, Files.readAllBytes(new File(fensaria, "x.pdf").toPath()));
                // Consumes the first viewer intent so the later check sees the second.
                shadowOf(activity).getNextStartedActivity();

                Files.write(new File(served.newFolder("9"), "LEEME").toPath(), PDF);
                assertNull(scan("{\"content_id\":9,\"type\":\"pdf\",\"title\":\"\"}"));
                // A name with no extension is opened with a null MIME type.
                assertViewerOpens(new File(fensaria, "LEEME"), null);
        }

        @Test
        public void codeThatIsNotTheJsonIsRefusedAndScanningGoesOn() throws Exception {
                assertEquals("QR no correcto", scan("Biblioteca"));
                // scan stops as soon as a toast exists, so the old one must be cleared first or
                // the next scan would return at once.
                ShadowToast.reset();
                // Valid JSON without a title is refused too.
                assertEquals("QR no correcto", scan("{\"content_id\":7,\"type\":\"pdf\"}"));
                assertFalse(fensaria.exists());
                Camera camera = ReflectionHelpers.getField(preview(), "mCamera");
                // The camera is still previewing after the refusals, so scanning goes on.
                assertTrue(shadowOf(camera).isPreviewing());
        }

        @Test
        public void failedDownloadIsAnErrorAndOpensNothing() throws Exception {
                // There is no subfolder "8", so the server answers 404.
                assertEquals("Hubo un error en la descarga",
                                scan("{\"content_id\":8,\"type\":\"pdf\",\"title\":\"Guia\"}"));
                assertFalse(fensaria.exists());

                // The name is chosen, then the file cannot be written: there is no folder "Tomo 1".
                ShadowToast.reset();
                // The slash makes the saved path point into a subfolder that does not exist, so
                // writing the file fails.
                assertEquals("Hubo un error en la descarga",
                                scan("{\"content_id\":7,\"type\":\"pdf\",\"title\":\"Tomo 1/2\"}"));
                assertNull(shadowOf(activity).getNextStartedActivity());
        }

        @Test
        public void titleLeadingOutsideTheFolderWritesNothing() throws Exception {
                assertEquals("Hubo un error en la descarga",
                                scan("{\"content_id\":7,\"type\":\"pdf\",\"title\":\"../x\"}"));
                assertFalse(new File(Environment.getExternalStorageDirectory(), "x.pdf").exists());
                // list() being non-null shows the folder was created, yet it stays empty.
                assertEquals(0, fensaria.list().length);
        }

        @Test
        public void librosListsDownloadedFilesAndOpensThem() throws Exception {
                ViewGroup lista = (ViewGroup) view(R.id.contenido_lista);
                view(R.id.contenido_libros).performClick();
                // With no downloads the list shows a single row with the empty_libro text.
                assertEquals(activity.getString(R.string.empty_libro),
                                ((TextView) lista.getChildAt(0).findViewById(R.id.content_item)).getText());

                File book = new File(fensaria, "a.pdf");
                Files.write(book.toPath(), PDF);
                // Clicking the tab again rebuilds the list, so the file written meanwhile appears.
                view(R.id.contenido_libros).performClick();
                assertTrue(view(R.id.contenido_libros).isSelected());
                assertEquals(1, lista.getChildCount());
                assertEquals("a.pdf", ((TextView) lista.getChildAt(0).findViewById(R.id.content_item)).getText());

                lista.getChildAt(0).performClick();
                assertViewerOpens(book, "application/pdf");

                File leeme = new File(fensaria, "LEEME");
                Files.move(book.toPath(), leeme.toPath());
                // After the rename the list is rebuilt again, and a name with no extension opens
                // with a null type.
                view(R.id.contenido_libros).performClick();
                lista.getChildAt(0).performClick();
                assertViewerOpens(leeme, null);
        }

        @Test
        public void scanStandsBringsTheScannerBack() {
                CameraPreview before = preview();
                view(R.id.contenido_libros).performClick();
                view(R.id.contenido_scan_stands_button).performClick();
                assertEquals(View.GONE, view(R.id.contenido_lista).getVisibility());
                assertEquals(View.VISIBLE, view(R.id.contenido_scanbanner).getVisibility());
                assertNotSame(before, preview());
                assertTrue(preview().isShown());
                Camera camera = surface();
                // Reports a successful focus, then runs a second of posted looper work before
                // checking that autofocus has been requested.
                shadowOf(camera).invokeAutoFocusCallback(true, camera);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        }

        @Test
        public void popUpHidesOnTap() {
                // The pop-up is expected to hide after a single tap.
                view(R.id.pop_up).performClick();
                assertEquals(View.GONE, view(R.id.pop_up).getVisibility());
        }
}
