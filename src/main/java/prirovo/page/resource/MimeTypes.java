/*
 * Eagerly built singleton that maps common document, image, audio, video, calendar and archive
 * formats to fixed MIME type strings, one getter per format. It holds no mutable state, so
 * INSTANCE can be shared freely across threads.
 */
package prirovo.page.resource;

public final class MimeTypes {
    /**
     * Created when the class loads; the private constructor makes this the only instance.
     */
    public static final MimeTypes INSTANCE = new MimeTypes();
    /**
     * WORD_MIME covers the older binary .doc format; DOCX_MIME is the Open XML .docx type.
     * XLS/XLSX and PPT/PPTX split the same way.
     */
    private final static String WORD_MIME = "application/msword";
    private final static String DOCX_MIME = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    private final static String XLS_MIME = "application/vnd.ms-excel";
    private final static String XLSX_MIME = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    private final static String PPT_MIME = "application/vnd.ms-powerpoint";
    private final static String PPTX_MIME = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    private final static String PDF_MIME = "application/pdf";
    private final static String TXT_MIME = "text/plain";
    private final static String ICS_MIME = "text/calendar";
    private final static String JPEG_MIME = "image/jpeg";
    private final static String PNG_MIME = "image/png";
    private final static String GIF_MIME = "image/gif";
    private final static String MP3_MIME = "audio/mpeg";
    private final static String WAV_MIME = "audio/wav";
    /**
     * The 3gpp container has an audio and a video type; the caller picks one through getAudio3gp
     * or getVideo3gp.
     */
    private final static String AUDIO_3GP_MIME = "audio/3gpp";
    private final static String MPEG_VIDEO_MIME = "video/mpeg";
    private final static String VIDEO_3GP_MIME = "video/3gpp";
    private final static String AVI_MIME = "video/x-msvideo";
    private final static String ZIP_MIME = "application/zip";

    private MimeTypes() {
    }

    public final String getAvi() {
        return AVI_MIME;
    }

    public final String getAudio3gp() {
        return AUDIO_3GP_MIME;
    }

    public final String getWord() {
        return WORD_MIME;
    }

    public final String getDocx() {
        return DOCX_MIME;
    }

    public final String getGif() {
        return GIF_MIME;
    }

    public final String getIcs() {
        return ICS_MIME;
    }

    public final String getJpeg() {
        return JPEG_MIME;
    }

    public final String getMp3() {
        return MP3_MIME;
    }

    public final String getMpegVideo() {
        return MPEG_VIDEO_MIME;
    }

    public final String getPdf() {
        return PDF_MIME;
    }

    public final String getPng() {
        return PNG_MIME;
    }

    public final String getPpt() {
        return PPT_MIME;
    }

    public final String getPptx() {
        return PPTX_MIME;
    }

    public final String getTxt() {
        return TXT_MIME;
    }

    public final String getVideo3gp() {
        return VIDEO_3GP_MIME;
    }

    public final String getWav() {
        return WAV_MIME;
    }

    public final String getXls() {
        return XLS_MIME;
    }

    public final String getXlsx() {
        return XLSX_MIME;
    }

    public final String getZip() {
        return ZIP_MIME;
    }
}
