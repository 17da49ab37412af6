/*
 * Checks loadContentTypes against contentTypes.txt written into the working directory: a line
 * without = must throw IOException, while CRLF endings and blank lines must load.
 */
package me.quareto.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class HTTPResponseTest{
	
	@Test
	public void lineWithoutEqualsIsRejected() throws Exception{
		// The second line uses a space where = is expected.
		Files.writeString(Path.of("contentTypes.txt"), "\"css\"=\"text/css\"\n\"html\" \"text/html\"\n");
		assertThrows(IOException.class, HTTPResponse::loadContentTypes);
	}
	
	@Test
	public void crlfFileWithBlankLineLoads() throws Exception{
		Files.writeString(Path.of("contentTypes.txt"), "\"html\"=\"text/html\"\r\n\r\n\"svg\"=\"image/svg+xml\"\r\n");
		HTTPResponse.loadContentTypes();
		assertEquals("image/svg+xml", HTTPResponse.contentTypes.get("svg"));
	}
}
