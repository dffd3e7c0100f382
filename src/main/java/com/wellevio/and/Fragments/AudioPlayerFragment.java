/*
 * Streams one audio URL with a MediaPlayer and drives a play/pause image, a seek bar and a
 * duration label. The URL comes from the arguments bundle that getAudioFragment builds, and
 * onActivityCreated reads it while creating the player and Handler. The first play tap sets the
 * data source and calls prepareAsync. onPrepared then starts playback, sizes the seek bar to the
 * duration and starts a once-a-second updater that reposts itself while the player is playing.
 * Completion resets the player and clears isAudioPrepared, so the next tap prepares again; the
 * same flag decides whether drags on the seek bar are kept.
 */
package com.wellevio.and.Fragments;

import android.app.Fragment;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Utils.Toaster;
import com.wellevio.and.Utils.Utils;

import java.io.IOException;

public class AudioPlayerFragment extends Fragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        SeekBar.OnSeekBarChangeListener, View.OnTouchListener, View.OnClickListener {

    /**
     * One-element holder for the seek bar progress captured when a drag starts; onProgressChanged
     * snaps back to it while no audio is prepared.
     */
    final int originalProgress[] = new int[1];
    private TextView audioName, audioTime;
    private CardView audioCardView;
    private MediaPlayer mp;
    private String url;
    private SeekBar audioSeekBar;
    private ImageView playPauseImg;
    private ProgressBar progressBar;
    private Handler handler;
    private Runnable runnable;
    /**
     * True only between onPrepared and onCompletion, or until a new view recreates the player;
     * onClick uses it to choose between resuming and preparing.
     */
    private boolean isAudioPrepared = false;

    /**
     * Stores the URL under "url", the key onActivityCreated reads back, so the fragment must be
     * created through this method.
     */
    public static AudioPlayerFragment getAudioFragment(String url) {
        AudioPlayerFragment audioPlayerFragment = new AudioPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        audioPlayerFragment.setArguments(bundle);
        return audioPlayerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_player, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        url = getArguments().getString("url");
        // Created once per view; a player left from an earlier view is released first.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            mp.release();
        }
        // The new player has no data source yet, so the first tap must take the prepareAsync path.
        isAudioPrepared = false;
        mp = new MediaPlayer();
        handler = new Handler();
        audioCardView = getView().findViewById(R.id.audioCardView);
        audioName = (TextView) getView().findViewById(R.id.audioName);
        playPauseImg = (ImageView) getView().findViewById(R.id.playPauseImg);
        audioSeekBar = (SeekBar) getView().findViewById(R.id.audioSeekBar);
        audioTime = (TextView) getView().findViewById(R.id.audioTime);
        progressBar = getView().findViewById(R.id.progressBar);

        audioSeekBar.setOnTouchListener(this);
        audioSeekBar.setOnSeekBarChangeListener(this);
        playPauseImg.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once the player is paused, the updater's next run sees it is not playing and switches
        // the image to the play icon, which ends the loop.
        mp.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A non-null handler means onActivityCreated ran, so mp exists and can be released.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            mp.release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // reset returns the player to the idle state, which drops the data source; clearing the
        // flag makes the next tap set it and prepare again.
        mp.reset();
        isAudioPrepared = false;
        playPauseImg.setImageResource(R.drawable.play_icon);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        progressBar.setVisibility(View.GONE);
        audioSeekBar.setVisibility(View.VISIBLE);
        Toaster.shortToast("Loading Audio Fail.");
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        try {
            progressBar.setVisibility(View.GONE);
            audioSeekBar.setVisibility(View.VISIBLE);
            audioTime.setVisibility(View.VISIBLE);

            playPauseImg.setImageResource(R.drawable.pause_icon);
            audioSeekBar.setEnabled(true);
            // getDuration is in milliseconds; the same value becomes the seek bar max, so progress
            // equals playback position, e.g. a 180000 ms track gives max 180000 and 42 s in gives
            // progress 42000.
            String totalAudioTime = Utils.milliSecondsToTimer(mp.getDuration());
            audioTime.setText(totalAudioTime);
            // start must come before startPlayProgressUpdater, because the updater checks
            // isPlaying and would otherwise pause the player and show the play icon at once.
            mp.start();
            audioSeekBar.setProgress(0);
            audioSeekBar.setMax(mp.getDuration());
            startPlayProgressUpdater(playPauseImg, audioSeekBar);
            isAudioPrepared = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // b is true only for user changes; while nothing is prepared, a drag is undone by
        // restoring the progress saved in onStartTrackingTouch.
        if (!isAudioPrepared && b) {
            seekBar.setProgress(originalProgress[0]);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        originalProgress[0] = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        seekChange(view);
        return false;
    }


    /**
     * Moves playback to the bar's current progress, in milliseconds, but only while the player is
     * playing; paused or unprepared audio is left where it is.
     */
    private void seekChange(View view) {
        if (mp.isPlaying()) {
            SeekBar sb = (SeekBar) view;
            mp.seekTo(sb.getProgress());
        }
    }

    /**
     * While playing, replaces any pending runnable with one that, after 1000 ms, copies the
     * current position to the seek bar and calls this method again. Removing the old callback
     * first keeps a resume tap from starting a second loop. When the player is not playing, the
     * loop stops with a pause and the play icon.
     */
    public void startPlayProgressUpdater(final ImageView imageView, final SeekBar audioSeekBar) {
        try {
            if (mp.isPlaying()) {
                handler.removeCallbacks(runnable);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        int currentDuration = mp.getCurrentPosition();

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                audioSeekBar.setProgress(currentDuration);
                            }
                        });
                        startPlayProgressUpdater(imageView, audioSeekBar);
                    }
                };
                // runnable keeps the only pending post, which is the one onDestroy removes.
                handler.postDelayed(runnable, 1000);
            } else {
                mp.pause();
                imageView.setImageResource(R.drawable.play_icon);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Playing: pause, and the updater loop ends on its next run. Prepared but paused: resume
        // and restart the updater. Not prepared: show the spinner, hide the seek bar and prepare
        // asynchronously; onPrepared or onError puts them back.
        if (view.getId() == R.id.playPauseImg) {
            if (mp != null) {
                if (mp.isPlaying()) {
                    mp.pause();
                    playPauseImg.setImageResource(R.drawable.play_icon);
                } else {

                    if (isAudioPrepared) {
                        mp.start();
                        playPauseImg.setImageResource(R.drawable.pause_icon);
                        startPlayProgressUpdater(playPauseImg, audioSeekBar);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        audioSeekBar.setVisibility(View.GONE);
                        try {
                            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mp.setDataSource(url);
                            mp.prepareAsync();
                            mp.setOnPreparedListener(this);
                            mp.setOnCompletionListener(this);
                            mp.setOnErrorListener(this);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
