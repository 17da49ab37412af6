/*
 * Parses raw HTTP request text into the requested path and sender address, marking the request
 * failed with path "error" when the first line lacks exactly three parts.
 */
package me.quareto.Server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class HTTPRequest{
	
	public String filename;
	public String senderIP;
	
	public boolean failed = false;
	
	public HTTPRequest(String request, String ip) throws IndexOutOfBoundsException{
		senderIP = ip;
		String[] lines = request.split("\n");
		String[] line = lines[0].split(" ");
		if(line.length == 3){
			try{
				// Drops the query string and encodes '+' as %2B so it decodes as a literal plus,
				// not a space.
				filename = URLDecoder.decode(line[1].replaceFirst("\\?.*", "").replace("+", "%2B"), StandardCharsets.UTF_8);
			} catch(IllegalArgumentException e){
				filename = line[1];
			}
		}
		else{
			int currentLine = 0;
			int length = lines.length;
			filename = "error";
			System.err.println("Something went wrong while processing the following request");
			failed = true;
			while(currentLine != length && currentLine < 500){		
				System.err.println(lines[currentLine]);
				currentLine++;
			}
			
		}
		
		if(filename.equalsIgnoreCase("/"))
			filename = "/index.html";
	}
}
