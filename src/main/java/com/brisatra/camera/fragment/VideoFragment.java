/*
 * Plays one gallery video in a pager page: playback starts when the page becomes visible to the
 * user and pauses when it is hidden. newInstance puts the video id and file path into the
 * arguments. onCreateView builds the VideoView from the path and wires a tap overlay that toggles
 * play and pause, showing the play icon whenever playback is paused or finished.
 * setUserVisibleHint can run before the view exists, so it sets startPlayingWhenReady for
 * onCreateView to consume. onDestroyView clears videoView so later visibility calls take that
 * deferred path.
 */
package com.brisatra.camera.fragment;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brisatra.camera.R;

public class VideoFragment extends Fragment {
    private static final String VIDEO_PATH = "VIDEO_PATH";
    private static final String VIDEO_ID = "VIDEO_ID";

    VideoView videoView;
    MediaController mediaController;
    ImageView playButton;
    /**
     * Set when the page became visible before its VideoView existed. onCreateView starts playback
     * and clears it, and hiding the page clears it too.
     */
    boolean startPlayingWhenReady = false;

    public VideoFragment() {

    }

    public static VideoFragment newInstance(long videoId, String videoPath) {
        VideoFragment fragment = new VideoFragment();

        Bundle args = new Bundle();
        args.putLong(VIDEO_ID, videoId);
        args.putString(VIDEO_PATH, videoPath);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.d("AstroCam","IS VISIBLE " + isVisibleToUser + ":" + getArguments().getLong(VIDEO_ID) );


        if (isVisibleToUser) {
            if(videoView == null) {
                Log.d("AstroCam", "IS VISIBLE videoView is null " +   getArguments().getLong(VIDEO_ID) );

            }
            // Each reveal restarts the video from position 0 and hides the play icon.
            if (videoView != null && !videoView.isPlaying()) {
                Log.d("AstroCam", "IS VISIBLE starting =" +   getArguments().getLong(VIDEO_ID) );
                playButton.setVisibility(View.INVISIBLE);
                videoView.seekTo(0);
                videoView.start();
            } else { // VideoView hasn't been created yet so piggyback on #onCreateView lifecycle
                startPlayingWhenReady = true;
            }
        } else {
            // Hiding cancels any pending start, so a view created while the page is hidden does
            // not autoplay.
            startPlayingWhenReady = false;
            if (videoView != null && videoView.isPlaying()) {
                playButton.setVisibility(View.VISIBLE);
                videoView.pause();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("AstroCam", "IS VISIBLE onCreateView"  );

        View rootView = inflater.inflate(R.layout.fragment_gallery_video, container, false);

        videoView = rootView.findViewById(R.id.video_view);
        videoView.setVideoPath("file://" + getArguments().getString(VIDEO_PATH));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Only the play icon is restored on completion. A later overlay tap sees isPlaying
                // false and calls start again.
                playButton.setVisibility(View.VISIBLE);
            }
        });

        playButton = rootView.findViewById(R.id.iv_play_button);
        // The overlay receives the taps and toggles between paused with the icon shown and playing
        // with the icon hidden.
        rootView.findViewById(R.id.overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {

                if (videoView.isPlaying() ){
                    playButton.setVisibility(View.VISIBLE);
                    videoView.pause();
                } else {
                    playButton.setVisibility(View.INVISIBLE);
                    videoView.start();
                }

            }
        });

        if (startPlayingWhenReady) {
            Log.d("AstroCam", "IS VISIBLE starting 2=" +   getArguments().getLong(VIDEO_ID) );
            playButton.setVisibility(View.INVISIBLE);
            videoView.seekTo(0);
            videoView.start();
            startPlayingWhenReady = false;
        }

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView ();
        // With the reference gone, setUserVisibleHint treats the view as absent and defers
        // playback until the next onCreateView.
        videoView = null;
    }
}
