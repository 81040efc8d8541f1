/*
 * Stand-in for the LiteAV SDK's audio effects and music player, which run in its native
 * libraries: it keeps the effect settings it is given and plays no sound. A music file starts when
 * it can be read; its position is where it started or was sought to. Durations are read from a
 * WAV (PCM) file's header.
 */
package com.tencent.liteav.audio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TXAudioEffectManagerImpl implements TXAudioEffectManager {
    boolean mEarMonitor;
    int mEarMonitorVolume = 100;
    TXVoiceReverbType mReverbType = TXVoiceReverbType.TXLiveVoiceReverbType_0;
    TXVoiceChangerType mChangerType = TXVoiceChangerType.TXLiveVoiceChangerType_0;
    int mCaptureVolume = 100;
    int mAllMusicVolume = 100;
    final Map<Integer, TXMusicPlayObserver> mObservers = new HashMap<>();
    final Map<Integer, Long> mPositions = new HashMap<>();
    final Set<Integer> mPaused = new HashSet<>();
    final Map<Integer, Integer> mPublishVolumes = new HashMap<>();
    final Map<Integer, Integer> mPlayoutVolumes = new HashMap<>();
    final Map<Integer, Float> mPitches = new HashMap<>();
    final Map<Integer, Float> mSpeedRates = new HashMap<>();

    @Override
    public void enableVoiceEarMonitor(boolean enable) {
        mEarMonitor = enable;
    }

    @Override
    public void setVoiceEarMonitorVolume(int volume) {
        mEarMonitorVolume = volume;
    }

    @Override
    public void setVoiceReverbType(TXVoiceReverbType type) {
        mReverbType = type;
    }

    @Override
    public void setVoiceChangerType(TXVoiceChangerType type) {
        mChangerType = type;
    }

    @Override
    public void setVoiceCaptureVolume(int volume) {
        mCaptureVolume = volume;
    }

    @Override
    public void setMusicObserver(int id, TXMusicPlayObserver observer) {
        if (observer == null) {
            mObservers.remove(id);
        } else {
            mObservers.put(id, observer);
        }
    }

    @Override
    public boolean startPlayMusic(AudioMusicParam param) {
        boolean readable = param.path != null && new File(param.path).canRead();
        if (readable) {
            // The position stays at the start time or at the last seek and never advances, whereas
            // the SDK's advances as music plays. onPlayProgress and onComplete are never sent
            // here.
            mPositions.put(param.id, Math.max(0, param.startTimeMS));
            mPaused.remove(param.id);
        }
        TXMusicPlayObserver observer = mObservers.get(param.id);
        if (observer != null) {
            observer.onStart(param.id, readable ? 0 : -1);
        }
        return readable;
    }

    @Override
    public void stopPlayMusic(int id) {
        mPositions.remove(id);
        mPaused.remove(id);
    }

    @Override
    public void pausePlayMusic(int id) {
        if (mPositions.containsKey(id)) {
            mPaused.add(id);
        }
    }

    @Override
    public void resumePlayMusic(int id) {
        mPaused.remove(id);
    }

    @Override
    public void setAllMusicVolume(int volume) {
        mAllMusicVolume = volume;
    }

    @Override
    public void setMusicPublishVolume(int id, int volume) {
        mPublishVolumes.put(id, volume);
    }

    @Override
    public void setMusicPlayoutVolume(int id, int volume) {
        mPlayoutVolumes.put(id, volume);
    }

    @Override
    public void setMusicPitch(int id, float pitch) {
        mPitches.put(id, pitch);
    }

    @Override
    public void setMusicSpeedRate(int id, float speedRate) {
        mSpeedRates.put(id, speedRate);
    }

    @Override
    public long getMusicCurrentPosInMS(int id) {
        Long position = mPositions.get(id);
        return position == null ? -1 : position;
    }

    /**
     * The length of a WAV (PCM) file: its data chunk's size over the byte rate of its fmt chunk.
     */
    @Override
    public long getMusicDurationInMS(String path) {
        // Only a RIFF/WAVE file whose fmt chunk comes before its data chunk gets a length here;
        // any other file gives -1, where the SDK also reads common compressed music formats.
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] id = new byte[4];
            file.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) {
                return -1;
            }
            file.skipBytes(4);
            file.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) {
                return -1;
            }
            long byteRate = 0;
            while (file.getFilePointer() + 8 <= file.length()) {
                file.readFully(id);
                long size = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    file.skipBytes(8);
                    byteRate = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
                    file.seek(file.getFilePointer() - 12 + size + (size & 1));
                } else if (chunk.equals("data")) {
                    return byteRate == 0 ? -1 : size * 1000 / byteRate;
                } else {
                    file.seek(file.getFilePointer() + size + (size & 1));
                }
            }
            return -1;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public void seekMusicToPosInMS(int id, int pts) {
        if (mPositions.containsKey(id)) {
            mPositions.put(id, (long) pts);
        }
    }
}
