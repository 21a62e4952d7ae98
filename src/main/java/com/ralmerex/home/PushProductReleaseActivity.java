/*
 * Lets the user pick up to nine product images, shrink large ones into JPEG copies, and post them
 * with review text as JSON. initViews reads the booking and hotel ids from the launching Intent,
 * and initData wires the image grid and the publish button. Tapping the grid slot after the last
 * image starts a multi-pick Activity. onActivityResult adds each returned path to images, but
 * files over 200 KB go through processPickedImage and compressAndAddImage, which add the path of a
 * saved compressed copy instead. The publish button leads through onClick to submitReview, which
 * sends the image paths, text, ids and marks with a bearer token and closes the screen on success.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.home.adapter.ProductImageAdapter;
import com.ralmerex.model.ProductImage;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DragGrid;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.util.BitmapRotator;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推品发布界面
 */
public class PushProductReleaseActivity extends BaseFragmentActivity implements View.OnClickListener, ProductImageAdapter.ImageActionListener {
    public static final int GRID_COLUMNS = 3;
    /**
     * Request code that ties the picker launched from itemClickListener to the branch in
     * onActivityResult.
     */
    public static final int REQUEST_PICK_IMAGE = 5;

    private DragGrid gridGallery;
    private ProductImageAdapter imageAdapter;

    /**
     * Cap on images. It goes to the adapter as its total and to the picker as the "total" extra,
     * and the add slot refuses taps once images reaches it.
     */
    private int maxImageCount = 9;

    private String[] selectedPaths;

    /**
     * Target width in pixels for compressed images. Widths above it set the sample size and a
     * final scale to exactly this width.
     */
    private final int targetSize = 200;
    private BitmapRotator bitmapRotator;

    /**
     * The images in grid order. It is handed to the adapter through setImages, shrinks through
     * onImageRemoved, and submitReview sends each entry's path.
     */
    private List<ProductImage> images = new ArrayList<ProductImage>();

    /**
     * Ratings sent with the review; nothing in this class changes any of the four from 5.
     */
    private float locMark = 5;
    private float serviceMark = 5;
    private float equipmentMark = 5;
    private float healthMark = 5;
    private int bookingId;

    private int hotelId;
    private EditText reviewEdit;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_push_product_release);

        // A missing extra leaves 0, which submitReview sends as is.
        bookingId = getIntent().getIntExtra("bookingId", 0);

        hotelId = getIntent().getIntExtra("hotelId", 0);
    }

    @Override
    protected void initData() {
        titleView.setText("推品发布");
        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("发布");
        saveButton.setOnClickListener(this);

        gridGallery = (DragGrid) findViewById(R.id.gridGallery);
        gridGallery.setActivity(this);
        imageAdapter = new ProductImageAdapter(this);
        gridGallery.setAdapter(imageAdapter);
        // Gives the adapter the same cap that itemClickListener enforces.
        imageAdapter.setTotal(maxImageCount);
        gridGallery.setOnItemClickListener(itemClickListener);

        reviewEdit = (EditText) findViewById(R.id.etReviewcontent);

        bitmapRotator = new BitmapRotator();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the position one past the last image reacts. With 3 images that is position 3;
            // taps on existing images do nothing here.
            if (position == images.size()) {
                if (images.size() >= maxImageCount) {
                    AppUtils.showToast("你最多只能添加" + maxImageCount + "张图片！");
                } else {
                    Intent intent = new Intent("czy.ACTION_MULTIPLE_PICK")
                            .putExtra("total", maxImageCount)
                            .putExtra("size", images.size());
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            // A cancelled pick skips this whole block, while an OK result with a null array still
            // refreshes the adapter below.
            selectedPaths = data.getStringArrayExtra("all_path");
            if (selectedPaths != null) {

                for (int i = 0; i < selectedPaths.length; i++) {
                    AppUtils.logNoOp(">>>" + selectedPaths[i]);
                    InputStream in = null;
                    try {
                        in = new FileInputStream(new File(selectedPaths[i]));
                        AppUtils.logNoOp(">>>" + in.available());
                        // For a local file, available() gives its byte count, divided by 1000 with
                        // truncation. 350000 bytes gives 350 and goes to compression, while 200999
                        // bytes gives 200 and is added unchanged.
                        int kbSize = in.available() / 1000;
                        if (kbSize > 200) {
                            // processPickedImage appends the compressed copy itself, or nothing if
                            // any step fails.
                            processPickedImage(selectedPaths[i]);
                        } else {
                            ProductImage image = new ProductImage();
                            image.setImagePath(selectedPaths[i]);
                            images.add(image);
                        }
                    } catch (IOException e) {
                        // An unreadable path is skipped and the loop goes on with the next one.
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
            // The adapter is refreshed with the whole list after every accepted result.
            imageAdapter.setImages(images);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    // 处理客户端选取的图片
    public void processPickedImage(String imagePath) {

        // Compressed copies are written under external storage, so without mounted storage the
        // image is dropped with a message.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断sdcard是否存在
            Toast.makeText(PushProductReleaseActivity.this, "抱歉，內存卡不能用！", Toast.LENGTH_LONG).show();
            return;
        }
        // 检测 /Chotel/myimg/ 目录是否存在，不存在则创建
        File folderFile = new File(Environment.getExternalStorageDirectory() + "/Chotel/myimg/");
        // compressAndAddImage writes into this folder without creating it, so this step has to run
        // first.
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }

        try {
            // Any failure inside is printed, and the image is not added.
            compressAndAddImage(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 将图片文件内容编码成base64的String
     *
     * @param path 图片路径
     */
    public static String encodeFileBase64(String path) {
        byte[] buffer = null;
        try {
            InputStream inputFile = new FileInputStream(path);
            // The buffer is sized from available() and filled by a single read call.
            buffer = new byte[inputFile.available()];
            inputFile.read(buffer);
            inputFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // NO_WRAP produces one string with no line breaks.
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    /**
     * Scales both axes by newWidth divided by the current width, keeping the aspect ratio: 800 by
     * 600 with newWidth 200 uses 0.25 and gives 200 by 150. The input bitmap is recycled, so
     * callers must use only the returned one.
     */
    public Bitmap scaleBitmap(Bitmap origin, int newWidth) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);// 使用后乘
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        origin.recycle();
        return newBM;
    }

    // 处理图片，保存到本地
    public void compressAndAddImage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 只读边,不读内容
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // This pass only fills outWidth and outHeight and returns no bitmap.
        BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        AppUtils.logNoOp("w>>>>" + w);
        // Images no wider than targetSize are first decoded at half size.
        int size = 2;
        if (w > targetSize) {
            // The smallest power of two that brings the width to targetSize or below. Width 800
            // gives 800/200 = 4, log2 = 2, size 4 and a 200 pixel decode; width 1000 gives 5,
            // ceil(2.32) = 3, size 8 and a 125 pixel decode.
            size = (int) Math.pow(2, Math.ceil(Math.log(w / (float) targetSize) / Math.log(2)));
            AppUtils.logNoOp("size>>>>" + size);
        }
        newOpts.inSampleSize = size;
        AppUtils.logNoOp("srcPath>>>>" + srcPath);
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        // An undecodable file ends here and adds nothing to images.
        if (bitmap == null || bitmap.isRecycled()) {
            AppUtils.showToast("该图片无法设置为头像");
            return;
        }
        // 图像压缩
        int quality = 100;
        // For narrow images the half-size decode is test-encoded at quality 100. Under 200 KB the
        // file is decoded again at full size; otherwise the half-size bitmap is kept.
        if (w <= targetSize) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            if (baos.toByteArray().length < 200 * 1024) {
                newOpts.inSampleSize = 1;
                bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            }
        }
        if (w > targetSize) {// 缩放到宽 200
            // The sampled width is at most targetSize, so this sets it to exactly 200, e.g. 125
            // pixels scaled up by 1.6.
            bitmap = scaleBitmap(bitmap, targetSize);
        }
        // Rotates by the angle BitmapRotator reports for the source file.
        int degree = bitmapRotator.getRotation(srcPath);
        bitmap = bitmapRotator.rotate(degree, bitmap);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // If rotation yields no usable bitmap, nothing is saved or added.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Re-encodes until at most 200 KB or down to quality 0. The loop's first pass repeats quality
        // 100, then uses 95, 90 and so on.
        while (baos.toByteArray().length > 200 * 1024 && quality >= 0) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 5;
        }
        try {
            Long datatime = (new Date()).getTime();
            // Named by the current time in milliseconds, inside the folder processPickedImage
            // created.
            String fileName = Environment.getExternalStorageDirectory() + "/Chotel/myimg/" + datatime + ".jpg";
            FileOutputStream fos = new FileOutputStream(fileName);
            try {
                baos.writeTo(fos);
            } finally {
                fos.close();
            }
            AppUtils.logNoOp("fileName>>>>" + encodeFileBase64(fileName));
            encodeFileBase64(fileName);

            ProductImage image = new ProductImage();
            // The list gets the path of the compressed copy.
            image.setImagePath(fileName);
            images.add(image);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onImageRemoved(ProductImage photo) {
        // Called by the adapter when an image is removed; the freed slot lets itemClickListener
        // open the picker again below maxImageCount.
        images.remove(photo);
    }

    private void submitReview() {
        // Stays disabled until the response or error callback re-enables it, so repeated taps do
        // not send duplicate requests.
        saveButton.setEnabled(false);
        JSONObject json = new JSONObject();

        JSONArray jsonArray = new JSONArray();//数组

        try {
            for (int i = 0; i < images.size(); i++) {
                JSONObject imageJson = new JSONObject();

                // Each entry carries the local file path, not the image bytes, and is always
                // labelled jpg.
                imageJson.put("imagefile", images.get(i).getImagePath());
                imageJson.put("imagefiletype", "jpg");
                jsonArray.put(imageJson);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            json.put("reviewcontent", "" + reviewEdit.getText().toString());
            json.put("bookingId", bookingId);
            json.put("hotelId", hotelId);
            json.put("locMark", locMark);
            json.put("serviceMark", serviceMark);
            json.put("equipmentMark", equipmentMark);
            json.put("healthMark", healthMark);
            json.put("commentimageList", jsonArray);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        AppUtils.logNoOp("" + json.toString());


        LoadingHelper.show(context);
        // Given a non-null body, Volley's JsonObjectRequest sends this as a POST.
        JsonObjectRequest request = new JsonObjectRequest("https://api.shop.example/", json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LoadingHelper.dismiss();
                        saveButton.setEnabled(true);
                        if (null != response) {

                            AppUtils.logNoOp("返回结果：" + response.toString());
                            ResultData result = JsonUtils.fromJson(response.toString(), ResultData.class);
                            // On success the screen closes; the server's message is shown in both
                            // cases.
                            if (result.isSuccess()) {
                                finish();
                            }
                            AppUtils.showToast(result.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                saveButton.setEnabled(true);
                LoadingHelper.dismiss();
                if (error != null && error.networkResponse != null) {
                    // A 401 triggers a token refresh instead of an error toast; the review is not
                    // resent here.
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The access token is read when Volley builds the headers, not when the request
                // object is created.
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        // Zero retries, so Volley never resends the review on its own.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
        MyApplication.getSharedInstance().addToRequestQueue(request, 0);
    }

    @Override
    public void onClick(View v) {
        // Without a network, no button reacts; inside the switch, only btnSave is handled.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        switch (v.getId()) {
            case R.id.btnSave:
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                submitReview();
                break;
        }
    }
}
