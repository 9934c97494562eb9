package com.renmevia.nearshare

/**
 * Sorts a received file by its extension (lowercase, without the dot) into the category shown on its row.
 */
object FileTypeHelper {
    fun getFileCategory(extension: String): String {
        return when (extension) {
            "jpg", "jpeg", "png", "gif", "bmp", "webp" -> "图片"
            "mp4", "avi", "mkv", "mov" -> "视频"
            "mp3", "wav", "flac" -> "音频"
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt" -> "文档"
            "zip", "rar", "7z" -> "压缩包"
            "apk" -> "安装包"
            else -> "其他"
        }
    }
}
