/*
 * Records the device screen to a video file through Android's MediaProjection, with all state held
 * in static fields so that every instance and static call shares one manager, projection, virtual
 * display and recorder. A constructor that takes a Context stores it and gets the
 * MediaProjectionManager. The caller then launches GetScreenCaptureIntent, passes the activity
 * result to InitMediaProjection, and calls StartRecording. StartRecording builds and prepares a
 * MediaRecorder, then points a virtual display at the recorder's input surface so that screen
 * frames flow into the encoder. StopRecording tears the recorder down, and ReleaseMediaProjection
 * ends the projection, which must be initialised again before the next recording.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;

public class UtilMediaProjection {

    /**
     * Created by the first constructor call that finds it null and reused by every later instance;
     * GetScreenCaptureIntent and InitMediaProjection dereference it directly.
     */
    private static MediaProjectionManager mediaProjectionManager;

    private static MediaProjection      mediaProjection;

    private static VirtualDisplay       virtualDisplay;
    private static MediaRecorder        mediaRecorder;

    /**
     * Set by the Context constructors; StartRecording reads the screen density from it on every
     * call.
     */
    private static Context mContext;

    private static CamcorderProfile     mCamcorderProfile;

    /**
     * Becomes true only after mediaRecorder.start() returns without throwing; it is cleared by the
     * constructors and by a StopRecording call that completes without an exception.
     */
    private static boolean isRecording;

    private static String mVideoFilePath;


    public UtilMediaProjection() {
        if (mediaProjectionManager == null)
            mediaProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        isRecording = false;
    }

    public UtilMediaProjection(Context context) {
        try {
            mContext = context;
            isRecording = false;
            if (mediaProjectionManager == null)
                mediaProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UtilMediaProjection(Context context, String videoFilePath) {
        try {
            mContext = context;
            mVideoFilePath = videoFilePath;
            isRecording = false;
            if (mediaProjectionManager == null)
                mediaProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not wrapped in try/catch, so a NullPointerException reaches the caller if no Context
     * constructor has run yet.
     */
    public static Intent GetScreenCaptureIntent() {
        return mediaProjectionManager.createScreenCaptureIntent();
    }

    /**
     * Returns false if anything throws: for example, getMediaProjection returning null makes
     * registerCallback throw, so mediaProjection stays null and the method returns false.
     */
    public static boolean InitMediaProjection(int resultCode, Intent data) {
        boolean rc = true;
        try {
            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
            mediaProjection.registerCallback(new MediaProjection.Callback() {
                                                 @Override
                                                 public void onStop() {
                                                     if (isRecording) {}
                                                 }
                                             }, null
            );
        } catch (Exception e) {
            rc = false;
            e.printStackTrace();
        }
        return rc;
    }

    /**
     * The order matters: the recorder must be prepared before getSurface() gives a usable input
     * surface, and the virtual display must feed that surface before start(). Any exception is
     * printed and swallowed, leaving isRecording unchanged.
     */
    public static void StartRecording(final String videoFilePath) {
        try {
            mVideoFilePath = videoFilePath;
            initMediaRecorder();
            AppShared.ScreenDensity = mContext.getResources().getDisplayMetrics().densityDpi;
            // Only one virtual display is kept, so a display left over from an earlier session is
            // released before a new one replaces it.
            if (virtualDisplay != null)
                virtualDisplay.release();
            // Flags 0 and no callback or handler; the display mirrors the screen at AppShared's
            // width, height and density straight into the recorder.
            virtualDisplay = mediaProjection.createVirtualDisplay("DashboardCam",
                    AppShared.DisplayWidth, AppShared.DisplayHeight, AppShared.ScreenDensity,
                    0, mediaRecorder.getSurface(), null, null);

            mediaRecorder.start();
            isRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing false keeps the virtual display object alive, and the next StartRecording releases
     * it before creating a new one.
     */
    public static void StopRecording(boolean releaseDisplay) {
        try {
            releaseMediaRecorder();
            if (releaseDisplay)
                virtualDisplay.release();
            isRecording = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ReleaseMediaProjection() {
        try {
            if (mediaProjection != null)
                mediaProjection.stop();
            mediaProjection = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean IsRecording() {
        return isRecording;
    }

    /**
     * Builds a new recorder on every call. MediaRecorder needs its sources set before the output
     * format, and the format set before the encoders and sizes, so the audio source is chosen here
     * before the format-setting code runs.
     */
    private static void initMediaRecorder() {
        try {
            AppShared.gVideoFilePath = mVideoFilePath;
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }

            mediaRecorder = new MediaRecorder();
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            // Each quality level tries three profiles in order, and a later one is tried only if
            // the earlier get returned null: 1 means HIGH, 1080P, 720P; 2 means 480P, QCIF, QVGA;
            // any other value means LOW, QCIF, QVGA.
            if (AppShared.ScreenCastQuality == 1) {
                mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                if (mCamcorderProfile == null)
                    mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
                if (mCamcorderProfile == null)
                    mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            } else if (AppShared.ScreenCastQuality == 2) {
                mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                if (mCamcorderProfile == null)
                    mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QCIF);
                if (mCamcorderProfile == null)
                    mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
            } else {
                mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                if (mCamcorderProfile == null)
                    mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QCIF);
                if (mCamcorderProfile == null)
                    mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
            }

            if (mCamcorderProfile != null) {
                if (AppShared.RecordSound)
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

                // The profile supplies the frame rate, bitrates and codecs, but the frame size
                // comes from the display, so the encoded video matches the virtual display.
                SetMediaRecorderProfile(mCamcorderProfile, AppShared.DisplayWidth, AppShared.DisplayHeight);

            } else {
                if (AppShared.RecordSound)
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                // 2 * 1024 * 1000 = 2,048,000 bit/s for video at 30 fps; the audio is mono, 8 kHz,
                // AMR-NB at 12,200 bit/s.
                mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1000);
                mediaRecorder.setVideoSize(AppShared.DisplayWidth, AppShared.DisplayHeight);
                mediaRecorder.setVideoFrameRate(30);

                if (AppShared.RecordSound) {
                    mediaRecorder.setAudioChannels(1);
                    mediaRecorder.setAudioSamplingRate(8000);
                    mediaRecorder.setAudioEncodingBitRate(12200);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                }
            }

            ParcelFileDescriptor parcelFileDescriptor = null;
            // In user-folder mode the output is a document Uri opened for writing through the
            // content resolver; otherwise it is a plain file path.
            if (Util.isUserFolderMode())
            {
                parcelFileDescriptor =
                        AppShared.gActivity.getContentResolver().openFileDescriptor(AppShared.gCurrentDocumentFile.getUri(), "w");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                mediaRecorder.setOutputFile(fileDescriptor);
            }
            else
                mediaRecorder.setOutputFile(AppShared.gVideoFilePath);

            // The finally block closes the descriptor once prepare() has run, whether prepare()
            // succeeded or threw.
            try {
                mediaRecorder.prepare();
            } finally {
                if (parcelFileDescriptor != null)
                    parcelFileDescriptor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MediaRecorder.stop() throws a RuntimeException when no valid data was recorded; the finally
     * block still resets, releases and nulls the recorder so that initMediaRecorder starts from
     * scratch.
     */
    private static void releaseMediaRecorder() {
        try {
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } catch (Exception e) {
                    // ignored; the recorder is reset and released below
                } finally {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the recorder's video source and any audio source to be set already; the output
     * format is set first because the size, rate, bitrate and encoder setters must follow it.
     */
    public static void SetMediaRecorderProfile(CamcorderProfile camcorderProfile, int width, int height) {
        try {
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);

            if (AppShared.RecordSound) {
                mediaRecorder.setAudioChannels(camcorderProfile.audioChannels);
                mediaRecorder.setAudioSamplingRate(camcorderProfile.audioSampleRate);
                mediaRecorder.setAudioEncodingBitRate(camcorderProfile.audioBitRate);
                mediaRecorder.setAudioEncoder(camcorderProfile.audioCodec);
            }
            mediaRecorder.setVideoEncoder(camcorderProfile.videoCodec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
