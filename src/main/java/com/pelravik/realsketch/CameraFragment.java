package com.pelravik.realsketch;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * The back camera's preview under every camera tool, with a zoom slider, the grid laid over it
 * and a shutter that hands the frame to the host screen; it also records the camera for the
 * tracing and text screens. The camera2 calls run on a background thread.
 */
public class CameraFragment extends Fragment {

    /**
     * Host screens implement this to receive the shutter's bitmap. onAttach sets
     * fragmentInterfacer only when the host does, and leaves it null otherwise.
     */
    public interface MyFragmentInterfacer {
        void onShutterClick(Bitmap bitmap);
    }

    public MyFragmentInterfacer fragmentInterfacer;
    public String activityName;
    public TextureView mTexturePreview;
    /**
     * This is the same TextureView as mTexturePreview.
     */
    public TextureView previewView;
    public Slider sliderZoom;
    /**
     * A value of 1 shows the whole sensor. The value outlives the view, so onCreateView sets the
     * slider back from it.
     */
    public float zoomLevel = 1f;
    public HandlerThread mBackgroundThread;
    /**
     * cameraPaused means the host closed the camera itself: onResume and a new surface leave it
     * closed until unpause(). cameraIsRunning is true only from a configured session until
     * closeCamera().
     */
    public boolean cameraPaused, cameraIsRunning;
    public boolean afOn = true, aeOn = true, exposureBright, lightOn;
    public boolean recordingIsStarting, isRecording, recordingPaused;
    /**
     * A speedFactor of 1 records in real time.
     */
    public int recordingOrientation, speedFactor = 1;
    /**
     * Set only from startRecordingVideo until stopRecordingVideo. When it is set, sessionCallback
     * starts it.
     */
    public MediaRecorder mMediaRecorder;

    private ImageView buttonShutter;
    private int buttonVisibility = View.VISIBLE;
    private Handler mBackgroundHandler;
    private CameraCharacteristics mCharacteristics;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private CaptureRequest.Builder mPreviewRequestBuilder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MyFragmentInterfacer) {
            fragmentInterfacer = (MyFragmentInterfacer) context;
        }
        activityName = context.getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_camera, container, false);
        mTexturePreview = view.findViewById(R.id.texturePreview);
        previewView = mTexturePreview;
        sliderZoom = view.findViewById(R.id.sliderZoom);
        buttonShutter = view.findViewById(R.id.buttonShutter);
        // A screen that detaches and attaches this fragment gets a new view as it left the old one
        buttonShutter.setVisibility(buttonVisibility);
        sliderZoom.setValue(zoomLevel);

        // Over the preview, under the buttons
        view.addView(new PixelGridView(requireActivity()), 1);

        buttonShutter.setOnClickListener(new ClickListener(4, this));

        // Before a session exists, updatePreview does nothing and the value waits in zoomLevel.
        sliderZoom.addOnChangeListener((slider, value, fromUser) -> {
            zoomLevel = value;
            updatePreview();
        });

        mTexturePreview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Opening waits for the surface, because createCameraPreviewSession needs its
                // SurfaceTexture.
                setPreviewTransform(width, height);
                if (!cameraPaused) {
                    openCamera();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                setPreviewTransform(width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        return view;
    }

    /**
     * The frames come upright for the phone's natural (portrait) orientation: turns them against
     * the display's rotation about the view's centre and stretches them back over the whole view,
     * as they fill it at rotation 0. The shutter applies the same transform to its still.
     */
    private void setPreviewTransform(int width, int height) {
        int rotation = requireActivity().getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        // The rotation constants run 0 to 3, so ROTATION_90 turns the frame by -90 degrees about
        // the centre.
        matrix.postRotate(-90 * rotation, width / 2f, height / 2f);
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            // After a quarter turn the frame's width lies along the view's height. For example, a
            // 2000x1000 view is scaled by 2 across and 0.5 down so the frame fills it again.
            matrix.postScale((float) width / height, (float) height / width, width / 2f, height / 2f);
        }
        mTexturePreview.setTransform(matrix);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A camera paused by its screen stays closed until unpause()
        if (!cameraPaused) {
            startBackgroundThread();
            // If the surface isn't ready yet, onSurfaceTextureAvailable opens the camera instead.
            if (mTexturePreview.isAvailable()) {
                openCamera();
            }
        }
    }

    @Override
    public void onPause() {
        // A null thread means the host already closed the camera and stopped the thread, and
        // stopBackgroundThread would throw on it. The camera closes before its callback thread
        // stops.
        if (mBackgroundThread != null) {
            closeCamera();
            stopBackgroundThread();
        }
        super.onPause();
    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    public void stopBackgroundThread() {
        // quitSafely lets the messages already queued run. join then blocks the calling thread
        // until the thread has ended.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // onPause reads the null to mean there is nothing left to stop.
        mBackgroundThread = null;
        mBackgroundHandler = null;
    }

    /**
     * Opens the back camera; its callbacks come on the background thread. Without the permission
     * or a back camera nothing opens and cameraIsRunning stays false.
     */
    private void openCamera() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        CameraManager manager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                // Only the first back camera in the list is opened; the return ends the search.
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                    mCharacteristics = characteristics;
                    // The callbacks arrive on mBackgroundHandler's thread, so the session is
                    // created there too.
                    manager.openCamera(id, new CameraDevice.StateCallback() {
                        @Override
                        public void onOpened(CameraDevice camera) {
                            mCameraDevice = camera;
                            createCameraPreviewSession();
                        }

                        @Override
                        public void onDisconnected(CameraDevice camera) {
                            // Nothing reopens the device here. It stays closed until the next
                            // onResume, unpause or surface.
                            closeCamera();
                        }

                        @Override
                        public void onError(CameraDevice camera, int error) {
                            closeCamera();
                        }
                    }, mBackgroundHandler);
                    return;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void closeCamera() {
        // Clearing both fields makes a second call do nothing more.
        cameraIsRunning = false;
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }

    /**
     * Brings back a camera that its screen paused (closeCamera and stopBackgroundThread).
     */
    public void unpause() {
        // Does nothing unless the camera was paused, so a repeated call never starts a second
        // thread.
        if (cameraPaused) {
            cameraPaused = false;
            startBackgroundThread();
            openCamera();
        }
    }

    // 1080p: an output size that back cameras offer for previews and recordings alike
    private void createCameraPreviewSession() {
        try {
            SurfaceTexture texture = mTexturePreview.getSurfaceTexture();
            // This is the size the camera writes into the texture. setPreviewTransform maps the
            // frames onto the view.
            texture.setDefaultBufferSize(1920, 1080);
            Surface surface = new Surface(texture);
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(surface);
            // Creating a session closes any earlier one. The result comes to sessionCallback on
            // the background thread.
            mCameraDevice.createCaptureSession(Arrays.asList(surface), sessionCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    // The preview's session and the recording's: the latter starts mMediaRecorder once it runs
    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            mCaptureSession = session;
            // Flags and zoom set while there was no session are applied here.
            updatePreview();
            cameraIsRunning = true;
            // The recorder starts only once frames can reach its surface.
            if (mMediaRecorder != null) {
                mMediaRecorder.start();
                isRecording = true;
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
        }
    };

    /**
     * Puts the flags and the zoom into the repeating request. Before the camera runs there is
     * no session: the flags wait for it.
     */
    private void updatePreview() {
        if (mCaptureSession == null) {
            return;
        }
        // Continuous auto focus, or the focus held where it is (auto mode, never triggered)
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, afOn ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CaptureRequest.CONTROL_AF_MODE_AUTO);
        // With aeOn false, the exposure is held where it is.
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, !aeOn);
        // Brighter: half way up the camera's compensation range
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureBright ? mCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper() / 2 : 0);
        mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, lightOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        // Zoom crops the middle 1/zoomLevel of the sensor
        Rect sensor = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // For example, zoomLevel 2 on a 4000x3000 array crops 1000 and 750 from each side, leaving
        // the middle 2000x1500.
        int cropX = (int) (sensor.width() * (1 - 1 / zoomLevel) / 2);
        int cropY = (int) (sensor.height() * (1 - 1 / zoomLevel) / 2);
        mPreviewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(cropX, cropY, sensor.width() - cropX, sensor.height() - cropY));
        try {
            // The new request replaces the old one, so every call re-sends all the flags from the
            // builder.
            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * These setters reapply every flag. The caller changes the field first.
     */
    public void SetAF() {
        updatePreview();
    }

    public void SetAE() {
        updatePreview();
    }

    public void SetExposure() {
        updatePreview();
    }

    public void SetLight() {
        updatePreview();
    }

    public void setCameraVisibility(int visibility) {
        mTexturePreview.setVisibility(visibility);
    }

    public void setButtonVisibility(int visibility) {
        // Stored so that onCreateView gives a new view the same visibility.
        buttonVisibility = visibility;
        buttonShutter.setVisibility(visibility);
    }

    /**
     * Records the camera into the app's Movies folder at speedFactor times normal speed, turned
     * by recordingOrientation. Returns false when the recorder or the camera can't start it.
     */
    public boolean startRecordingVideo() {
        // MediaRecorder wants this order: source, then format, then output and encoder settings,
        // then prepare. It throws otherwise.
        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // The app's own external folder, which needs no storage permission.
            File movies = requireContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            mMediaRecorder.setOutputFile(new File(movies, "RealSketch_" + System.currentTimeMillis() + ".mp4").getPath());
            // 10 Mbit/s.
            mMediaRecorder.setVideoEncodingBitRate(10000000);
            mMediaRecorder.setVideoFrameRate(30);
            // Time lapse: a frame is taken every speedFactor/30 s and played at 30 a second
            mMediaRecorder.setCaptureRate(30.0 / speedFactor);
            mMediaRecorder.setVideoSize(1920, 1080);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // The recorder takes right angles only: a diagonal text's turn goes to the nearest one
            mMediaRecorder.setOrientationHint(Math.round(recordingOrientation / 90f) * 90 % 360);
            mMediaRecorder.prepare();

            Surface previewSurface = new Surface(mTexturePreview.getSurfaceTexture());
            Surface recorderSurface = mMediaRecorder.getSurface();
            // The preview surface stays a target, so the screen keeps showing frames while
            // recording.
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            mPreviewRequestBuilder.addTarget(previewSurface);
            mPreviewRequestBuilder.addTarget(recorderSurface);
            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface, recorderSurface), sessionCallback, mBackgroundHandler);
        } catch (IOException | CameraAccessException e) {
            // Nulling the recorder keeps sessionCallback from starting it.
            mMediaRecorder.release();
            mMediaRecorder = null;
            return false;
        }
        // Stopping is refused until the recorder has had time to start
        recordingIsStarting = true;
        new ColorActivity$3(this, 2000, 1).start();
        return true;
    }

    public void stopRecordingVideo() {
        // MediaRecorder.stop() throws a RuntimeException if no data has been recorded yet.
        isRecording = false;
        recordingPaused = false;
        mMediaRecorder.stop();
        mMediaRecorder.release();
        mMediaRecorder = null;
        // This goes back to a preview-only request. sessionCallback reapplies the flags and zoom.
        createCameraPreviewSession();
    }
}
