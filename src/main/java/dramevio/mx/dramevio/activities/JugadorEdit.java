/*
 * Edits one jugador, or creates a new one when the intent has no jID. On start, GetJugadorAsync
 * fetches the profile or a blank form from the roster endpoint and fills the views, the position
 * spinner and up to three custom fields. The form writes back into the shared jugador object and
 * the customJugadors list. PostJugadorAsync then sends them as an update or a create. The task
 * class posts side actions: deactivate, reactivate, revoke a pending change, or delete the photo.
 * Each of these reloads the profile afterwards, and deleteJugadorAsync removes the jugador and
 * closes the screen. A photo goes through a camera permission check, the picker, an optional
 * storage permission and a fixed 1:1 crop before imgJugadorAsync uploads it as multipart form
 * data. Posting reads jugador, which exists only once a GetJugadorAsync run has created it.
 */
package dramevio.mx.dramevio.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.CustomJugador;
import dramevio.mx.dramevio.classes.Jugador;
import dramevio.mx.dramevio.extras.DialogAlerta;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLProvider;

/**
 * Activity behind the edit form; it keeps the loaded jugador and the state flags that its
 * background tasks read and replace.
 */
public class JugadorEdit extends AppCompatActivity {

    // image crop class
    private static final CropImage cropImage = CropImage.INSTANCE;

    //shared preferences as object
    SharedPreferences sharedPreferences;

    /**
     * Session key from preferences, sent as the tkn query parameter on every request this screen
     * makes.
     */
    String tkn;
    /**
     * Replaced by a fresh Jugador each time GetJugadorAsync runs; the form fields, spinner and
     * date picker write into it, and PostJugadorAsync sends it.
     */
    Jugador jugador;
    /**
     * Custom field definitions from the server's customs array; only the first three are shown and
     * read back from the form, but every entry with a non-empty value is posted.
     */
    ArrayList<CustomJugador> customJugadors;

    /**
     * Decided in onCreate from jID: a missing or zero extra means new.
     */
    boolean isnew; //is it a new jugador or updating existing?
    /**
     * True while a new jugador has no birth date picked; it blocks posting and makes the picker
     * open at a default date, and is cleared once a date is set.
     */
    boolean datepending = false;
    /**
     * Chooses whether tapping the photo offers change or delete, or goes straight to the picker;
     * it is updated from has_photo, from the upload result and from image deletion.
     */
    boolean hasimg = true;

    /**
     * From the temp extra, defaulting to 0; sent as temporal when loading, updating and deleting
     * the image.
     */
    int is_temporal = 0;
    /**
     * From the jID extra, where zero means creating; used in the load, task and upload URLs, while
     * update and delete use the id loaded into jugador.
     */
    int jID = 0;
    /**
     * Active equipo id from preferences, sent as equipo_id on each request; 0 if unset.
     */
    int eq_activo;
    /**
     * Auth token sent in the Access-Token header of every request.
     */
    String a_tkn;

    //camera permission and image crop
    private static final int PERMISSION_REQUEST_CODE = 250;
    /**
     * Picked image URI held while read-storage permission is requested, so the crop can start once
     * the grant arrives.
     */
    private Uri mCropImageUri;

    //imageLoader
    DisplayImageOptions options;


    /**
     * Reads the session values and intent extras, resets the status views and sets up the image
     * loader, then starts the profile load; the form is filled only when that load finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The up arrow this enables reaches the default branch of onOptionsItemSelected, which
        // calls onBackPressed.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Exists before the first load so postJugador and the tasks never see null;
        // GetJugadorAsync clears and refills it.
        customJugadors = new ArrayList<>();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_edit_jugador);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        tkn = sharedPreferences.getString(getString(R.string.pref_act_clave), "");

        // Missing extras default to 0, which selects the new-jugador path below.
        jID = getIntent().getIntExtra("jID", 0);
        is_temporal = getIntent().getIntExtra("temp", 0);

        eq_activo = sharedPreferences.getInt(getString(R.string.pref_act_eid), 0);
        a_tkn = sharedPreferences.getString(getString(R.string.pref_auth_tkn), "");

        LinearLayout jcontent = (LinearLayout) findViewById(R.id.jugador_content);

        // Hides the pending-change rows and the activation button before any data arrives.
        limpiaCamposJugador();

        // The loader is a process-wide singleton, set up here with lower thread priority and a
        // last-in-first-out queue.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(JugadorEdit.this);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.usuario)
                .showImageForEmptyUri(R.drawable.usuario)
                .showImageOnFail(R.drawable.usuario)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        // For example jID=42 loads that profile with its values, while jID=0 loads only the
        // positions and custom field definitions and requires a date pick before saving.
        if (jID > 0) {//editing existing
            isnew = false;
        } else {
            isnew = true;
            datepending = true;
        }

        // Runs with a progress dialog; its onPostExecute shows either the form or the error
        // layouts.
        new GetJugadorAsync(isnew).execute();

    }


    //post jugador
    private void postJugador() {

        // Copies name, last name and number from the form into jugador, then the first three
        // custom fields into customJugadors by index, and only then validates.
        EditText name = (EditText) findViewById(R.id.jugador_et_nombre);
        jugador.setNombre(name.getText().toString());

        EditText lastn = (EditText) findViewById(R.id.jugador_et_apellido);
        jugador.setApellido(lastn.getText().toString());

        EditText num = (EditText) findViewById(R.id.jugador_et_num);
        jugador.setNumero(num.getText().toString());

        // Only indices 0 to 2 map to the three custom EditTexts; later entries keep whatever value
        // they were loaded with.
        for (int i = 0; i < customJugadors.size(); i++) {

            if (i >= 3) {
                continue;
            }

            // Index 0 uses the first custom field; indices 1 and 2 switch to the second and third.
            EditText et = (EditText) findViewById(R.id.jugador_et_custom1);

            if (i == 1) {
                et = (EditText) findViewById(R.id.jugador_et_custom2);
            } else if (i == 2) {
                et = (EditText) findViewById(R.id.jugador_et_custom3);
            }

            // Input type follows the definition's type, the same choice made when the form was
            // filled.
            if (customJugadors.get(i).getType().equals("numeric")) {
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                et.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // An empty field stores an empty value, which PostJugadorAsync then leaves out of the
            // body.
            customJugadors.get(i).setValue(et.getText().toString());

        }

        verifyFieldsAndMakeRequest();

    }


    // verifies all required fields are present and if so make the post
    private void verifyFieldsAndMakeRequest() {
        // Checks name, last name, position and birth date in that order, toasts the first one
        // missing, and posts only when all pass; position id 0 is the spinner placeholder, and
        // datepending blocks a new jugador whose date was never picked.
        if (jugador.getNombre().isEmpty()) {
            Toast.makeText(JugadorEdit.this, "Favor de escribir el nombre.", Toast.LENGTH_SHORT).show();
        } else if (jugador.getApellido().isEmpty()) {
            Toast.makeText(JugadorEdit.this, "Favor de escribir el apellido.", Toast.LENGTH_SHORT).show();
        } else if (jugador.getPosicionID() < 1) {
            Toast.makeText(JugadorEdit.this, "Favor de seleccionar una posición.", Toast.LENGTH_SHORT).show();
        } else if (jugador.getFecha_nac().isEmpty() || datepending) {
            Toast.makeText(JugadorEdit.this, "Favor de seleccionar una fecha de nacimineto.", Toast.LENGTH_SHORT).show();
        } else {
            // Custom fields are not validated here; their values go to the server as entered.
            new PostJugadorAsync().execute();
        }
    }

    //cancel pending changes for name
    private void cancelarNombre() {
        // Action 3 is a revoke and the second argument becomes revoke_type; 3 is what the
        // pending-name cancel row sends.
        task taskH = new task(3, 3);
        taskH.execute();
    }

    //cancel pending changes for last name
    private void cancelarApellido() {
        // Revoke with revoke_type 4, bound to the cancel row shown while a last-name change is
        // pending.
        task taskH = new task(3, 4);
        taskH.execute();
    }

    //desactivar jugador
    private void desactivarJugador() {
        // Action 1 posts deactivate=1 for the current jID.
        task taskH = new task(1);
        taskH.execute();
    }

    //reactivar jugador
    private void reactivarJugador() {
        // Action 2 posts reactivate=1 for the current jID.
        task taskH = new task(2);
        taskH.execute();
    }

    //revocar desactivacion
    private void revocarDesactivacion() {
        // Revoke with revoke_type 1, bound to the cancel row shown while deactivation is pending.
        task taskH = new task(3, 1);
        taskH.execute();
    }

    //revocar reactivacion
    private void revocarReactivacion() {
        // Revoke with revoke_type 2, bound to the cancel row shown while reactivation is pending.
        task taskH = new task(3, 2);
        taskH.execute();
    }

    // pick picture from gallery
    public void pickPic() {

        // Camera permission comes first; without it the request goes out and
        // onRequestPermissionsResult calls pickPic again once it is granted.
        if (checkPermission()) {
            // With a photo, a dialog offers change, which opens the picker, or delete, which asks
            // for confirmation and then runs task action 4; without a photo the picker opens
            // directly.
            if (hasimg) {
                DialogAlerta da = new DialogAlerta();
                da.cambiarEliminarDialog(JugadorEdit.this, "", "Cambiar Imagen", "Eliminar Imagen", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker result arrives in onActivityResult under
                        // PICK_IMAGE_CHOOSER_REQUEST_CODE.
                        cropImage.startPickImageActivity(JugadorEdit.this);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogAlerta deleteDialog = new DialogAlerta();
                        deleteDialog.eliminarDialog(JugadorEdit.this, "Eliminar imagen?", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Action 4 posts delete_image; on any JSON reply hasimg becomes
                                // false and the profile reloads.
                                task taskH = new task(4);
                                taskH.execute();
                            }
                        });
                    }
                });
            } else {
                cropImage.startPickImageActivity(JugadorEdit.this);
            }
        } else {
            requestPermission();
        }

    }

    // check if we have the camera permission
    private boolean checkPermission() {
        // Only the camera permission is checked; read-storage permission is handled separately
        // after a pick.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    // requests the camera permission
    private void requestPermission() {
        // The answer comes back in onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    // check the result of the image picker
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two stages: the picker result leads to the crop, and the crop result leads to display
        // and upload; results other than RESULT_OK are ignored.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Resolves the picked content, whether it came from the camera or the gallery.
                    Uri imageUri = cropImage.getPickImageResultUriContent(this, data);

                    // For API >= 23 we need to check specifically that we have permissions
                    // to read external storage for the picked URI
                    boolean requirePermissions = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            cropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {

                        // request permissions and handle the result in onRequestPermissionsResult()
                        requirePermissions = true;
                        // Saved so the crop can start from onRequestPermissionsResult once the
                        // grant arrives.
                        mCropImageUri = imageUri;
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                    }

                    // Crop starts right away only when no storage permission request is pending.
                    if (!requirePermissions) {
                        startCropImageActivity(imageUri);
                    }
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the crop result, which carries either a file URI, a bitmap or an
                    // error.
                    CropImageView.CropResult result = cropImage.getActivityResult(data);
                    handleCropResult(result);
                }
                break;
            default:
                break;
        }
    }

    // result of the permission requests
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Dispatches on the two request codes this screen uses; any other code is ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // A grant re-runs pickPic, which now passes the permission check; a denial or an
                // empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPic();
                }
                break;
            }
            case CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE:
                // Uses the URI saved in onActivityResult; a denial, an empty result or a missing
                // URI cancels with a toast.
                if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCropImageActivity(mCropImageUri);
                } else {
                    Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    // start activity for crop
    private void startCropImageActivity(Uri imageUri) {
        // Crop ratio is locked at 1:1 so it cannot be changed in the cropper; the result returns
        // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setAspectRatio(1, 1)
                .setFixAspectRatio(true)
                .start(this);
    }

    // upload crop result if completed
    private void handleCropResult(CropImageView.CropResult result) throws Error {
        // Shows the cropped image and, when it has a file path, uploads it; errors are logged and
        // toasted.
        CircleImageView imgjugador = (CircleImageView) findViewById(R.id.jugador_img);

        if (result.getError() == null) {

            // With a file path the image is shown and uploaded; with only a bitmap it is shown but
            // not sent.
            if (result.getUriFilePath(this) != null) {
                imgjugador.setImageURI(Uri.parse(result.getUriFilePath(this)));
                // The upload task reads the file in its constructor, on the UI thread, before it
                // executes.
                imgJugadorAsync ij = new imgJugadorAsync(Uri.parse(result.getUriFilePath(this)));
                ij.execute();
            } else {
                imgjugador.setImageBitmap(result.getBitmap());
            }
        } else {
            // an error occurred
            Ou.e("AIC Failed to crop image", result.getError().toString());
            Toast.makeText(this, "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the delete item when the intent has no jID, so a new jugador cannot be deleted.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.jugadoredit, menu);
        MenuItem mitem = menu.findItem(R.id.eliminar_j);
        // Reads the extra again rather than the field; both start from the same intent value.
        int jID = getIntent().getIntExtra("jID", 0);
        if (jID == 0) {
            mitem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete asks for confirmation, save runs postJugador, and any other item, including the
        // up arrow, goes back.
        int id = item.getItemId();
        switch (id) {
            case R.id.eliminar_j:
                DialogAlerta eliminarDialog = new DialogAlerta();
                // The deletion runs only after the user confirms in the dialog.
                eliminarDialog.eliminarDialog(JugadorEdit.this, "Eliminar jugador?", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteJugadorAsync ea = new deleteJugadorAsync();
                        ea.execute();
                    }
                });
                break;
            case R.id.grabar_j:
                // Validation happens inside; nothing is sent if a required field is missing.
                postJugador();
                break;
            default:
                onBackPressed();
                break;
        }
        return true;
    }

    // util to convert image from a stream to array of bytes
    private byte[] getBytes(InputStream inputStream) throws IOException {
        // Reads the stream to its end in 1 KB chunks and leaves closing it to the caller; for
        // example 2500 bytes arrive as 1024, 1024 and 452, then -1 ends the loop.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    //img post asynctask
    public class imgJugadorAsync extends AsyncTask<Void, Void, JSONObject> {

        /**
         * Uploads the cropped image as multipart form data through OkHttp and updates hasimg from
         * the JSON reply.
         */
        HttpsURLConnection urlConnection;
        ProgressDialog pDialog;

        byte[] inputData = null;
        String attachmentName = "file";
        String attachmentFileName = "imagen.jpeg";
        String crlf = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        Bitmap bmp_image = null;
        /**
         * Its path names the file whose contents are uploaded.
         */
        Uri img_uri = null;

        /**
         * Runs on the calling thread: it decodes a bitmap and reads the bytes from the URI, and
         * failures are only logged, so the task still executes.
         */
        imgJugadorAsync(Uri myuri) {
            img_uri = myuri;
            try {
                bmp_image = MediaStore.Images.Media.getBitmap(getContentResolver(), myuri);
            } catch (IOException e) {
                e.printStackTrace();
                Ou.e("bitmap", "not loaded");
            }
            try {
                InputStream picked = getContentResolver().openInputStream(myuri);
                inputData = getBytes(picked);
                picked.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A non-cancelable dialog blocks input until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(JugadorEdit.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            try {
                // The network interceptor logs each request and response with its timing.
                OkHttpClient client = new OkHttpClient.Builder()
                        .addNetworkInterceptor(new LoggingInterceptor())
                        .build();

                //Create the file
                File file = new File(img_uri.getPath());

                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("fileUploadType", "1")
                        .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                        .build();

                // The query carries tkn, equipo_id, jID and the loaded jugador's auth_new status
                // as temporal.
                Request request = new Request.Builder()
                        .url(URLProvider.providesBaseUrl() + "roster/upload.asp?tkn=" + tkn + "&equipo_id=" + eq_activo + "&jugador_id=" + jID + "&temporal=" + jugador.getStatus_auth_new())
                        .addHeader("Content-Type", "multipart/form-data")
                        .addHeader("accept", "application/json")
                        .addHeader("cache-control", "no-cache")
                        .addHeader("Access-Token", a_tkn)
                        .post(requestBody)
                        .build();

                Ou.t("okhttp request", request.toString());
                Ou.t("okhttp request", request.body().toString());
                Ou.t("okhttp request", request.headers().toString());

                // Synchronous call on the background thread; a non-2xx code throws into the catch,
                // and the task returns null.
                Response response = client.newCall(request).execute();

                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);

                // A body that is not a JSON object also lands in the catch and gives null.
                JSONObject jobject = new JSONObject(response.body().string());
                Ou.t("okhttp response json", jobject.toString());
                return jobject;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // Null, from a network, HTTP or parse failure, sets hasimg false; code 0 sets it true;
            // any other code leaves it as it was; the server message is shown in both non-null
            // cases.
            if (json == null) {
                Ou.f("nowork here");
                hasimg = false;
            } else {
                try {
                    if (json.getInt("code") == 0) {
                        hasimg = true;
                    }
                    Toast.makeText(JugadorEdit.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Ou.t("worked", json.toString());
            }
            // Dismissed last, so input stays blocked until the result is applied.
            pDialog.dismiss();
        }
    }

    // task class for additional actions
    public class task extends AsyncTask<Void, Void, JSONObject> {

        // urlConnection
        HttpsURLConnection urlConnection;
        ProgressDialog pDialog;

        /**
         * Action selects the form body posted below: 1 deactivate, 2 reactivate, 3 revoke with
         * type, 4 delete image; type is used only by action 3 and stays 0 otherwise.
         */
        private int action, type;

        /**
         * For actions that need no revoke type.
         */
        task(int action) {
            this.action = action;
        }

        /**
         * For revokes, where type becomes revoke_type in the body.
         */
        task(int action, int type) {
            this.type = type;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            // A non-cancelable dialog blocks input until onPostExecute dismisses it.
            pDialog = new ProgressDialog(JugadorEdit.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            StringBuilder result = new StringBuilder();

            try {
                //connect
                URL url = new URL(URLProvider.providesBaseUrl() + "roster/task.asp?tkn=" + tkn + "&equipo_id=" + eq_activo + "&jugador_id=" + jID);
                Ou.t("output", URLProvider.providesBaseUrl() + "roster/task.asp?tkn=" + tkn + "&equipo_id=" + eq_activo + "&jugador_id=" + jID);
                // Targets task.asp with the intent's jID rather than the id loaded into jugador.
                urlConnection = (HttpsURLConnection) url.openConnection();

                // The body is a form-encoded string, and writing to the output stream sends it as
                // a POST.
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Access-Token", a_tkn);
                urlConnection.setRequestMethod("POST");

                //write
                OutputStream out = urlConnection.getOutputStream();
                String outputs = "";

                // Any other action value leaves the body empty.
                switch (action) {
                    case 1:
                        outputs = "deactivate=1";
                        break;
                    case 2:
                        outputs = "reactivate=1";
                        break;
                    case 3:
                        // Example: new task(3, 4) sends revoke=1&revoke_type=4.
                        outputs = "revoke=1&revoke_type=" + type;
                        break;
                    case 4:
                        // Temporal comes from the temp intent extra.
                        outputs = "delete_image=1&delete_type=1&temporal=" + is_temporal;
                        break;
                }

                Ou.t("output", outputs);
                out.write(outputs.getBytes("UTF-8"));
                out.close();

                //read
                urlConnection.connect();

                // Reading the response code sends the request and waits for the reply.
                int response = urlConnection.getResponseCode(); //can call this instead of con.connect()
                Ou.t("responsecode", response);

                // Only 200 is parsed; other codes and unparsable bodies fall through and return
                // null.
                if (urlConnection.getResponseCode() == 200) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String inputStr;

                    while ((inputStr = streamReader.readLine()) != null)
                        result.append(inputStr);

                    String jsonstring = result.toString();
                    Ou.t("response", jsonstring);

                    try {
                        JSONObject json = new JSONObject(jsonstring);
                        return json;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including after the return inside the try.
                urlConnection.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // Dismissed before the toast and the reload, which opens its own dialog.
            pDialog.dismiss();

            // Any JSON with at least one key counts as a reply; for action 4 hasimg is cleared
            // before reading the message, so a reply without message still clears it and shows
            // "Error.".
            if (json != null && json.length() > 0) {
                try {
                    if (action == 4) {
                        hasimg = false;
                    }
                    Toast.makeText(JugadorEdit.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(JugadorEdit.this, "Error.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(JugadorEdit.this, "Error :(", Toast.LENGTH_SHORT).show();
            }
            Ou.t("message", "refreshing");
            // Reloads whatever the outcome so the status rows and buttons match the server; the
            // new run replaces jugador and customJugadors.
            GetJugadorAsync taskG = new GetJugadorAsync(false);
            taskG.execute();
        }
    }

    // delete jugador
    public class deleteJugadorAsync extends AsyncTask<Void, Void, Boolean> {

        // urlConnection
        HttpsURLConnection urlConnection;

        /**
         * Blocks input with a non-cancelable dialog while the deletion runs.
         */
        ProgressDialog pDialog;

        //return string
        String message = "";

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(JugadorEdit.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();

        }


        /**
         * Posts delete=1 to the profile endpoint; the result is true only for a 200 reply whose
         * JSON has code 0.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            StringBuilder result = new StringBuilder();

            try {
                //connect
                URL url = new URL(URLProvider.providesBaseUrl() + "roster/profile-utf8.asp?tkn=" + tkn + "&equipo_id=" + eq_activo + "&jugador_id=" + jugador.getjID() + "&temporal=" + jugador.getStatus_auth_new());
                // The URL uses the id and auth_new status loaded into jugador, not the intent
                // extras.
                urlConnection = (HttpsURLConnection) url.openConnection();

                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Access-Token", a_tkn);

                urlConnection.setRequestMethod("POST");

                //write
                OutputStream out = urlConnection.getOutputStream();
                String outputs = "delete=1";
                out.write(outputs.getBytes("UTF-8"));
                out.close();

                //read
                urlConnection.connect();

                // Reading the response code sends the request and waits for the reply.
                int response = urlConnection.getResponseCode(); //can call this instead of con.connect()

                Ou.t("urlcode", response + "");

                BufferedInputStream in;
                // On a non-200 code the error toast is shown here and false is returned with
                // message still empty, so onPostExecute adds its connection-error toast too.
                if (urlConnection.getResponseCode() == 200) {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                } else {
                    // a worker thread has no looper: the toast is shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(JugadorEdit.this, "Error, response not OK", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return false;
                }

                BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String inputStr;

                while ((inputStr = streamReader.readLine()) != null)
                    result.append(inputStr);

                String jsonstring = result.toString();

                Ou.t("response", jsonstring);

                try {
                    JSONObject jobject = new JSONObject(jsonstring);
                    // An empty object or a missing key returns false; message is kept whenever the
                    // message key was read.
                    if (jobject.length() > 0) {
                        //try load values
                        message = jobject.getString("message");
                        return jobject.getInt("code") == 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // The dialog is dismissed before the screen may finish.
            pDialog.dismiss();

            // true, close; false, show error
            if (success) {
                // Success closes the screen and shows any server message; failure shows the server
                // message or a generic connection error.
                JugadorEdit.this.finish();
                if (!message.isEmpty()) {
                    Toast.makeText(JugadorEdit.this, message, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!message.isEmpty()) {
                    Toast.makeText(JugadorEdit.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(JugadorEdit.this, "Error de conexión.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // posts the full jugador to "create" or "update"
    private class PostJugadorAsync extends AsyncTask<Void, Void, Boolean> {

        // urlConnection
        HttpsURLConnection urlConnection;

        /**
         * Blocks input with a non-cancelable dialog during the post.
         */
        ProgressDialog pDialog;

        //return string
        String message = "";

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(JugadorEdit.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
        }


        /**
         * Posts jugador and the custom values to the profile endpoint; true means a 200 reply with
         * JSON code 0, which closes the screen.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            StringBuilder result = new StringBuilder();


            try {
                //connect
                String urlstring = URLProvider.providesBaseUrl() + "roster/profile-utf8.asp?tkn=" + tkn + "&equipo_id=" + eq_activo;
                // With a loaded id this updates that jugador; without one the same endpoint
                // creates a new one.
                if (jugador.getjID() > 0) {
                    urlstring = urlstring + "&jugador_id=" + jugador.getjID();
                    urlstring = urlstring + "&temporal=" + is_temporal;
                }
                URL url = new URL(urlstring);
                Ou.t("url", urlstring);
                urlConnection = (HttpsURLConnection) url.openConnection();

                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Access-Token", a_tkn);

                urlConnection.setRequestMethod("POST");

                //write (values are form-encoded so they cannot add or override parameters)
                OutputStream out = urlConnection.getOutputStream();
                // Example: nombre "Ana María" is sent as nombre=Ana+Mar%C3%ADa; posicion_id is an
                // int and needs no encoding.
                String outputs = "nombre=" + URLEncoder.encode(jugador.getNombre(), "UTF-8") + "&apellido=" + URLEncoder.encode(jugador.getApellido(), "UTF-8") + "&numero=" + URLEncoder.encode(jugador.getNumero(), "UTF-8") + "&fecha_nacimiento=" + URLEncoder.encode(jugador.getFecha_nac(), "UTF-8") + "&posicion_id=" + jugador.getPosicionID();

                Ou.t("nombre=", jugador.getNombre() + "");
                Ou.t("apellido=", jugador.getApellido() + "");
                Ou.t("numero=", jugador.getNumero() + "");
                Ou.t("fecha_nacimiento=", jugador.getFecha_nac() + "");
                Ou.t("posicion_id=", jugador.getPosicionID() + "");

                // Separate counters number the keys by type in list order: types text, numeric,
                // text give custom_a1, custom_n1, custom_a2; any other type gets an empty key.
                int numtext = 1, numnumeric = 1;

                for (int i = 0; i < customJugadors.size(); i++) {

                    String key = "";

                    if (customJugadors.get(i).getType().equals("text")) {
                        key = "custom_a" + numtext;
                        numtext++;
                    } else if (customJugadors.get(i).getType().equals("numeric")) {
                        key = "custom_n" + numnumeric;
                        numnumeric++;
                    }

                    // An empty value is skipped after its counter has advanced, so each key number
                    // stays tied to its definition's position in the list.
                    if (customJugadors.get(i).getValue().isEmpty()) {
                        continue;
                    }

                    outputs = outputs + "&" + key + "=" + URLEncoder.encode(customJugadors.get(i).getValue(), "UTF-8");
                }

                Ou.t("output", outputs);

                outputs = outputs.replace(" ", "%20");

                Ou.t("output", outputs);

                out.write(outputs.getBytes("UTF-8"));
                out.close();

                //read
                urlConnection.connect();

                int response = urlConnection.getResponseCode(); //can call this instead of con.connect()

                Ou.t("urlcode", response + "");

                BufferedInputStream in;
                // A non-200 code returns false with an empty message, which gives the generic
                // toast.
                if (urlConnection.getResponseCode() == 200) {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                } else {
                    return false;
                }

                BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String inputStr;

                while ((inputStr = streamReader.readLine()) != null)
                    result.append(inputStr);

                String jsonstring = result.toString();

                Ou.t("response", jsonstring);

                try {
                    JSONObject jobject = new JSONObject(jsonstring);
                    if (jobject.length() > 0) {
                        //try load values
                        message = jobject.getString("message");
                        // Code 0 means saved; any other code returns false and its message is
                        // toasted.
                        return jobject.getInt("code") == 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            pDialog.dismiss();

            // true, close; false, show error
            if (success) {
                // The screen closes with no toast on success.
                JugadorEdit.this.finish();
            } else {
                if (!message.isEmpty()) {
                    Toast.makeText(JugadorEdit.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(JugadorEdit.this, "Error agregando jugador :(", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    // calls jugador info to fill the page
    private class GetJugadorAsync extends AsyncTask<Void, Void, Boolean> {

        // urlConnection
        HttpsURLConnection urlConnection;

        /**
         * err500 and err_susp record 500 and 401 replies for onPostExecute; nuevo chooses the
         * request and whether stored values are read.
         */
        boolean err500 = false, err_susp = false, nuevo;
        ProgressDialog pDialog;

        //temp vars to fill spinner
        ArrayList<String> posiciones = new ArrayList<String>();
        /**
         * A parallel list to posiciones: index 0 is the placeholder with id 0 and index i+1 is the
         * i-th server position, so a spinner position indexes both.
         */
        ArrayList<Integer> posiciones_ids = new ArrayList<Integer>();

        /**
         * True loads only the form definitions; false also loads the jugador's stored values.
         */
        GetJugadorAsync(Boolean nuevo) {
            this.nuevo = nuevo;
        }

        @Override
        protected void onPreExecute() {

            // A non-cancelable dialog blocks input until onPostExecute or onCancelled dismisses
            // it.
            pDialog = new ProgressDialog(JugadorEdit.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
        }


        /**
         * Fetches the profile JSON and fills jugador, the position lists and customJugadors; the
         * UI is updated only in onPostExecute.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            StringBuilder result = new StringBuilder();

            // A fresh object on every run, so unsaved edits held in the old one are dropped; for a
            // new jugador only the form fills it later.
            jugador = new Jugador();

            try {
                //connect
                String urlstring = "";

                // A new jugador needs only the equipo; an existing one also sends jID and
                // is_temporal.
                if (nuevo) {
                    urlstring = URLProvider.providesBaseUrl() + "roster/profile-utf8.asp?tkn=" + tkn + "&equipo_id=" + eq_activo;
                } else {
                    urlstring = URLProvider.providesBaseUrl() + "roster/profile-utf8.asp?tkn=" + tkn + "&equipo_id=" + eq_activo + "&jugador_id=" + jID + "&temporal=" + is_temporal;
                }

                URL url = new URL(urlstring);
                urlConnection = (HttpsURLConnection) url.openConnection();

                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Access-Token", a_tkn);

                // The GET is sent when connect or getResponseCode runs; it has no body.
                urlConnection.setRequestMethod("GET");

                //read
                urlConnection.connect();

                // Only 200 is parsed; 500 and 401 set their flags, and any other code just fails
                // the load.
                if (urlConnection.getResponseCode() == 200) {

                    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String inputStr;

                    while ((inputStr = streamReader.readLine()) != null)
                        result.append(inputStr);

                    String jsonstring = result.toString();

                    //parse JSON
                    try {
                        JSONObject jobject = new JSONObject(jsonstring);
                        // An empty object counts as a failure.
                        if (jobject.length() > 0) {
                            //try load values
                            //if it is new or not info will vary, but areas are the same

                            if (!nuevo) {
                                // Only an existing profile has stored values; both cases carry
                                // posiciones and customs.
                                setJugadorObjectFromJSON(jobject);
                            }

                            //handle the import of positions
                            JSONArray posiciones_json = jobject.getJSONArray("posiciones");

                            // Placeholder row with id 0, which validation rejects as no position.
                            posiciones.add(0, "Selecciona posición");
                            posiciones_ids.add(0, 0);

                            for (int i = 0; i < posiciones_json.length(); i++) {

                                JSONObject postemp = posiciones_json.getJSONObject(i);

                                // For example server positions with ids 7 and 9 give ids [0, 7, 9]
                                // alongside ["Selecciona posición", first value, second value].
                                posiciones.add((i + 1), postemp.getString("value"));
                                posiciones_ids.add((i + 1), postemp.getInt("id"));
                            }

                            // Cleared and refilled on this background thread; entries added before
                            // a JSONException stay in the list.
                            customJugadors.clear();

                            JSONArray customs_json = jobject.getJSONArray("customs");

                            for (int i = 0; i < customs_json.length(); i++) {

                                JSONObject postemp = customs_json.getJSONObject(i);

                                CustomJugador cj = new CustomJugador();

                                cj.setLabel(postemp.getString("label"));
                                cj.setType(postemp.getString("type"));

                                // Values exist only for an existing jugador; a new one leaves them
                                // at the CustomJugador defaults.
                                if (!nuevo) {
                                    cj.setValue(postemp.getString("value"));
                                }

                                cj.setRequired(postemp.getInt("required"));
                                cj.setMax_length(postemp.getInt("max_length"));

                                // Kept in server order, which sets both the form slot and the
                                // custom key numbering.
                                customJugadors.add(i, cj);
                            }

                            // True only after positions and customs were both parsed.
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (urlConnection.getResponseCode() == 500) {
                    // Shown later as the server-error text instead of the connection-error text.
                    err500 = true;
                } else if (urlConnection.getResponseCode() == 401) {
                    // Shown later as the susp layout instead of the no-connection layout.
                    err_susp = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached on a non-200 code, a JSON error, an empty object or any other exception.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // Dismissed first so the layouts below show unobstructed.
            pDialog.dismiss();

            // The variable sinconexion holds the susp layout and sc holds the sinconexion layout.
            LinearLayout content = (LinearLayout) findViewById(R.id.jugador_content);
            LinearLayout sinconexion = (LinearLayout) findViewById(R.id.susp);
            LinearLayout sc = (LinearLayout) findViewById(R.id.sinconexion);
            LinearLayout nohay = (LinearLayout) findViewById(R.id.nohaydatos);

            //decide if it is access or server error
            if (err500) {
                // The error text is set on every run, even on success: 500 picks the server-error
                // string, anything else the connection string.
                TextView mytv = (TextView) findViewById(R.id.err_conexion);
                mytv.setText(getResources().getString(R.string.err_ser));
            } else {
                TextView mytv = (TextView) findViewById(R.id.err_conexion);
                mytv.setText(getResources().getString(R.string.err_con));
            }

            // Success shows the form and hides the three error layouts.
            if (success) {

                sinconexion.setVisibility(View.GONE);
                sc.setVisibility(View.GONE);
                nohay.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);

                Button gefecha = (Button) findViewById(R.id.jugador_btn_fecha);

                // An existing jugador gets its values, pending rows, photo and activation button;
                // a new one gets a blank date and no status controls.
                if (!nuevo) {
                    //populate fields
                    EditText name = (EditText) findViewById(R.id.jugador_et_nombre);
                    // Fills the fields from current data; a pending new value appears only in the
                    // status row below.
                    name.setText(jugador.getNombre());

                    EditText lastn = (EditText) findViewById(R.id.jugador_et_apellido);
                    lastn.setText(jugador.getApellido());

                    EditText num = (EditText) findViewById(R.id.jugador_et_num);
                    num.setText(jugador.getNumero());

                    gefecha.setText(jugador.getFecha_nac());

                    //status
                    TextView namep = (TextView) findViewById(R.id.jugador_nombre_pendiente);
                    LinearLayout cancelarnombre = (LinearLayout) findViewById(R.id.jugador_cancelar_nombre);

                    // A value of 1 shows the pending value and a cancel row that revokes it; any
                    // other value hides both.
                    if (jugador.getNombre_pendiente() == 1) {
                        namep.setText("pendiente: [" + jugador.getNombre_nuevo() + "]");
                        namep.setVisibility(View.VISIBLE);
                        cancelarnombre.setVisibility(View.VISIBLE);
                        cancelarnombre.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelarNombre();
                            }
                        });
                    } else {
                        namep.setVisibility(View.GONE);
                        cancelarnombre.setVisibility(View.GONE);
                    }

                    TextView lastp = (TextView) findViewById(R.id.jugador_apellido_pendiente);
                    LinearLayout cancelarapellido = (LinearLayout) findViewById(R.id.jugador_cancelar_apellido);
                    // Same rule for the last name, whose cancel row sends revoke_type 4.
                    if (jugador.getApellido_pendiente() == 1) {
                        lastp.setText("pendiente: [" + jugador.getApellido_nuevo() + "]");
                        lastp.setVisibility(View.VISIBLE);
                        cancelarapellido.setVisibility(View.VISIBLE);
                        cancelarapellido.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelarApellido();
                            }
                        });
                    } else {
                        lastp.setVisibility(View.GONE);
                        cancelarapellido.setVisibility(View.GONE);
                    }

                    //image after
                    CircleImageView imgjugador = (CircleImageView) findViewById(R.id.jugador_img);

                    // The file prefix depends on auth_new: 1 gives usrt_, anything else usr_; for
                    // example id 42 with auth_new 1 loads usuarios/usrt_42.jpg.
                    String pretext = "usr_";
                    if (jugador.getStatus_auth_new() == 1) {
                        pretext = "usrt_";
                    }

                    ImageLoader.getInstance().displayImage(URLProvider.providesImageBaseUrl() + "usuarios/" + pretext + jugador.getjID() + ".jpg", imgjugador, options);

                    // The photo is tappable only for an existing jugador, since this listener is
                    // set only on this branch.
                    imgjugador.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pickPic();
                        }
                    });

                    //activacion button
                    Button bact = (Button) findViewById(R.id.jugador_btn_activacion);
                    LinearLayout cancelaract = (LinearLayout) findViewById(R.id.jugador_cancelar_desactivacion);

                    // It was hidden by limpiaCamposJugador and is shown only for an existing
                    // jugador.
                    bact.setVisibility(View.VISIBLE);

                    // Four states: inactive with reactivation pending, inactive, active with
                    // deactivation pending, or active; a pending state shows a cancel row,
                    // otherwise the button starts the change.
                    if (jugador.getStatus_inactivo() == 1) {

                        //already inactive, check if reactivate is pending
                        if (jugador.getStatus_auth_reactivate() == 1) {
                            // The button keeps any click listener set on an earlier reload; only
                            // the cancel row gets a new one.
                            bact.setText("reactivación pendiente");
                            bact.setBackground(ContextCompat.getDrawable(JugadorEdit.this, R.drawable.roundcorner_5_gray));
                            //cancel reactivation
                            cancelaract.setVisibility(View.VISIBLE);
                            cancelaract.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    revocarReactivacion();
                                }
                            });
                        } //otherwise, offer reactivation
                        else {
                            cancelaract.setVisibility(View.GONE);

                            bact.setText("reactivar jugador");
                            bact.setBackground(ContextCompat.getDrawable(JugadorEdit.this, R.drawable.roundcorner_5_primary));
                            bact.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //reactivate
                                    reactivarJugador();
                                }
                            });
                        }
                    } else {
                        //is deactivate in proceess?
                        if (jugador.getStatus_auth_inactivate() == 1) {
                            // As with reactivation, only the cancel row gets a listener here; the
                            // button keeps any earlier one.
                            bact.setText("desactivación pendiente");
                            bact.setBackground(ContextCompat.getDrawable(JugadorEdit.this, R.drawable.roundcorner_5_gray));
                            cancelaract.setVisibility(View.VISIBLE);
                            cancelaract.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    revocarDesactivacion();
                                }
                            });
                        } else { //all is well, provide button to desactivate
                            cancelaract.setVisibility(View.GONE);
                            bact.setText("desactivar jugador");
                            bact.setBackground(ContextCompat.getDrawable(JugadorEdit.this, R.drawable.roundcorner_5_gray));
                            bact.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //deactivate
                                    desactivarJugador();
                                }
                            });
                        }
                    }

                } //end if nuevo
                else {
                    // A new jugador starts with the placeholder date and no pending rows or
                    // activation button.
                    gefecha.setText("fecha nac.");

                    //status
                    TextView namep = (TextView) findViewById(R.id.jugador_nombre_pendiente);
                    LinearLayout cancelarnombre = (LinearLayout) findViewById(R.id.jugador_cancelar_nombre);

                    namep.setVisibility(View.GONE);
                    cancelarnombre.setVisibility(View.GONE);

                    TextView lastp = (TextView) findViewById(R.id.jugador_apellido_pendiente);
                    LinearLayout cancelarapellido = (LinearLayout) findViewById(R.id.jugador_cancelar_apellido);
                    lastp.setVisibility(View.GONE);
                    cancelarapellido.setVisibility(View.GONE);

                    Button bact = (Button) findViewById(R.id.jugador_btn_activacion);
                    bact.setVisibility(View.GONE);
                }

                //birth date picker
                gefecha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String[] date;

                        // Dates are month/day/year, and the picker opens at year date[2], month
                        // date[0]-1 (0-based) and day date[1]; for example 7/15/2004 opens on July
                        // 15, 2004, and a new or empty date opens at 01/01/1990.
                        if (datepending || jugador.getFecha_nac().isEmpty()) {
                            date = new String[]{"01", "01", "1990"};
                        } else {
                            date = jugador.getFecha_nac().split("/");
                        }

                        DatePickerDialog datePickerDialog = new DatePickerDialog(JugadorEdit.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                Ou.t("date", month + "/" + dayOfMonth + "/" + year);

                                // The picker's month is 0-based, hence +1, with no zero padding:
                                // March 5, 2010 is stored as 3/5/2010; it also clears datepending
                                // so validation passes.
                                jugador.setFecha_nac("" + (month + 1) + "/" + dayOfMonth + "/" + year);
                                gefecha.setText("" + (month + 1) + "/" + dayOfMonth + "/" + year);
                                datepending = false;

                            }
                        }, Integer.parseInt(date[2]), (Integer.parseInt(date[0]) - 1), Integer.parseInt(date[1]));

                        datePickerDialog.show();

                    }
                });

                //fill spinner
                Spinner pos_element = (Spinner) findViewById(R.id.jugador_spiner_pos);
                // Positions include the placeholder at row 0.
                ArrayAdapter<String> adaptera = new ArrayAdapter<String>(JugadorEdit.this, R.layout.spinner_item, posiciones);
                adaptera.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                pos_element.setAdapter(adaptera);

                //prefill dropdown
                if (!nuevo) {
                    // Selects the row whose id matches the loaded posicion_id.
                    pos_element.setSelection(posiciones_ids.indexOf(jugador.getPosicionID()));
                }

                pos_element.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Each selection stores the id and label at that row; the placeholder
                        // stores id 0.
                        jugador.setPosicionID(posiciones_ids.get(position));
                        jugador.setPosicion(posiciones.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                //custom jugadores
                for (int i = 0; i < customJugadors.size(); i++) {

                    //max 3 for this
                    if (i >= 3) {
                        // Only three custom slots exist in the layout; later definitions are not
                        // shown.
                        continue;
                    }

                    // Slot 0 by default; indices 1 and 2 switch to the second and third label and
                    // field.
                    TextView customtext = (TextView) findViewById(R.id.jugador_custom1);
                    EditText et = (EditText) findViewById(R.id.jugador_et_custom1);

                    if (i == 1) {
                        customtext = (TextView) findViewById(R.id.jugador_custom2);
                        et = (EditText) findViewById(R.id.jugador_et_custom2);
                    } else if (i == 2) {
                        customtext = (TextView) findViewById(R.id.jugador_custom3);
                        et = (EditText) findViewById(R.id.jugador_et_custom3);
                    }

                    if (customJugadors.get(i).getType().equals("numeric")) {
                        et.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        et.setInputType(InputType.TYPE_CLASS_TEXT);
                    }

                    customtext.setText(customJugadors.get(i).getLabel());

                    //check if we are in new so it does not prefill custom fields
                    if (!nuevo) {
                        // A new jugador leaves the fields empty, showing only the hint.
                        et.setText(customJugadors.get(i).getValue());
                    }

                    et.setHint(customJugadors.get(i).getLabel());

                    // Caps the length at max_length; a max_length of 0 allows no input at all.
                    et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(customJugadors.get(i).getMax_length())});

                    // The slots are shown only when a definition exists for them.
                    customtext.setVisibility(View.VISIBLE);
                    et.setVisibility(View.VISIBLE);

                }

            } else {
                Ou.t("here", "here");
                // Failure hides the form; a 401 shows the susp layout, and any other failure shows
                // the no-connection layout with the text chosen above.
                content.setVisibility(View.GONE);
                nohay.setVisibility(View.GONE);
                if (err_susp) {
                    sc.setVisibility(View.GONE);
                    sinconexion.setVisibility(View.VISIBLE);
                } else {
                    sc.setVisibility(View.VISIBLE);
                    sinconexion.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation skips onPostExecute, so the dialog is dismissed here.
            pDialog.dismiss();
            Toast.makeText(JugadorEdit.this, "Error", Toast.LENGTH_SHORT).show();
            super.onCancelled();
        }
    }

    // empty the jugador views
    private void limpiaCamposJugador() {
        // Resets the date button and hides the pending rows and activation button; onCreate calls
        // it before the first load.
        Button gefecha = (Button) findViewById(R.id.jugador_btn_fecha);
        gefecha.setText("fecha nac.");

        //status
        TextView namep = (TextView) findViewById(R.id.jugador_nombre_pendiente);
        LinearLayout cancelarnombre = (LinearLayout) findViewById(R.id.jugador_cancelar_nombre);
        namep.setVisibility(View.GONE);
        cancelarnombre.setVisibility(View.GONE);

        TextView lastp = (TextView) findViewById(R.id.jugador_apellido_pendiente);
        LinearLayout cancelarapellido = (LinearLayout) findViewById(R.id.jugador_cancelar_apellido);
        lastp.setVisibility(View.GONE);
        cancelarapellido.setVisibility(View.GONE);

        Button bact = (Button) findViewById(R.id.jugador_btn_activacion);
        bact.setVisibility(View.GONE);
    }

    // set all values to jugador object
    private void setJugadorObjectFromJSON(JSONObject jobject) throws JSONException {
        //player
        jugador.setjID(jobject.getInt("jugador_id"));
        // Missing keys throw JSONException, which GetJugadorAsync catches, so the load counts as
        // failed; nombre and apellido are objects holding dato_actual, dato_nuevo and pendiente.
        jugador.setNombre(jobject.getJSONObject("nombre").getString("dato_actual"));
        jugador.setApellido(jobject.getJSONObject("apellido").getString("dato_actual"));
        jugador.setFecha_nac(jobject.getString("fecha_nacimiento"));
        jugador.setNumero(jobject.getString("jersey"));
        jugador.setPosicionID(jobject.getInt("posicion_id"));

        //separating all status
        jugador.setStatus_auth_new(jobject.getJSONObject("status").getInt("auth_new"));

        // Status flags are ints; only 1 counts as set where onPostExecute checks them.
        jugador.setStatus_inactivo(jobject.getJSONObject("status").getInt("inactivo"));

        jugador.setStatus_auth_inactivate(jobject.getJSONObject("status").getInt("auth_inactivate"));

        jugador.setStatus_auth_reactivate(jobject.getJSONObject("status").getInt("auth_reactivate"));

        //pending name changes
        jugador.setNombre_nuevo(jobject.getJSONObject("nombre").getString("dato_nuevo"));
        // The new values are shown only when the matching pendiente is 1.
        jugador.setApellido_nuevo(jobject.getJSONObject("apellido").getString("dato_nuevo"));
        jugador.setNombre_pendiente(jobject.getJSONObject("nombre").getInt("pendiente"));
        jugador.setApellido_pendiente(jobject.getJSONObject("apellido").getInt("pendiente"));

        //status has_photo
        if (jobject.getJSONObject("status").getInt("has_photo") == 1) {
            // Only has_photo 1 turns on the change-or-delete dialog; any other value opens the
            // picker directly.
            hasimg = true;
        } else {
            hasimg = false;
        }
    }

    // interceptor for debugging
    class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Network interceptor: logs the outgoing URL, connection and headers, then the reply's
            // URL, timing and headers, and returns the response unchanged.
            Request request = chain.request();

            // nanoTime is used only for elapsed time, not the clock time.
            long t1 = System.nanoTime();
            Ou.t("interceptor", String.format("Sending request %s on %s%n%s",
                    request.url(), chain.connection(), request.headers()));

            // Passes the request on and blocks until the response headers arrive.
            Response response = chain.proceed(request);

            long t2 = System.nanoTime();
            // (t2 - t1) / 1e6 converts nanoseconds to milliseconds; for example 250,000,000 ns is
            // logged as 250.0ms.
            Ou.t("interceptor", String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));

            return response;
        }
    }

}
