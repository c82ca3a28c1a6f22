package com.briroto.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.briroto.videoeditor.Crop.CropImageView;
import com.briroto.videoeditor.Utils.Utils;
import com.norlafen.VideoEditorPlus.R;

import org.junit.Test;

public class CropTest extends AppTest {
    CropImageView m_crop;
    float m_fScale, m_fLeft, m_fTop;

    /** Opens the crop screen on a 320x240 video and finds where the view shows the frame. */
    void openCrop() throws Exception {
        openTool(2, "320x240");
        click(R.id.btn_crop);
        m_crop = view(R.id.CropWindow);
        assertTrue(m_crop.getWidth() > 0 && m_crop.getHeight() > 0);
        m_fScale = Math.min(m_crop.getWidth() / 320f, m_crop.getHeight() / 240f);
        m_fLeft = (m_crop.getWidth() - 320 * m_fScale) / 2;
        m_fTop = (m_crop.getHeight() - 240 * m_fScale) / 2;
    }

    /** Drags the bottom-right corner of the rectangle by (dx, dy) screen pixels. */
    void dragCorner(float dx, float dy) {
        Rect rt = m_crop.getCropRect();
        float x = m_fLeft + rt.right * m_fScale, y = m_fTop + rt.bottom * m_fScale;
        drag(m_crop, x, y, x + dx, y + dy);
    }

    @Test
    public void draggedRectangleCropsTheVideo() throws Exception {
        openCrop();
        Rect before = m_crop.getCropRect();
        dragCorner(-40 * m_fScale, -30 * m_fScale);
        Rect rt = m_crop.getCropRect();
        assertNotEquals(before, rt);
        assertEquals(0, rt.width() % 2);
        assertEquals(0, rt.height() % 2);

        click(R.id.lay_bottom);
        waitUntil(() -> Utils.m_videos.size() == 1);
        String strNew = Utils.m_videos.get(0).strFile;
        assertEquals(rt.width() + "\n" + rt.height(), probe(strNew, "v:0", "stream=width,height"));
        assertEquals(strNew, shownVideo());
    }

    @Test
    public void dragPastTheEdgeStaysInsideTheFrame() throws Exception {
        openCrop();
        dragCorner(m_crop.getWidth(), m_crop.getHeight());
        Rect rt = m_crop.getCropRect();
        assertEquals(320, rt.right);
        assertEquals(240, rt.bottom);
        assertTrue(rt.left >= 0 && rt.top >= 0);
    }
}
