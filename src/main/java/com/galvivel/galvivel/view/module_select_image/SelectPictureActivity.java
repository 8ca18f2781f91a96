/*
 * Lets the user pick a device image or take a new photo, then passes it through startCropActivity
 * and returns the resulting URI to the caller. onCreate reads the caller's result_code, then init
 * sets up the toolbar, a fixed output URI, the album popup, a background MediaStore scan and the
 * photo grid. The scan groups images into albums in listImageInfo and then fills photoList, whose
 * slot 0 is always an empty PhotoInfo acting as the camera tile. Picking a photo, or returning
 * from the camera, starts the b-based step. The b result for request code 69 is sent back with
 * setResult under result_code. take_photo_uri is kept across instance-state saves so a camera
 * return after recreation still finds its file.
 */
package com.galvivel.galvivel.view.module_select_image;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.AlbumInfo;
import com.galvivel.galvivel.bean.PhotoInfo;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.base.VBaseApplication;
import com.galvivel.galvivel.view.module_select_image.adapter.PhotoAdapter;
import com.galvivel.galvivel.view.module_select_image.adapter.PhotoFolderAdapter;
import com.yalantis.ucrop.b;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPictureActivity extends VBaseActivity {
    /**
     * 拍照的调用码
     */
    private static final int TAKE_PHOTO_CODE = 3;
    /**
     * 拍照的uri
     */
    private Uri take_photo_uri;
    private LayoutInflater inflate;
    private View parentView;
    private Toolbar toolbar;
    private GridView gvPhoto;
    /**
     * Index 0 is always a blank PhotoInfo for the camera tile. The list is refilled in place
     * rather than replaced, so setPhotoAdapter only needs to notify an existing adapter.
     */
    List<PhotoInfo> photoList;
    /**
     * One AlbumInfo per bucket display name, in the order each bucket is first met during the
     * scan. Filled on the background thread and read in onPostExecute.
     */
    List<AlbumInfo> listImageInfo = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    private PhotoFolderAdapter photoFolderAdapter;
    private ContentResolver cr;
    private ListView lvPhotoFolder;
    PopupWindow popupWindow;

    /**
     * Taken from the launching intent's "result_code" extra (0 if absent) and used as the result
     * code in setResult, instead of RESULT_OK.
     */
    private int result_code;

    /**
     * 从相机或相册获取图片之后，截取图片的输出Uri
     */
    private Uri mDestinationUri;
    /**
     * 图片截取的加强设置
     */
    private b advancedConfig(@NonNull b uCrop) {
        // Passes JPEG and 90, plus four colour resources, into an options object, then applies it
        // to the given b instance and returns the result.
        b.a options = new b.a();
        options.a(Bitmap.CompressFormat.JPEG);
        options.a(90);
        options.b(ContextCompat.getColor(this, R.color.vucrop_color_toolbar));
        options.c(ContextCompat.getColor(this, R.color.vucrop_color_statusbar));
        options.d(ContextCompat.getColor(this, R.color.vucrop_color_widget_active));
        options.e(ContextCompat.getColor(this, R.color.vucrop_color_title));
        return uCrop.a(options);
    }

    /**
     * Order matters here. initListView must run before the task, because onPostExecute sets
     * lvPhotoFolder's adapter. initGridView runs after execute() yet still before onPostExecute,
     * because onPostExecute is posted to this same main thread, which is still busy inside
     * onCreate. That is why photoList and gvPhoto already exist when the task finishes.
     */
    private void init() {
        toolbar = (Toolbar) findViewById(R.id.custom_title);
        toolbar.setTitle(R.string.select_pic);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //截取完后的目标地址
        mDestinationUri = Uri.fromFile(new File(VBaseApplication.getInstance().getCachedir() + System.currentTimeMillis() + ".jpeg"));

        initListView();

        cr = this.getContentResolver();
        new ImageAsyncTask().execute();

        initGridView();
    }

    /**
     * 实例化GridView
     */
    private void initGridView() {
        gvPhoto = (GridView) findViewById(R.id.gv_select_photo_show);
        photoList = new ArrayList<>();
        gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera tile. From API 16 up, a missing CAMERA permission is
                // requested first, and onRequestPermissionsResult starts the camera if it is
                // granted.
                if (position == 0) {//拍照
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                            ActivityCompat.checkSelfPermission(
                                    SelectPictureActivity.this, Manifest.permission.CAMERA
                            ) != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(Manifest.permission.CAMERA, getString(R.string.permission_camera_rationale), REQUEST_CAMERA_ACCESS_PERMISSION);//授权
                    } else {
                        takePhoto();//拍照
                    }
                } else {
                    // The grid has no header, so position indexes photoList directly; real photos
                    // start at index 1.
                    Uri uri = Uri.fromFile(new File(photoList.get(position).getPath_absolute()));
                    startCropActivity(uri);//图片截取
                }
            }
        });
    }

    /**
     * 实例化弹出框对象
     */
    private void initListView() {
        View view = inflate.inflate(R.layout.dialog_select_image, null);
        // Fixed width of 500 pixels; the height follows the folder list's content.
        popupWindow = new PopupWindow(view, 500, LinearLayout.LayoutParams.WRAP_CONTENT);
        lvPhotoFolder = (ListView) view.findViewById(R.id.lvDialog);
        lvPhotoFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position matches an index in listImageInfo, because the folder
                // adapter is built from that same list. The grid is rebuilt as the camera
                // placeholder followed by that album's photos only.
                popupWindow.dismiss();
                photoList.clear();
                photoList.add(new PhotoInfo());
                photoList.addAll(listImageInfo.get(position).getList());
                setPhotoAdapter();
            }
        });
        //当PopupWindow消失的时候让window背景恢复颜色
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.4 dimming applied by setWindowBackground before the popup is shown.
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1f;
                getWindow().setAttributes(layoutParams);
            }
        });
    }

    /**
     * 启动图片截取界面
     */
    final void startCropActivity(@NonNull Uri uri) {
        // Hands the source URI and the fixed mDestinationUri to b, applies advancedConfig, then
        // starts it from this activity.
        b uCrop = b.a(uri, mDestinationUri);
        advancedConfig(uCrop).a(SelectPictureActivity.this);//图片截取界面
    }

    public String getIconName(Uri uri) {
        // Returns the last path segment, for example "/cache/123.jpeg" gives "123.jpeg".
        return new File(uri.getPath()).getName();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_CODE:
                    // take_photo_uri was set by takePhoto, or restored in onCreate if the activity
                    // was recreated while the camera was open.
                    startCropActivity(take_photo_uri);//图片截取
                    break;
                case 69://图片截取结果
                    if (data != null) {
                        final Uri resultUri = b.a(data);
                        if (resultUri != null) {
                            String iconName = getIconName(resultUri);
                            Intent intent=new Intent();
                            // The caller receives both the URI ("resultUri") and its file name
                            // ("edit_result").
                            intent.putExtra("resultUri",resultUri);
                            intent.putExtra("edit_result", iconName);
                            setResult(result_code, intent);
                            finish();
                        } else {
                            showToast("请求裁剪图片失败");
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == 96) {
            // Any result code other than RESULT_OK and 96 is ignored, including a cancelled camera
            // or picker.
            final Throwable cropError = b.b(data);
            showToast(cropError.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the camera output URI so the TAKE_PHOTO_CODE branch can continue after
            // recreation.
            take_photo_uri = savedInstanceState.getParcelable("take_photo_uri");
        }
        VBaseApplication.getInstance().addActivity(this);
        result_code=getIntent().getIntExtra("result_code",0);
        inflate = LayoutInflater.from(this);
        parentView = inflate.inflate(R.layout.activity_select_image, null);
        // The content view must be set before init, which looks up the toolbar, grid and other
        // views by id.
        setContentView(parentView);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_ACCESS_PERMISSION: {
                // An empty grantResults array means the request was interrupted; only an explicit
                // grant starts the camera.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a camera result arriving after process or activity recreation still knows
        // where the photo was written.
        outState.putParcelable("take_photo_uri", take_photo_uri);
    }

    /**
     * 扫描本地图片并按相册分组的异步任务
     */
    private class ImageAsyncTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... params) {
            //缩略图信息 （即文件夹的略缩图）
            ThumbnailsUtil.clear();

            String[] projection = new String[]{MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
            Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int image_id;
                String image_path;
                int id_index = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int path_index = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                do {
                    image_id = cursor.getInt(id_index);
                    image_path = cursor.getString(path_index);
                    ThumbnailsUtil.put(image_id, "file://" + image_path);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            //图片
            Cursor cursorImg = cr.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, android.provider.MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // Keyed by bucket display name, so two folders that share a display name are merged
            // into one album.
            Map<String, AlbumInfo> map = new HashMap<>();
            if (cursorImg != null && cursorImg.moveToFirst()) {
                int id = 0;
                String name_album = "";
                String path_absolute = "";
                AlbumInfo image_info = null;
                List<PhotoInfo> list_image_item = null;
                PhotoInfo imageItem = null;
                do {
                    id = cursorImg.getInt(cursorImg.getColumnIndex(MediaStore.Images.Media._ID));
                    path_absolute = cursorImg.getString(cursorImg.getColumnIndex(MediaStore.Images.Media.DATA));
                    name_album = cursorImg.getString(cursorImg.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    list_image_item = new ArrayList<>();
                    imageItem = new PhotoInfo();
                    // For a known album, the photo is appended to that AlbumInfo's own list, and
                    // the album keeps its first-seen slot in listImageInfo.
                    if (map.containsKey(name_album)) {
                        image_info = map.remove(name_album);
                        int index = 0;
                        if (listImageInfo.contains(image_info)) {
                            index = listImageInfo.indexOf(image_info);
                        }
                        imageItem.setImage_id(id);
                        imageItem.setPath_file("file://" + path_absolute);
                        imageItem.setPath_absolute(path_absolute);
                        image_info.getList().add(imageItem);
                        listImageInfo.set(index, image_info);
                        map.put(name_album, image_info);
                    } else {
                        // For a new album, its cover id and paths come from this first row, which
                        // is the newest in the album because of the sort. For example, rows A/x,
                        // B/y, A/z (newest first) give listImageInfo [A{x,z}, B{y}].
                        image_info = new AlbumInfo();
                        list_image_item.clear();
                        imageItem.setImage_id(id);
                        imageItem.setPath_file("file://" + path_absolute);
                        imageItem.setPath_absolute(path_absolute);
                        list_image_item.add(imageItem);
                        image_info.setImage_id(id);
                        image_info.setPath_file("file://" + path_absolute);
                        image_info.setPath_absolute(path_absolute);
                        image_info.setName_album(name_album);
                        image_info.setList(list_image_item);

                        listImageInfo.add(image_info);
                        map.put(name_album, image_info);
                    }

                } while (cursorImg.moveToNext());
            }
            if (cursorImg != null) {
                cursorImg.close();
            }
            // Results are passed through listImageInfo and the static thumbnail map, not through
            // the return value.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread, so touching the views and adapters here is allowed.
            photoFolderAdapter = new PhotoFolderAdapter(SelectPictureActivity.this, listImageInfo);
            lvPhotoFolder.setAdapter(photoFolderAdapter);
            photoList.clear();
            // The grid shows the camera placeholder followed by every album in album order, so it
            // is grouped by album rather than fully by date. With the example above, photoList
            // becomes [placeholder, x, z, y].
            photoList.add(new PhotoInfo());
            if (listImageInfo.size() != 0) {
                for (AlbumInfo albumInfo : listImageInfo) {
                    photoList.addAll(albumInfo.getList());
                }
            }
            setPhotoAdapter();
        }
    }

    /**
     * The first call creates and attaches the adapter; later calls only notify, which relies on
     * photoList being refilled in place.
     */
    public void setPhotoAdapter() {
        if (photoAdapter == null) {
            photoAdapter = new PhotoAdapter(this, photoList);
            gvPhoto.setAdapter(photoAdapter);
        } else {
            photoAdapter.notifyDataSetChanged();
        }
    }


    public void setWindowBackground() {
        // The literal is octal zero, so the drawable's colour value is 0, which is fully
        // transparent.
        ColorDrawable dw = new ColorDrawable(0000000);
        popupWindow.setBackgroundDrawable(dw);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.4f;
        getWindow().setAttributes(layoutParams);
    }


    /**
     * Dims the window first, then shows the popup centred and offset by x and y. Focus and
     * outside-touch are set after showing, and update() applies them to the popup that is already
     * visible.
     */
    public void showPop(View v, int x, int y) {
        setWindowBackground();
        popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
        popupWindow.showAtLocation(v, Gravity.CENTER, x, y);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // 更新popupWindow的状态
        popupWindow.update();
    }

    /**
     * 拍照
     */
    public void takePhoto() {

        // Creates an empty file in the cache directory, named from the current time. If creation
        // fails, the error is only printed and the camera intent is still sent.
        File file = new File(VBaseApplication.getInstance().getCachedir() + System.currentTimeMillis() + ".jpeg");
        if (!file.exists())
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        take_photo_uri = Uri.fromFile(file);
        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera app to write the full image to this URI. onActivityResult
        // then reads the photo from take_photo_uri rather than from the returned intent.
        intent1.putExtra(MediaStore.EXTRA_OUTPUT, take_photo_uri);
        startActivityForResult(intent1, TAKE_PHOTO_CODE);
    }
}
