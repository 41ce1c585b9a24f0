/*
 * Robolectric tests of DownLoad against a local HttpServer. Each test sets the fields the handler
 * reads (status, Content-Range and body), starts a download into a temporary folder, and checks
 * the "status/error" pair from end() and the files left behind. The handler records the request
 * path and the Range header. It can also hold back the body after its first byte until stopped is
 * released, so a stop lands mid-transfer. A partial file is the name plus ".download".
 */
package jp.co.lanroria.norn9smp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownLoadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private int status = 200;
	private String contentRange;
	private byte[] body;
	private String request;
	private String range;
	/**
	 * Counted down once the first body byte is flushed, so a test knows the transfer has begun.
	 */
	private final CountDownLatch firstByteSent = new CountDownLatch(1);
	/**
	 * When stopped is null, the handler sends the whole body without pausing.
	 */
	private CountDownLatch stopped;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1000 free blocks for the folder; notEnoughFreeSpace replaces this with 0
		// available.
		ShadowStatFs.registerStats(folder.getRoot(), 1000, 1000, 1000);
		// Port 0 picks a free port, which start() reads back from the server address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			request = exchange.getRequestURI().toString();
			range = exchange.getRequestHeaders().getFirst("Range");
			if (contentRange != null) {
				exchange.getResponseHeaders().set("Content-Range", contentRange);
			}
			// The declared length is always the full body length, so even a 404 sends its body.
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, 1);
			out.flush();
			firstByteSent.countDown();
			try {
				if (stopped != null) {
					stopped.await();
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// The rest of the body follows after the first byte, so body must hold at least one
			// byte.
			out.write(body, 1, body.length - 1);
			out.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void start(String file) {
		DownLoad.InitDownLoad(null, "");
		DownLoad.SetDownLoadPath(null, folder.getRoot().getPath());
		DownLoad.SetDownLoadURL(null, "http://127.0.0.1:" + server.getAddress().getPort());
		DownLoad.StartDownLoad(null, file);
	}

	/** 最終状態まで待って "ステータス/エラー" を返す */
	private String end() throws InterruptedException {
		// Loops while "01" contains the status, so 0 and 1 count as unfinished; the result joins
		// the final status and error, for example "3/0".
		while ("01".contains(DownLoad.GetDownLoadStatus(null, ""))) {
			Thread.sleep(10);
		}
		return DownLoad.GetDownLoadStatus(null, "") + "/" + DownLoad.GetDownLoadError(null, "");
	}

	private File partial(String name) throws Exception {
		File file = new File(folder.getRoot(), name + ".download");
		// A three-byte partial "012", so a resume should ask from byte 3.
		Files.write(file.toPath(), "012".getBytes());
		return file;
	}

	@Test
	public void downloadsWholeFile() throws Exception {
		body = "0123456789".getBytes();
		start("a.zip?v=2");
		// The query is dropped from both the request path and the saved name, and the .download
		// file is gone once the download completes.
		assertEquals("3/0", end());
		assertEquals("/a.zip", request);
		assertArrayEquals(body, Files.readAllBytes(new File(folder.getRoot(), "a.zip").toPath()));
		assertFalse(new File(folder.getRoot(), "a.zip.download").exists());
	}

	@Test
	public void resumesPartialDownloadFromItsLength() throws Exception {
		partial("a.zip");
		// A 206 for bytes 3-9 of 10 matches the partial's length, so the seven bytes are appended:
		// "012" + "3456789".
		status = 206;
		contentRange = "bytes 3-9/10";
		body = "3456789".getBytes();
		start("a.zip");
		assertEquals("3/0", end());
		// The resume request asks from the partial's length, 3.
		assertEquals("bytes=3-", range);
		assertEquals("0123456789", new String(Files.readAllBytes(new File(folder.getRoot(), "a.zip").toPath())));
	}

	@Test
	public void resumeIgnoredByServerReplacesPartial() throws Exception {
		partial("a.zip");
		// The status stays 200 here, so the full body replaces the partial instead of being
		// appended to it.
		body = "0123456789".getBytes();
		start("a.zip");
		assertEquals("3/0", end());
		assertEquals("0123456789", new String(Files.readAllBytes(new File(folder.getRoot(), "a.zip").toPath())));
	}

	@Test
	public void resumeAnsweredFromElsewhereKeepsPartial() throws Exception {
		File partial = partial("a.zip");
		status = 206;
		// This 206 range starts at 0, which does not match the partial's 3 bytes; the download
		// ends 4/3 and the partial is left untouched.
		contentRange = "bytes 0-9/10";
		body = "0123456789".getBytes();
		start("a.zip");
		assertEquals("4/3", end());
		assertEquals("012", new String(Files.readAllBytes(partial.toPath())));
	}

	@Test
	public void httpErrorDeletesPartial() throws Exception {
		File partial = partial("a.zip");
		// A 404 ends 4/5 and deletes the partial.
		status = 404;
		body = "not found".getBytes();
		start("a.zip");
		assertEquals("4/5", end());
		assertFalse(partial.exists());
	}

	@Test
	public void notEnoughFreeSpace() throws Exception {
		// Zero available blocks; the expected outcome is 4/4.
		ShadowStatFs.registerStats(folder.getRoot(), 1000, 0, 0);
		body = "0123456789".getBytes();
		start("a.zip");
		assertEquals("4/4", end());
	}

	@Test
	public void storageNotMounted() throws Exception {
		// With storage removed, the download is expected to end 4/1.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start("a.zip");
		assertEquals("4/1", end());
	}

	@Test
	public void stopKeepsDownloadFile() throws Exception {
		stopped = new CountDownLatch(1);
		body = "0123456789".getBytes();
		start("a.zip");
		// The stop is issued only after the first byte has arrived, then the handler is released.
		// The download ends 2/0, keeps the partial and writes no final file.
		firstByteSent.await();
		DownLoad.StopStartDownLoad(null, "");
		stopped.countDown();
		assertEquals("2/0", end());
		assertTrue(new File(folder.getRoot(), "a.zip.download").exists());
		assertFalse(new File(folder.getRoot(), "a.zip").exists());
	}
}
