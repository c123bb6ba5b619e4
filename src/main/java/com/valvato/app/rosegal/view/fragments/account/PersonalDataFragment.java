/*
 * Shows and edits the signed-in user's profile: a nickname, a three-way gender choice and an
 * avatar picture. initData copies the stored user into fields, and initView fills the widgets from
 * them, so those fields are the baseline that saveProfile compares against. Tapping the avatar
 * offers the gallery or the camera; once permission is granted, the chosen or captured image
 * returns through onActivityResult, is scaled to the avatar size and kept as Base64 in avatarData.
 * Saving checks the nickname and connectivity and sends a request only when something changed; a
 * reply of "1" broadcasts a user-info update and closes the screen. A network-error receiver,
 * registered in initData and removed in onDetach, hides the loading indicator.
 */
package com.valvato.app.rosegal.view.fragments.account;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.account.UserBean;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.ImageUtil;
import com.valvato.app.rosegal.util.UserBusiness;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.app.rosegal.view.widget.imageview.CircleImageView;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.permission.PermissionCallback;
import com.valvato.library.permission.PermissionManager;
import com.valvato.library.permission.PermissionResult;
import com.valvato.library.util.NetworkUtil;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

/**
 * 功能描述：个人资料
 */
public class PersonalDataFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "PersonalDataFragment";

    /** 上传头像尺寸 */
    private int avatarHeight, avatarWidth;
    /** 用户ID 头像 */
    private String userId, avatarUrl;
    /** 昵称 */
    private EditText nicknameEdit;
    /** 性别 */
    private RadioGroup sexGroup;
    /** 头像*/
    private CircleImageView avatar;
    /**
     * gender follows the radio selection, with 0 for privacy, 1 for male and 2 for female, as
     * mapped in initView and SexCheckedListener. originalGender keeps the loaded value so
     * saveProfile can tell whether the choice changed.
     */
    private int gender, originalGender;
    /** 用于修改昵称后退出时检测是否修改过 */
    private String nickname;
    /** 头像显示选项 */
    private DisplayImageOptions displayOptions;
    /** 用户信息的业务逻辑 */
    private UserPresenter userPresenter;
    /** 头像更新数据 */
    private String avatarData = "";

    /**
     * Holds the absolute path of the temp file made by createImageFile. onActivityResult reads it
     * back for camera results on Lollipop and later.
     */
    String photoPath;

    /**
     * 网络异常广播接收器
     * */
    private BroadcastReceiver networkErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again here even though the receiver is registered only for it.
            // On a network error this removes the loading indicator shown by saveProfile, so the
            // screen is not left blocked.
            if (intent.getAction().equals("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")) {
                hideLoading();
            }
        }
    };
    /**
     * The camera launch branch in onClick declares its own local of this name. This field is
     * therefore set only when onActivityResult reads a captured photo back.
     */
    private File photoFile = null;

    @Override
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.personal_data_fragment;
    }

    @Override
    public void initData() {
        // initView reads nickname, gender and avatarUrl, so this setup must run before it.
        super.initData();
        userPresenter = new UserPresenter();
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();
        // The dimensions are truncated to whole pixels. They become the target size when a picked
        // or captured photo is decoded.
        avatarHeight = (int) getResources().getDimension(R.dimen.circle_height);
        avatarWidth = (int) getResources().getDimension(R.dimen.circle_width);
        /** 获取个人资料 */
        UserBean user = userPresenter.getUser();
        nickname = user.getNickName();
        gender = user.getSex();
        // gender is later changed by the radio listener, while this copy stays fixed for the
        // comparison in saveProfile.
        originalGender = gender;
        userId = user.getUserId();
        avatarUrl = user.getAvatar();
        EcommerceTracker.getInstance().trackScreenView(context, getResources().getString(R.string.screen_name_personal_data), null);
        // onDetach unregisters this same receiver instance.
        BroadcastSender.getInstance().resetFilter().addAction("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR").registerReceiver(context, networkErrorReceiver);
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        /** 初始化头像 */
        avatar = (CircleImageView) rootView.findViewById(R.id.avatar_imageview);
        // When the stored avatar URL is null or empty, no image request is made and the layout's
        // own image stays.
        if (avatarUrl != null && !"".equals(avatarUrl)) {
            ImageLoader.getInstance().displayImage(avatarUrl, avatar, displayOptions);
        }
        avatar.setOnClickListener(this);
        /** 初始化昵称 */
        nicknameEdit = (EditText) rootView.findViewById(R.id.nickname_edittext);
        nicknameEdit.setText(nickname);
        Logger.verbose(TAG, "mFirstName:" + nickname + ",mGender:" + gender + ",mUser_id:" + userId + ",mAvatar:" + avatarUrl);
        // The stored code picks a radio button, and any value other than 0, 1 or 2 leaves none
        // checked. The buttons are checked before the change listener is attached below, so this
        // step does not fire SexCheckedListener.
        switch (gender) {
            case 0:
                ((RadioButton) rootView.findViewById(R.id.privacy_radiobutton)).setChecked(true);
                break;
            case 1:
                ((RadioButton) rootView.findViewById(R.id.male_radiobutton)).setChecked(true);
                break;
            case 2:
                ((RadioButton) rootView.findViewById(R.id.female_radiobutton)).setChecked(true);
                break;
        }
        sexGroup = (RadioGroup) rootView.findViewById(R.id.sex_radiogroup);
        sexGroup.setOnCheckedChangeListener(new SexCheckedListener());
        rootView.findViewById(R.id.top_bar_left_layout).setOnClickListener(this);
        rootView.findViewById(R.id.top_bar_left_image_view).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.top_bar_module_name_text_view)).setText(R.string.personal_data);
        ((LinearLayout) rootView.findViewById(R.id.top_bar_right_layout)).setOnClickListener(this);
        Button button = (Button) rootView.findViewById(R.id.top_bar_right_button);
        button.setText(R.string.text_save);
        button.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        hideKeyboard();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the receiver registration made in initData.
        isRegistered = false;
        BroadcastSender.getInstance().unregisterReceiver(context, networkErrorReceiver);
    }

    /**
     * 性别选择器
     * */
    public class SexCheckedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Only the field is updated, and ids other than the three buttons leave it as it was.
            // Nothing is sent until the user presses save.
            switch (checkedId) {
                /*保密*/
                case R.id.privacy_radiobutton:
                    gender = 0;
                    break;
                /*男*/
                case R.id.male_radiobutton:
                    gender = 1;
                    break;
                /*女*/
                case R.id.female_radiobutton:
                    gender = 2;
                    break;
            }
        }
    }

    /**
     * 隐藏输入法
     * */
    private void hideKeyboard () {
        AppUtil.hideKeyboard(context, nicknameEdit);
    }

    @Override
    public boolean isAutoLoad() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Back taps go to closePage, save taps go to saveProfile, and an avatar tap opens the
        // photo source chooser.
        switch (v.getId()) {
            case R.id.top_bar_left_layout:
            case R.id.top_bar_left_image_view:
                closePage();
                break;
            /** 点击“保存” */
            case R.id.top_bar_right_layout:
            case R.id.top_bar_right_button:
                try {
                    // saveProfile declares JSONException. Any exception from it is printed, and
                    // the screen stays open.
                    saveProfile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.avatar_imageview:
                if (getActivity() != null) {
                    // Item 0 is the gallery option and item 1 is the camera option. The switch in
                    // the item listener depends on this order.
                    String [] strings = new String[] {getString(R.string.choose_exit), getString(R.string.take_photo)};
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.choose_upload_photo).setItems(strings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Picking from the gallery needs storage read access. On
                                    // grant, a content picker for any image type starts with
                                    // request code 0, which onActivityResult handles.
                                    PermissionManager.getInstance().requestPermissions(PersonalDataFragment.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            Logger.verbose(TAG, "从图库选择照片");
                                            Intent intent = new Intent();
                                            intent.setType("image/*");
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            startActivityForResult(intent, 0);
                                        }

                                        @Override
                                        public void onDenied(PermissionResult permissionResult, String[] permission) {
                                            Log.i(TAG, "onDenied: Write Storage: " + permission);
                                            // The denial tip is formatted with the first
                                            // permission name in the array passed to the callback.
                                            String tip = String.format(Locale.getDefault(), getString(R.string.message_denied), permission[0]);
                                            Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onNotFound(String[] permission) {
                                            // Shows a dialog whose OK button opens this app's
                                            // system details page, where the permission can be
                                            // granted by hand. Cancel just closes the dialog.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setMessage(getString(R.string.rationale_ask_again));
                                            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    Uri packageURI = Uri.parse("package:" + context.getPackageName());
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                                    context.startActivity(intent);
                                                }
                                            });
                                            builder.setNegativeButton(R.string.dialog_cancel, null);
                                            AlertDialog dialog = builder.create();
                                            dialog.show();
                                        }
                                    });
                                    break;
                                case 1:
                                    Logger.verbose(TAG, "准备拍照");
                                    // Taking a photo asks for both storage write and camera
                                    // permissions. The result comes back with request code 1.
                                    PermissionManager.getInstance().requestPermissions(PersonalDataFragment.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            // On Lollipop and later, the photo goes to a file from
                                            // createImageFile and is handed to the camera app as a
                                            // FileProvider content URI. Older versions pass a
                                            // plain file URI for the app storage path instead.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                // If no installed activity can handle the capture
                                                // intent, nothing is launched.
                                                if (takePhotoIntent.resolveActivity(context.getPackageManager()) != null) {
                                                    // create fileUri
                                                    File photoFile = null;
                                                    try {
                                                        // createImageFile also records photoPath. If it
                                                        // throws, photoFile stays null and the camera is not
                                                        // started.
                                                        photoFile = createImageFile();
                                                    } catch (IOException ex) {
                                                        // Error occurred while creating the File
                                                    }
                                                    // Continue only if the File was successfully created
                                                    if (photoFile != null) {
                                                        //Get a URI representation for the content:
                                                        Uri fileUri = FileProvider.getUriForFile(
                                                                context,
                                                                "com.valvato.app.rosewholesale" + ".fileprovider",
                                                                photoFile);
                                                        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                                fileUri);
                                                        startActivityForResult(takePhotoIntent, 1);
                                                    }
                                                }
                                            } else {
                                                Logger.debug(TAG, "PersonalDataFragment>>>onGranted: ");
                                                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                // onActivityResult reads back this same storage path
                                                // on these versions.
                                                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppUtil.getInstance().getStoragePath(context))));
                                                startActivityForResult(takePhotoIntent, 1);
                                            }
                                        }

                                        @Override
                                        public void onDenied(PermissionResult permissionResult, String[] strings) {
                                            Logger.debug(TAG, "PersonalDataFragment>>>onDenied: " + strings);
                                            String tip = String.format(Locale.getDefault(), getString(R.string.message_denied), strings[0]);
                                            Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onNotFound(String[] strings) {
                                            Logger.debug(TAG, "PersonalDataFragment>>>onShowNeverAsk: " + strings);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setMessage(getString(R.string.rationale_ask_again));
                                            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    Uri packageURI = Uri.parse("package:" + context.getPackageName());
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                                    context.startActivity(intent);
                                                }
                                            });
                                            builder.setNegativeButton(R.string.dialog_cancel, null);
                                            AlertDialog dialog = builder.create();
                                            dialog.show();
                                        }
                                    });
                                    break;
                            }
                        }
                    }).create().show();
                }
                break;
        }
    }

    /**
     * Finishes the hosting activity rather than popping the fragment. Once the fragment is
     * detached, this does nothing.
     */
    private void closePage() {
        /** 关闭当前界面 */
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is "JPEG_", then the yyyyMMdd_HHmmss timestamp in the default locale, then
        // "_". createTempFile appends a random part and ".jpg", so two captures in the same second
        // still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // This returns null when external storage is unavailable. In that case createTempFile
        // falls back to the default temporary directory.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,   /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Remember the path to read the photo back after capture
        photoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The results are logged, then passed to PermissionManager, the same object that took the
        // callbacks in onClick, so it can settle that pending request.
        Logger.verbose(TAG + ">>>>>onRequestPermissionsResult>>requestCode=" + requestCode + ",\n" +
                "permissions=" + Arrays.toString(permissions) + ",\n" +
                "grantResults=" + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults);
    }

    /**
     * 保存个人资料
     **/
    private void saveProfile() throws JSONException {
        // When validation fails, nothing is sent. An empty nickname shows a toast, but being
        // offline fails without any message.
        if (validateInput()) {
            // isUpdate becomes true if the trimmed name differs from the loaded one, if gender
            // differs from originalGender, or if a new avatar was encoded. For example, loading
            // gender 1 and choosing female gives 2, which differs from 1, so a request is sent
            // even with an unchanged name.
            boolean isUpdate = false;
            /** 获取填写的昵称 */
            String newName = nicknameEdit.getText().toString().trim();
            /** 检查昵称是否修改过 */
            if (!newName.equals(nickname)) {
                isUpdate = true;
            }
            /** 检查性别是否修改过 */
            if (originalGender != gender) {
                isUpdate = isUpdate | true;
            }
            /** 检查头像是否修改过 */
            if (avatarData != null && !"".equals(avatarData)) {
                isUpdate = isUpdate | true;
            }
            // With nothing changed, the page closes without a network call.
            if (!isUpdate) {
                closePage();
            } else {
                showLoading();
                // Sends the name, gender and avatar data together. avatarData is still its initial
                // empty string when no new picture was chosen.
                UserBusiness.getInstance().saveSettings(userPresenter.getUserId(), newName, gender, avatarData, new ParsedResponseCallback<String>() {
                            @Override
                            public void dispatchResponse(String tag, String requestUrl, int statusCode, String response) {
                                Logger.verbose(TAG, "succeed,statusCode:" + statusCode);
                                String result = new String(response);
                                // Only a reply body of exactly "1" counts as success. Any other
                                // body hides the loading indicator and keeps the page open with no
                                // message.
                                if ("1".equals(result)) {
                                    hideLoading();
                                    // The update broadcast goes out before this page closes, so
                                    // other screens can refresh the user info.
                                    BroadcastSender.getInstance().sendUpdateUserInfo(context);
                                    closePage();
                                    toastMessenger.showToast(R.string.add_to_favorite_succeed, 0);
                                } else {
                                    hideLoading();
                                }
                            }

                            @Override
                            public void onParsedError(String tag, String requestUrl, int statusCode, String response, String error) {
                                Logger.verbose(TAG, "failed,statusCode:" + statusCode + ",error:" + error);
                                // On a failed request, only the loading indicator is removed and
                                // the edits stay on screen.
                                hideLoading();
                            }
                });
            }
        }
    }

    /** 验证输入 */
    private boolean validateInput() {
        boolean isValidate = false;
        // This local shadows the nickname field. After trim it cannot be null, so the empty check
        // decides; for example, "   " trims to "" and shows the empty-nickname toast.
        String nickname = nicknameEdit.getText().toString().trim();
        if (nickname == null || "".equals(nickname)) {
            toastMessenger.showToast(R.string.tips_nickname_cannot_be_empty, 0);
        } else {
            // A non-empty name is valid only while the network is connected.
            isValidate = NetworkUtil.isNetworkConnected(context);
        }
        return isValidate;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        Logger.verbose(TAG, "requestCode:" + requestCode);
        // Request codes 0 and 1 match the gallery and camera launches in onClick.
        switch (requestCode) {
            /** 从图库选择照片 */
            case 0:
                Logger.verbose(TAG, "从图库选择照片，准备获取照片路径 ");
                try {
                    // Gallery results check only that data is non-null, not resultCode. Decode or
                    // display errors are printed and ignored.
                    if (data != null) {
                        /**用于展示图片路径*/
                        Uri originalUri = data.getData();
                        /** 压缩图片 */
                        Bitmap scaleBitmap = ImageUtil.decodeBitmapFromUri(context, originalUri, avatarWidth, avatarHeight);
                        // The URI was decoded at the avatar's pixel size. showAvatar displays it
                        // and stores its encoded form.
                        showAvatar(scaleBitmap);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            /** 从相机选择照片 */
            case 1:
                Logger.verbose(TAG, "从相机选择照片，准备获取照片路径 ");
                // Only a successful capture is read. The image is expected at the location given
                // as EXTRA_OUTPUT when the camera was launched.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        String path;
                        // The path is chosen by the same version test as the launch branch, so it
                        // points to the file the camera was told to write.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            path = photoPath;
                        } else {
                            path = AppUtil.getInstance().getStoragePath(context);
                        }
                        Logger.verbose(TAG, "setCoverFrmCamera(),mPhotoPath:" + path);
                        photoFile = new File(path);
                        // If the camera wrote nothing, the file is missing and the avatar is left
                        // unchanged.
                        if (photoFile.exists()) {
                            Bitmap scaleBitmap = ImageUtil.decodeBitmapFile(photoFile.getPath(), avatarWidth, avatarHeight);
                            showAvatar(scaleBitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /** 显示用户中心头像 */
    private void showAvatar(Bitmap scaleBitmap) {
        // Setting avatarData to the Base64 form marks the avatar as changed for saveProfile, and
        // that string is what gets uploaded.
        avatar.setImageDrawable(ImageUtil.createDrawable(getResources(), scaleBitmap));
        /** 将压缩的图片(bitmap)转换为 Base64 */
        avatarData = ImageUtil.bitmapToBase64(scaleBitmap);
    }
}
