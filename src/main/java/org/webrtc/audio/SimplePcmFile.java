/*
 * Wraps one PCM file path with a lazily created reader and writer, used as a fake audio source or
 * sink. getReader and getWriter create their object on the first call and return the same one
 * afterwards. close() closes both and forgets them, so the next call opens the file again.
 * Failures are logged rather than thrown, leaving the stream null, so reads return -1 and writes
 * do nothing.
 */
package org.webrtc.audio;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 简单读写PCM文件，用来模拟数据源
 * <br/>
 * 未做过多的异常参数判断处理
 */
class SimplePcmFile {
    private String mFilePath;
    private SimpleReader mReader;
    private SimpleWriter mWriter;
    private final static String TAG = "AudioSimplePcmFile";
    private FileInputStream mInputFileStream;

    public SimplePcmFile(String filePath){
        mFilePath = filePath;
    }

    public Writer getWriter() {
        if (mWriter == null) {
            mWriter = new SimpleWriter(mFilePath);
        }
        return mWriter;
    }

    /**
     * Never returns null, since a reader is created even when the file cannot be opened.
     */
    public Reader getReader() {
        if (mReader == null) {
            mReader = new SimpleReader(mFilePath);
        }
        return mReader;
    }

    public void close() {
        if (mReader != null) {
            mReader.close();
            mReader = null;
        }
        if (mWriter != null) {
            mWriter.close();
            mWriter = null;
        }
    }

    /**
     * 读取PCM文件数据
     */
    class SimpleReader implements Reader{
        private File mFile;
        private FileInputStream mFileStream;

        SimpleReader(String filePath) {
            mFile = new File(filePath);
            open();
        }

        private void open() {
            try {
                // A missing, unreadable or empty file leaves the stream null, which read reports
                // as -1, the same as end of file.
                if (mFile.exists() && mFile.isFile() && mFile.canRead()) {
                    if (mFile.length() > 0) { // 文件存在并且有可读的内容
                        mFileStream = new FileInputStream(mFile);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "open SimpleReader failed! " + e.toString());
            }
        }

        public boolean isOpend() {
            return mFileStream != null;
        }

        /**
         * Returns the byte count from FileInputStream.read: -1 at end of file or when not open,
         * and 0 when the read throws.
         */
        public int read(byte[] buffer, int offset, int size) {
            try {
                if (mFileStream != null) {
                    return mFileStream.read(buffer, offset, size);
                }
                return -1;
            } catch (Exception e) {
                Log.d(TAG, "read data filed! " + e.toString());
                return 0;
            }
        }

        /**
         * Rewinds by closing and reopening the file, since FileInputStream does not support
         * mark/reset.
         */
        public void seekBegin(){
            close();
            open();
        }

        public void close() {
            try {
                if (mFileStream != null) {
                    mFileStream.close();
                }
            } catch (Exception e) {
                Log.d(TAG, "close filed! " + e.toString());
            }
        }
    }

    /**
     * 写PCM文件数据
     */
    class SimpleWriter implements Writer {
        private File mFile;
        private FileOutputStream mFileStream;

        SimpleWriter(String filePath) {
            this.mFile = new File(filePath);
            try {
                // createNewFile leaves an existing file alone, but FileOutputStream(File) then
                // truncates it, so earlier contents are lost.
                mFile.createNewFile();
                if (mFile.canWrite()) {
                    mFileStream = new FileOutputStream(mFile);
                }
            } catch (Exception e) {
                Log.d(TAG, "create SimpleWriter failed! " + e.toString());
            }
        }

        /**
         * Errors are logged and the bytes dropped; the caller is not told.
         */
        public void write(byte[] buffer, int offset, int size) {
            try {
                if (mFileStream != null) {
                    mFileStream.write(buffer, offset, size);
                }
            } catch (Exception e) {
                Log.d(TAG, "write error! " + e.toString());
            }
        }

        public void close() {
            try {
                if (mFileStream != null) {
                    mFileStream.close();
                }
            } catch (Exception e) {
                Log.d(TAG, "close error! " + e.toString());
            }
        }
    }

    /**
     * Exposes only reading with rewind; callers such as FakeAudioInput close through
     * SimplePcmFile.close() instead.
     */
    public interface Reader {
        public int read(byte[] buffer, int offset, int size);
        public void seekBegin();
    }

    public interface Writer {
        public void write(byte[] buffer, int offset, int size);
    }
}
