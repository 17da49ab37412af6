/*
 * Handles one client connection on its own thread. It reads the request, builds headers through
 * HTTPRequest and HTTPResponse, then either streams the file from the root directory or sends
 * headers with a 404 status. Finally it closes the streams and the socket.
 */
package me.quareto.Server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;

public class Server implements Runnable{
	
	private Socket socket;
	
	private PrintWriter pw;
	
	private BufferedReader br;
	
	public Server(Socket s) throws IOException{
		this.socket = s;
		this.br = new BufferedReader(new InputStreamReader(s.getInputStream()));
		this.pw = new PrintWriter(s.getOutputStream());
	}
	public void start(){
		Thread thread = new Thread(this);
		thread.start();
	}
	
	@Override
	public void run() {
		String request = "";
		try {
			// Blocks until at least one character arrives, then reads only while more is already
			// buffered, so the request ends at the first pause in incoming data.
			while((br.ready() || request.length() == 0) ){
				
				request += (char) br.read(); 
			}
			System.out.println(socket.getInetAddress() + "/ " + "has sent a request");
			HTTPRequest hr = new HTTPRequest(request, "" + socket.getInetAddress());
			if(!request.contains("exit") || !hr.failed){
				HTTPResponse httpResponse = new HTTPResponse(hr);
				File f = new File(httpResponse.root + hr.filename);
				// Canonical paths resolve .. and links, so a path that leaves the root directory
				// is answered as not found.
				if(!f.isFile() || !isInside(new File(httpResponse.root), f)){
					httpResponse.response = httpResponse.response.replace("200", "404");
					pw.write(httpResponse.response.toCharArray());
				}
				else{
					socket.getOutputStream().write(httpResponse.response.getBytes());
					Files.copy(f.toPath(), socket.getOutputStream());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			// Closing pw flushes the 404 headers written through it.
			pw.close();
			br.close();
			socket.close();
		} catch (IOException e) {
			System.err.println("Something went wrong while closing streams!");
			e.printStackTrace();
		}
		
	} 
	
	private static boolean isInside(File base, File f) throws IOException{
		String basePath = base.getCanonicalPath();
		String path = f.getCanonicalPath();
		return path.equals(basePath) || path.startsWith(basePath + File.separator);
	}
}
