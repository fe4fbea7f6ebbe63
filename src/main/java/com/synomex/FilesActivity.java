package com.synomex;

/**
 * The name a chat's "Files" menu opens the files screen by; the screen itself is FileActivity,
 * which the support fragments' host checks look for.
 */
public class FilesActivity extends FileActivity {
}
