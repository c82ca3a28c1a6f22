package com.briroto.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;

import com.briroto.videoeditor.Utils.ContentInfo;
import com.briroto.videoeditor.Utils.Utils;
import com.drarara.rangeseekbar.RangeSeekbar;
import com.norlafen.VideoEditorPlus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/** Each edit tool driven from the tool screen through its own controls, down to the saved file. */
public class EditToolsTest extends AppTest {
    String m_strSource;

    void open(int nTool, int nSeconds) throws Exception {
        m_strSource = openTool(nSeconds, "320x240");
        click(nTool);
    }

    /** Presses Done, waits for ffmpeg and checks the item is listed, indexed and back on the tool screen. */
    String done(List<ContentInfo> list) throws Exception {
        click(R.id.lay_bottom);
        waitUntil(() -> list.size() == 1);
        String strNew = list.get(0).strFile;
        assertTrue(new File(strNew).exists());
        assertTrue(new File(list.get(0).strThumb).exists() || list == Utils.m_audios);
        assertTrue(new String(Files.readAllBytes(new File(Utils.OUT_FOLDER_PATH, "data.db").toPath())).contains(strNew));
        assertEquals(list == Utils.m_videos ? strNew : m_strSource, shownVideo());
        return strNew;
    }

    /** Drags a range bar thumb from one position (0..100) to another. */
    void dragRange(double from, double to) {
        RangeSeekbar bar = view(R.id.rangeSeekBar);
        float r = 10 * bar.getResources().getDisplayMetrics().density, span = bar.getWidth() - 2 * r;
        float y = bar.getHeight() / 2f;
        drag(bar, (float) (r + span * from / 100), y, (float) (r + span * (to + 0.3) / 100), y);
    }

    /** Moves a seek bar with the finger to a fraction of its length. */
    void slide(int nId, double fraction) {
        SeekBar bar = view(nId);
        float x = (float) (bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction);
        drag(bar, x, bar.getHeight() / 2f, x, bar.getHeight() / 2f);
    }

    static void type(EditText field, String strText) {
        field.setText(strText);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void trimKeepsTheChosenRange() throws Exception {
        open(R.id.btn_trim, 4);
        prepareVideo(4000);
        dragRange(0, 25);
        dragRange(100, 75);
        assertEquals("00:01", text(R.id.txt_start));
        String strNew = done(Utils.m_videos);
        assertEquals(2.0, seconds(strNew), 0.3);
        assertEquals("audio", probe(strNew, "a:0", "stream=codec_type"));
    }

    @Test
    public void resizeToTypedWidthKeepsAspect() throws Exception {
        open(R.id.btn_resize, 2);
        ((EditText) view(R.id.txtWidth)).setText("160");
        String strNew = done(Utils.m_videos);
        assertEquals("160\n120", probe(strNew, "v:0", "stream=width,height"));
    }

    @Test
    public void rotateRightTurnsTheVideoClockwise() throws Exception {
        open(R.id.btn_rotate, 2);
        click(R.id.btn_right);
        String strNew = done(Utils.m_videos);
        assertEquals("240\n320", probe(strNew, "v:0", "stream=width,height"));
        assertTrue(diff(clockwise(grayFrame(m_strSource)), grayFrame(strNew)) < 10);
    }

    @Test
    public void captureSavesTheChosenMomentWithItsOwnThumb() throws Exception {
        open(R.id.btn_capture, 3);
        prepareVideo(3000);
        slide(R.id.progress_play, 0.5);
        assertEquals("00:01", text(R.id.txt_playtime));
        String strNew = done(Utils.m_images);
        assertEquals("mjpeg", probe(strNew, "v:0", "stream=codec_name"));
        byte[] thumb = grayFrame(Utils.m_images.get(0).strThumb);
        assertTrue(diff(thumb, grayFrame(strNew)) < diff(thumb, grayFrame(Utils.m_strFrame)));
    }

    @Test
    public void speedTwiceHalvesTheLengthWithoutSound() throws Exception {
        open(R.id.btn_speed, 4);
        slide(R.id.seekBar, 0.6);
        assertEquals("2.0X", text(R.id.txtSpeed));
        String strNew = done(Utils.m_videos);
        assertEquals(2.0, seconds(strNew), 0.3);
        assertEquals("", probe(strNew, "a", "stream=codec_type"));
    }

    @Test
    public void speedKeepsItsExactFactorUnderACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            open(R.id.btn_speed, 6);
            slide(R.id.seekBar, 0.7);
            assertEquals("3,0X", text(R.id.txtSpeed));
            assertEquals(2.0, seconds(done(Utils.m_videos)), 0.1);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Runs that fail or write nothing: an odd width, a frame past the end, sound of a silent video. */
    @Test
    public void failedRunsSaveNothingAndSaySo() throws Exception {
        open(R.id.btn_resize, 2);
        type((EditText) view(R.id.txtWidth), "161");
        failed(1, m_strSource);
        click(R.id.btn_capture);
        prepareVideo(2000);
        slide(R.id.progress_play, 1.0);
        failed(2, m_strSource);
        click(R.id.btn_speed);
        String strSilent = done(Utils.m_videos);
        click(R.id.btn_sound);
        failed(3, strSilent);
        assertEquals(1, Utils.m_videos.size());
        assertEquals(0, Utils.m_images.size() + Utils.m_audios.size());
    }

    /** Presses Done and waits for the tool screen, which the failed run brings back with a word. */
    void failed(int nToasts, String strShown) throws Exception {
        click(R.id.lay_bottom);
        waitUntil(() -> view(R.id.btn_trim) != null);
        assertEquals(nToasts, ShadowToast.shownToastCount());
        assertEquals(m_activity.getString(R.string.process_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(strShown, shownVideo());
    }

    @Test
    public void soundTakesTheRangeAsAudioOnly() throws Exception {
        open(R.id.btn_sound, 4);
        prepareVideo(4000);
        dragRange(0, 50);
        String strNew = done(Utils.m_audios);
        assertEquals("", probe(strNew, "v", "stream=codec_type"));
        assertEquals(2.0, Double.parseDouble(probe(strNew, "a:0", "format=duration")), 0.3);
        assertEquals("00:02", Utils.m_audios.get(0).strDuration);
    }

    /** The source frame turned a quarter clockwise. */
    static byte[] clockwise(byte[] src) {
        byte[] out = new byte[src.length];
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 240; x++) {
                out[y * 240 + x] = src[(239 - x) * 320 + y];
            }
        }
        return out;
    }

    /** Mean absolute difference of two grey frames of one size. */
    static double diff(byte[] a, byte[] b) {
        assertEquals(a.length, b.length);
        long nSum = 0;
        for (int i = 0; i < a.length; i++) {
            nSum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return (double) nSum / a.length;
    }
}
