/*
 * Tests the app's entry flow. Starting shows the home screen, creates the output folder and leaves
 * the video list empty. Picking a video opens the tool screen with that video, saves its frame as
 * frame.jpg at the video's size, and back returns home. Cancelling the pick leaves the home screen
 * and Utils.m_strVideo unchanged.
 */
package com.briroto.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.SeekBar;

import com.briroto.videoeditor.Utils.Utils;
import com.norlafen.VideoEditorPlus.R;

import org.junit.Test;

import java.io.File;

public class StartTest extends AppTest {
    @Test
    public void startShowsHomeAndMakesWorkspace() {
        start();
        assertTrue(new File(Utils.OUT_FOLDER_PATH).isDirectory());
        assertNotNull(view(R.id.btn_choose));
        assertNotNull(view(R.id.btn_gallery));
        assertEquals(0, Utils.m_videos.size());
    }

    @Test
    public void pickedVideoOpensToolScreenWithItsFrame() throws Exception {
        String strVideo = openTool(2, "320x240");
        assertEquals(strVideo, Utils.m_strVideo);
        assertEquals(strVideo, shownVideo());
        assertNull(view(R.id.btn_choose));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding only the bounds reads the saved frame's width and height without loading its
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Utils.OUT_FOLDER_PATH + "/frame.jpg", options);
        assertEquals(320, options.outWidth);
        assertEquals(240, options.outHeight);

        prepareVideo(2000);
        assertEquals("00:02", text(R.id.txt_totaltime));
        assertEquals(2000, ((SeekBar) view(R.id.progress_play)).getMax());
        // Playback starts on its own, so the play button first shows the pause drawable; one click
        // switches it to play.
        assertEquals(R.drawable.btn_video_pause, shadowOf(view(R.id.btn_play).getBackground()).getCreatedFromResId());
        click(R.id.btn_play);
        assertEquals(R.drawable.btn_video_play, shadowOf(view(R.id.btn_play).getBackground()).getCreatedFromResId());
        click(R.id.btn_back);
        assertNotNull(view(R.id.btn_choose));
    }

    @Test
    public void cancelledPickStaysHome() {
        start();
        click(R.id.btn_choose);
        Intent request = shadowOf(m_activity).getNextStartedActivityForResult().intent;
        // A cancelled result with null data must not set a video or leave the home screen.
        shadowOf(m_activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("", Utils.m_strVideo);
        assertNotNull(view(R.id.btn_choose));
    }
}
