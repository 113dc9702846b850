package com.elnenia.xd.merchant.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Desc : 支持多行的textView
 */
public class MTextView  extends TextView {

    /**
     * Upper bound on drawn lines. When the text needs more, autoSplit cuts the last line and ends
     * it with "...".
     */
    private int mMaxLines = 2;

    public MTextView(Context context) {
        super(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint.FontMetrics fm = getPaint().getFontMetrics();
        // drawText takes a baseline, so the first line sits one full text height below the top
        // padding. Each later line moves down by leading plus that height.
        float textHeight = fm.descent - fm.ascent;
        float x = getPaddingLeft();
        float y = getPaddingTop() + textHeight;

        String text = getText().toString();
        // 可用宽度预留一个汉字的宽度
        String[] splitString = autoSplit(text, getPaint(), getWidth() - this.getPaddingLeft() - this
                .getPaddingRight()-getPaint().measureText("我"));
        for (String line : splitString) {
            // autoSplit may leave unused array slots null, and those are skipped.
            if (line != null) {
                canvas.drawText(line, x, y, getPaint());
                y += fm.leading + textHeight;
            }
        }
    }

    /**
     * 将文本按指定区域宽度拆分为多行
     * @param content 需要绘制的文本
     * @param paint 画笔
     * @param width 需要绘制文本的区域宽度
     * @return 每行的文本
     */
    private String[] autoSplit(String content, Paint paint, float width) {
        int length = content.length();
        float textWidth = paint.measureText(content);
        if (textWidth <= width) {
            return new String[]{content};
        }

        int start = 0, end = 1, i = 0;
        // 行数按总宽度估算，最多 mMaxLines 行
        int n = (int) Math.ceil(textWidth / width);
        if (n > mMaxLines) {
            n = mMaxLines;
        }
        String[] lines = new String[n];
        //换行的根本原理就是 一个字一个字的测量 不是回车
        //每次测量一个字,把一个字截取过来,测量宽度
        while (start < length) {
            // end grows one character per pass, so a line is cut as soon as start..end overflows.
            if (paint.measureText(content, start, end) > width) { //文本宽度超出控件宽度时
                if (i == mMaxLines - 1) {//如果是最后一行了，截断并加上省略号
                    lines[i] = content.subSequence(start, end-2)+"...";
                    break;
                }
                lines[i++] = (String) content.subSequence(start, end);
                start = end;
                if(end == length){
                    break;
                }
            }
            if (end == length) { //不足一行的文本
                lines[i] = (String) content.subSequence(start, end);
                break;
            }
            end += 1;
        }
        return lines;
    }

}
