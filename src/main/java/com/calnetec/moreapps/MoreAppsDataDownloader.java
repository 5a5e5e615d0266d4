/*
 * Builds the more-apps list of titles, descriptions, thumbnail paths, links, app links and
 * thumbnail bytes, keeps it in the private file MoreApps.dat, and reports progress through two
 * optional Handlers. dataDownload runs on a worker thread. It reads the saved object, or falls
 * back to the bundled asset XML, then refetches the server XML only when the stored date is at
 * least ten days old or the day check is off. thumDownload then starts one downloader thread per
 * missing thumbnail. Results come back through downLoadCompleteHandler, which fills the byte slot
 * and saves the file. A counter guarded by this object's lock fires the completion Handler once
 * every entry is accounted for.
 */
package com.calnetec.moreapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.calnetec.common.G;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 모어앱스 데이터 다운로드 및 파일에 쓰기
 */
@SuppressLint("HandlerLeak")
public class MoreAppsDataDownloader {

    /**
     * Used as the Context for reading and writing MoreApps.dat and for opening the bundled asset
     * XML.
     */
    private Activity mActivity;

    //데이터 분석 결과가 담길 클래스
    private MoreAppsData moreAppsData = new MoreAppsData();

    //서버 썸네일 다운로드가 완료된 이미지 수
    private int thumDownloadCnt = 0;

    /**
     * Either handler may be null; every send checks for null first, so a caller can pass null to
     * ignore that event.
     */
    private Handler loadCompleteHandler;
    private Handler loadErrorHandler;


    public MoreAppsDataDownloader(Activity activity, Handler loadCompleteHandler, Handler loadErrorHandler) {
        mActivity = activity;
        this.loadCompleteHandler = loadCompleteHandler;
        this.loadErrorHandler = loadErrorHandler;
    }


    /**
     * 데이터 다운로드 시작
     *
     * @param dayCheck     : 날짜 체크 실행 여부
     * @param serverNumber : 서버 번호 지정 (다운로드 실패시 다음 서버를 위해서)
     */
    public void dataDownload(final boolean dayCheck, final int serverNumber) {

        // File, asset and network work all run on this new thread, off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ObjectInputStream input = null;
                FileInputStream statusFileIn = null;

                //오늘 날짜 구함
                Date date = new Date(System.currentTimeMillis());
                // Formatting and parsing with day precision makes both dates midnight values, so
                // their difference is a whole number of days.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                String todayCheck = dateFormat.format(date);

                try {
                    // Throws when the file is absent, which lands in the outer catch; a present
                    // but unreadable file lands in the inner catch instead.
                    statusFileIn = mActivity.openFileInput("MoreApps.dat");
                    try {
                        input = new ObjectInputStream(statusFileIn);
                        // On success this replaces the whole object, including the stored download
                        // date that the ten-day check compares against.
                        moreAppsData = (MoreAppsData) input.readObject();
                    } catch (Exception e) {
                        //읽을 파일이 없거나 데이터가 포멧에 맞지 않는경우
                        moreAppsData.moreAppsDownDate = todayCheck;
                        // Fallback source: the bundled list, stamped with today's date so the day
                        // check treats it as freshly fetched.
                        try {
                            //Asset에 있는 xml을 검색해서 moreAppsData에 담는다
                            InputStream inStream = mActivity.getAssets().open("MoreApps/moreapps_info.xml",
                                    AssetManager.ACCESS_BUFFER);
                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                            XmlPullParser xpp = factory.newPullParser();
                            xpp.setInput(inStream, null);
                            int eventType = xpp.getEventType();
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                if (eventType == XmlPullParser.START_TAG) {
                                    String tagName = xpp.getName();
                                    if (tagName.equals("data")) {
                                        // Attributes are read by position, not by name, so every
                                        // data tag must list title, description, thumbnail, link
                                        // and app link in that order.
                                        moreAppsData.titles.add(xpp.getAttributeValue(0));
                                        moreAppsData.desctipts.add(xpp.getAttributeValue(1));
                                        moreAppsData.thumImgs.add(xpp.getAttributeValue(2));
                                        moreAppsData.links.add(xpp.getAttributeValue(3));
                                        moreAppsData.appLinks.add(xpp.getAttributeValue(4));
                                        // A null slot keeps thumBytes index-aligned with the other
                                        // lists and marks the thumbnail as not yet downloaded for
                                        // thumDownload.
                                        moreAppsData.thumBytes.add(null);
                                    }
                                }
                                eventType = xpp.next();
                            }
                            inStream.close();

                            // Saving the asset list means the next run loads MoreApps.dat instead
                            // of parsing the asset again.
                            datFileSave();
                        } catch (Exception e1) {
                            // Only the error Handler is notified; the method still continues to
                            // the date check and thumbnail step with whatever the lists hold.
                            if(loadErrorHandler != null) loadErrorHandler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {
                    //파일이 없는경우
                    moreAppsData.moreAppsDownDate = todayCheck;
                    // Same asset parse as the inner fallback, reached when MoreApps.dat could not
                    // be opened at all.
                    try {
                        //Asset에 있는 xml을 검색해서 moreAppsData에 담는다
                        InputStream inStream = mActivity.getAssets().open("MoreApps/moreapps_info.xml", AssetManager
                                .ACCESS_BUFFER);
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        XmlPullParser xpp = factory.newPullParser();
                        xpp.setInput(inStream, null);
                        int eventType = xpp.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if (eventType == XmlPullParser.START_TAG) {
                                String tagName = xpp.getName();
                                if (tagName.equals("data")) {
                                    moreAppsData.titles.add(xpp.getAttributeValue(0));
                                    moreAppsData.desctipts.add(xpp.getAttributeValue(1));
                                    moreAppsData.thumImgs.add(xpp.getAttributeValue(2));
                                    moreAppsData.links.add(xpp.getAttributeValue(3));
                                    moreAppsData.appLinks.add(xpp.getAttributeValue(4));
                                    moreAppsData.thumBytes.add(null);
                                }
                            }
                            eventType = xpp.next();
                        }
                        inStream.close();

                        datFileSave();
                    } catch (Exception e1) {
                        if(loadErrorHandler != null) loadErrorHandler.sendEmptyMessage(0);
                    }
                } finally {
                    // Closes the object stream and the file stream in both the success and
                    // fallback paths.
                    try {
                        if (input != null)
                            input.close();
                        if (statusFileIn != null)
                            statusFileIn.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //다운로드 날짜 비교해서 10일 이내면 다운로드 하지 않음
                boolean downCheck = false;
                long diff = 0;
                try {
                    Date currentDate = dateFormat.parse(todayCheck);
                    Date moreAppsDate = dateFormat.parse(moreAppsData.moreAppsDownDate);
                    long diffSec = (currentDate.getTime() - moreAppsDate.getTime()) / 1000;
                    // Example: a stored date twelve days before today gives 12 × 86400 seconds,
                    // then 12 days, which is at least 10, so the server list is fetched.
                    diff = diffSec / (24 * 60 * 60);
                } catch (ParseException e) {
                    if(loadErrorHandler != null) loadErrorHandler.sendEmptyMessage(0);
                }
                // If parsing failed, diff stays 0, so with dayCheck true the server fetch is
                // skipped.
                if (diff >= 10 || !dayCheck) {
                    //마지막 체크한 날짜와 오늘 날짜와 차이가 10일 이상인 경우
                    //또는 날짜 체크 여부가 false인 경우
                    moreAppsData.moreAppsDownDate = todayCheck;
                } else {
                    //마지막 체크한 날짜와 오늘 날짜와 차이가 10일이 안됐으므로
                    //서버 데이터는 다운로드 하지 않음
                    downCheck = true;
                }

                //서버에 있는 데이터를 다운로드
                if (!downCheck) {
                    try {
                        // Clearing first makes the lists hold only server entries, with no
                        // leftovers from the file or asset.
                        moreAppsData.titles.clear();
                        moreAppsData.desctipts.clear();
                        moreAppsData.thumImgs.clear();
                        moreAppsData.links.clear();
                        moreAppsData.appLinks.clear();
                        moreAppsData.thumBytes.clear();

                        // serverNumber picks the base address from G.conServerList; the folder
                        // path and XML file name are appended to it.
                        String fileurl = G.conServerList.get(serverNumber) + MoreAppsG.serverFolderPath + MoreAppsG
                                .xmlFileName;
                        URL url = new URL(fileurl);
                        URLConnection conn = url.openConnection();
                        BufferedInputStream instream = new BufferedInputStream(conn.getInputStream());
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        XmlPullParser xpp = factory.newPullParser();
                        xpp.setInput(instream, null);
                        int eventType = xpp.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if (eventType == XmlPullParser.START_TAG) {
                                String tagName = xpp.getName();
                                if (tagName.equals("data")) {
                                    moreAppsData.titles.add(xpp.getAttributeValue(0));
                                    moreAppsData.desctipts.add(xpp.getAttributeValue(1));
                                    moreAppsData.thumImgs.add(xpp.getAttributeValue(2));
                                    moreAppsData.links.add(xpp.getAttributeValue(3));
                                    moreAppsData.appLinks.add(xpp.getAttributeValue(4));
                                    moreAppsData.thumBytes.add(null);
                                }
                            }
                            eventType = xpp.next();
                        }
                        instream.close();
                        // Persists the new list, with every thumbnail slot null, together with
                        // today's date.
                        datFileSave();

                    } catch (Exception e) {
                        // Past the last server index, the error Handler is told and the code falls
                        // through to the thumbnail step.
                        if (serverNumber >= G.conServerList.size() - 1) {
                            if(loadErrorHandler != null) loadErrorHandler.sendEmptyMessage(0);
                        } else {
                            // The retry runs on a fresh thread with the next server index and
                            // starts the thumbnail downloads itself, so this thread ends here.
                            dataDownload(dayCheck, serverNumber + 1);
                            return;
                        }
                    }
                }

                // Reached when the fetch is skipped, after a successful fetch, or after the last
                // server fails.
                thumDownload();
            }
        }).start();
    }


    /**
     * 썸네일 다운로드 Handler
     */
    private Handler downLoadCompleteHandler = new Handler() {
        // Handler() binds to the looper of the thread that constructs this downloader, so slot
        // updates and saves run there rather than on the downloader threads.
        public void handleMessage(Message msg) {
            // msg.what carries the list index that ThumDownloader was given, so the bytes land in
            // the matching slot.
            moreAppsData.thumBytes.set(msg.what, (byte[]) msg.obj);
            // Same lock as thumDownload and the ThumDownloader failure path, so concurrent
            // increments and the completion check do not interleave.
            synchronized (MoreAppsDataDownloader.this) {
                thumDownloadCnt++;
                thumLoadCompleteCheck();
            }
            // Saving after each thumbnail keeps finished images, so later runs skip them.
            datFileSave();
        }
    };


    /**
     * 업데이트된 데이터 파일을 저장
     */
    private void datFileSave() {
        FileOutputStream statusFileOut = null;
        ObjectOutputStream output = null;
        try {
            try {
                // MODE_PRIVATE overwrites the previous file with the whole current object.
                statusFileOut = mActivity.openFileOutput("MoreApps.dat", Activity.MODE_PRIVATE);
                try {
                    output = new ObjectOutputStream(statusFileOut);
                    output.writeObject(moreAppsData);
                    output.flush();
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (statusFileOut != null)
                        statusFileOut.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally { //사용했던 자원을 종결한다.
                if (statusFileOut != null)
                    statusFileOut.close();
                if (output != null)
                    output.close();
            }
        } catch (Exception e) {
        }
    }


    /**
     * 썸네일 다운로드 실행 부분
     * 다운로드 완료된 이미지는 다운로드 실행하지 않음
     * 다운로드 완료시 Handler 호출
     */
    private void thumDownload() {
        // With an empty list the loop does nothing, so no completion message is ever sent.
        for (int i = 0; i < moreAppsData.titles.size(); i++) {
            if (moreAppsData.thumBytes.get(i) == null) {
                // Relative path only; ThumDownloader prefixes the base address of whichever server
                // it is trying.
                String url = MoreAppsG.serverFolderPath + moreAppsData.thumImgs.get(i);
                new ThumDownloader(url, downLoadCompleteHandler, i).startDownloader();
            } else {
                // A thumbnail already stored counts as finished at once. Example: with 3 entries
                // and 1 cached, the count reaches 3 after the 2 downloads report.
                synchronized (this) {
                    thumDownloadCnt++;
                    thumLoadCompleteCheck();
                }
            }
        }
    }


    /**
     * 로딩완료를 체크하는 메소드
     * 이미지 활성화번호가 최대 카운트와 일치하면 완료 햬들 호출
     */
    private void thumLoadCompleteCheck() {
        // Sends completion only when the count equals the entry count, whether each entry ended as
        // cached, downloaded or failed on every server.
        if (thumDownloadCnt == moreAppsData.titles.size() && loadCompleteHandler != null)
            loadCompleteHandler.sendEmptyMessage(0);
    }





    /**
     * 실제 썸네일 다운로드 기능
     */
    class ThumDownloader {

        /**
         * Holds one thumbnail's relative path, the list index it fills, and which server index is
         * being tried.
         */
        private String serverFileUrl;
        private Handler downLoadCompleteHandler = null;
        private Thread thread = null;
        /**
         * Starts at the first server and advances on each failure.
         */
        private int serverNum = 0;
        private int position = 0;

        public ThumDownloader(String serverFileUrl, Handler downLoadCompleteHandler, int position) {
            this.serverFileUrl = serverFileUrl;
            this.downLoadCompleteHandler = downLoadCompleteHandler;
            this.position = position;
        }

        /**
         * Any previous thread is interrupted and replaced, so each retry runs on a fresh thread
         * with the next serverNum.
         */
        public void startDownloader() {
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }

            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Full address is the current server base plus the relative thumbnail
                        // path.
                        URL url = new URL(G.conServerList.get(serverNum) + serverFileUrl);
                        InputStream inputStream = url.openStream();
                        Bitmap bit = BitmapFactory.decodeStream(inputStream);

                        inputStream.close();
                        Message msg = new Message();
                        msg.what = position;
                        // Stored as PNG bytes rather than as a Bitmap so the slot can go into the
                        // serialized file.
                        msg.obj = bitmapToByteArr(bit);
                        downLoadCompleteHandler.sendMessage(msg);

                    } catch (Exception e) {
                        // After the last server fails, the entry is still counted so completion
                        // can be reached; its slot stays null and is retried on the next run.
                        if (serverNum >= G.conServerList.size() - 1) {
                            synchronized (MoreAppsDataDownloader.this) {
                                thumDownloadCnt++;
                                thumLoadCompleteCheck();
                            }
                        } else {
                            // Moves to the next server and restarts this same download from inside
                            // the failing thread.
                            serverNum++;
                            startDownloader();
                        }
                    }
                }
            });
            thread.start();
        }
    }


    /**
     * 비트맵을 바이트 배열로 변경
     */
    private byte[] bitmapToByteArr(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes the decoded image as PNG into memory; the returned array is what
        // handleMessage stores in thumBytes.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

}
