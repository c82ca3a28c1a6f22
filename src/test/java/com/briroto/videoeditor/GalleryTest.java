/*
 * Tests the saved-work gallery inside a running MainActivity under Robolectric. Each test first
 * saves real media that ffmpeg makes, using Utils' temp-file save calls. It then opens the gallery
 * and works its tabs, mode buttons and list rows with simulated clicks and item taps. Assertions
 * read back the views on screen, the intents the activity starts, the files on disk and the text
 * of data.db. The static Utils lists and MainActivity statics are shared between app and test, and
 * the restart test clears them so the app has to reload from disk. The list helpers lay out the
 * ListView through its shadow before every read, so rows reflect the latest change.
 */
package com.briroto.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.briroto.videoeditor.Fragment.PlayerFragment;
import com.briroto.videoeditor.Fragment.SoundFragment;
import com.briroto.videoeditor.Fragment.TrimFragment;
import com.briroto.videoeditor.Utils.ContentInfo;
import com.briroto.videoeditor.Utils.Utils;
import com.norlafen.VideoEditorPlus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

/** Saved work: tool share, gallery tabs and modes, player, viewers, delete, restart, back. */
public class GalleryTest extends AppTest {
    /**
     * Tab order is video, image, sound; items(nTab) uses the same indexes, and every loop here
     * pairs them.
     */
    static final int[] TABS = {R.id.tab_video, R.id.tab_image, R.id.tab_audio};
    /**
     * Hash string read after the last save; save() waits until Utils.getHashString() differs from
     * it.
     */
    String m_strHash = "";

    @Test
    public void toolShareSendsCurrentVideo() throws Exception {
        String strVideo = openTool(1, "160x120");
        // Sharing from the tool screen must start a chooser that wraps an ACTION_SEND of the
        // current video file.
        click(R.id.btn_share);
        assertShared("video/*", strVideo);
    }

    @Test
    public void tabsListItemsAndButtonsSwitchModes() throws Exception {
        saveAll();
        click(R.id.btn_gallery);
        String[] titles = {"Video ", "Image ", "Sound "};
        int[] icons = {R.drawable.tab_video0, R.drawable.tab_image0, R.drawable.tab_sound0};
        int[] images = {R.id.img_video, R.id.img_image, R.id.img_sound};
        // Expected length column per tab: the 2 s video shows 00:02, and the 1 s sine shows 00:01.
        // The image shows its thumb file's size in kilobytes by integer division, so 5300 bytes
        // gives 5 + "Kb" = "5Kb".
        String[] lengths = {"00:02", new File(Utils.m_images.get(0).strThumb).length() / 1024 + "Kb", "00:01"};
        for (int i = 2; i >= 0; i--) {
            click(TABS[i]);
            assertEquals(titles[i] + "List", text(R.id.txt_title));
            assertEquals(icons[i], resId(((ImageView) view(images[i])).getDrawable()));
            // saveAll saved exactly one item of each kind, so each tab holds one row.
            assertEquals(1, list().getChildCount());
            View row = row(0);
            assertTrue(text(row, R.id.txtDate).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
            assertEquals(lengths[i], text(row, R.id.txtLength));
            ImageView thumb = row.findViewById(R.id.imgThumb);
            // Sound rows show the fixed thumb_sound drawable instead of a picture of the item.
            if (i == 2) {
                assertEquals(R.drawable.thumb_sound, resId(thumb.getDrawable()));
            } else {
                // The row hands its thumb file to Picasso rather than showing the default picture.
                assertTrue(new File(items(i).get(0).strThumb).exists());
                assertNull(thumb.getDrawable());
            }
            // Each mode button changes the title suffix and the row icon. Cancel always returns to
            // List with the btn_cell_next icon, so each mode is checked starting from browse mode.
            mode(R.id.btn_share, titles[i] + "Share", R.drawable.btn_gallery_share0);
            mode(R.id.btn_cancel, titles[i] + "List", R.drawable.btn_cell_next);
            mode(R.id.btn_remove, titles[i] + "Delete", R.drawable.btn_gallery_remove0);
            mode(R.id.btn_cancel, titles[i] + "List", R.drawable.btn_cell_next);
        }
    }

    @Test
    public void browseRowsPlayVideoAndViewImageAndSound() throws Exception {
        saveAll();
        click(R.id.btn_gallery);
        // The gallery opens on the video tab, so row 0 is Utils.m_videos.get(0), and tapping it
        // opens the in-app player, which starts playing.
        tap(0);
        assertEquals(Utils.m_videos.get(0).strFile, shownVideo());
        VideoView video = view(R.id.videoView);
        assertPlaying(true, R.drawable.btn_video_pause);
        click(R.id.btn_play);
        assertPlaying(false, R.drawable.btn_video_play);
        click(R.id.btn_play);
        assertPlaying(true, R.drawable.btn_video_pause);
        // Once a 2000 ms duration is reported, the total time reads 00:02 and the seek bar's max
        // equals the duration in milliseconds.
        prepareVideo(2000);
        assertEquals("00:02", text(R.id.txt_totaltime));
        SeekBar seek = view(R.id.progress_play);
        assertEquals(2000, seek.getMax());
        float y = seek.getHeight() / 2f;
        // Dragging from the track's start to just past the middle seeks to about half of 2000 ms;
        // the play time then reads 00:01.
        drag(seek, seek.getPaddingLeft(), y, seek.getWidth() / 2f + 1, y);
        waitUntil(() -> text(R.id.txt_playtime).equals("00:01"));
        // Dragging to the right edge seeks to the end, which is exactly the 2000 ms max.
        drag(seek, seek.getWidth() / 2f, y, seek.getWidth(), y);
        assertEquals(2000, video.getCurrentPosition());
        click(R.id.btn_back);
        assertEquals("Video List", text(R.id.txt_title));
        // types[0] is never read: images and sound are not played in the app but handed out as
        // ACTION_VIEW with their file URI and MIME type.
        String[] types = {"", "image/*", "audio/*"};
        for (int i = 1; i < 3; i++) {
            click(TABS[i]);
            tap(0);
            Intent intent = shadowOf(m_activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(types[i], intent.getType());
            assertEquals(Uri.fromFile(new File(items(i).get(0).strFile)), intent.getData());
        }
    }

    @Test
    public void shareModeRowsShareTheirItems() throws Exception {
        saveAll();
        click(R.id.btn_gallery);
        click(R.id.btn_share);
        String[] types = {"video/*", "image/jpg", "audio/*"};
        for (int i = 0; i < 3; i++) {
            click(TABS[i]);
            tap(0);
            assertShared(types[i], items(i).get(0).strFile);
        }
    }

    @Test
    public void deleteRemovesTheItemOnYesOnly() throws Exception {
        start();
        saveVideo();
        saveVideo();
        // Row order matches the order of Utils.m_videos, so tapping row 1 targets the second saved
        // video.
        ContentInfo kept = Utils.m_videos.get(0), gone = Utils.m_videos.get(1);
        click(R.id.btn_gallery);
        click(R.id.btn_remove);
        tap(1);
        // No closes the dialog and changes nothing: both rows and both files stay.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list().getChildCount());
        assertTrue(new File(gone.strFile).exists() && new File(gone.strThumb).exists());
        tap(1);
        // Yes deletes the video and its thumb, drops the row, and rewrites data.db without that
        // path while the kept entry stays.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list().getChildCount());
        assertFalse(new File(gone.strFile).exists() || new File(gone.strThumb).exists());
        assertTrue(new File(kept.strFile).exists() && new File(kept.strThumb).exists());
        String strDb = new String(Files.readAllBytes(Paths.get(Utils.OUT_FOLDER_PATH, "data.db")));
        assertTrue(strDb.contains(kept.strFile) && !strDb.contains(gone.strFile));
    }

    @Test
    public void savedItemsAreListedAfterRestart() throws Exception {
        // A separate controller is built so that this first activity can be paused, stopped and
        // destroyed below.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        m_activity = first.get();
        saveAll();
        // The index is captured before the restart, so the reload can be compared entry for entry,
        // in order.
        String strIndex = index();
        click(R.id.btn_gallery);
        String strRows = rows();
        // Each of the three tabs must show exactly one "date length;" row followed by "|".
        assertTrue(strRows, strRows.matches("([^;|]+;\\|){3}"));
        first.pause().stop().destroy();
        // Clearing the static lists and MainActivity statics makes start() rebuild everything from
        // data.db and the files, not from leftover memory.
        Utils.m_videos = Utils.m_images = Utils.m_audios = null;
        MainActivity.m_instance = null;
        MainActivity.m_fragment = null;
        start();
        assertEquals(strIndex, index());
        click(R.id.btn_gallery);
        assertEquals(strRows, rows());
    }

    @Test
    public void backButtonsGoWhereTheirCodeSaysAndSystemBackCloses() throws Exception {
        openTool(1, "160x120");
        for (int nTool : new int[] {R.id.btn_trim, R.id.btn_resize, R.id.btn_crop, R.id.btn_rotate,
                R.id.btn_capture, R.id.btn_speed, R.id.btn_text, R.id.btn_sound}) {
            click(nTool);
            // On a tool screen btn_list is gone, and its back button must bring back the screen
            // that has btn_list.
            assertNull(view(R.id.btn_list));
            click(R.id.btn_back);
            assertNotNull(view(R.id.btn_list));
        }
        click(R.id.btn_back);
        click(R.id.btn_gallery);
        assertNull(view(R.id.btn_gallery));
        click(R.id.btn_back);
        assertNotNull(view(R.id.btn_gallery));
        click(R.id.btn_gallery);
        // On the gallery screen, system back finishes the activity, while its own back button
        // returns home.
        assertFalse(m_activity.isFinishing());
        m_activity.onBackPressed();
        assertTrue(m_activity.isFinishing());
    }

    @Test
    public void leftScreensEndTheirPollers() throws Exception {
        start();
        saveVideo();
        click(R.id.btn_gallery);
        tap(0);
        // Threads are snapshotted before the duration is reported, so the player's progress poller
        // shows up as a new thread that must end once the screen is left.
        Set<Thread> before = threads();
        prepareVideo(2000);
        click(R.id.btn_back);
        assertPollerEnded(before, PlayerFragment.class);
        for (int nTool : new int[] {R.id.btn_trim, R.id.btn_sound}) {
            openTool(2, "160x120");
            click(nTool);
            before = threads();
            prepareVideo(2000);
            // Leaving the trim or sound screen by finishing and destroying the activity must also
            // end that screen's poller.
            m_activity.onBackPressed();
            assertTrue(m_activity.isFinishing());
            m_controller.pause().stop().destroy();
            assertPollerEnded(before, nTool == R.id.btn_trim ? TrimFragment.class : SoundFragment.class);
        }
    }

    /**
     * Lets lambdas throw checked exceptions, such as those from Files.move and run, which a
     * Runnable cannot.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Makes the temp file and saves it as an edit does, each save in a second of its own: names are timestamps. */
    void save(Step make, Runnable saveTemp) throws Exception {
        // Polls in 20 ms steps, which costs up to about one second per save.
        while (Utils.getHashString().equals(m_strHash)) {
            Thread.sleep(20);
        }
        make.run();
        saveTemp.run();
        // The hash is read after saving, so the next save waits past this one's second.
        m_strHash = Utils.getHashString();
    }

    void saveVideo() throws Exception {
        // The new video is moved to the temp video name, where saveTempVideo expects to find an
        // edit's output.
        save(() -> Files.move(Paths.get(makeVideo(2, "160x120")), Paths.get(Utils.getTempVideoName())), Utils::saveTempVideo);
    }

    /** Starts the app (unless running) and saves a video, an image and a sound. */
    void saveAll() throws Exception {
        if (m_activity == null) {
            start();
        }
        saveVideo();
        // Writes one 320x240 test-pattern frame to the temp image name. The 1 s sine below is
        // encoded as AAC, which gives the 00:01 length the gallery shows.
        save(() -> run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1",
                Utils.getTempImageName()), Utils::saveTempImage);
        save(() -> run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=duration=1", "-c:a", "aac",
                Utils.getTempAudioName()), Utils::saveTempAudio);
    }

    static List<ContentInfo> items(int nTab) {
        // Index 0 gives videos and 1 gives images; any other index gives audios.
        return nTab == 0 ? Utils.m_videos : nTab == 1 ? Utils.m_images : Utils.m_audios;
    }

    static String index() {
        String strIndex = "";
        for (int i = 0; i < 3; i++) {
            for (ContentInfo info : items(i)) {
                // Entries are joined in video, image, audio order, so comparing two index strings
                // checks both content and order.
                strIndex += info.GetWriteInfo() + "|";
            }
        }
        return strIndex;
    }

    /** Date and length of each row of each tab, as shown. */
    String rows() {
        String strRows = "";
        for (int nTab : TABS) {
            click(nTab);
            ListView list = list();
            for (int i = 0; i < list.getChildCount(); i++) {
                // A row reads, for example, "01/02/2026 10:00:00 00:02;", and each tab's rows end
                // with "|".
                strRows += text(row(i), R.id.txtDate) + " " + text(row(i), R.id.txtLength) + ";";
            }
            strRows += "|";
        }
        return strRows;
    }

    /** The shown list, laid out as on screen. */
    ListView list() {
        ListView list = view(R.id.listVieo);
        // Populating lays out the adapter's rows as children, so getChildCount and getChildAt show
        // the list's current contents.
        shadowOf(list).populateItems();
        return list;
    }

    View row(int nPos) {
        return list().getChildAt(nPos);
    }

    /** A tap on a row of the shown list. */
    void tap(int nPos) {
        ListView list = list();
        // The item id passed is 0; idle() afterwards runs the work the click queued.
        list.performItemClick(list.getChildAt(nPos), nPos, 0);
        idle();
    }

    static String text(View parent, int nId) {
        return ((TextView) parent.findViewById(nId)).getText().toString();
    }

    static int resId(Drawable drawable) {
        // Drawables are compared by the resource id they were created from, which Robolectric's
        // shadow records.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** A mode button: its title, which top buttons show, and the row icon. */
    void mode(int nButton, String strTitle, int nIcon) {
        click(nButton);
        // Cancel leads to browse mode, where share and remove are shown and cancel is hidden; the
        // share and delete modes show the reverse.
        boolean bBrowse = nButton == R.id.btn_cancel;
        assertEquals(strTitle, text(R.id.txt_title));
        assertEquals(bBrowse, view(R.id.btn_share).isShown());
        assertEquals(bBrowse, view(R.id.btn_remove).isShown());
        assertEquals(!bBrowse, view(R.id.btn_cancel).isShown());
        assertEquals(nIcon, resId(((ImageView) row(0).findViewById(R.id.img_icon)).getDrawable()));
    }

    void assertPlaying(boolean bPlaying, int nDrawable) {
        assertEquals(bPlaying, ((VideoView) view(R.id.videoView)).isPlaying());
        assertEquals(nDrawable, resId(view(R.id.btn_play).getBackground()));
    }

    void answer(int nButton) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(nButton).performClick();
        idle();
        // The dialog must be showing before the click and dismissed after it.
        assertFalse(dialog.isShowing());
    }

    void assertShared(String strType, String strFile) {
        Intent chooser = shadowOf(m_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(strType, send.getType());
        // The file travels as a file URI in EXTRA_STREAM of the inner ACTION_SEND intent.
        assertEquals(Uri.fromFile(new File(strFile)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
