package com.briroto.videoeditor.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void timesAndNumbers() {
        assertEquals("01:02:05", Utils.getFomattedTime(3725000));
        assertEquals("01:05", Utils.getFomattedTime(65999));
        assertEquals(42, Utils.StringToInt("42"));
        assertEquals(0, Utils.StringToInt("-5"));
        assertEquals(0, Utils.StringToInt("4x"));
    }

    @Test
    public void indexIsWrittenAsThreeLinesAndReadBack() throws Exception {
        new File(Utils.OUT_FOLDER_PATH).mkdirs();
        File db = new File(Utils.OUT_FOLDER_PATH, "data.db");
        try (FileWriter out = new FileWriter(db)) {
            out.write("/v/a.mp4&01/02/2026 10:00:00&00:04&/v/t.jpg#short&record\n\n/v/i.jpg&d&3Kb&/v/ti.jpg\n");
        }
        Utils.initWorkspase();
        assertEquals(2, Utils.m_videos.size());
        assertEquals("00:04", Utils.m_videos.get(0).strDuration);
        assertEquals("", Utils.m_videos.get(1).strFile);
        assertEquals(0, Utils.m_audios.size());
        assertEquals("/v/ti.jpg", Utils.m_images.get(0).strThumb);

        Utils.m_videos.remove(1);
        Utils.AddInfo("/v/s.mp3", "audio", "00:02", Utils.m_audios);
        List<String> lines = Files.readAllLines(db.toPath());
        assertEquals(3, lines.size());
        assertEquals("/v/a.mp4&01/02/2026 10:00:00&00:04&/v/t.jpg", lines.get(0));
        assertEquals("/v/s.mp3&" + Utils.m_audios.get(0).strDate + "&00:02&audio", lines.get(1));

        Utils.LoadInfos();
        assertEquals("/v/s.mp3", Utils.m_audios.get(0).strFile);
        assertEquals(1, Utils.m_videos.size());
    }
}
