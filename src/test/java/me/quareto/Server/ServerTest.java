/*
 * Runs Main.main on a separate thread against a free port, with a root directory under the working
 * directory and its console fed through a pipe. Each test then sends raw HTTP requests over
 * sockets and checks status lines, headers and bodies. startMain runs before each test, so each
 * one gets a fresh server.
 */
package me.quareto.Server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerTest{
	
	private int port;
	private PrintWriter console;
	private Thread main;
	
	@Before
	public void startMain() throws Exception{
		// Copies contentTypes.txt from the directory named by the basedir property into the
		// working directory, replacing any file already there.
		Files.copy(Path.of(System.getProperty("basedir"), "contentTypes.txt"), Path.of("contentTypes.txt"), StandardCopyOption.REPLACE_EXISTING);
		Files.createDirectories(Path.of("root"));
		// Binding port 0 lets the system pick a free port, which is closed again so Main can bind
		// it.
		try(ServerSocket free = new ServerSocket(0)){
			port = free.getLocalPort();
		}
		PipedOutputStream input = new PipedOutputStream();
		// System.in is replaced before Main starts, so lines printed to console reach Main as
		// console input.
		System.setIn(new PipedInputStream(input));
		console = new PrintWriter(input, true);
		Main.Running = true;
		main = new Thread(() -> Main.main(new String[]{"" + port}));
		main.start();
	}
	
	// every test ends with Exit on the console: Main.main returns and the port stops accepting
	@After
	public void exit() throws Exception{
		console.println("Exit");
		main.join(5000);
		assertFalse(main.isAlive());
		for(int i = 0; ; i++){
			try(Socket socket = new Socket("127.0.0.1", port)){
			} catch(ConnectException e){
				return;
			}
			assertTrue("port still accepts after Exit", i < 50);
			Thread.sleep(100);
		}
	}
	
	private String send(String request) throws Exception{
		// Retries a refused connection up to 50 times, 100 ms apart, since Main may not be
		// listening yet; the reply is read until the server closes the connection.
		for(int i = 0; ; i++){
			try(Socket socket = new Socket("127.0.0.1", port)){
				socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
				return new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
			} catch(ConnectException e){
				if(i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}
	
	@Test
	public void servesFilesWithTheirType() throws Exception{
		Files.writeString(Path.of("root/index.html"), "<h1>hi</h1>");
		Files.writeString(Path.of("root/notes.md"), "# notes");
		String index = send("GET / HTTP/1.1\r\nHost: localhost\r\n\r\n");
		assertTrue(index, index.startsWith("HTTP/1.1 200"));
		assertTrue(index, index.contains("Content-Type: text/html \r\n"));
		assertTrue(index, index.contains("Content-Length: 11 \r\n"));
		assertTrue(index, index.endsWith("\r\n\r\n<h1>hi</h1>"));
		assertTrue(send("GET /notes.md HTTP/1.1\r\n\r\n").contains("Content-Type: text/plain \r\n"));
		Files.writeString(Path.of("root/my app.min.css"), "p{}");
		// The %20 must be decoded and the query string dropped so the file my app.min.css is found
		// and typed as css.
		String css = send("GET /my%20app.min.css?v=1 HTTP/1.1\r\n\r\n");
		assertTrue(css, css.contains("Content-Type: text/css \r\n") && css.endsWith("\r\n\r\np{}"));
	}
	
	@Test
	public void missingOrOutsideFileGets404() throws Exception{
		Files.writeString(Path.of("x"), "secret");
		Files.createDirectories(Path.of("root/folder"));
		assertTrue(send("GET /missing.html HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 404"));
		assertTrue(send("GET /folder HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 404"));
		// The file x sits beside root, so the .. path must not reach it.
		String outside = send("GET /../x HTTP/1.1\r\n\r\n");
		assertTrue(outside, outside.startsWith("HTTP/1.1 404") && !outside.contains("secret"));
	}
	
	@Test
	public void malformedRequestGets500() throws Exception{
		assertTrue(send("HELLO\r\n\r\n").startsWith("HTTP/1.1 500"));
	}
}
