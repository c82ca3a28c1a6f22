/*
 * Tests the text tool. Typed words must produce a new saved and shown video whose frame differs
 * from the source where text is drawn. Empty text must start no job and leave no temp file behind.
 */
package com.briroto.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.briroto.videoeditor.Utils.Utils;
import com.norlafen.VideoEditorPlus.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class TextTest extends AppTest {
    @Test
    public void typedWordsAreDrawnOnANewVideo() throws Exception {
        String strSource = openTool(2, "320x240");
        click(R.id.btn_text);
        ((EditText) view(R.id.txtText)).setText("Sale: 50% off all week");
        // Tapping the bottom bar applies the tool; the test then waits for the saved list to grow.
        click(R.id.lay_bottom);
        waitUntil(() -> Utils.m_videos.size() == 1);

        String strNew = Utils.m_videos.get(0).strFile;
        assertNotEquals(strSource, strNew);
        assertTrue(new String(Files.readAllBytes(new File(Utils.OUT_FOLDER_PATH, "data.db").toPath())).contains(strNew));
        assertEquals(strNew, shownVideo());

        byte[] before = grayFrame(strSource);
        byte[] after = grayFrame(strNew);
        long nDiff = 0;
        // Compares rows 140 to 219 and columns 40 to 279 of a 320-wide gray frame, which is 80 ×
        // 240 = 19200 pixels.
        for (int y = 140; y < 220; y++) {
            for (int x = 40; x < 280; x++) {
                nDiff += Math.abs((before[y * 320 + x] & 0xff) - (after[y * 320 + x] & 0xff));
            }
        }
        // Mean absolute difference by integer division must exceed 20; for example, a total of
        // 403200 gives 21 and passes, while 400000 gives 20 and fails.
        assertTrue("text region unchanged: " + nDiff, nDiff / (80 * 240) > 20);
    }

    @Test
    public void emptyTextRunsNothing() throws Exception {
        openTool(2, "320x240");
        click(R.id.btn_text);
        click(R.id.lay_bottom);
        // With no result to wait for, the test waits a fixed time and then runs pending work
        // before checking nothing happened.
        Thread.sleep(500);
        idle();
        assertEquals(0, Utils.m_videos.size());
        assertNotNull(view(R.id.txtText));
        assertTrue(!new File(Utils.getTempVideoName()).exists());
    }
}
