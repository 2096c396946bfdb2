/*
 * Holds one feedback entry's text and preformatted time string for the record list.
 */
package com.share.shareapp.feedback;

public class FeedbackRecord {
    public String content; // 反馈内容
    public String time; // 反馈时间
}
