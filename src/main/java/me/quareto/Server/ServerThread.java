/*
 * Binds the port at construction, exiting on failure, then starts one Server thread per accepted
 * connection.
 */
package me.quareto.Server;

import java.io.IOException;
import java.net.ServerSocket;

public class ServerThread extends Thread{
	
	public int port;
	
	private ServerSocket serverSocket;
	
	public ServerThread(int port){
		this.port = port;
		try {
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	@Override
	public void run(){
		try {
			// Checked only between blocking accepts, so clearing the flag ends the loop after one
			// more connection.
			while(Main.Running){
				new Server(serverSocket.accept()).start();
			}
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
