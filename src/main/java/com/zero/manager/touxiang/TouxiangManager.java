/*
 * Lets the user pick a gallery image, crop it to a square of the requested size and upload it
 * through the SDK, reporting the outcome as a Lua event. The public uploadImg stores the target
 * directory, file name and crop size in static fields and opens the gallery. onActivityResult then
 * takes two results in turn: the picked image starts the crop, and the crop result starts the
 * upload. The crop writes to the stored directory and name, so those fields must not change until
 * the upload begins.
 */
package com.zero.manager.touxiang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.ssjj.fnsdk.core.SsjjFNListener;
import com.ssjj.fnsdk.core.SsjjFNParams;
import com.ssjj.fnsdk.core.SsjjFNSDK;
import com.sy7.ActivityUtils;
import com.sy7.UnityUtils;
import com.unity3d.player.UnityPlayer;
import com.zero.main.BaseManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class TouxiangManager extends BaseManager
{
    // 拍照和系统相册常量
    private static final int ALBUM_REQUEST_CODE = 678;// 从相册选择一张图片
    private static final int CROP_REQUEST_CODE = 679;// 照片截图结果
    private static final String IMAGE_UNSPECIFIED = "image/*";

    // 拍照/相册 头像
    private static String PhotoSavePath = "";
    private static String PhotoSaveImgName = "";
    /**
     * These default to 100 until uploadImg overwrites them, and they become the crop's outputX and
     * outputY.
     */
    private static int PhotoImgWidth = 100;
    private static int PhotoImgHeight = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The gallery branch does not look at resultCode; it moves on only when an Intent came
        // back with the result.
        if (requestCode == ALBUM_REQUEST_CODE)
        {
            if (data != null)
            {
                startCrop(data.getData());
            }
        }
        else
        {
            try
            {
                // The upload starts only when the crop succeeded and its output file exists at the
                // stored location.
                if (requestCode == CROP_REQUEST_CODE && resultCode == Activity.RESULT_OK)
                {
                    if (new File(PhotoSavePath, PhotoSaveImgName).exists())
                    {
                        uploadImg(PhotoSavePath, PhotoSaveImgName);
                    }
                }
            }
            catch (Exception e)
            {
                ActivityUtils.toast("头像上传失败:" + e.getMessage());
            }
        }
    }

    // 调用系统相册
    public String uploadImg(JSONArray jsonArray) throws JSONException
    {
        // Expects [directory, fileName, width, height]. A missing element throws JSONException,
        // and any fields read before it stay overwritten. "true" is returned as soon as the
        // gallery opens, before any image is chosen.
        PhotoSavePath = jsonArray.getString(0);
        PhotoSaveImgName = jsonArray.getString(1);
        PhotoImgWidth = jsonArray.getInt(2);
        PhotoImgHeight = jsonArray.getInt(3);
        selectSystemImg();
        return "true";
    }

    // 获取图片目录
    public String getSaveImgDir(JSONArray jsonArray) throws JSONException
    {
        return getSaveImgDir();
    }

    private void uploadImg(final String imgPath, final String imgName)
    {
        SsjjFNParams params = new SsjjFNParams();
        // The path is joined by plain concatenation, so the directory must end with a separator,
        // as the value from getSaveImgDir does.
        params.add("imagePath", imgPath + imgName);
        SsjjFNSDK.getInstance().invoke(UnityPlayer.currentActivity, "uploadImage", params, new SsjjFNListener()
        {
            @Override
            public void onCallback(int code, String msg, SsjjFNParams result)
            {
                if (code == 0)
                {
                    String url = result.get("url");
                    // For example, a suffix of abc123 and an image named head.jpg give
                    // head.jpgabc123.jpg as the renamed file.
                    String nameSuffix = nameSuffixFromUrl(url);
                    nameSuffix = nameSuffix + ".jpg";
                    // The uploaded file is renamed in place, in the save directory. The return
                    // value of renameTo is not checked.
                    new File(imgPath + imgName).renameTo(new File(imgPath + imgName + nameSuffix));
                    // The payload has the shape {code,"url","msg"}, and the failure branch sends
                    // the same shape with an empty url.
                    UnityUtils.SendLuaEvent("UploadImgReturnEvent", "{" + code + ",\"" + url + "\",\"" + msg + "\"}");
                }
                else
                {
                    ActivityUtils.toast("上传失败  : " + msg);
                    UnityUtils.SendLuaEvent("UploadImgReturnEvent", "{" + code + ",\"" + "" + "\",\"" + msg + "\"}");
                }
            }
        });
    }

    private String nameSuffixFromUrl(String url)
    {
        // Keeps characters 31 through 54 of the returned URL and drops any slashes in that span,
        // so the URL must be at least 55 characters or substring throws. The result is appended
        // to the local file's name.
        return url.substring(31, 55).replace("/", "");
    }

    // 获取图片目录
    public String getSaveImgDir()
    {
        return UnityPlayer.currentActivity.getExternalCacheDir() + "/UnityImage/";
    }

    /* 调用系统相册 */
    private void selectSystemImg()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        UnityPlayer.currentActivity.startActivityForResult(intent, ALBUM_REQUEST_CODE);
    }

    /**
     * 头像裁剪
     */
    private void startCrop(Uri uri)
    {
        try
        {
            // The crop output is a 1:1 JPEG written to the stored file rather than returned as
            // data, which is why onActivityResult checks for the file on disk.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX,outputY 是剪切的图片的宽高
            intent.putExtra("outputX", PhotoImgWidth);
            intent.putExtra("outputY", PhotoImgHeight);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("output", Uri.fromFile(new File(PhotoSavePath, PhotoSaveImgName)));
            intent.putExtra("return-data", false);
            UnityPlayer.currentActivity.startActivityForResult(intent, CROP_REQUEST_CODE);
        }
        catch (Exception e)
        {
            // If the crop cannot start, for example when no app handles the crop action, only a
            // toast is shown and no Lua event is sent.
            ActivityUtils.toast("照片剪切失败:" + e.getMessage());
        }
    }

}
