/*
 * Loads the content-type table, starts the listener on the port given as the first argument, then
 * reads console lines until "Exit".
 */
package me.quareto.Server;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Scanner;

public class Main{
	public static boolean Running = true;
	public static void main(String[] args){
		
		try {
			HTTPResponse.loadContentTypes();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		ServerThread server = new ServerThread(Integer.parseInt(args[0]));
		server.start();
		
		Scanner scanner = new Scanner(System.in);
		
		while(Running){
			String input = scanner.nextLine();
			if(input.equalsIgnoreCase("Exit")){
				Running = false;
				try {
					// Connects to the server's own port and sends "exit"; Server.run sends no
					// reply when the request contains "exit" and fails to parse.
					Socket socket = new Socket("localhost", server.port);
					PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
					writer.println("exit");
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(1);
				}
			}
		}
		scanner.close();
	}
}
