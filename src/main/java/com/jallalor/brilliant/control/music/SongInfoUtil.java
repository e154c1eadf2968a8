/*
 * Scans the device media store for audio tracks and reads embedded album art from audio files.
 * getSongList queries external audio sorted by title key and turns each row into a Song. It keeps
 * a row only if its display name contains a known audio extension and its duration is over 30
 * seconds, and it replaces the stored list on every call. The two art methods each open a
 * MediaMetadataRetriever on a file path, release it in a finally block, and return null on any
 * failure. getInstance hands out one shared instance.
 */
package com.jallalor.brilliant.control.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SongInfoUtil {

    /**
     * Rebuilt from scratch by every getSongList call; the list returned is this same object.
     */
    private List<Song> songList;
    /**
     * Created on the first getInstance call, then reused by every later call.
     */
    private static SongInfoUtil infoUtil;

    private SongInfoUtil() {
        Log.e("123", "SongInfoUtil");
    }

    public static SongInfoUtil getInstance() {
        if (infoUtil == null) {
            infoUtil = new SongInfoUtil();
        }
        return infoUtil;
    }

    /**
     * Returns null when the content resolver gives no cursor. An exception during the scan is
     * printed, and the songs added before it are returned.
     */
    public List<Song> getSongList(Context context) {
        songList = new ArrayList<>();
        Song song;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            final String artist = MediaStore.Audio.Media.ARTIST;//艺术家
            final String album = MediaStore.Audio.Media.ALBUM;//专辑
            final String display_name = MediaStore.Audio.Media.DISPLAY_NAME;//显示名称
            final String title = MediaStore.Audio.Media.TITLE;//标题
            final String duration = MediaStore.Audio.Media.DURATION;//时长
            final String data = MediaStore.Audio.Media.DATA;//文件路径

            Cursor cursor = null;
            if (contentResolver != null) {
                // A null projection returns every column, and the TITLE_KEY sort order fixes the
                // order of the resulting list.
                cursor = contentResolver.query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null,
                        null,
                        null,
                        MediaStore.Audio.Media.TITLE_KEY);
            }
            //遍历
            if (cursor != null) {
                // An empty result skips the loop, so an empty list is returned.
                if (cursor.moveToFirst()) {
                    do {
                        song = new Song();
                        //标题
                        String Title = cursor.getString(cursor.getColumnIndex(title));
                        //艺术家
                        String Artist = cursor.getString(cursor.getColumnIndex(artist));
                        // The media store reports a missing artist as this marker, which is
                        // swapped for a fixed display label.
                        if ("<unKnown>".equals(Artist)) {
                            Artist = "未知艺术家";
                        }
                        //专辑
                        String Album = cursor.getString(cursor.getColumnIndex(album));
                        //播放时长
                        long Duration = cursor.getLong(cursor.getColumnIndex(duration));
                        //文件路径
                        String Path = cursor.getString(cursor.getColumnIndex(data));
                        //文件名称
                        String fileName = cursor.getString(cursor.getColumnIndex(display_name));

                        // Matching is case-sensitive and may hit anywhere in the name, so "a.mp3"
                        // passes and "a.MP3" does not.
                        if (fileName != null) {
                            //筛选过滤设备其他文件
                            if ((fileName.contains("mp3")) || fileName.contains("flac")
                                    || fileName.contains("ape")
                                    || fileName.contains("wav") || fileName.contains("wma")
                                    || fileName.contains("aac")
                                    || fileName.contains("ogg")) {

                                song.setPath(Path);
                                song.setTitle(Title);
                                song.setArtist(Artist);
                                song.setAlbum(Album);
                                song.setDuration(Duration);
                                song.setSongFileName(fileName);
                                //过滤掉小于30秒的音频
                                if (Duration > 30 * 1000) {
                                    songList.add(song);
                                }
                            }
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("123","SongInfoUtil");
        return songList;
    }


    /**
     * Decodes the file's embedded picture into a Bitmap. For a file with no picture,
     * getEmbeddedPicture returns null and reading its length throws; the caught exception leaves
     * null as the result.
     */
    public Bitmap createAlbumArt(String pathName) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(pathName);
            byte[] imagedata = retriever.getEmbeddedPicture();

            bitmap = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Releasing in finally frees the retriever's native resources on both the success
                // path and the failure path.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 根据音乐文件名获取专辑图片
     *
     * @param pathName 音乐文件名
     * @return 专辑图片字节
     */
    public byte[] getAlbumBytes(String pathName) {
        // Takes the same retriever steps as createAlbumArt but returns the raw bytes without
        // decoding them. The result is null when the file has no embedded picture or setDataSource
        // fails.
        byte[] bytes = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(pathName);
            bytes = retriever.getEmbeddedPicture();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }
}
