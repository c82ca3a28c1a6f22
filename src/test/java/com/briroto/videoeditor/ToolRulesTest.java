/*
 * Tests rules of three tool screens by driving them with clicks. Rotation turns are combined into
 * one net angle, and net angles of 0 or 360 degrees produce no new video. The speed bar maps a
 * progress value to a shown factor. The resize lock keeps the aspect ratio until it is unticked,
 * and a zero width produces nothing.
 */
package com.briroto.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briroto.videoeditor.Utils.Utils;
import com.norlafen.VideoEditorPlus.R;

import org.junit.Test;

/** The rules the tool screens rest on: angle folding, the speed bar, the aspect lock. */
public class ToolRulesTest extends AppTest {
    /**
     * Clicks right nRight times and left nLeft times, then applies. It waits until nCount videos
     * exist and the tool screen is back, and returns the current video.
     */
    String rotate(int nRight, int nLeft, int nCount) throws Exception {
        click(R.id.btn_rotate);
        for (int i = 0; i < nRight; i++) click(R.id.btn_right);
        for (int i = 0; i < nLeft; i++) click(R.id.btn_left);
        click(R.id.lay_bottom);
        waitUntil(() -> Utils.m_videos.size() == nCount && view(R.id.btn_trim) != null);
        return Utils.m_strVideo;
    }

    @Test
    public void rotationAnglesFoldToOneFilter() throws Exception {
        String strSource = openTool(2, "320x240");
        String strLeft3 = rotate(0, 3, 1);
        byte[] before = grayFrame(strLeft3);
        // Three left turns must match one clockwise turn of the source frame within a diff of 10.
        assertTrue(EditToolsTest.diff(EditToolsTest.clockwise(grayFrame(strSource)), before) < 10);

        String strHalf = rotate(2, 0, 2);
        byte[] after = grayFrame(strHalf), flipped = new byte[before.length];
        for (int y = 0; y < 320; y++) {
            // The rotated frame is 240 wide and 320 tall; rows are copied bottom to top, 240 bytes
            // each.
            System.arraycopy(before, (319 - y) * 240, flipped, y * 240, 240);
        }
        assertTrue(EditToolsTest.diff(flipped, after) < 10);

        // One right and one left net to zero, as do four rights, so no video is made: the count
        // stays 2 and the current video stays strHalf.
        assertEquals(strHalf, rotate(1, 1, 2));
        assertEquals(strHalf, rotate(4, 0, 2));
        assertEquals(strHalf, shownVideo());
    }

    @Test
    public void speedBarMapsToFactor() throws Exception {
        openTool(1, "160x120");
        click(R.id.btn_speed);
        SeekBar bar = view(R.id.seekBar);
        TextView speed = view(R.id.txtSpeed);
        int[] positions = { 0, 25, 47, 55, 100 };
        // Pairs of progress and shown factor, for example 47 gives 1.0X and 100 gives 6.0X.
        String[] factors = { "0.2X", "0.6X", "1.0X", "1.5X", "6.0X" };
        for (int i = 0; i < positions.length; i++) {
            bar.setProgress(positions[i]);
            assertEquals(factors[i], speed.getText().toString());
        }
    }

    @Test
    public void resizeAspectLockAndZeroSize() throws Exception {
        openTool(1, "320x240");
        click(R.id.btn_resize);
        EditText width = view(R.id.txtWidth), height = view(R.id.txtHeight);
        assertEquals("320", width.getText().toString());
        // With the lock on, a height of 120 (half of 240) makes the width half of 320, which is
        // 160.
        EditToolsTest.type(height, "120");
        assertEquals("160", width.getText().toString());

        ((CheckBox) view(R.id.checkBox)).performClick();
        EditToolsTest.type(width, "100");
        // After the checkbox click, a new width leaves the height at 120, so that click turned the
        // lock off.
        assertEquals("120", height.getText().toString());

        EditToolsTest.type(width, "0");
        // A zero width applies nothing: the resize screen stays and no video is saved.
        click(R.id.lay_bottom);
        Thread.sleep(300);
        idle();
        assertNotNull(view(R.id.txtWidth));
        assertEquals(0, Utils.m_videos.size());
    }
}
