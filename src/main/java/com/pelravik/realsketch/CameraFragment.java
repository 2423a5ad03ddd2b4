package com.pelravik.realsketch;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.TextureView;

import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;

// SKELETON: members only, to be written for real.
public class CameraFragment extends Fragment {

    public interface MyFragmentInterfacer {
        void onShutterClick(Bitmap bitmap);
    }

    public MyFragmentInterfacer fragmentInterfacer;
    public String activityName;
    public TextureView mTexturePreview;
    public TextureView previewView;
    public Slider sliderZoom;
    public float zoomLevel = 1f;
    public HandlerThread mBackgroundThread;
    public boolean cameraPaused, cameraIsRunning;
    public boolean afOn = true, aeOn = true, exposureBright, lightOn;
    public boolean recordingIsStarting, isRecording, recordingPaused;
    public int recordingOrientation, speedFactor = 1;
    public MediaRecorder mMediaRecorder;

    // SKELETON (from the lead): a <fragment> that makes no view loops for ever under Robolectric,
    // so the skeleton makes a plain view until the real CameraFragment lands.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return new View(getContext()); }
    public void closeCamera() { }
    public void stopBackgroundThread() { }
    public void unpause() { }
    public void SetAF() { }
    public void SetAE() { }
    public void SetExposure() { }
    public void SetLight() { }
    public void setCameraVisibility(int visibility) { }
    public void setButtonVisibility(int visibility) { }
    public boolean startRecordingVideo() { return false; }
    public void stopRecordingVideo() { }
}
