/*
 * Shows the signed-in user's profile and lets them edit text fields, change the avatar, and upload
 * gallery pictures or videos. onCreate posts a getUserDetail request, and onResponse fills the
 * views and caches the JSON in response. onResponse also builds a horizontal strip of videos and
 * pictures with placeholder entries at both ends; clicking a real item opens a preview, and
 * clicking a placeholder opens an upload dialog. Pickers and the cropper return through
 * onActivityResult, keyed by request code, which leads to sendRequestUpdloadImage. That method
 * chooses an endpoint from the isUploadHead and isUploadVideo flags, and a successful upload
 * restarts the activity so the profile is fetched again.
 */
package com.teltetro.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.teltetro.activities.fragments.UploadCenterFileFragment;
import com.teltetro.common.BUser;
import com.teltetro.controls.BHorizontalListView;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.model.UploadImageModel;
import com.teltetro.uitls.BUtilities;
import com.teltetro.uitls.MyListener;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroMultipartRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;

public class ProfileDetailActivity extends BaseActivity implements View.OnClickListener, Response.Listener<JSONObject>,
        Response.ErrorListener {

    /**
     * Request code for the text-edit screen; only a RESULT_OK result with this code copies the
     * edited fields back into the cached response and the views.
     */
    static final int ACTIVITY_CODE_EDIT = 100;

    ImageView imgPortrait;
    TextView txtName;
    TextView txtTitle;
    TextView txtDescription;
    BHorizontalListView piclistContainer;

    TextView txtTel;
    TextView txtEdu;
    TextView txtVerify;
    TextView txtCard;

    /**
     * Kept so sendRequest can cancel an earlier profile request that is still pending before it
     * queues a new one.
     */
    TelteTroJSONRequest request;
    PVListAdapter pvListAdapter;
    private String actionURL;
    List<JSONObject> pvList;
    JSONArray pvArray;
    /**
     * Last successful profile JSON, null until onResponse succeeds; the name-edit click returns
     * early while it is null, which lets the edit-result branch write into it without a check.
     */
    JSONObject response;
    /**
     * Crop destination or picked video file; it is set before the crop activity starts and read
     * again when code 101 returns, so it must live in a field across that round trip.
     */
    Uri output; 
    private String mPhotoFilePath;
    private String mVoiceFilePath;
    private String mVideoFilePath;
    private final static int FILECHOOSER_RESULTCODE = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);

        imgPortrait = (ImageView) findViewById(R.id.activity_profile_detail_portrait_img);
        txtName = (TextView) findViewById(R.id.activity_profile_detail_name_txt);
        txtTitle = (TextView) findViewById(R.id.activity_profile_detail_title_txt);
        txtDescription = (TextView) findViewById(R.id.activity_profile_detail_description_txt);
        piclistContainer = (BHorizontalListView) findViewById(R.id.activity_profile_other_picture_listview);

        txtTel = (TextView) findViewById(R.id.activity_profile_detail_tel_txt);
        txtEdu = (TextView) findViewById(R.id.activity_profile_detail_edu_txt);
        txtVerify = (TextView) findViewById(R.id.activity_profile_detail_verify_txt);
        txtCard = (TextView) findViewById(R.id.activity_profile_detail_card_txt);
        
        findViewById(R.id.activity_profile_detail_portrait_edit_btn).setOnClickListener(this);
        findViewById(R.id.activity_profile_detail_title_edit_btn).setOnClickListener(this);
        findViewById(R.id.activity_profile_detail_tel_btn).setOnClickListener(this);
        findViewById(R.id.activity_profile_detail_add_validation_btn).setOnClickListener(this);
        sendRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_CODE_EDIT && resultCode == RESULT_OK) {
            try {
                // Edited values are written into the cached JSON, so reopening the edit screen is
                // prefilled with them without refetching the profile.
                response.put("nickname", data.getStringExtra("nickname"));
                response.put("oneabstract", data.getStringExtra("oneabstract"));
                response.put("remark", data.getStringExtra("remark"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            txtName.setText(response.optString("nickname"));
            txtDescription.setText(response.optString("remark"));
            txtTitle.setText(response.optString("oneabstract"));
            
        } else if (resultCode == RESULT_OK) {
            // Gallery picture: the chosen image is first cropped into a new photo file, and the
            // crop result comes back under code 101, which starts the upload; isUploadHead false
            // selects the teacherPicVideo image type.
            if (requestCode == 965) { // 相册上传图片
                try {
                    Uri tmpOutput = data.getData();
                    if (tmpOutput != null) {
                        isUploadHead = false;
                        isUploadVideo = false;
                        output = Uri.fromFile(new File(BUtilities.getPhotoFileName(this, true)));
                        Intent intent = BUtilities.getCropIntent(tmpOutput, output, 0, 0, 0, 0);
                        startActivityForResult(intent, 101);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                }
            } else if (requestCode == 966) {// 相册上传头像
                try {
                    Uri tmpOutput = data.getData();
                    if (tmpOutput != null) {
                        isUploadHead = true;
                        isUploadVideo = false;
                        output = Uri.fromFile(new File(BUtilities.getPhotoFileName(this, true)));
                        Intent intent = BUtilities.getCropIntent(tmpOutput, output, 0, 0, 1, 1);
                        startActivityForResult(intent, 101);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                }

            } else if (requestCode == 964) {// 视频上传

                // Video: there is no crop step; the file path is read from the MediaStore DATA
                // column of the returned content URI and uploaded directly.
                Uri tmpOutput = data.getData();
                Cursor cursor = null;
                String videoPath = null;
                try {
                    String[] PROJECTION = { MediaStore.Video.Media.DATA };
                    cursor = getContentResolver().query(tmpOutput, PROJECTION, null, null, null);
                    cursor.moveToFirst();
                    int videoIndex = cursor.getColumnIndex(PROJECTION[0]);

                    if (cursor.getString(videoIndex) != null && !"".equals(cursor.getString(videoIndex))) {
                        videoPath = cursor.getString(videoIndex);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The cursor is closed here even when the query or the read throws, and
                    // videoPath then stays null.
                    if (cursor != null)
                        cursor.close();
                }
                // An absent or empty path shows the failure toast instead of uploading.
                if (videoPath != null && !"".equals(videoPath)) {
                    File videoFile = new File(videoPath);
                    if (videoFile != null) {
                        output = Uri.fromFile(videoFile);
                        // isUploadHead true, together with isUploadVideo as set by the upload
                        // dialog's listener, selects the uploadVideo method in
                        // sendRequestUpdloadImage.
                        isUploadHead = true;
                    sendRequestUpdloadImage(output);
                    }else {
                        BToast.toast("上传失败");
                    }

                }else {
                    BToast.toast("上传失败");
                }

            } else if (requestCode == 101) {
                if (output != null) {
                    sendRequestUpdloadImage(output);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.activity_profile_detail_portrait_edit_btn) {// 相册修改头像
            getPhoto(966, "image/*");

        } else if (viewId == R.id.activity_profile_detail_title_edit_btn) {// 修改用户名
            // No profile has loaded yet, so there is nothing to prefill the edit screen with.
            if (response == null) {
                return;
            }
            Intent intent = new Intent(this, ProfileDetailEditActivity.class);
            intent.putExtra("nickname", response.optString("nickname"));
            intent.putExtra("remark", response.optString("remark"));
            intent.putExtra("oneabstract", response.optString("oneabstract"));
            startActivityForResult(intent, ACTIVITY_CODE_EDIT);
        } else if (viewId == R.id.activity_profile_detail_add_validation_btn) {// 添加认证
            Intent addValintent = new Intent(this, AddAuthenticationActivity.class);
            startActivity(addValintent);
        }

    }

    /**
     * Cancelling the earlier request first ensures that only the newest profile response reaches
     * onResponse.
     */
    private void sendRequest() {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        request = new TelteTroJSONRequest(Request.Method.POST, "http://www.media.example/IUserCenterServlet", this, this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserDetail");
        request.setParams(params);
        TelteTroRequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Flags read by sendRequestUpdloadImage: head only means an avatar upload, neither means a
     * gallery picture, and both mean a video upload.
     */
    boolean isUploadHead = true;
    boolean isUploadVideo = false; 
    @Override
    public void onResponse(JSONObject response) {
        // For a non-success code, only the server's description is shown, and every view keeps its
        // earlier content.
        if ("success".equals(response.optString("code"))) {
            this.response = response;
            txtName.setText(response.optString("nickname"));
            txtDescription.setText(response.optString("remark"));
            txtTitle.setText(response.optString("oneabstract"));
            txtTel.setText(response.optString("userphone"));

            JSONArray attestations = response.optJSONArray("attestation");
            // A missing attestation array skips the loop, and each entry is matched by name
            // against three fixed labels; unmatched names are ignored, and a label that never
            // appears leaves its TextView unchanged.
            for (int i = 0; attestations != null && i < attestations.length(); i++) {
                JSONObject obj = attestations.optJSONObject(i);
                String name = obj.optString("name");
                if (name.equals("身份证")) {
                    txtCard.setText("已验证");
                    txtCard.setTextColor(getResources().getColor(R.color.red));
                } else if (name.equals("学历")) {
                    txtEdu.setText("已验证");
                    txtEdu.setTextColor(getResources().getColor(R.color.red));
                } else if (name.equals("证书及奖状")) {
                    txtVerify.setText("已验证");
                    txtVerify.setTextColor(getResources().getColor(R.color.red));
                }

            }
            
            // The photo path is stored on the shared user object before loading, so other screens
            // can read the new value.
            BUser.getUser().setField("userphoto", response.optString("userphoto"));
            ImageLoader imageLoader = TelteTroRequestManager.getInstance().getImageLoader();
            String userPhoto = response.optString("userphoto");
            // The relative photo path is appended to the image host; an empty path skips loading,
            // and load errors leave the current image in place.
            if (!TextUtils.isEmpty(userPhoto)) {
                imageLoader.get("http://img.media.example/" + userPhoto, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if(response.getBitmap()!=null){
                            imgPortrait.setImageBitmap(response.getBitmap()); 
                        }
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }});
            }
            
            
            JSONArray userpiclist = response.optJSONArray("userpiclist");
            JSONArray videolist = response.optJSONArray("videolist");
            pvList = new ArrayList<JSONObject>();
            
            // length() is never negative, so the strip is hidden only when both arrays are
            // missing; two empty arrays still build a strip holding just the placeholders.
            if ((userpiclist != null && userpiclist.length() >= 0) || (videolist != null && videolist.length() >= 0)) {

                // Videos are added before pictures, so preview indices count the videos first.
                if (videolist != null) {
                    int videolistLenght = videolist.length();
                    for (int i = 0; i < videolistLenght; i++) {
                        pvList.add(videolist.optJSONObject(i));
                    }
                }
                if (userpiclist != null) {
                    int userpiclistLenght = userpiclist.length();
                    for (int i = 0; i < userpiclistLenght; i++) {
                        pvList.add(userpiclist.optJSONObject(i));
                    }
                }
                
                
                // pvArray is copied before the placeholders are inserted, so it holds only real
                // items and is what the preview screen indexes into.
                pvArray = new JSONArray();
                for (int i =0 ;i < pvList.size();i++) {
                    pvArray.put(pvList.get(i));
                }
                
                // 首尾占位项, 用于打开上传对话框
                JSONObject upLoadImg = new JSONObject();
                try {
                    upLoadImg.put("picmiddleurl", "xue/12/12cover20150202155903mid.jpg");
                    upLoadImg.put("picsmallurl", "xue/12/12cover20150202155903small.jpg");
                    upLoadImg.put("picbigurl", "xue/12/12cover20150202155903large.jpg");
                } catch (JSONException e) {
                    e.printStackTrace();
                } 
                // Two copies go at the front and one at the end. The adapter draws position 0 as a
                // spacer and the last position as blank, so position 1 is the visible upload
                // cover.
                pvList.add(0,upLoadImg);
                pvList.add(0,upLoadImg);
                pvList.add(upLoadImg);
                
                
                pvListAdapter = new PVListAdapter(pvList);
                piclistContainer.setAdapter(pvListAdapter);
                piclistContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                        // Example: with 3 real items pvList has 6 entries, positions 2, 3 and 4
                        // open the preview at indices 0, 1 and 2, and positions 0, 1 and 5 open
                        // the upload dialog.
                        if (position > 1 && position < pvList.size() - 1) {
                            Intent intent = new Intent(ProfileDetailActivity.this, PVPreviewActivity.class);
                            intent.putExtra("pvList", pvArray.toString());
                            intent.putExtra("index", position - 2);
                            startActivity(intent);
                        } else {
                            MyListener listener = new MyListener() {
                                @Override
                                public void refreshActivity(boolean flag, String type, int uploadType) {
                                    isUploadVideo = flag; 
                                    if(isUploadVideo){
                                        getPhoto(uploadType, type);
                                    }else {
                                        getPhoto(uploadType, type);
                                    } 
                                }
                            };
                            UploadCenterFileFragment uploadDialog = new UploadCenterFileFragment(listener);
                            uploadDialog.show(getSupportFragmentManager());
                        }
                    }

                });
            } else {
                piclistContainer.setVisibility(View.GONE);
            }

        } else {
            BToast.toast(response.optString("description"));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        BToast.toast(R.string.error_network);
    }

    /**
     * Returns the view at once; the bitmap is set later, only if the loader delivers one, and
     * errors leave the view empty.
     */
    private ImageView createImageView(ImageLoader imageLoader, String url) {  

        
        final ImageView imgView = new ImageView(this);
        
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
            @Override 
            public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {   
                if(container.getBitmap()!=null){ 
                      imgView.setImageBitmap(container.getBitmap()); 
                }
            }
        }); 
        return imgView;
    }  
    
    public void getPhoto(int uploadType,String type) {
        // Opens a content picker for the given MIME type, with the chooser title depending on
        // whether it is an image. The result returns to onActivityResult with uploadType as its
        // request code, so that code decides which branch handles it.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        Intent intentChoose = null;
        if ("image/*".equals(type)) {
            intentChoose = Intent.createChooser(intent, "请选择图片");
        }else{
            intentChoose = Intent.createChooser(intent, "请选择视频");
        } 
        startActivityForResult(intentChoose, uploadType);
    }
    
    
    
    /**
     * Shows a progress dialog, then queues a multipart request whose file part is the file behind
     * the given URI; the success and error listeners are responsible for dismissing the dialog.
     */
    private synchronized void sendRequestUpdloadImage(Uri uri) {
        try { 
            BUtilities.showProgressDialog(this, "正在上传视频或图片,由于文件较大,请耐心等待. 图片和视频尽量在50MB以内.");
            
            RequestQueue queue = TelteTroRequestManager.getInstance().getRequestQueue(); 
            HashMap<String, File> filePart = new HashMap<String, File>();
            // Converts the file URI to a java.io.File, so it expects a file URI like those built
            // with Uri.fromFile above.
            File file = new File(URI.create(uri.toString()));
            filePart.put("file", file);
            HashMap<String, String> stringPart = new HashMap<String, String>();
            String url = "";
            // This JSON goes into the servicestr query parameter and names the image type or the
            // uploader type for the chosen endpoint.
            JSONObject json = new JSONObject();
            if (isUploadHead && !isUploadVideo) {
                json.put("imgType", "head");
                url = "http://www.media.example/UploadVideoServlet?method=uploadPic&servicestr="
                + json.toString();
            }else if (!isUploadHead && !isUploadVideo) {
                json.put("imgType", "teacherPicVideo");
                url = "http://www.media.example/UploadVideoServlet?method=uploadPic&servicestr="
                        + json.toString();
            }else if (isUploadHead && isUploadVideo){
                Log.d("isUploadVideo",""+isUploadVideo);
                json.put("type", "teacher");
                url = "http://www.media.example/UploadVideoServlet?method=uploadVideo&servicestr="
                        + json.toString();
            }
            
            TelteTroMultipartRequest uploadRequest = new TelteTroMultipartRequest(url,
                    uploadListener, uploadErrorListener, filePart, null);
            queue.add(uploadRequest);
        }catch (Exception e) {
        }
    }
 
   /**
    * Parses the string body as JSON. On success it shows a toast, dismisses the progress dialog
    * and restarts the activity; on a non-success code or malformed JSON it shows the failure toast
    * and dismisses the dialog.
    */
   Response.Listener<String> uploadListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                if ("success".equals(json.optString("code"))) {
                    UploadImageModel model = new UploadImageModel(json);
                    model.getInfo();
                    BToast.toast("上传成功");
                    BUtilities.dissmissDialog(); 
                    refresh();
                } else {
                    BToast.toast("上传失败");
                    BUtilities.dissmissDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                BToast.toast("上传失败");
                BUtilities.dissmissDialog();
            }
        }
    };

   Response.ErrorListener uploadErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) { 
            BToast.toast("上传失败");
            BUtilities.dissmissDialog();
        }
    };
    
    /**
     * Holds the same list as pvList, including its placeholder entries, and draws a thumbnail cell
     * for each position.
     */
    class PVListAdapter extends BaseAdapter {
        private List<JSONObject> list = null;
        public PVListAdapter(List<JSONObject> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            int count = getCount();
            // Out-of-range positions give null, which getImage and isVideo treat as having no
            // item.
            return (position >= 0 && position < count) ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so every branch sets the play and thumbnail visibility again
            // to hide the state of the row this view last showed.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_pv_thumbnail_detail, parent, false);
            }
            View spacer = convertView.findViewById(R.id.spacer);
            View playView = convertView.findViewById(R.id.play);
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            if (position == 0) {
                spacer.setVisibility(View.VISIBLE);
                playView.setVisibility(View.GONE);
                thumbnail.setVisibility(View.GONE);
            } else if (position == getCount() - 1) {
                spacer.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                thumbnail.setVisibility(View.GONE);
            } else {
                // Middle positions show a play marker for videos, and a missing image path falls
                // back to the default drawable.
                playView.setVisibility(isVideo(position) ? View.VISIBLE : View.GONE);
                thumbnail.setVisibility(View.VISIBLE);
                String imageUrl = getImage(position);
                if (imageUrl == null) {
                    thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    thumbnail.setImageResource(R.drawable.default_image);
                } else {
                    final ImageView image = thumbnail;
                    imageUrl = "http://img.media.example/" + imageUrl;
                    ImageLoader imageLoader = TelteTroRequestManager.getInstance().getImageLoader();
                    imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            image.setImageResource(R.drawable.default_image);
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                            if (container.getBitmap() != null) {
                                // Loaded bitmaps fill the cell with CENTER_CROP; a load error or
                                // an empty bitmap falls back to the default image with FIT_CENTER.
                                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                image.setImageBitmap(container.getBitmap());
                            } else {
                                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                image.setImageResource(R.drawable.default_image);
                            }
                        }
                    });
                }

            }
            return convertView;
        }

        /**
         * Picks the first non-blank path in the order videopicurl, picsmallurl, picmiddleurl,
         * picbigurl; missing keys give an empty string from optString. Example: an item with only
         * picbigurl " a.jpg " returns "a.jpg", and an item with none of the keys returns null.
         */
        private String getImage(int position) {
            String image = null;
            JSONObject item = (JSONObject) getItem(position);
            if (item != null) {
                image = item.optString("videopicurl"); 
                if (image == null || image.trim().length() == 0) {
                    image = item.optString("picsmallurl");
                }
                if (image == null || image.trim().length() == 0) {
                    image = item.optString("picmiddleurl");
                }
                if (image == null || image.trim().length() == 0) {
                    image = item.optString("picbigurl");
                }
                if (image != null && image.trim().length() == 0) {
                    image = null;
                }
            }
            return image == null ? null : image.trim();
        }

        /**
         * An item counts as a video only when its videovidurl has non-blank text.
         */
        private boolean isVideo(int position) {
            boolean video = false;
            JSONObject item = (JSONObject) getItem(position);
            if (item != null) {
                String url = item.optString("videovidurl");
                if (url != null && url.trim().length() > 0) {
                    video = true;
                }
            }
            return video;
        }
    }
    
    /**
     * Finishes this screen and starts a fresh instance, whose onCreate fetches the profile again
     * and so shows the new upload.
     */
    private void refresh() {  
        finish();
        Intent intent = new Intent(this,ProfileDetailActivity.class);
        startActivity(intent);
   }
    
    /**
     * Public access to the flag that sendRequestUpdloadImage reads to choose the video endpoint.
     */
    public void setIsUploadVideo(boolean b){
        isUploadVideo = b;
    }
    
    public boolean getIsUploadVideo(){
        return isUploadVideo;
    }
    
}
