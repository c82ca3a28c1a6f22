/*
 * Unit tests for Utils helpers and the data.db index under Robolectric, with no activity. They
 * check time formatting, string-to-int parsing, the 24-hour clock in save names, and reading and
 * rewriting the three-line index.
 */
package com.briroto.videoeditor.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void timesAndNumbers() {
        // 3725000 ms is 1 h 2 min 5 s. 65999 ms truncates to 65 s, giving 01:05 with no hour
        // field.
        assertEquals("01:02:05", Utils.getFomattedTime(3725000));
        assertEquals("01:05", Utils.getFomattedTime(65999));
        assertEquals(42, Utils.StringToInt("42"));
        // Negative and non-numeric strings both give 0.
        assertEquals(0, Utils.StringToInt("-5"));
        assertEquals(0, Utils.StringToInt("4x"));
    }

    /** Saved names tell an afternoon from a morning: 15 o'clock is 15, not 03. */
    @Test
    public void namesUseThe24HourClock() {
        TimeZone zone = TimeZone.getDefault();
        try {
            int nHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // Picks the GMT offset that makes the local hour 15. For example, at UTC hour 20: (15
            // − 20 + 36) % 24 − 12 = −5, so GMT-5, where 20 − 5 = 15.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - nHour + 36) % 24 - 12)));
            // Characters 9 and 10 of the hash string hold the hour.
            assertEquals("15", Utils.getHashString().substring(9, 11));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void indexIsWrittenAsThreeLinesAndReadBack() throws Exception {
        new File(Utils.OUT_FOLDER_PATH).mkdirs();
        File db = new File(Utils.OUT_FOLDER_PATH, "data.db");
        try (FileWriter out = new FileWriter(db)) {
            // Line one holds videos, joined by # with fields joined by &. The empty line two gives
            // no audios, and line three gives one image.
            out.write("/v/a.mp4&01/02/2026 10:00:00&00:04&/v/t.jpg#short&record#/v/b.mp4&d&&\n\n/v/i.jpg&d&3Kb&/v/ti.jpg\n");
        }
        Utils.initWorkspase();
        assertEquals(3, Utils.m_videos.size());
        assertEquals("00:04", Utils.m_videos.get(0).strDuration);
        // The two-field entry "short&record" still becomes a video, with an empty file path.
        assertEquals("", Utils.m_videos.get(1).strFile);
        assertEquals("/v/b.mp4", Utils.m_videos.get(2).strFile);
        assertEquals(0, Utils.m_audios.size());
        assertEquals("/v/ti.jpg", Utils.m_images.get(0).strThumb);

        Utils.m_videos.remove(2);
        Utils.m_videos.remove(1);
        // AddInfo rewrites the whole index from the current lists, so the two videos removed above
        // are gone from line one.
        Utils.AddInfo("/v/s.mp3", "audio", "00:02", Utils.m_audios);
        List<String> lines = Files.readAllLines(db.toPath());
        assertEquals(3, lines.size());
        assertEquals("/v/a.mp4&01/02/2026 10:00:00&00:04&/v/t.jpg", lines.get(0));
        assertEquals("/v/s.mp3&" + Utils.m_audios.get(0).strDate + "&00:02&audio", lines.get(1));

        // Reloading from disk gives back the audio just added and the single remaining video.
        Utils.LoadInfos();
        assertEquals("/v/s.mp3", Utils.m_audios.get(0).strFile);
        assertEquals(1, Utils.m_videos.size());
    }
}
