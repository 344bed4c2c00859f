package com.bokecc.dance.activity;

/**
 * Reports the video EXTRA_VID; the same form as a comment report, without a comment id.
 */
public class ReportVideoActivity extends ReportCommentActivity {
}
