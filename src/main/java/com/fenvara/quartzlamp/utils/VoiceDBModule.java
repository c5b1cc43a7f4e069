/*
 * Turns microphone loudness into light colour commands. openVoiceDB posts START_RECORD to a
 * Handler, and handling it creates the recording file, starts a MediaRecorder and launches a
 * thread. Every 200 ms that thread reads the peak amplitude, converts it to decibels and smooths
 * it through Calculator's shared fields. When the level is high enough and has moved far enough
 * since the last send, the thread derives a colour and writes it through MyApplication.
 * closeVoiceDB stops that thread, releases the recorder and deletes the file, and the flags are
 * shared between the caller's thread and the polling thread.
 */
package com.fenvara.quartzlamp.utils;

import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvara.quartzlamp.application.MyApplication;

import java.io.File;
import java.io.IOException;

public class VoiceDBModule {
    // 开始录音
    private static final int START_RECORD = 0;  
    private MediaRecorder mMediaRecorder;
    private Thread mThread;
    private MyHandle mHandle = null;
    private File mFileRec;
    public boolean isRecording = false;
    private float volume;
    private boolean isListener = false;
    /**
     * Volatile because the polling thread reads it in its loop condition while closeVoiceDB clears
     * it from another thread.
     */
    private volatile boolean isThreading = true;

    public boolean isRGB = true;

    private static VoiceDBModule voiceDBModule;

    public static VoiceDBModule getInstance(){
        if(voiceDBModule == null){
            voiceDBModule = new VoiceDBModule();
        }
        return voiceDBModule;
    }

    public void openVoiceDB(){
        Log.e("开始录音", "开始录音1");
        // The Handler is built with the no-argument constructor on the first open, so it binds to
        // the calling thread's Looper. START_RECORD is handled, and the recorder started, on that
        // thread.
        if (mHandle == null) {
            mHandle = new MyHandle();
        }
        if(isRecording){
            return;
        }else {
            Log.e("开始录音", "开始录音2");
            isListener = true;
            isRecording = true;
            isThreading = true;

            Message msg = new Message();
            msg.what = START_RECORD;
            mHandle.sendMessage(msg);
        }
    }

    public void closeVoiceDB(){
        Log.e("结束录音", "结束录音");
        // Clearing isThreading and interrupting the poll thread's sleep ends the polling loop;
        // close waits for it before the recorder is released. A start not yet handled is dropped.
        if(isRecording){
            isListener = false;
            isThreading = false;
            isRecording = false;
            mHandle.removeMessages(START_RECORD);
            if (mThread != null) {
                mThread.interrupt();
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            if (mFileRec != null) {
                mFileRec.delete();
            }
            Calculator.dbstart = 0;
        }
    }
    class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == START_RECORD) {
                beginstart();
                if (mFileRec != null) {
                    Log.e("创建文件失败3", "文件失败2");
                    startRecord(mFileRec);
                } else {

                    Log.e("创建文件失败", "文件失败");

                }
            }
            super.handleMessage(msg);
        }
    }

    private void beginstart(){
        isListener = true;
        mFileRec = FileUtil.createFile("test.amr");
    }
    /**
     * start record sound
     */
    private void startRecord(final File mFileRec) {
        try {
            mMediaRecorder = new MediaRecorder();
            // 录音获取麦克
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);// 输出格式
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mFileRec.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isRecording = true;
        } catch (IOException | RuntimeException e) {
            // A busy microphone fails here; nothing is polled until close and a new open.
            e.printStackTrace();
            return;
        }

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass sleeps 200 ms, so readings arrive about five times a second. Once
                // isThreading is false, the loop ends at the next check.
                while (isThreading) {
                    try {
                        if (isListener == true) {
                            volume = mMediaRecorder.getMaxAmplitude(); //  获取振幅
                            // Zero is excluded because log10(0) is negative infinity. For example,
                            // an amplitude of 1000 gives 20 × 3 = 60 dB before smoothing.
                            if (volume > 0 && volume < 1000000) {
                                Calculator.setDbCount((float)Math.log10(volume) * 20);
                                Log.e("分贝信息",""+Calculator.dbstart);
                                // A colour is sent only when the smoothed level exceeds 120 minus
                                // MyApplication.sensitivity and differs by more than 10 from the
                                // level at the previous send. For example, with sensitivity 60 the
                                // threshold is 60, and after a send at 65 the next send needs a
                                // level above 75.
                                if(Calculator.dblast > 120-MyApplication.sensitivity  && Math.abs(lastVolume - Calculator.dblast)> 10){
                                    lastVolume = Calculator.dblast;
                                    // The palette index is the raw amplitude modulo 140; for
                                    // example, amplitude 1000 picks entry 1000 % 140 = 20.
                                    convertArgbToRgb(ColorUtils.argb((volume-30)*0.02f,Color.red(ColorUtils.COLOR_LIST_140[(int)volume%140]),Color.green(ColorUtils.COLOR_LIST_140[(int)volume%140]),Color.blue(ColorUtils.COLOR_LIST_140[(int)volume%140])));
                                    isLight = true;
                                }else {
                                    if(isLight){
                                        isLight = false;
                                    }
                                }
                            }
                        }
                        
                        Log.v("activity", "db = " + Calculator.dbstart);
                        
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        isListener = false;
                    }
                }
            }
        });
        mThread.start();
    }
    private float lastVolume = 0;
    private boolean isLight = true;
    /**
     * Takes R, G and B from bits 16–23, 8–15 and 0–7 and drops the alpha byte. If any channel is
     * 0, nothing is written.
     */
    public void convertArgbToRgb(int color){
        byte[] rgb = new byte[3];
        rgb[0] = (byte)((color&0xff0000)>>16);
        rgb[1] = (byte)((color&0xff00)>>8);
        rgb[2] = (byte)((color&0xff));
        Log.e("R",rgb[0]+"");
        Log.e("G",rgb[1]+"");
        Log.e("B",rgb[2]+"");
        if(rgb[0] == 0 || rgb[1] == 0 || rgb[2] == 0){
        	return;
        }
        changColorRGB(rgb[0],rgb[1],rgb[2]);
    }

    /**
     * 改变灯的颜色
     * @param r
     * @param g
     * @param b
     */

    private void changColorRGB(int r, int g, int b) {
        if (isRGB) {
            MyApplication.getInstance().write(new byte[]{0x7e, 0x07, 0x05, 0x03, (byte) r, (byte) g, (byte) b, 0x00, (byte) 0xef});
        }else {
            // Masking with 0xFF turns channels above 127, which are held as negative bytes, back
            // into 128–255 before conversion.
            float[] hsv = RgbToHsv.rgbToHsv(r & 0xFF, g & 0xFF, b & 0xFF);
            int h_r = (int)hsv[0];
            // Saturation is scaled to 0–1000. Hue and scaled saturation are each sent as a
            // quotient and remainder by 255, so hue 300 becomes 1 and 45, and saturation 0.5
            // becomes 500, sent as 1 and 245.
            int s_r = (int)(hsv[1]*1000);
            MyApplication.getInstance().write(new byte[]{(byte)0xbc,0x09,0x06,(byte)(h_r/255),(byte)(h_r%255),(byte)(s_r/255),(byte)(s_r%255),0x00,0x00,0x55});
        }
    }
}
