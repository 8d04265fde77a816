/*
 * Extends the Unity player activity with native services that Unity scripts call: battery level
 * and charging state, notch detection, rotation changes sent to a Unity object, storage-size
 * queries, and saving bitmaps into the shared image collection. Camera or album images go through
 * the system crop screen, and the cropped bitmap returns to Unity as a Base64 JPEG string.
 * Download and unzip work is delegated to a bound DownloadService. initDownload and setHandler
 * stash their arguments and bind when no service is connected, and onServiceConnected replays
 * them. Static fields are filled by onCreate and the battery receiver, so the static getters
 * report real values only after the activity has been created.
 */
package com.zenlelix.RODevelop;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.ishumei.smantifraud.SmAntiFraud;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zenlelix.Download.ConnectionStateMonitor;
import com.zenlelix.Download.DownloadHandlerForCSharp;
import com.zenlelix.Download.UnzipHandlerForCSharp;
import com.zenlelix.Utils.CommonUtil;
import com.zenlelix.Utils.DeviceNotchTools;
import com.zenlelix.XDApkTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class UnitySavePicActivity extends UnityPlayerActivity {    
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	BatteryReceiver batteryReceiver = null;
	private static String TAG = "UnitySavePicActivity";

    /**
     * Set in onCreate; the static save methods resolve their ContentResolver through it, so they
     * depend on an activity having been created.
     */
    static Context mContext;
    static ExternalStorage mStorage;
    static String packageName;
    /**
     * Written by BatteryReceiver on each battery broadcast and read by the static getters; they
     * stay 0 and false until the first broadcast arrives.
     */
    private static int batteryPct;
    private static boolean isBatteryCharge;
	/**
	 * Set on the first window-insets pass, and only on API 28 and later; on older devices it stays
	 * false.
	 */
	static boolean isNotchScreen;

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult.
     */
    public static final int CAMERA = 1;
    public static final int ALBUM = 2;
    public static final int CROP = 3;
    /**
     * Passed to requestPermissions by OpenAlbum; the result reaches permissionCallback instead of
     * reopening the album here.
     */
    public static final int PERMISSIONS_REQUEST_ALBUM = 10;
    private static final String IMAGE_TYPE = "image/*";
    /**
     * Receives every permission result; cleared in onDestroy.
     */
    private IPermissionListener permissionCallback = null;

    /**
     * Arguments held while the service is not yet bound; onServiceConnected replays them and
     * stopService clears them.
     */
    private String downloadDirPath = null;
    private String unzipDirPath = null;
    private int totalDownloadCount;
    private ConnectionStateMonitor netMonitor = null;
    private DownloadHandlerForCSharp downloadhandler = null;
    private UnzipHandlerForCSharp unzipHandler = null;

    private ServiceConnection serviceConnection;
    /**
     * Tracks whether unbindService must be called; only onServiceConnected sets it to true.
     */
    private boolean mBound = false;
    private DownloadService mService;

    private OrientationEventListener mOrientationEventListener;
    /**
     * Last display rotation forwarded to Unity; it starts at 0, so a device that starts at
     * rotation 0 sends nothing until it turns.
     */
    int mDeviceOrientation;

    /**
     * Output Uri given to the camera; kept so the result can fall back to it and so the next
     * OpenCamera can delete the previous entry.
     */
    private Uri cameraUri;

    /**
     * Crop output size in pixels, 128 by 128 by default and overwritten by OpenAlbum; OpenCamera
     * leaves it, so camera crops use the last album size.
     */
    private int _Width = 128;
    private int _Height = 128;
    
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        // Assigned before anything else so the static helpers and Unity calls can reach the
        // activity.
        mContext = this;
        mStorage = new ExternalStorage(this);
        packageName = getPackageName();

		batteryReceiver = new BatteryReceiver();
		// Battery changes are a sticky broadcast, so registering also delivers the current state
		// and fills batteryPct without waiting for a change.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, intentFilter);
        HandleLandscapeChange();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Short-edges mode lets the window draw into the cutout area, which is what makes the
			// notch check meaningful.
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);

			// Insets exist only once the window is attached, so the notch check waits for the
			// first insets dispatch.
			getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					isNotchScreen = DeviceNotchTools.CheckIsNotchScreen(getWindow());
					// Removing the listener makes the check run once; passing the insets on keeps
					// normal inset handling.
					getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
					return v.onApplyWindowInsets(insets);
				}
			});
		}
        // Starts the network monitor that onDestroy later unregisters.
        initDownloadEnv();
	}

    /**
     * The sensor listener fires on every small angle change, so it compares against the display
     * rotation and tells Unity only when that value changes.
     */
    private void HandleLandscapeChange(){
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL){
            @Override
            public void onOrientationChanged(int orientation) {
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                if (mDeviceOrientation == rotation) {
                    return;
                }

                mDeviceOrientation = rotation;
                // Sends the rotation as text, for example "1" after turning from 0 to 1, to the
                // SafeArea object's OnChangeOrientation.
                UnityPlayer.UnitySendMessage("SafeArea", "OnChangeOrientation", "" + rotation);
            }
        };

        if (mOrientationEventListener.canDetectOrientation()) {
            // Switch on the orientation listener only if it will do some work, but it might do nothing on certain devices.
            mOrientationEventListener.enable();
        }
    }

	/**
	 * Turns each battery broadcast into a whole percentage and a charging flag.
	 */
	private class BatteryReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			int current = intent.getExtras().getInt("level", -1);//获得当前电量
			int total = intent.getExtras().getInt("scale", -1);//获得总电量
			// Integer percentage that truncates: level 90 at scale 200 gives 9000 / 200 = 45.
			batteryPct = current * 100 / total;
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// Only the CHARGING status counts, so a plugged-in battery reported as FULL reads as
			// not charging.
			isBatteryCharge = (status == BatteryManager.BATTERY_STATUS_CHARGING);
		}
	}
	
    @Override
    protected void onPause() {
        super.onPause();
    }
	
    @Override
    protected void onResume() {
        super.onResume();
        // When the user returns after every download has finished, the service is released.
        if (mService != null && mService.isAllDownloadDone()) {
            stopService();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        //没有数据返回
        if(data == null && requestCode != CAMERA){
            return;
        }
        if(resultCode == RESULT_OK){
            if(requestCode == CAMERA){
                // With EXTRA_OUTPUT set, the camera writes the photo to cameraUri and may return
                // no Intent.
                Uri uri = data != null && data.getData() != null ? data.getData() : cameraUri;
                if(uri != null){
                    CropImage(uri);
                }
            }
            if(requestCode == ALBUM){
                Uri uri = data.getData();
                if(uri != null){
                    CropImage(uri);
                }
            }
            // The crop was requested with return-data, so the cropped bitmap arrives in the "data"
            // extra and is sent to ImageCrop.ChooseComplete.
            if(requestCode == CROP){
                Bundle extras = data.getExtras();
                if(extras != null){
                    Bitmap bm = extras.getParcelable("data");
                    if(bm != null){
                        UnityPlayer.UnitySendMessage("ImageCrop", "ChooseComplete",getBitmapStrBase64(bm));
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
	
	@Override
	protected void onStop() {
		super.onStop();
	}

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Decodes the file at full size and saves it as "RO-" followed by the current milliseconds and
     * ".jpg".
     */
    public static boolean savePictureFileToDCIM(String path) {
        Bitmap existingBitmap = BitmapFactory.decodeFile(path);
        String name = "RO-"+System.currentTimeMillis()+".jpg";
        return saveImageToDCIM(name, existingBitmap);
    }

    public static boolean saveImageToDCIM(String displayName, Bitmap existingBitmap) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            // From API 29 RELATIVE_PATH places the image under DCIM; older versions get an
            // absolute DATA path in the public Pictures directory.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");

            }
            else {
                String targetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + displayName;
                values.put(MediaStore.Images.Media.DATA, targetPath);
            }
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
            // Creates the MediaStore row first; a null Uri means the provider refused, and the
            // method returns false.
            final Uri uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri == null) {
                return false;
            }

            final OutputStream outputStream = mContext.getContentResolver().openOutputStream(uri);
            if (outputStream == null) {
                Log.e(TAG, "savePicError: " + "not write to outputStream");
                return false;
            }

            try {
                // JPEG at quality 90; the finally block closes the stream even if compress or
                // flush throws.
                existingBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }

        } catch (Exception e) {
            // Any failure, including a missing context or an undecodable file, is logged and
            // reported as false.
            Log.e(TAG,  "savePicError:" + e.getMessage().toString());
            return false;
        }

        return true;
    }

    public static int GetSysBatteryPct(){
        return batteryPct;
    }

    public static boolean GetSysBatteryIsCharge(){
        return isBatteryCharge;
    }

    public static String GetPackageName() { return packageName;}
    public static boolean IsNotchScreen() { return isNotchScreen;}

	/**
	 * Runs on the UI thread, where window attributes are changed; the value sets this window's
	 * brightness in the 0 to 1 range, not the system setting.
	 */
	public void SetCurrentBrightness(final float value){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {

                WindowManager.LayoutParams wb = getWindow().getAttributes();
                wb.screenBrightness = value;
                getWindow().setAttributes(wb);
            }
        });
	}

	public float GetSysScreenBrightness(){
        int sysPct = 100;
        try{
            sysPct = Settings.System.getInt(this.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (Exception ex){

        }
        // Scales the system's 0 to 255 setting to 0 to 1; for example 128 gives about 0.502, and a
        // failed read gives 100 / 255, about 0.392.
        return sysPct / 255.0f;
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(batteryReceiver);
        mOrientationEventListener.disable();
        permissionCallback = null;
        // Releases the service binding and pending download state before the network monitor is
        // unregistered.
        stopService();
        netMonitor.unregist();
    }

	/**
	 * Partition size in bytes: block count times block size of the data partition.
	 */
	public long totalDataMemory() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}
	
	/**
	 * Free blocks include those reserved for the system, so this can exceed availableDataMemory,
	 * which counts only blocks an app may use.
	 */
	public long freeDataMemory() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		return stat.getFreeBlocksLong() * stat.getBlockSizeLong();
	}
	
	public long availableDataMemory() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
	
	/**
	 * Used bytes equal total minus free, so reserved blocks count as unused.
	 */
	public long busyDataMemory() {
		return totalDataMemory() - freeDataMemory();
	}

	/**
	 * Same measures for the partition behind the root (system) directory.
	 */
	public long totalInternalMemory() {
		StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}
	
	public long freeInternalMemory() {
		StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		return stat.getFreeBlocksLong() * stat.getBlockSizeLong();
	}
	
	public long availableInternalMemory() {
		StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
	
	public long busyInternalMemory() {
		return totalInternalMemory() - freeInternalMemory();
	}
	
	/**
	 * Same measures for the primary external storage directory.
	 */
	public long totalExternalMemory() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}
	
	public long freeExternalMemory() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		return stat.getFreeBlocksLong() * stat.getBlockSizeLong();
	}
	
	public long availableExternalMemory() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
	
	public long busyExternalMemory() {
		return totalExternalMemory() - freeExternalMemory();
	}
	
	/**
	 * Only logs the mount state under the "AndroidNative" tag and returns nothing.
	 */
	public void externalStorageState() {
		String extStorageState = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
	        Log.i("AndroidNative", "read and write");
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
	        Log.i("AndroidNative", "read");
	    } else if (Environment.MEDIA_REMOVED.equals(extStorageState)) {
	        Log.i("AndroidNative", "removed");
	    } else if (Environment.MEDIA_UNMOUNTED.equals(extStorageState)) {
	        Log.i("AndroidNative", "unmounted");
	    } else {
	        Log.i("AndroidNative", "no external storage");
	    }
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (permissionCallback != null){
            // 0 equals PERMISSION_GRANTED, so 0 means every permission was granted; otherwise the
            // first denied result is reported, and an empty result array also gives 0.
            int failedCode = 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    failedCode = result;
                    break;
                }
            }
            // Permission names are joined with commas, for example a single name for the album
            // request.
            permissionCallback.onRequestPermissionResult(requestCode, TextUtils.join(",", permissions), failedCode);
        }
    }

    /**
     * Flattens the config map into one array with keys at even indexes and values at odd ones, so
     * {a=1, b=2} becomes [a, 1, b, 2].
     */
    public String[] GetAllKeyValueFromApkToolWriting(){
	    Map<String, String> map = XDApkTool.getMap(this, "config.properties");
        String[] result = new String[map.size() * 2];

        int index = 0;
        Set<String> keys = map.keySet();
        // Pairing relies on keySet and values iterating in the same order over the same map.
        for (String key: keys) {
            if (index >= result.length) {
                break;
            }

            result[index] = key;
            index += 2;
        }

        index = 1;
        Collection<String> values = map.values();
        for (String value: values) {
            if (index >= result.length) {
                break;
            }

            result[index] = value;
            index += 2;
        }

        return result;
    }

    public void OpenCamera(){
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android 7 a file Uri may not leave the app, so the photo goes to a new MediaStore
        // entry there. The last one was only needed for its crop: one temp.jpg stays at a time.
        if (cameraUri != null && ContentResolver.SCHEME_CONTENT.equals(cameraUri.getScheme())) {
            getContentResolver().delete(cameraUri, null, null);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "temp.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Below Android 7 the camera writes to temp.jpg in the external storage root; from 7 on it
        // writes to a new MediaStore entry.
        Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                ? Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"temp.jpg"))
                : getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        cameraUri = uri;
        //指定照片的存储路径/名字(照片的Uri)
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The result is handled by the CAMERA branch of onActivityResult, which then opens the
        // crop screen.
        startActivityForResult(intentCamera,CAMERA);
    }

    /**
     * Stores the crop size, then opens the album only if write storage is already granted; on API
     * 23 and later a missing grant starts a request and returns.
     */
    public void OpenAlbum(int width, int height){
        _Width = width;
        _Height = height;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSIONS_REQUEST_ALBUM);
            }else {
                _OpenAlbum();
            }
        }else{
            int hasWriteStoragePermission = PermissionChecker.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // Before API 23 a missing grant only shows a toast.
                Toast.makeText(this,"没有访问相册权限！",Toast.LENGTH_SHORT).show();
            }else{
                _OpenAlbum();
            }
        }
    }

    private void _OpenAlbum(){
        // Picks one image from the shared image collection; the result is handled by the ALBUM
        // branch.
        Intent intentAlbum = new Intent(Intent.ACTION_PICK,null);
        intentAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_TYPE);
        startActivityForResult(intentAlbum,ALBUM);
    }

    //使用Intent跳转系统提供的裁剪功能
    public void CropImage(Uri uri){
        // Square crop with the stored output size; return-data asks for the bitmap in the result
        // Intent, which the CROP branch reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri,IMAGE_TYPE);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//宽高比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", _Width);//输出的图片大小
        intent.putExtra("outputY", _Height);
        intent.putExtra("return-data", true);
        startActivityForResult(intent,CROP);
    }

    //将Bitmap图片用Base64进行编码，返回字符串
    public String getBitmapStrBase64(Bitmap bm){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        //将Bitmap压缩为字节数组输出流
        bm.compress(Bitmap.CompressFormat.JPEG,100,stream);
        //利用Base64将我们的字节数组输出流转换成String
        byte[] byteArray = stream.toByteArray();
        // JPEG at quality 100; Base64.DEFAULT also inserts line breaks into the string sent to
        // Unity.
        return Base64.encodeToString(byteArray,Base64.DEFAULT);
    }

    public void setPermissionRequestCallback(final IPermissionListener call) {
               this.permissionCallback = call;
    }

    /**
     * Returns true if any heuristic matches; && binds tighter than ||, so the generic brand test
     * needs the device test to match too.
     */
    public static boolean IsEmulator() {
        return Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("sdk_google")
                || Build.PRODUCT.contains("google_sdk")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("sdk_x86")
                || Build.PRODUCT.contains("vbox86p")
                || Build.PRODUCT.contains("emulator")
                || Build.PRODUCT.contains("simulator");
    }


    /**
     * Marks the network type as confirmed, then forwards; the call is dropped if the service is
     * not yet bound.
     */
    public void startDownload(String url, String path, String downloadID, int allSize, int recordSize) {
        ConnectionStateMonitor.setNetTypeUserConfirm();
        if (mService != null) {
            mService.startDownload(url, path, downloadID, allSize, recordSize);
        }
    }

    private void initNetEnv() {
        netMonitor = new ConnectionStateMonitor(this);
        netMonitor.request();
    }

    private void initDownloadEnv() {
        initNetEnv();
        CommonUtil.CreateDownloadNtfChanel(this);
    }

    /**
     * The first call stores the arguments and binds; onServiceConnected applies them, and later
     * calls go straight to the bound service.
     */
    public void initDownload(String downloadDirPath, String unzipDirPath, int totalDownloadCount) {
        if (mService == null) {
            this.downloadDirPath = downloadDirPath;
            this.unzipDirPath = unzipDirPath;
            this.totalDownloadCount = totalDownloadCount;
            startService();
            return;
        }

        if (mService != null) {
            mService.initDownload(downloadDirPath, unzipDirPath, totalDownloadCount);
        }
    }

    /**
     * Dropped without notice if the service is not bound.
     */
    public void startUnzip(String downloadID, int startIndex) {
        if (mService != null) {
            mService.startUnzip(downloadID, startIndex);
        }
    }

    /**
     * Like initDownload, this stashes the handlers until binding; the replay happens only if the
     * download handler is non-null.
     */
    public void setHandler(DownloadHandlerForCSharp downloadhandler, UnzipHandlerForCSharp unzipHandler) {
        if (mService == null) {
            this.downloadhandler = downloadhandler;
            this.unzipHandler = unzipHandler;
            startService();
            return;
        }

        if (mService != null) {
            mService.setDownloadHandler(downloadhandler);
            mService.setUnzipHandler(unzipHandler);
        }
    }

    /**
     * Flags the service to stop, unbinds if bound, and clears every pending value so the next
     * initDownload or setHandler binds afresh.
     */
    private void stopService() {
        Log.d(TAG, "stopService");
        if (mService != null) {
            mService.setStopService(true);
        }

        if (mBound) {
            unbindService(serviceConnection);
            mBound = false;
        }

        mService = null;
        serviceConnection = null;
        downloadDirPath = null;
        unzipDirPath = null;
        totalDownloadCount = 0;
        downloadhandler = null;
        unzipHandler = null;
    }

    private void initService() {
        // Reused until stopService clears it, so repeated binds share one connection.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.d(TAG, "onServiceConnected");
                    DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
                    mService = binder.getService();
                    mBound = true;
                    // Replays arguments that arrived before the service was connected.
                    if (downloadDirPath != null) {
                        mService.initDownload(downloadDirPath, unzipDirPath, totalDownloadCount);
                    }

                    if (downloadhandler != null) {
                        mService.setDownloadHandler(downloadhandler);
                        mService.setUnzipHandler(unzipHandler);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.d(TAG, "onServiceDisconnected");
                    // Called if the service's process dies; the pending fields are not refilled,
                    // so the next init call binds again.
                    mBound = false;
                    mService = null;
                }
            };
        }
    }

    private void startService() {
        initService();
        Intent intent = new Intent(this, DownloadService.class);
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected arrives later, so
        // mService stays null right after this returns.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean isNtfEnable() {
        return CommonUtil.isNotificationEnabled(this);
    }

    public void goToNtfSettingView() {
        CommonUtil.gotoSet(this);
    }

    public void startRecognizerHandler() {
    }

    public void stopRecognizerHandler() {
    }

    public void initSmsdk(String strNewUrl,
                          String organization,
                          String captchaId,
                          String publicKey,
                          String ainfoKey) {
        // Initializes the SDK only in the main process, where the process name equals the package
        // name.
        if (!getPackageName().equals(CommonUtil.getCurProcessName(this))) {
            return;
        }

        SmAntiFraud.SmOption smOption = new SmAntiFraud.SmOption();
        smOption.setUrl(strNewUrl);
        smOption.setOrganization(organization);
        smOption.setAppId(captchaId);
        smOption.setPublicKey(publicKey);
        smOption.setAinfoKey(ainfoKey);
        // Cloud configuration is turned off; the SDK uses only the options set here.
        smOption.setCloudConf(false);
        SmAntiFraud.create(this, smOption);
    }

    public String GetSmDeviceID() {
        return SmAntiFraud.getDeviceId();
    }

    public void InitSpeechRecognizer(String fileName) {
    }
}
