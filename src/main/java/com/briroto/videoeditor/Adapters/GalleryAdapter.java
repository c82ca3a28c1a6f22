/*
 * Feeds a list of ContentInfo entries into a gallery list view, one cell_gallery cell per entry.
 * getView inflates a cell only when no recycled view is offered. It keeps that cell's child views
 * in a CellViewHolder stored as the view tag, then has the holder fill in the date, duration,
 * thumbnail and action icon. One flag, shared by every cell, picks that icon, and both refresh
 * methods redraw the list through notifyDataSetChanged.
 */
package com.briroto.videoeditor.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlafen.VideoEditorPlus.R;
import com.briroto.videoeditor.Utils.ContentInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    /**
     * The list reference is held as given, not copied, and must not be null because getCount reads
     * its size.
     */
    List<ContentInfo> m_contentList;
    private Activity mContext;
    /**
     * Selects the right-hand icon of every cell at once: 0 is next, 1 is share, 2 is remove.
     */
    int                         m_nFlag;
    public GalleryAdapter(Activity context, List<ContentInfo> contentList) {
        m_contentList = contentList;
        mContext = context;
        m_nFlag = 0;
    }
    public void refreshList(List<ContentInfo> contentList)
    {
        m_contentList = contentList;
        notifyDataSetChanged();
    }
    public void refreshListWithFlag(int nFlag)
    {
        m_nFlag = nFlag;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return m_contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh view needs inflating and a new holder; a recycled view already carries its
        // holder in its tag, so the findViewById lookups run once per inflated cell.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cell_gallery, parent, false);
            CellViewHolder viewHolder = new CellViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        CellViewHolder viewHolder = (CellViewHolder)convertView.getTag();
        viewHolder.SetContent(mContext, m_contentList.get(position), m_nFlag);
        return convertView;
    }
    public static class CellViewHolder {
        ImageView iconImage;
        ImageView image;
        TextView m_time;
        TextView m_length;
        public CellViewHolder(View convertView) {
            iconImage = (ImageView)convertView.findViewById(R.id.img_icon);
            image = (ImageView)convertView.findViewById(R.id.imgThumb);
            m_time = (TextView)convertView.findViewById(R.id.txtDate);
            m_length = (TextView)convertView.findViewById(R.id.txtLength);
        }
        public void SetContent(Context context, ContentInfo info, int nFlag) {
            m_time.setText(info.strDate);
            m_length.setText(info.strDuration);
            // A recycled cell may still wait for the previous item's thumb; that load must not land.
            Picasso.with(context).cancelRequest(image);
            // strThumb must not be null. The literal "audio" marks a sound item, and an empty
            // string or a path to a missing file falls back to the default thumb.
            if(info.strThumb.equals("audio"))
            {
                image.setImageResource(R.drawable.thumb_sound);
            }
            else if(!info.strThumb.equals(""))
            {
                File file = new File(info.strThumb);
                if(file.exists())
                {
                    // fit() scales the loaded file to the ImageView's measured size instead of
                    // decoding it at full resolution.
                    Picasso.with(context).load(file).fit().into(image);
                }
                else {
                    image.setImageResource(R.drawable.thumb_default);
                }
            }
            else {
                image.setImageResource(R.drawable.thumb_default);
            }
            // Any other flag value sets no icon, so a recycled cell keeps whichever icon it showed
            // before.
            if(nFlag == 0)
                iconImage.setImageResource(R.drawable.btn_cell_next);
            else if(nFlag == 1)
                iconImage.setImageResource(R.drawable.btn_gallery_share0);
            else if(nFlag == 2)
                iconImage.setImageResource(R.drawable.btn_gallery_remove0);
        }
    }
}
