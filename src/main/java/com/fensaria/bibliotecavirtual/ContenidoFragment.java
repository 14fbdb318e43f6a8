/*
 * Shows a content screen that switches between a live camera QR scanner and a list of files kept
 * in one folder on external storage. Each preview frame goes to a ZBar ImageScanner, and the first
 * symbol found is read as JSON with content_id, type and title. On a good read the preview stops
 * and RequesterTask downloads that content from the API into the folder, then opens it with an
 * ACTION_VIEW intent. The contenido_libros button releases the camera and fills the list from the
 * folder, and tapping a row opens that file the same way. onResume reopens the camera and rebuilds
 * the preview, onPause and onStop release it, and the shared previewing flag gates the auto-focus
 * loop.
 */
package com.fensaria.bibliotecavirtual;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fensaria.bibliotecavirtual.ui.customviews.CameraPreview;
import com.fensaria.bibliotecavirtual.utils.GeneralUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the views, camera and scanner for the screen; onCreateView fills the view
 * fields, and onResume replaces mCamera and mPreview each time it runs.
 */
public class ContenidoFragment extends Fragment {
        private LinearLayout contenido_lista;
        private ImageButton botonContenidoLibros;
        private ImageView pop_up;
        private ImageView contenido_scan_banner;
        ImageButton contenido_scan_button;
        ImageButton contenido_scan_stands_button;
        /**
         * The one Camera this fragment uses; it is null when open failed or after releaseCamera,
         * and onResume opens it again when null.
         */
        private Camera mCamera;
        /**
         * Replaced on every onResume, because each CameraPreview is built around the camera object
         * passed to it.
         */
        private CameraPreview mPreview;
        /**
         * Created in onCreateView on the main thread, so the auto-focus runnable it posts also
         * runs there.
         */
        private Handler autoFocusHandler;
        View rootView;

        TextView scanText;
        TextView standsFinalText;
        TextView standsCodigoText;
        Button scanButton;

        /**
         * One scanner is shared by every preview frame and keeps the density settings from
         * onCreateView.
         */
        ImageScanner scanner;

        /**
         * True while the preview should run; doAutoFocus reads it before each focus, releaseCamera
         * and a good scan clear it, and onResume sets it from whether a camera was opened.
         */
        private boolean previewing = true;

        /**
         * Built on the first bad scan and reused, so repeated bad frames show the same toast
         * object.
         */
        private Toast qrToast;

        Typeface tf;

        /**
         * Kept so chargeLibros can pass it to getLayoutInflater after onCreateView has returned.
         */
        Bundle savedInstanceState;

        static {
                // Loads the native iconv library once, when the class is first initialized, before
                // onCreateView builds the ImageScanner.
                System.loadLibrary("iconv");
        }

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
                // Stored for the later getLayoutInflater call in chargeLibros.
                this.savedInstanceState = savedInstanceState;

                tf = GeneralUtils.getTypeface(getActivity());

                rootView = inflater.inflate(R.layout.contenido_screen, container,
                                false);

                // Initialize reference to the popup layout
                pop_up = (ImageView) rootView.findViewById(R.id.pop_up);

                AnimationUtils.loadAnimation(getActivity(),
                                R.layout.fadein);
                pop_up.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                pop_up.setVisibility(View.GONE);
                        }
                });

                contenido_scan_banner = (ImageView) rootView
                                .findViewById(R.id.contenido_scanbanner);

                standsFinalText = (TextView) rootView
                                .findViewById(R.id.stands_completos_text);

                standsCodigoText = (TextView) rootView.findViewById(R.id.stands_codigo);

                contenido_scan_stands_button = (ImageButton) rootView
                                .findViewById(R.id.contenido_scan_stands_button);

                contenido_scan_button = (ImageButton) rootView
                                .findViewById(R.id.contenido_scan_button);

                LinearLayout buttons_linear = (LinearLayout) rootView
                                .findViewById(R.id.contenido_buttons);
                botonContenidoLibros = (ImageButton) buttons_linear
                                .findViewById(R.id.contenido_libros);

                // Switches to list mode: scan banner, scan button and both stands texts are
                // hidden, the stands button is shown, and the camera is released before the list
                // is filled.
                botonContenidoLibros.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                                contenido_scan_banner.setVisibility(View.GONE);
                                contenido_scan_stands_button.setVisibility(View.VISIBLE);
                                standsCodigoText.setVisibility(View.GONE);
                                standsFinalText.setVisibility(View.GONE);
                                contenido_scan_button.setVisibility(View.GONE);

                                // The camera is released first so the list screen holds no camera
                                // while it is showing.
                                releaseCamera();
                                // cleanLayout must run before chargeLibros so old rows are gone;
                                // otherwise rows would pile up on each tap and the empty check in
                                // chargeLibros would never see zero children.
                                cleanLayout();
                                chargeLibros();

                                botonContenidoLibros.setSelected(true);

                                // A new listener replaces the old one on each tap; it switches
                                // back to scan mode by calling onResume directly, which reopens
                                // the camera, rebuilds the preview and hides this button again.
                                contenido_scan_stands_button.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                                contenido_scan_banner
                                                                .setVisibility(View.VISIBLE);
                                                contenido_lista.setVisibility(View.GONE);
                                                
                                                contenido_scan_button.setVisibility(View.GONE);
                                                onResume();

                                        }
                                });
                        }
                });

                autoFocusHandler = new Handler();
                // May be null when the camera is busy or absent; the preview is still built with
                // that value.
                mCamera = getCameraInstance();

                // Instance barcode scanner
                scanner = new ImageScanner();
                // A density of 3 makes ZBar scan every third pixel column and row of a frame,
                // which speeds up each scan at some cost in detail.
                scanner.setConfig(0, Config.X_DENSITY, 3);
                scanner.setConfig(0, Config.Y_DENSITY, 3);

                // Assigned before the CameraPreview below is built, so the preview gets this
                // callback and not a null field.
                previewCb = new PreviewCallback() {
                        public void onPreviewFrame(byte[] data, Camera camera) {
                                Camera.Parameters parameters = camera.getParameters();
                                Camera.Size size = parameters.getPreviewSize();

                                // Y800 is 8-bit grayscale; a preview frame in the default NV21
                                // layout starts with its luminance plane, so for a 640x480 preview
                                // ZBar reads the first 307200 bytes.
                                Image barcode = new Image(size.width, size.height, "Y800");
                                barcode.setData(data);

                                // Returns how many symbols were found; zero means nothing in this
                                // frame, and the frame is dropped.
                                int result = scanner.scanImage(barcode);

                                String symbolData;

                                if (result != 0) {
                                        SymbolSet syms = scanner.getResults();
                                        Symbol firstSymbol = null;
                                        // Only the first symbol of the set is used; any other
                                        // codes in the same frame are ignored.
                                        for (Symbol sym : syms) {
                                                firstSymbol = sym;
                                                break;
                                        }
                                        if (firstSymbol != null) {
                                                symbolData = firstSymbol.getData();
                                                    try{
                                                        // Any text that is not JSON, or lacks content_id,
                                                        // type or title, throws JSONException and leads to
                                                        // the toast below.
                                                        JSONObject json = new JSONObject(symbolData);
                                                        int content_id = json.getInt("content_id");
                                                        String type = json.getString("type");
                                                        String title = json.getString("title");

                                                        // The preview stops before the download starts, so
                                                        // later frames cannot start a second task for the
                                                        // same code, and the auto-focus loop ends at its
                                                        // next run.
                                                        previewing = false;
                                                        mCamera.setPreviewCallback(null);
                                                        mCamera.stopPreview();

                                                        // A payload with content_id 12 gives the base url
                                                        // string followed by /index.php/api/content/id/12.
                                                        String url = getString(R.string.url)
                                                                        + "/index.php/api/content/id/" + content_id;

                                                        // The title later decides the saved file name; the
                                                        // task dismisses its own dialog and opens the file
                                                        // or shows a toast.
                                                        new RequesterTask(getActivity(), type, title).execute(url);

                                                    }catch (JSONException e){
                                                        // One toast is shown again while the code stays in
                                                        // view, so no toast is queued for every frame.
                                                        if (qrToast == null)
                                                                qrToast = Toast.makeText(getActivity()
                                                                        , "QR no correcto",
                                                                        Toast.LENGTH_SHORT);
                                                        qrToast.show();
                                                    }

                                        }
                                }
                        }
                };

                // Create our Preview view and add it to the preview frame.
                mPreview = new CameraPreview(getActivity(), mCamera, previewCb,
                                autoFocusCB);
                FrameLayout preview = (FrameLayout) rootView
                                .findViewById(R.id.cameraPreview);
                // Adds the first preview into the frame; onResume clears the frame and adds a new
                // preview each time it runs.
                preview.addView(mPreview);

                // Looked up last because only the click listeners, which run after onCreateView
                // returns, use it.
                contenido_lista = (LinearLayout) rootView
                                .findViewById(R.id.contenido_lista);

                return rootView;
        }
        

        /**
         * Adds one contenido_item row for each plain file in the folder, showing its name, and
         * creates the folder if it is missing. If listFiles returns null nothing is added, not
         * even the empty row. If the folder holds no plain files, for example only subfolders, one
         * row with the empty_libro text is added, and that row has no click listener.
         */
        private void chargeLibros() {
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Fensaria");

                if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdirs();
                }

                // Rows appear in whatever order listFiles returns; it promises no order.
                File[] fileList = mediaStorageDir.listFiles();

                LayoutInflater inflater = getLayoutInflater(savedInstanceState);

                if (fileList != null){
                
                    // The loop variable is final so each row's click listener can use its own
                    // file.
                    for (final File inFile : fileList) {
	                    if (!inFile.isDirectory()) {
	
	                            LinearLayout innerlayout = (LinearLayout) inflater.inflate(
	                                            R.layout.contenido_item, null);
	                            TextView texto = (TextView) innerlayout
	                                            .findViewById(R.id.content_item);
	
	                            texto.setText(inFile.getName());
	
	                            innerlayout.setOnClickListener(new OnClickListener() {
	
	                                    @Override
	                                    public void onClick(View v) {
	                                            // The path is rebuilt from the folder and the file
	                                            // name when the row is tapped.
	                                            File mediaStorageDir = new File(
	                                                            Environment
	                                                                            .getExternalStorageDirectory(),
	                                                            "Fensaria");
	                                            File outputFile = new File(mediaStorageDir, inFile.getName());
	
	                                            Intent intent = new Intent(
	                                                            android.content.Intent.ACTION_VIEW);
	
	                                            // A stored name without a dot is kept whole, so it
	                                            // has no extension and opens with no type.
	                                            String suffix = inFile.getName().substring(
	                                                            Math.max(0, inFile.getName().lastIndexOf(".")));
	                                            // Only the suffix from the last dot is passed, so a
	                                            // name like guia.final.pdf gives .pdf and then the
	                                            // extension pdf, and the rest of the name does not
	                                            // affect the lookup.
	                                            String extension = MimeTypeMap
	                                                            .getFileExtensionFromUrl(suffix);
	
	                                            // getMimeTypeFromExtension returns null for an
	                                            // unknown extension, so the intent then carries no
	                                            // type.
	                                            intent.setDataAndType(Uri.fromFile(outputFile),
	                                                            MimeTypeMap.getSingleton()
	                                                                            .getMimeTypeFromExtension(extension));
	
	                                            // With NO_HISTORY the viewer activity is not kept in
	                                            // the back stack once the user leaves it.
	                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	                                            startActivity(intent);
	                                    }
	                            });
	
	                            contenido_lista.addView(innerlayout);
	                    }
                    }
                    
                    // The list was emptied by cleanLayout, so zero children here means the loop
                    // added no file rows.
                    if (contenido_lista.getChildCount() == 0){
                            LinearLayout innerlayout = (LinearLayout) inflater.inflate(
                                        R.layout.contenido_item, null);
                        TextView texto = (TextView) innerlayout
                                        .findViewById(R.id.content_item);
            
                        texto.setText(getString(R.string.empty_libro));
            
                            contenido_lista.addView(innerlayout);
                    }
                }
        }


        /**
         * Puts the screen in list mode by removing all rows and hiding the preview; the camera
         * itself is released by the caller.
         */
        private void cleanLayout(){
                contenido_lista.removeAllViews();
                mPreview.setVisibility(View.GONE);
                contenido_lista.setVisibility(View.VISIBLE);
        }

        /**
         * Returns the camera from Camera.open, which opens the first back-facing camera, or null
         * when opening throws because the camera is in use or absent.
         */
        public static Camera getCameraInstance() {
                Camera c = null;
                try {
                        c = Camera.open(); // attempt to get a Camera instance
                } catch (Exception e) {
                }
                return c; // returns null if camera is unavailable
        }

        /**
         * Does nothing when no camera is held, so onPause followed by onStop releases it once. The
         * preview callback is cleared before release so no frame reaches a released camera, and
         * previewing is cleared so a pending doAutoFocus skips its focus call.
         */
        private void releaseCamera() {
                if (mCamera != null) {
                        previewing = false;
                        mCamera.setPreviewCallback(null);
                        mCamera.release(); // release the camera for other
                                                                // applications
                        mCamera = null;
                }
        }

        @Override
        public void onPause() {
                // The camera is released on every pause so other apps can use it while this screen
                // is hidden.
                super.onPause(); // release the camera immediately on pause event
                releaseCamera();

        }

        /**
         * Runs as a lifecycle call and is also called directly by the stands button and after a
         * failed download; it reopens the camera if needed, rebuilds the preview and resets every
         * view to scan mode. Any exception is only logged, leaving the views as they were at that
         * step.
         */
        @Override
            public void onResume() {
                    super.onResume();
                    try {
                        if (mCamera == null)
                            mCamera = getCameraInstance();
                        // releaseCamera and a good scan set previewing false; the rebuilt preview
                        // focuses again.
                        previewing = mCamera != null;
                        // A new preview is needed because the previous one was built around the
                        // earlier camera object.
                        mPreview = new CameraPreview(getActivity(), mCamera, previewCb, autoFocusCB);
                        FrameLayout preview=(FrameLayout)rootView.findViewById(R.id.cameraPreview);
                        // Clearing the frame first keeps exactly one preview view in it.
                        preview.removeAllViews();
                        preview.addView(mPreview);

                        // Clears the list button's selected state set when list mode was entered.
                        botonContenidoLibros.setSelected(false);

                        contenido_scan_banner.setVisibility(View.VISIBLE);
                        contenido_lista.setVisibility(View.GONE);
                        contenido_scan_button.setVisibility(View.GONE);
                        contenido_scan_stands_button.setVisibility(View.GONE);
                        standsCodigoText.setVisibility(View.GONE);
                        standsFinalText.setVisibility(View.GONE);

                    } catch (Exception e) {
                            Log.d("DBG", "Error starting camera preview: " + e.getMessage());
                    }
            }

        @Override
        public void onStop() {
                // releaseCamera again; after onPause it finds mCamera null and does nothing.
                super.onStop(); // release the camera immediately when it stops
                releaseCamera();
        }

        /**
         * Asks for one focus while previewing is true; the callback below posts this runnable
         * again, which keeps focusing.
         */
        private Runnable doAutoFocus = new Runnable() {

                public void run() {
                        if (previewing)
                                mCamera.autoFocus(autoFocusCB);
                }
        };

        /**
         * Assigned in onCreateView because the callback uses the fragment's scanner, camera and
         * views.
         */
        PreviewCallback previewCb;

        // Mimic continuous auto-focusing
        AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
                // Whether focusing succeeded or not, another focus is posted 1000 ms later; the
                // chain stops when doAutoFocus finds previewing false.
                public void onAutoFocus(boolean success, Camera camera) {
                        autoFocusHandler.postDelayed(doAutoFocus, 1000);
                }
        };

        /**
         * Downloads the content for a scanned QR code into the Fensaria folder on external
         * storage, then opens it in a viewer app.
         */
        public class RequesterTask extends AsyncTask<String, Integer, String> {
                /**
                 * Created in onPreExecute and dismissed in onPostExecute or onCancelled.
                 */
                private ProgressDialog progressDialog;
                /**
                 * Activity used to build the progress dialog and read its message string.
                 */
                private Activity currentContext;
                /**
                 * Empty until doInBackground picks a name; onPostExecute opens a file only when it
                 * is not empty, and the invalid-name path resets it to empty.
                 */
                private String fileName = "";

                private String type;
                private String title;

                public RequesterTask(Activity context, String type, String title) {
                        this.currentContext = context;
                        this.type = type;
                        this.title = title;
                }


                /**
                 * Runs on the UI thread before doInBackground; the dialog cannot be cancelled by
                 * the user and stays at zero until progress arrives.
                 */
                @Override
                protected void onPreExecute() {
                        progressDialog = new ProgressDialog(currentContext);
                        String mensaje = currentContext.getString(R.string.downloading_message);
                        progressDialog.setMessage(mensaje);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setCancelable(false);

                        progressDialog.show();
                }

        	/**
        	 * When the task is cancelled AsyncTask calls this instead of onPostExecute, so the
        	 * dialog is dismissed here.
        	 */
        	@Override
        	protected void onCancelled() {
        		progressDialog.dismiss();
        		super.onCancelled();
        	}
                @Override
                protected String doInBackground(String... sUrl) {
                        InputStream input = null;
                        OutputStream output = null;
                        HttpURLConnection connection = null;
                        try {
                                // Only the first URL passed to execute is used.
                                URL url = new URL(sUrl[0]);

                                connection = (HttpURLConnection) url.openConnection();
                                connection.connect();

                                // expect HTTP 200 OK, so we don't mistakenly save
                                // error report
                                // instead of the file
                                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                        // Returned text is not shown; any returned text makes
                                        // onPostExecute show the error toast.
                                        return "Server returned HTTP "
                                                        + connection.getResponseCode() + " "
                                                        + connection.getResponseMessage();
                                }

                                // The name is taken after the last filename= in the header: for
                                // attachment; filename=guia.pdf that is index 12 plus 9, so the
                                // substring from 21 gives guia.pdf.
                                String name = connection.getHeaderField("Content-Disposition");

                                name = name.substring(name.lastIndexOf("filename=") + 9);

                                // getContentLength returns -1 when the server sends no length,
                                // which skips progress updates below.
                                int fileLength = connection.getContentLength();

                                // A zero length returns null while fileName is still empty, so
                                // onPostExecute shows the error toast.
                                if (fileLength == 0)
                                        return null;

                                // For the server name guia.pdf the extension is pdf, so a title of
                                // Manual gives the saved name Manual.pdf.
                                String extension = MimeTypeMap
                                                .getFileExtensionFromUrl(name);

                                // A non-empty scanned title replaces the server name; an empty
                                // title keeps the server name whole.
                                if (!"".equals(this.title))
                                        fileName = this.title + "." + extension;
                                else
                                        fileName = name;
                                input = connection.getInputStream();


                                // download the file
                                String path = "Fensaria";

                                File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), path);


                                if (!mediaStorageDir.exists()) {
                                        mediaStorageDir.mkdirs();
                                }

                                File outputFile = new File(mediaStorageDir, fileName);

                                // A name whose .. segments resolve outside the folder is refused
                                // before anything is written, and fileName is reset so nothing is
                                // opened.
                                if (!isInsideFolder(mediaStorageDir, outputFile)) {
                                        fileName = "";
                                        return "Invalid file name";
                                }

                                output = new FileOutputStream(outputFile);

                                // The body is copied in chunks of up to 4096 bytes.
                                byte data[] = new byte[4096];
                                long total = 0;
                                int count;
                                while ((count = input.read(data)) != -1) {
                                        // Cancellation is checked once per chunk, so a cancel
                                        // takes effect at the next read.
                                        if (isCancelled()) {
                                                input.close();
                                                return null;
                                        }

                                        // total is a long and is multiplied by 100 before
                                        // dividing: 50000 of 200000 bytes gives 25.
                                        total += count;
                                        // publishing the progress....
                                        if (fileLength > 0) // only if total length is known
                                                publishProgress((int) (total * 100 / fileLength));
                                        output.write(data, 0, count);
                                }
                        } catch (Exception e) {
                                // Any exception becomes its text, which counts as a failure in
                                // onPostExecute.
                                return e.toString();
                        } finally {
                                // Streams are closed whether the copy finished, failed or was
                                // cancelled; an error while closing is ignored.
                                try {
                                        if (output != null)
                                                output.close();
                                        if (input != null)
                                                input.close();
                                } catch (IOException ignored) {
                                }

                                if (connection != null)
                                        connection.disconnect();
                        }
                        // Reached after a complete copy, and after the early cancel return, since
                        // finally does not change the returned value.
                        return null;
                }

                /**
                 * Compares canonical paths, which resolve .. segments and links, so a name such as
                 * ../x.pdf gives a path outside the folder and returns false; a failed resolution
                 * throws and becomes a failure result.
                 */
                private boolean isInsideFolder(File folder, File file) throws IOException {
                        String folderPath = folder.getCanonicalPath();
                        String filePath = file.getCanonicalPath();
                        // The trailing separator keeps a sibling such as "Fensaria2" from
                        // passing the prefix test; a file equal to the folder itself also fails.
                        return filePath.startsWith(folderPath + File.separator);
                }

                /**
                 * Runs on the UI thread after doInBackground, so it sees the fileName chosen
                 * there.
                 */
                @Override
                protected void onPostExecute(String result) {
                        // The dialog is closed first on both the success and the error path.
                        progressDialog.dismiss();

                        // fileName is set before the download loop, so a failure after that point
                        // returns its text and shows the toast instead of opening the file.
                        if (result == null && !"".equals(fileName)) {
                                String path = "Fensaria";
                                File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), path);
                                // The path is rebuilt from the same folder and the chosen name
                                // used for the download.
                                File outputFile = new File(mediaStorageDir, fileName);

                                Intent intent = new Intent(
                                                android.content.Intent.ACTION_VIEW);

                                // A server name without a dot is kept whole, so it has no
                                // extension and opens with no type.
                                String suffix = fileName
                                                .substring(Math.max(0, fileName.lastIndexOf(".")));
                                // Same suffix lookup as in chargeLibros: Manual.pdf gives .pdf,
                                // then the extension pdf and its MIME type.
                                String extension = MimeTypeMap
                                                .getFileExtensionFromUrl(suffix);

                                intent.setDataAndType(Uri.fromFile(outputFile), MimeTypeMap
                                                .getSingleton().getMimeTypeFromExtension(extension));

                                // The viewer is kept out of the back stack, as for files opened
                                // from the list.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(intent);
                        } else {
                                // Shown for an HTTP error, a thrown exception, a zero length or a
                                // refused name.
                                Toast.makeText(getActivity(), "Hubo un error en la descarga",
                                                Toast.LENGTH_SHORT).show();
                                // The scan stopped the preview; it starts again while the screen
                                // is showing.
                                if (isResumed())
                                        onResume();

                        }

                }

                /**
                 * Called on the UI thread for each publishProgress, which only happens when the
                 * length is known.
                 */
                @Override
                protected void onProgressUpdate(Integer... progress) {
                        super.onProgressUpdate(progress);
                        // if we get here, length is known, now set indeterminate to
                        // false
                        progressDialog.setIndeterminate(false);
                        progressDialog.setMax(100);
                        // Progress is a percentage, so the maximum is fixed at 100.
                        progressDialog.setProgress(progress[0]);
                }
        }

}
