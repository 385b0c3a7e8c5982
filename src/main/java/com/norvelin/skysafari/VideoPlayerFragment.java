/*
 * Plays the video at videoUrl in a VideoView with standard playback controls and loops it once it
 * is prepared. When shareableVideoUri is set before the view is created, the share button is
 * shown; a click on it sends that URI to a system chooser after a network check. The caller sets
 * both fields, and videoUrl must be non-null before onCreateView, because it is parsed there.
 */
package com.norvelin.skysafari;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerFragment extends CustomTitleFragment implements View.OnClickListener {

    private static final String TAG = "VideoPlayerFragment";

    String videoUrl;
    /**
     * Content handed to the share chooser; when it is null, the share button keeps the visibility
     * the layout gives it.
     */
    Uri shareableVideoUri;
    private VideoView videoView;

    @Override
    public void onClick(View v) {

        if (v == shareBtn) {
            if (shareableVideoUri != null) {
                shareVideo(shareableVideoUri);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.video_player, container, false);

        installCustomTitle(getString(R.string.origin_settings_advanced_cameraimaging_imagestackingreplay));

        if (shareableVideoUri != null) {
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setOnClickListener(this);
        }

        videoView = mainView.findViewById(R.id.videoPlayer_videoView);
        Uri uri = Uri.parse(videoUrl);
        videoView.setVideoURI(uri);

        // playback controls (play, pause, etc.)
        final MediaController mc = new MediaController(getContext());
        mc.setAnchorView(videoView);
        mc.setMediaPlayer(videoView);
        videoView.setMediaController(mc);


        // Returning false lets VideoView go on to its own error handling once the codes have been
        // logged.
        videoView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "onError: " + what + " " + extra);
                return false;
            }
        });

        videoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                if (mediaPlayer != null) {
                    // Looping makes the video start over each time it reaches the end.
                    mediaPlayer.setLooping(true);
                }
                videoView.requestFocus();
                videoView.start();
                // show(0) keeps the controls on screen with no timeout.
                mc.show(0);
            }
        });



        return mainView;
    }

    void shareVideo(Uri uri) {

        // Passing false means any connection counts, not just Wi-Fi; without one, an alert
        // explains the problem and nothing is shared.
        if (!Utility.hasNetworkConnection(getActivity(), false)) {
            String connectText = getString(R.string.generic_app_nointernetconnection);
            String okText = getString(R.string.generic_app_connecttosharevideo);
            Utility.showAlert(getActivity(), connectText, okText, null);
            return;
        }

        if (uri != null) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            intent.setType("video/*");
            SkySafariActivity.currentInstance.startActivity(Intent.createChooser(intent,
                    getString(R.string.image_share_via)));
        }
    }
}
