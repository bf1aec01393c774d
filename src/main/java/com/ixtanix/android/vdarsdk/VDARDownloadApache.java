/*
 * Runs one HTTP request per instance on a shared pool of background threads, through one shared
 * client, and reports progress and the end state to observers. A constructor stores the request,
 * picks the method, fills headers and queues the instance. run then builds the request and
 * attaches a form, deflated or streamed body. It copies the response into a file or an in-memory
 * buffer while updating size, downloaded bytes and status. cancel may come from another thread and
 * is checked between reads, and getContent and getContentAsString read the buffer only after
 * completion.
 */
package com.ixtanix.android.vdarsdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

class VDARDownloadApache extends VDARDownload {

	/**
	 * Used below as both the connect timeout and the socket read timeout, in milliseconds, so a
	 * silent server fails the request after 30 seconds.
	 */
	private static int TIMEOUT = 30000;

	private Map<String, String> postData = null;
	private boolean compressPostData = false;

	private InputStream postDataStr = null;
	private File outputFile = null;
	private int postDataLength = 0;

	private ByteArrayOutputStream outputBuf = null;
	private String httpMethod = "GET";

	private static ClientConnectionManager connectionManager;
	private static SecureHTTPClient httpClient; 

	private final static ThreadPoolExecutor threadPool;
	static {
		// Because the queue is unbounded, the pool never grows past its four core threads: a fifth
		// concurrent download waits in the queue rather than starting a new thread.
		threadPool = new ThreadPoolExecutor(4, 5, 5000, TimeUnit.MILLISECONDS,  new LinkedBlockingQueue<Runnable>());
		threadPool.setThreadFactory(new ThreadFactory() {			
			@Override
			public Thread newThread(Runnable r) {
			    Thread t = Executors.defaultThreadFactory().newThread(r);
			    t.setName("VDARDownloadApache");
			    return t;
			}
		});
		// Lets even core threads end after 5000 ms idle, so no worker threads linger while no
		// downloads are pending.
		threadPool.allowCoreThreadTimeOut(true);
	}
	
	static{
		connectionManager = SecureHTTPClient.getSSLClientConnectionManager();

		// Set common client parameters
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);

		// One client and connection manager serve every instance, so all downloads share
		// connections and the timeouts set above.
		httpClient = new SecureHTTPClient(connectionManager, params);
	}

	VDARDownloadApache(URL url, Map<String, String> postData, boolean compressPostData, File outputFile, Observer obs) {
		super(url, postData, compressPostData, outputFile, obs);
		// httpMethod still holds its initial GET here, so any non-empty form turns the request
		// into a POST.
		if (postData != null && postData.size() > 0 && !httpMethod.equals("PUT") && !httpMethod.equals("POST")) {
			httpMethod = "POST";
		}
		// run sends only the first map value when compressing, so a second pair would be dropped
		// without notice; refusing it here makes that visible.
		if (compressPostData && postData != null && postData.size() > 1) {
			throw new InternalError("Compressing multiple key/value pairs for VDARDownload request is not permitted.");
		}
		if (obs != null) {
			addObserver(obs);
		}
		this.compressPostData = compressPostData;
		this.postData = postData;
		this.outputFile = outputFile;
		this.url = url;
		this.size = -1;
		this.downloaded = new AtomicInteger(0);
		this.status = DOWNLOADING;

		if (outputFile == null) {
			this.outputBuf = new ByteArrayOutputStream();
		}

		fillHeaders();

		// download hands this object to another thread, so it must stay the last step, after every
		// field that run reads has been set.
		download();
	}
	
	VDARDownloadApache(URL url, InputStream postData, int postDataLength, String httpMethod, HashMap<String, String> headers, Observer obs) {
		super(url, postData, obs);
		if (obs != null) {
			addObserver(obs);
		}
		this.postDataLength = postDataLength;
		this.compressPostData = false;
		this.outputFile = null;
		this.httpMethod = httpMethod;
		this.postDataStr = postData;
		this.headers = headers;
		this.url = url;
		this.size = -1;
		this.downloaded = new AtomicInteger(0);
		this.status = DOWNLOADING;

		// A body with a positive length forces POST unless PUT was asked for; for example a DELETE
		// with 100 bytes becomes a POST.
		if (postDataLength > 0 && !httpMethod.equals("PUT") && !httpMethod.equals("POST")) {
			this.httpMethod = "POST";
		}

		// outputFile was set to null above, so responses made through this constructor are always
		// kept in memory.
		if (outputFile == null) {
			this.outputBuf = new ByteArrayOutputStream();
		}

		fillHeaders();

		download();
	}

	@Override
	String getContentAsString() {
		if (status == COMPLETE) {
			if (outputBuf != null) {
				// Decodes with the platform default charset; null is returned while the download
				// is unfinished, cancelled or failed, and when it was written to a file.
				return new String(outputBuf.toByteArray());
			} else {
				return null;
			}

		} else {
			return null;
		}
	}

	@Override
	byte[] getContent() {
		if (status == COMPLETE) {
			if (outputBuf != null) {
				return outputBuf.toByteArray();
			} else {
				return null;
			}

		} else {
			return null;
		}
	}

	@Override
	void cancel() {
		synchronized (this) {
			// Set under the same lock as the completion check in run, so a cancel racing the last
			// read leaves the status CANCELLED. The request itself is not aborted: the worker
			// stops at its next loop check.
			this.status = CANCELLED;
		}
		stateChanged();
	}

	private void error() {
		this.status = ERROR;
		stateChanged();
	}

	private void download() {
		threadPool.execute(this);
	}

	public void run() {
		InputStream stream = null;
		RandomAccessFile file = null;

		try {
			// Real download of the data inside another thread
			URL realUrl = url;
			// Compressed bodies are flagged to the server by this query parameter.
			if (compressPostData && postData != null) {
				realUrl = new URL(url.toString() + "?binReq=1");
			}

			HttpUriRequest request;
			if (httpMethod.equals("PUT")) {
				request = new HttpPut(realUrl.toURI());
			} else if (httpMethod.equals("DELETE")) {
				request = new HttpDelete(realUrl.toURI());
			} else if (httpMethod.equals("HEAD")) {
				request = new HttpHead(realUrl.toURI());
			} else if (httpMethod.equals("GET")) {
				request = new HttpGet(realUrl.toURI());
			} else if (httpMethod.equals("POST")) {
				request = new HttpPost(realUrl.toURI());
			} else {
				// Unknown, assume POST
				request = new HttpPost(realUrl.toURI());
			}

			// Only PUT and POST requests can carry an entity here; a body given with GET, DELETE
			// or HEAD is not sent.
			if ((postData != null || postDataStr != null) && 
					request instanceof HttpEntityEnclosingRequestBase) {

				if (compressPostData && postData != null) {

					String postValue = postData.values().iterator().next();

					Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
					byte[] uncompressed = postValue.getBytes("UTF-8");
					// The output buffer is at least 64 bytes and the loop below drains it
					// repeatedly, so a 10-byte value whose deflated form exceeds 10 bytes is still
					// written in full.
					byte[] buf = new byte[Math.max(uncompressed.length, 64)];
					deflater.setInput(uncompressed);
					deflater.finish();
					// Deflate until the whole stream is written, the output may be larger than the input
					ByteArrayOutputStream compressed = new ByteArrayOutputStream();
					while (!deflater.finished()) {
						int count = deflater.deflate(buf);
						compressed.write(buf, 0, count);
					}
					deflater.end();
					byte[] compressedData = compressed.toByteArray();
					int bufLength = compressedData.length;

					((HttpEntityEnclosingRequestBase)request).setEntity(new InputStreamEntity(new ByteArrayInputStream(compressedData, 0, bufLength), bufLength));

				} else if (postData != null) {
					ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

					// Simple key/values
					for (String k : postData.keySet()) {
						pairs.add(new BasicNameValuePair(k,postData.get(k)));
					}

					((HttpEntityEnclosingRequestBase)request).setEntity(new UrlEncodedFormEntity(pairs));
				} else if (postDataStr != null) {
					((HttpEntityEnclosingRequestBase)request).setEntity(new InputStreamEntity(postDataStr, postDataLength));
				}

			}

			// Headers
			if (headers != null) {
				// setHeader replaces any earlier header of the same name, so each key is sent once
				// with its map value.
				for (Map.Entry<String, String> entry: headers.entrySet()) {
					request.setHeader(entry.getKey(), entry.getValue());
				}
			}

			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();

			this.serverCode = response.getStatusLine().getStatusCode();
			
			// Integer division keeps only the hundreds digit: 200 and 204 give 2 and succeed,
			// while 304 gives 3 and 404 gives 4, both errors.
			if (response.getStatusLine().getStatusCode()/100 != 2) {
				errorMessage = "Server error " + response.getStatusLine().getStatusCode();
				// Reading the body to its end hands the connection back to the shared pool.
				if (entity != null)
					entity.consumeContent();
				error();

			} else {

				int tmpSize = 0;
				try {
					Header h = response.getFirstHeader("Content-Length");
					// A missing header makes getValue throw and a non-numeric one fails parsing;
					// either way tmpSize stays 0 and size stays -1, meaning unknown.
					tmpSize = Integer.parseInt(h.getValue());				
				} catch (Exception e) {
				}				

				if (this.size == -1 && tmpSize > 0) {
					this.size = tmpSize;
					// Observers learn the total before any bytes arrive, e.g. Content-Length 1024
					// sets size to 1024.
					stateChanged();
				}

				if (outputFile != null) {
					file = new RandomAccessFile(outputFile, "rw");
					// Truncates an existing file so a shorter response leaves none of the old
					// bytes after its end.
					file.setLength(0);
				}

				byte[] buf = new byte[MAX_BUFFER_SIZE];
				// HEAD and 204 answers have no body: they complete with empty content.
				stream = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);

				// Status is checked once per chunk, so a cancel from another thread stops copying
				// before the next read.
				while (status == DOWNLOADING) {
					int bufRead = stream.read(buf);

					if (bufRead != -1) {
						if (outputFile != null) {
							file.write(buf, 0, bufRead);
						} else {
							outputBuf.write(buf, 0, bufRead);
						}

						downloaded.addAndGet(bufRead);
						// Observers are called after every chunk, on this worker thread rather
						// than the caller's.
						stateChanged();
					} else {
						break;
					}
				}

				boolean completed;
				// Checking and setting under the lock keeps COMPLETE from overwriting a CANCELLED
				// set by cancel, whose observers were already notified there.
				synchronized (this) {
					completed = (status == DOWNLOADING);
					if (completed)
						status = COMPLETE;
				}
				if (completed) {
					stateChanged();
				}

			}
		} catch (Exception e1) {
			// Any failure, including a bad URI, an I/O error or a timeout, ends in ERROR with the
			// exception's message, which may be null.
			errorMessage = e1.getMessage();
			error();

		} finally {
			// Close failures are ignored so they cannot replace the outcome already reported.
			if (file != null) {
				try {
					file.close();
				} catch (Exception e2) {
				}
			}

			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e2) {
				}
			}
		}		
	}

	private void stateChanged() {
		setChanged();
		notifyObservers();		
	}

}
