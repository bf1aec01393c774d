/*
 * Robolectric tests for the network services PlatformHelper offers the engine: HTTP requests,
 * model resource, file and tracking-image downloads, texture loading, context fetch and sync, and
 * remote signatures. A ContentServer answers from src/test/resources/content and records the
 * requests it receives. Each call hands its result to an engine callback recorded by the JNI
 * shadow, and firstCall waits for that record. Texture loading is also checked for leaving no
 * stream open and no partial cache file, using /proc/self/fd and a local socket server that breaks
 * off a download.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.ShadowVDARSDKEngineJNI;
import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteEngineServicesTest {
	/**
	 * Requests to this base URL are answered by the ContentServer, as the expected bodies show.
	 */
	private static final String SERVER = "http://staging.service.example/";
	private static final String GUIDE = "contexts/museum-a/files/guide.txt";
	private ContentServer server;
	private VDARSDKController sdk;
	private File dir;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start(new File("src/test/resources/content"));
		sdk = SdkTestSupport.startSDK();
		VDARRemoteController.getInstance().setUseRemoteTestServer(true);
		// Downloads in these tests go to the activity's cache directory.
		dir = VDARSDKController.getAndroidActivity().getCacheDir();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The arguments of the first call back to an engine callback made for the test. */
	private static Object[] firstCall(long callback) {
		// Blocks until the callback has recorded a call, then returns that call's arguments.
		SdkTestSupport.waitFor(() -> !ShadowVDARSDKEngineJNI.callback(callback).calls.isEmpty());
		return ShadowVDARSDKEngineJNI.callback(callback).calls.get(0);
	}

	private static String content(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
	}

	@Test
	public void xmlHttpSendHandsStatusAndBodyToTheEngine() {
		long get = ShadowVDARSDKEngineJNI.newCallback("get");
		// Method 1 with no body; the callback receives the response body and the HTTP status.
		assertTrue(PlatformHelper.xmlHttpSend(SERVER + GUIDE, 1, null, get, new HashMap<String, String>()));
		assertArrayEquals(new Object[] {"Opening hours: 10:00-18:00\n", 200}, firstCall(get));

		long post = ShadowVDARSDKEngineJNI.newCallback("post");
		// Method 2 posts the JSON body; null headers are accepted as well.
		assertTrue(PlatformHelper.xmlHttpSend(SERVER + "api/api.php", 2, "{\"classType\":\"QueryRequest\","
				+ "\"remoteAPIKey\":\"test-api-key\",\"priors\":[{\"classType\":\"TagPrior\",\"tag\":\"park\"}]}", post, null));
		Object[] answer = firstCall(post);
		String body = (String) answer[0];
		assertEquals(200, answer[1]);
		// The body is the assertion message. The answer lists museum-b and park-a but not
		// museum-a.
		assertTrue(body, body.contains("\"status\":4") && body.contains("\"museum-b\"") && body.contains("\"park-a\"")
				&& !body.contains("museum-a"));

		long missing = ShadowVDARSDKEngineJNI.newCallback("missing");
		PlatformHelper.xmlHttpSend(SERVER + "contexts/none.txt", 1, null, missing, null);
		assertEquals(404, firstCall(missing)[1]);
	}

	@Test
	public void filesAndImagesAreFetchedForTheEngine() throws Exception {
		// What an earlier fetch left, longer than the body fetched now, is replaced whole.
		Files.write(Paths.get(dir + "/guide.txt"), "Opening hours of the old guide: 09:00-19:00, every day\n".getBytes("UTF-8"));
		long resource = ShadowVDARSDKEngineJNI.newCallback("resource");
		// The callback gets success, an empty message and the 7 passed here.
		assertTrue(PlatformHelper.fetchModelResource(SERVER + GUIDE, dir.getPath(), "museum-a", false, resource, 7));
		assertArrayEquals(new Object[] {true, "", 7L}, firstCall(resource));
		// The old, longer content is gone entirely, so no tail of it remains after the new body.
		assertEquals("Opening hours: 10:00-18:00\n", content(dir + "/guide.txt"));

		long cached = ShadowVDARSDKEngineJNI.newCallback("cached");
		PlatformHelper.fetchModelResource(SERVER + GUIDE, dir.getPath(), "museum-a", true, cached, 8);
		assertEquals(true, firstCall(cached)[0]);
		// With the cache flag set, the resource is written to the path getCachePathForURL gives
		// for the URL and context.
		assertEquals("Opening hours: 10:00-18:00\n", content(PlatformHelper.getCachePathForURL(SERVER + GUIDE, "museum-a")));

		long file = ShadowVDARSDKEngineJNI.newCallback("file");
		PlatformHelper.fetchRemoteFile(SERVER + GUIDE, dir + "/copy.txt", file);
		// fetchRemoteFile reports false and an empty message on success, and true with a message
		// on failure, as below.
		assertArrayEquals(new Object[] {false, ""}, firstCall(file));
		assertEquals("Opening hours: 10:00-18:00\n", content(dir + "/copy.txt"));
		long noFile = ShadowVDARSDKEngineJNI.newCallback("noFile");
		PlatformHelper.fetchRemoteFile(SERVER + "none.txt", dir + "/none.txt", noFile);
		assertArrayEquals(new Object[] {true, "Error while downloading file: Server error 404"}, firstCall(noFile));
		// A failed download leaves no file behind.
		assertTrue(!new File(dir, "none.txt").exists());

		long image = ShadowVDARSDKEngineJNI.newCallback("image");
		assertTrue(PlatformHelper.fetchTrackingImage("museum-a", dir + "/tracking.png", image, 9));
		assertArrayEquals(new Object[] {true, "", 9L}, firstCall(image));
		// The tracking image is the context's image.png, byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/content/contexts/museum-a/image.png")),
				Files.readAllBytes(Paths.get(dir + "/tracking.png")));
	}

	/** Whether this process holds the file open. */
	private static boolean isOpen(File file) throws IOException {
		// On Linux, /proc/self/fd holds one symbolic link per open descriptor, pointing to the
		// open file.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					if (Files.readSymbolicLink(fd).equals(file.toPath()))
						return true;
				}
				catch (IOException e) {
					// closed meanwhile
				}
			}
		}
		return false;
	}

	@Test
	public void remoteImagesLoadedIntoTexturesLeaveNoStreamOpenAndNoPartialFile() throws Exception {
		File image = new File("src/test/resources/content/contexts/museum-a/image.png").getAbsoluteFile();
		String url = "file://" + image.getPath();
		long direct = ShadowVDARSDKEngineJNI.newCallback("direct");
		// A file URL with no cache directory loads directly; the callback's fifth argument is
		// empty on success.
		assertTrue(PlatformHelper.loadImageDataIntoOpenGLTexture(url, null, false, null, direct, 1));
		assertEquals("", firstCall(direct)[4]);
		assertFalse(isOpen(image));
		long cached = ShadowVDARSDKEngineJNI.newCallback("cached");
		assertTrue(PlatformHelper.loadImageDataIntoOpenGLTexture(url, dir.getPath(), false, "museum-a", cached, 2));
		assertEquals("", firstCall(cached)[4]);
		assertFalse(isOpen(image));

		// A download that breaks off after part of the image leaves nothing in the cache.
		byte[] png = Files.readAllBytes(image.toPath());
		// Port 0 picks a free port on the loopback interface.
		try (ServerSocket breaking = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					// Accepts connections until the socket is closed at the end of the try block,
					// which makes accept throw and ends the thread.
					while (true) {
						try (Socket s = breaking.accept()) {
							BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
							// Reads and discards the request headers, up to the blank line.
							for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) {
							}
							OutputStream out = s.getOutputStream();
							// Announces one chunk of 0x400 = 1024 bytes and writes exactly 1024
							// image bytes. The closing zero-length chunk is never sent, so the
							// body breaks off when the socket closes.
							out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes("ISO-8859-1"));
							out.write(png, 0, 1024);
							out.flush();
						}
					}
				}
				catch (IOException e) {
					// closed at the end of the test
				}
			}).start();
			String partial = "http://127.0.0.1:" + breaking.getLocalPort() + "/image.png";
			long broken = ShadowVDARSDKEngineJNI.newCallback("broken");
			assertTrue(PlatformHelper.loadImageDataIntoOpenGLTexture(partial, dir.getPath(), false, "museum-a", broken, 3));
			firstCall(broken);
			// Nothing from the broken download may remain in the cache.
			assertFalse(new File(PlatformHelper.getCachePathForURL(partial, "museum-a")).exists());
		}
	}

	@Test
	public void theEngineFetchesAndSyncsContexts() {
		long fetch = ShadowVDARSDKEngineJNI.newCallback("fetch");
		PlatformHelper.fetchRemoteModel("park-a", fetch, 5);
		assertArrayEquals(new Object[] {true, "", 5L}, firstCall(fetch));
		// Fetching a context makes it known to the SDK.
		assertTrue(sdk.getContext("park-a") != null);

		long sync = ShadowVDARSDKEngineJNI.newCallback("sync");
		PlatformHelper.syncRemoteModels(new String[] {"museum"}, sync, 6);
		assertArrayEquals(new Object[] {true, "", 6L}, firstCall(sync));
		TreeSet<String> ids = new TreeSet<String>();
		for (Object id : sdk.getAllContextIDs())
			ids.add(id.toString());
		// Syncing for "museum" leaves exactly museum-a and museum-b, so park-a, fetched above, is
		// no longer listed.
		assertEquals(new TreeSet<String>(Arrays.asList("museum-a", "museum-b")), ids);
	}

	@Test
	public void theSignatureRequestIsRefusedAndTheEngineGetsNoSignature() {
		long callback = ShadowVDARSDKEngineJNI.newCallback("signature");
		PlatformHelper.fetchRemoteSignature("certificate request", callback, 3);
		// The refused request gives back the 3 passed in, an empty signature and 0.
		assertArrayEquals(new Object[] {3L, new byte[0], 0L}, firstCall(callback));
		// The certificate request travels as reqData.certificateRequest of request 18.
		assertEquals("certificate request", ((JSONObject) server.received("18").get(0).get("reqData")).get("certificateRequest"));
	}

	@Test
	public void aBadSignatureOrCertificateIsRefused() throws Exception {
		// A CA certificate of the JDK: its key is nowhere here, so no signature made here can pass.
		KeyStore cacerts = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), (char[]) null);
		// Any certificate in the store serves; the first alias is used.
		Certificate ca = cacerts.getCertificate(cacerts.aliases().nextElement());
		assertFalse(PlatformHelper.verifyCertificateSignature(ca.getEncoded(), new byte[256], new byte[20]));
		// Three bytes do not parse as a certificate, and verification returns false rather than
		// throwing.
		assertFalse(PlatformHelper.verifyCertificateSignature(new byte[] {1, 2, 3}, new byte[256], new byte[20]));
	}
}
