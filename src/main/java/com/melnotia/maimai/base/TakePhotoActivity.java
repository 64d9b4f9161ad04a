/*
 * Abstract activity that lets a subclass pick or shoot a photo through the TakePhoto library,
 * uploads the compressed file to OSS, and reports each stage to a PhotoResultListener.
 * getTakePhoto stores a request code in a shared field, which takeSuccess later reads to choose
 * the upload folder index and the follow-up step. Avatar uploads then update the profile on the
 * server and in AppState, and album uploads are added to the user's album. Other codes report the
 * uploaded URL directly. Lifecycle and permission callbacks must be forwarded to takePhoto for
 * results to arrive.
 */
package com.melnotia.maimai.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.mylhyl.circledialog.params.u2bb_2;
import com.mylhyl.circledialog.view.listeners.u2bc_2;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.EditPhotoListRsp;
import com.melnotia.maimai.net.model.jce.UpdateMUserInfoRsp;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.jce.UsrPhoto;
import com.melnotia.maimai.upload.FilePathBuilder;
import com.melnotia.maimai.upload.OssManager;
import com.melnotia.maimai.upload.OssUploadCallback;
import com.melnotia.maimai.ui.DialogFactory;
import com.melnotia.maimai.utils.TakePhotoHelper;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.WupHelper;

import java.io.File;
import java.util.ArrayList;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

import tv.master.common.R;

public abstract class TakePhotoActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {
//    1:个人头像
    public static final int REQUEST_CODE_AVATAR = 1000;
    //写真相册
    public static final int REQUEST_CODE_ALBUM = 1001;
    /**
     * The codes are handled in takeSuccess as follows. 1000 and 1001 make a server call after
     * upload, while 1002, 1003 and 1005–1008 report the URL directly. 1004 has no branch and falls
     * to the default case.
     */
    public static final int REQUEST_CODE_ALBUM_CROP = 1002;
    public static final int REQUEST_CODE_CAMERA = 1003;
    public static final int REQUEST_CODE_ALBUM_EXTRA = 1004;
    public static final int REQUEST_CODE_GALLERY_ALT = 1005;
    public static final int REQUEST_CODE_GALLERY_CROP = 1006;
    public static final int REQUEST_CODE_CAMERA_CROP = 1007;
    public static final int REQUEST_CODE_COVER = 1008;
    private static final String TAG = TakePhotoActivity.class.getName();

    /**
     * This is the last code passed to getTakePhoto. takeSuccess, takeFail and most upload
     * callbacks read this field when they run, so calling getTakePhoto again during an upload
     * changes the code that upload reports.
     */
    private int requestCode = REQUEST_CODE_AVATAR;
    /**
     * The proxy is built in onCreate, and every lifecycle forward below dereferences it, so
     * nothing here may run before onCreate.
     */
    private TakePhoto takePhoto;
    /**
     * Stored by invoke only when the permission check returns WAIT, and handed back to
     * PermissionManager when the user answers.
     */
    private InvokeParam invokeParam;

    /**
     * This listener is optional; every report checks it for null first.
     */
    PhotoResultListener resultListener;
    /**
     * Set by each upload's onStart. It is cancelled before the avatar, album, album-crop and cover
     * uploads start, and again in onDestroy.
     */
    private OSSAsyncTask uploadTask;
    /**
     * Kept so showTakePhotoDialog can refuse to open a second dialog while this one is visible.
     */
    private DialogFragment dialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binding through TakePhotoInvocationHandler, with this activity as the InvokeListener,
        // makes TakePhoto actions pass through invoke() for a permission check. It is created and
        // restored before super.onCreate runs.
        takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        takePhoto.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets takePhoto save its pending pick state, which onCreate hands back on recreation.
        takePhoto.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results return here, and forwarding them is what leads TakePhoto to
        // call takeSuccess or takeFail.
        takePhoto.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the user's answer into a permission type. PermissionManager then resumes or
        // abandons the action saved in invokeParam.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode,
                permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    /**
     * Records the code that later results are reported under and returns the shared instance; it
     * starts nothing by itself.
     */
    public TakePhoto getTakePhoto(int requestCode) {
        this.requestCode = requestCode;
        return takePhoto;
    }

    @Override
    public void takeSuccess(final TResult result) {
        // Uses the compressed file, which showTakePhotoDialog enables through
        // TakePhotoHelper.enableCompress before each pick.
        String path = result.getImage().getCompressPath();
        Logger.debugAll("获取图片成功：path = %s size=%s requestCode=%s", path,
                new File(path).length(), requestCode);
        // onPhotoTaken fires before any upload starts, for every code including those with no
        // branch.
        if(resultListener != null){
            resultListener.onPhotoTaken(requestCode, path);
        }
        // The branches differ in the folder index given to FilePathBuilder, in whether the
        // previous task is cancelled, and in what runs on success. For example, REQUEST_CODE_COVER
        // cancels, uploads with index 10 and reports the URL directly.
        switch (requestCode) {
            case REQUEST_CODE_AVATAR:
                // Cancels the task recorded from the previous upload before this one starts.
                OssManager.getInstance().cancelTask(uploadTask);
                OssManager.getInstance().uploadStatic(path,
                        FilePathBuilder.buildFilePath(1), new OssUploadCallback() {
                            @Override
                            public void onStart(OSSAsyncTask task) {
                                // Records the task so a later upload or onDestroy can cancel it.
                                uploadTask = task;
                            }

                            @Override
                            public void onFailure(PutObjectRequest request, Throwable e) {
                                Logger.debugAll("uploadFile onFailure getObjectKey=%s error=%s",
                                        request.getObjectKey(), e.toString());
                                if(resultListener != null){
                                    resultListener.onUploadFailed(requestCode,path);
                                }
                            }

                            @Override
                            public void onSuccess(String url) {
                                Logger.debugAll("uploadFile onSuccess url=%s", url);
                                // The URL is not reported yet. uploadAvatar saves it to the
                                // profile first and reports success or failure once the server
                                // answers.
                                uploadAvatar(path, url);
                            }

                            @Override
                            public void onProgress(long currentSize, long totalSize) {

                            }
                        });
                break;
            case REQUEST_CODE_ALBUM:
                OssManager.getInstance().cancelTask(uploadTask);
                // Album photos use folder index 3, and on success they are passed to
                // addPhotoToAlbum instead of being reported at once.
                OssManager.getInstance().uploadStatic(result.getImage().getCompressPath(),
                        FilePathBuilder.buildFilePath(3), new OssUploadCallback() {
                            @Override
                            public void onStart(OSSAsyncTask task) {
                                uploadTask = task;
                            }

                            @Override
                            public void onFailure(PutObjectRequest request, Throwable e) {
                                Logger.debugAll("uploadFile onFailure getObjectKey=%s error=%s",
                                        request.getObjectKey(), e.toString());
                                if(resultListener != null){
                                    resultListener.onUploadFailed(requestCode,path);
                                }
                            }

                            @Override
                            public void onSuccess(String url) {
                                Logger.debugAll("uploadFile onSuccess url=%s", url);
                                addPhotoToAlbum(path, url);
                            }

                            @Override
                            public void onProgress(long currentSize, long totalSize) {

                            }
                        });
                break;
            case REQUEST_CODE_ALBUM_CROP:
                OssManager.getInstance().cancelTask(uploadTask);
                // Cropped album images use folder index 4, and success is reported as soon as the
                // file is stored.
                OssManager.getInstance().uploadStatic(result.getImage().getCompressPath(),
                        FilePathBuilder.buildFilePath(4), new OssUploadCallback() {
                            @Override
                            public void onStart(OSSAsyncTask task) {
                                uploadTask = task;
                            }

                            @Override
                            public void onFailure(PutObjectRequest request, Throwable e) {
                                Logger.debugAll("uploadFile onFailure getObjectKey=%s error=%s",
                                        request.getObjectKey(), e.toString());
                                if(resultListener != null){
                                    resultListener.onUploadFailed(requestCode,path);
                                }
                            }

                            @Override
                            public void onSuccess(String url) {
                                Logger.debugAll("uploadFile onSuccess url=%s", url);
                                if(resultListener != null){
                                    resultListener.onUploadSuccess(requestCode,path, url);
                                }
                            }

                            @Override
                            public void onProgress(long currentSize, long totalSize) {

                            }
                        });
                break;

            case REQUEST_CODE_CAMERA:
                // Unlike the avatar, album and cover branches, this one does not cancel uploadTask
                // first. uploadTask then holds whichever upload called onStart last.
                OssManager.getInstance().uploadStatic(result.getImage().getCompressPath(),
                        FilePathBuilder.buildFilePath(2), new OssUploadCallback() {
                            @Override
                            public void onStart(OSSAsyncTask task) {
                                uploadTask = task;
                            }

                            @Override
                            public void onFailure(PutObjectRequest request, Throwable e) {
                                Logger.debugAll("uploadFile onFailure getObjectKey=%s error=%s",
                                        request.getObjectKey(), e.toString());
                                if(resultListener != null){
                                    // This branch reports with the constant REQUEST_CODE_CAMERA
                                    // rather than the field, so a later change to requestCode does
                                    // not alter what it reports.
                                    resultListener.onUploadFailed(REQUEST_CODE_CAMERA,path);
                                }
                            }

                            @Override
                            public void onSuccess(String url) {
                                Logger.debugAll("uploadFile onSuccess url=%s", url);
                                if(resultListener != null){
                                    resultListener.onUploadSuccess(REQUEST_CODE_CAMERA,path, url);
                                }
                            }

                            @Override
                            public void onProgress(long currentSize, long totalSize) {
                            }
                        });
                break;
            // Both gallery codes share this branch and folder index 4, the same index used by
            // REQUEST_CODE_ALBUM_CROP.
            case REQUEST_CODE_GALLERY_ALT:
                case REQUEST_CODE_GALLERY_CROP:
                OssManager.getInstance().uploadStatic(result.getImage().getCompressPath(),
                        FilePathBuilder.buildFilePath(4), new OssUploadCallback() {
                            @Override
                            public void onStart(OSSAsyncTask task) {
                                uploadTask = task;
                            }

                            @Override
                            public void onFailure(PutObjectRequest request, Throwable e) {
                                Logger.debugAll("uploadFile onFailure getObjectKey=%s error=%s",
                                        request.getObjectKey(), e.toString());
                                if(resultListener != null){
                                    resultListener.onUploadFailed(requestCode,path);
                                }
                            }

                            @Override
                            public void onSuccess(String url) {
                                Logger.debugAll("uploadFile onSuccess url=%s", url);
                                if(resultListener != null){
                                    resultListener.onUploadSuccess(requestCode,path, url);
                                }
                            }

                            @Override
                            public void onProgress(long currentSize, long totalSize) {
                            }
                        });
                break;
            case REQUEST_CODE_CAMERA_CROP:
                // Cropped camera shots use folder index 7 and, like the other direct branches,
                // report the URL on success.
                OssManager.getInstance().uploadStatic(result.getImage().getCompressPath(),
                        FilePathBuilder.buildFilePath(7), new OssUploadCallback() {
                            @Override
                            public void onStart(OSSAsyncTask task) {
                                uploadTask = task;
                            }

                            @Override
                            public void onFailure(PutObjectRequest request, Throwable e) {
                                Logger.debugAll("uploadFile onFailure getObjectKey=%s error=%s",
                                        request.getObjectKey(), e.toString());
                                if(resultListener != null){
                                    resultListener.onUploadFailed(requestCode,path);
                                }
                            }

                            @Override
                            public void onSuccess(String url) {
                                Logger.debugAll("uploadFile onSuccess url=%s", url);
                                if(resultListener != null){
                                    resultListener.onUploadSuccess(requestCode,path, url);
                                }
                            }

                            @Override
                            public void onProgress(long currentSize, long totalSize) {
                            }
                        });
                break;
            case REQUEST_CODE_COVER:
                OssManager.getInstance().cancelTask(uploadTask);
                OssManager.getInstance().uploadStatic(result.getImage().getCompressPath(),
                        FilePathBuilder.buildFilePath(10), new OssUploadCallback() {
                            @Override
                            public void onStart(OSSAsyncTask task) {
                                uploadTask = task;
                            }

                            @Override
                            public void onFailure(PutObjectRequest request, Throwable e) {
                                Logger.debugAll("uploadFile onFailure getObjectKey=%s error=%s",
                                        request.getObjectKey(), e.toString());
                                if(resultListener != null){
                                    resultListener.onUploadFailed(requestCode,path);
                                }
                            }

                            @Override
                            public void onSuccess(String url) {
                                Logger.debugAll("uploadFile onSuccess url=%s", url);
                                if(resultListener != null){
                                    resultListener.onUploadSuccess(requestCode,path, url);
                                }
                            }

                            @Override
                            public void onProgress(long currentSize, long totalSize) {

                            }
                        });
                break;
            // Codes without a branch, such as REQUEST_CODE_ALBUM_EXTRA, upload nothing and are
            // reported as failed straight away.
            default:
                if(resultListener != null){
                    resultListener.onUploadFailed(requestCode,path);
                }
                break;
        }
    }

    /**
     * Sent as the image type with each avatar update. It stays 2 unless setImageType is called
     * before the upload succeeds.
     */
    int imageType = 2;

    public void setImageType(int imageType){
        this.imageType = imageType;
    }

    private void uploadAvatar(final String path, String imageUrl) {
        // The request goes through addObserver. HttpResponseObserver routes a non-200 code to
        // onFailure and a 200 to onSuccess, where response.success is still checked.
        addObserver(MaiMaiAgent.userAvatarUpdate(WupHelper.getLoginUserId().lUid, imageUrl, imageType)
                .subscribeWith(new HttpResponseObserver<HttpResponse<UpdateMUserInfoRsp>>() {
                    @Override
                    public void onSuccess(HttpResponse<UpdateMUserInfoRsp> t) {
                        handleUpdateResponse(t);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        Logger.debugAll("更新头像失败 e=%s, code=%s", e.getMessage(), e.mErrCode);
                        // A generic failure toast is shown only when showServerMsg returns false.
                        if (!e.showServerMsg()) {
                            ToastUtils.showToast(R.string.failed);
                        }
                        if (resultListener != null) {
                            resultListener.onUploadFailed(requestCode, path);
                        }
                    }

                    void handleUpdateResponse(HttpResponse<UpdateMUserInfoRsp> response) {
                        Logger.debugAll("更新头像成功");
                        // A 200 reply can still carry success == false. That case is reported as a
                        // failure and AppState is left unchanged.
                        if (!response.success) {
                            if (resultListener != null) {
                                resultListener.onUploadFailed(requestCode, path);
                            }
                            return;
                        }
                        // Reads the cached user, sets the new avatar URL and writes the object
                        // back through set, so AppState holds the new avatar before the listener
                        // hears of success.
                        UserInfo userInfo = AppState.userInfo.get();
                        userInfo.sAvatar = imageUrl;
                        AppState.userInfo.set(userInfo);
                        if (resultListener != null) {
                            resultListener.onUploadSuccess(requestCode, path, imageUrl);
                        }
                    }
                }));
    }

    private void addPhotoToAlbum(final String path,final String imageUrl) {
        // The edit request carries a one-item list holding the new photo's URL, plus an empty
        // second list.
        ArrayList<UsrPhoto> items = new ArrayList<>();
        UsrPhoto photo = new UsrPhoto();
        photo.sUrl = imageUrl;
        items.add(photo);
        addObserver(MaiMaiAgent.userPhotoEdit(WupHelper.getLoginUserId().lUid, items, new ArrayList<>())
                .subscribeWith(new HttpResponseObserver<HttpResponse<EditPhotoListRsp>>() {
                    @Override
                    public void onSuccess(HttpResponse<EditPhotoListRsp> t) {
                        handleEditPhotoResponse(t);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        Logger.debugAll("更新相册失败 e=%s, code=%s", e.getMessage(), e.mErrCode);
                        if (resultListener != null) {
                            resultListener.onUploadFailed(requestCode, path);
                        }
                    }

                    void handleEditPhotoResponse(HttpResponse<EditPhotoListRsp> response) {
                        Logger.debugAll("更新相册");
                        // As with the avatar, a 200 reply is checked for success before the
                        // listener is told which way it went.
                        if (!response.success) {
                            if (resultListener != null) {
                                resultListener.onUploadFailed(requestCode, path);
                            }
                        } else {
                            if (resultListener != null) {
                                resultListener.onUploadSuccess(requestCode, path, imageUrl);
                            }
                        }
                    }
                }));
    }

    @Override
    public void takeFail(final TResult result, String msg) {
        Logger.debugAll("takeFail:" + msg);
        if(resultListener != null){
            resultListener.onTakeFailed(requestCode);
        }

    }

    @Override
    public void takeCancel() {
        Logger.debugAll("takeCancel:");
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    public void showTakePhotoDialog(final int requestCode) {
        Logger.debugAll("==showTakePhotoDialog==:%s", requestCode);
        // The item order matters: the click handler treats position 0 as choosing a photo and
        // position 1 as taking one.
        u2bb_2 select = u2bb_2.ʻ(getString(R.string.select_photo));
        u2bb_2 take = u2bb_2.ʻ(getString(R.string.take_photo));
        u2bb_2[] datas = new u2bb_2[]{select, take};
        // Returns while a previous dialog is still visible, so repeated taps cannot stack dialogs;
        // the items built above are then discarded.
        if (dialogFragment != null && dialogFragment.isVisible()) {
            return;
        }
        dialogFragment = DialogFactory.showBottomDialog(getBaseActivity())
                .setItems(datas, new u2bc_2() {
                    @Override
                    public void ʻ(View parent, u2bb_2 dp, int position) {
                        //get picture from album
                        if (position == 0) {
                            // Each choice makes a fresh output Uri, enables compression, and
                            // passes crop options built for the request code. Calling getTakePhoto
                            // also stores requestCode for takeSuccess.
                            Uri fileUri = TakePhotoHelper.newImageUri();
                            TakePhotoHelper.enableCompress(getTakePhoto(requestCode));
                            getTakePhoto(requestCode).onPickFromGalleryWithCrop(fileUri, TakePhotoHelper.buildCropOptions(requestCode));
                            Logger.debugAll("==getTakePhoto==:");
                        } else if (position == 1) {//gallery_take_photo
                            Uri fileUri = TakePhotoHelper.newImageUri();
                            TakePhotoHelper.enableCompress(getTakePhoto(requestCode));
                            getTakePhoto(requestCode).onPickFromCaptureWithCrop(fileUri, TakePhotoHelper.buildCropOptions(requestCode));
                            Logger.debugAll("==getTakePhoto==:");
                        }
                    }
                })
                .setNegative(getString(R.string.cancel), null)
                .show();
    }

    public void setResultListener(PhotoResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels only the task last recorded by onStart; uploadTask is null if no upload ever
        // started.
        if(uploadTask != null){
            uploadTask.cancel();
        }
    }

    /**
     * After a successful pick, onPhotoTaken fires first, followed by onUploadSuccess or
     * onUploadFailed. onTakeFailed is sent in their place when the pick itself fails.
     */
    public interface PhotoResultListener{
        public void onTakeFailed(int requestCode);
        public void onPhotoTaken(int requestCode, String path);
        public void onUploadSuccess(int requestCode, String path,String imageUrl);
        public void onUploadFailed(int requestCode, String path);
    }

}
