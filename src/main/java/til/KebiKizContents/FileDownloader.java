/*
 * Downloads one file over HttpURLConnection on a background thread and reports through three
 * Handlers: progress as a percent in what, completion as cellPosition in what, and errors. The
 * setters must be called before startDownload, because run reads fileType, localPath, fileName and
 * serverPath directly. A "gif" or "png" file is written to localPath + fileName + ".thm", and any
 * other type goes to localPath + "cache.zip". On any exception the partial file is deleted and the
 * download is retried from the next entry of G.conServerList; the error handler is called only
 * after the last server fails. cancel, pause and resume flip volatile flags that the read loop
 * checks.
 */
package til.KebiKizContents;

import android.os.Handler;
import android.os.Message;

import com.calnetec.common.G;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader
{
	private String serverPath = null;
	private String localPath = null;
	private String fileName = null;
	private String fileType = null;
	/**
	 * Sent as the what of the completion message so the receiver knows which entry finished.
	 */
	private int cellPosition = -1;

	private Handler progressHandler = null; // 다운로드 진행 핸들러.
	private Handler completeHandler = null; // 다운로드 완료 핸들러. 다운로드 완료된 인덱스가 전달됨.
	private Handler errorHandler = null; // 다운로드 에러 핸들러.
	
	private Thread thread;
	// Set by cancel, pause and resume on the UI thread and read by the download thread.
	private volatile boolean threadIsPause = false;
	private volatile boolean downloadFinished = false;	
	/**
	 * Index into G.conServerList; it only increases and is never reset here, so later
	 * startDownload calls on this instance begin at the last server tried.
	 */
	private int serverNum = 0;
		
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	public void setServerPath(String path)
	{
		serverPath = path;
	}

	public void setLocalPath(String path)
	{
		localPath = path;
	}
	
	public void setFileName(String name)
	{
		fileName = name;
	}
	
	public void setFileType(String type)
	{
		fileType = type;
	}
	
	public void setCellPosition(int cellPos)
	{
		cellPosition = cellPos;
	}
	
	public void setHandler(Handler progress, Handler complete, Handler error)
	{
		progressHandler = progress;
		completeHandler = complete;
		errorHandler = error;
	}
		
	public void startDownload()
	{
		if (thread != null)
		{
			thread.interrupt();
			thread = null;
		}

		// Clears a cancel left over from an earlier run so the new loop does not stop at once.
		downloadFinished = false;
		thread = new Thread(new Runnable() {
			HttpURLConnection conn;
			FileOutputStream os;
			InputStream is;
			
			public void run()
			{
				try {
					File file;
					if (fileType.equals("gif") || fileType.equals("png"))
						file = new File(localPath + fileName + ".thm");
					else
						file = new File(localPath + "cache.zip");
			            
					file.createNewFile();
					os = new FileOutputStream(file);

					// For example, serverPath "img/", fileName "a" and fileType "png" request
					// <server>img/a.png and save it as localPath + "a.thm".
					String targetPath = G.conServerList.get(serverNum) + serverPath + fileName + "." + fileType;
					URL url = new URL(targetPath);
					conn = (HttpURLConnection) url.openConnection();
					if (conn != null)
					{
						// A timeout throws, reaches the catch below, and moves on to the next
						// server.
						conn.setConnectTimeout(8000);
						conn.setReadTimeout(8000);
						conn.setUseCaches(false);
						
						// An unknown length is -1. The loop then reads to the end of the stream and
						// takes what it read as the length.
						long contentLength = conn.getContentLength();
						if (G.storageSpaceCheck(contentLength))
						{
							long sumDownloadSize = 0;
							
							// A zero-length response reads nothing and reports completion at once.
							if (contentLength != 0)
							{
								byte[] buffer = new byte[1024];

								is = conn.getInputStream ();
								while (true)
								{
									// Checked first, so cancel also ends a paused download.
									if (downloadFinished)
										break;
									
									// While paused the loop keeps cycling without reading.
									if (threadIsPause)
										continue;
									
									// Completion is detected at the top of the next pass, for
									// example with length 2500: reads of 1024, 1024 and 452 bring
									// the sum to 2500, and then it ends.
									if (contentLength >= 0 && sumDownloadSize >= contentLength)
									{
										downloadFinished = true;
										if (completeHandler != null)
											completeHandler.sendEmptyMessage(cellPosition); // 핸들러로 다운로드 완료 메시지 전송.
										
										break;
									}
									
									int readSize = is.read(buffer);
									// With an unknown length, end of stream fixes the length to
									// the bytes read, so the next pass reports completion.
									if (readSize < 0 && contentLength < 0)
									{
										contentLength = sumDownloadSize;
										continue;
									}
									os.write(buffer, 0, readSize);

									sumDownloadSize += readSize;

									if (progressHandler != null)
									{
										// 100L keeps the product in long range; 1024 of 2500 bytes
										// gives 40.
										int percent = (int) (100L * sumDownloadSize / contentLength);

										progressHandler.sendEmptyMessage(percent); // 핸들러로 다운로드 진행 퍼센티지 전송.
									}
								}
							}
							else if (completeHandler != null)
								completeHandler.sendEmptyMessage(cellPosition);
						}
						else
						{
							// what = 1 with the length in obj is kept apart from the what = 0
							// message that canNotConnect sends when every server has failed.
							if (errorHandler != null)
							{
								Message msg = new Message();
								msg.what = 1;
								msg.obj = contentLength;
								errorHandler.sendMessage(msg);
							}
						}
					}
					else
						canNotConnect();
				}
				catch (Exception e)
				{
					// Runs the retry from this download thread; the next attempt starts a new
					// thread.
					canNotConnect();
					e.printStackTrace();
				}
				finally
				{
					try
					{
						if (os != null)
						{
							os.close();
							os = null;
						}
						
						if (conn != null)
						{
							conn.disconnect();
							conn = null;
						}
						
						if(is != null)
						{
							is.close();
							is = null;
						}
					}
					catch (IOException ie)
					{
						ie.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}
	
	private void canNotConnect()
	{
		deleteDownloadingFile();

		// On the last server it reports what = 0. Otherwise it advances the index and restarts,
		// which builds the URL from the next server.
		if (serverNum >= G.conServerList.size() - 1)
		{
			if (errorHandler != null)
				errorHandler.sendEmptyMessage(0); // 핸들러로 다운로드 에러 메시지 전송.
		}
		else
		{
			serverNum++;
	
			startDownload();
		}
	}

	// 다운로드 중이던 파일 삭제.
	private void deleteDownloadingFile()
	{
		File file;
		if (fileType.equals("gif") || fileType.equals("png"))
			file = new File(localPath + fileName + ".thm");
		else
			file = new File(localPath + "cache.zip");
		
		if (file.exists())
			file.delete();
	}
	
	public void cancel()
	{
		// The loop exits at its next check without sending completion, and the partial file is
		// left in place.
		downloadFinished = true;
	}
	
	public void pause()
	{
		threadIsPause = true;
	}

	public void resume()
	{
		threadIsPause = false;
	}
}
