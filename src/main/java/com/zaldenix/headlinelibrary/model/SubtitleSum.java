/*
 * Holds the subtitle lines and lrc lines for one audio item, and maps a playback time to a line
 * index in either list.
 */
package com.zaldenix.headlinelibrary.model;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * SubtitleSum
 * <p>
 * 音频相关的集合类
 */
@Keep
public class SubtitleSum
{
    public List<Subtitle> subtitles = new ArrayList<>();
    public List<Subtitle> lrcs = new ArrayList<>();

    /**
     * 根据一个时间点获取这个点正在播放着的位置
     *
     * @param position 已经播放的时间
     * @param type     获取的标志，为1时按subtitles计算，为0时按lrcs计算，其他值返回0
     * @return 这时一段数字，根据这个数字就能找到具体的段落，再根据具体的段落来获取到具体的位置
     */
    public int getParagraph(double position, int type)
    {
        // Both branches scan for the first entry whose pointInTime is strictly greater than
        // position. With pointInTimes 0, 5.2 and 9.8, a position of 6.0 returns 2 and a position
        // of exactly 5.2 also returns 2, so the line already playing sits at the result minus one.
        // An empty list or a time past the last entry returns the list size.
        if (type == 1)
        {
            int length = subtitles.size();
            for (int i = 0; i < length; i++)
            {
                if (position < subtitles.get(i).pointInTime)
                {
                    return i;
                }
            }
            return length;
        }
        else if (type == 0)
        {
            int length = lrcs.size();
            for (int i = 0; i < length; i++)
            {
                if (position < lrcs.get(i).pointInTime)
                {
                    return i;
                }
            }
            return length;
        }

        // Any type other than 0 or 1 ends here, and the 0 cannot be told apart from a position
        // that falls before the first line.
        return 0;
    }
}
