/*
 * Builds the status line and headers for a file under the root directory, without a body.
 * Content-Type comes from a static extension table that loadContentTypes fills from
 * contentTypes.txt, with text/plain for unlisted extensions.
 */
package me.quareto.Server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class HTTPResponse{
	
	private HTTPRequest request;
	
	public String response;
	
	public String root = "root";
	
	public static HashMap<String, String> contentTypes = new HashMap<>();
	
	public HTTPResponse(HTTPRequest httpRequest){
		request = httpRequest;
		
		File f = new File(root + request.filename);
		
		response =  "HTTP/1.1 200 \r\n";
		
		response += "Server: Java server by alex/1.0 \r\n";
		
		response += "Content-Type: " + fileType(request.filename) + " \r\n";
		
		response += "Connection: close \r\n";
		
		response += "Content-Length: " + f.length() + " \r\n";
		
		response += "\r\n";
		// A failed request has path "error", which turns the status into 500 here.
		if(request.filename.equalsIgnoreCase("error"))
			response = response.replace("200", "500");
	}
	
	private String fileType(String fileName){
		String fileExtension = getFileExtension(fileName);
		if(contentTypes.containsKey(fileExtension)){
			return contentTypes.get(fileExtension);
		}
		else{
			return "text/plain";
		}
	}
	
	/**
	 * Returns the text after the last dot, or empty if there is none; "/a.b/c.html" gives "html",
	 * while "/dir.d/file" gives "d/file".
	 */
	private String getFileExtension(String fileName){
		String extension = "";
		int length = fileName.length();
		boolean write = false;
		for(int i = 0; i != length; i++){
			if(write){
				extension += fileName.charAt(i);
			}
			if(fileName.charAt(i) == '.'){
				write = true;
				extension = "";
			}
		}
		return extension;
	}
	
	public static void loadContentTypes() throws IOException{
		File f = new File("contentTypes.txt");
		
		String text = "";
		
		FileInputStream fis = new FileInputStream(f);
		
		int b;
		
		while((b = fis.read()) != -1){
			text += (char) b; 
		}
		fis.close();
		
		String[] ctLines = text.split("\r?\n");
		
		int lines = ctLines.length;
		
		int line = 0;
		
		while(line != lines){
			
			String ctLine = ctLines[line];
			
			int length = ctLine.length();
			
			int i = 0;
			
			String fileExtension = "";
			String contentType = "";
			
			boolean isReadingContentType = false;
			
			// Each line has the form "ext" = "type": quoted text before the = goes to the
			// extension, quoted text after it to the content type, and unquoted text is ignored.
			while(i != length){
				char ch = ctLine.charAt(i);
				
				// read a quoted value up to the closing quote
				if(ch == '"'){
					i++;
					boolean reading = true;
					while(reading){
						char quotedChar = ctLine.charAt(i);
						i++;
						
						if(quotedChar == '"'){
							// Steps back onto the closing quote so the outer increment skips it
							// instead of reading it as an opening quote.
							i--;
							reading = false;
							continue;
						}
	
						if(isReadingContentType)
							contentType += quotedChar;
						else
							fileExtension += quotedChar;
					}
				}
				
				if(ch == '=')
					isReadingContentType = true;
				
				i++;
			}
			// A non-empty line without = is rejected, while blank lines are skipped.
			if(!isReadingContentType && !(length == 0))
				throw new IOException("syntax error in contentTypes.txt");
			if(!(length == 0))
				contentTypes.put(fileExtension, contentType);
			line++;
		}
	}
}
