/*
 * Handles sign-up. The form's phone, nickname and password are sent through NetworkMgr.login with
 * location, device id and the avatar URL from UserData. Tapping the photo opens a picker;
 * PickImageListener then drives gallery or camera. Results 101 and 102 feed a crop into files
 * named by prepareImageFiles, and result 103 shows the crop and uploads it with UploadHeadTask. A
 * successful upload stores the returned URL as the user's figure. submitRegister later sends that
 * URL, so an avatar counts only if its upload finished first.
 */
package com.lorvevio.wewars.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.AppConfig;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.utlis.DateTimeUtils;
import com.lorvevio.wewars.utlis.DeviceTier;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.UserData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    Uri captureUri;

    private ImageView photoView;
    private EditText phoneEdit;
    private EditText nameEdit;
    private EditText passwordEdit;
    private View protocolView;
    private View registerButton;

    private Uri cropUri;
    private String cropPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        bindListeners();
        mEvent = "m_13";
        // The file URIs are restored here so onActivityResult can still find the capture and crop
        // files if the activity was recreated while the camera or cropper was in front.
        if (savedInstanceState != null) {
            captureUri = savedInstanceState.getParcelable("captureUri");
            cropUri = savedInstanceState.getParcelable("cropUri");
            cropPath = savedInstanceState.getString("cropPath");
        }
   }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("captureUri", captureUri);
        outState.putParcelable("cropUri", cropUri);
        outState.putString("cropPath", cropPath);
    }

    /*
     * Init
     */
    private void initViews() {
        TextView titleTV = (TextView) findViewById(R.id.titleview);
        titleTV.setText("注册");
        findViewById(R.id.goback).setOnClickListener(new RegisterBackListener(this));

        phoneEdit = (EditText)findViewById(R.id.phone_et);
        nameEdit = (EditText)findViewById(R.id.name_et);
        passwordEdit = (EditText)findViewById(R.id.passsword_et);
        photoView = (ImageView)findViewById(R.id.photo_iv);
        protocolView = findViewById(R.id.proto_tv);
        registerButton = findViewById(R.id.register_tv);
    }

    private void bindListeners() {
        protocolView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        photoView.setOnClickListener(this);
    }

    /*
     * Submit
     */
    private void submitRegister() {
        try {
            // Phone and name are trimmed but the password is not, so a blank-looking nickname such
            // as "  " is rejected while spaces inside a password are kept.
            String phone = phoneEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            String name = nameEdit.getText().toString().trim();
            if (phone.equals("") || password.equals("") || name.equals("")) {
                Toast.makeText(this, "电话号码或昵称或密码不能为空", Toast.LENGTH_LONG).show();
            } else {
                JSONObject obj = new JSONObject();
                obj.put("open_id", phone);
                obj.put("name", name);
                // The body never holds the raw password, only the result of DateTimeUtils.md5.
                obj.put("password", DateTimeUtils.md5(password));
                obj.put("figure", UserData.getFigure());
                obj.put("source", 5);
                // Coordinates are scaled by a million but stay doubles, e.g. 31.23 becomes
                // 3.123E7. JSONObject.put rejects NaN or infinite doubles with JSONException.
                obj.put("lat", UserData.getLat() * 1E06);
                obj.put("lng", UserData.getLng() * 1E06);
                obj.put("province", UserData.getState());
                obj.put("city", UserData.getCity());
                obj.put("device_id", DeviceTier.getDeviceId(getApplicationContext()));
                obj.put("type", 1);
                NetworkMgr.getInstance().login(obj, new RegisterCallback(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Upload
     */
    final void startUpload(String path) {
        // Runs UploadThread on a plain new thread, separate from the UploadHeadTask path used
        // after cropping.
        new Thread(new UploadThread(this, path)).start();
    }

    /*
     * Listener
     */
    @Override
    public void onClick(View v) {
        if (v == registerButton) {
            submitRegister();
        } else if (v == photoView) {
            showPickerDialog();
        } else {
            /* protocol */
            startActivity(new Intent(this, ProtocolActivity.class));
        }
    }

    /*
     * Result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results from the picker, camera or cropper are ignored, so the
        // previous photo and files stay as they were.
        if (resultCode != RESULT_OK) {
            return;
        }

        // 101 takes the image from the returned intent, 102 from captureUri, and both crop into
        // cropUri. 103 is the crop result. captureUri, cropUri and cropPath are set by
        // prepareImageFiles and kept in instance state, so it must succeed before these requests start.
        switch (requestCode) {
            case 101:
                DeviceTier.cropPhoto(this, data.getData(), cropUri);
                break;
            case 102:
                DeviceTier.cropPhoto(this, captureUri, cropUri);
                break;
            case 103:
                // The preview is shown before the upload finishes, so it appears even if the
                // upload later fails.
                photoView.setImageURI(cropUri);
                new UploadHeadTask().execute(cropPath);
                break;
        }
    }

    /*
     * Image picker
     */
    private void showPickerDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alert.setTitle("选择图片");
        // The two items are "album upload" and "camera upload"; PickImageListener gets the chosen
        // index.
        alert.setItems(new String[]{"相册上传", "拍照上传"}, new PickImageListener(this));
        alert.show();
    }

    /**
     * Returns false and shows a toast when external storage is not mounted; the empty dir string
     * marks that case. The result of mkdirs is not checked.
     */
    final boolean prepareImageFiles() {
        String dir = "";
        //判断sd是否和用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/werwars/Pic/";
            File fileDir = new File(dir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
        }

        if (dir.equals("")) {
            Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_LONG).show();
            return false;
        } else {

            // Locale.US keeps the stamp in ASCII digits whatever the device language is. The
            // capture and crop files share one stamp: a 14-digit stamp T gives wewars_T.jpg and
            // wewars_crop_T.jpg, and two calls within the same second reuse the same names.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            String datetime = dateFormat.format(new Date());

            String fileName = "wewars_" + datetime + ".jpg";
            String cropName = "wewars_crop_" + datetime + ".jpg";
            cropPath = dir + cropName;

            captureUri = Uri.fromFile(new File(dir, fileName));
            cropUri = Uri.fromFile(new File(cropPath));
            return true;
        }
    }

    /**
     * The progress dialog opens on the UI thread, the upload runs in doInBackground, and
     * handleResult runs back on the UI thread from onPostExecute.
     */
    public class UploadHeadTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(RegisterActivity.this);
                progressDialog.setTitle(null);
                progressDialog.setMessage("上传中，请稍后...");
                progressDialog.setIndeterminate(true);
                // Cancelable only lets the user dismiss the dialog; no cancel listener is set, so
                // the upload keeps running.
                progressDialog.setCancelable(true);
            }
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return upload(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }


        protected String upload(String... params) {
            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
            // The crop file's local path is passed to uploadMultipart as the value of a "head"
            // pair.
            params2.add(new BasicNameValuePair("head", params[0]));
            /* 图片上传地址 */
            return MediaUtils.uploadMultipart("http://" + AppConfig.RES_HOST + "/wewars/head/upload.php", null, params2, null);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            // A null result from uploadMultipart is treated as a failed upload. The 0 passed as
            // duration is the value of Toast.LENGTH_SHORT.
            if (result == null) {
                Toast.makeText(RegisterActivity.this, "上传失败", 0).show();
            } else {
                JSONObject jobj;
                try {
                    jobj = new JSONObject(result);
                    // Only ret 0 counts as success. Any other code is shown in the toast, e.g. ret
                    // 3 gives "上传失败[3]", and UserData's figure is left unchanged.
                    if (jobj.optInt("ret") == 0) {
                        UserData.setFigure(jobj.optString("url"));
                    } else {
                        Toast.makeText(RegisterActivity.this, "上传失败[" + jobj.optInt("ret") + "]",
                                0).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is reported as a plain upload failure.
                    e.printStackTrace();
                    Toast.makeText(RegisterActivity.this, "上传失败", 0).show();
                }
            }
        }
    }
}
